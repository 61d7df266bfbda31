package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.view.CalendarView;
import com.valbevan.vssmobile.view.EasyPickerView;
import com.valbevan.vssmobile.view.WeekDayView;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {
    private int deviceId;
    private int channelId;

    private Context m_context;
    private ArrayList<VideoRenderState> playerList;// 播放器列
    private ArrayList<FrameLayout> channelContainers;

    private LOGIC_TIME currentTime;
    private int streamType;// 当前码流

    Logic logic;

    private boolean allWindows;
    private boolean filterByChannel;

    private TimeSchedule deviceInfo;
    private PopupWindow overlayPopup;
    private PopupWindow menuPopup;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private int queryHour;
    private int queryMinute;
    private int querySecond;
    private float playSpeed;

    AudioTrack audioTrack;
    private boolean audioEnabled;

    private int apiLevel;

    private int selectedWindow; // 选中焦点视频的索引
    private ArrayList<RelativeLayout> loadingLayouts;

    private View streamBackView;
    private PopupWindow calendarPopup;

    private CalendarView calendarView;
    private TextView calendarYearText;
    private TextView calendarMonthText;
    private WeekDayView weekDayView;

    private int baseYear;
    private int baseMonth;
    private int baseDay;

    private int errorCodeA;
    private int errorCodeB;

    private int popupOffsetBase;
    private int popupItemWidth;

    private ArrayList<Timer> timeoutTimers;
    private ArrayList<Timer> secondaryTimeoutTimers;

    private ArrayList<GLSurfaceView> glViewList;
    private ArrayList<YuvFrameRenderer> renderers;

    private ArrayList<HashMap<String, Object>> cutWindowData;
    private long lastSeekTime;
    private ImageView anchorImage;

    private Handler uiHandler;
    private Handler timeHandler;
    private Handler decodeHandler2;
    private Handler calendarHandler2;

    // 选中的日期
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;

    private class CalendarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 切换上一个月、下一个月、同时改变dayPicker中的数据
            switch (v.getId()) {
                case R.id.left_image: {
                    calendarView.setVisibility(View.VISIBLE);
                    weekDayView.setVisibility(View.VISIBLE);
                    Date date = calendarView.previousMonth();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    // Calendar months are zero-based, hence the +1. Months below 10 are
                    // zero-padded, so 3 is shown as "03".
                    int month = calendar.get(Calendar.MONTH) + 1;

                    calendarYearText.setText("" + year);
                    String monthString = "" + month;
                    if (month < 10) {
                        monthString = "0" + monthString;
                    }
                    calendarMonthText.setText(monthString);

                    loadCalendarDays(deviceId, channelId, year, month, calendarView);
                }
                    break;

                case R.id.right_image: {
                    calendarView.setVisibility(View.VISIBLE);
                    weekDayView.setVisibility(View.VISIBLE);
                    Date date = calendarView.nextMonth();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;

                    calendarYearText.setText("" + year);
                    String monthString = "" + month;
                    if (month < 10) {
                        monthString = "0" + monthString;
                    }
                    calendarMonthText.setText(monthString);

                    loadCalendarDays(deviceId, channelId, year, month, calendarView);
                }
                    break;
                case R.id.record_date_cancel:
                    calendarHandler2.sendEmptyMessage(1);
                    break;
                case R.id.calendar_text:
                    showDatePicker();
                    break;
                // Sets the picked date to today and shows its year and month before refreshing the
                // selection.
                case R.id.record_date_today: {
                    Calendar cal = Calendar.getInstance();
                    pickedYear = cal.get(Calendar.YEAR);
                    pickedMonth = cal.get(Calendar.MONTH) + 1;
                    pickedDay = cal.get(Calendar.DAY_OF_MONTH);

                    calendarYearText.setText("" + pickedYear);
                    String monthString = "" + pickedMonth;
                    if (pickedMonth < 10) {
                        monthString = "0" + monthString;
                    }
                    calendarMonthText.setText(monthString);

                    refreshSelectedDate();// 选择的日期为今天
                }

                    break;
            }
        }

    }

    private class TagClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tag that cannot be read as an int becomes -1 and is ignored.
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
     * 显示码流dialog
     */
    private void showStreamPopup(int streamTypeFlag) {
        showLoadingPopup();

        View contentView = getLayoutInflater().inflate(R.layout.select_stream, null);
        int w = DisplayUtils.dpToPx(m_context, 60.0);

        LinearLayout streamLayout = (LinearLayout) contentView.findViewById(R.id.flu_stream_layout);
        LinearLayout sdLayout = (LinearLayout) contentView.findViewById(R.id.sd_stream_layout);
        LinearLayout hdLayout = (LinearLayout) contentView.findViewById(R.id.hd_stream_layout);

        final ImageView fluImage = (ImageView) contentView.findViewById(R.id.flu_stream);
        ImageView sdImage = (ImageView) contentView.findViewById(R.id.sd_stream);
        ImageView hdImage = (ImageView) contentView.findViewById(R.id.hd_stream);

        // The SD option is hidden, so only fluent (flag 1) and HD (flag 0) can be chosen. Any
        // other flag leaves both gray.
        sdLayout.setVisibility(View.GONE);
        fluImage.setImageResource(R.drawable.definition_gray);
        sdImage.setImageResource(R.drawable.definition_sd_gray);
        hdImage.setImageResource(R.drawable.definition_hd_gray);

        if (streamTypeFlag == 1) {
            fluImage.setImageResource(R.drawable.definition_blue);
        } else if (streamTypeFlag == 0) {
            hdImage.setImageResource(R.drawable.definition_hd_blue);
        }


        // The popup is twice the anchor's width and is shifted left by half the anchor width, so
        // it centres under the anchor.
        final PopupWindow pop = new PopupWindow(contentView, anchorImage.getWidth() * 2, w, true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pop.setBackgroundDrawable(ContextCompat.getDrawable(m_context, R.drawable.lucency));
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (calendarPopup != null && calendarPopup.isShowing()) {
                    calendarPopup.dismiss();
                }
            }
        });
        pop.showAsDropDown(anchorImage, -anchorImage.getWidth() / 2, 0);
        streamLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                streamType = 1;
                restartPlayback();
                pop.dismiss();
            }
        });
        hdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                streamType = 0;
                restartPlayback();
                pop.dismiss();
            }
        });

        menuPopup = pop;
    }

    private void restartPlayback() {
        // The current position is copied before the playback is stopped, so the restart resumes at
        // the same time on the new stream.
        lastSeekTime = System.currentTimeMillis();
        filterByChannel = true;
        selectedYear = currentTime.year;
        selectedMonth = currentTime.month;
        selectedDay = currentTime.day;
        queryHour = currentTime.hour;
        queryMinute = currentTime.minute;
        querySecond = currentTime.second;
        stopPlayBacks(false);
        baseYear = selectedYear;
        baseMonth = selectedMonth;
        baseDay = selectedDay;
        showPlayingIcon();

        Message dataMessageXML = new Message();
        dataMessageXML.what = 4;
        dataMessageXML.obj = streamType;
        timeHandler.sendMessage(dataMessageXML);

        // The new stream type is stored on every player before setPlaybackTime reopens playback.
        // onVideoFrame filters incoming frames by this value.
        for (VideoRenderState state : playerList) {
            state.setBufferSize(streamType);
        }

        uiHandler.sendEmptyMessage(12);

        setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
    }

    /**
     * 显示播放速率
     */
    private void showPlayRatePopup(float playSpeed, final LinearLayout speedImage) {
        showLoadingPopup();

        View contentView = getLayoutInflater().inflate(R.layout.backplayer_play_rate_layout, null);
        // An unspecified measure gives the content's natural height before the popup is sized.
        contentView.measure(0, 0);
        int h = contentView.getMeasuredHeight();

        final PopupWindow pop = new PopupWindow(contentView, popupItemWidth * 2, h, true);
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pop.setBackgroundDrawable(ContextCompat.getDrawable(m_context, R.drawable.lucency));
        pop.showAsDropDown(speedImage, popupOffsetBase / 3, 0);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (calendarPopup != null && calendarPopup.isShowing()) {
                    calendarPopup.dismiss();
                }
            }
        });

        ImageView fastPlay = (ImageView) contentView.findViewById(R.id.fast_play);
        fastPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaySpeed(2);
                pop.dismiss();
            }
        });
        ImageView normalPlay = (ImageView) contentView.findViewById(R.id.normal_play);
        normalPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaySpeed(1);
                pop.dismiss();
            }
        });
        ImageView slowPlay = (ImageView) contentView.findViewById(R.id.slow_play);
        slowPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaySpeed(0.5f);
                pop.dismiss();
            }
        });

        overlayPopup = pop;

        // Exact matches only; a speed other than 2, 1 or 0.5 leaves every option gray.
        if (playSpeed == 2.0f) {
            fastPlay.setImageResource(R.drawable.backplayer_fast_blue_dialog);
        }
        if (playSpeed == 1.0f) {
            normalPlay.setImageResource(R.drawable.backplayer_normal_blue_dialog);
        }
        if (playSpeed == 0.5f) {
            slowPlay.setImageResource(R.drawable.backplayer_slow_blue_dialog);
        }
    }

    /**
     * 设置播放速率
     */
    private void setPlaySpeed(float playSpeed) {
        int c;
        if (this.playSpeed == 2.0f && playSpeed == 0.5f) {
            c = 2;
        } else if (this.playSpeed == 0.5f && playSpeed == 2.0f) {
            c = 2;
        } else {
            c = 1;
        }
        this.playSpeed = playSpeed;

        uiHandler.sendEmptyMessage(0);
        int speed = speedToCode(this.playSpeed);
        for (int i = 0; i < c; i++) {
            for (VideoRenderState state : playerList) {
                int did = state.getDeviceId();
                int sessionId = state.getSessionId();
                int channel = state.getBufferSize();
                logic.controlPlayBack(did, sessionId, channel, speed);
            }
        }

    }

    /**
     * 播放器音频启动关闭
     */
    private void toggleAudio() {
        // The track is created on the first enable only: 8 kHz, mono, 16-bit PCM, with the minimum
        // buffer size. It is kept across toggles, and turning audio off only posts message 13 and
        // clears the flag.
        if (!audioEnabled) {
            if (audioTrack == null) {
                int sampleRate = 8000;
                int bufSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize,
                        AudioTrack.MODE_STREAM);
                audioTrack.play();
            }

            uiHandler.sendEmptyMessage(14);
            audioEnabled = true;
        } else {
            uiHandler.sendEmptyMessage(13);
            audioEnabled = false;
        }
    }

    /**
     * 视频帧回调
     */
    private void onVideoFrame(final int deviceId,
                              final int channel,
                              int streamType,
                              LOGIC_TIME time,
                              LOGIC_VFRAME_INFO frameInfo,
                              byte[] data) {
        VideoRenderState state = findPlayView(deviceId, channel);
        if (state != null) {
            final int position = playerList.indexOf(state);
            boolean initialized = false;
            VideoDecoder videoDecoder = null;

            // Encode type 1 uses the initialized flag and the external decoder; every other type
            // uses the recording flag and the frame decoder. This matches the pairing set in
            // DecoderSurfaceCallback.surfaceCreated.
            if (frameInfo.encodeType == 1) {
                initialized = state.isInitialized();
                videoDecoder = state.getExternalListener();
            } else {
                initialized = state.isRecording();
                videoDecoder = state.getFrameListener();
            }

            if (initialized) {// 解码器状态正常
                if (videoDecoder != null && videoDecoder.isAlive()) {
                    videoDecoder.decodeFrame(data, data.length);
                    requestRedraw(position);

                    GLSurfaceView glSurfaceView = state.getGlSurfaceView();
                    // The GL refresh message is posted only while the GL view is visible, so a
                    // hidden GL view gets no redraw requests.
                    if (glSurfaceView != null && glSurfaceView.getVisibility() == View.VISIBLE) {
                        Message msg = new Message();
                        msg.obj = position;
                        msg.what = 0;
                        decodeHandler2.sendMessage(msg);
                    }
                } else {// 解码器已销毁/未创建，直接关闭
                    if (frameInfo.encodeType == 1) {
                        state.setInitialized(false);
                    } else {
                        state.setRecording(false);
                    }
                    logic.switchDecoder(1, deviceId, channel, streamType, true);

                    Message msg = new Message();
                    msg.obj = position;
                    msg.what = 1;
                    decodeHandler2.sendMessage(msg);
                }
            }
        }

        // Only frames of the stream type stored on the player are recorded. Zero-length frames are
        // ignored. Each (did, channel, streamType) triple keeps a single entry, whose time and
        // stopTime are overwritten on every new frame.
        if (state != null && state.getBufferSize() == streamType) {
            if (data.length > 0) {
                boolean buffered = false;
                for (HashMap<String, Object> map : cutWindowData) {
                    int deviceId1 = (Integer) map.get("did");
                    int channel1 = (Integer) map.get("channel");
                    int streamType1 = (Integer) map.get("streamType");

                    if (deviceId == deviceId1 && channel == channel1 && streamType == streamType1) {
                        map.put("time", time);
                        map.put("stopTime", System.currentTimeMillis());
                        buffered = true;
                    }
                }
                if (!buffered) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("did", deviceId);
                    map.put("channel", channel);
                    map.put("streamType", streamType);
                    map.put("time", time);
                    map.put("stopTime", System.currentTimeMillis());
                    cutWindowData.add(map);
                }
            }
        }
    }

    /**
     * Creates four timers in each list, giving valid indexes 0–3 for both timeout methods.
     */
    private void initTimers() {
        for (int i = 0; i < 4; i++) {
            Timer timer = new Timer();
            timeoutTimers.add(timer);
        }
        for (int i = 0; i < 4; i++) {
            Timer timer = new Timer();
            secondaryTimeoutTimers.add(timer);
        }
    }

    /**
     * The index must be 0–3 because initTimers creates four timers, so get throws for any other
     * value. Each call queues another 30 s task on the same Timer, which then posts message 1 with
     * the index. An earlier pending task is not replaced.
     */
    private void startTimeout(final int index) {
        Timer timer = timeoutTimers.get(index);
        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = index;
                    uiHandler.sendMessage(msg);
                }
            }, 30000L);
        }
    }

    private void startSecondaryTimeout(final int index) {
        // Unlike startTimeout, this bounds-checks the index and silently does nothing when it is
        // out of range. The task posts message 16 after 30 s.
        if (index < secondaryTimeoutTimers.size()) {
            Timer timer = secondaryTimeoutTimers.get(index);
            if (timer != null) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 16;
                        msg.obj = index;
                        uiHandler.sendMessage(msg);
                    }
                }, 30000L);
            }
        }
    }

    private void initGlView(int viewId) {
        GLSurfaceView glView = (GLSurfaceView) findViewById(viewId);
        YuvFrameRenderer renderer = new YuvFrameRenderer(glView);

        // The ES 2 context version must be set before setRenderer, and the render mode after it.
        // GLSurfaceView enforces both orders.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // glViewList and renderers are filled in step, so one index addresses the matching pair in
        // bindGlView.
        glViewList.add(glView);
        renderers.add(renderer);
    }

    /**
     * position must be valid for both glViewList and renderers.
     */
    private void bindGlView(VideoRenderState state, int position) {
        GLSurfaceView glView = glViewList.get(position);
        YuvFrameRenderer renderer = renderers.get(position);
        state.setGlSurfaceView(glView);
        state.setCallback(renderer);
    }

    private class DecoderSurfaceCallback implements SurfaceHolder.Callback {
        private VideoRenderState player;
        private VideoDecoder decoder;

        DecoderSurfaceCallback(VideoRenderState player) {
            this.player = player;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The decoder and its flag are set together under frameLock. On API 15 and below no
            // decoder is built, so a null listener is stored with the flag set; onVideoFrame then
            // takes its not-alive branch.
            if (player != null) {
                player.frameLock.lock();
                int codeType = player.getOrientation();

                if (apiLevel > 15) {
                    decoder = new VideoDecoder(holder.getSurface(), codeType);
                }
                if (codeType == 1) {
                    player.setExternalListener(decoder);
                    player.setInitialized(true);
                } else {
                    player.setFrameListener(decoder);
                    player.setRecording(true);
                }

                Log.i("BackPlayerActivity", "hardDecoder:  surfaceCreated()  codeType: "+codeType);

                player.frameLock.unlock();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // This releases only the decoder this callback created. The player's flag is left
            // unchanged here.
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
        }
    }

    /**
     * The full-screen backdrop is inflated once and reused. The stream and rate popups show it
     * first and dismiss it from their dismiss listeners.
     */
    private void showLoadingPopup() {
        if (calendarPopup == null) {
            streamBackView = getLayoutInflater().inflate(R.layout.select_stream_back, null);
            calendarPopup = new PopupWindow(streamBackView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            calendarPopup.showAtLocation(streamBackView, Gravity.BOTTOM, 0, 0);
        } else {
            calendarPopup.showAtLocation(streamBackView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void attachSurfaceView() {
        // Runs only in single-window mode when a window is selected. selectedWindow indexes
        // channelContainers and playerList in parallel.
        if (!allWindows) {
            if (playerList != null && playerList.size() > 0) {
                if (selectedWindow != -1) {
                    FrameLayout container = channelContainers.get(selectedWindow);
                    VideoRenderState state = playerList.get(selectedWindow);
                    SurfaceView surfaceView = new SurfaceView(this);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    surfaceView.setLayoutParams(layoutParams);
                    surfaceView.getHolder().addCallback(new DecoderSurfaceCallback(state));

                    SurfaceSizeListener listener = new SurfaceSizeListener(state, surfaceView);
                    surfaceView.getViewTreeObserver().addOnPreDrawListener(listener);
                    // Index 0 places the surface beneath the container's other children.
                    container.addView(surfaceView, 0);
                    state.setSurfaceView(surfaceView);

                    // With priority 1 the SurfaceView is hidden and the GL view is shown in its
                    // place.
                    if (deviceInfo.getPriority() == 1) {
                        if (surfaceView.getVisibility() == View.VISIBLE) {
                            surfaceView.setVisibility(View.GONE);
                        }

                        GLSurfaceView glView = state.getGlSurfaceView();
                        if (glView != null && glView.getVisibility() == View.GONE) {
                            glView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    private class SurfaceSizeListener implements ViewTreeObserver.OnPreDrawListener {
        VideoRenderState player = null;
        SurfaceView surfaceView = null;

        SurfaceSizeListener(VideoRenderState player, SurfaceView surfaceView) {
            this.player = player;
            this.surfaceView = surfaceView;
        }

        @Override
        public boolean onPreDraw() {
            int width = surfaceView.getMeasuredWidth();
            int height = surfaceView.getMeasuredHeight();

            player.setDisplayRect(new Rect(0, 0, width, height));
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    private void requestRedraw(int position) {
        // Posts message 4 only while the loading overlay for this position is visible;
        // out-of-range positions are ignored.
        if (position < loadingLayouts.size()) {
            RelativeLayout loadingLayout = loadingLayouts.get(position);
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                Message msg = new Message();
                msg.obj = position;
                msg.what = 4;
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The target text is parsed as an int, and non-numeric text becomes 1. The number is then
     * looked up as plain digits, so "05" selects the entry "5". A value not in the list gives
     * index -1.
     */
    private void setupPicker(EasyPickerView pickerView, ArrayList<String> dataList, TextView target) {
        pickerView.setMaxShowNum(true);
        pickerView.setDataList(dataList);
        pickerView.setSelectedIndex(dataList.indexOf("" + MiscUtils.parseIntOrDefault(target.getText().toString(), 1)));
    }

    /**
     * Only acts when the pair differs from the stored pair. When 3 * baseScaleY exceeds baseScaleX
     * by x, both codes grow by 10% per step for ceil(10 * x) steps, truncating each time. With
     * baseScaleY 1 and baseScaleX 2.5, x is 0.5, so there are 5 steps and 100 becomes 110, 121,
     * 133, 146, 160. Requires at least one renderer in the list.
     */
    private void updateViewOffset(int errA, int errB) {
        YuvFrameRenderer renderer = renderers.get(0);
        float t = 3 * renderer.baseScaleY;
        if (errorCodeA != errA || errorCodeB != errB) {
            errorCodeA = errA;
            errorCodeB = errB;

            float x = t - renderer.baseScaleX;
            if (x > 0) {
                for (int i = 0; i < 10 * x; i++) {
                    double a = errorCodeA;
                    errorCodeA = (int) (a + a * 0.1);
                    double b = errorCodeB;
                    errorCodeB = (int) (b + b * 0.1);
                }
            }
        }
    }

    /**
     * Maps 0.5 to 2, 1 to 0 and 2 to 3. Any other speed falls back to 0, the same code as normal
     * speed. Exact float comparison holds because callers pass only these literals.
     */
    private int speedToCode(float speed) {
        int speedCode = 0;
        if (speed == 0.5f) {
            speedCode = 2;
        } else if (speed == 1) {
            speedCode = 0;
        } else if (speed == 2) {
            speedCode = 3;
        }
        return speedCode;
    }

    @Override
    public void onServerStateChange(LOGIC_SERVER_STATE serverState) {
    }
}
