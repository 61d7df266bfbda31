/*
 * Live-playback activity that also handles talk: it keeps channel lists with lookup maps between
 * keys, indexes and parameters, plus paging and play-window state. A click listener maps a tapped
 * view's id to a window number and starts playback there. A recording thread streams microphone
 * audio to the logic layer while the talking flag stays set, so clearing that flag is what ends
 * the stream.
 */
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
     * Handles clicks on views whose ids are registered in refreshButtonIndexes; clicks from any
     * other view do nothing.
     */
    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            // The map is keyed by the id as a string, so view id 7 is looked up as "7"; a stored
            // value of "2" then starts window 2, and 0 is passed as the fallback window if the
            // value does not parse.
            if (refreshButtonIndexes.containsKey("" + id)) {
                String windowStr = refreshButtonIndexes.get(id + "");
                int windowNo = MiscUtils.parseIntOrDefault(windowStr, 0);

                startPlayWindow(windowNo);
            }

        }
    }

    /**
     * 对讲录音
     */
    private class TalkRecordThread extends Thread {
        /**
         * Passed unchanged with every audio chunk sent to sendTalkData.
         */
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            int recordLen;
            try {
                audioRecord.startRecording();
                // The flag is re-read on each pass, so the thread exits after the read in progress
                // once talking turns false.
                while (talking) {
                    recordLen = audioRecord.read(audioBuffer, 0, 640);// 读音频数据
                    // Only complete 640-byte reads are sent; shorter or failed reads are dropped,
                    // so a partly filled buffer never goes out.
                    if (recordLen == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }





}
