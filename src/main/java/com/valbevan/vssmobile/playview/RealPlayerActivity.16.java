/*
 * Holds the state of a live-view screen: channel lists, lookup maps keyed by a device and channel
 * string, audio tracks, and flags for talk, drag and recording. During two-way talk, the nested
 * thread reads microphone audio in fixed chunks and sends each one to a device through logic. It
 * keeps going until the talking flag is cleared.
 */
package com.valbevan.vssmobile.playview;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.NumberUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RealPlayerActivity  extends BaseActivity implements LogicRealPlayListener,LogicTalkListener{

    List<SearchParam>channelList;//第二列表的通道集合

    List<SearchParam>channelList2;//当前窗口的通道集合

    int i;
    //进来时的播放的个数
    private int windowCount;
    boolean cloudDisabled;
    List<SearchParam> backupChannelInfos;//备份的通道集合

    List<VideoRenderState> playWindows;
    VideoRenderState currentPlayer;


    private List<SearchParam> allChannels;//所有（第一列表拿过来的）可滑动的通道集合
    Handler handler;


    int audioMode;

    boolean isRecording;

    /**
     * This map and the next one are inverse views of the same positions, so a change to the
     * channel list needs both updated together with channelMap.
     */
    private HashMap<String, Integer> channelIndex;//key是（deviceId_channelNo），value为下标
    private HashMap<Integer, String> deviceKeyByIndex;//key是下标，value（deviceId_channelNo），
    private HashMap<String, SearchParam> channelMap;//key是（deviceId_channelNo），value为通道信息

    /**
     * These three maps follow the same key and index scheme as the maps above, but for the full
     * swipeable list.
     */
    private HashMap<String, Integer> allChannelIndex;//key是（deviceId_channelNo），value为下标
    private HashMap<Integer, String> allChannelKeys;//key是下标，value（deviceId_channelNo），
    private HashMap<String, SearchParam> allChannelMap;//key是（deviceId_channelNo），value为通道信息

    private Logic logic;

    private boolean alarmOutputActive;
    int streamType;

    AudioTrack audioTrack;
    private AudioTrack audioTrack2;
    /**
     * The talk thread's loop reads this flag on each pass, so setting it false ends sending after
     * the current read.
     */
    private boolean talking;//实时对讲

    private HashMap<String, Boolean> clearStreamSupport;//播放清晰的标志位
    private boolean dragging;//窗口正在拖动中

    private boolean spreadActive;


    private Handler uiHandler;
    private Handler talkFailHandler;
    private Handler messageHandler2;

    private class TalkRecordThread extends Thread {

        /**
         * Device id given to sendTalkData with every chunk.
         */
        private int did;



        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                // Any exception, including one from starting the recorder, only prints a stack
                // trace and ends the thread.
                audioRecord.startRecording();
                while (talking) {
                    // Only a full 640-byte read is sent, so a short or failed read (for example
                    // 320 or a negative code) is dropped.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dev_20170327","发送录音 数据 m_audioData = "+audioBuffer.length);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }








}
