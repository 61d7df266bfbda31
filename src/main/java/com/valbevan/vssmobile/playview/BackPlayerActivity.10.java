package com.valbevan.vssmobile.playview;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.PermissionHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener,
        LogicListener, LogicPlayBackListener {
    /**
     * UI content handler
     */
    private Handler uiHandler;

    /**
     * UI view - Video stream layout
     */
    private ArrayList<FrameLayout> channelContainers;

    /**
     * Channel rendered context
     */
    private ArrayList<VideoRenderState> playerList;

    /**
     * Currently selected channel rendered context
     */
    private VideoRenderState currentPlayer;

    private ArrayList<SearchParam> channelInfos;

    /**
     * Currently selected window index
     */
    private int selectedWindow;

    private ArrayList<HashMap<String, Object>> mapListC;

    private ArrayList<HashMap<String, Object>> cacheList;

    private com.valbevan.vssmobile.permission.PermissionHelper permissionHelper;

    private long lastClickTime;

    private int countHJ;

    private boolean filterByChannel;
    private boolean isFlagU;
    private boolean isFlagX;

    /**
     * Whether it is in recording state
     */
    boolean isRecording;
    boolean isPlaying;

    /**
     * Whether it is in clipping state
     */
    private boolean isClipping;

    /**
     * Playback speed
     */
    private float playSpeed;

    /**
     * Playback time scroll view (scale)
     */
    private ScaleScrollView timeScrollView;

    private int deviceId;


    private boolean dateChanging;


    private boolean allWindows;

    private Context m_context;

    private int currentPage;


    private boolean firstLoad;
    private int indexV;
    private int doubleTapState;

    private long lastSeekTime;

    private TextView labelE;

    private WindowSlidePager slidePager;

    private SharedPreferences.Editor prefsEditor;

    ImageView playIcon;
    TextView playSpeedText;
    TextView playText;
    TextView titleText;
    LinearLayout controlLayoutL;
    LinearLayout rateLayout02;

    private class SurfaceSizeListener implements ViewTreeObserver.OnPreDrawListener {
        VideoRenderState player = null;
        SurfaceView surfaceView = null;

        SurfaceSizeListener(VideoRenderState player, SurfaceView surfaceView) {
            this.player = player;
            this.surfaceView = surfaceView;
        }

        /**
         * Runs once, just before the first draw after being attached, so the surface has been
         * measured and the render rect matches its real size.
         */
        @Override
        public boolean onPreDraw() {
            int width = surfaceView.getMeasuredWidth();
            int height = surfaceView.getMeasuredHeight();
            player.setDisplayRect(new Rect(0, 0, width, height));
            // The listener removes itself after the first pass so later redraws never reset the
            // display rect; returning true lets this draw go ahead.
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    /**
     * Playback control click handling
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backplayer_land_fast:
                    // Every control below except rate, stop, stream and clip-close ignores the tap
                    // unless the current channel's error code is 1.
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    if (!isPlaying) {
                        return;
                    }
                    // The comparisons are exact. From 1.0 the speed becomes 2.0, from 0.5 it
                    // returns to 1.0, and any other value leaves the speed unchanged.
                    if (playSpeed == 1.0f) {
                        OperationLogger.report(OperationType.PLAYBACK_SPEED);
                        slowForward();
                        playSpeedText.setText(R.string.playerview_realplayer_tool_quick);
                        labelE.setText(R.string.playerview_realplayer_tool_quick);
                        playSpeed = 2.0f;
                    } else if (playSpeed == 0.5f) {
                        startPlayback2();
                        playSpeed = 1.0f;
                        playSpeedText.setText(R.string.playerview_realplayer_tool_play);
                        labelE.setText("");
                    }
                    // Message 0 is posted even when neither speed branch matched.
                    uiHandler.sendEmptyMessage(0);
                    break;
                case R.id.backview_control_photo:
                case R.id.backplayer_land_photo:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }

                    OperationLogger.report(OperationType.PLAYBACK_SCREENSHOT);


                    if (isPlaying) {
                        // Below API 23 (M) storage permission is granted at install, so no runtime
                        // check is needed.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {  // 23
                            isFlagU = true;
                        }else if(PermissionHelper.hasPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            isFlagU = true;
                        }else{
                            // Request code 1 marks the screenshot request, apart from code 0 used
                            // by recording.
                            permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                        }
                    } else {
                        ToastUtils.showToastResource(R.string.playerview_HUDMsg_photoFail);
                    }
                    break;
                case R.id.backview_control_record:
                case R.id.backplayer_land_record:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }

                    OperationLogger.report(OperationType.PLAYBACK_RECORD);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        toggleRecording();
                    } else if(PermissionHelper.hasPermission(m_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        toggleRecording();
                    }else{
                        permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                    }

                    break;
                case R.id.backview_control_voice:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }

                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    OperationLogger.report(OperationType.REAL_VOICE);
                    toggleAudio();
                    break;
                case R.id.backview_control_rate:
                    if(isPlaying){
                        // In all-windows mode the rate popup opens regardless of the current
                        // channel's error code. Otherwise that code must be 1.
                        if(allWindows){
                            showPlayRatePopup(playSpeed, controlLayoutL);
                        }else if(currentPlayer.getErrorCode() == 1){
                            showPlayRatePopup(playSpeed, controlLayoutL);
                        }
                    }
                    break;
                case R.id.backview_control_rate02:
                    if(isPlaying){
                        if(allWindows){
                            // Same rule as the other rate button, but the popup is anchored to a
                            // different layout.
                            showPlayRatePopup(playSpeed, rateLayout02);
                        }else if(currentPlayer.getErrorCode() == 1){
                            showPlayRatePopup(playSpeed, rateLayout02);
                        }
                    }
                    break;
                case R.id.backplayer_land_slow:
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }

                    if (!isPlaying) {
                        return;
                    }

                    // Mirrors the fast button. From 1.0 the speed becomes 0.5, from 2.0 it returns
                    // to 1.0.
                    if (playSpeed == 1.0f) {
                        OperationLogger.report(OperationType.PLAYBACK_FRAME_PLAY);
                        fastForward();
                        playSpeedText.setText(R.string.playerview_realplayer_tool_slow);
                        labelE.setText(R.string.playerview_realplayer_tool_slow);
                        playSpeed = 0.5f;
                    } else if (playSpeed == 2.0f) {
                        startPlayback2();
                        playSpeed = 1.0f;
                        playSpeedText.setText(R.string.playerview_realplayer_tool_play);
                        labelE.setText("");
                    }
                    uiHandler.sendEmptyMessage(0);
                    break;

                case R.id.backview_control_cut:// Clip
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    if (!isPlaying) {
                        return;
                    }
                    OperationLogger.report(OperationType.PLAYBACK_CUT);
                    // The time ruler is locked before clipping starts so it cannot be scrolled
                    // while a clip is in progress.
                    timeScrollView.setScroll(false);
                    // Clip
                    startPlayback();
                    break;
                case R.id.backview_control_pause:// Pause
                    if (currentPlayer.getErrorCode() != 1) {
                        return;
                    }
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    // Pause
                    if (isPlaying) {
                        isPlaying = false;
                        playSpeedText.setText(R.string.playerview_realplayer_tool_stop);
                        labelE.setText(R.string.playerview_realplayer_tool_stop);
                        OperationLogger.report(OperationType.PLAYBACK_STOP_PLAY);
                        playIcon.setImageResource(R.drawable.play_blue);
                        playText.setText(R.string.playerview_realplayer_tool_play);
                        playText.setTextColor(getResources().getColor(R.color.fun_headcolor));
                        // Stop playback
                        stopPlayback();
                    }
                    // Recover playback
                    else {
                        isPlaying = true;
                        OperationLogger.report(OperationType.PLAYBACK_START_PLAY);
                        playIcon.setImageResource(R.drawable.suspend);
                        playText.setText(R.string.playerview_realplayer_tool_stop);
                        playText.setTextColor(getResources().getColor(R.color.play_text_color));
                        startPlayback2();
                        uiHandler.sendEmptyMessage(0);
                    }
                    break;

                case R.id.backview_control_stop02:// Stop
                case R.id.backview_control_stop:// Stop
                    // Clipping
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    if (isRecording) {
                        DialogUtils.showAlert(m_context, R.string.alertMsg39);
                        return;
                    }
                    // dateChanging stays true for the whole teardown and is cleared only after the
                    // views are rebuilt.
                    dateChanging = true;
                    isPlaying = false;

                    timeScrollView.reset();
                    timeScrollView.invalidate();

                    // Playback is stopped while playerList still holds the players, before any
                    // list is cleared.
                    stopPlayBacks(true);

                    playerList.clear();
                    mapListC.clear();
                    channelInfos.clear();
                    cacheList.clear();
                    // commit() writes synchronously and removes every entry in this preferences
                    // file.
                    prefsEditor.clear().commit();

                    playSpeedText.setText("");
                    titleText.setText("");
                    labelE.setText("");

                    playSpeed = 1.0f;
                    uiHandler.sendEmptyMessage(0);
                    uiHandler.sendEmptyMessage(9);
                    updateSlideItemTypes();
                    bindSlideViews();
                    showStoppedState();
                    showAllOverlays();
                    dateChanging = false;
                    break;

                case R.id.backview_control_stream:// Streaming mode
                    // Current player is invalid
                    if (currentPlayer == null || currentPlayer.getDeviceId() <= 0) {
                        return;
                    }
                    // Clipping
                    if (isClipping) {
                        DialogUtils.showAlert(m_context, R.string.playback_clipping);
                        return;
                    }
                    // Recording
                    if (isRecording) {
                        DialogUtils.showAlert(m_context, R.string.alertMsg39);
                        return;
                    }

                    long dstTime02 = System.currentTimeMillis();
                    // Returns early only when all three hold: deviceId is zero or less, filtering
                    // by channel is on, and at least 1500 ms have passed since lastSeekTime. For
                    // example, 1499 ms after the last seek the popup still opens.
                    if (deviceId <= 0 && filterByChannel && dstTime02 - lastSeekTime >= 1500) {
                        return;
                    }
                    // Streaming mode
                    int streamType = currentPlayer.getBufferSize();
                    showStreamPopup(streamType);
                    break;
                case R.id.iv_playback_cut_close:
                    closeClipPanel();
                    // Mode 0 is set on the cover cache once the clip panel is closed.
                    MediaCoverCache.getInstance(m_context).setMode(0);
                    break;
                default:
                    break;
            }
        }
    }

    private class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A missing or non-numeric tag becomes -1 and falls to the default case with no
            // action.
            int tagIndex = MiscUtils.toIntOrDefault(v.getTag(), -1);
            switch (tagIndex) {
                case 1:
                    exitPlayback();
                    break;
                case 2:
                    openDeviceList();// Open device list
                    break;
                default:
                    break;
            }
        }
    }

    private class PageSlideListener implements WindowSlidePager.ViewChangeCallback {

        @Override
        public void onScrollStarted() {
            uiHandler.sendEmptyMessage(7);
            firstLoad = false;
            slidePager.setScaling(true);
            slidePager.setTouchModes(true, true, true);
        }

        @Override
        public void onPageIdle(int pageNo) {

            firstLoad = true;
            // When the settled page is already the selected window, only item types are refreshed
            // and loaded slides cleared.
            if (currentPage == selectedWindow) {
                updateSlideItemTypes();
                clearLoadedSlides();
                return;
            }

            if (currentPage != selectedWindow) {
                // Only the container whose list index equals currentPage stays visible. All others
                // are set to GONE.
                for (FrameLayout temp : channelContainers) {
                    if (channelContainers.indexOf(temp) == currentPage) {
                        temp.setVisibility(View.VISIBLE);
                    } else {
                        temp.setVisibility(View.GONE);
                    }
                }

                refreshSlideAt(currentPage);
            }

            clearLoadedSlides();
        }

        @Override
        public void onDragStarted(int pageNo, boolean isSlideLeftOrRight) {

            slidePager.setScaling(true);

        }

        @Override
        public void onPositionChanged(int pageNo, boolean isSlideLeftOrRight, boolean isLoad) {

            currentPage = pageNo;
        }


        @Override
        public void onPageReset(int pageNo) {

            currentPage = pageNo;

            slidePager.setScaling(true);

            // Only pages 0 and 3 get restricted touch modes here. Other pages keep the modes set
            // earlier.
            if (currentPage == 0) {
                slidePager.setTouchModes(false, true, false);
            }
            if (currentPage == 3) {
                slidePager.setTouchModes(false, false, true);
            }

            clearLoadedSlides();
        }
    }

    private class PageTouchListener implements View.OnTouchListener {
        private Lock mLock = new ReentrantLock();

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            final int action = ev.getAction();
            // Masking strips the pointer index so multi-touch actions match their base constants.
            switch (action & MotionEvent.ACTION_MASK) {
                // A second finger resets the double-tap state, so a pinch never counts as a
                // double-tap.
                case MotionEvent.ACTION_POINTER_DOWN:
                    doubleTapState = 0;
                    break;
                case MotionEvent.ACTION_DOWN:
                    doubleTapState = 0;
                    // Two downs less than 350 ms apart on the view with the same id count as a
                    // double-tap (state 3).
                    if (System.currentTimeMillis() - lastClickTime < 350 && (v.getId() == indexV)) {
                        // Double-click on the same view
                        doubleTapState = 3;
                    }
                    // Time and view id are recorded on every down so the next down can be compared
                    // with this one.
                    lastClickTime = System.currentTimeMillis();
                    indexV = v.getId();
                    break;
                case MotionEvent.ACTION_UP:
                    mLock.lock();
                    if (isClipping) {
                        return true;
                    }
                    // indexOf returns -1 when the touched view is not one of the channel
                    // containers.
                    int index = channelContainers.indexOf(v);// Get window number
                    // Double-click
                    if (doubleTapState == 3) {
                        if (isRecording) {
                            DialogUtils.showAlert(m_context, R.string.alertMsg39);
                            return true;
                        }
                        selectedWindow = index;
                        onWindowSelected(index);// Select window
                        mLock.unlock();
                        break;
                    }
                    if (selectedWindow != index) {
                        if (isRecording) {
                            DialogUtils.showAlert(m_context, R.string.alertMsg39);
                            return true;
                        }
                        selectedWindow = index;
                        selectWindow(index);
                    }
                    break;
            }
            // Returning true consumes the whole gesture so the later UP reaches this listener.
            return true;
        }
    }


    private class ScaleTouchListener implements View.OnTouchListener {
        private Lock mLock = new ReentrantLock();

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Touches are handled only while firstLoad is true. It turns true when a page settles
            // and false when scrolling starts.
            if (firstLoad) {
                if (currentPlayer != null && currentPlayer.getYuvRenderer() != null && !allWindows) {

                    // With a rendered single window, scaling stays on only when isFlagX is false,
                    // countHJ is not 2, and there is no recording or clipping. Otherwise scaling
                    // is turned off.
                    if (!isFlagX && !isRecording && !isClipping && countHJ != 2) {

                        slidePager.setScaling(true);
                        slidePager.setTouchModes(true, true, true);

                        if (currentPage == 0) {
                            slidePager.setTouchModes(false, true, false);
                        }
                        if (currentPage == 3) {
                            slidePager.setTouchModes(false, false, true);
                        }

                    } else {

                        slidePager.setScaling(false);
                        slidePager.setTouchModes(true, true, true);

                    }
                } else {

                    slidePager.setScaling(true);

                    if (currentPage == 0) {
                        slidePager.setTouchModes(false, true, false);
                    }
                    if (currentPage == 3) {
                        slidePager.setTouchModes(false, false, true);
                    }
                }

                // With no channels loaded every touch mode is disabled, overriding the settings
                // above.
                if (channelInfos.size() == 0) {
                    slidePager.setScaling(true);
                    slidePager.setTouchModes(false, false, false);
                }


                handleTouch(event, v, mLock);
            }
            // Returning false leaves the event unconsumed so the view and its other handlers still
            // receive it.
            return false;
        }

    }

}
