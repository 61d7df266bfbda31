/*
 * Live video activity that receives real-play and talk callbacks from the logic layer. It keeps
 * per-window render state, a pager of page views, eight direction pointer images, and zoom and
 * gesture fields. The nested pager adapter shows a fixed list of views, one per page. The talk
 * thread starts the activity's audioRecord and, while talking stays true, reads audio into
 * audioBuffer and sends each full chunk to logic.sendTalkData for one device id.
 */
package com.valbevan.vssmobile.playview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 实时视频Activity
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    /**
     * Static, so its value is shared by every instance of this activity.
     */
    static boolean autoSplit = true;
    private float currentZoom;
    private int height;
    private int width;
    private String channelName;
    private String channelLock;
    private List<View> pageViews; // 视图列表
    boolean firstPlayerPending;

    List<VideoRenderState> playWindows;// 所有通道信息

    private Logic logic;

    ImageView pointerLeftUp;                                    //左上

    ImageView pointerUp;                                        //上
    ImageView pointerRightUp;                                   //右上

    ImageView pointerLeft;
    ImageView pointerRight;
    ImageView pointerLeftDown;
    ImageView pointerDown;
    ImageView pointerRightDown;
    int mode;
    RelativeLayout pointerLayout;
    private int frameWidth;
    private int frameHeight;
    private int pagerWidth;
    private int frameCount;
    private float maxZoomStep;
    int i;
    int pointerDirection;
    float gestureStartY;

    private IndexViewPager viewPager;

    /**
     * Each page is an existing view from the list. Pages are not created or inflated, only
     * attached to and detached from the container.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is returned as the page key, so isViewFromObject can compare by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * The did passed in at construction is the device id sent with every chunk of talk audio.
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
                // The flag is only checked between reads, so the loop ends after the read in
                // progress returns.
                while (talking) {
                    int length = audioRecord.read(audioBuffer, 0, 640);
                    // Short reads and negative error results are dropped, so only 640-element
                    // chunks reach sendTalkData.
                    if (length == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from startRecording, ends the thread after the
                // trace is printed.
                e.printStackTrace();
            }

        }
    }










}
