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

    private byte[] audioBuffer;
    private Boolean isRefreshing;
    private Logic logic;
    private Context m_context;
    private String scrollLock;
    private AudioRecord audioRecord;
    private boolean talking;
    private boolean isPtzVisible;

    private int playMode; // 0-家庭视图 1-本地视图

    private int windowCount; // 预览窗口数
    private int height;//播放器高度
    private int width;//播放器宽度

    List<VideoRenderState> playWindows;// 视频预览窗口状态对象
    HashMap<String, String> refreshButtonIndexes; // 刷新窗口按键对应索引
    HashMap<String, String> imageIndexReverse;  // 每个窗口对应Image数组的索引(反向查询)
    Hashtable<String, ImageView> imageViews; // 预览窗口数据镜像
    int i;
    boolean isScrolling;

    private IndexViewPager viewPager; // 预览内容面板

    private class PageChangeListener implements IndexViewPager.ChangeViewCallback {

        boolean isFlipping = false;
        boolean isLocked = false;

        @Override
        public void onSlideStart() {
            // Opens the window in which onPageSelected may act. onScrollIdle closes it again.
            isRefreshing = true;
            // 重置Image类型预览
            for (int i = 1; i <= windowCount; i++) {
                if (null == imageIndexReverse) {
                    continue;
                }
                if (i <= imageIndexReverse.size()) {
                    String key = imageIndexReverse.get("" + i);
                    ImageView imageView = imageViews.get(key);
                    if (null == imageView) {
                        try {
                            LogHelper.error("rpv", "error : 001");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    imageView.setVisibility(View.VISIBLE);
                    if (playWindows != null && (i - 1) < playWindows.size()) {
                        VideoRenderState videoRenderState = playWindows.get(i - 1);
                        if (videoRenderState != null && videoRenderState.getCallback() != null) {
                            byte[] imageData = videoRenderState.getImageData();
                            int width =  videoRenderState.getWidth();
                            int height =  videoRenderState.getHeight();
                            if (imageData != null && width > 0 && height > 0) {
                                // The last saved frame is shown as a still while the page slides.
                                // A window without a usable frame falls back to the grey surface
                                // colour.
                                Bitmap bitmap = decodeFrameToBitmap(imageData, videoRenderState.getOrientation(), width, height);
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    LogHelper.info("rpv_20170806", "该窗口正常显示图片 窗口 =" + i);
                                } else {
                                    LogHelper.info("rpv_20170806", "该窗口bmp 图片为空   通道显示灰色 窗口 =" + i);
                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                }
                            } else {
                                LogHelper.info("rpv_20170806", "该窗口有通道但是 没有保存下来的 图片数据   通道显示灰色  =" + i);
                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                            }
                        } else if (videoRenderState != null && videoRenderState.getCallback() == null) {
                            LogHelper.info("rpv_20170810", "该窗口没有通道显示灰色   =" + i);
                            imageView.setImageBitmap(null);
                            imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                        }
                    } else {
                        try {
                            LogHelper.error("rpv", "error : 002");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrolling(int arg0) {
            LogHelper.info("rpv_20170717", "InitView ");
            // Scaling is switched off for the whole scroll and only switched back on in
            // onScrollIdle.
            updateScaling(false);
            if (playWindows != null) {
                int index = 0;
                for (VideoRenderState videoRenderState : playWindows) {
                    index++;
                    if (videoRenderState != null && videoRenderState.getCallback() != null) {
                        SearchParam param = videoRenderState.getCallback();

                        String uuid = param.getDevice().getUuid();
                        String bid = param.getDevice().getLocalId();
                        int channelNo = param.getChannelNo();
                        String thumbnailPath = "";
                        // Family view looks thumbnails up by device uuid, and local view by the
                        // numeric local id, with 0 when it cannot be parsed. Any other playMode
                        // finds no thumbnail and the window goes grey.
                        if (playMode == 0 && uuid != null) {
                            //家庭视图
                            thumbnailPath = ThumbnailStore.getThumbnailPathByName(uuid, channelNo);
                        } else if (playMode == 1 && bid != null) {
                            //本地视图（实时预览）获取缓存图片的路径
                            thumbnailPath = ThumbnailStore.getThumbnailPath(NumberUtils.parseIntOrDefault(bid, 0), channelNo);
                        }

                        if (thumbnailPath != null) {
                            File mfile = new File(thumbnailPath);
                            if (mfile.exists()) {
                                Bitmap bitmap = BitmapUtils.decodeFile(thumbnailPath, RealPlayerActivity.this);
                                if (bitmap != null) {
                                    int byteCount = bitmap.getByteCount();//这张图的字节数
                                    int width = bitmap.getWidth();
                                    int height = bitmap.getHeight();
                                    // copyPixelsToBuffer fills exactly getByteCount() bytes in the
                                    // bitmap's own pixel format. array() then returns the buffer's
                                    // backing array without copying.
                                    ByteBuffer buffer = ByteBuffer.allocate(byteCount);
                                    bitmap.copyPixelsToBuffer(buffer);
                                    byte[] byteArray = buffer.array();
                                    // rgb2yuv output is read as planar 4:2:0, a full Y plane then
                                    // quarter-size U and V planes. For 640x480, lenY = 307200, U
                                    // and V are 76800 bytes each, and V starts at 384000. The
                                    // returned array must hold at least width*height*3/2 bytes or
                                    // the copies below throw.
                                    byte[] bytes = logic.rgb2yuv(byteArray, 1, width, height);
                                    int lenY = width * height;//y大小
                                    byte[] y = new byte[lenY];
                                    byte[] u = new byte[lenY / 4];
                                    byte[] v = new byte[lenY / 4];
                                    System.arraycopy(bytes, 0, y, 0, lenY);
                                    System.arraycopy(bytes, lenY, u, 0, u.length);
                                    System.arraycopy(bytes, lenY / 4 * 5, v, 0, v.length);

                                    videoRenderState.getStreamPlayer().setYuvData(y, u, v, height, width);
                                    if (imageIndexReverse != null && RealPlayerActivity.this.i <= imageIndexReverse.size()) {
                                        // Image views here are found by the callback's page
                                        // number, not by the loop position. The grey branches that
                                        // follow use the same key, except the no-callback branch,
                                        // which falls back to the loop position.
                                        String key = imageIndexReverse.get("" + videoRenderState.getCallback().getPageNo());
                                        ImageView imageView = imageViews.get(key);
                                        if (imageView == null) {
                                            continue;
                                        }
                                        imageView.setImageBitmap(bitmap);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    }
                                }
                            } else {
                                if (imageIndexReverse != null && index <= imageIndexReverse.size()) {
                                    String key = imageIndexReverse.get("" + videoRenderState.getCallback().getPageNo());
                                    ImageView imageView = imageViews.get(key);
                                    if (imageView == null) {
                                        continue;
                                    }
                                    imageView.setImageBitmap(null);
                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                }
                            }
                        } else {
                            if (imageIndexReverse != null && index <= imageIndexReverse.size()) {
                                String key = imageIndexReverse.get("" + videoRenderState.getCallback().getPageNo());
                                ImageView imageView = imageViews.get(key);
                                if (imageView == null) {
                                    continue;
                                }
                                imageView.setImageBitmap(null);
                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                            }
                        }
                    } else {
                        if (imageIndexReverse != null && index <= imageIndexReverse.size()) {
                            String key = imageIndexReverse.get("" + index);
                            ImageView imageView = imageViews.get(key);
                            if (imageView == null) {
                                continue;
                            }
                            imageView.setImageBitmap(null);
                            imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                        }
                    }
                }
            }

            refreshPreviews();
        }

        @Override
        public void onScrollIdle(int arg0) {
            isScrolling = false;
            for (int i = 1; i <= windowCount; i++) {
                // playWindows must hold at least windowCount entries or get(i - 1) throws. Only
                // windows with error code 1 are blanked to white.
                if (playWindows.get(i - 1).getErrorCode() == 1) {
                    if (null == imageIndexReverse) {
                        continue;
                    }
                    if (i <= imageIndexReverse.size()) {
                        String key = imageIndexReverse.get("" + i);
                        ImageView imageView = imageViews.get(key);
                        if (imageView == null) {
                            continue;
                        }
                        imageView.setImageBitmap(null);
                        imageView.setBackgroundColor(getResources().getColor(R.color.whiteff));
                    }
                }
            }
            isRefreshing = false;
            updateScaling(true);
        }

        @Override
        public void onScrollStart(int arg0, boolean mScrolling) {

            isScrolling = mScrolling;
            try {
                if (isPtzVisible) {
                    // A failure while loading channel config is caught here so that
                    // refreshPreviews below still runs.
                    loadChannelConfig();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The elapsed time of refreshPreviews is logged at error level so it shows up in
            // filtered logs.
            long lTime0 = System.currentTimeMillis();

            refreshPreviews();

            long lTime1 = System.currentTimeMillis();

            LogHelper.error("rpv_20170811", " 时间 = " + (lTime1 - lTime0));
        }

        @Override
        public void onPageSelected(int arg0, boolean mScrolling, boolean mLocked) {
            // scrollLock must be assigned before the first page change, since synchronizing on
            // null throws NullPointerException. isRefreshing is a boxed Boolean and must also be
            // non-null when read here.
            synchronized (scrollLock) {
                // Same % 5 folding as LoopPagerAdapter, so index names one of the five page views,
                // not the raw pager position.
                int index = arg0 % 5;
                isLocked = false;
                isFlipping = false;

                isFlipping = mScrolling;
                isLocked = mLocked;

                // Only a pure flip triggers slideLeft, and only a pure lock triggers
                // refreshWindows. Both flags set, or neither, does nothing, as does any call while
                // isRefreshing is false.
                if (isFlipping && !isLocked && isRefreshing) {
                    slideLeft(index);
                } else if (isLocked && !isFlipping && isRefreshing) {
                    refreshWindows(index);

                }
            }
        }

    }

    /**
     * 主页面适配器
     *
     */
    private class LoopPagerAdapter extends PagerAdapter {

        private int pendingRefreshCount = 0;
        private List<View> pageViews;

        public LoopPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            // A large fixed count lets the pager act as an endless loop. Positions are folded onto
            // five reusable views with % 5, so pageViews must hold at least five entries.
            return 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Must use the same % 5 mapping as instantiateItem so the view removed is the one that
            // was added for this position.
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
            // Setting the counter to the full page count makes the next 10000 getItemPosition
            // calls report POSITION_NONE, so every live page is rebuilt instead of kept. Each call
            // uses up one; after that the default answer returns.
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
            // refreshButtonIndexes maps a view id, as a string, to a window index. Ids not in the
            // map are ignored, and a value that does not parse starts window 0.
            if (refreshButtonIndexes.containsKey("" + id)) {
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

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                while (talking) {
                    // Reads fixed 640-byte chunks into the shared audioBuffer, which must be at
                    // least that large. Short reads and negative error codes are dropped, not
                    // sent. The loop stops only when talking turns false.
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
                    // Closing is refused while the pager is mid-scroll or not yet created, so
                    // playback is never stopped under a moving page.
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
