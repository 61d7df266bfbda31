/*
 * Real-time playback screen that shows channels in paged play windows and relays two-way talk
 * audio, acting as both the real-play listener and the talk listener. The channel lists and maps
 * link a channel's string key, its SearchParam and its integer position, while the Hashtable and
 * HashMap pairs hold per-window views under string keys. TalkRecordThread reads the shared
 * audioRecord into the shared audioBuffer and passes each chunk to logic for as long as the shared
 * talking flag stays true. ViewPagerAdapter serves pages built beforehand, and PageChangeListener
 * reacts to page switches.
 */
package com.valbevan.vssmobile.playview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.ThumbnailPaths;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.NumberUtils;
import com.valbevan.vssmobile.view.IndexViewPager;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 实时播放
 */

public class RealPlayerActivity extends BaseActivity implements
        LogicRealPlayListener, LogicTalkListener {

    private IndexViewPager viewPager;
    private int playMode;                                                   // 0-按uuid取缩略图，1-按设备号取缩略图
    List<VideoRenderState> playWindows;
    private List<SearchParam> allChannels;
    private HashMap<String, SearchParam> allChannelMap;
    /**
     * Maps a channel key to its position, and allChannelKeys maps the position back, so an entry
     * added to one needs its mirror in the other for lookups to round-trip.
     */
    private HashMap<String, Integer> allChannelIndex;
    private HashMap<Integer, String> allChannelKeys;
    List<SearchParam> channelList;
    private HashMap<String, SearchParam> channelMap;
    private HashMap<String, Integer> channelIndex;
    private HashMap<Integer, String> deviceKeyByIndex;                     //通过小的index来获取设备的 deviceKey
    private int windowCount;                                                // 播放窗口数量
    int i;
    int leftPages;
    int leftNumber;
    Hashtable<String, View> windowViews;
    HashMap<String, String> idByWindowIndex;
    Hashtable<String, ImageView> windowImageViews;
    HashMap<String, String> imageIdByIndex;
    Hashtable<String, TextView> detailTextViews;
    HashMap<String, String> detailIdByIndex;
    Hashtable<String, ImageButton> refreshButtons;
    HashMap<String, String> refreshIdByIndex;
    Hashtable<String, ProgressBar> progressBars2;
    HashMap<String, String> progressBarKeys;
    Hashtable<String, ImageView> channelImages;
    HashMap<String, String> channelImageKeys;

    /**
     * Streams microphone audio for one device id until talking becomes false.
     */
    private class TalkRecordThread extends Thread {
        private int did;
        
        public TalkRecordThread(int did) {
            this.did = did;
        }
        
        @Override
        public void run() {
            try {
                // Recording must start before the first read, or read returns an error code
                // instead of samples.
                audioRecord.startRecording();
                
                // The flag is checked only once per pass, so the thread can run up to one more
                // blocking read after talking is cleared.
                while (talking) {
                    // Only complete 640-byte reads are sent: a short read such as 320 bytes, or a
                    // negative error code, is dropped and the loop reads again.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);

                    }
                }
            }
            catch (Exception e) {
                // Any failure, such as startRecording throwing, prints the trace and ends the
                // thread.
                e.printStackTrace();
            }
        }
    }

    /**
     * Every page view exists before the adapter is built, so paging only attaches and detaches
     * them.
     */
    private class ViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        
        private List<View> pageViews;
        
        public ViewPagerAdapter(List<View> pages) {
            this.pageViews = pages;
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
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * ViewPager屏幕切换事件
     */
    private class PageChangeListener implements IndexViewPager.OnPageSwitchListener {
        
        /**
         * new String() makes a distinct object, unlike an interned literal, so it can serve as a
         * lock private to this listener.
         */
        String lock = new String();

    }
}
