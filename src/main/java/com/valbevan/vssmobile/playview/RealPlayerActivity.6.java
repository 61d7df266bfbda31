/*
 * Hosts live video playback and two-way talk for device channels, receiving callbacks as a
 * real-play and talk listener. Per-channel views, GL surfaces and add-channel placeholders are
 * kept in string-keyed tables, and play windows are tracked as a list of render states with a
 * selected index. During talk, a background thread reads microphone audio in blocks of 640 and
 * hands each full block, with the device id, to the logic layer until the talking flag is cleared.
 */
package com.valbevan.vssmobile.playview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.NumberUtils;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener
{
    int i;
    List<VideoRenderState> playWindows;
    int streamType;
    private boolean talking;
    boolean isRecording;
    private boolean hasRestarted;
    private int windowCount;
    private Context m_context;
    Hashtable<String, View> channelViews;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    private int selectedWindow = 0;
    Hashtable<String, ImageView> addChannelViews;
    /**
     * Paired with the reverse map below, giving lookup in both directions between a channel id and
     * its number.
     */
    HashMap<String, String> addChannelIdToNumber;
    HashMap<String, String> addChannelNumberToId;
    private boolean isFromHome;
    HashMap<String, String> layoutIdBySlot;
    private boolean isDeviceActivityOpen;
    List<SearchParam> channelList2;


    private class TalkRecordThread extends Thread {
        private int did;
        public TalkRecordThread(int did) {
            this.did = did;
        }

        public void run() {
            try {
                int readNum;
                // Recording starts inside the thread, so the loop runs only if talking was already
                // set before the thread was started.
                audioRecord.startRecording();
                while (talking) {
                    readNum = audioRecord.read(audioBuffer, 0, 640);

                    // A shorter read or a negative error code is dropped, not sent, so each block
                    // sent is full.
                    if (readNum == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }

            } catch (Exception e) {
                // Any failure, including one from sending, ends the thread after printing the
                // trace; talking is not reset here.
                e.printStackTrace();
            }
        }
    }


    AudioTrack audioTrack;








}
