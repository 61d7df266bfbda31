/*
 * Part of the live-play activity, which shows several video windows and handles the real-play and
 * talk callbacks from the mobile logic layer. In this part, a close button stops all live play,
 * but only when the view pager is not scrolling. A pager adapter serves a fixed list of page
 * views. A background thread streams microphone audio to a device in 640-byte chunks while the
 * talking flag stays set.
 */
package com.valbevan.vssmobile.playview;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.media.ThumbnailStore;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import java.nio.ByteBuffer;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener,
        LogicTalkListener {

    private int windowCount; //当前窗口数量
    int currentWindow; //当前窗口
    private float lastScale; //缩放级别

    private boolean isNewApi;
    private boolean hasRestarted;
    private Logic logic;
    private float currentZoom; //当前放大比例
    private AppPreferences settings; //配置文件
    private VideoDecoder decoderMain, decoderExtra;
    private Handler playHandler,messageHandler,snapshotHandler,messageHandler2,presetHandler;
    private boolean spreadActive;
    private boolean isPtzVisible;
    private SurfaceView mainSurfaceView;
    int denoiseValue; //降噪
    boolean firstPlayerPending;
    private boolean audioPermissionGranted;
    boolean exiting; //退出播放
    boolean isRecording; //是否开始录制
    boolean isMuted; //录像已从关键帧开始
    private int playMode;
    private int pendingPresetIndex; //预置点索引
    public long lastRefreshTime;

    List<VideoRenderState> playWindows; //窗口列表数据
    private int width,height;

    int index;

    VideoRenderState currentPlayer; //当前播放器


    //监听图片关闭
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewItemId = v.getId();
            switch (viewItemId) {
                //监听点击关闭按钮的id
                case R.id.realplayer_control_close_01:
                // Both close button ids share this one branch.
                case R.id.realplayer_control_closeimg:
                    // A null pager or a swipe still in progress refuses the close, so a drag
                    // cannot tear down every stream by accident.
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopRealPlayAll();
                        LogHelper.info("dbg_20180305", "可以关闭");
                    } else {
                        LogHelper.info("dbg_20180305", "不可以关闭");
                    }
                    break;
            }
        }
    }









    private class ViewPagerAdapter extends PagerAdapter {
        //存放待显示的view的集合
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, because instantiateItem returns that same view.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position in the same list, so the list must not shrink
            // between instantiateItem and destroyItem, or get() throws.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view is added directly; a view already attached to a parent cannot be
            // added again, so a position must be destroyed before it is re-instantiated.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    private class TalkRecordThread extends Thread {
        /**
         * Device id passed with every audio chunk sent.
         */
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // The loop reads the shared talking flag, so clearing it elsewhere ends the thread
                // after the current read returns.
                while (talking) {
                    int readLength = audioRecord.read(audioBuffer, 0, 640);
                    // Only full reads are sent: a read of 320 bytes, or a negative error code, is
                    // dropped and the loop reads again.
                    if (readLength == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the thread; the recorder is not stopped here.
                e.printStackTrace();
            }
        }
    }
}
