/*
 * Holds the state of a live-video playback screen: play windows laid out in up to four rows of
 * frames, dropdown selectors for resolution, bit rate, bit rate control and quality, two video
 * decoders, and string-keyed tables of GL surfaces, renderers and image views. The activity takes
 * real-play and talk callbacks from the logic layer. Its inner classes share the activity's
 * fields: the talk thread loops while the `talking` flag is set and sends microphone data through
 * `logic`, while the click listeners turn a button's id into a window index for `startPlayWindow`
 * or call `stopRealPlayAll`.
 */
package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ResolutionMap;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONObject;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    private boolean isNewApi;
    int denoiseValue;
    private float maxZoomStep;

    List<VideoRenderState> playWindows;
    private Context m_context;
    private int windowCount;//播放窗口数量
    private LinearLayout playRow1;//播放窗口布局1
    private LinearLayout playRow2;//播放窗口布局2
    private LinearLayout playRow3;//播放窗口布局3
    private LinearLayout playRow4;//播放窗口布局4
    private ArrayList<FrameLayout> playFrames;//播放窗口布局
    private SurfaceView mainSurfaceView;

    private Logic logic;

    private PopupWindow dropdownPopup;//下拉框

    private TextView resolutionText;//分辨率文本
    private String[] resolutionOptions;//分辨率数组
    private TextView bitRateText2;//码率文本
    private String[] bitRateOptions;//码率数组
    private TextView bitRateControlText2;//码流控制文本
    private String[] bitRateControlOptions;//码流控制数组
    private TextView qualityLabel;//画质标签
    private TextView qualityText;//画质文本
    private String[] qualityOptions;//画质数组


    /**
     * 当前所属设备json
     */
    private JSONObject deviceInfoJson;
    /**
     * 当前所属设备编码方式
     */
    private String videoStandard;
    /**
     * 当前所属设备码流控制方式
     */
    private String bitRateControl;

    private VideoDecoder decoderMain ;

    private VideoDecoder decoderExtra ;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    Hashtable<String, ImageView> imageViews;
    HashMap<String, String> imageIndexReverse;
    int i;

    private int frameWidth;
    private int frameHeight;

















    /**
     * 对讲录音线程，采集音频数据并发送到设备
     */
    private class TalkRecordThread extends Thread {

        /**
         * Device id passed to every `sendTalkData` call made by this thread.
         */
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        /**
         * Starts recording, then reads blocks of 640 elements until `talking` turns false, so
         * another thread stops the loop by clearing that flag.
         */
        public void run() {
            try {
                audioRecord.startRecording();
                while (talking) {
                    // Blocks until up to 640 elements are filled into the shared `audioBuffer`.
                    int bufferReadResult = audioRecord.read(audioBuffer, 0,
                            640);
                    // Only a full block is sent; a short read or a negative error code is dropped
                    // and the loop reads again.
                    if (bufferReadResult == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = "+audioBuffer.length);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * viewpager适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> views) {
            super();
            pageViews = views;
        }

        /**
         * Position indexes `pageViews` directly, so it must match the view that `instantiateItem`
         * added at that position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the item key, which is why `isViewFromObject` can
            // compare by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Keys are view ids as decimal strings; for example a button with id 42 is looked up
            // as "42", and its stored value is parsed to a window index that falls back to 0.
            // Views with unmapped ids are ignored.
            if (refreshButtonIndexes.containsKey(id + "")) {
                int index = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get(id + ""), 0);
                startPlayWindow(index);
            }
        }
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both close controls share one action.
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Closing is refused while the pager is absent or reports that it is
                    // scrolling, and nothing is stopped in that case.
                    if (viewPager == null || viewPager.getScrollingState()) {
                        LogHelper.info("dbg_20180305", "不可以关闭");
                        return ;
                    }
                    stopRealPlayAll();
                    LogHelper.info("dbg_20180305", "可以关闭");
                    break;
            }
        }
    }

}
