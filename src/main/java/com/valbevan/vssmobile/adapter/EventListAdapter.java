/*
 * Backs a list of alarm events with swipeable rows that show device name, local time, channel and
 * a type icon, and hide share, flag and delete buttons beyond the row content. One click listener
 * serves every row; it reads the row's data from a map tagged onto the buttons and content views.
 * Tapping the content marks an unread event read and opens the detail screen. Share hands a path,
 * link and text to the parent handler, flag toggles the level across 100, and delete removes the
 * event remotely, from the database and from the image cache. Remote and database work runs off
 * the UI thread, while list changes and refreshes go through an internal handler by message code:
 * 0 refresh, 1 re-sort, 2 flagged to front, 3 rebind one row, 4 insert at top, 5 close the open
 * row.
 */
package com.valbevan.vssmobile.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.database.EventDao;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.AlarmInfo;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.event.EventImageCache;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MyScrollView;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventListAdapter extends BaseAdapter
{
    private final int STATE_NORMAL   = 0;
    private final int STATE_OPEN     = 1;
    private final int STATE_ACTION   = 2;
    private final int STATE_FLAGGED  = 3;
    private final int STATE_DELETING = 4;
    private final int STATE_DONE     = 5;
    
    /**
     * The most recently constructed adapter, returned by getInstance; each new adapter replaces
     * it.
     */
    private static EventListAdapter instance;
    /**
     * The caller's list, held by reference so changes made through the caller or getEvents show in
     * the rows; the cast requires the caller to pass an ArrayList.
     */
    private ArrayList<AlarmInfo>            events;
    private Context                 m_context;
    private EventDao                dbHelper;
    private Handler                 handler;
    private Handler                 flagHandler;
    private View.OnClickListener    itemClickListener;
    /**
     * Receives the share message built for button1, with the path, url and text in its bundle.
     */
    private final Handler           parentHandler;

    /**
     * Width given to each row's content layout when a row view is first inflated.
     */
    private int                     itemWidth;
    /**
     * Row recorded as opened by the last swipe release; clicks and message 5 use it to close that
     * row's scroll view.
     */
    public View                     openedView;

    /**
     * Builds the two handlers and the shared click listener, so it must run on a thread with a
     * looper for the handlers to be created.
     */
    public EventListAdapter(Context context, List<AlarmInfo> eventList, int width, Handler handler)
    {
        m_context = context;
        instance = this;
        dbHelper = EventDao.getInstance(context);
        this.events = (ArrayList<AlarmInfo>) eventList;

        itemWidth = width;
        parentHandler = handler;
        
      //结束后的回调函数

        flagHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    ViewHolder holder = (ViewHolder) map.get("viewHolder");
                    // When the map has no level entry, the level stays "0" and the row is drawn as
                    // not flagged.
                    String alarmAlvel="0";
                    if(map.containsKey("alarmlevel")){
                        alarmAlvel=(String) map.get("alarmlevel");
                    }
                    if(holder!=null){
                        int lvel=MiscUtils.toIntOrDefault(alarmAlvel, 0);
                        if (lvel < 100) {
                            holder.flagButton.setText(R.string.message_item_flag);
                            holder.flagIcon.setVisibility(View.INVISIBLE);
                        } else {
                            holder.flagButton.setText(R.string.message_item_flag_cancel);
                            holder.flagIcon.setVisibility(View.VISIBLE);
                            holder.flagIcon.setImageResource(R.drawable.event_cell_flag);
                        }
                    }
                }
                // Both notifications run for every message, including ones whose what is not 0.
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            }
        };
        //点击事件回调
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the per-row map built in getView, so the position it carries is the
                // position the row had when last bound.
                Map<String, Object> data = (Map<String, Object>) v.getTag();
                final ViewHolder holder = (ViewHolder) data.get("viewHolder");
                if (holder == null) {
                    return;
                }
                final String picLocal = (String) data.get("pic_local");
                // The position travels as a string in the map and is parsed back here, with 0 as
                // the default.
                final int position = MiscUtils.parseIntOrDefault((String) data.get("position"), 0);
                switch (v.getId()) {
                case R.id.ll_content:
                    // 已经打开的情况下，点击关闭事件（动画）
                    if (holder.scrollView.getLastScrollX() > 0) {
                        holder.scrollView.smoothScrollTo(0, 0);
                        return;

                    }
                    // 点击当前打开事件的其他地方不会打开事件详情
                    if ((openedView != null) && (openedView != v)) {
                        ViewHolder h = (ViewHolder) openedView.getTag();
                        if (h != null) {
                            if (h.scrollView.getLastScrollX() > 0) {
                                h.scrollView.smoothScrollTo(0, 0);
                                return;
                            }
                        }
                    }
                    openEventDetail(position, events);
                    break;
                case R.id.button1:
                    if (holder != null) {
                        holder.scrollView.smoothScrollTo(0, 0);
                    }
                    String uri="";
                    OperationLogger.report(OperationType.MEDIA_SHARE);
                    AlarmInfo alarm = events.get(position);
                    // The link is built only when the event has a nonzero media count: with id
                    // "cam" and detail "3" it is "cam_2" followed by the handle time, and
                    // otherwise it stays empty.
                    int num = MiscUtils.toIntOrDefault(alarm.getAlarmDetail(), 0);
                    if (num != 0) {
                        String time = alarm.getAlarmId() + "_" + (num - 1);
                        uri=time+alarm.getHandleTime();
                    }
                    String alarmType=alarm.getChannelName();
                    int alatmInt=MiscUtils.parseIntOrDefault(alarmType, 0);
                    String text=AlarmInfo.getAlarmText(m_context, alatmInt);
                    String path = EventImageCache.getImagePath(picLocal);
                    // The message keeps its default what of 0; the parent handler tells it apart
                    // by its bundle keys.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", path);
                    bundle.putString("url", uri);
                    bundle.putString("text",text);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(parentHandler, msg);
                    break;
                case R.id.button2:
                    if (holder != null) {
                        holder.scrollView.smoothScrollTo(0, 0);
                    }
                    OperationLogger.report(OperationType.EVENT_SELECT);
                    // 改变状态
                    final String deviceSn = (String) data.get("devicesn");
                    final String alarmTime = (String) data.get("alarmtime");
                    // The flag toggle adds or removes 100 from the level, so level 2 becomes 102
                    // when flagged and 102 returns to 2 when unflagged.
                    final AlarmInfo p = events.get(position);
                    // The remote update and the database write run off the UI thread. List changes
                    // are posted to the handler, and view changes follow as its messages, on the
                    // thread that built this adapter.
                    new Thread() {
                        public void run() {
                            Message msg = new Message();
                            msg.what = 0;
                            // 改变状态
                            int alarmLvel = MiscUtils.toIntOrDefault(p.getAlarmLevel(), 0);
                            if (alarmLvel < 100) {
                                int level = 100 + alarmLvel;
                                DynamoDBManager.updateAlarmLevel(deviceSn, alarmTime, level);
                                p.setAlarmLevel(level + "");
                                // Flagged events are moved to the top on the handler thread. After
                                // add(0, p) the original entry has shifted one place, so with
                                // position 3 the old copy sits at index 4 and remove(position + 1)
                                // drops it.
                                handler.post(new Runnable() {
                                    public void run() {
                                        events.add(0, p);
                                        events.remove(position + 1);
                                    }
                                });
                                // Only flagged events are saved to the database; unflagging
                                // deletes the event's row from it.
                                dbHelper.saveEvent(p);
                            } else {
                                int level = alarmLvel - 100;
                                DynamoDBManager.updateAlarmLevel(deviceSn, alarmTime, level);
                                p.setAlarmLevel(level + "");
                                dbHelper.deleteEvent(p.getAlarmId());
                                // If the activity still holds this alarm, message 1 re-sorts the
                                // shared list by time; otherwise the event is dropped from the
                                // list.
                                if (EventActivity.getInstance().containsAlarm(p.getAlarmId())) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (events.size() > 0) {
                                                events.remove(p);
                                            }
                                        }
                                    });
                                }
                                // Message 2 then pulls any remaining flagged events back to the
                                // top. Handler messages and posted runnables run in the order
                                // sent, so the list change above always runs before it.
                                handler.sendEmptyMessage(2);
                            }
                            // Message 0 refreshes the list and shows the empty state when nothing
                            // is left.
                            handler.sendEmptyMessage(0);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("alarmAlvel", MiscUtils.parseIntOrDefault(p.getAlarmLevel(), 0));
                            map.put("viewHolder", holder);
                            msg.obj = map;
                            MiscUtils.sendMessageSafe(flagHandler, msg);
                        }
                    }.start();

                    break;
                case R.id.button3:
                    // Unlike the other buttons, this one uses holder directly; the null check at
                    // the top of onClick already returned for a missing holder.
                    holder.scrollView.smoothScrollTo(0, 0);
                    final String devicename = (String) data.get("devicesn");
                    final String time = (String) data.get("alarmtime");
                    final Dialog dialog = DialogUtils.createRemindDialog(m_context, R.string.message_item_deleting);
                    final String mapKey = (String) data.get("mediakey");

                    MiscUtils.parseIntOrDefault((String) data.get("p2pType"), 0);
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            // The context is cast to Activity, so this adapter must be built with
                            // an Activity context; the dialog is shown only while that activity is
                            // not finishing.
                            if (!((Activity) m_context).isFinishing()) {
                                dialog.show();
                            }
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                        	// The remote item is keyed by alarm time and device serial, and the
                        	// local row by the event id stored as the media key.
                        	DynamoDBManager.deleteItem(time, devicename);
                            dbHelper.deleteEvent(mapKey);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            dialog.dismiss();
                            ToastUtils.showToastResource(R.string.toast_delete_success);
                            // The removal uses the position captured at click time and is skipped
                            // when the list has since become shorter than that position.
                            if (events.size() > position) {
                                events.remove(position);
                            }
                            notifyDataSetChanged();
                            // The cached picture for the row is deleted only after the list is
                            // updated, and only if the file exists.
                            String path = EventImageCache.getImagePath(picLocal);
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }.execute();
                    break;
                }
                // Every click, on any of the four views, ends with both notifications, so the rows
                // are rebuilt even when the click only closed an open row.
                notifyDataSetInvalidated();
                notifyDataSetChanged();
            }
        };

        // Created on the constructing thread, so list changes sent here from worker threads are
        // applied on that thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    if (events.size() == 0) {
                        EventActivity.getInstance().showNoAlarm();
                    }
                    notifyDataSetChanged();
                    break;
                case 1:
                    if (events.size() > 0) {
                        EventActivity.getInstance().sortByTimeDesc(events);
                    }
                    notifyDataSetChanged();
                    break;
                case 2:
                    // Iterates over a copy while moving items in the live list. Moving an item to
                    // the front leaves every later index unchanged, so events.get(index) still
                    // matches list.get(index). For [A flagged, B, C flagged] the result is [C, A,
                    // B], so later flagged items end up first.
                    ArrayList<AlarmInfo> list = (ArrayList<AlarmInfo>) events.clone();
                    for (int index = 0; index < list.size(); index++) {
                        AlarmInfo alarm = list.get(index);
                        String alarlevel=alarm.getAlarmLevel();
                        int alarmIntLevel=MiscUtils.toIntOrDefault(alarlevel, 0);
                        if (alarmIntLevel >= 100) {
                            events.remove(index);
                            events.add(0, alarm);
                        }
                    }
                    notifyDataSetChanged();
                    break;
                case 3:
                    // Rebinds one row from an event and holder passed in a map, resetting text,
                    // flag state and type icon without a full refresh.
                    HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                    AlarmInfo alarmno = (AlarmInfo) data.get("event");
                    ViewHolder holder = (ViewHolder) data.get("viewHolder");
                    bindEvent(alarmno, holder);
                    String alarmstring=alarmno.getChannelName();
                    int alarminterger=MiscUtils.parseIntOrDefault(alarmstring, 0);
                    setEventIcon(alarminterger, holder);
                    break;
                case 4:
                    AlarmInfo event = (AlarmInfo) msg.obj;
                    // New events always go to the top of the list, ahead of any flagged ones.
                    events.add(0, event);
                    notifyDataSetChanged();
                    break;
                case 5:
                    // Closes the recorded open row, if its scroll offset is above zero, without
                    // changing openedView.
                    if (openedView != null) {
                        ViewHolder h = (ViewHolder) openedView.getTag();
                        if (h != null) {
                            if (h.scrollView.getLastScrollX() > 0) {
                                h.scrollView.smoothScrollTo(0, 0);
                            }
                        }
                    }
                    break;
                }
            }
        };
    }

    public static EventListAdapter getInstance() {
        return instance;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed
        // above a row.
        return position;
    }

    /**
     * Recycled views keep their holder in the view tag; the data map, click listener and touch
     * listener are rebound on every call, so the map always carries the current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        AlarmInfo event = events.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.item_list, null);
            holder = new ViewHolder();
            holder.scrollView = (MyScrollView) convertView.findViewById(R.id.hsv);
            holder.actionLayout = convertView.findViewById(R.id.ll_action);
            holder.shareButton = (Button) convertView.findViewById(R.id.button1);
            holder.flagButton = (Button) convertView.findViewById(R.id.button2);
            holder.deleteButton = (Button) convertView.findViewById(R.id.button3);
            holder.unreadIcon = (ImageView) convertView.findViewById(R.id.layout_unread_message_cell_layout);
            holder.deviceNameText = (TextView) convertView.findViewById(R.id.event_itme_device_name);
            holder.channelText = (TextView) convertView.findViewById(R.id.event_item_channel);
            holder.timeText = (TextView) convertView.findViewById(R.id.event_item_time);
            holder.flagIcon = (ImageView) convertView.findViewById(R.id.layout_unflag_message_cell_layout1);
            holder.alarmTypeIcon = (ImageView) convertView.findViewById(R.id.event_alarmtype);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            // The content width is set once, at inflation; recycled rows keep the width they were
            // given then.
            holder.contentLayout.getLayoutParams().width = itemWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            holder.deviceNameText.setText(event.getDeviceName());
            String time = event.getAlarmSource();
            String localTime = DateUtils.gmtToLocal(time);
            holder.timeText.setText(localTime);
            bindEvent(event, holder);
            int alartType = MiscUtils.parseIntOrDefault(event.getChannelName(), 0);
            setEventIcon(alartType, holder);
            // Builds the cached image name from the id and the last media index, with colons
            // replaced. Id "a:1" with detail "3" gives "a_1_2.jpeg", and a detail of 0 gives
            // "a_1_-1.jpeg".
            int mediaNum = MiscUtils.parseIntOrDefault(event.getAlarmDetail(), 0);
            String time2 = event.getAlarmId() + "_" + (mediaNum - 1);
            String path = (time2.replace(":", "_")) + ".jpeg";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DeviceName", event.getDeviceName());
            // The device serial is read from the event's alarm type field and the alarm time from
            // its alarm source field; the flag and delete paths use these two entries as the
            // remote keys.
            map.put("devicesn", event.getAlarmType());
            map.put("alarmtime", event.getAlarmSource());
            map.put("position", String.valueOf(position));
            map.put("pic_local", path);
            map.put("mediakey", event.getAlarmId());
            map.put("p2pType", event.getAlarmCode() + "");
            map.put("viewHolder", holder);
            holder.flagButton.setTag(map);
            holder.deleteButton.setTag(map);
            holder.shareButton.setTag(map);
            holder.contentLayout.setTag(map);
            holder.flagButton.setOnClickListener(itemClickListener);
            holder.deleteButton.setOnClickListener(itemClickListener);
            holder.shareButton.setOnClickListener(itemClickListener);
            holder.contentLayout.setOnClickListener(itemClickListener);
            holder.scrollView.setOnTouchListener(new SwipeTouchListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Null events are ignored; others are sent to the handler as message 4, so this can be called
     * from any thread.
     */
    public void addEvent(final AlarmInfo event) {
        if (event == null) {
            return;
        }
        Message msg = new Message();
        msg.obj = event;
        msg.what = 4;
        handler.sendMessage(msg);
    }

    /**
     * Asks the handler to close the open row (message 5), so the scroll happens on the handler's
     * thread.
     */
    public void closeOpenedItem() {
        handler.sendEmptyMessage(5);
    }

    /**
     * Maps the numeric type code parsed from the channel name to an icon; several codes share a
     * drawable, and any code not listed gets the unknown icon.
     */
    private void setEventIcon(int alartType, ViewHolder holder) {
        switch (alartType) {
        case 0:
            holder.alarmTypeIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.text_push));
            break;
        case 1:
            holder.alarmTypeIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.screen4));
            break;
        case 257:
        case 262:
        case 263:
            holder.alarmTypeIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.screen6));
            break;
        case 258:
            holder.alarmTypeIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.screen7));
            break;
        case 259:
            holder.alarmTypeIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.screen8));
            break;
        case 260:
        case 261:
            holder.alarmTypeIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.screen5));
            break;
        case 264:
            holder.alarmTypeIcon.setImageResource(R.drawable.sceen10);
            break;
        case 288:
            holder.alarmTypeIcon.setImageResource(R.drawable.sceen9);
            break;
        case 290:
            holder.alarmTypeIcon.setImageResource(R.drawable.alarm_smoke);
            break;
        case 513:
            holder.alarmTypeIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.screen1));
            break;
        case 289:
        case 768:
        case 769:
        case 770:
        case 771:
        case 772:
        case 773:
        case 774:
        case 775:
        case 776:
        case 777:
        case 784:
        case 786:
            holder.alarmTypeIcon.setImageDrawable(m_context.getResources().getDrawable(R.drawable.screen2));
            break;
        case 2304:
        case 2305:
        case 2306:
        case 2307:
        case 2308:
        case 2309:
        	holder.alarmTypeIcon.setImageResource(R.drawable.sceen10);
        	break;
        default:
            holder.alarmTypeIcon.setImageResource(R.drawable.unknown);
            break;
        }
    }

    /**
     * Sets the unread marker from status "0", the flag button and icon from the level threshold of
     * 100, and the channel text. For types 260 and 261, the channel text is then replaced by the
     * channels decoded from a JSON mask.
     */
    private void bindEvent(AlarmInfo event, ViewHolder holder) {
        String alarmType = event.getChannelName();
        int type = MiscUtils.parseIntOrDefault(alarmType, 0);
        // Only the exact status "0" shows the unread marker; any other value hides it.
        if (event.getStatus().equals("0")) {
            holder.unreadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        }
        String string=event.getAlarmLevel();
        int lvel=MiscUtils.parseIntOrDefault(string, 0);
        if (lvel < 100) {
            holder.flagButton.setText(R.string.message_item_flag);
            holder.flagIcon.setVisibility(View.INVISIBLE);
        } else {
            // For flagged events, the name is re-read from DeviceManager using the serial. If the
            // device was renamed, the row, the model and the database are all updated. A device no
            // longer listed keeps the stored name.
            String devicename=event.getAlarmType();
            DeviceEntry flaggedDevice=DeviceManager.getInstance().findDeviceByName(devicename);
            String dname=flaggedDevice != null ? flaggedDevice.getDeviceFirmware() : event.getDeviceName();
            if (!dname.equals(event.getDeviceName())) {
                holder.deviceNameText.setText(dname);
                event.setDeviceName(dname);
                dbHelper.updateEvent(event.getAlarmId(), "deviceName", dname);
            }
            holder.flagButton.setText(R.string.message_item_flag_cancel);
            holder.flagIcon.setVisibility(View.VISIBLE);
            holder.flagIcon.setImageResource(R.drawable.event_cell_flag);
        }
        String chlname=event.getExtraInfo();
        String chl;
        // An empty value or "-1" shows the free-channel text; otherwise the index is shown
        // one-based, so "0" is shown as "1".
        if (chlname.equals("") || chlname.equals("-1")) {
            chl = m_context.getString(R.string.event_channel_free);
        } else {
            chl = (MiscUtils.parseIntOrDefault(event.getExtraInfo(), 0) + 1) + "";
        }
        holder.channelText.setText(chl);
        if (type == 260 || type == 261) {
            String name = event.getHandler();
            try {
                // The handler field holds JSON whose "data" member is itself a JSON string with a
                // "channelMask" value; any parse failure is printed and the channel text set above
                // is kept.
                JSONObject json = new JSONObject(name);
                String data = json.getString("data");
                if (null != data) {
                    json = new JSONObject(data);
                    String str = json.getString("channelMask");
                    int channelbit=MiscUtils.parseIntOrDefault(str, 0);
                    // Bits of the mask are read from the lowest up, and each set bit i is listed
                    // as channel i + 1. Mask 5 gives binary "101" and the text "1, 3"; mask 6
                    // gives "110" and "2, 3".
                    String bitstring = Integer.toBinaryString(channelbit);
                    StringBuffer sb = new StringBuffer();
                    if (bitstring.length() > 0) {
                        StringBuffer reverbit = new StringBuffer(bitstring);
                        String reverstring=reverbit.reverse().toString();
                        String rs = new String(reverstring);
                        for (int i = 0; i < rs.length(); i++) {
                            if (!rs.substring(i, i + 1).equals("0")) {
                                // The highest bit of the binary string is always the last one set
                                // for a positive mask, so only that last channel is written
                                // without a trailing comma.
                                if (i == bitstring.length() - 1) {
                                    sb.append((i + 1));
                                } else {
                                    sb.append((i + 1) + ", ");
                                }
                            }
                        }
                    }
                    String r = new String(sb);
                    // A mask of 0 sets no bits, leaving the text empty, so the free-channel text
                    // is shown instead.
                    if (r.equals("")) {
                        r = m_context.getString(R.string.event_channel_free);
                    }
                    holder.channelText.setText(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks an unread event read in the model right away so the refresh hides its marker, then
     * starts the detail screen, passing only the position.
     */
    private void openEventDetail(final int position, List<AlarmInfo> list) {
        AlarmInfo event = list.get(position);
        final String deviceSN = event.getAlarmType();
        final String alarmTime = event.getAlarmSource();
        final int p2pType = event.getAlarmCode();
        final String key = event.getAlarmId();
        // 改变状态
        if (event.getStatus().equals("0")) {
            event.setStatus("1");
            new Thread() {
                public void run() {
                    // Events with code 1 are marked read through the remote API and the others
                    // through DynamoDB; both paths then write status "1" to the database.
                    if (p2pType == 1) {
                        RemoteApi.markMessageRead(key, "",
                                AppConfig.deviceAddress);
                        dbHelper.updateEvent(key, "status", "1");
                    } else {
                        DynamoDBManager.updateStatus(deviceSN, alarmTime);
                        dbHelper.updateEvent(key, "status", "1");
                        // Only the DynamoDB path decrements the shared playback index, and it does
                        // so from this worker thread.
                        AppConfig.playbackIndex--;
                    }
                };
            }.start();
        }
        // The detail screen is started immediately, while the status update may still be running
        // in the background.
        Intent intent = new Intent(m_context, EventDetailActivity.class);
        intent.putExtra("position", position);
        m_context.startActivity(intent);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so callers that change it must then refresh the
     * adapter.
     */
    public ArrayList<AlarmInfo> getEvents() {
        return events;
    }

    /**
     * Caches a row's views; the same holder object is also carried in the row's data map so click
     * handlers and worker threads can update that row.
     */
    static class ViewHolder {
        public MyScrollView scrollView;
        public View actionLayout;
        private ImageView         unreadIcon;
        public Button           shareButton;
        public Button           flagButton;
        public Button           deleteButton;
        private TextView          deviceNameText;
        private TextView          channelText;
        private TextView          timeText;
        private ImageView           flagIcon;
        private ImageView           alarmTypeIcon;
        private LinearLayout      contentLayout;
    }
    
   

    /**
     * Snaps a row's horizontal scroll to fully closed or fully open when the finger lifts.
     */
    private class SwipeTouchListener implements View.OnTouchListener {
       
        public SwipeTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder == null) {
                return false;
            }
            int w = holder.actionLayout.getWidth();
            // While the activity reports that the list is scrolling, every touch is left to the
            // scroll view.
            if(EventActivity.getInstance().getIsScroll()){
                return false;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                
                break;
            case MotionEvent.ACTION_UP:
                // The offset seen before this release, used only to decide whether the row was
                // already open.
                int px = holder.scrollView.getLastScrollX();
                // Opening one row closes any other row recorded as open, so at most one row is
                // recorded as open.
                if (openedView != v && openedView != null) {
                    ViewHolder h = (ViewHolder) openedView.getTag();
                    if (h.scrollView.getLastScrollX() > 0) {
                        h.scrollView.smoothScrollTo(0, 0);
                    }
                }
                openedView = v;
                int x = holder.scrollView.getScrollX();
                // Below a third of the action area the row closes, and otherwise it opens fully.
                // With actions 300 px wide, a release at 99 px closes the row and one at 100 px
                // opens it.
                if (x < w / 3) {
                    if (x < w / 3) {
                        
                        if (px != 0) {
                            holder.scrollView.smoothScrollTo(0, 0);
                        }
                        holder.scrollView.smoothScrollTo(0, 0);
                    }
                    holder.scrollView.smoothScrollTo(0, 0);
                } else {
                    holder.scrollView.smoothScrollTo(w, 0);
                }
                // Consuming the release stops the scroll view's own fling; down and other events
                // return false so dragging still works.
                return true;
            case MotionEvent.ACTION_OUTSIDE:
                break;

            }
            return false;
        }

    }
  
}
