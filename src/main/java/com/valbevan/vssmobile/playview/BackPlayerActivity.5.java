package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.common.RoundProgressBar;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回放界面
 */
public class BackPlayerActivity extends BaseActivity
        implements View.OnClickListener,LogicListener,LogicPlayBackListener {

    private Context m_context;
    TextView recordText;
    TextView playText;
    ImageView playIcon;
    ImageView recordIcon;

    private FrameLayout loadingLayout;
    private RoundProgressBar progressBar;
    TextView playSpeedText;

    private LinearLayout controlLayout;
    private ArrayList<VideoRenderState> playerList;
    private VideoRenderState currentPlayer;
    private int countW;
    private int selectedWindow;
    private boolean allWindows;
    private boolean dateChanging;

    private ArrayList<HashMap<String,Object>> displayList;

    private ScaleScrollView timeScrollView;


    Logic logic;

    private PermissionHelper permissionHelper;

    private boolean firstLoad;
    boolean isPlaying;
    AudioTrack audioTrack;
    private boolean decodeSuspended;
    private boolean isClipping;
    boolean isRecording;
    boolean playbackReady;
    private boolean resetSurfaceOnRestart;
    private boolean pendingCapture;
    private boolean keyFrameRecorded;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private LOGIC_TIME currentTime;
    private ArrayList<LOGIC_RECORD_INFO> recordList;
    private ArrayList<SearchParam> channelInfos;

    private int currentIndex;
    private long lastRefreshMillis;

    private int deviceId;
    private int channelId;

    private float playSpeed;
    float lastPinchSpacing;

    private long endTime;

    private LOGIC_TIME cutStartTime;
    private LOGIC_TIME cutEndTime;

    private String playbackLock;
    private String cutFilePath;

    private boolean audioEnabled;
    private long lastUpdateTime;

    private Handler uiHandler;
    private Handler decodeHandler;
    private Handler timeHandler;
    private Handler renderHandler;
    private Handler surfaceHandler;

    private class SurfaceSizeListener implements ViewTreeObserver.OnPreDrawListener {

        VideoRenderState player = null;
        SurfaceView surfaceView = null;

        SurfaceSizeListener(VideoRenderState rs, SurfaceView surfaceView) {
            this.player = rs;
            this.surfaceView = surfaceView;
        }

        @Override
        public boolean onPreDraw() {
            int width = surfaceView.getMeasuredWidth();
            int height = surfaceView.getMeasuredHeight();
            player.setDisplayRect(new Rect(0, 0, width, height));
            // The listener removes itself, so the display rect is set once from the first measured
            // size.
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A missing or non-numeric tag maps to -1 and falls through. Only tags 1 and 2 act.
            switch (MiscUtils.toIntOrDefault(v.getTag(),-1)) {
                case 1 :
                    exitPlayback();
                    break;
                case 2 :
                    openDeviceList();
                    break;
            }
        }
    }

    /**
     * 开始剪切
     */
    public void startPlayback() {
        // Recording blocks clipping before the readiness check, so a recording user sees
        // alertMsg39 first.
        if (isRecording) {
            DialogUtils.showAlert(m_context, R.string.alertMsg39);
            return;
        }
        if (! playbackReady) {
            DialogUtils.showAlert(m_context, R.string.alertMsg1);
            return;
        }
        VideoRenderState rs = findPlayView(deviceId,channelId);
        // getOrientation holds the stream's encodeType, as set in onPlayBackVideo. Clipping is
        // refused when it is 2.
        if (rs.getOrientation() == 2) {
            ToastUtils.showToastResource(R.string.alertMsg57);
            return;
        }
        decodeSuspended = false;
        // buildTimestamp takes the year as an offset from 2000. The clip runs from currentTime to
        // lastUpdateTime after it.
        long targetTime = DateUtils.buildTimestamp( (currentTime.year - 2000),
                currentTime.month, currentTime.day, currentTime.hour, currentTime.minute,
                currentTime.second );
        String sTime1 = DateUtils.formatTimestamp(targetTime);
        String sTime2 = DateUtils.formatTimestamp(targetTime + lastUpdateTime);

        // The slicing assumes formatTimestamp returns a fixed layout: year in 0-4, month 5-7, day
        // 8-10, hour 11-13, minute 14-16, second 17-19. Any other layout throws, and nothing here
        // catches it.
        int year_1 = Integer.valueOf(sTime1.substring(0,4));
        int month_1 = Integer.valueOf(sTime1.substring(5,7));
        int day_1 = Integer.valueOf(sTime1.substring(8,10));
        int hour_1 = Integer.valueOf(sTime1.substring(11,13));
        int minute_1 = Integer.valueOf(sTime1.substring(14,16));
        int second_1 = Integer.valueOf(sTime1.substring(17,19));

        int year_2 = Integer.valueOf(sTime2.substring(0,4));
        int month_2 = Integer.valueOf(sTime2.substring(5,7));
        int day_2 = Integer.valueOf(sTime2.substring(8,10));
        int hour_2 = Integer.valueOf(sTime2.substring(11,13));
        int minute_2 = Integer.valueOf(sTime2.substring(14,16));
        int second_2 = Integer.valueOf(sTime2.substring(17,19));

        // Stops the running playback before the clip restarts it through startPlayBack. Error code
        // -1 lets the next frameType 0 frame run the first-frame setup in onPlayBackVideo again.
        logic.stopPlayBack(deviceId, channelId,currentPlayer.getBufferSize());
        currentPlayer.setErrorCode(-1);
        recordList.clear();
        // While isClipping is set, frames of the current channel are not rendered. On stream 0
        // they go to handleFrameData instead. An empty query answer on stream 0 starts the clip
        // playback.
        isClipping = true;

        cutStartTime.year = year_1;
        cutStartTime.month = month_1;
        cutStartTime.day = day_1;
        cutStartTime.hour = hour_1;
        cutStartTime.minute = minute_1;
        cutStartTime.second = second_1;

        // 结束时间跨天时截到开始当天的最后一秒
        if (year_2 > year_1 || month_2 > month_1 || day_2 > day_1) {
            year_2 = year_1;
            month_2 = month_1;
            day_2 = day_1;
            second_2 = 59;
            minute_2 = 59;
            hour_2 = 23;
        }
        cutEndTime.year = year_2;
        cutEndTime.month = month_2;
        cutEndTime.day = day_2;
        cutEndTime.hour = hour_2;
        cutEndTime.minute = minute_2;
        cutEndTime.second = second_2;

        String cutStartTimeStr = cutStartTime.format();
        endTime = DateUtils.parseTimestamp(cutStartTimeStr);

        // Clipping always uses stream 0. onQueryRecord only starts clip playback for streamType 0,
        // so this value must stay in step with that check.
        int bufferSize = 0;
        ArrayList<LOGIC_RECORD_INFO> alr = findCachedRecords(deviceId, channelId,
                bufferSize, selectedYear, selectedMonth, selectedDay);
        if (alr != null && alr.size() > 0) {
            startPlayWithRecords(alr);
        } else {
            final LOGIC_TIME logicTime_s = new LOGIC_TIME();
            logicTime_s.year = cutStartTime.year;
            logicTime_s.month = cutStartTime.month;
            logicTime_s.day = cutStartTime.day;
            logicTime_s.hour = 0;
            logicTime_s.minute = 0;
            logicTime_s.second = 0;

            final LOGIC_TIME logicTime_e = new LOGIC_TIME();
            logicTime_e.year = cutStartTime.year;
            logicTime_e.month = cutStartTime.month;
            logicTime_e.day = cutStartTime.day;
            logicTime_e.hour = 23;
            logicTime_e.minute = 59;
            logicTime_e.second = 59;

            new Thread() {
                @Override
                public void run() {
                    // The query runs off the UI thread. countW is passed along, so onQueryRecord
                    // can drop answers carrying a different value.
                    logic.queryRecord(deviceId, channelId, bufferSize, logicTime_s, logicTime_e, countW);
                }
            }.start();
        }

        controlLayout.setClickable(false);
        decodeHandler.sendEmptyMessage(2);

        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        decodeSuspended = true;
        progressBar.setProgress(0);
        loadingLayout.setVisibility(View.GONE);
        // Re-enables the controls that startPlayback disabled.
        controlLayout.setClickable(true);
        decodeHandler.sendEmptyMessage(3);
    }


    private void openDeviceList() {
        if (isRecording) {
            DialogUtils.showAlert(this, R.string.alertMsg39);
            return;
        }
        if (isClipping) {
            DialogUtils.showAlert(m_context, R.string.playback_clipping);
            return;
        }

        //跳转到真实设备列表页面
        Intent intent = new Intent();
        intent.setClass(m_context, DeviceManageActivityTwo.class);
        intent.putExtra("IsRealPlayer", "BackPlayerActivity");
        intent.putExtra("DevicesList", true);
        intent.putExtra("DevFavorite", false);
        intent.putExtra("ChanFavorite", true);
        intent.putExtra("FavoriteRealPlay", false);
        intent.putExtra("DevHistory", true);
        intent.putExtra("IsSingleChannel", false);
        intent.putExtra("IsSingleDevice", false);
        if (channelInfos != null) {
            ArrayList<SearchParam> deviceList = new ArrayList<>();
            // Entries without a device are left out. If channelInfos is null, the extra is not
            // added at all.
            for (SearchParam c : channelInfos) {
                if (c.getDevice() == null)
                    continue;
                deviceList.add(c);
            }
            intent.putExtra("BackPlayerActivity", deviceList);
        }

        startActivityForResult(intent, 0);
    }

    @Override
    public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE devstate) {
        // When a device goes offline, every window showing it gets message 1 with its index.
        if (! devstate.online) {
            if (playerList != null && playerList.size() > 0) {
                for (VideoRenderState renderState :  playerList) {
                    if (renderState.getDeviceId() == did) {
                        int index = playerList.indexOf(renderState);
                        Message msg1 = new Message();
                        msg1.obj = index;
                        msg1.what = 1;
                        uiHandler.sendMessage(msg1);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // An empty result array, as for a cancelled request, is ignored. Only the first result is
        // checked, as 0 for granted and -1 for denied.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 101:
                if (grantResults[0] == -1) {
                    permissionHelper.onPermissionDenied(permissions);
                } else {
                    permissionHelper.onAllPermissionsGranted();
                }
                break;
            case 1:
                // A grant does not capture at once. The next video frame takes the capture.
                if (grantResults[0] == 0) {
                    pendingCapture = true;
                } else {
                    permissionHelper.onRecordPermissionDenied();
                }
                break;
            case 0:
                if (grantResults[0] == 0) {
                    toggleRecording();
                } else if (grantResults[0] == -1) {
                    permissionHelper.onPermissionDenied(permissions);
                }
                break;
        }
    }

    private float getPinchSpacing(MotionEvent event) {
        try {
            // With fewer than two pointers, getX(1) throws. The last spacing is then returned, so
            // the zoom does not jump.
            double x = event.getX(0) - event.getX(1);
            double y = event.getY(0) - event.getY(1);
            return (float)Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastPinchSpacing;
    }

    /**
     *
     * @param recordList 录像段列表
     * @param did 设备id
     * @param cid 通道id
     * @param time_s 开始时间
     * @param time_e 结束时间
     */
    private void playRecordsInRange(final ArrayList<LOGIC_RECORD_INFO> recordList, final int did, final int cid,
                                    LOGIC_TIME time_s, LOGIC_TIME time_e, final int szb, final int bufferIndex) {
        // Range starts run under playbackLock, so they are serialized with any other code holding
        // the same lock object.
        synchronized (playbackLock) {
            int size_rl = recordList.size();
            // When the start lies past the end of the records, playback starts from the last
            // segment's start instead. Callers must pass a non-empty list, or get(size_rl - 1)
            // throws.
            final LOGIC_TIME time_s_f = (isAfterRecordEnd(time_s.format(),recordList)
                    ? recordList.get(size_rl - 1).start : time_s);
            // In single-window mode only the selected device and channel are started. Answers for
            // any other channel are ignored.
            if (! allWindows) {
                if (deviceId == did && cid == channelId) {
                    //当前只有一个播放的窗口
                    startRangePlayback(did, cid, szb, time_s_f, time_e, recordList, bufferIndex);
                }
            } else {
                //多窗口的情况下
                startRangePlayback(did, cid, szb, time_s_f, time_e, recordList, bufferIndex);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        // The window mode is applied before the super call.
        applyWindowMode(orientation);
        Log.i("BackPlayerActivity", "onConfigurationChanged()" + orientation);
        super.onConfigurationChanged(newConfig);
    }

    private void startPlayWithRecords(ArrayList<LOGIC_RECORD_INFO> recordList) {
        if (recordList.size() > 0) {
            int r = logic.startPlayBack(deviceId, channelId,
                    0, cutStartTime, cutEndTime, recordList, false);
            // A negative result means playback did not start. The recording file is opened only
            // after a successful start.
            if ( r >= 0) {
                cutFilePath = MediaFileManager.startRecording(currentPlayer.getOrientation());
                decodeHandler.sendEmptyMessage(2);
                logic.controlPlayBack(deviceId, channelId, 0, 4);
            } else {
                MiscUtils.sendEmptyMessageSafe(decodeHandler, 1);
            }
        }
    }

    private void showPlayingIcon() {
        playIcon.setImageResource(R.drawable.suspend);
        playText.setText(R.string.playerview_realplayer_tool_stop);
        playText.setTextColor(getResources().getColor(R.color.play_text_color));
        playSpeed = 1f;
        playSpeedText.setText("");
    }

    private void queryDayRecords() {

        LOGIC_TIME querySearchTime = new LOGIC_TIME();
        // The search starts from cutEndTime's day but ends on cutStartTime's day. This gives one
        // whole day only because startPlayback clamps the end to the start day.
        querySearchTime.year = cutEndTime.year;
        querySearchTime.month = cutEndTime.month;
        querySearchTime.day = cutEndTime.day;
        querySearchTime.hour = 0;
        querySearchTime.minute = 0;
        querySearchTime.second = 0;

        LOGIC_TIME queryEndTime = new LOGIC_TIME();
        queryEndTime.year = cutStartTime.year;
        queryEndTime.month = cutStartTime.month;
        queryEndTime.day = cutStartTime.day;
        queryEndTime.hour = 23;
        queryEndTime.minute = 59;
        queryEndTime.second = 59;

        int bufferSize = currentPlayer.getBufferSize();
        ArrayList<LOGIC_RECORD_INFO> alr = findCachedRecords(deviceId, channelId,
                bufferSize, queryEndTime.year, queryEndTime.month, queryEndTime.day);

        if (alr != null && alr.size() > 0) {
            playRecordsInRange(alr, deviceId, channelId, cutStartTime, queryEndTime,
                    bufferSize, selectedWindow);
        } else {
            logic.queryRecord(deviceId, channelId, bufferSize, querySearchTime, queryEndTime, countW);
        }
    }

    private void showStoppedState() {
        if (isRecording) {
            isRecording = false;
            recordIcon.setImageResource(R.drawable.video);
            recordText.setTextColor(getResources().getColor(R.color.play_text_color));
        }
        playSpeedText.setText("");
        // The record icon is reset even when no recording was running.
        recordIcon.setImageResource(R.drawable.video);
        recordText.setTextColor(getResources().getColor(R.color.play_text_color));
        playIcon.setImageResource(R.drawable.suspend_gray);
        playText.setText(R.string.playerview_realplayer_tool_stop);
        playText.setTextColor(getResources().getColor(R.color.play_text_color));
        disableToolbarButtons();
    }


    private void seekPlayBack(int did, int cid, int streamType, LOGIC_TIME time) {
        try {
            logic.seekPlayBack(did,cid,streamType,time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        if (isPlaying) {
            for ( VideoRenderState localcliinfo : playerList) {
                int id = localcliinfo.getDeviceId();
                int channel = localcliinfo.getSessionId();
                int streamType = localcliinfo.getBufferSize();
                if (id > 0) {
                    // Only windows with a device id whose first key frame has been handled (error
                    // code 1) are sent control 1.
                    if (localcliinfo.getErrorCode() == 1) {
                        logic.controlPlayBack(id, channel, streamType, 1);
                    }
                }
            }
        }
        super.onStop();
    }


    @Override
    protected void onRestart() {
        if (isPlaying) {
            if (! allWindows) {
                // In single-window mode the views are rebound and the error code reset, so the
                // next key frame redoes the first-frame setup.
                bindSlideViews();
                currentPlayer.setErrorCode(-1);
            }
            for ( VideoRenderState localcliinfo : playerList) {
                int id = localcliinfo.getDeviceId();
                int localChannel = localcliinfo.getSessionId();
                int streamType = localcliinfo.getBufferSize();
                if (id > 0) {
                    // Surfaces go back to full size with no margins, and visible GL renderers are
                    // reset.
                    if (resetSurfaceOnRestart) {
                        if (localcliinfo.getYuvRenderer() != null &&
                                localcliinfo.getGlSurfaceView() != null) {
                            if (localcliinfo.getGlSurfaceView().getVisibility() == View.VISIBLE)
                                localcliinfo.getYuvRenderer().reset();
                        }
                        SurfaceView surfaceView = localcliinfo.getSurfaceView();
                        if (surfaceView != null) {
                            FrameLayout.LayoutParams layoutParams =
                                    (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
                            layoutParams.setMargins(0, 0, 0, 0);
                            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                            surfaceView.setLayoutParams(layoutParams);
                        }
                    }
                    // After control 0, the speed code is sent again so the playback speed from
                    // before the stop carries over.
                    logic.controlPlayBack(id,localChannel, streamType,0);
                    int speedCode = getSpeedCode();
                    logic.controlPlayBack(id,localChannel,streamType, speedCode);
                }
            }
        }
        super.onRestart();
    }

    @Override
    public void onQueryRecord(int deviceId, int channelId, int streamType,
                              ArrayList<LOGIC_RECORD_INFO> recordList, int countW) {
        try {
            VideoRenderState rs = findPlayView(deviceId,channelId);
            int dInd = playerList.indexOf(rs);
            // A window with display type 2, or an answer tagged with a stale countW, is ignored. A
            // lookup miss throws and is caught below.
            int type = (Integer) displayList.get(dInd).get("type");
            if (countW == this.countW && type != 2) {
                addRecords(deviceId, channelId, streamType,
                        selectedYear, selectedMonth, selectedDay, recordList);
                cacheDayRecords(deviceId, channelId, streamType, recordList);
                if (recordList.size() == 0) {
                    if (isClipping && streamType == 0) {
                        if (deviceId == this.deviceId && channelId == this.channelId) {
                            // Falls back to this.recordList. startPlayWithRecords does nothing
                            // when that list is empty.
                            startPlayWithRecords(this.recordList);
                        }
                    } else {
                        loadRecordsAndNotify(deviceId, channelId, streamType, dInd);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("BeakPlayerActivity", "onQueryRecord() did: " + deviceId + " channel: " + channelId +
                " size: " + recordList.size() + " qrParam: " + countW);
    }

    @Override
    public void onPlayBackAudio(int deviceId, int channelId, int streamType, LOGIC_TIME time,
                                LOGIC_AFRAME_INFO audioInfo, byte[] audioData) {
        try {
            if (audioEnabled && audioTrack != null) {
                // Sound is played only at 1x speed and only for the current channel. Recording
                // takes audio at any speed.
                if (playSpeed == 1f) { //1倍速度下才播放声音
                    if (this.deviceId == deviceId && this.channelId == channelId) {
                        audioTrack.write(audioData, 0, audioData.length);
                    }
                }
            }

            if (isRecording) {
                if (this.deviceId == deviceId && this.channelId == channelId) {
                    MediaFileManager.insertAudioSample(audioData, audioInfo.encode_type,
                            audioInfo.sampleRate, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayBackDecoderYUV(int did, int cid, int streamType, LOGIC_TIME time, LOGIC_VFRAME_INFO vInfo,
                                     byte[] yChannel, byte[] uChannel, byte[] vChannel) {
        try {
            // Frames with no time, or that arrive while the date is changing, are not drawn.
            if (time != null && ! dateChanging) { //不是正在更换日期的时候
                VideoRenderState rs = findPlayView(did,cid); //获取当前简易播放器对象
                int index = playerList.indexOf(rs);

                if (did == deviceId && cid == channelId) {
                    // The current channel is not drawn while clipping. Other windows keep
                    // rendering.
                    if (! isClipping) { //不是剪切状态的时候
                        rs.getStreamPlayer().renderYuv(yChannel, uChannel, vChannel,
                                vInfo.width, vInfo.height, vInfo.width);
                    }
                } else {
                    rs.getStreamPlayer().renderYuv(yChannel, uChannel, vChannel,
                            vInfo.width, vInfo.height, vInfo.width);
                }

                GLSurfaceView glSurfaceView = rs.getGlSurfaceView();
                SurfaceView sfView = rs.getSurfaceView();
                if (glSurfaceView != null && sfView != null) {
                    if ((glSurfaceView.getVisibility() == View.GONE)
                            || (sfView.getVisibility() == View.VISIBLE)) {
                        Message m1 = new Message();
                        m1.obj = index;
                        m1.what = 1;
                        renderHandler.sendMessage(m1);
                    }
                }

                requestRedraw(index);
            }

        Log.i("BackPlayerActivity", "onPlayBackDecoderYUV did: " + did + " channel: " + cid + " streamType:"
                    + streamType + " m_isStopVideo:" + dateChanging + " time：" + time.format());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlayBackVideo(int did, int cid, final int streamType, LOGIC_TIME time, LOGIC_VFRAME_INFO vInfo,
                                byte[] videoData) {
        try {
            int encodeType = vInfo.encodeType;
            if (! isClipping) {
                VideoRenderState rs = findPlayView(did,cid); //获取当前播放器对象
                int index = playerList.indexOf(rs);
                // Only frameType 0 data is kept, so a pending capture decodes the last such frame,
                // not the newest frame.
                if (vInfo.frameType == 0) {
                    rs.setImageData(videoData);
                }
                rs.setWidth(vInfo.width);
                rs.setHeight(vInfo.height);
                // A change of encodeType in single-window mode updates the stored value, asks for
                // a relayout and returns. The whole frame is dropped, including recording, the
                // time update and caching.
                if (rs.getOrientation() != encodeType && (! allWindows)) {
                    rs.setOrientation(encodeType);
                    Message m1 = new Message();
                    m1.obj = index;
                    m1.what = 5;
                    renderHandler.sendMessage(m1);
                    return;
                }

                // First-frame setup runs once per window. It needs firstLoad and a frameType 0
                // frame, then sets error code 1 so later frames skip it. Resetting the code to -1
                // reruns it.
                if (rs.getErrorCode() != 1) {
                    if (firstLoad) {
                        if (vInfo.frameType == 0) {
                            rs.setErrorCode(1);
                            Message m2 = new Message();
                            m2.obj = index;
                            m2.what = 4;

                            uiHandler.sendMessage(m2);

                            rs.setOrientation(vInfo.encodeType); // 编码类型

                            Message m4 = new Message();
                            m4.obj = index;
                            m4.what = 1;
                            surfaceHandler.sendMessage(m4);

                            timeHandler.sendEmptyMessage(1);

                            Message m3 = new Message();
                            m3.what = 2;
                            m3.obj = index;
                            uiHandler.sendMessage(m3);

                            if (! allWindows) {
                                Message m5 = new Message();
                                m5.obj = index;
                                m5.what = 5;
                                uiHandler.sendMessage(m5);
                            }
                        }
                    }
                }
            }

            if (isRecording) {
                // Writing starts at the first frameType 0 frame after recording begins and then
                // takes every frame. Only the current channel is written.
                if (vInfo.frameType == 0) {
                    keyFrameRecorded = true;
                }
                if (keyFrameRecorded) {
                    if (this.deviceId == did && this.channelId == cid) {
                        MediaFileManager.insertVideoFrame(videoData, videoData.length,
                                vInfo.width, vInfo.height, vInfo.fps, vInfo.encodeType);
                    }
                }
            }

            //不是剪切状态
            if (! isClipping) {
                int year = time.year;
                int month = time.month;
                int day = time.day;

                // currentTime follows only frames on the selected day, and startPlayback builds
                // the clip from it.
                if (year == selectedYear && month == selectedMonth && day == selectedDay) {
                    //同一天的时候
                    this.currentTime = time;
                }
            }

            if (isClipping) {
                if (streamType == 0) {
                    if (this.deviceId == did && this.channelId == cid) {
                        handleFrameData(videoData, vInfo, time);
                    }
                }
            } else if ((videoData == null || videoData.length == 0)) {
                // An empty frame on the current channel sends the time bar a time holding only the
                // selected date fields.
                if (this.deviceId == did && this.channelId == cid) {
                    if (! timeScrollView.getIsScroll()) { //滑动控件没有滑动的时候
                        LOGIC_TIME time_s = new LOGIC_TIME();
                        time_s.year = selectedYear;
                        time_s.month = selectedMonth;
                        time_s.day = selectedDay;
                        Message m4 = new Message();
                        m4.obj = time_s.format();
                        m4.what = 5;
                        timeHandler.sendMessage(m4);
                    }
                }
            }

            if (! allWindows && (! dateChanging)) {
                onVideoFrame(did, cid, streamType, time, vInfo, videoData);
            }

            // pendingCapture is set when permission request 1 is granted. It is consumed by the
            // first video frame afterwards, whatever its channel.
            if (pendingCapture) {
                pendingCapture = false;

                byte[] codeData = currentPlayer.getImageData();
                LOGIC_AVDECODE avDecode = logic.codestream2yuv(codeData,vInfo.encodeType, vInfo.width, vInfo.height);
                byte[] yChannel = avDecode.y;
                byte[] uChannel = avDecode.u;
                byte[] vChannel = avDecode.v;
                if (yChannel != null && uChannel != null && vChannel != null) {
                    renderVideoFrame(vInfo, yChannel, uChannel, vChannel);
                }
            }

            //当前播放的通道、不是剪切状态且时间控制条没有在滑动时，用解码器返回的时间更新时间控制条
            if (this.deviceId == did && this.channelId == cid &&
                    (! isClipping) && (! timeScrollView.getIsScroll()) ) {
                long tickCount = System.currentTimeMillis();
                // Limits time-bar updates to one per second and skips empty frames. The bar is
                // also left alone while the user is scrolling it.
                if ((tickCount - lastRefreshMillis) >= 1000 && videoData.length > 0) {
                    lastRefreshMillis = tickCount;
                    String timeStr = time.format();
                    Message m7 = new Message();
                    m7.obj = timeStr;
                    m7.what = 0;
                    MiscUtils.sendMessageSafe(timeHandler, m7);
                }
            }

            // Caches the play time about every 10 seconds of frame time. With currentIndex at 0,
            // frames at seconds 10, 20, 30 and 40 each save a cache entry and move currentIndex
            // up. At 50 it saves, then currentIndex wraps to 0. Seconds 50 to 59 then return at
            // the next line until the minute rolls over. After a seek backwards, nothing is cached
            // until the second is again 10 past currentIndex.
            if ((time.second - currentIndex) >= 10 && videoData != null
                    && videoData.length != 0) { //每隔10秒缓存一次播放时间
                if (time.second >= 50 && currentIndex == 0) return;
                currentIndex = time.second;
                if (currentIndex >= 50) {
                    currentIndex = 0;
                }

                saveCache(streamType, time.year, time.month, time.day, time.hour,
                        time.minute, time.second);
                Log.i("BackPlayerActivity", "cacheDeviceData()  time: " + time.format());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        Log.i("BackPlayerActivity", "onPlayBackVideo()  did : " + did + " channel: " + cid +
                " streamType: " + streamType + " encodeType: " + vInfo.encodeType);
    }

}
