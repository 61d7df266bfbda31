/*
 * Screen for live video playback and two-way talk that receives playback and talk callbacks
 * through the two listener interfaces it implements. Channel pages are shown in an endless-looking
 * pager that maps a very large position range onto a small, fixed set of page views. Per-slot
 * state, such as GL surfaces, renderers, images and progress-bar keys, is held in maps keyed by
 * string. While the talking flag is set, a background thread streams microphone audio to the logic
 * layer for one device.
 */
package com.valbevan.vssmobile.playview;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    /**
     * Static, so it is shared by every instance of this activity and starts as true.
     */
    static boolean autoSplit = true;
    int streamType;
    private ImageView channel1Icon;
    private ImageView channel4Icon;
    private ImageView channel9Icon;
    private ImageView channel16Icon;
    private IndexViewPager viewPager;
    private List<View> pageViews;
    private LoopPagerAdapter pagerAdapter;
    private boolean alarmOutputActive;
    private int selectedWindow = 0;
    boolean isRecording;
    boolean cloudDisabled;
    private boolean talking;
    private boolean isLandscape;
    private boolean dragging;
    private boolean spreadActive;
    private int pageCount;
    private List<SearchParam> allChannels;
    List<SearchParam> channelList;
    /**
     * Hashtable is synchronized and rejects null keys and null values, so every slot key and view
     * stored here must be non-null.
     */
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    private int pendingIndex;
    private int windowCount;
    boolean firstPlayerPending;
    HashMap<String, String> layoutIdBySlot;
    int index;
    int leftPages;
    private int defaultChannel;
    int leftNumber;
    /**
     * Adapter that reports 10000 positions but backs them with page views picked by position % 5,
     * so pageViews must hold at least five entries; for example, position 7 uses view 2.
     */
    private class LoopPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private List<View> pageViews;

        private int pendingRefreshCount = 0;

        public LoopPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same modulo as instantiateItem so the view removed is the one that was
            // added for this position.
            int pageIndex = position % 5;
            container.removeView(pageViews.get(pageIndex));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int pageIndex = position % 5;
            View view = pageViews.get(pageIndex);
            container.addView(view);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sets the counter to 10000, so the next getItemPosition calls report POSITION_NONE
            // and the pager rebuilds the pages it is showing.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call uses up one forced refresh; once the counter reaches zero, the default
            // answer from the base class is returned.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE; // 强制刷新
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

        @Override
        public int getCount() {
            return 10000;
        }
    }
    List<VideoRenderState> playWindows;
    List<SearchParam> channelList2;
    Hashtable<String, ImageView> channelImages;
    HashMap<String, String> progressBarKeys;





    /**
     * Captures microphone audio for the device id given and sends it in fixed-size blocks through
     * the logic layer.
     */
    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // The loop only ends once another thread sets talking to false.
                while (talking) {
                    int size = audioRecord.read(audioBuffer, 0, 640);
                    // Only full 640-element reads are sent; short reads and negative error codes
                    // are dropped.
                    if (size == 640) {
                        logic.sendTalkData(this.did, audioBuffer);
                        LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as one from startRecording, ends the thread after its stack
                // trace is printed.
                e.printStackTrace();
            }
        }
    }
}
