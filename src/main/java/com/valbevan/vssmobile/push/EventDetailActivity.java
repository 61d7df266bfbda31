/*
 * Shows alarm events one per page in a swipeable pager, with each page giving the event's device,
 * channel, time, type and an optional snapshot image. It also offers buttons to open live or
 * recorded playback for the event's device. Events come either from a copy of the shared event
 * list adapter or from a single push-notice JSON string passed in the launching intent. Images are
 * decoded from a local cache file or fetched on worker threads and handed to the UI thread through
 * a Handler as message maps. Pages are marked read both locally and remotely when they are
 * selected. Bitmaps fetched from the network are tracked so that they can be recycled.
 */
package com.valbevan.vssmobile.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import org.json.JSONException;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.ChannelAdapter;
import com.valbevan.vssmobile.adapter.EventListAdapter;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.event.EventImageCache;
import com.valbevan.vssmobile.model.AlarmInfo;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.s3.DynamoDBManager;
import com.valbevan.vssmobile.s3.S3ImageLoader;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.utils.ZoomImageView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The pager, its adapter, the click listener and the Handler all read the same eventList, so its
 * order defines page positions everywhere.
 */
public class EventDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    /**
     * Holds either a copy of the adapter's events or, in notice mode, the one event built by
     * parseNoticeData; it stays empty if that parse fails.
     */
    private ArrayList<AlarmInfo> eventList = new ArrayList<AlarmInfo>();
    private List<View> pageViews = new ArrayList<View>();
    private LayoutInflater inflater;
    /**
     * Page to open first, taken from the intent's "position" extra and left at 0 in notice mode.
     */
    private int startPosition;
    /**
     * currentIndex is updated only from onPageScrolled and is read by the edge-toast logic; the
     * screen size bounds image decoding and popup scaling.
     */
    private int currentIndex,screenWidth,screenHeight;
    private DeviceUINavigationBar navigationBar;
    private PopupWindow detailPopup;
    private Logic logic;
    /**
     * Zero-based channel of the page last scrolled, kept as text; until any scroll happens it is
     * "" and parses to 0 in the click listener.
     */
    private String channelText = "";
    private ItemClickListener itemClickListener;
    /**
     * Only bitmaps fetched over the network are added here, by loader threads, so recycleBitmaps
     * does not touch bitmaps decoded from the cache.
     */
    private ArrayList<Bitmap> loadedBitmaps = new ArrayList<Bitmap>();
    private Context m_context;
    /**
     * In notice mode this is the single inflated page, which bindNoticeView fills once the media
     * query returns.
     */
    private View noticeView;
    /**
     * Switches the activity between notice mode (one event, no edge toasts, image loaded after a
     * media query) and list mode.
     */
    private boolean fromNotice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eventdetail);
        m_context = this;
        logic = Logic.instance();
        itemClickListener = new ItemClickListener();
        Intent intent = getIntent();
        String noticeData = intent.getStringExtra("noticeData");
        // A non-empty notice string always wins over the list extras, so a notice launch ignores
        // "position".
        if (noticeData != null && !noticeData.equals("")){
            fromNotice = true;
            parseNoticeData(noticeData);
        }else{
            fromNotice = false;
            startPosition = intent.getIntExtra("position", 0);
            // The copy keeps this pager's positions fixed even if the adapter's own list changes
            // later.
            eventList = (ArrayList<AlarmInfo>) EventListAdapter.getInstance().getEvents().clone();
        }

        inflater = getLayoutInflater();
        initViews();
        // Read after initViews but before any page is created, so getBitmap and the zoom popup see
        // real sizes by the time images load.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Cleared when a swipe reaches the settling state; set again while dragging, so a drag
            // that ends idle without settling is taken as a swipe past an end.
            boolean showEdgeToast = true;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Channel text is refreshed on every scroll callback, so the play buttons use the
                // channel of the page being shown.
                currentIndex = position;
                AlarmInfo alarmInfo = eventList.get(position);
                channelText = alarmInfo.getExtraInfo();
                // Types 260 and 261 carry a channel mask instead of a single channel, so like "-1"
                // they fall back to channel 0 for playback.
                if (channelText.equals("-1"))
                    channelText = "0";
                int channelType = MiscUtils.parseIntOrDefault(alarmInfo.getChannelName(), 0);
                if (channelType == 260 || channelType == 261) {
                    channelText = "0";
                }
            }

            @Override
            public void onPageSelected(int position) {
                AlarmInfo alarmInfo = eventList.get(position);
                String readStatus = alarmInfo.getStatus();
                // Status "0" marks an unread event; markAsRead flips it to "1" at once, so
                // returning to the page does not update it again.
                if (readStatus.equals("0")) {
                    markAsRead(alarmInfo);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (!fromNotice){
                    // 2: settling, 0: idle
                    if (state == 2) {
                        showEdgeToast = false;
                    } else if (state == 0 && showEdgeToast) {
                        if (currentIndex == 0) {
                            ToastUtils.showToastResource(R.string.event_detail_frist);
                        } else if (currentIndex == eventList.size() - 1) {
                            ToastUtils.showToastResource(R.string.event_detail_last);
                        }
                    } else {
                        showEdgeToast = true;
                    }
                }
            }
        });
    }

    /**
     * Each page is inflated fresh and bound from its event; nothing is reused across positions.
     */
    private class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        public int getCount() {
            return (eventList != null) ? eventList.size() : 0;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Keeps pageViews in step with the pages the pager currently holds, because
            // bindItemView adds each page it binds.
            pageViews.remove(object);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.event_detail_pager, null);
            // There is only one page in notice mode, so the last view inflated is the one the
            // media query result must fill.
            if (fromNotice){
                noticeView = view;
            }
            AlarmInfo alarmInfo = eventList.get(position);
            bindItemView(alarmInfo, view);
            container.addView(view);
            return view;
        }

        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, which makes notifyDataSetChanged drop and rebuild
         * every page.
         */
        public int getItemPosition(Object object) {
            // always recreate pages
            return -2;
        }
    }

    /**
     * Fills one page from an event: labels, channel text, type text, nav arrow tint, play button
     * tint, and either a channel grid (type 260) or a disk number (type 259). In list mode it also
     * starts the image load. Any exception is printed and the page is left partly bound.
     */
    private void bindItemView(AlarmInfo alarmInfo, View bindView){
        try {
            // Once more than 20 network bitmaps are tracked, the oldest one is recycled on a
            // separate thread while this page binds.
            if (loadedBitmaps.size() > 20){
                new Thread(){
                    @Override
                    public void run() {
                        recycleBitmaps(false);
                    }
                }.start();
            }
            TextView deviceName = (TextView) bindView.findViewById(R.id.event_detail_device_name);
            deviceName.setText(alarmInfo.getDeviceName());
            int channelType = MiscUtils.parseIntOrDefault(alarmInfo.getChannelName(), 0);
            TextView channel = (TextView) bindView.findViewById(R.id.event_detail_channel);
            String channelName = alarmInfo.getExtraInfo();
            // Channels are stored zero-based, so extra info "0" shows as "1"; an empty value or
            // "-1" shows the free-channel string instead.
            channel.setText(channelName.equals("") || channelName.equals("-1") ? m_context.getString(R.string.event_channel_free) : "" + (MiscUtils.parseIntOrDefault(alarmInfo.getExtraInfo(), 0) + 1));
            if (channelType == 260 || channelType == 261) {
                String resultHandler = alarmInfo.getHandler();
                try {
                    // The handler field is a JSON object whose "data" member is itself a JSON
                    // string and is parsed again; any parse failure keeps the single-channel text
                    // set above.
                    String jsonData = new JSONObject(resultHandler).getString("data");
                    if (jsonData != null) {
                        JSONObject object = new JSONObject(jsonData);
                        String channelMaskString = object.getString("channelMask");
                        int channelMask = MiscUtils.parseIntOrDefault(channelMaskString, 0);
                        // list the 1-based channels whose bit is set in the mask
                        String binaryString = Integer.toBinaryString(channelMask);
                        StringBuffer sb = new StringBuffer();
                        // For example, a mask of 5 gives "101", which reverses to "101". Bits 0
                        // and 2 are set, so the text becomes "1, 3".
                        if (binaryString.length() > 0) {
                            StringBuffer stringBuffer = new StringBuffer(binaryString);
                            String realString = new String(stringBuffer.reverse().toString());
                            for (int i = 0; i < realString.length(); i++) {
                                if (!realString.substring(i, i + 1).equals("0")) {
                                    // The top set bit is always the last character, so only the
                                    // final channel is written without a trailing separator.
                                    if (i == binaryString.length() - 1) {
                                        sb.append(i + 1);
                                    } else {
                                        sb.append((i + 1) + ", ");
                                    }
                                }
                            }
                        }
                        String realChannels = new String(sb);
                        channel.setText(realChannels.equals("") ? m_context.getString(R.string.event_channel_free) : realChannels);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String alarmTime = DateUtils.gmtToLocal(alarmInfo.getAlarmSource());
            ((TextView) bindView.findViewById(R.id.event_detail_time)).setText(alarmTime);
            TextView diskNo = (TextView) bindView.findViewById(R.id.diskNo_activity_eventdetail);
            TextView eventType = (TextView) bindView.findViewById(R.id.event_detail_type);
            ListView channelList = (ListView) bindView.findViewById(R.id.lv_activity_eventdetail);
            final LinearLayout defaultLayout = (LinearLayout) bindView.findViewById(R.id.event_default_photo);
            final ImageView thumbView = (ImageView) bindView.findViewById(R.id.iv_activity_eventdetail);
            thumbView.setOnClickListener(itemClickListener);
            LinearLayout leftLayout = (LinearLayout) bindView.findViewById(R.id.event_left_slide);
            LinearLayout rightLayout = (LinearLayout) bindView.findViewById(R.id.event_right_slide);
            ImageView leftIcon = (ImageView) bindView.findViewById(R.id.left_slide);
            ImageView rightIcon = (ImageView) bindView.findViewById(R.id.right_slide);
            LinearLayout detailImage = (LinearLayout) bindView.findViewById(R.id.event_detail_image);
            // The position comes from the event's place in the list, and the arrows at either end
            // are greyed to show there is nothing further that way.
            int bindPosition = eventList.indexOf(alarmInfo);
            if (bindPosition == 0) {
                leftIcon.setImageResource(R.drawable.event_detail_left_gray);
            }
            if (bindPosition == (eventList.size() - 1)) {
                rightIcon.setImageResource(R.drawable.event_detail_right_gray);
            }
            leftLayout.setOnClickListener(itemClickListener);
            rightLayout.setOnClickListener(itemClickListener);
            eventType.setText(AlarmInfo.getAlarmText(m_context, channelType));
            String resultHandler = alarmInfo.getHandler();
            final ProgressBar progressBar = (ProgressBar) bindView.findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
            // A non-zero detail value means an image exists. The value minus one is the zero-based
            // index used in the image names.
            int diskValue = MiscUtils.toIntOrDefault(alarmInfo.getAlarmDetail(), 0);
            if (diskValue != 0) {
                defaultLayout.setVisibility(View.GONE);
                thumbView.setVisibility(View.GONE);
                // For example, alarm id "A:1" with detail 2 gives fetch path "A:1_1" plus the
                // handle time and cache name "A_1_1.jpeg"; colons are replaced only in the cache
                // name.
                final String filePath = alarmInfo.getAlarmId() + "_" + (diskValue - 1) + alarmInfo.getHandleTime();
                final String fileName = (alarmInfo.getAlarmId() + "_" + (diskValue - 1)).replace(":", "_") + ".jpeg";
                detailImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                // In notice mode the alarm id and handle time arrive later from queryNoticeMedia,
                // so the load is left to bindNoticeView.
                if (!fromNotice){
                    new Thread(){
                        @Override
                        public void run() {
                            loadImage(filePath, fileName , thumbView,defaultLayout,progressBar,detailImage);
                        }
                    }.start();
                }
            }

            LinearLayout realLayout = (LinearLayout) bindView.findViewById(R.id.event_real_player);
            LinearLayout backLayout = (LinearLayout) bindView.findViewById(R.id.event_back_player);
            ImageView realIcon = (ImageView) bindView.findViewById(R.id.event_real_player_image);
            ImageView backIcon = (ImageView) bindView.findViewById(R.id.event_back_player_image);
            realLayout.setOnClickListener(itemClickListener);
            backLayout.setOnClickListener(itemClickListener);
            String storageDjLsh = alarmInfo.getAlarmType();
            // The event's alarm type holds the device key used for lookup, here and in the click
            // listener.
            DeviceEntry device = DeviceManager.getInstance().findDeviceByName(storageDjLsh);

            // The play icons are greyed when the device is unknown, has no positive id, or is
            // reported offline; clicks are checked again separately in the listener.
            int sdk = (device != null) ? device.getDid() : 0;
            if (sdk <= 0) {
                realIcon.setImageResource(R.drawable.event_detail_realplayer_gray);
                backIcon.setImageResource(R.drawable.event_detail_backplayer_gray);
            }else if (!logic.getDeviceState(sdk).online){
                realIcon.setImageResource(R.drawable.event_detail_realplayer_gray);
                backIcon.setImageResource(R.drawable.event_detail_backplayer_gray);
            }
            // Pages are added here and removed in destroyItem.
            pageViews.add(bindView);
            if (channelType == 260) {
                DeviceEntry device2 = DeviceInfoDao.getDeviceByUuid(alarmInfo.getAlarmType());
                int channelNumber;
                if (device2 != null) {
                    // The device address field is used as the channel count, with 4 when it is
                    // empty or the device is not stored.
                    String devicePort = device2.getDeviceAddress().equals("") ? "4" : device2.getDeviceAddress();
                    channelNumber = MiscUtils.toIntOrDefault(devicePort, 0);
                } else {
                    channelNumber = 4;
                }
                int[] channelNumbers = new int[channelNumber];
                try {
                    JSONObject object = new JSONObject(resultHandler);
                    JSONObject jsonObject = object.getJSONObject("data");
                    int channelMask = jsonObject.getInt("channelMask");
                    // Each slot holds that channel's mask bit; for example, mask 5 with 4 channels
                    // gives 1, 0, 1, 0.
                    for (int i = 0; i < channelNumbers.length; i++) {
                        channelNumbers[i] = (channelMask >> i) & 1;
                    }
                    channelList.setAdapter(new ChannelAdapter(EventDetailActivity.this, channelNumbers));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (channelType == 259) {
                try {
                    JSONObject object = new JSONObject(resultHandler);
                    JSONObject jsonObject = object.getJSONObject("data");
                    // The disk number is stored zero-based and shown one-based.
                    int diskNumber = jsonObject.getInt("diskNo");
                    diskNo.setText((diskNumber + 1) + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles every button on a page, but always acts on the pager's current item rather than on
     * the page the view belongs to. Nothing happens, not even arrow navigation, when the event's
     * device cannot be found.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlarmInfo alarmInfo = eventList.get(viewPager.getCurrentItem());
            String djLsh = alarmInfo.getAlarmType();
            DeviceEntry device = DeviceManager.getInstance().findDeviceByName(djLsh);
            if (device == null) {
                return;
            }
            int sdk = device.getDid();
            int curPosition = viewPager.getCurrentItem();
            // A negative or unparsable channel text is clamped to 0.
            int veryChannel = MiscUtils.parseIntOrDefault(channelText, 0);
            if (veryChannel < 0) {
                veryChannel = 0;
            }

            switch (v.getId()) {
                case R.id.event_left_slide:
                    // The arrows stop at the ends of the list instead of wrapping around.
                    if (curPosition > 0) {
                        viewPager.setCurrentItem(curPosition - 1);
                    }
                    break;
                case R.id.event_right_slide:
                    if (curPosition < eventList.size() - 1) {
                        viewPager.setCurrentItem(curPosition + 1);
                    }
                    break;
                case R.id.event_real_player:
                    // Live playback needs a positive device id, a non-empty address and a port
                    // other than "0"; being online is not checked here.
                    if (sdk <= 0) {
                        return;
                    }else if (device.getDeviceAddress().equals("") || device.getDevicePort().equals("0")) {
                        return;
                    }
                    List<SearchParam> mDevices = new ArrayList<SearchParam>();
                    SearchParam searchParam = new SearchParam();
                    searchParam.setDevice(device);
                    // Live playback takes a one-based channel number, while playback of recordings
                    // below gets the zero-based one.
                    searchParam.setChannelNo(veryChannel + 1);
                    mDevices.add(searchParam);
                    Intent intent = new Intent(m_context, RealPlayerActivity.class);
                    intent.putExtra("isFromActivity", "EventDetailActivity");
                    intent.putExtra("RealPlayer_devices", (Serializable) mDevices);
                    startActivity(intent);
                    break;
                case R.id.event_back_player:
                    // Playback of recordings requires the device to be online as well as to have a
                    // positive id.
                    if (sdk <= 0) {
                        return;
                    }else if (! logic.getDeviceState(sdk).online){
                        return;
                    }
                    Intent intent2 = new Intent(m_context, BackPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("isFromActivity", "EventDetailActivity");
                    bundle.putInt("did", sdk);
                    String alarmTime = DateUtils.gmtToLocal(alarmInfo.getAlarmSource());
                    bundle.putString("alarmTime", alarmTime);
                    bundle.putInt("channel",  veryChannel);
                    bundle.putString("devName", alarmInfo.getDeviceName());
                    bundle.putString("djLsh", device.getDeviceId());
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                    break;
                case R.id.iv_activity_eventdetail:
                    // A second tap while the zoom popup is open does nothing.
                    if (detailPopup != null && detailPopup.isShowing()){
                        return;
                    }
                    // v is the thumbnail itself, and findViewById on a view returns that view when
                    // its own id matches.
                    ImageView thumbView = (ImageView) v.findViewById(R.id.iv_activity_eventdetail);
                    View popView = LayoutInflater.from(m_context).inflate(R.layout.event_detail_image,null);
                    ZoomImageView zoomImageView = (ZoomImageView) popView.findViewById(R.id.zoom_image);
                    // The bitmap is read from the background drawable that Handler case 0 set, not
                    // from the image source.
                    Bitmap bitmap = ((BitmapDrawable)thumbView.getBackground()).getBitmap();
                    int bitmapMWidth = bitmap.getWidth();
                    int bitmapMHeight = bitmap.getHeight();
                    // Narrow bitmaps are scaled up to fill the screen width with the aspect ratio
                    // kept; for example, 640 wide on a 1080 screen scales by 1.6875.
                    if (bitmapMWidth < screenWidth){
                        float scale = (float)screenWidth / bitmapMWidth;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale,scale);
                        Bitmap scaleBitmap = Bitmap.createBitmap(bitmap,0,0,bitmapMWidth,bitmapMHeight,matrix,true);
                        if (scaleBitmap != null){
                            zoomImageView.setImageBitmap(scaleBitmap);
                        }else{
                            zoomImageView.setImageBitmap(bitmap);
                        }
                    }else{
                        zoomImageView.setImageBitmap(bitmap);
                    }

                    zoomImageView.setClickListener(new ZoomImageView.OnImageClickListener() {
                        @Override
                        public void onImageClick() {
                            if (detailPopup != null){
                                // Dismissal goes through Handler case 1 instead of calling dismiss
                                // directly.
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                    detailPopup = new PopupWindow(popView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                    // The popup is given a background drawable before it is shown.
                    detailPopup.setBackgroundDrawable(new BitmapDrawable());
                    detailPopup.showAtLocation(popView,Gravity.CENTER,0,0);
                    break;
            }
        }
    }

    /**
     * Only the navigation bar and pager are looked up here; the page widgets are found per page in
     * bindItemView.
     */
    private void initViews() {
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_eventdetail);
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same back behaviour as onKeyDown: an open zoom popup is closed first, otherwise
                // the activity finishes.
                if (detailPopup != null){
                    if (detailPopup.isShowing()){
                        detailPopup.dismiss();
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager_eventdetail);

    }

    /**
     * Called on worker threads. It decodes the cached file if one exists, or else starts another
     * thread to fetch the image by path. Either way it posts message 0 with the bitmap, or message
     * 2 to show the placeholder when no bitmap was obtained. Empty or null names return with no
     * message, so the progress bar stays visible.
     */
    private void loadImage(String imageFilePath , String fileName , final ImageView iv_actvity_eventdetail , LinearLayout default_devices, ProgressBar progressBar , LinearLayout detailImage) {
        try {
            if (imageFilePath ==null || imageFilePath.equals("") || fileName ==null || fileName.equals("")){
                return;
            }
            final String file_path = imageFilePath;
            final String file_name = fileName;
            // The cache is keyed by the colon-free file name, while the fetch uses the full path
            // that includes the handle time.
            final String localImagePath = EventImageCache.getImagePath(fileName);
            File file = new File(localImagePath);
            // A file that exists but fails to decode is not fetched again; it falls to the
            // placeholder branch.
            if (file.exists()) {
                Bitmap bitmap = getBitmap(localImagePath);
                if (bitmap != null) {
                    Message message = new Message();
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("default", default_devices);
                    hashMap.put("imageView", iv_actvity_eventdetail);
                    hashMap.put("bitmap", bitmap);
                    hashMap.put("progressBar", progressBar);
                    hashMap.put("detailImage",detailImage);
                    message.obj = hashMap;
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("default", default_devices);
                    hashMap.put("imageView", iv_actvity_eventdetail);
                    hashMap.put("progressBar", progressBar);
                    hashMap.put("detailImage",detailImage);
                    message.obj = hashMap;
                    message.what = 2;
                    handler.sendMessage(message);
                }
            } else {
                // The fetch needs its own thread because this path can also be reached from a
                // thread that is not the UI thread, and views are only touched in the Handler.
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap = S3ImageLoader.loadBitmap(file_path);
                        if (bitmap != null){
                            Message message = new Message();
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("default", default_devices);
                            hashMap.put("imageView", iv_actvity_eventdetail);
                            hashMap.put("bitmap", bitmap);
                            hashMap.put("progressBar", progressBar);
                            hashMap.put("detailImage",detailImage);
                            message.obj = hashMap;
                            message.what = 0;
                            handler.sendMessage(message);
                            // The bitmap is saved to the cache after the UI message is posted, and
                            // only fetched bitmaps are tracked for recycling.
                            EventImageCache.saveBitmap(bitmap ,file_name);
                            loadedBitmaps.add(bitmap);
                        }else{
                            Message message = new Message();
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("default", default_devices);
                            hashMap.put("imageView", iv_actvity_eventdetail);
                            hashMap.put("progressBar", progressBar);
                            hashMap.put("detailImage",detailImage);
                            message.obj = hashMap;
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open zoom popup; only a second press, or a press with no popup
        // shown, finishes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (detailPopup !=null){
                if (detailPopup.isShowing()){
                    detailPopup.dismiss();
                }else{
                    finish();
                }
            }else{
                finish();
            }
        }
        // The key event is reported as not consumed in every case, including after finishing.
        return false;
    }

    /**
     * Runs on the thread that created the activity and applies worker results to views. what 0
     * shows a bitmap, 1 closes the zoom popup, 2 shows the placeholder, and 3 binds the notice
     * page after its media query.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    HashMap<String,Object> imageHashMap = (HashMap<String, Object>) msg.obj;
                    Bitmap bitmap = (Bitmap) imageHashMap.get("bitmap");
                    ImageView imageView = (ImageView) imageHashMap.get("imageView");
                    LinearLayout linearLayout = (LinearLayout) imageHashMap.get("default");
                    ProgressBar progressBar = (ProgressBar) imageHashMap.get("progressBar");
                    // The thumbnail is set as a background drawable, which is where the zoom click
                    // reads it from.
                    if (imageView != null && bitmap != null){
                        progressBar.setVisibility(View.GONE);
                        imageView.setBackgroundDrawable(new BitmapDrawable(m_context.getResources(),bitmap));
                        imageView.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    detailPopup.dismiss();
                    break;
                // With no image, the image area is hidden and the default placeholder layout is
                // shown.
                case 2:
                    HashMap<String,Object> result = (HashMap<String, Object>) msg.obj;
                    LinearLayout defaultLayout = (LinearLayout) result.get("default");
                    ProgressBar bar = (ProgressBar) result.get("progressBar");
                    LinearLayout detailImage = (LinearLayout) result.get("detailImage");
                    bar.setVisibility(View.GONE);
                    defaultLayout.setVisibility(View.VISIBLE);
                    detailImage.setVisibility(View.GONE);
                    break;
                // The message carries the event updated by queryNoticeMedia, and it is bound to
                // the single notice page.
                case 3:
                    AlarmInfo alarm = (AlarmInfo) msg.obj;
                    bindNoticeView(noticeView,alarm);
                    break;
            }
        }
    };

    /**
     * Decodes bounds first, then decodes again with a sample size taken from the longer side. For
     * example, a 3000 by 2000 file on a 1080 wide screen gets a size of 3000 / 1080 = 2. A file
     * whose size cannot be read keeps size 1.
     */
    private Bitmap getBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Integer division, so the factor is rounded down, and images no bigger than the screen in
        // their longer side decode at full size.
        options.inSampleSize = 1;
        if (width > height) {
            if (width > screenWidth){
                options.inSampleSize = width / screenWidth;
            }
        } else {
            if (height > screenHeight){
                options.inSampleSize = height / screenHeight;
            }
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * With isDestroy true it recycles and forgets every tracked bitmap. Otherwise it recycles and
     * removes only the oldest one. Errors, such as asking for the oldest of none, are printed and
     * ignored.
     */
    private void recycleBitmaps(boolean isDestroy){
        try{
            // Works on a copy, so bitmaps that loader threads add during the loop are not part of
            // this pass.
            List<Bitmap> bitmapList = (List<Bitmap>) loadedBitmaps.clone();
            if (isDestroy){
                for (Bitmap b : bitmapList){
                    if (b != null && !b.isRecycled()){
                        b.recycle();
                    }
                }
                loadedBitmaps.clear();
            }else{
                Bitmap bitmap = bitmapList.get(0);
                if (bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                    loadedBitmaps.remove(bitmap);
                }
            }
            System.gc();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // All tracked bitmaps are recycled before the activity is torn down.
        recycleBitmaps(true);
        Log.i("EventDetailActivity","onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the one notice event from "mediakey", which is split on underscores into device key,
     * channel, type and time in that order, and from "num" as the image detail. Fewer than four
     * parts throws, the error is printed, and the list stays empty. Parts after the fourth are
     * ignored.
     */
    private void parseNoticeData (String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            String info = jsonObject.getString("mediakey");
            String diskInfo = jsonObject.getString("num");
            final AlarmInfo alarmInfo = new AlarmInfo();
            String[] infoSplit = info.split("[_]");
            String deviceUuid = infoSplit[0];
            String channelExtra = infoSplit[1];
            String noticeType = infoSplit[2];
            String alarmTime = infoSplit[3];
            DeviceEntry device = DeviceManager.getInstance().findDeviceByName(deviceUuid);
            String deviceName = "";
            // The device firmware field is shown as the name, and the name stays empty when the
            // device is unknown.
            if (device != null){
                deviceName = device.getDeviceFirmware();
            }
            alarmInfo.setAlarmType(deviceUuid);
            alarmInfo.setDeviceName(deviceName);
            alarmInfo.setExtraInfo(channelExtra);
            alarmInfo.setChannelName(noticeType);
            alarmInfo.setAlarmSource(alarmTime);
            alarmInfo.setAlarmDetail(diskInfo);
            // Only "num" equal to "1" triggers the query that fills in the alarm id and handle
            // time used for the image path.
            if (diskInfo.equals("1")){
               queryNoticeMedia(deviceUuid,alarmTime,alarmInfo);
            }
            // A notice event is marked read as soon as it is parsed, before any page is shown.
            markAsRead(alarmInfo);
            eventList.add(alarmInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The local status changes at once; the remote update runs on its own thread, and its result
     * is not checked.
     */
    private void markAsRead(final AlarmInfo alarm){
        alarm.setStatus("1");
        new Thread(){
            @Override
            public void run() {
                DynamoDBManager.updateStatus(alarm.getAlarmType(),alarm.getAlarmSource());
            }
        }.start();
    }

    /**
     * Looks up the stored record for this device at exactly this time, with a limit of 1. It
     * copies the media key into the alarm id and, when a media extension is present, the handle
     * time too. It then asks the UI thread to bind the notice page.
     */
    private void queryNoticeMedia(final String deviceUuid , final String alarmSource , final AlarmInfo alarm){
        new Thread() {
            public void run() {
                QueryResult queryResult = DynamoDBManager.getListWithTimeByDevice(deviceUuid, alarmSource, alarmSource, null, 1);
                if (queryResult != null && queryResult.getCount() > 0) {
                    for (Map<String, AttributeValue> item : queryResult.getItems()) {
                        alarm.setAlarmId(MiscUtils.getStringAttribute("mediakey", item));
                        if (!MiscUtils.getStringAttribute("mediaext", item).equals("")){
                            alarm.setHandleTime(MiscUtils.getStringAttribute("mediaext",item));
                            // A message is sent only if the pager has already created the notice
                            // page; otherwise the fields are set but no image load starts.
                            if (noticeView != null){
                                android.os.Message message = new android.os.Message();
                                message.what = 3;
                                message.obj = alarm;
                                // post to the UI thread, the page views are touched there
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Uses the same widget ids and path rules as bindItemView to start the image load for the
     * notice page, after queryNoticeMedia has supplied the alarm id and handle time.
     */
    private void bindNoticeView(View view, AlarmInfo alarm){
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        final LinearLayout defaultLayout = (LinearLayout) view.findViewById(R.id.event_default_photo);
        defaultLayout.setVisibility(View.GONE);
        final ImageView thumbView = (ImageView) view.findViewById(R.id.iv_activity_eventdetail);
        int diskValue = MiscUtils.toIntOrDefault(alarm.getAlarmDetail(), 0);
        final String filePath = alarm.getAlarmId() + "_" + (diskValue - 1) + alarm.getHandleTime();
        final String fileName = (alarm.getAlarmId() + "_" + (diskValue - 1)).replace(":", "_") + ".jpeg";
        final LinearLayout detailImage = (LinearLayout) view.findViewById(R.id.event_detail_image);

        // loadImage may block on cache decoding, so it runs off the UI thread and reports back
        // through the Handler.
        new Thread(){
            @Override
            public void run() {
                loadImage(filePath, fileName , thumbView,defaultLayout,progressBar,detailImage);
            }
        }.start();
    }

}
