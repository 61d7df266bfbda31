package com.valbevan.vssmobile.playview;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.DirectoryInfo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.WindowSlidePager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {
    private SharedPreferences.Editor prefsEditor;
    /**
     * 记录上一次点击的Y坐标
     */
    private float lastY;
    /**
     * 记录上一次点击的X坐标
     */
    private float lastX;
    private float downX;
    private float downY;
    private float rotationOffset;
    private LinearLayout firstRowLayout;
    private LinearLayout secondRowLayout;
    private FrameLayout windowFrame0;
    private FrameLayout windowFrame1;
    private FrameLayout windowFrame2;
    private FrameLayout windowFrame3;
    private ImageView windowIndicator0;
    private ImageView windowIndicator1;
    private ImageView windowIndicator2;
    private ImageView windowIndicator3;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int queryHour;
    private int queryMinute;
    private int querySecond;
    private WindowSlidePager slidePager;
    private int doubleTapState;
    private int lastTouchViewId;
    private boolean dateChanging;
    private float offsetX;
    private float offsetY;
    private boolean isZoomed;
    Logic logic;
    private int baseYear;
    private int baseMonth;
    private int baseDay;
    private double zoomScale;
    private double lastZoomScale;
    float lastPinchSpacing;
    private int streamType;
    private LOGIC_TIME currentTime;
    private float zoomStep;
    private float rotationLimit;
    private ArrayList<TextView> loadingTexts;
    private ArrayList<ProgressBar> loadingBars;
    private ArrayList<RelativeLayout> loadingLayouts;
    private ArrayList<FrameLayout> frameLayouts;
    private ArrayList<FrameLayout> channelContainers;
    private ArrayList<SearchParam> channelInfos;
    private ArrayList<VideoRenderState> playerList;
    private VideoRenderState currentPlayer;
    private int deviceId;
    private int channelId;
    private boolean isShowAll;
    private ArrayList<HashMap<String, Object>> cacheList;
    private ArrayList<HashMap<String, Object>> displayList;
    private int touchMode;
    /**
     * 记录上一次点击的时间
     */
    private long lastClickTime;
    private SimpleDateFormat dateFormat;
    private ArrayList<HashMap<String, Object>> cutWindowData;
    private String cacheLock;
    private Handler uiHandler;
    private Handler timeHandler;

    /**
     * Tag 1 leaves playback and tag 2 opens the device list. Other tags, including ones that are
     * not numbers (read as -1), do nothing.
     */
    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int tag = MiscUtils.toIntOrDefault(v.getTag(), -1);
            switch (tag) {
                case 1:
                    exitPlayback();
                    break;
                case 2:
                    openDeviceList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * type is the index of the selected window, 0 to 3, and only that frame gets the white border.
     * Any other value changes no layout but still stops every playing window. When deviceId is not
     * positive, type must also be a valid index into displayList.
     */
    private void setPaneLayout(int type, boolean recordStopTimestamp) {
        switch (type) {
            case 0:
                windowFrame0.setVisibility(View.VISIBLE);
                windowFrame1.setVisibility(View.GONE);
                windowFrame2.setVisibility(View.VISIBLE);
                windowFrame3.setVisibility(View.VISIBLE);
                firstRowLayout.setVisibility(View.VISIBLE);
                secondRowLayout.setVisibility(View.GONE);
                windowFrame0.setBackgroundResource(R.drawable.white_border);
                break;
            case 1:
                windowFrame0.setVisibility(View.GONE);
                windowFrame1.setVisibility(View.VISIBLE);
                windowFrame2.setVisibility(View.VISIBLE);
                windowFrame3.setVisibility(View.VISIBLE);
                firstRowLayout.setVisibility(View.VISIBLE);
                secondRowLayout.setVisibility(View.GONE);
                windowFrame1.setBackgroundResource(R.drawable.white_border);
                break;
            case 2:
                firstRowLayout.setVisibility(View.GONE);
                secondRowLayout.setVisibility(View.VISIBLE);
                windowFrame0.setVisibility(View.VISIBLE);
                windowFrame1.setVisibility(View.VISIBLE);
                windowFrame2.setVisibility(View.VISIBLE);
                windowFrame3.setVisibility(View.GONE);
                windowFrame2.setBackgroundResource(R.drawable.white_border);
                break;
            case 3:
                firstRowLayout.setVisibility(View.GONE);
                secondRowLayout.setVisibility(View.VISIBLE);
                windowFrame0.setVisibility(View.VISIBLE);
                windowFrame1.setVisibility(View.VISIBLE);
                windowFrame2.setVisibility(View.GONE);
                windowFrame3.setVisibility(View.VISIBLE);
                windowFrame3.setBackgroundResource(R.drawable.white_border);
                break;
            default:
                break;
        }

        isShowAll = false;
        // dateChanging is true only while the windows are being stopped.
        dateChanging = true;
        for (int i = 0; i < playerList.size(); i++) {
            VideoRenderState videoRender = playerList.get(i);
            int deviceId = videoRender.getDeviceId();
            int sessionId = videoRender.getSessionId();
            int bufferSize = videoRender.getBufferSize();
            if (deviceId > 0) {
                logic.stopPlayBack(deviceId, sessionId, bufferSize);

                // Stopped windows take the activity's streamType for their next session.
                if (bufferSize != streamType) {
                    videoRender.setBufferSize(streamType);
                }

                videoRender.releaseStreamPlayer();
                videoRender.setErrorCode(-1);
                // Stamps the stop time on every cutWindowData entry for this device and session.
                // Each entry needs Integer "did" and "channel" values, or the unboxing throws.
                if (recordStopTimestamp) {
                    long now = System.currentTimeMillis();
                    for (HashMap<String, Object> info : cutWindowData) {
                        int did = (Integer) info.get("did");
                        int channel = (Integer) info.get("channel");
                        if (did == deviceId && channel == sessionId) {
                            info.put("stopTime", now);
                        }
                    }
                }
            }
        }

        dateChanging = false;

        for (FrameLayout wrapper : channelContainers) {
            for (int n = 0; n < wrapper.getChildCount(); n++) {
                View child = wrapper.getChildAt(n);
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                }
            }
        }

        if (this.deviceId > 0) {
            showStoppedState();
            uiHandler.sendEmptyMessage(12);
            uiHandler.sendEmptyMessage(8);
            setPlaybackTime(selectedYear, selectedMonth, selectedDay, queryHour, queryMinute, querySecond, true);
        } else {
            HashMap<String, Object> map = displayList.get(type);
            map.put("type", 3);
            bindSlideView(type);
        }
    }


    /**
     * Leaves single-window mode: every frame and child is shown again, all players are stopped and
     * reset to buffer size 1, and the query and base dates move to currentTime. Unlike
     * setPaneLayout, it does not send message 8.
     */
    private void restoreBaseTime() {
        firstRowLayout.setVisibility(View.VISIBLE);
        secondRowLayout.setVisibility(View.VISIBLE);

        for (FrameLayout frameLayout : frameLayouts) {
            frameLayout.setVisibility(View.VISIBLE);
        }

        for (FrameLayout wrapper : channelContainers) {
            int childCount = wrapper.getChildCount();
            for (int n = 0; n < childCount; n++) {
                View child = wrapper.getChildAt(n);
                if (child != null && child.getVisibility() == View.GONE) {
                    child.setVisibility(View.VISIBLE);
                }
            }
            wrapper.setVisibility(View.VISIBLE);
        }

        isShowAll = true;
        for (int i = 0; i < playerList.size(); i++) {
            VideoRenderState player = playerList.get(i);
            int did = player.getDeviceId();
            int channel = player.getSessionId();
            int streamType = player.getBufferSize();
            if (did > 0) {
                logic.stopPlayBack(did, channel, streamType);
            }
            // Release and reset run for every window, including windows with no device.
            player.releaseStreamPlayer();
            player.setErrorCode(-1);
            player.setBufferSize(1);
        }

        selectedYear = currentTime.year;
        selectedMonth = currentTime.month;
        selectedDay = currentTime.day;
        queryHour = currentTime.hour;
        queryMinute = currentTime.minute;
        querySecond = currentTime.second;

        baseYear = selectedYear;
        baseMonth = selectedMonth;
        baseDay = selectedDay;

        showStoppedState();
        uiHandler.sendEmptyMessage(12);
        setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
    }

    private void cacheDayRecords(int deviceId, int channelId, int streamType, ArrayList<LOGIC_RECORD_INFO> records) {
        // Both cache methods synchronize on cacheLock before touching cacheList.
        synchronized (cacheLock) {
            try {

                LOGIC_TIME todayStart = new LOGIC_TIME();
                todayStart.year = selectedYear;
                todayStart.month = selectedMonth;
                todayStart.day = selectedDay;
                todayStart.hour = 0;
                todayStart.minute = 0;
                todayStart.second = 0;
                // dateFormat has to parse the exact text LOGIC_TIME.format() produces. A parse
                // failure is caught below, and any records already appended stay in the list.
                Date todayStartd = dateFormat.parse(todayStart.format());
                LOGIC_TIME todayEnd = new LOGIC_TIME();
                todayEnd.year = selectedYear;
                todayEnd.month = selectedMonth;
                todayEnd.day = selectedDay;
                todayEnd.hour = 23;
                todayEnd.minute = 59;
                todayEnd.second = 59;
                Date todayEndd = dateFormat.parse(todayEnd.format());
                for (HashMap<String, Object> map : cacheList) {
                    int did = (Integer) map.get("did");
                    int channel = (Integer) map.get("channel");
                    int st = (Integer) map.get("streamType");
                    int year = (Integer) map.get("year");
                    int month = (Integer) map.get("month");
                    int day = (Integer) map.get("day");
                    ArrayList<DirectoryInfo> dayInfo = (ArrayList<DirectoryInfo>) map.get("dirInfos");
                    // Records are only appended to an entry that already exists for this device,
                    // channel, stream and selected day. If there is no match nothing is cached,
                    // and a second call for the same key adds the records again.
                    if (did == deviceId && channel == channelId && st == streamType
                            && year == selectedYear && month == selectedMonth && day == selectedDay) {
                        for (int i = 0; i < records.size(); i++) {
                            LOGIC_RECORD_INFO record = records.get(i);
                            LOGIC_TIME start = record.start;
                            LOGIC_TIME end = record.end;
                            String startStr = start.format();
                            String endStr = end.format();
                            // Records whose start and end format the same are skipped and never
                            // reach the cache.
                            if (!startStr.equals(endStr)) {
                                Date startd = dateFormat.parse(start.format());
                                Date endd = dateFormat.parse(end.format());
                                // Clamps each record to the selected day. The checks use the
                                // parsed original times, so a record from 23:30 the day before to
                                // 00:40 gets a start of 00:00:00 and keeps 00:40 as its end; a
                                // record wholly before the day collapses to 00:00:00 at both ends.
                                if (startd.getTime() < todayStartd.getTime()) {
                                    start = todayStart;
                                }
                                if (endd.getTime() < todayStartd.getTime()) {
                                    end = todayStart;
                                }
                                if (endd.getTime() > todayEndd.getTime()) {
                                    end = todayEnd;
                                }
                                if (startd.getTime() > todayEndd.getTime()) {
                                    start = todayEnd;
                                }

                                DirectoryInfo dir = new DirectoryInfo();
                                dir.setStartYear(start.year);
                                dir.setStartMonth(start.month);
                                dir.setStartDay(start.day);
                                dir.setStartHour(start.hour);
                                dir.setStartMinute(start.minute);
                                dir.setStartSecond(start.second);
                                dir.setEndYear(end.year);
                                dir.setEndMonth(end.month);
                                dir.setEndDay(end.day);
                                dir.setEndHour(end.hour);
                                dir.setEndMinute(end.minute);
                                dir.setEndSecond(end.second);
                                // The start and end strings keep the unclamped text, so they can
                                // disagree with the clamped numeric fields set above.
                                dir.setStartTime(startStr);
                                dir.setEndTime(endStr);
                                dir.setAlarm(record.type);
                                dayInfo.add(dir);
                            }
                        }
                        map.put("dirInfos", dayInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private ArrayList<DirectoryInfo> getDayRecords(int deviceId, int channelId, int streamType, int year, int month, int day) {
        synchronized (cacheLock) {
            ArrayList<DirectoryInfo> dayInfo = null;
            for (int i = 0; i < cacheList.size(); i++) {
                HashMap<String, Object> map = cacheList.get(i);
                int did = (Integer) map.get("did");
                int channel = (Integer) map.get("channel");
                int type = (Integer) map.get("streamType");
                int iYear = (Integer) map.get("year");
                int iMonth = (Integer) map.get("month");
                int iDay = (Integer) map.get("day");
                // The loop does not stop at the first hit, so with duplicate keys the last
                // matching entry wins. Returns null when nothing matches. The list returned is the
                // one held in the cache, so changes to it show up in cacheList.
                if (deviceId == did && channel == channelId && type == streamType
                        && iYear == year && iMonth == month && iDay == day) {
                    dayInfo = (ArrayList<DirectoryInfo>) map.get("dirInfos");
                }
            }
            return dayInfo;
        }

    }

    private void loadRecordsAndNotify(int deviceId, int channelId, int streamType, int windowIndex) {
        // Nothing is posted to uiHandler when the lookup returns null; an empty list posts message
        // 1 with the window index.
        ArrayList<LOGIC_RECORD_INFO> records = findCachedRecords(deviceId, channelId, streamType, selectedYear, selectedMonth, selectedDay);
        if (records != null && records.size() > 0) {
            LOGIC_TIME stime = new LOGIC_TIME();
            LOGIC_TIME etime = new LOGIC_TIME();
            stime.year = selectedYear;
            stime.month = selectedMonth;
            stime.day = selectedDay;
            stime.hour = queryHour;
            stime.minute = queryMinute;
            stime.second = querySecond;
            etime.year = stime.year;
            etime.month = stime.month;
            etime.day = stime.day;
            etime.hour = 23;
            etime.minute = 59;
            etime.second = 59;
            // Only the list is cloned; the record objects are still shared with the cache.
            ArrayList<LOGIC_RECORD_INFO> recs = (ArrayList<LOGIC_RECORD_INFO>) records.clone();
            // In single-window mode only the current device and channel are played; in the
            // all-windows view every window is.
            if (!isShowAll) {
                if (deviceId == this.deviceId && channelId == this.channelId) {
                    // Plays from the query time to 23:59:59 of the same day.
                    playRecordsInRange(recs, deviceId, channelId, stime, etime, streamType, windowIndex);
                }
            } else {
                playRecordsInRange(recs, deviceId, channelId, stime, etime, streamType, windowIndex);
            }

        } else if (records != null && records.size() == 0) {
            Message msg = new Message();
            msg.obj = windowIndex;
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

        // The time handler is told the stream type for the current channel whether or not any
        // records were found.
        if (channelId == this.channelId && deviceId == this.deviceId) {
            Message msg = new Message();
            msg.obj = streamType;
            msg.what = 2;

            timeHandler.sendMessage(msg);
        }
    }

    private void saveCache(int streamType, int year, int month, int day, int hour, int minute, int second) {
        try {
            ArrayList<HashMap<String, Object>> cacheList = new ArrayList<HashMap<String, Object>>();
            ArrayList<SearchParam> showChannels = (ArrayList<SearchParam>) channelInfos.clone();
            for (SearchParam search : showChannels) {
                // Channels without a device are left out of the saved cache.
                if (search.getDevice() != null) {
                    String uid = search.getDevice().getDeviceId();
                    // Channels are stored zero-based, one less than getChannelNo().
                    int channel = search.getChannelNo() - 1;
                    HashMap<String, Object> cache = new HashMap<String, Object>();
                    cache.put("djLsh", uid);
                    cache.put("channel", channel);
                    cache.put("year", year);
                    cache.put("month", month);
                    cache.put("day", day);
                    cache.put("hour", hour);
                    cache.put("minute", minute);
                    cache.put("second", second);
                    cache.put("streamType", streamType);
                    cacheList.add(cache);
                }

            }
            JSONArray json = new JSONArray(cacheList.toString());
            prefsEditor.putString("cacheData", json.toString());
            // commit() writes synchronously and blocks until the preferences are saved.
            prefsEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Indexes outside 0 to 3 are ignored.
     */
    private void showIndicator(int index) {
        switch (index) {
            case 0:
                windowIndicator0.setVisibility(View.VISIBLE);
                break;
            case 1:
                windowIndicator1.setVisibility(View.VISIBLE);
                break;
            case 2:
                windowIndicator2.setVisibility(View.VISIBLE);
                break;
            case 3:
                windowIndicator3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Indexes outside 0 to 3 are ignored.
     */
    private void hideIndicator(int index) {
        switch (index) {
            case 0:
                windowIndicator0.setVisibility(View.GONE);
                break;
            case 1:
                windowIndicator1.setVisibility(View.GONE);
                break;
            case 2:
                windowIndicator2.setVisibility(View.GONE);
                break;
            case 3:
                windowIndicator3.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Always creates four players. Only window 0 gets a device, session (channel + 1) and GL view;
     * the others start unbound. The search param is passed as the callback even when the device
     * lookup fails, but it is only added to channelInfos when the device exists.
     */
    private void initWindows(int did, int channelId, int year, int month, int day, int hour, int minute, int second) {
        for (int windowIndex = 0; windowIndex < 4; windowIndex++) {
            VideoRenderState videoRender = new VideoRenderState();
            if (windowIndex == 0) {
                SearchParam param = new SearchParam();
                param.setDeviceId(did);
                param.setChannelNo(channelId);
                DeviceEntry entry = DeviceManager.getInstance().getDeviceById(did);
                if (entry != null) {
                    param.setDevice(entry);
                    channelInfos.add(param);
                }
                videoRender.setCallback(param);
                videoRender.setSessionId(channelId + 1);
                videoRender.setDeviceId(did);
                bindGlView(videoRender, windowIndex);
            }
            videoRender.setErrorCode(-1);
            videoRender.setBufferSize(1);
            playerList.add(videoRender);
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        queryHour = hour;
        queryMinute = minute;
        querySecond = second;

        // The base date starts equal to the selected date.
        baseYear = selectedYear;
        baseMonth = selectedMonth;
        baseDay = selectedDay;
    }

    private void handleTouch(MotionEvent event, View v, Lock lock) {
        SurfaceView surfaceView = currentPlayer.getSurfaceView();
        switch (event.getAction()) {


            case MotionEvent.ACTION_DOWN:

                downX = event.getX();
                downY = event.getY();
                touchMode = 0;
                doubleTapState = 0;
                // a second tap on the same view within 350 ms counts as a double tap
                long tempClickTime = System.currentTimeMillis();
                if ((tempClickTime - lastClickTime < 350 && v.getId() == lastTouchViewId)) {
                    doubleTapState = 3;
                }
                lastX = event.getX();
                lastY = event.getY();
                lastClickTime = System.currentTimeMillis();
                lastTouchViewId = v.getId();


                if (surfaceView != null) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                    // Stores the touch position relative to the surface margins, so a later pan
                    // keeps the same point under the finger.
                    offsetX = downX - layoutParams.leftMargin;
                    offsetY = downY - layoutParams.topMargin;
                }
                break;
            case MotionEvent.ACTION_UP:
                lastX = event.getX();
                lastY = event.getY();

                if (currentPlayer != null && currentPlayer.getYuvRenderer() != null && deviceId > 0) {
                    if (currentPlayer.isRecording()) {
                        int currentItem = slidePager.getCurrentItem();
                        // While recording, a double tap that is not part of a pinch selects the
                        // window only when it is not zoomed.
                        if (doubleTapState == 3) {
                            if (touchMode != 2) {
                                if (!isZoomed) {
                                    // Window selection runs while holding the caller's lock.
                                    lock.lock();
                                    onWindowSelected(currentItem);
                                    lock.unlock();
                                }
                            }
                        }
                    } else {
                        YuvFrameRenderer yuvFrameRenderer = currentPlayer.getYuvRenderer();

                        // The rotation limit grows with zoom, e.g. scaleX 2.5 gives 70 and scaleX
                        // 1.2 gives 40. yRotation is clamped to plus or minus the limit. When
                        // xRotation also has to be clamped, a limit of 70 or more is first cut to
                        // 40, so x is held tighter than y.
                        if (yuvFrameRenderer.getViewMode() == 1 && yuvFrameRenderer.getDisplayMode() == 0) {
                            if (yuvFrameRenderer.scaleX > 4) {
                                rotationLimit = 85;
                            } else if (yuvFrameRenderer.scaleX > 3) {
                                rotationLimit = 80;
                            } else if (yuvFrameRenderer.scaleX > 2) {
                                rotationLimit = 70;
                            } else if (yuvFrameRenderer.scaleX > 1.5) {
                                rotationLimit = 60;
                            } else {
                                rotationLimit = 40;
                            }

                            if (yuvFrameRenderer.yRotation > rotationLimit) {
                                yuvFrameRenderer.yRotation = rotationLimit;
                                if (yuvFrameRenderer.xRotation < -rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = -rotationLimit;
                                }

                                if (yuvFrameRenderer.xRotation > rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = rotationLimit;
                                }
                            } else if (yuvFrameRenderer.yRotation < -rotationLimit) {
                                yuvFrameRenderer.yRotation = -rotationLimit;
                                if (yuvFrameRenderer.xRotation > rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = rotationLimit;
                                }

                                if (yuvFrameRenderer.xRotation < -rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = -rotationLimit;
                                }
                            } else {
                                if (yuvFrameRenderer.xRotation > rotationLimit) {
                                    yuvFrameRenderer.xRotation = rotationLimit;
                                } else if (yuvFrameRenderer.xRotation < -rotationLimit) {
                                    if (rotationLimit >= 70) {
                                        rotationLimit = 40;
                                    }
                                    yuvFrameRenderer.xRotation = -rotationLimit;
                                }
                            }
                        }

                        // A double tap only selects a window when the frame is at its base scale
                        // on both axes.
                        if (yuvFrameRenderer.baseScaleY == yuvFrameRenderer.scaleY && yuvFrameRenderer.scaleX == yuvFrameRenderer.baseScaleX) {
                            int currentItem = slidePager.getCurrentItem();
                            if (doubleTapState == 3) {
                                if (touchMode != 2) {
                                    lock.lock();
                                    onWindowSelected(currentItem);
                                    lock.unlock();
                                }
                            }
                        }
                    }


                } else {
                    if (doubleTapState == 3) {
                        if (touchMode != 2) {
                            int currentItem = slidePager.getCurrentItem();
                            lock.lock();
                            onWindowSelected(currentItem);
                            lock.unlock();
                        }
                    }
                }
                downX = 0;
                downY = 0;
                lastZoomScale = zoomScale;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                lastPinchSpacing = getPinchSpacing(event);
                if (lastPinchSpacing > 10f) {
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drag and pinch only act on a window that is playing (error code 1) for a real
                // device, and not in the all-windows view.
                if (currentPlayer != null && deviceId > 0 && !isShowAll && currentPlayer.getErrorCode() == 1) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;

                    double distance = Math.sqrt(dx * dx + dy * dy);
                    // touchMode 0 is no gesture yet. It becomes 1, a drag, once the pointer moves
                    // more than 10 px from the down point, and 2, a pinch, when the second pointer
                    // lands more than 10 px away.
                    if (touchMode == 0 && distance > 10) {
                        touchMode = 1;
                    }
                    YuvFrameRenderer yuvFrameRenderer = currentPlayer.getYuvRenderer();
                    if (touchMode == 1) {
                        float deltaY = event.getY() - lastY;
                        float deltaX = event.getX() - lastX;

                        if (currentPlayer.isRecording() && isZoomed && !isShowAll) {
                            if (event.getPointerCount() == 1) {
                                panSurfaceView(event.getX(), event.getY(), offsetX, offsetY);
                            }
                        } else {
                            yuvFrameRenderer.applyDragRotation(yuvFrameRenderer, deltaX, deltaY);
                        }
                    } else if (touchMode == 2) {
                        float spacing = getPinchSpacing(event);
                        if (spacing > 10f) {
                            // Scale follows the finger spread relative to the spread at
                            // pointer-down, e.g. 1.0 * 300 / 200 = 1.5.
                            zoomScale = lastZoomScale * (spacing / lastPinchSpacing);// 得到多点之间的距离 放大缩放
                        }
                        float gap = spacing - lastPinchSpacing;
                        Log.i("BackPlayerActivity", "zooming()  gapLenght: " + gap);
                        // Pinch steps under 5 px are ignored. lastPinchSpacing is reset after each
                        // applied step, so every gap is measured from the previous step, not from
                        // the start of the gesture.
                        if (gap != 0 && Math.abs(gap) > 5f && !isShowAll) {
                            if (currentPlayer.isRecording()) {
                                zoomSurfaceView2(gap, event, surfaceView);
                                lastPinchSpacing = getPinchSpacing(event);
                            } else {
                                if (gap > 0) {
                                    // Zooming in stops before scaleY would reach three times its
                                    // base value; each step adds zoomStep to both axes.
                                    if (yuvFrameRenderer.scaleY + zoomStep < yuvFrameRenderer.baseScaleY * 3) {
                                        yuvFrameRenderer.scaleX = yuvFrameRenderer.scaleX + zoomStep;
                                        yuvFrameRenderer.scaleY = yuvFrameRenderer.scaleY + zoomStep;
                                        isZoomed = true;
                                    }
                                } else if (yuvFrameRenderer.scaleX <= yuvFrameRenderer.baseScaleX) {
                                    yuvFrameRenderer.xAngle = 0;
                                    yuvFrameRenderer.yAngle = 0;
                                    yuvFrameRenderer.scaleX = yuvFrameRenderer.baseScaleX;
                                    yuvFrameRenderer.scaleY = yuvFrameRenderer.baseScaleY;
                                    isZoomed = false;
                                } else {
                                    if ((rotationOffset > rotationLimit || rotationOffset < -rotationLimit)
                                            && (rotationLimit == 3 || rotationLimit == 1.5)) {
                                        yuvFrameRenderer.xAngle = 0;
                                        yuvFrameRenderer.yAngle = 0;
                                        yuvFrameRenderer.scaleX = yuvFrameRenderer.baseScaleX;
                                        yuvFrameRenderer.scaleY = yuvFrameRenderer.baseScaleY;
                                        isZoomed = false;
                                        rotationOffset = 0;
                                    }
                                    yuvFrameRenderer.applyZoomDelta(yuvFrameRenderer, gap, zoomStep);
                                }
                                lastPinchSpacing = getPinchSpacing(event);
                                yuvFrameRenderer.requestRender();
                            }
                        }
                    }
                }
                lastZoomScale = zoomScale;
                lastX = event.getX();
                lastY = event.getY();
                // The clamp to 1 runs after lastZoomScale has been copied, so lastZoomScale keeps
                // the unclamped value.
                if (zoomScale < 1) {
                    zoomScale = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for a null or empty list. Otherwise it returns true only when str is strictly
     * later than the end of the last element; earlier elements are never looked at.
     */
    private boolean isAfterRecordEnd(String str, ArrayList<LOGIC_RECORD_INFO> records) {
        boolean flag = true;
        if (records != null && records.size() > 0) {
            LOGIC_RECORD_INFO last = records.get(records.size() - 1);
            String endTime = last.end.format();
            Date date = DateUtils.parseDateTime(str);
            Date endDate = DateUtils.parseDateTime(endTime);
            if (date.getTime() <= endDate.getTime()) {
                flag = false;
            }
        } else {
            return false;
        }
        return flag;
    }


    /**
     * windowCount must not exceed the size of any of the three loading lists.
     */
    private void showLoading(int windowCount) {
        for (int i = 0; i < windowCount; i++) {
            loadingLayouts.get(i).setVisibility(View.VISIBLE);
            loadingBars.get(i).setVisibility(View.VISIBLE);
            loadingTexts.get(i).setVisibility(View.VISIBLE);
            loadingTexts.get(i).setText(getString(R.string.video_layout_loading));
        }
    }


}
