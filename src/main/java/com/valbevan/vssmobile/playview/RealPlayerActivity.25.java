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
    private HashMap<String, Integer> allChannelIndex;
    private HashMap<Integer, String> allChannelKeys;
    List<SearchParam> channelList;
    private HashMap<String, SearchParam> channelMap;
    private HashMap<String, Integer> channelIndex;
    /**
     * Keys start at 1 and follow the play list order that channelIndex positions refer to.
     */
    private HashMap<Integer, String> deviceKeyByIndex;                     //通过小的index来获取设备的 deviceKey
    private int windowCount;                                                // 播放窗口数量
    int i;
    int leftPages;
    int leftNumber;
    Hashtable<String, View> windowViews;
    /**
     * Each window index, as a string from "1" to windowCount, maps to an id key into windowViews;
     * the other id-by-index maps pair with their Hashtables the same way.
     */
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
     * Records microphone audio and sends it as talk data for the device id passed in, until
     * talking is cleared.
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
                
                // The loop runs until talking is cleared elsewhere; any exception ends the thread,
                // and it is not restarted here.
                while (talking) {
                    // Only full 640-unit reads are sent. A partial or failed read is dropped, and
                    // the loop reads again.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);

                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt page views instead of creating them on demand.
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
            // The same view instance is added again on every instantiate, so it must have been
            // removed by destroyItem first. Adding a view that already has a parent throws
            // IllegalStateException.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key.
            return arg0 == arg1;
        }
    }

    /**
     * ViewPager屏幕切换事件
     */
    private class PageChangeListener implements IndexViewPager.OnPageSwitchListener {
        
        /**
         * new String() makes a fresh object, so this monitor belongs only to this listener and is
         * never shared with an interned literal.
         */
        String lock = new String();

        /**
         * Prepares the neighbouring page after a swipe. All windows are first reset to a gray,
         * empty state; then each window mapped to a channel gets that channel's thumbnail, or its
         * device name and channel number.
         */
        private void refreshSidePages() {
            // Calls on the same listener run one at a time, so two swipes cannot reset and repaint
            // the windows at the same time.
            synchronized (lock) {
                //根据当前页计算上一页，下一页（共缓存5页）
                int pageIndex = viewPager.getCurrentItem() % 5;
                // Pages cycle through 5 cached slots. currentItem 10 gives slot 0, previous 4,
                // next 1; currentItem 14 gives slot 4, previous 3, next 0.
                final int lastPageIndex = (pageIndex - 1) == -1 ? 4 : (pageIndex - 1);
                final int nextPageIndex = (pageIndex + 1) == 5 ? 0 : (pageIndex + 1);

                LogHelper.info("dbg_20170717", "InitView  leftNumber = " + leftNumber);
                // The next page is prepared only while leftNumber is positive; the previous page
                // below depends on leftPages in the same way.
                if (leftNumber > 0) {
                    //把下一页加入缓存
                    bindExtraPage(nextPageIndex);
                    //初始化所有的详细信息界面 imageButton... progressBar 图片 文字
                    for (int i = 1; i <= windowCount; i++) {
                            //刷新按钮
                            if (refreshIdByIndex != null && refreshButtons != null){
                                // Hashtable.get throws NullPointerException on a null key, so
                                // every window index from 1 to windowCount must have an entry in
                                // refreshIdByIndex, and likewise in the other id-by-index maps
                                // used below.
                                ImageButton imageButton = refreshButtons.get(refreshIdByIndex.get(i + ""));
                                if (imageButton != null && imageButton.getVisibility() == View.VISIBLE) {
                                    imageButton.setVisibility(View.GONE);
                                }
                            }
                        if (progressBarKeys != null && progressBars2 != null) {
                            ProgressBar progressBar1 = progressBars2.get(progressBarKeys.get(i + ""));
                                //进度条
                                if (progressBar1 != null && progressBar1.getVisibility() == View.VISIBLE) {
                                    progressBar1.setVisibility(View.GONE);
                                }
                            }
                        if (channelImageKeys != null && channelImages != null) {
                            ImageView imageView = channelImages.get(channelImageKeys.get(i + ""));
                                //背景图片
                                if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                        if (detailIdByIndex != null && detailTextViews != null) {
                            TextView textView = detailTextViews.get(detailIdByIndex.get(i + ""));
                                if (textView != null && textView.getVisibility() == View.VISIBLE) {
                                    textView.setText("");
                                    textView.setVisibility(View.GONE);
                                }
                            }
                        if (imageIdByIndex != null && windowImageViews != null) {
                            ImageView imageView1 = windowImageViews.get(imageIdByIndex.get(i + ""));
                                if (imageView1 != null) {
                                    imageView1.setImageBitmap(null);
                                    // Every window is grayed and cleared before the channels are
                                    // painted, so a window that gets no channel below stays blank
                                    // rather than keeping the picture from the old page.
                                    imageView1.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                    LogHelper.error("dbg_20170806", "灰色  窗口 = " + (i));
                                }
                            }

                        // Every window gets the white border back, including windows that had
                        // another border before the swipe.
                        if (idByWindowIndex != null && idByWindowIndex.containsKey(i + "")) {
                                //设置白色的边框
                                String widowId = idByWindowIndex.get(i + "");
                                if (windowViews.containsKey(widowId)){
                                    windowViews.get(widowId).setBackgroundResource(R.drawable.white_border);
                                }
                            }
                        }

                    // Maps a window index, starting at 1, to a channel key. It stays empty when no
                    // branch below applies, and then only the reset above is visible.
                    HashMap<Integer, String> deviceIdKeyMap = new HashMap<>();
                        // 遍历播放窗口，取最后一个有会话的窗口
                        String ipDeviceChannel = null;
                        for (VideoRenderState playWindow : playWindows) {
                            if (playWindow.getSessionId() > 0) {
                                ipDeviceChannel = playWindow.getDeviceId() + "_" + playWindow.getSessionId();
                        }
                    }
                        //根据通道查找
                        if (ipDeviceChannel != null) {
                            SearchParam searchParam = channelList.get(channelList.size() - 1);
                            // maxPageIndex is the position of the play list's last channel within
                            // all channels. Below it, the next page is taken from the play list;
                            // at it, from all channels.
                            int maxPageIndex = allChannelIndex.get(searchParam.getDevice().getHost() + "_" + searchParam.getChannelNo());
                            // Both lookups unbox an Integer into an int, so the key must be
                            // present or this throws NullPointerException. The key is built as
                            // deviceId + "_" + sessionId here but as host + "_" + channelNo for
                            // maxPageIndex, so the two forms must name the same entries.
                            int myindex = allChannelIndex.get(ipDeviceChannel);
                            if (myindex < maxPageIndex) {
                                LogHelper.info("dbg_20170615", "播放列表内滑动");
                                int oric = channelIndex.get(ipDeviceChannel);
                                // Clamp to the end of the play list: windowCount 4, oric 3 and 10
                                // channels take keys 4 to 7; with only 5 channels, 3 + 4 > 5, so
                                // the last four keys, 2 to 5, are taken instead.
                                if (windowCount + oric > channelMap.size()) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        // deviceKeyByIndex is read as 1-based: with j running from
                                        // 1, size - windowCount + j ends exactly at size.
                                        String deviceKey = deviceKeyByIndex.get(channelList.size() - windowCount + j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                }
                            } else if (windowCount + oric <= channelMap.size()) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = deviceKeyByIndex.get(oric + j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                    }
                                }
                            } else if (myindex == maxPageIndex) {
                                LogHelper.info("dbg_20170615", "所有通道列表内滑动" + myindex + "_" + maxPageIndex);
                                // Same clamp over the full channel list. windowCount 4, myindex 8
                                // and 10 channels give 10 - 4 + j, that is keys 7 to 10. A myindex
                                // past maxPageIndex matches neither branch and leaves
                                // deviceIdKeyMap empty.
                                if (windowCount + myindex > allChannels.size()) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = allChannelKeys.get(allChannels.size() - windowCount + j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                }
                            } else if ((windowCount + myindex) <= allChannelMap.size()) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = allChannelKeys.get(myindex + j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                    }
                                }
                            }
                        //根据通道找对应的图片和背景颜色
                            Iterator<Map.Entry<Integer, String>> iterator = deviceIdKeyMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, String> entry = iterator.next();
                                Integer index = entry.getKey();
                                String deviceKey = entry.getValue();
                                // Views are looked up by the window index, not the channel; a
                                // window whose channel has no SearchParam keeps the reset state.
                                ImageView imageView = windowImageViews.get(imageIdByIndex.get(index + ""));
                                TextView textView = detailTextViews.get(detailIdByIndex.get(index + ""));
                                SearchParam searchParam1 = allChannelMap.get(deviceKey);
                            if (searchParam1 != null) {
                                String uuid = searchParam1.getDevice().getUuid();
                                String devNo = searchParam1.getDevice().getDeviceNo();
                                String devName = searchParam1.getDevice().getDeviceName();
                                    int chn = searchParam1.getChannelNo();
                                    String path = "";
                                    // playMode 0 finds the thumbnail by uuid, 1 by device number.
                                    // A device number that does not parse falls back to 0. Any
                                    // other mode leaves path at its initial value.
                                    if (playMode == 0) {
                                    if (uuid != null) {
                                        path = ThumbnailPaths.getThumbnailPathByName(uuid, chn);
                                    }
                                } else if (playMode == 1) {
                                    if (devNo != null) {
                                        path = ThumbnailPaths.getThumbnailPath(NumberUtils.parseIntOrDefault(devNo, 0), chn);
                                    }
                                }
                                // A null path skips the file check and goes straight to the
                                // name-and-channel text.
                                if (path != null) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // The file can exist and still fail to load, so a null
                                        // bitmap falls back to the same text as a missing file.
                                        Bitmap pwiBar = BitmapUtils.loadBitmap(path, RealPlayerActivity.this);
                                        if (pwiBar != null) {
                                        if (imageView != null) {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(pwiBar);
                                            // FIT_XY stretches the thumbnail to fill the window
                                            // whatever its aspect ratio.
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            if (textView != null) {
                                                textView.setVisibility(View.GONE);
                                            }
                                        } else {
                                            LogHelper.error("dbg", "实时预览，左右滑动的时候 显示背景图的imageView 为空");
                                        }
                                        } else {
                                        // 缩略图加载失败的时候
                                            if (textView != null) {
                                                if (devName != null) {
                                                //设置背景色
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    LogHelper.error("dbg_20170806", "灰色  窗口 = " + index);
                                                }
                                                    textView.setVisibility(View.VISIBLE);
                                                textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                                } else {
                                                LogHelper.error("dbg", "实时预览，左右滑动的时候 显示通道的textView 为空");
                                                }
                                            }
                                        }
                                    } else {
                                    //没有缩略图的时候就显示 设备名称
                                        if (textView != null) {
                                            if (devName != null) {
                                                //设置背景色
                                            if (imageView != null) {
                                                imageView.setImageBitmap(null);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                LogHelper.error("dbg_20170806", "灰色  窗口 = " + index);
                                            }
                                                textView.setVisibility(View.VISIBLE);
                                            textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                            } else {
                                                LogHelper.error("dbg", "实时预览，左右滑动的时候 显示通道的textView 为空");
                                            }
                                        }
                                    }
                                } else {
                                        // Reached when no thumbnail path could be built for the
                                        // channel.
                                        if (textView != null) {
                                            if (devName != null) {
                                                //设置背景色
                                            if (imageView != null) {
                                                imageView.setImageBitmap(null);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                LogHelper.error("dbg_20170806", "灰色  窗口 = " + index);
                                            }
                                                textView.setVisibility(View.VISIBLE);
                                            textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                            } else {
                                                try {
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                }
                                                textView.setVisibility(View.VISIBLE);
                                                // With no device name, only the channel number is
                                                // shown after a blank line, so the text keeps the
                                                // same two-line layout.
                                                textView.setText(" \n" + getResources().getText(R.string.home_chn) + " " + chn);
                                                } catch (Resources.NotFoundException e) {
                                                    e.printStackTrace();
                                                    LogHelper.error("dbg", "异常 = 没有设备名称");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reached when no play window has a session id above 0, so there is no
                            // channel to count the next page from.
                            LogHelper.error("dbg", "显示下一页的通道出错");
                        }
                    }
                LogHelper.info("dbg_20170717", "InitView  rightNumber = " + leftPages);
                // The log labels this count rightNumber, but it is leftPages that gates the
                // previous page.
                if (leftPages > 0) {
                        //把上一页加入缓存
                    bindExtraPage(lastPageIndex);
                    //初始化所有的界面 显示成初始化的界面 详细信息
                    for (int i = 1; i <= windowCount; i++) {
                        //刷新按钮
                            if (refreshIdByIndex != null && refreshButtons != null) {
                                ImageButton imageButton = refreshButtons.get(refreshIdByIndex.get(i + ""));
                                if (imageButton != null && imageButton.getVisibility() == View.VISIBLE) {
                                    imageButton.setVisibility(View.GONE);
                                }
                            }
                        if (progressBarKeys != null && progressBars2 != null) {
                            ProgressBar progressBar1 = progressBars2.get(progressBarKeys.get(i + ""));
                                //进度条
                                if (progressBar1 != null && progressBar1.getVisibility() == View.VISIBLE) {
                                    progressBar1.setVisibility(View.GONE);
                                }
                            }
                        if (channelImageKeys != null && channelImages != null) {
                            ImageView imageView = channelImages.get(channelImageKeys.get(i + ""));
                                //背景图片
                                if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                        if (detailIdByIndex != null && detailTextViews != null) {
                            TextView textView = detailTextViews.get(detailIdByIndex.get(i + ""));
                                if (textView != null && textView.getVisibility() == View.VISIBLE) {
                                    textView.setText("");
                                    textView.setVisibility(View.GONE);
                                }
                            }
                        if (imageIdByIndex != null && windowImageViews != null) {
                            ImageView imageView1 = windowImageViews.get(imageIdByIndex.get(i + ""));
                                if (imageView1 != null) {
                                    imageView1.setImageBitmap(null);
                                    imageView1.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                    LogHelper.error("dbg_20170806", "灰色  窗口 = " + (i));
                                }
                            }

                        if (idByWindowIndex != null && idByWindowIndex.containsKey(i + "")) {
                                //设置白色的边框
                                String widowId = idByWindowIndex.get(i + "");
                                if (windowViews.containsKey(widowId)){
                                    windowViews.get(widowId).setBackgroundResource(R.drawable.white_border);
                                }
                            }
                        }

                        HashMap<Integer, String> deviceIdKeyMap = new HashMap<>();
                        // 遍历播放窗口，取第一个有会话的窗口
                        String ipDeviceChannel = null;
                        for (VideoRenderState playWindow : playWindows) {
                            if (playWindow.getSessionId() > 0) {
                                // No break, so the last window with a live session anchors the
                                // next page; the previous-page block below uses the first one
                                // instead.
                                ipDeviceChannel = playWindow.getDeviceId() + "_" + playWindow.getSessionId();
                                // Stop at the first window with a live session, so the previous
                                // page is counted back from the leftmost playing channel.
                                break;
                            }
                        }
                        //根据通道查找
                        if (ipDeviceChannel != null) {
                            //获取通道列表-0 的 位置
                            SearchParam searchParam = channelList.get(0);
                            // minPageIndex is the position of the play list's first channel within
                            // all channels. Above it, the previous page is taken from the play
                            // list; otherwise, from all channels.
                            int minPageIndex = allChannelIndex.get(searchParam.getDevice().getHost() + "_" + searchParam.getChannelNo());
                            int myindex = allChannelIndex.get(ipDeviceChannel);
                            if (myindex > minPageIndex) {
                                LogHelper.info("dbg_20170615", " 二级列表中滑动 ");
                                int oric = channelIndex.get(ipDeviceChannel);
                                // Clamp to the start of the play list: windowCount 4 and oric 9
                                // take keys 5 to 8 (oric - windowCount + j - 1). With oric 4 or
                                // less, 4 - 4 <= 0, so keys 1 to 4 are taken.
                                if (oric - windowCount <= 0) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = deviceKeyByIndex.get(j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                }
                            } else if (oric - windowCount > 0) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = deviceKeyByIndex.get(oric - windowCount + j - 1);
                                        deviceIdKeyMap.put(j, deviceKey);
                                    }
                                }
                            } else {
                                LogHelper.info("dbg_20170615", " 一级列表中滑动 " + myindex + "_" + minPageIndex);
                                if (myindex - windowCount > 0) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        // Same as the play-list case over all channels:
                                        // windowCount 4 and myindex 9 take keys 5 to 8. When
                                        // myindex is 4 or less, the first windowCount keys are
                                        // used.
                                        String deviceKey = allChannelKeys.get(myindex - windowCount + j - 1);
                                        deviceIdKeyMap.put(j, deviceKey);
                                }
                            } else if (myindex - windowCount <= 0) {
                                    for (int j = 1; j <= windowCount; j++) {
                                        String deviceKey = allChannelKeys.get(j);
                                        deviceIdKeyMap.put(j, deviceKey);
                                    }
                                }
                            }
                        }

                        //根据通道找对应的图片和背景色
                        Iterator<Map.Entry<Integer, String>> iterator = deviceIdKeyMap.entrySet().iterator();
                        // This runs even without a live session; deviceIdKeyMap is then empty and
                        // nothing is painted.
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, String> entry = iterator.next();
                            Integer index = entry.getKey();
                            String deviceKey = entry.getValue();
                            ImageView imageView = windowImageViews.get(imageIdByIndex.get(index + ""));
                            TextView textView = detailTextViews.get(detailIdByIndex.get(index + ""));
                            SearchParam searchParam = allChannelMap.get(deviceKey);
                            if (searchParam != null) {
                                //显示图片和背景色
                                String uuid = searchParam.getDevice().getUuid();
                                String devNo = searchParam.getDevice().getDeviceNo();
                                String devName = searchParam.getDevice().getDeviceName();
                                int chn = searchParam.getChannelNo();
                                String path = "";
                                if (playMode == 0) {
                                    if (uuid != null) {
                                        path = ThumbnailPaths.getThumbnailPathByName(uuid, chn);
                                    }
                            } else if (playMode == 1) {
                                    if (devNo != null) {
                                        path = ThumbnailPaths.getThumbnailPath(NumberUtils.parseIntOrDefault(devNo, 0), chn);
                                    }
                                }
                                if (path != null) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        // 找到缩略图
                                        Bitmap pwiBar = BitmapUtils.loadBitmap(path, RealPlayerActivity.this);
                                        if (pwiBar != null) {
                                        if (imageView != null) {
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageBitmap(pwiBar);
                                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                            if (textView != null) {
                                                textView.setVisibility(View.GONE);
                                            }
                                        } else {
                                            LogHelper.error("dbg", "实时预览，左右滑动的时候 显示背景图的imageView 为空");
                                        }
                                        } else {
                                        //缩略图加载失败时显示设备名称和通道
                                            if (textView != null) {
                                                if (devName != null) {
                                                //设置背景色
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                    LogHelper.error("dbg_20170806", "灰色  窗口 = " + index);
                                                }
                                                    textView.setVisibility(View.VISIBLE);
                                                textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                                } else {
                                                LogHelper.error("dbg", "实时预览，左右滑动的时候 显示的通道的信息 为空");
                                                }
                                        } else {
                                            LogHelper.error("dbg", "实时预览，左右滑动的时候 显示通道的textView 为空");
                                        }
                                        }
                                } else {
                                        if (textView != null) {
                                            if (devName != null) {
                                                //设置背景色
                                            if (imageView != null) {
                                                imageView.setImageBitmap(null);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                LogHelper.error("dbg_20170806", "灰色  窗口 = " + index);
                                            }
                                                textView.setVisibility(View.VISIBLE);
                                            textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                            } else {
                                                LogHelper.error("dbg", "实时预览，左右滑动的时候 显示的通道的信息 为空");
                                            }
                                        } else {
                                            LogHelper.error("dbg", "实时预览，左右滑动的时候 显示通道的textView 为空");
                                        }
                                    }
                                } else {
                                    if (textView != null) {
                                        if (devName != null) {
                                            //设置背景色
                                            if (imageView != null) {
                                                imageView.setImageBitmap(null);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                LogHelper.error("dbg_20170806", "灰色  窗口 = " + index);
                                            }
                                            textView.setVisibility(View.VISIBLE);
                                            textView.setText(devName + "\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                        } else {
                                            try {
                                                if (imageView != null) {
                                                    imageView.setImageBitmap(null);
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                                                }
                                                textView.setVisibility(View.VISIBLE);
                                                // Unlike the next-page branch, the device-name line
                                                // here is left empty rather than a space.
                                                textView.setText("\n" + getResources().getText(R.string.home_chn) + " " + chn);
                                                LogHelper.error("dbg", "异常 = 没有设备名称");
                                            } catch (Resources.NotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } else {
                                LogHelper.error("dbg", "实时预览，左右滑动的时候 通道信息 为空");
                            }
                        }
                    }
            }

        }
    }
}
