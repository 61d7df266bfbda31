package com.valbevan.vssmobile.playview;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.FavoritesInfo;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 实时预览
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    // ==================== 预览状态管理 ====================
    private int selectedWindow = 0;

    private boolean spreadActive;
    private boolean alarmOutputActive;
    private boolean dragging;

    // ==================== 对讲状态 ====================
    private boolean talking;
    private boolean audioPermissionGranted;

    Hashtable<String, GLSurfaceView> glSurfaceViews;
    LinearLayout controlBar;

    List<FavoritesInfo> backupChannelInfos;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    List<FavoritesInfo> channelList2;
    /**
     * Keys are 1-based slot numbers as strings ("1" to "16"). Values are window ids used to look
     * up glSurfaceViews and yuvRenderers2.
     */
    HashMap<String, String> layoutIdBySlot;

    private List<View> pageViews;
    private LoopPagerAdapter pagerAdapter;
    List<VideoRenderState> playWindows;
    boolean cloudDisabled;

    private Logic logic;
    List<FavoritesInfo> channelList;
    private boolean isLandscape;
    private ImageView channel1Icon;
    private ImageView channel4Icon;
    private ImageView channel9Icon;
    private ImageView channel16Icon;
    private int pageCount;
    private int windowCount;
    private int defaultChannel;
    private IndexViewPager viewPager;
    private int pendingIndex;
    /**
     * Keys are window numbers as strings. Values are keys into frameViews.
     */
    HashMap<String, String> winIndexToId;
    Hashtable<String, View> frameViews;
    private List<FavoritesInfo> allChannels;
    /** 当前码流类型: 0=主码流 1=子码流 4=SD */
    int streamType;
    private ImageButton definitionButton;
    private LinearLayout menuItem1Layout;
    private LinearLayout menuItem7Layout;
    private LinearLayout menuItem3Layout;
    private LinearLayout menuItem9Layout;
    private LinearLayout menuItem4Layout;
    private TextView definitionText;
    private LinearLayout audioLayout;
    private boolean audioOn;

    /**
     * Pager that fakes endless scrolling by reusing five page views for every position.
     */
    private class LoopPagerAdapter extends PagerAdapter {
        private List<View> pageViews;
        private int pendingRefreshCount = 0;

        public LoopPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            // 返回一个大数字，实现循环滚动
            return 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 通过取模获取真实的页面索引
            int realPosition = position % 5;
            View view = pageViews.get(realPosition);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int realPosition = position % 5;
            container.removeView(pageViews.get(realPosition));
        }

        @Override
        public void notifyDataSetChanged() {
            // Later lookups return POSITION_NONE until this count, 10000, runs out. This makes the
            // pager drop and rebuild every page it is holding instead of keeping stale views,
            // since the same five views are reused with new content.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    /**
     * 对讲时循环读取录音数据并发送
     */
    private class TalkThread extends Thread {
        private int did;

        public TalkThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                while (talking) {
                    // Only a read that fills all 640 units is sent. Short reads and negative error
                    // codes are dropped.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("dev_20170327",
                                "\u53d1\u9001\u5f55\u97f3 \u6570\u636e m_audioData = "
                                + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int leftNumber;
    int leftPages;
    int index;

    // ==================== 码流切换 ====================

    /**
     * 根据当前播放状态更新码流按钮显示
     */
    private void updateDefinitionButton(VideoRenderState win) {
        // 多分屏禁用
        if (windowCount > 1) {
            menuItem3Layout.setClickable(false);
            definitionButton.setImageResource(R.drawable.fluent_disabled);
            definitionText.setText(R.string.deviceset_substream);
            definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
            return;
        }

        menuItem3Layout.setClickable(true);

        if (win == null) {
            // 没有播放窗口时按当前码流类型显示
            if (streamType == 1) {
                menuItem3Layout.setClickable(false);
                definitionText.setText(R.string.deviceset_substream);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.fluent_disabled);
            } else if (streamType == 4) {
                menuItem3Layout.setClickable(false);
                definitionText.setText(R.string.deviceset_sdstream);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.sd_disabled);
            } else if (streamType == 0) {
                menuItem3Layout.setClickable(false);
                definitionText.setText(R.string.deviceset_mainstream);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.hd_disabled);
            }
            return;
        }

        ColorStateList colorStateList = getResources().getColorStateList(R.color.cut_tv_select);
        // Holds the stream type copied from streamType in changeSplitMode: 1 is substream, 4 is
        // SD, and anything else shows as main stream.
        int window = win.getBufferSize();
        if (window == 1) {
            definitionText.setText(R.string.deviceset_substream);
            // A window with no bound channel cannot switch stream, so its button is shown
            // disabled.
            if (win.getCallback() == null) {
                menuItem3Layout.setClickable(false);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.fluent_disabled);
            } else {
                definitionButton.setImageResource(R.drawable.definition_select);
                definitionText.setTextColor(colorStateList);
            }
        } else if (win.getBufferSize() == 4) {
            definitionText.setText(R.string.deviceset_sdstream);
            if (win.getCallback() == null) {
                menuItem3Layout.setClickable(false);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.sd_disabled);
            } else {
                definitionText.setTextColor(colorStateList);
                definitionButton.setImageResource(R.drawable.definition_select_sd);
            }
        } else {
            definitionText.setText(R.string.deviceset_mainstream);
            if (win.getCallback() == null) {
                menuItem3Layout.setClickable(false);
                definitionText.setTextColor(Color.rgb(0xd5, 0xd5, 0xd5));
                definitionButton.setImageResource(R.drawable.hd_disabled);
            } else {
                definitionText.setTextColor(colorStateList);
                definitionButton.setImageResource(R.drawable.definition_select_hd);
            }
        }
    }

    private void updateControls(VideoRenderState win) {
        // Does nothing in landscape. In portrait, a null window leaves the controls as they were.
        if(!isLandscape){
            if (win == null) {
                return;
            }
            if (win.getCallback() == null || win.getCallback().getDevice() == null) {
                setControlsEnabled(false, false, false, false, false, false);
                return;
            } else {
                // Argument order matters: anti-aliasing, filtering, scaling, cropping, stretching
                // and visible drive preset, record, PTZ, talk, spread and sound.
                setControlsEnabled(win.isAntiAliasing(),win.isFiltering(),win.isScaling(),win.isCropping(),win.isStretching(),win.isVisible());
                return;
            }
        }

    }

    private void setControlsEnabled(boolean presetEnabled, boolean recordEnabled, boolean ptzEnabled, boolean talkEnabled, boolean spreadEnabled, boolean soundEnabled) {
        if(!isLandscape){
            menuItem4Layout.setEnabled(ptzEnabled);
            // A visible control bar is taken to mean PTZ mode is open, so it is closed when PTZ
            // becomes unavailable.
            if (!ptzEnabled && controlBar.getVisibility() == View.VISIBLE) {
                // 当前在云台模式但上层禁用了控制，强制隐藏（退出控制页）
                exitPtzMode();
                menuItem4Layout.setEnabled(false);
            }
            if (!presetEnabled) {
                if (audioPermissionGranted) {
                    audioPermissionGranted = false;
                }
            }
            menuItem9Layout.setEnabled(recordEnabled);
            menuItem1Layout.setEnabled(talkEnabled);
            audioLayout.setEnabled(soundEnabled);
            if (soundEnabled) {
                if (audioOn) {
                    showSoundOn();
                } else {
                    showSoundOff();
                }
            } else {
                // Turning sound off resets audioOn, so re-enabling the control shows it off.
                audioOn = false;
                showSoundOff();
            }

            // When exactly one of dragging, alarmOutputActive and spreadActive is set, item 4
            // follows dragging and item 7 follows spreadActive. For example, alarm only disables
            // both. With two or more set, item 4 keeps the ptzEnabled value.
            if (dragging && !alarmOutputActive && !spreadActive) {
                menuItem4Layout.setEnabled(dragging);
                menuItem7Layout.setEnabled(spreadActive);
            } else if (!dragging && alarmOutputActive && !spreadActive) {
                menuItem4Layout.setEnabled(dragging);
                menuItem7Layout.setEnabled(spreadActive);
            } else if (!dragging && !alarmOutputActive && spreadActive) {
                menuItem4Layout.setEnabled(dragging);
                menuItem7Layout.setEnabled(spreadActive);
            }

            if (!dragging && !alarmOutputActive && !spreadActive) {
                menuItem4Layout.setEnabled(!dragging);
                menuItem7Layout.setEnabled(!spreadActive);
            }
        }

    }

// ==================== 分屏 ====================

    private void clearWindowHighlight(int windowNum) {
        // -1 means no window is selected.
        if (windowNum == -1) {
            return;
        }
        if (winIndexToId == null || !winIndexToId.containsKey("" + windowNum)) {
            return;
        }
        String winId = winIndexToId.get("" + windowNum);
        if (frameViews.containsKey(winId)) {
            frameViews.get(winId).setBackgroundResource(R.drawable.white_border);
            // The selection is reset only when the window's frame view exists.
            selectedWindow = -1;
        }
    }

    private void changeSplitMode(int mode) {
        // Once set, later calls only switch the first window's display mode: 1 while spreading, 0
        // otherwise.
        if(cloudDisabled){
            if (playWindows.size() > 0 && windowCount == 1) {
                if (spreadActive) {
                    playWindows.get(0).getPlayer().setDisplayMode(1);
                } else {
                    playWindows.get(0).getPlayer().setDisplayMode(0);
                }
            }
            return;
        }
        // 如果小窗口模式，并且没有全屏、多分屏，那直接return
        if ((1 == windowCount)&&(!dragging&&!spreadActive&&!alarmOutputActive)){
            return;
        }
        // Set before the rebuild so that repeated calls take the display-mode branch above.
        cloudDisabled = true;
        // Keeps the previous window count before it is overwritten below.
        defaultChannel = windowCount;
        pendingIndex = mode;
        if (backupChannelInfos != null) {
            if (backupChannelInfos.size() > 0) {
                backupChannelInfos.clear();
            }
            if (channelList2 != null) {
                for (FavoritesInfo ch : channelList2) {
                    // Field-by-field copies, so the backup survives channelList2 being cleared
                    // further down.
                    FavoritesInfo channel = new FavoritesInfo();
                    channel.setStreamType(ch.getStreamType());
                    channel.setPageNo(ch.getPageNo());
                    channel.setChannelNo(ch.getChannelNo());
                    channel.setDevice(ch.getDevice());
                    channel.setFlag(ch.getFlag());
                    channel.setChannelType(ch.getChannelType());
                    backupChannelInfos.add(channel);
                }
            }
        }

        // Always collapses to a single window, whatever mode is passed.
        windowCount = 1;
        if (!isLandscape) {
            channel1Icon.setBackgroundResource(R.drawable.channelx1);
            channel4Icon.setBackgroundResource(R.drawable.channelx4);
            channel9Icon.setBackgroundResource(R.drawable.channelx9);
            channel16Icon.setBackgroundResource(R.drawable.channelx16);
            if (windowCount == 1) {
                channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
            } else if (windowCount == 4) {
                channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
            } else if (windowCount == 9) {
                channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
            } else if (windowCount == 16) {
                channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
            }
        }

        closeAllWindows();
        applySplitLayout(windowCount);

        // Detaches renderers, surfaces and players from the old windows before they are released
        // and replaced.
        for (int i = 0; i < playWindows.size(); i++) {
            if (layoutIdBySlot.containsKey("" + (i + 1))) {
                String winId = layoutIdBySlot.get("" + (i + 1));
                if (glSurfaceViews.containsKey(winId)) {
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(winId);
                    if (glSurfaceView.getVisibility() == View.GONE) {
                        glSurfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }
            playWindows.get(i).setYuvRenderer(null);
            playWindows.get(i).setGlSurfaceView(null);
            playWindows.get(i).setStreamPlayer(null);
            playWindows.get(i).setErrorCode(-1);
            playWindows.get(i).setSurfaceView(null);
        }

        // Layouts have at most 16 slots. Every slot past the new count is hidden.
        for (int i = windowCount; i < 16; i++) {
            if (layoutIdBySlot.containsKey("" + (i + 1))) {
                String winId = layoutIdBySlot.get("" + (i + 1));
                if (glSurfaceViews.containsKey(winId)) {
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(winId);
                    if (glSurfaceView.getVisibility() == View.VISIBLE) {
                        glSurfaceView.setVisibility(View.GONE);
                    }
                }
            }
        }
        channelList2.clear();

        if (windowCount == 1) {

            for (int i = 0; i < windowCount; i++) {
                if (i < channelList.size()) {
                    FavoritesInfo info = new FavoritesInfo();
                    // Keeps whatever channel the current player shows. With no current player, the
                    // first channel is used. A current player with no channel adds nothing.
                    VideoRenderState win = getCurrentPlayer();
                    if(win!=null){
                        FavoritesInfo callback = win.getCallback();
                        if(callback!=null){
                            info.copyFrom(callback);
                            info.setPageNo(i + 1);
                            channelList2.add(info);
                        }
                    }else{
                        info.copyFrom(channelList.get(i));
                        info.setPageNo(i + 1);
                        channelList2.add(info);
                    }



                }
            }
        } else {
            // 多分屏，在窗口默认绑定的
            for (int i = 0; i < windowCount; i++) {
                if (i < channelList.size()) {
                    FavoritesInfo info = new FavoritesInfo();
                    info.copyFrom(channelList.get(i));
                    info.setPageNo(i + 1);
                    channelList2.add(info);
                }
            }
        }
        // 多分屏时使用子码流
        // 单屏时恢复默认码流（从设置中读取）
        if (windowCount == 1&&(!dragging&&!spreadActive&&!alarmOutputActive)) {
            // The saved default is used only when no drag, spread or alarm mode is active. If the
            // read fails, the previous streamType is kept.
            try {
                streamType = SettingDBManager.getInstance().getStreamType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        int bufferSize = streamType;
        if (windowCount > 1) {
            // Multi-window forces the substream (1).
            bufferSize = 1;
        }
        // Decoders are released before the list is cleared so no decoder outlives its window.
        for (VideoRenderState win : playWindows) {
            VideoDecoder videoDecoder = win.getFrameListener();
            if (videoDecoder != null) {
                videoDecoder.release();
                win.setFrameListener(null);
            }
        }
        playWindows.clear();
        // One fresh state per window, each bound by slot to its renderer and surface below.
        for (int i = 0; i < windowCount; i++) {
            VideoRenderState win = new VideoRenderState();
            playWindows.add(win);
        }
        for (VideoRenderState win : playWindows) {
            win.setBufferSize(bufferSize);

        }


        for (int i = 0; i < windowCount; i++) {
            if (layoutIdBySlot.containsKey("" + (i + 1))) {
                String winId = layoutIdBySlot.get("" + (i + 1));
                if (glSurfaceViews.containsKey(winId)) {
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(winId);
                    YuvFrameRenderer yuvFrameRenderer = yuvRenderers2.get(winId);
                    if (yuvFrameRenderer != null && glSurfaceView != null && playWindows != null &&playWindows.size()>i) {
                        playWindows.get(i).setYuvRenderer(yuvFrameRenderer);
                        playWindows.get(i).setGlSurfaceView(glSurfaceView);
                    }
                }
            }
        }
        updatePlayView();
        int channelSize = channelList2.size();

        // Channels beyond the window count are not played.
        if (channelList2.size() > windowCount) {
            channelSize = windowCount;
        }
        if (channelSize > 0) {
            for (int i = 0; i < channelSize; i++) {
                int pageNo = channelList2.get(i).getPageNo();
                // pageNo is 1-based. An entry whose page exceeds the window count is skipped.
                if (playWindows.size() >= pageNo ) {
                    VideoRenderState win = playWindows.get(pageNo - 1);
                    win.setCallback(channelList2.get(i));
                    win.setDeviceId(channelList2.get(i).getDevice().getId() );
                    win.setSessionId(channelList2.get(i).getChannelNo());
                    win.setErrorCode(-1);
                }
            }
        }

        selectedWindow = 1;

        pageViews = new ArrayList<>();
        pageCount = allChannels.size();
        // Five views are needed to match position % 5 in LoopPagerAdapter.
        for (int i = 0; i < 5; i++) {
            if (windowCount == 1) {
                View layout = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
                pageViews.add(layout);
            } else if (windowCount == 4) {
                View layout = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
                pageViews.add(layout);
            } else if (windowCount == 9) {
                View layout = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
                pageViews.add(layout);
            } else if (windowCount == 16) {
                View layout = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
                pageViews.add(layout);
            }
        }
        viewPager.setLastValue(-1);
        pagerAdapter = new LoopPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        // Fills leftNumber and leftPages, which are logged below.
        computePageCounts();
        LogHelper.i("dev_20170628","左滑可以 " + leftNumber + "次 ，右滑可以 " + leftPages + "次");
        bindPage(0);
        // 5000 % 5 is 0, so the pager opens on the view bound just above.
        viewPager.setCurrentItem(5000);
        // Forces the already instantiated pages to be rebuilt with the new views.
        pagerAdapter.notifyDataSetChanged();
        initChannelViews();
        if (windowCount > 1){
            if (selectedWindow > 0 && selectedWindow <= windowCount){
                selectWindow(selectedWindow);
            }else {
                selectWindow(1);
            }
        }else {
            selectWindow(1);
        }

        // Streams start only after every window has its channel, renderer and surface.
        startAllStreams();
    }
}
