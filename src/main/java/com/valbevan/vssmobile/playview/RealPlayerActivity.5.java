package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.HorizontalListView;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.numberpicker.NumberPicker;
import java.util.ArrayList;
import java.util.List;

/**
 * Live-view screen that shows channels in a looping pager of 1, 4, 9 or 16 windows, with PTZ
 * controls and talk-back. It also receives live-play and talk callbacks from Logic.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    int m_nHue;
    int m_nAudio;
    int m_nContrast;
    int m_nSaturation;
    int m_nStreamType;
    int m_nPhotoSaveMode;
    int m_nDenoise;
    private ImageView channel1Icon;
    private ImageView channel4Icon;
    private ImageView channel9Icon;
    private ImageView channel16Icon;
    private IndexViewPager viewPager;
    private ImageView crzButton;
    private ImageView presetButton;
    private LinearLayout ptzControlsPanel;
    private ImageView stepUpButton;
    private ImageView stepDownButton;
    private TextView stepText;
    private LinearLayout focusPanel;
    private ImageView autoFocusButton;
    private ImageView focusUpButton;
    private ImageView focusDownButton;
    private LinearLayout zoomPanel;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private LinearLayout irisPanel;
    private ImageView irisUpButton;
    private ImageView irisDownButton;
    private LinearLayout patternPanel;
    private NumberPicker patternPointPicker;
    private TextView patternStartText;
    private TextView patternEndText;
    private LinearLayout cruisePanel;
    private NumberPicker crzPointPicker;
    private TextView crzStartText;
    private TextView crzEndText;
    private LinearLayout presetPanel;
    private HorizontalListView presetList;
    private List<View> pageViews;
    private LoopPagerAdapter pagerAdapter;
    private LinearLayout imgConfigLayout;
    private LinearLayout middleLayout;
    private LinearLayout alarmOutputLayout;
    private boolean alarmOutputActive;
    private ImageView focusButton;
    private ImageView zoomButton;
    private ImageView irisButton;
    private ImageView patternButton;
    private ArrayList<View> pageViews2;
    private PlayerListAdapter presetAdapter;
    private AlertDialog longClickDialog;
    private PopupWindow channelPopup;
    private PopupWindow dropdownPopup;
    private Logic logic;
    private DeviceUINavigationBar navigationBar;
    private TextView dataFlowText;
    private LinearLayout bottomBarLayout;
    LinearLayout bottomToolLayout;
    LinearLayout controlBar;
    LinearLayout normalLayout;
    List<SearchParam> channelList2;
    List<VideoRenderState> playWindows;
    private int patternPoint;
    private int cruiseSpeed;
    private int pendingPresetIndex;
    private Context m_context;
    private boolean isLandscape;
    private boolean dragging;
    private boolean isPtzVisible;
    private int pageCount;
    private List<SearchParam> allChannels;
    View.OnClickListener ptzClickListener;
    View.OnClickListener ptzMoveListener;
    View.OnTouchListener ptzTouchListener;
    /**
     * The number of play windows per page. Only 1, 4, 9 and 16 are highlighted in the
     * channel-count icons.
     */
    private int windowCount;
    int i;

    // Pager that loops over 5 page views across a very large item count
    private class LoopPagerAdapter extends PagerAdapter {
        private List<View> pageViews;
        private int pendingRefreshCount = 0;

        public LoopPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Must use the same position % 5 mapping as instantiateItem, or a different view would
            // be removed than the one added. For example, position 5003 maps to page view 3.
            int actualPosition = position % 5;
            View pageView = pageViews.get(actualPosition);
            view.removeView(pageView);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            int actualPosition = position % 5;
            View pageView = pageViews.get(actualPosition);
            view.addView(pageView);
            return pageView;
        }

        @Override
        public void notifyDataSetChanged() {
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call uses up one pending refresh and returns POSITION_NONE. Once the counter
            // reaches zero, the default result from PagerAdapter applies again.
            if (this.pendingRefreshCount > 0) {
                this.pendingRefreshCount--;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A large fixed count lets the five page views be reused many times while swiping in
         * either direction. The count does not depend on the number of channels.
         */
        @Override
        public int getCount() {
            return 10000;
        }
    }

    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // Keeps reading as long as talking stays true. Any exception thrown while
                // recording or sending ends the thread.
                while (talking) {
                    int readSize = audioRecord.read(audioBuffer, 0, 640);
                    // Only complete 640-byte reads are sent. Shorter reads and negative error
                    // codes are dropped, and the loop tries again.
                    if(readSize == 640){
                        // The same buffer is refilled on every pass and handed over each time.
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("dbg_20170327","发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void initPtzViews() {
        focusButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus);
        zoomButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom);
        irisButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris);
        patternButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_pattern);
        crzButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_crz);
        presetButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_preset);
        focusButton.setOnClickListener(ptzClickListener);
        zoomButton.setOnClickListener(ptzClickListener);
        irisButton.setOnClickListener(ptzClickListener);
        patternButton.setOnClickListener(ptzClickListener);
        crzButton.setOnClickListener(ptzClickListener);
        presetButton.setOnClickListener(ptzClickListener);
        ptzControlsPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_step_set);
        stepUpButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_step_u);
        stepDownButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_step_d);
        stepText = (TextView) findViewById(R.id.realplayer_ptzbtn_step_tv);
        stepUpButton.setOnClickListener(ptzMoveListener);
        stepDownButton.setOnClickListener(ptzMoveListener);
        focusPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_focus_set);
        autoFocusButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_autofocus);
        focusUpButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus_u);
        focusDownButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_focus_d);
        autoFocusButton.setOnClickListener(ptzMoveListener);
        focusUpButton.setOnTouchListener(ptzTouchListener);
        focusDownButton.setOnTouchListener(ptzTouchListener);
        zoomPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_zoom_set);
        zoomUpButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom_u);
        zoomDownButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_zoom_d);
        zoomUpButton.setOnTouchListener(ptzTouchListener);
        zoomDownButton.setOnTouchListener(ptzTouchListener);
        irisPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_ris_set);
        irisUpButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris_u);
        irisDownButton = (ImageView) findViewById(R.id.realplayer_ptzbtn_ris_d);
        irisUpButton.setOnTouchListener(ptzTouchListener);
        irisDownButton.setOnTouchListener(ptzTouchListener);
        patternPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_pattern_set);
        patternPointPicker = (NumberPicker) findViewById(R.id.realplayer_ptzbtn_pattern_point);
        patternStartText = (TextView) findViewById(R.id.realplayer_ptzbtn_pattern_start);
        patternEndText = (TextView) findViewById(R.id.realplayer_ptzbtn_pattern_end);
        patternPointPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                patternPoint = newVal;
            }
        });
        patternStartText.setOnClickListener(ptzMoveListener);
        patternEndText.setOnClickListener(ptzMoveListener);
        cruisePanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_crz_set);
        crzPointPicker = (NumberPicker) findViewById(R.id.realplayer_ptzbtn_crz_point);
        crzStartText = (TextView) findViewById(R.id.realplayer_ptzbtn_crz_start);
        crzEndText = (TextView) findViewById(R.id.realplayer_ptzbtn_crz_end);
        crzPointPicker.setOnValueChangedListener(new NumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cruiseSpeed = newVal;
            }
        });
        crzStartText.setOnClickListener(ptzMoveListener);
        crzEndText.setOnClickListener(ptzMoveListener);
        presetPanel = (LinearLayout) findViewById(R.id.realplayer_ptzbtn_preset_set);
        presetList = (HorizontalListView) findViewById(R.id.realplayer_ptzbtn_preset_gl);
        pageViews2 = new ArrayList();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflates 255 item views, one per preset. List position p corresponds to preset number p
        // + 1.
        for (int i = 1; i <= 255; i++) {
            View pageView = layoutInflater.inflate(R.layout.realplayer_ptzbtn_preset_item, null);
            pageViews2.add(pageView);
        }
        presetAdapter = new PlayerListAdapter();
        presetList.setAdapter(presetAdapter);
        presetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPresetItem(position);
                // The list position is zero-based, while preset numbers start at 1.
                int num = position + 1;
                final VideoRenderState videoRenderState = getCurrentPlayer();
                if(videoRenderState == null || videoRenderState.getCallback() == null || videoRenderState.getCallback().getDevice() == null){
                    return;
                }
                int socketIndex = videoRenderState.getCallback().getDevice().getSocketIndex();
                // The logic layer is given the channel number minus one.
                int channelNo = videoRenderState.getCallback().getChannelNo() - 1;
                logic.ptzCallPreset(socketIndex, channelNo, num);
                LogHelper.i("dbg_20171208", "调用预置点 = " + num);
                ToastUtils.showToastMessage(getResources().getString(R.string.ptz_callpreset) + num);
            }
        });
        presetList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectPresetItem(position);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                int[] pos = new int[2];
                view.getLocationOnScreen(pos);
                PointF pointF = presetList.getOnLongPressCoord();
                DisplayUtils.dpToPx(m_context, 70.0D);
                int dialogWidth = DisplayUtils.dpToPx(m_context, 80.0D);
                // The dialog is anchored bottom-left, so y is measured up from the bottom screen
                // edge. For example, with a 1920 px screen height, a view top at 1500 and a press
                // at y 100, the offset is 1920 - 1600 = 320.
                int yOffset = screenHeight - (int)(pos[1] + pointF.y);
                int offsetMargin = 16;
                offsetMargin = DisplayUtils.dpToPx(m_context, offsetMargin);
                int xOffset = (int)(pointF.x + offsetMargin);
                // If the dialog would start past the middle of the screen, it is shifted left by
                // its own width so it opens on the other side of the finger. For example, with a
                // 1080 px width, press x 700 and a 48 px margin: 748 > 540, so x = 748 - 240 =
                // 508.
                if (pointF.x + offsetMargin > screenWidth / 2)
                    xOffset = (int)(pointF.x + offsetMargin - dialogWidth);
                View contentView = View.inflate(getApplicationContext(), R.layout.ptz_point, null);
                longClickDialog = new AlertDialog.Builder(m_context, R.style.ptz_longclick_dialog).create();
                if(!isFinishing()){
                    longClickDialog.show();
                }
                Window window = longClickDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // 83 is Gravity.BOTTOM (80) | Gravity.LEFT (3). The x and y values are therefore
                // offsets from the bottom-left corner.
                window.setGravity(83);
                layoutParams.y = yOffset;
                layoutParams.x = xOffset;
                window.setAttributes(layoutParams);
                // The content view is set after show(), because AlertDialog installs its own
                // layout when it is first shown. A view set earlier would be replaced.
                window.setContentView(contentView);
                // A dim amount of 0 keeps the video behind the popup undimmed.
                window.setDimAmount(0.0F);
                longClickDialog.setCanceledOnTouchOutside(true);
                // The player is captured when the long press happens. The call and save actions
                // later act on that player, even if another window has been selected in the
                // meantime.
                final VideoRenderState videoRenderState = getCurrentPlayer();
                final int index = position + 1;
                TextView callPresetText = (TextView)contentView.findViewById(R.id.realplayer_ptzbtn_preset_call);
                callPresetText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(videoRenderState != null && videoRenderState.getCallback() != null && videoRenderState.getCallback().getDevice() != null){
                            int socketIndex = videoRenderState.getCallback().getDevice().getSocketIndex();
                            int channelNo = videoRenderState.getCallback().getChannelNo() - 1;
                            logic.ptzCallPreset(socketIndex, channelNo, index);
                            LogHelper.i("dbg_20171208", "调用预置点 = " + index);
                            ToastUtils.showToastMessage(getResources().getString(R.string.ptz_callpreset) + index);
                        }
                        try {
                            if (longClickDialog != null && longClickDialog.isShowing())
                                longClickDialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                TextView savePresetText = (TextView)contentView.findViewById(R.id.realplayer_ptzbtn_preset_save);
                savePresetText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if(videoRenderState != null && videoRenderState.getCallback() != null){
                            int socketIndex = videoRenderState.getCallback().getDevice().getSocketIndex();

                            int channelNo = videoRenderState.getCallback().getChannelNo() - 1;
                            logic.ptzSetPreset(socketIndex, channelNo, index);
                            ToastUtils.showToastMessage(getResources().getString(R.string.ptz_setpreset) + index);
                            // Remembers which preset number was last saved.
                            pendingPresetIndex = index;
                        }
                        try {
                            if (longClickDialog != null && longClickDialog.isShowing()) {
                                longClickDialog.dismiss();
                                // Only the save path clears the dialog reference after dismissing
                                // it.
                                longClickDialog = null;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
        // The control bar starts hidden once the PTZ views are wired.
        controlBar.setVisibility(View.GONE);
    }

    /**
     * index must be within 0..254, or pageViews2.get throws. A stored index of -1, or any index
     * outside that range, skips clearing the previous highlight.
     */
    private void selectPresetItem(int index) {
        int selectIndex = presetAdapter.getSelectedIndex();
        LogHelper.i("dbg_20180104", "selectItem =" + selectIndex);
        if (selectIndex != -1 && selectIndex >= 0 && selectIndex < pageViews2.size()) {
            View selectView = pageViews2.get(selectIndex);
            LinearLayout selectLayout = (LinearLayout) selectView.findViewById(R.id.realplayer_ptzbtn_preset);
            selectLayout.setBackgroundResource(R.drawable.select_default);
        }
        View view = pageViews2.get(index);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.realplayer_ptzbtn_preset);
        layout.setBackgroundResource(R.drawable.select_border);
        presetAdapter.setSelectedIndex(index);
    }

    /**
     * Resets every PTZ button to its unselected icon and hides every sub-panel, then shows only
     * targetPanel if selected is true. Passing selected=false, or a panel that matches none of
     * them, hides all sub-panels and shows the step controls.
     */
    private void showPtzPanel(LinearLayout targetPanel, boolean selected) {
        focusButton.setImageResource(R.drawable.realplayer_ptzbtn_focus_g);
        zoomButton.setImageResource(R.drawable.realplayer_ptzbtn_zoom_g);
        irisButton.setImageResource(R.drawable.realplayer_ptzbtn_ris_g);
        patternButton.setImageResource(R.drawable.realplayer_ptzbtn_pattern_g);
        crzButton.setImageResource(R.drawable.realplayer_ptzbtn_crz_g);
        presetButton.setImageResource(R.drawable.realplayer_ptzbtn_preset_g);
        focusPanel.setVisibility(View.GONE);
        zoomPanel.setVisibility(View.GONE);
        irisPanel.setVisibility(View.GONE);
        patternPanel.setVisibility(View.GONE);
        cruisePanel.setVisibility(View.GONE);
        presetPanel.setVisibility(View.GONE);
        if (targetPanel == focusPanel)
            if (selected) {
                focusPanel.setVisibility(View.VISIBLE);
                focusButton.setImageResource(R.drawable.realplayer_ptzbtn_focus_b);
            } else {
                focusPanel.setVisibility(View.GONE);
            }
        if (targetPanel == zoomPanel)
            if (selected) {
                zoomPanel.setVisibility(View.VISIBLE);
                zoomButton.setImageResource(R.drawable.realplayer_ptzbtn_zoom_b);
            } else {
                zoomPanel.setVisibility(View.GONE);
            }
        if (targetPanel == irisPanel)
            if (selected) {
                irisPanel.setVisibility(View.VISIBLE);
                irisButton.setImageResource(R.drawable.realplayer_ptzbtn_ris_b);
            } else {
                irisPanel.setVisibility(View.GONE);
            }
        if (targetPanel == patternPanel)
            if (selected) {
                patternPanel.setVisibility(View.VISIBLE);
                patternButton.setImageResource(R.drawable.realplayer_ptzbtn_pattern_b);
            } else {
                patternPanel.setVisibility(View.GONE);
            }
        if (targetPanel == cruisePanel)
            if (selected) {
                cruisePanel.setVisibility(View.VISIBLE);
                crzButton.setImageResource(R.drawable.realplayer_ptzbtn_crz_b);
            } else {
                cruisePanel.setVisibility(View.GONE);
            }
        if (targetPanel == presetPanel)
            if (selected) {
                presetPanel.setVisibility(View.VISIBLE);
                presetButton.setImageResource(R.drawable.realplayer_ptzbtn_preset_b);
            } else {
                presetPanel.setVisibility(View.GONE);
            }
        if (focusPanel.getVisibility() == View.VISIBLE ||
                zoomPanel.getVisibility() == View.VISIBLE ||
                irisPanel.getVisibility() == View.VISIBLE ||
                patternPanel.getVisibility() == View.VISIBLE ||
                cruisePanel.getVisibility() == View.VISIBLE ||
                presetPanel.getVisibility() == View.VISIBLE) {
            // The step controls and the sub-panels are mutually exclusive. Step controls show only
            // when no PTZ sub-panel is visible.
            ptzControlsPanel.setVisibility(View.GONE);
        } else {
            ptzControlsPanel.setVisibility(View.VISIBLE);
        }
    }

    private void updateViewMode(boolean fullscreen) {

        if (!fullscreen) {
            channel1Icon.setBackgroundResource(R.drawable.channelx1);
            channel4Icon.setBackgroundResource(R.drawable.channelx4);
            channel9Icon.setBackgroundResource(R.drawable.channelx9);
            channel16Icon.setBackgroundResource(R.drawable.channelx16);
            // Only window counts of 1, 4, 9 and 16 have a highlighted icon. Any other count leaves
            // all four icons unhighlighted.
            if (this.windowCount == 1) {
                channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
            } else if (this.windowCount == 4) {
                channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
            } else if (this.windowCount == 9) {
                channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
            } else if (this.windowCount == 16) {
                channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
            }
        }
        if (!fullscreen) {
            if (bottomToolLayout.getVisibility() == View.GONE) {
                bottomToolLayout.setVisibility(View.VISIBLE);
            }
            if (normalLayout.getVisibility() == View.GONE) {
                normalLayout.setVisibility(View.VISIBLE);
            }
            if (navigationBar.getVisibility() == View.GONE) {
                navigationBar.setVisibility(View.VISIBLE);
            }
            if (dataFlowText.getVisibility() == View.GONE) {
                dataFlowText.setVisibility(View.VISIBLE);
            }
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                bottomBarLayout.setVisibility(View.GONE);
            }
            if (middleLayout.getVisibility() == View.GONE) {
                middleLayout.setVisibility(View.VISIBLE);
            }
            // Order matters here: each later check overrides the one before it. Dragging shows the
            // control bar in place of the normal layout, an active alarm output hides the control
            // bar again, and visible PTZ controls replace the normal layout with the image-config
            // layout.
            if (dragging) {
                controlBar.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.GONE);
            }
            if (alarmOutputActive) {
                normalLayout.setVisibility(View.GONE);
                alarmOutputLayout.setVisibility(View.VISIBLE);
                controlBar.setVisibility(View.GONE);
            }
            if (isPtzVisible) {
                normalLayout.setVisibility(View.GONE);
                imgConfigLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (bottomToolLayout.getVisibility() == View.VISIBLE) {
                bottomToolLayout.setVisibility(View.GONE);
            }
            if (controlBar.getVisibility() == View.VISIBLE) {
                controlBar.setVisibility(View.GONE);
            }
            if (normalLayout.getVisibility() == View.VISIBLE) {
                normalLayout.setVisibility(View.GONE);
            }
            if (navigationBar.getVisibility() == View.VISIBLE) {
                navigationBar.setVisibility(View.GONE);
            }
            if (dataFlowText.getVisibility() == View.VISIBLE) {
                dataFlowText.setVisibility(View.GONE);
            }
            if (bottomBarLayout.getVisibility() == View.GONE) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            }
            if (middleLayout.getVisibility() == View.VISIBLE) {
                middleLayout.setVisibility(View.GONE);
            }
            // Open popups are dismissed when switching to fullscreen, so they do not stay over the
            // video.
            if (channelPopup != null && channelPopup.isShowing()) {
                LogHelper.i("dbg_20180227","显示中 ");
                channelPopup.dismiss();
            }
            if (dropdownPopup != null && dropdownPopup.isShowing()) {
                dropdownPopup.dismiss();
            }
        }
        // Runs in both modes, so the drag sensitivity always matches the current layout.
        setChannelScale(fullscreen);
    }

    private void setChannelScale(boolean landscape) {
        // A higher drag sensitivity is used in landscape (0.48) than in portrait (0.18). Windows
        // without a renderer are skipped, and a null or empty window list changes nothing.
        float sensitivity = 0.18F;
        if (landscape)
            sensitivity = 0.48F;
        if(playWindows != null && playWindows.size() > 0){
            for(VideoRenderState videoRenderState : playWindows){
                if(videoRenderState.getYuvRenderer() != null){
                    videoRenderState.getYuvRenderer().dragSensitivity = sensitivity;
                }
            }
        }
    }

    private void loadPlaySettings() {
        TimeSchedule timeSchedule = SettingDBManager.getSetting();
        this.m_nHue = timeSchedule.getHourStep();
        this.m_nAudio = timeSchedule.getMode();
        this.m_nContrast = timeSchedule.getMinuteStep();
        this.m_nSaturation = timeSchedule.getEnabled();
        this.m_nStreamType = timeSchedule.getPeriod();
        this.m_nPhotoSaveMode = timeSchedule.getStatus();
        this.m_nDenoise = timeSchedule.getPriority();
        // A stored audio value of 1 means sound on, and any other value means off. Portrait and
        // landscape use different audio controls.
        if (this.m_nAudio == 1) {
            if (!this.isLandscape)
                showSoundOn();
            else
                setExtendAudioOn();
        } else {
            if (!this.isLandscape) {
                showSoundOff();
            } else
                setExtendAudioOff();
        }
    }

    private void setupViewPager(int num) {
        this.pageViews = new ArrayList();
        this.pageCount = this.allChannels.size();
        for (int i = 0; i < 5; i++) {
            View pageView;
            // num must be 1, 4, 9 or 16. Any other value inflates no page views, and the adapter's
            // get(position % 5) would then have nothing to return.
            if (num == 1) {
                pageView = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
                this.pageViews.add(pageView);
            } else if (num == 4) {
                pageView = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
                this.pageViews.add(pageView);
            } else if (num == 9) {
                pageView = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
                this.pageViews.add(pageView);
            } else if (num == 16) {
                pageView = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
                this.pageViews.add(pageView);
            }
        }
        // The adapter is set and page 0 is bound before setCurrentItem, so the first visible page
        // already has its channels.
        viewPager.setLastValue(-1);
        pagerAdapter = new LoopPagerAdapter(this.pageViews);
        viewPager.setAdapter(pagerAdapter);
        bindPage(0);
        // Starts in the middle of the 10000 items, so about 5000 swipes are possible in either
        // direction. 5000 % 5 == 0, so the starting item maps to page view 0, which bindPage(0)
        // has just filled.
        viewPager.setCurrentItem(5000);
        initChannelViews();
        viewPager.setChangeViewCallback(new PageChangeListener());
        viewPager.setOnTouchListener(new PinchTouchListener());
    }

    // Resets the state of all 16 play windows; windows beyond the channel count are marked empty
    private void initChannelViews() {
        // Windows are numbered 1 to 16. For example, with 6 channels, windows 7 to 16 are shown
        // empty, and the recording, error, loading and talking marks are cleared on all sixteen.
        for (int i = 1; i <= 16; i++) {
            if (i > channelList2.size()) {
                showWindowEmpty(i, true);
            } else {
                showWindowEmpty(i, false);
            }
            showWindowRecording(i, false);
            showWindowError(i, false);
            showWindowLoading(i, false);
            showWindowTalking(i, false);
        }
    }
}
