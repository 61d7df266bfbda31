package com.valbevan.vssmobile.playview;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import java.util.HashMap;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements
        LogicRealPlayListener, LogicTalkListener {

    int streamType;

    private LinearLayout windowLayout;

    // Paging
    private IndexViewPager viewPager;

    private List<View> pageViews;

    private boolean alarmOutputActive;

    private Logic logic;

    boolean isRecording;

    List<SearchParam> channelList2;

    List<SearchParam> backupChannelInfos;

    List<VideoRenderState> playWindows; // 播放窗口的集合

    boolean cloudDisabled;

    // 对讲录音线程是否继续
    private boolean talking;

    private boolean dragging;

    private boolean spreadActive;

    private int pageCount;

    private HashMap<String, SearchParam> allChannelMap;

    private HashMap<String, Integer> allChannelIndex;

    private HashMap<Integer, String> allChannelKeys;

    // 通道列表
    List<SearchParam> channelList;

    private HashMap<String, SearchParam> channelMap;

    private HashMap<String, Integer> channelIndex;

    private HashMap<Integer, String> deviceKeyByIndex;

    // 是否支持标清码流
    private HashMap<String, Boolean> clearStreamSupport;

    private Handler uiHandler;

    private int windowCount;

    int index;

    boolean isScrolling;

    int leftPages;
    int leftNumber;

    boolean firstPlayerPending;

    private Handler messageHandler2;

    /**
     * Maps a refresh button's view id to its window number through refreshButtonIndexes, with both
     * stored as strings.
     */
    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (refreshButtonIndexes.containsKey("" + id)) {
                String windowStr = refreshButtonIndexes.get(id + "");
                // A window number that does not parse becomes 0.
                int windowNo = MiscUtils.parseIntOrDefault(windowStr, 0);

                startPlayWindow(windowNo);
            }

        }
    }

    /**
     * 对讲录音
     */
    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            int recordLen;
            try {
                audioRecord.startRecording();
                while (talking) {
                    recordLen = audioRecord.read(audioBuffer, 0, 640);// 读音频数据
                    // A short or failed read, such as a negative error code, is dropped, so only
                    // full 640-byte chunks are sent.
                    if (recordLen == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 滑动后重新分配各窗口的通道并重新播放
     */
    public void refreshWindows(int messageType) {
        try {
            if (channelList2 != null && channelList2.size() > 0) {

                // Streams are stopped before the window fields are overwritten, so no running
                // session is left on a reassigned window.
                stopAllRealPlay();

                int tempWindowCount = windowCount;
                // 判断界面上第一个可用的窗口
                String device_index_id = null;
                for (VideoRenderState tempWindow : playWindows) {
                    // Only windows with a non-zero session id take part, and the session id holds
                    // the channel number, so the key is built in the "deviceId_channelNo" form
                    // shared by the channel maps.
                    if (tempWindow.getSessionId() > 0) {
                        String userId = tempWindow.getDeviceId() + "";
                        String channelNO = tempWindow.getSessionId() + "";
                        device_index_id = userId + "_" + channelNO;
                        break;
                    }
                }
                if (device_index_id != null) {

                    SearchParam temp_cha = channelList.get(0);

                    int userId = temp_cha.getDevice().getId();
                    String userIDNo = userId + "_" + temp_cha.getChannelNo();

                    // Unboxing a key missing from allChannelIndex throws a NullPointerException,
                    // which the outer catch only logs, so the windows stay stopped.
                    int topIndex = allChannelIndex.get(userIDNo);
                    int curIndex = allChannelIndex.get(device_index_id);

                    // The first window's channel lies after the head of channelList in the full
                    // order, so the page is taken from the shorter list. Otherwise it is taken
                    // from the full list and spliced into channelList.
                    if (curIndex > topIndex) {
                        LogHelper.i("jhk_20170615", " 二级列表中滑动 ");
                        //说明没到最后 应该二级列表滑动
                        int userChannelID = channelIndex.get(device_index_id);

                        // mBegin is the index of the page just before the current one. With the
                        // first window at index 9 and 4 windows, mBegin is 5 and keys 5 to 8 are
                        // shown. If mBegin is 0 or less, keys 1 to 4 are shown.
                        int mBegin = userChannelID - tempWindowCount;
                        if (mBegin <= 0) {
                            channelList2.clear();
                            for (int i = 1; i <= tempWindowCount; i++) {

                                // deviceKeyByIndex is 1-based, so window i takes key i.
                                String userChannelID2 = deviceKeyByIndex.get(i);

                                SearchParam goodchannelIndex_map = channelMap.get(userChannelID2);
                                if (goodchannelIndex_map != null) {
                                    SearchParam info = new SearchParam();
                                    info.copyFrom(goodchannelIndex_map);
                                    info.setPageNo(i);

                                    channelList2.add(info);

                                    userId = info.getDevice().getId();
                                    int channelNo = info.getChannelNo();
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(userId);
                                    playWindows.get(i - 1).setSessionId(channelNo);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("jhk_20170607", "切换后的 设备通道 " + userChannelID2);
                                } else {
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);

                                }
                            }
                        } else if (mBegin > 0) {

                            channelList2.clear();
                            for (int i = 1; i <= tempWindowCount; i++) {

                                // With mBegin 2 and 4 windows, keys 2, 3, 4 and 5 fill windows 1
                                // to 4.
                                String userChannelID2 = deviceKeyByIndex.get(mBegin + i - 1);

                                SearchParam goodchannelIndex_map = channelMap.get(userChannelID2);
                                if (goodchannelIndex_map != null) {
                                    SearchParam info = new SearchParam();
                                    info.copyFrom(goodchannelIndex_map);
                                    info.setPageNo(i);

                                    channelList2.add(info);

                                    userId = info.getDevice().getId();
                                    int channelNo = info.getChannelNo();
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(userId);
                                    playWindows.get(i - 1).setSessionId(channelNo);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("jhk_20170607", "切换后的 设备通道 " + userChannelID2);
                                } else {
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);

                                }
                            }
                        }
                    } else {
                        LogHelper.i("jhk_20170615", " 一级列表中滑动 " + curIndex + "_" + topIndex);
                        int userChannelID = curIndex;

                        int mBegin = userChannelID - tempWindowCount;
                        if (mBegin > 0) {
                            channelList2.clear();
                            for (int i = 1; i <= tempWindowCount; i++) {

                                String userChannelID2 = allChannelKeys.get(mBegin + i - 1);

                                SearchParam goodchannelIndex_map = allChannelMap.get(userChannelID2);
                                if (goodchannelIndex_map != null) {
                                    SearchParam info = new SearchParam();
                                    info.copyFrom(goodchannelIndex_map);
                                    info.setPageNo(i);
                                    channelList2.add(info);

                                    if (channelList != null) {
                                        // Starting as true means an empty channelList gets nothing
                                        // inserted. Otherwise isShow ends false only when no entry
                                        // matched.
                                        Boolean isShow = true;
                                        for (int k = 0; k < channelList.size(); k++) {
                                            SearchParam channelInfo = channelList.get(k);

                                            int deviceId = channelInfo.getDevice().getId();
                                            int chanelNo = channelInfo.getChannelNo();
                                            String channelKey = deviceId + "_" + chanelNo;

                                            if (userChannelID2.equals(channelKey)) {
                                                isShow = true;
                                                // A channel already in channelList is moved to
                                                // position i-1, not duplicated.
                                                channelList.remove(k);
                                                channelList.add(i - 1, info);
                                                break;
                                            }
                                            isShow = false;
                                        }
                                        if (!isShow) {
                                            // Dropping the last entry before inserting keeps
                                            // channelList at no more than windowCount entries once
                                            // it has reached that size.
                                            if (channelList.size() >= windowCount) {
                                                int deviceId = channelList.get(channelList.size() - 1).getDevice().getId();
                                                int chanelNo = channelList.get(channelList.size() - 1).getChannelNo();
                                                LogHelper.i("jhk_20170615", "删除 第二列表中" + deviceId + "_" + chanelNo + " 通道信息");
                                                channelList.remove(channelList.size() - 1);
                                            }
                                            LogHelper.i("jhk_20170615", "添加 该通道 = " + userChannelID2);
                                            // If i-1 is past the end of channelList, add throws
                                            // IndexOutOfBoundsException, which ends the whole
                                            // refresh in the outer catch.
                                            channelList.add(i - 1, info);

                                        }
                                    }

                                    userId = info.getDevice().getId();
                                    int channelNo = info.getChannelNo();
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(userId);
                                    playWindows.get(i - 1).setSessionId(channelNo);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("jhk_20170607", "切换后的 设备通道 " + userChannelID2);
                                } else {
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                            }
                        } else if (mBegin <= 0) {
                            channelList2.clear();
                            for (int i = 1; i <= tempWindowCount; i++) {

                                String userChannelID2 = allChannelKeys.get(i);

                                SearchParam goodchannelIndex_map = allChannelMap.get(userChannelID2);
                                if (goodchannelIndex_map != null) {
                                    SearchParam info = new SearchParam();
                                    info.copyFrom(goodchannelIndex_map);
                                    info.setPageNo(i);

                                    channelList2.add(info);

                                    if (channelList != null) {
                                        Boolean isShow = true;
                                        for (int k = 0; k < channelList.size(); k++) {
                                            SearchParam channelInfo = channelList.get(k);

                                            int deviceId = channelInfo.getDevice().getId();
                                            int chanelNo = channelInfo.getChannelNo();
                                            String channelKey = deviceId + "_" + chanelNo;

                                            if (userChannelID2.equals(channelKey)) {
                                                isShow = true;
                                                channelList.remove(k);
                                                channelList.add(i - 1, info);
                                                break;
                                            }
                                            isShow = false;
                                        }
                                        if (!isShow) {
                                            if (channelList.size() >= windowCount) {
                                                int deviceId = channelList.get(channelList.size() - 1).getDevice().getId();
                                                int chanelNo = channelList.get(channelList.size() - 1).getChannelNo();
                                                LogHelper.i("jhk_20170615", "删除 第二列表中" + deviceId + "_" + chanelNo + " 通道信息 ");
                                                channelList.remove(channelList.size() - 1);
                                            }
                                            channelList.add(i - 1, info);

                                        }
                                    }

                                    userId = info.getDevice().getId();
                                    int channelNo = info.getChannelNo();
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(userId);
                                    playWindows.get(i - 1).setSessionId(channelNo);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("jhk_20170607", "切换后的 设备通道 " + userChannelID2);
                                } else {
                                    // 重置窗口信息
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                            }
                        }


                        // The three maps are rebuilt from the reordered channelList with 1-based
                        // positions, so the next swipe in the shorter list sees the new order.
                        channelMap.clear();
                        channelIndex.clear();
                        deviceKeyByIndex.clear();
                        for (int j = 0; j < channelList.size(); j++) {
                            SearchParam channelInfo = channelList.get(j);

                            int deviceId = channelInfo.getDevice().getId();
                            int chanelNo = channelInfo.getChannelNo();
                            String channelKey = deviceId + "_" + chanelNo;

                            channelMap.put(channelKey, channelInfo);
                            // channelIndex and deviceKeyByIndex stay inverse maps: key to position
                            // and position to key.
                            channelIndex.put(channelKey, j + 1);
                            deviceKeyByIndex.put(j + 1, channelKey);
                            LogHelper.i("jhk_20170615", " 二级列表  " + channelKey);
                        }
                    }
                    // 调整码流
                    VideoRenderState curPlayer2 = getCurrentPlayer();
                    if (curPlayer2 != null && curPlayer2.getCallback() != null && curPlayer2.getCallback().getDevice() != null) {
                        // clearStreamSupport keys use "-" between device id and channel number,
                        // unlike the "_" keys of the channel maps.
                        if (clearStreamSupport.containsKey(curPlayer2.getCallback().getDevice().getId() + "-" + curPlayer2.getCallback().getChannelNo())) {
                            // Stream type 4 falls back to 1 when the channel has no entry or its
                            // entry is false. Other stream types are left unchanged.
                            if (streamType == 4 && !clearStreamSupport.get(curPlayer2.getCallback().getDevice().getId() + "-" + curPlayer2.getCallback().getChannelNo())) {
                                streamType = 1;
                                setStreamType(1);
                                LogHelper.i("jhk_20171127", " 右滑 不支持标清，切换成默认码流");
                            }
                        } else if (streamType == 4) {
                            streamType = 1;
                            setStreamType(1);
                            LogHelper.i("jhk_20171127", " 右滑 不支持标清，切换成默认码流");
                        }
                    }

                    // Every window gets a message of type 3 with its index in obj, queued before
                    // the streams are started.
                    for (VideoRenderState curWindow : playWindows) {
                        int tmpIndex = playWindows.indexOf(curWindow);

                        Message mm = new Message();
                        mm.obj = tmpIndex;
                        mm.what = 3;
                        messageHandler2.sendMessage(mm);

                    }

                    MiscUtils.sendEmptyMessageSafe(uiHandler, messageType);
                    if (windowCount == 1) {
                        // In single-window mode curPlayer2 is used without a null check. A null
                        // player ends the refresh in the catch before startAllStreams.
                        curPlayer2.setInitialized(true);
                        curPlayer2.setRecording(true);
                    }
                    startAllStreams();

                } else {
                    LogHelper.e("jhk", "当前第一个窗口的通道为空");
                }
            }

            // This block runs even when channelList2 was empty or the refresh returned early.
            // channelList2.get(0) then throws and is caught.
            if (windowCount == 1 && cloudDisabled && !dragging && !spreadActive && !alarmOutputActive) {
                SearchParam tempChann = channelList2.get(0);
                int device_id = tempChann.getDevice().getId();
                int channel_no = tempChann.getChannelNo();

                boolean isinTest = false;
                if (backupChannelInfos != null && backupChannelInfos.size() > 0) {
                    for (SearchParam s : backupChannelInfos) {
                        if (s.getDevice().getId() == device_id && s.getChannelNo() == channel_no) {
                            isinTest = true;
                            break;
                        }
                    }
                }

                if (!isinTest) {

                    SearchParam info = new SearchParam();
                    info.copyFrom(tempChann);

                    // A channel missing from backupChannelInfos replaces the last entry and is put
                    // first, so the list keeps its length. An empty or null list throws here and
                    // is caught.
                    backupChannelInfos.remove(backupChannelInfos.size() - 1);
                    backupChannelInfos.add(0, info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("jhk", "右滑 出现异常");
        }
    }

    public void bindPage(int position) {
        try {
            if (pageViews != null && position < pageViews.size()
                    && pageViews.size() > 0) {

                View fristView = pageViews.get(position);
                if (fristView == null) {
                    return;
                }

                // windowLayout is set before the init calls, so they see this page's layout.
                windowLayout = (LinearLayout) fristView.findViewById(R.id.all);
                initWindowViews2(fristView);
                setupImageViews(fristView);
                setupRecImageViews(fristView);
                setupRefreshButtons(fristView);
                initProgressBars2(fristView);
                setupDetailTexts(fristView);
                initChannelViews(fristView);
                bindChannelClickListeners();
            }
            LogHelper.i("jhk_20170628", "1111111111111111111111111111111");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void updateScaling(Boolean isNeed) {
        if (isNeed) {
            computePageCounts();
        }

        // While recording or talking, a single window gets all flags true and several windows get
        // all flags false.
        if (isRecording || talking) {
            if (windowCount == 1) {
                viewPager.setScaling(false);
                viewPager.setScrollFlags(true, true, true);
            } else {
                viewPager.setScaling(true);
                viewPager.setScrollFlags(false, false, false);
            }
        } else {
            // During scrolling, pending first playback, dragging, spreading or alarm output, all
            // flags are true whatever the page counts are.
            if (isScrolling || firstPlayerPending || dragging || spreadActive || alarmOutputActive) {
                viewPager.setScaling(false);
                viewPager.setScrollFlags(true, true, true);
            } else {
                viewPager.setScaling(true);
                // Negative counts match no branch here and leave the flags as they were.
                if (leftNumber == 0 && leftPages > 0) {
                    viewPager.setScrollFlags(false, false, true);
                    Log.i("jhk__", "禁止下次左滑");
                } else if (leftPages == 0 && leftNumber > 0) {
                    viewPager.setScrollFlags(false, true, false);
                    Log.i("jhk__", "禁止下次右滑");
                } else if (leftPages == 0 && leftNumber == 0) {
                    viewPager.setScrollFlags(false, false, false);
                } else if (leftPages > 0 && leftNumber > 0) {
                    // 两边都能够滑动
                    viewPager.setScrollFlags(true, true, true);
                }
            }
        }
    }

    private void computePageCounts() {
        try {
            int leftPageCount = 0;
            int leftChannelsCount = 0;
            SearchParam headparam = null, lastParam = null;
            if (channelList2 != null && channelList2.size() > 0) {
                // headparam is the first non-null entry of channelList2.
                for (SearchParam channelInfo : channelList2) {
                    if (channelInfo != null) {
                        headparam = channelInfo;
                        break;
                    }
                }
                // lastParam is the entry with page number windowCount, or else the last non-null
                // entry.
                for (SearchParam channelInfo : channelList2) {
                    if (channelInfo != null) {
                        lastParam = channelInfo;
                    }
                    if (channelInfo != null && channelInfo.getPageNo() == windowCount) {
                        lastParam = channelInfo;
                        break;
                    }
                }
            }

            int listpageIndex = 0;
            int listchannelIndex = 0;
            int listpageIndex1 = 0;
            int listchannelIndex1 = 0;

            if (channelList != null && channelList.size() > 0) {
                SearchParam mHeadChannle = channelList.get(0);
                // A head or tail channel missing from allChannelIndex throws on unboxing, and both
                // counts become 0.
                int curIndex = allChannelIndex.get(mHeadChannle.getDevice().getId()
                        + "_" + mHeadChannle.getChannelNo());

                SearchParam mLastChannle = channelList.get(channelList.size() - 1);
                int curIndex2 = allChannelIndex.get(mLastChannle.getDevice().getId()
                        + "_" + mLastChannle.getChannelNo());

                if (headparam != null && headparam.getDevice() != null) {
                    int userId = headparam.getDevice().getId();
                    String userChannID = userId + "_" + headparam.getChannelNo();

                    int indexInList = channelIndex.get(userChannID);
                    // 应该向左边滑动页数计算
                    listchannelIndex = indexInList - 1;
                    listpageIndex = curIndex - 1;

                    // This is a ceiling division, because the final 0 branch can never be chosen.
                    // With 4 windows, 5 channels give 2 pages and 8 give 2 pages. For example,
                    // head at position 6 gives 2 pages, head at full index 9 gives 2 more, and
                    // leftPages is 4.
                    int left2 = listpageIndex % windowCount != 0 ? listpageIndex / windowCount + 1
                            : listpageIndex % windowCount == 0 ? listpageIndex / windowCount : 0;
                    int left3 = listchannelIndex % windowCount != 0 ? listchannelIndex / windowCount + 1
                            : listchannelIndex % windowCount == 0 ? listchannelIndex / windowCount : 0;

                    leftPageCount = left2 + left3;
                } else {
                    leftPageCount = 0;
                }

                if (lastParam != null && lastParam.getDevice() != null) {

                    int userId = lastParam.getDevice().getId();
                    String userChannID = userId + "_" + lastParam.getChannelNo();

                    // 通道须在全部通道列表中，否则抛出异常
                    allChannelIndex.get(userChannID).intValue();

                    int indexInList = channelIndex.get(userChannID);

                    // Channels after the last window in channelList. With 10 entries and the last
                    // window at 7, 3 remain, which is 1 page for 4 windows.
                    listchannelIndex1 = channelList.size() - indexInList;
                    int left2 = listchannelIndex1 % windowCount != 0 ? listchannelIndex1 / windowCount + 1 :
                            listchannelIndex1 % windowCount == 0 ? listchannelIndex1 / windowCount : 0;

                    // pageCount is treated as the last index of the full list. With pageCount 20
                    // and the tail of channelList at 14, 6 remain, which is 2 pages for 4 windows.
                    listpageIndex1 = pageCount - curIndex2;
                    int left3 = listpageIndex1 % windowCount != 0 ? listpageIndex1 / windowCount + 1 :
                            listpageIndex1 % windowCount == 0 ? listpageIndex1 / windowCount : 0;

                    leftChannelsCount = left2 + left3;
                } else {
                    leftChannelsCount = 0;
                }
            } else {
                leftPageCount = 0;
                leftChannelsCount = 0;
            }
            leftPages = leftPageCount;
            leftNumber = leftChannelsCount;
        } catch (Exception e) {
            leftPages = 0;
            leftNumber = 0;
            e.printStackTrace();
        }
    }

    public void bindExtraPage(int position) {
        try {

            if (pageViews != null && position < pageViews.size()
                    && pageViews.size() > 0) {

                View fristView = pageViews.get(position);
                if (fristView == null) {
                    return;
                }

                initWindowViews(fristView);
                initWindowImages(fristView);
                initDetailTexts(fristView);
                initRefreshButtons(fristView);
                initProgressBars(fristView);
                initChannelImages(fristView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
