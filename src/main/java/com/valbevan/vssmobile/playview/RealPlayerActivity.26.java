/*
 * Live-view screen state for a video player that shows camera windows in swipeable pages and can
 * send microphone audio for two-way talk. Two pager adapters supply page views: one cycles five
 * views over a very large page count, and the other shows a fixed list once each. Click listeners
 * map a pressed button's id to a preview window to restart, or stop all playback when the pager is
 * not scrolling. A background thread reads 640-byte audio chunks into a shared buffer and passes
 * them to the logic layer while the talking flag stays set.
 */
package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioRecord;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.media.ThumbnailStore;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.NumberUtils;
import com.valbevan.vssmobile.view.IndexViewPager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    /**
     * Shared with TalkRecordThread, which fills it 640 bytes at a time, so it must hold at least
     * 640 bytes before talk starts.
     */
    private byte[] audioBuffer;
    private Boolean isRefreshing;
    private Logic logic;
    private Context m_context;
    private String scrollLock;
    private AudioRecord audioRecord;
    /**
     * Loop condition for TalkRecordThread; clearing it ends the send loop after the current read
     * returns.
     */
    private boolean talking;
    private boolean isPtzVisible;

    private int playMode; // 0-家庭视图 1-本地视图

    private int windowCount; // 预览窗口数
    private int height;//播放器高度
    private int width;//播放器宽度

    List<VideoRenderState> playWindows;// 视频预览窗口状态对象
    /**
     * Keys are view ids written as decimal strings and values are window indexes as strings, as
     * ChannelClickListener reads them.
     */
    HashMap<String, String> refreshButtonIndexes; // 刷新窗口按键对应索引
    HashMap<String, String> imageIndexReverse;  // 每个窗口对应Image数组的索引(反向查询)
    Hashtable<String, ImageView> imageViews; // 预览窗口数据镜像
    int i;
    boolean isScrolling;

    private IndexViewPager viewPager; // 预览内容面板

    private class PageChangeListener implements IndexViewPager.ChangeViewCallback {

        boolean isFlipping = false;
        boolean isLocked = false;






    }

    /**
     * 主页面适配器
     *
     */
    private class LoopPagerAdapter extends PagerAdapter {

        /**
         * Number of upcoming getItemPosition calls that must report POSITION_NONE so attached
         * pages get rebuilt.
         */
        private int pendingRefreshCount = 0;
        private List<View> pageViews;

        public LoopPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            // A large fixed count lets the user keep swiping in either direction while only five
            // real views are reused.
            return 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Position 7 maps to view 2 and position 12 also maps to view 2, so pageViews needs at
            // least five entries and fewer than five pages may be attached at once, or one view
            // would be added to the container twice.
            final int index = (position % 5);
            container.removeView(pageViews.get(index));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final int index = (position % 5);
            View view = pageViews.get(index);
            container.addView(view);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Setting the counter to 10000 makes every following getItemPosition call return
            // POSITION_NONE, so each attached page is removed and instantiated again.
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

    private class ChannelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The numeric id is turned into a string key to match how the map is filled.
            if (refreshButtonIndexes.containsKey("" + id)) {
                // A stored value that does not parse as a number falls back to window 0.
                int index = NumberUtils.parseIntOrDefault(refreshButtonIndexes.get("" + id), 0);
                startPlayWindow(index);
            }
        }
    }

    // 预览视图适配器
    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {

            // Unlike LoopPagerAdapter, each position is a direct index into the list, with no
            // wrap-around.
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(pageViews.get(position));

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(pageViews.get(position));

            return pageViews.get(position);
        }
    }



    private class TalkRecordThread extends Thread {

        private int did;

        /**
         * Device id passed to every sendTalkData call for this thread.
         */
        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                // Recording has to start before the first read; an AudioRecord that is not set up
                // throws here, and the catch below ends the thread.
                audioRecord.startRecording();
                while (talking) {
                    // Short reads and negative error codes are dropped, so only full 640-byte
                    // chunks are sent; the same buffer is overwritten on each pass.
                    int len = audioRecord.read(audioBuffer, 0, 640);
                    if (len == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("rpv_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Closing is refused while the pager is mid-scroll or not yet created, and
                    // only a log line records the refusal.
                    if (viewPager != null && (!viewPager.getScrollingState())) {
                        stopRealPlayAll();
                        LogHelper.info("rpv_20180305", "可以关闭");


                    } else {
                        LogHelper.info("rpv_20180305", "不可以关闭");


                    }
                    break;
            }
        }
    }

}
