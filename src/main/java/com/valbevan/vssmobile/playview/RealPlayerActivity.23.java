/*
 * Defines a live-play screen with split playback windows and a two-way talk feature. Pages come
 * from a fixed list of views shown through the pager adapter, and clicking a mapped view starts
 * playback in the window its id maps to. While the shared talking flag is set, a background thread
 * repeatedly reads microphone audio into one reused buffer and sends each full chunk to the device
 * id it was built with.
 */
package com.valbevan.vssmobile.playview;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.HashMap;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements 
	LogicRealPlayListener, LogicTalkListener 
{
	private int windowCount;
	private int selectedWindow = 0;
	
	boolean isRecording;
	private boolean alarmOutputActive;
	private boolean spreadActive;
	private boolean dragging;
	private boolean talking;
	
	HashMap<String, String> viewIdValues;

	private IndexViewPager viewPager;
	
	private int height;
	private int width;  
	
    static boolean autoSplit = true;
    
    private int frameCount;
    
    int ptzDragState;      
    private int pagerWidth;    		                                    
    private float currentZoom;
    float currentScale;
    float gestureStartY;
	PointF downPoint;
	PointF movePoint;
	
	int mode;//0 空闲 1 1个手指的拖运操作   2两个手指拖运操作  4选中操作   5切换分割状态  
	
	private float lastScale;
	boolean firstPlayerPending;
	
	int currentWindow;
	private float maxScale;
	float maxScaleFactor;
	
	boolean isScrolling;
	public float scaleStep;
	int currentWindowId;
	int i;
	
    private class PinchTouchListener implements View.OnTouchListener {
		boolean allowPageFlip = true;
		float lastSpan = 0.0f;
		float downY = 0.0f;

    }

    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        /**
         * The adapter keeps the given list itself, so its page count and pages follow that list.
         */
        public ViewPagerAdapter(List<View> views) {
            this.pageViews = views;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so each page view is attached to
            // the container only while the pager keeps it alive.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            // The view itself is the page key, which is why isViewFromObject can compare by
            // identity.
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        public void run() {
            try {
                audioRecord.startRecording();
                // The loop has no wait of its own and only ends when the talking flag is cleared
                // from another thread.
                while (talking) {
                    int number = audioRecord.read(audioBuffer, 0, 640);
                    // Only full 640-byte reads are sent; a short read such as 320, or an error
                    // code, is dropped and the loop reads again.
                    if (number == 640) {
                        // The same buffer is reused on every pass, so each send hands over the
                        // array that the next read will overwrite.
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from starting the recorder, ends the thread after
                // the stack trace is printed.
                e.printStackTrace();
            }
        }
    }

    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // Keys are the view id as a decimal string, so id 7 is looked up as "7".
            if (refreshButtonIndexes.containsKey("" + vid)) {
            	// A mapped value that does not parse as a number falls back to window 0.
            	int index = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get("" + vid), 0);
            	startPlayWindow(index);
            }
        }
    }
}
