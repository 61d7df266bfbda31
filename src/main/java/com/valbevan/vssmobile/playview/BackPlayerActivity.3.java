package com.valbevan.vssmobile.playview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.ViewPagerAdapter;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.device.ListenerManager;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.DirectoryInfo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.TimePeriod;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {

    private static final int MSG_RECORD_ERROR = 1;
    private static final int MSG_RECORD_FINISH = 14;
    /**
     * Shares the value 0 with MSG_VIEW_TOUCH_ENABLED. This works only because it is sent to
     * timeHandler, while that one goes to uiHandler. Keep the two on separate handlers.
     */
    private static final int MSG_UPDATE_TIME = 0;
    private static final int MSG_VIEW_TOUCH_ENABLED = 0;

    private static final int WIN_ONE = 1;
    private static final int WIN_FOUR = 4;

    private SharedPreferences.Editor prefsEditor;
    private ViewPager menuViewPager;
    private List<View> menuPages;
    ImageView playIcon;
    TextView playText;
    LinearLayout voiceLayout;
    ImageView voiceIcon;
    TextView voiceText;
    ImageView recordIcon;
    TextView recordText;
    LinearLayout dateLayout;
    LinearLayout footerLayout;
    private SharedPreferences playbackPrefs;
    private LinearLayout clipLayout;
    private ImageView anchorImage;
    private TextView definitionText;
    private boolean filterByChannel;
    private LinearLayout controlLayout;
    private boolean isClipping;
    private ScaleScrollView timeScrollView;
    private int sdkVersion;
    private TextView dateText;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int queryHour;
    private int queryMinute;
    private int querySecond;
    private Calendar calendar;
    Logic logic;
    private AppPreferences progressHelper;
    private PermissionHelper permissionHelper;
    private TimeSchedule deviceInfo;
    private Context m_context;
    private boolean hasInitialQuery;
    LinearLayout pauseLayout;
    LinearLayout rateControl;
    LinearLayout rateLayout;
    ImageView rateDownIcon;
    LinearLayout rateControl02;
    LinearLayout rateLayout02;
    ImageView rateDownIcon02;
    LinearLayout fullScreenLayout;
    LinearLayout recordLayout;
    boolean isRecording;
    private int baseYear;
    private int baseMonth;
    private int baseDay;
    private float playSpeed;
    private int streamType;
    private LOGIC_TIME currentTime;
    private ArrayList<FrameLayout> channelContainers;
    private ArrayList<SearchParam> channelInfos;
    private ArrayList<VideoRenderState> playerList;
    private ArrayList<HashMap<String, Object>> recordCache;
    private int deviceId;
    private int channelId;
    private int selectedWindow;
    private boolean allWindows;
    private ArrayList<HashMap<String, Object>> cacheList;
    private ArrayList<HashMap<String, Object>> displayList;
    private int recordQueryId;
    private String dateText2;
    private Calendar displayCalendar;
    private int screenWidth;
    private ArrayList<HashMap<String, Object>> cutWindowData;
    private int rateIconWidth;
    private int streamIconWidth;
    private boolean audioEnabled;
    private Handler calendarHandler;
    private Handler uiHandler;
    private Handler timeHandler;

    // Dispatches window button clicks by the tag set on the view
    private class WindowButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A tag that is missing or not an integer maps to -1 and is ignored. Tag 1 runs the
            // window action, and tag 2 opens the device list.
            switch (MiscUtils.toIntOrDefault(view.getTag(), -1)) {
                case 1:
                    BackPlayerActivity.this.onWindowAction();
                    break;
                case 2:
                    BackPlayerActivity.this.openDeviceList();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display on while playback is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_backplayer);
        logic = Logic.instance();
        logic.setPlayBackListener(this);
        ListenerManager.getInstance().addLogicListener(this);
        m_context = this;
        progressHelper = AppPreferences.getInstance(this);
        sdkVersion = Build.VERSION.SDK_INT;
        permissionHelper = new PermissionHelper(m_context);
        // Default view 0 stores playback state in a separate preference file from the other view
        // mode. Mode 0 is private to the app.
        if (progressHelper.getDefaultView() == 0) {
            playbackPrefs = getSharedPreferences("BackPlayerYUVInfo", 0);
            prefsEditor = playbackPrefs.edit();
        } else {
            playbackPrefs = getSharedPreferences("BackPlayerInfo", 0);
            prefsEditor = playbackPrefs.edit();
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        initialize();
    }

    private void initialize() {

        initViews2();
        initViews();
        applyWindowMode(getResources().getConfiguration().orientation);
        initTimers();
        disableToolbarButtons();
        initPlaybackState();
    }

    private void initPlaybackState() {
        deviceInfo = SettingDBManager.getSetting();
        if (deviceInfo != null) {
            int streamTypeSetting = deviceInfo.getPeriod();
            streamType = streamTypeSetting;
            // Mode 1 turns audio on and marks the first query as already done. It then posts
            // MSG_RECORD_FINISH to the UI handler.
            if (deviceInfo.getMode() == 1) {
                audioEnabled = true;
                hasInitialQuery = true;
                uiHandler.sendEmptyMessage(MSG_RECORD_FINISH);
            }
        }

        String currentDateTime = DateUtils.getCurrentDateTime();
        // The date string is read by fixed positions: characters 0-3 are the year, 5-6 the month
        // and 8-9 the day.
        dateText2 = currentDateTime.substring(0, 10);
        dateText.setText(currentDateTime);
        dateText
                .setOnClickListener(this);
        if (currentDateTime.trim().length() >= 10) {
            // An unparseable field falls back to 1900, 1 or 1, so the base date is always set once
            // the length check passes.
            baseYear = MiscUtils.parseIntOrDefault(currentDateTime.substring(0, 4), 1900);
            baseMonth = MiscUtils.parseIntOrDefault(currentDateTime.substring(5, 7), 1);
            baseDay = MiscUtils.parseIntOrDefault(currentDateTime.substring(8, 10), 1);
        }

        resetSlideItems();

        loadInitialState(getIntent().getExtras());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backplayer_date_tv:
                // Changing the date is refused while recording or clipping is in progress.
                // Recording is checked first.
                if (isRecording) {
                    DialogUtils.showAlert(this, R.string.alertMsg39);
                    break;
                }
                if (isClipping) {
                    DialogUtils.showAlert(m_context, R.string.playback_clipping);
                    break;
                }
                showRecordDateDialog();
                break;

            case R.id.backplayer_add:
            case R.id.backplayer_add01:
            case R.id.backplayer_add02:
            case R.id.backplayer_add03:
            case R.id.backplayer_add04:
                openDeviceList();
                break;
        }
    }


    /**
     * The queried range always covers the whole selected day, 00:00:00 to 23:59:59. hour, minute
     * and second only reach currentTime, and only when updateCurrent is true.
     */
    private void setPlaybackTime(int year, int month, int day, int hour,
                                 int minute, int second, boolean updateCurrent) {

        if (updateCurrent) {
            currentTime.year = year;
            currentTime.month = month;
            currentTime.day = day;
            currentTime.hour = hour;
            currentTime.minute = minute;
            currentTime.second = second;
        }
        LOGIC_TIME startTime = new LOGIC_TIME();
        startTime.year = year;
        startTime.month = month;
        startTime.day = day;
        startTime.hour = 0;
        startTime.minute = 0;
        startTime.second = 0;
        LOGIC_TIME endTime = new LOGIC_TIME();
        endTime.year = year;
        endTime.month = month;
        endTime.day = day;
        endTime.hour = 23;
        endTime.minute = 59;
        endTime.second = 59;
        dateLayout.setEnabled(true);
        footerLayout.setEnabled(true);
        // Surfaces are detached from every player before attachSurfaceView so no state keeps a
        // stale view.
        for (VideoRenderState state : playerList) {
            if (state.getSurfaceView() != null) {
                state.setSurfaceView(null);
            }
        }
        for (FrameLayout container : channelContainers) {
            int count = container.getChildCount();
            // A container holding more than one child drops the one at index 0, which keeps the
            // most recently added view.
            if (count > 1) {
                View oldChild = container.getChildAt(0);
                oldChild.setVisibility(View.GONE);
                container.removeViewAt(0);
            }
        }
        attachSurfaceView();
        queryRecords(startTime, endTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 110 is the permission round trip. Any other request is handled as a channel
        // selection, and only when the result is RESULT_OK.
        if (requestCode == 110) {
            permissionHelper.onPermissionResult();
        } else {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (data != null) {
                        List<SearchParam> selectedChannels = (List<SearchParam>) data
                                .getSerializableExtra("AddChannelList");
                        if (selectedChannels != null && selectedChannels.size() > 0) {
                            // Running playback and pending record queries are stopped before the
                            // lists are cleared. Otherwise callbacks could refer to entries that
                            // no longer exist.
                            showStoppedState();
                            stopPlayBacks(true);
                            if (channelInfos.size() > 0) {
                                stopRecordQueries(recordQueryId);
                            }
                            playerList.clear();
                            channelInfos.clear();
                            cutWindowData.clear();
                            playSpeed = 1.0F;
                            uiHandler.sendEmptyMessage(MSG_VIEW_TOUCH_ENABLED);
                            int totalCount = selectedChannels.size();
                            updateLayoutForCount(totalCount);
                            // More than one selected channel switches to multi-window mode, where
                            // previously hidden children and containers are shown again.
                            if (totalCount > WIN_ONE) {
                                allWindows = true;
                            } else {
                                allWindows = false;
                            }
                            if (allWindows) {
                                for (FrameLayout container : channelContainers) {
                                    int childCount = container.getChildCount();
                                    for (int i = 0; i < childCount; ++i) {
                                        View child = container.getChildAt(i);
                                        if (child != null) {
                                            if (child.getVisibility() == View.GONE) {
                                                child.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    container.setVisibility(View.VISIBLE);
                                }
                            }
                            // playerList always gets WIN_FOUR entries. Slots beyond the selection
                            // get no device or callback, only errorCode -1 and buffer size 1.
                            for (int winIdx = 0; winIdx < WIN_FOUR; ++winIdx) {
                                VideoRenderState state = new VideoRenderState();
                                if (winIdx < selectedChannels.size()) {
                                    SearchParam params = selectedChannels.get(winIdx);
                                    DeviceEntry device = params.getDevice();
                                    if (device != null) {
                                        channelInfos.add(params);
                                    }
                                    state.setCallback(params);
                                    // Channel numbers from the selection are 1-based, and session
                                    // ids are 0-based.
                                    state.setSessionId(params.getChannelNo() - 1);
                                    state.setDeviceId(device.getDid());
                                    bindGlView(state, winIdx);
                                }
                                state.setErrorCode(-1);
                                state.setBufferSize(1);
                                playerList.add(state);
                            }
                            selectWindow(selectedWindow);
                            // A new selection always resets playback to midnight of today. The
                            // cache is saved before setPlaybackTime starts the query.
                            String currentDateTime = DateUtils.getCurrentDateTime();
                            dateText2 = currentDateTime.substring(0, 10);
                            if (currentDateTime.trim().length() >= 10) {
                                baseYear = MiscUtils.parseIntOrDefault(currentDateTime.substring(0, 4), 1900);
                                baseMonth = MiscUtils.parseIntOrDefault(currentDateTime.substring(5, 7), 1);
                                baseDay = MiscUtils.parseIntOrDefault(currentDateTime.substring(8, 10), 1);
                                selectedYear = baseYear;
                                selectedMonth = baseMonth;
                                selectedDay = baseDay;
                                queryHour = 0;
                                queryMinute = 0;
                                querySecond = 0;
                            }
                            saveCache(streamType, selectedYear, selectedMonth,
                                    selectedDay, queryHour, queryMinute, querySecond);
                            setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
                        }
                    }
                    break;
            }
        }
    }

    // Uses cached records when present, otherwise queries the device in the background
    private void queryRecords(final LOGIC_TIME startTime, final LOGIC_TIME endTime) {
        Message msg = new Message();
        msg.obj = currentTime.format();
        msg.what = MSG_UPDATE_TIME;
        MiscUtils.sendMessageSafe(timeHandler, msg);
        for (int idx = 0; idx < playerList.size(); ++idx) {
            VideoRenderState state = playerList.get(idx);
            final int did = state.getDeviceId();
            if (did > 0) {
                // displayList is indexed in step with playerList, so it must hold at least as many
                // entries as playerList.
                HashMap<String, Object> display = displayList.get(idx);
                display.put("type", 0);
                bindSlideView(idx);
                final int channel = state.getSessionId();
                int buffer = state.getBufferSize();
                // With one window, the global stream type overrides the slot's stored buffer size
                // and is written back to it. With several windows, each slot keeps its own value.
                if (!allWindows) {
                    buffer = streamType;
                    state.setBufferSize(buffer);
                }
                // Shadows the field streamType for the query below. In single-window mode it
                // equals the field, but in multi-window mode it is this slot's own buffer size.
                final int streamType = buffer;
                ArrayList<LOGIC_RECORD_INFO> records = findCachedRecords(did, channel,
                        streamType, selectedYear, selectedMonth, selectedDay);
                // The offline check comes first, so an offline device reports MSG_RECORD_ERROR for
                // this slot even when cached records exist.
                if (!logic.getDeviceState(did).online && did > 0) {
                    Message offlineMsg = new Message();
                    offlineMsg.obj = idx;
                    offlineMsg.what = MSG_RECORD_ERROR;
                    uiHandler.sendMessage(offlineMsg);
                } else if (records != null && records.size() > 0) {
                    LOGIC_TIME playTime = getStartPlayTime(did, channel, streamType);
                    // With filterByChannel set, only the slot matching deviceId and channelId
                    // plays. Other slots with cached records are left idle.
                    if (!filterByChannel) {
                        playRecordsInRange(records, did, channel, playTime, endTime,
                                streamType, idx);
                    } else if (deviceId == did && channelId == channel) {
                        playRecordsInRange(records, did, channel, playTime, endTime,
                                streamType, idx);
                    }
                    // Only the selected device and channel post message 2 with its stream type to
                    // timeHandler, whatever the filter setting.
                    if (channel == channelId && did == deviceId) {
                        Message finishMsg = new Message();
                        finishMsg.obj = streamType;
                        finishMsg.what = 2;
                        timeHandler.sendMessage(finishMsg);
                    }
                } else {
                    // On a cache miss, empty entries are registered in recordCache and cacheList
                    // under did, channel, streamType and the selected date. This is the same key
                    // passed to findCachedRecords above.
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    ArrayList<LOGIC_RECORD_INFO> list = new ArrayList<LOGIC_RECORD_INFO>();
                    map.put("did", did);
                    map.put("channel", channel);
                    map.put("records", list);
                    map.put("streamType", streamType);
                    map.put("year", selectedYear);
                    map.put("month", selectedMonth);
                    map.put("day", selectedDay);
                    recordCache.add(map);
                    HashMap<String, Object> cacheMap = new HashMap<String, Object>();
                    ArrayList<DirectoryInfo> cacheList2 = new ArrayList<DirectoryInfo>();
                    cacheMap.put("did", did);
                    cacheMap.put("channel", channel);
                    cacheMap.put("streamType", streamType);
                    cacheMap.put("dirInfos", cacheList2);
                    cacheMap.put("year", selectedYear);
                    cacheMap.put("month", selectedMonth);
                    cacheMap.put("day", selectedDay);
                    cacheList.add(cacheMap);
                    // logic.queryRecord runs off the UI thread. recordQueryId is read when the
                    // thread runs, not when it is created.
                    new Thread() {
                        @Override
                        public void run() {
                            logic.queryRecord(did, channel, streamType,
                                    startTime, endTime,
                                    recordQueryId);
                        }
                    }.start();
                    scheduleQueryTimer(idx);
                }
            }
        }
    }

    public void initViews2() {
        menuViewPager = (ViewPager) findViewById(R.id.backplayer_viewpager_menu);
        menuPages = new ArrayList<View>();
        LayoutInflater inflater = this.getLayoutInflater();
        // The pages are inflated without a parent, so their controls are looked up on each page's
        // root rather than with the activity's findViewById.
        View menuLayout01 = inflater.inflate(R.layout.viewpager_backplayer_menu01, null);
        View menuLayout02 = inflater.inflate(R.layout.viewpager_backplayer_menu02, null);
        menuPages.add(menuLayout01);
        menuPages.add(menuLayout02);
        ViewPagerAdapter vpAdapter = new ViewPagerAdapter(menuPages);
        menuViewPager.setAdapter(vpAdapter);

        recordLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_record);
        recordIcon = (ImageView) menuLayout01.findViewById(R.id.backview_control_record_im);
        recordText = (TextView) menuLayout01.findViewById(R.id.backview_control_record_tv);
        fullScreenLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_photo);
        pauseLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_pause);
        playIcon = (ImageView) menuLayout01.findViewById(R.id.backview_control_pause_im);
        playText = (TextView) menuLayout01.findViewById(R.id.backview_control_pause_tv);
        dateLayout = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_stop);
        footerLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_stop02);

        clipLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_stream);
        anchorImage = (ImageView) menuLayout02.findViewById(R.id.backview_control_substream_image);
        definitionText = (TextView) menuLayout02.findViewById(R.id.backview_control_substream_text);


        // measure(0, 0) measures with unspecified size, giving the icon's natural width before any
        // layout pass.
        anchorImage.measure(0, 0);
        streamIconWidth = anchorImage.getMeasuredWidth();

        voiceLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_voice);
        voiceIcon = (ImageView) menuLayout02.findViewById(R.id.backview_control_voice_im);
        voiceText = (TextView) menuLayout02.findViewById(R.id.backview_control_voice_text);
        controlLayout = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_cut);

        rateControl = (LinearLayout) menuLayout01.findViewById(R.id.backview_control_rate);
        rateDownIcon = (ImageView) menuLayout01.findViewById(R.id.rate_down);

        rateDownIcon.measure(0, 0);
        rateIconWidth = rateDownIcon.getMeasuredWidth();

        rateLayout = (LinearLayout) menuLayout01.findViewById(R.id.rate_layout);
        rateControl02 = (LinearLayout) menuLayout02.findViewById(R.id.backview_control_rate02);
        rateDownIcon02 = (ImageView) menuLayout02.findViewById(R.id.rate_down02);
        rateLayout02 = (LinearLayout) menuLayout02.findViewById(R.id.rate_layout02);
    }

    private void refreshTimeline(int year, int month, int day, int hour, int minute, int second) {
        // A null or empty result clears the timeline instead of keeping the previous day's bars.
        ArrayList<DirectoryInfo> records = getDayRecords(year, month, day, hour, minute, second);
        if (records != null && records.size() > 0) {
            ArrayList<TimePeriod> timelines = new ArrayList<TimePeriod>();
            for (int idx = 0; idx < records.size(); ++idx) {
                DirectoryInfo record = records.get(idx);
                TimePeriod timeline = new TimePeriod();
                timeline.startTime = DateUtils.parseCalendar(record.getStartTimeText());
                timeline.endTime = DateUtils.parseCalendar(record.getEndTimeText());
                // The record's alarm value is carried into dayFlag for the timeline drawing.
                timeline.dayFlag = record.getAlarm();
                timelines.add(timeline);
            }
            timeScrollView.setTimeData(timelines);
            // postInvalidate is used so the redraw request is valid from any thread.
            timeScrollView.postInvalidate();
        } else {
            timeScrollView.clearTimeData();
            timeScrollView.postInvalidate();
        }
    }

    private void updateCalendar(boolean modified) {

        if (modified) {
            // A change made from inside the scroll view is not pushed back into it, which avoids
            // feeding the view its own update.
            if (!timeScrollView.getIsChangeFormInSide()) {
                // displayCalendar becomes the same Calendar object as calendar, not a copy, so
                // later changes to one show in the other.
                displayCalendar = calendar;
                timeScrollView.setCalendar(calendar);
            }
        } else {
            // When nothing was modified, the update is delegated to calendarHandler with message
            // 0.
            MiscUtils.sendEmptyMessageSafe(calendarHandler, 0);
        }
    }
}
