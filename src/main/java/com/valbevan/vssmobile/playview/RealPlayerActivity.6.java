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
import com.valbevan.vssmobile.utils.MiscUtils;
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
    Hashtable<String, View> frameViews;
    private Context m_context;
    Hashtable<String, View> channelViews;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    private int selectedWindow = 0;
    Hashtable<String, ImageView> addChannelViews;
    HashMap<String, String> addChannelIdToNumber;
    HashMap<String, String> addChannelNumberToId;
    private boolean isFromHome;
    HashMap<String, String> winIndexToId;
    HashMap<String, String> viewIdValues;
    HashMap<String, String> layoutIdBySlot;
    private boolean isDeviceActivityOpen;
    List<SearchParam> channelList2;

    private void bindChannelClickListeners() {
        View.OnClickListener addChannelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoRenderState currentWindow2;
                // The key is the decimal string of the clicked view's id. A slot is selected only
                // when that string was stored as a key in initChannelViews.
                String resourceIdKey = "" + (long)v.getId();
                if (addChannelIdToNumber.containsKey(resourceIdKey)) {
                    String slotNumberText = addChannelIdToNumber.get(resourceIdKey);
                    // slotNumberText is a 1-based slot number. A value that does not parse becomes
                    // -1, which is then used as the selected window.
                    int slotIndex = MiscUtils.toIntOrDefault(slotNumberText, -1);
                    selectedWindow = slotIndex;
                    selectWindow(selectedWindow);
                }
                // The slot is selected before any of the guards below, so a tap still changes the
                // selected window even when the device picker is not opened.
                if ((currentWindow2 = getCurrentPlayer()) == null) {
                    return;
                }
                if (currentWindow2.getCallback() != null) {
                    return;
                }
                if (isRecording) {
                    DialogUtils.showAlert(m_context, R.string.alertMsg39);
                    return;
                }
                if (talking) {
                    DialogUtils.showAlert(m_context, R.string.stop_talk);
                    return;
                }
                if (isDeviceActivityOpen) {
                    return;
                }

                if (playWindows == null) {
                    return;
                }
                // Set before launching, so a repeated tap returns at the guard above. Nothing in
                // this listener clears it.
                isDeviceActivityOpen = true;
                hasRestarted = false;
                Intent intent = new Intent(RealPlayerActivity.this, DeviceManageActivityTwo.class);
                intent.putExtra("fromMainActivity", isFromHome);
                LogHelper.i("jhk_20170111", "isFromHome=" + isFromHome);
                intent.putExtra("IsRealPlayer", "RealPlayerActivity");
                intent.putExtra("DevicesList", true);
                intent.putExtra("DevFavorite", true);
                intent.putExtra("ChanFavorite", true);
                intent.putExtra("FavoriteRealPlay", true);
                intent.putExtra("DevHistory", true);
                intent.putExtra("IsSingleChannel", false);
                intent.putExtra("IsSingleDevice", false);
                intent.putExtra("RealPlayerActivity", (Serializable) channelList2);
                intent.putExtra("DisplayWinCount", windowCount);
                // Request code 1 is the code a result handler must match for this picker.
                startActivityForResult(intent, 1);
            }
        };
        // All add-channel views share one listener and are told apart only by their view id.
        for (Map.Entry<String, ImageView> entry : addChannelViews.entrySet()) {
            ImageView imageView = entry.getValue();
            String s = entry.getKey();
            imageView.setOnClickListener(addChannelClickListener);
        }
    }

    /**
     * One instance is created per talk session. It reads from audioRecord and sends audioBuffer
     * for as long as talking stays true.
     */
    private class TalkRecordThread extends Thread {
        private int did;
        /**
         * did identifies the target passed to every sendTalkData call for this recording session.
         */
        public TalkRecordThread(int did) {
            this.did = did;
        }

        public void run() {
            try {
                int readNum;
                audioRecord.startRecording();
                // The loop polls talking, so clearing it stops the thread only after the current
                // blocking read returns.
                while (talking) {
                    // Only full 640-byte reads are sent. Short reads and negative error codes are
                    // dropped without sending.
                    readNum = audioRecord.read(audioBuffer, 0, 640);

                    if (readNum == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initAudioOutput() {
        try {
            // Playback is fixed at 8000 Hz, mono, 16-bit PCM, in stream mode, with the smallest
            // buffer the platform allows for that format.
            int minSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AudioTrack audioTrack;

    /**
     * This rebuilds the multi-window state in a fixed order. It assigns slots to channels, grows
     * and configures the windows, binds renderers, refreshes the view, places the channels, and
     * then restores the selection.
     */
    private void rebuildWindowLayout() {
        List<SearchParam> channelList;
        // A single window uses streamType as the buffer size. Any grid of more than one window
        // forces a size of 1 on every window, including windows beyond windowCount left from an
        // earlier, larger layout.
        int windowBufferSize = streamType;
        if (windowCount > 1) {
            windowBufferSize = 1;
        }
        HashMap<String, String> slotMap = new HashMap<>();
        List<SearchParam> channelList3 = channelList2;
        if (channelList3 != null) {
            for (SearchParam item : channelList3) {
                int slotNumber = item.getPageNo();
                if (slotNumber > 0) {
                    slotMap.put("" + item.getPageNo(), "" + item.getPageNo());
                }
            }
            channelList = channelList2;
            for (SearchParam item2 : channelList) {
                int slotValue = item2.getPageNo();
                // Channels that already have a positive page number keep that slot. Any other
                // channel takes the lowest free slot from 1 to windowCount, or slot 1 when no slot
                // is taken yet. Example: page numbers 3, 0, 0 with windowCount 4 become 3, 1, 2.
                // If every slot up to windowCount is already taken, the item keeps its
                // non-positive page number.
                if (slotValue <= 0) {
                    if (slotMap.size() > 0) {
                        for (int slot = 1; slot <= windowCount; ++slot) {
                            if (!slotMap.containsKey("" + slot)) {
                                slotValue = slot;
                                slotMap.put("" + slot, "" + slot);
                                break;
                            }
                        }
                    } else {
                        slotMap.put("" + 1, "" + 1);
                        slotValue = 1;
                    }
                    item2.setPageNo(slotValue);
                }
            }
        }

        if (playWindows == null) {
            playWindows = new ArrayList<>();
        }
        // The list only grows to windowCount and never shrinks, so it can hold more entries than
        // the current grid shows.
        for (int i = playWindows.size(); i < windowCount; i++) {
            VideoRenderState w = new VideoRenderState();
            playWindows.add(w);
        }
        Iterator<VideoRenderState> iterator = playWindows.iterator();
        while (iterator.hasNext()) {
            VideoRenderState w2 = iterator.next();
            w2.setBufferSize(windowBufferSize);
        }
        // Window index i is 0-based and slot keys are 1-based, so window 0 binds to slot "1". A
        // renderer and surface are attached only when both exist for that slot's name; otherwise
        // the window keeps its previous binding.
        for (int windowIndex = 0; windowIndex < windowCount; windowIndex++) {
            if (layoutIdBySlot.containsKey("" + (windowIndex + 1))) {
                String windowName = layoutIdBySlot.get("" + (windowIndex + 1));
                if (glSurfaceViews.containsKey(windowName)) {
                    GLSurfaceView windowSurface = glSurfaceViews.get(windowName);
                    YuvFrameRenderer windowRenderer = yuvRenderers2.get(windowName);
                    if (windowRenderer != null && windowSurface != null) {
                        playWindows.get(windowIndex).setFrameListener(windowRenderer);
                        playWindows.get(windowIndex).setGlSurfaceView(windowSurface);
                    }
                }
            }
        }

        updatePlayView();

        // Only the first min(channel count, windowCount) channels are placed, each into
        // playWindows at index pageNo - 1. Example: 6 channels in a 4-window grid place channels 0
        // to 3 only. Windows must already exist and be bound to views, so this runs after the
        // growth loop and updatePlayView.
        int remainingAssignCount = channelList2.size() > windowCount ? windowCount : channelList2.size();
        if (remainingAssignCount > 0) {
            for (int i = 0; i < remainingAssignCount; i++) {
                int windowPosition = channelList2.get(i).getPageNo();
                // A page number larger than the list size is skipped, so a channel numbered past
                // the current window count is not placed.
                if (playWindows.size() >= windowPosition) {
                    VideoRenderState state22 = playWindows.get(windowPosition - 1);
                    state22.copyFrom(channelList2.get(i));
                    state22.setDeviceId(channelList2.get(i).getDevice().getDeviceId());
                    state22.setSessionId(channelList2.get(i).getChannelNo());
                    state22.setErrorCode(-1);
                }
            }

        }

        restoreSelectedWindow();
    }

    private void restoreSelectedWindow() {
        // selectedWindow is 1-based. A multi-window grid keeps the current selection when it lies
        // in 1..windowCount and otherwise falls back to 1. A single window always selects 1.
        if (windowCount > 1) {
            if (selectedWindow > 0 && selectedWindow <= windowCount) {
                selectWindow(selectedWindow);
                return;
            }
            selectedWindow = 1;
            selectWindow(1);
        } else {
            selectedWindow = 1;
            selectWindow(1);
        }
    }

    // Picks the grid size (1, 4, 9 or 16) for the given channel count.
    private int computeGridSize(int channelCount) {
        // Worked cases: windowCount 0 with 0 channels gives 4. With 6 channels and 4 windows it
        // gives 9. With 3 channels and 4 windows it returns windowCount, 4. With 20 channels, or
        // with 0 channels and windowCount 0 not both zero, the result falls through to 1.
        int layoutMode = windowCount;
        if (layoutMode == 0 && channelCount == 0) {
            return 4;
        }
        if (channelCount >= windowCount) {
            if (channelCount != 1) {
                if (channelCount <= 1 || channelCount > 4) {
                    if (channelCount > 4 && channelCount <= 9) {
                        return 9;
                    }
                    return channelCount > 9 && channelCount <= 16 ? 16 : 1;
                }
                return 4;
            }
            return 1;
        }
        return windowCount;
    }


    private void initChannelViews(View v) {
        addChannelViews.clear();
        addChannelIdToNumber.clear();
        addChannelNumberToId.clear();
        int i = windowCount;
        // Only window counts 1, 4, 9 and 16 fill the maps. Any other count leaves all three maps
        // empty, so no add-channel view gets a listener.
        if (i == 1) {
            addChannelViews.put("2131296353", (ImageView) v.findViewById(R.id.addchannel1_activity_mostrealplayer));
            addChannelIdToNumber.put("2131296353", "1");
        } else if (i != 4) {
            if (i != 9) {
                if (i == 16) {
                    addChannelViews.put("2131296353", (ImageView) v.findViewById(R.id.addchannel1_activity_mostrealplayer));
                    addChannelViews.put("2131296354", (ImageView) v.findViewById(R.id.addchannel2_activity_mostrealplayer));
                    addChannelViews.put("2131296355", (ImageView) v.findViewById(R.id.addchannel3_activity_mostrealplayer));
                    addChannelViews.put("2131296356", (ImageView) v.findViewById(R.id.addchannel4_activity_mostrealplayer));
                    addChannelViews.put("2131296357", (ImageView) v.findViewById(R.id.addchannel5_activity_mostrealplayer));
                    addChannelViews.put("2131296358", (ImageView) v.findViewById(R.id.addchannel6_activity_mostrealplayer));
                    addChannelViews.put("2131296359", (ImageView) v.findViewById(R.id.addchannel7_activity_mostrealplayer));
                    addChannelViews.put("2131296360", (ImageView) v.findViewById(R.id.addchannel8_activity_mostrealplayer));
                    addChannelViews.put("2131296361", (ImageView) v.findViewById(R.id.addchannel9_activity_mostrealplayer));
                    addChannelViews.put("2131296346", (ImageView) v.findViewById(R.id.addchannel10_activity_mostrealplayer));
                    addChannelViews.put("2131296347", (ImageView) v.findViewById(R.id.addchannel11_activity_mostrealplayer));
                    addChannelViews.put("2131296348", (ImageView) v.findViewById(R.id.addchannel12_activity_mostrealplayer));
                    addChannelViews.put("2131296349", (ImageView) v.findViewById(R.id.addchannel13_activity_mostrealplayer));
                    addChannelViews.put("2131296350", (ImageView) v.findViewById(R.id.addchannel14_activity_mostrealplayer));
                    addChannelViews.put("2131296351", (ImageView) v.findViewById(R.id.addchannel15_activity_mostrealplayer));
                    addChannelViews.put("2131296352", (ImageView) v.findViewById(R.id.addchannel16_activity_mostrealplayer));
                    addChannelIdToNumber.put("2131296353", "1");
                    addChannelIdToNumber.put("2131296354", "2");
                    addChannelIdToNumber.put("2131296355", "3");
                    addChannelIdToNumber.put("2131296356", "4");
                    addChannelIdToNumber.put("2131296357", "5");
                    addChannelIdToNumber.put("2131296358", "6");
                    addChannelIdToNumber.put("2131296359", "7");
                    addChannelIdToNumber.put("2131296360", "8");
                    addChannelIdToNumber.put("2131296361", "9");
                    addChannelIdToNumber.put("2131296346", "10");
                    addChannelIdToNumber.put("2131296347", "11");
                    addChannelIdToNumber.put("2131296348", "12");
                    addChannelIdToNumber.put("2131296349", "13");
                    addChannelIdToNumber.put("2131296350", "14");
                    addChannelIdToNumber.put("2131296351", "15");
                    addChannelIdToNumber.put("2131296352", "16");
                }
            } else {
                addChannelViews.put("2131296353", (ImageView) v.findViewById(R.id.addchannel1_activity_mostrealplayer));
                addChannelViews.put("2131296354", (ImageView) v.findViewById(R.id.addchannel2_activity_mostrealplayer));
                addChannelViews.put("2131296355", (ImageView) v.findViewById(R.id.addchannel3_activity_mostrealplayer));
                addChannelViews.put("2131296356", (ImageView) v.findViewById(R.id.addchannel4_activity_mostrealplayer));
                addChannelViews.put("2131296357", (ImageView) v.findViewById(R.id.addchannel5_activity_mostrealplayer));
                addChannelViews.put("2131296358", (ImageView) v.findViewById(R.id.addchannel6_activity_mostrealplayer));
                addChannelViews.put("2131296359", (ImageView) v.findViewById(R.id.addchannel7_activity_mostrealplayer));
                addChannelViews.put("2131296360", (ImageView) v.findViewById(R.id.addchannel8_activity_mostrealplayer));
                addChannelViews.put("2131296361", (ImageView) v.findViewById(R.id.addchannel9_activity_mostrealplayer));
                addChannelIdToNumber.put("2131296353", "1");
                addChannelIdToNumber.put("2131296354", "2");
                addChannelIdToNumber.put("2131296355", "3");
                addChannelIdToNumber.put("2131296356", "4");
                addChannelIdToNumber.put("2131296357", "5");
                addChannelIdToNumber.put("2131296358", "6");
                addChannelIdToNumber.put("2131296359", "7");
                addChannelIdToNumber.put("2131296360", "8");
                addChannelIdToNumber.put("2131296361", "9");
            }
        } else {
            addChannelViews.put("2131296353", (ImageView) v.findViewById(R.id.addchannel1_activity_mostrealplayer));
            addChannelViews.put("2131296354", (ImageView) v.findViewById(R.id.addchannel2_activity_mostrealplayer));
            addChannelViews.put("2131296355", (ImageView) v.findViewById(R.id.addchannel3_activity_mostrealplayer));
            addChannelViews.put("2131296356", (ImageView) v.findViewById(R.id.addchannel4_activity_mostrealplayer));
            addChannelIdToNumber.put("2131296353", "1");
            addChannelIdToNumber.put("2131296354", "2");
            addChannelIdToNumber.put("2131296355", "3");
            addChannelIdToNumber.put("2131296356", "4");
        }
        // Slot numbers are unique, so inverting id-to-number gives a one-to-one number-to-id map.
        for (Map.Entry<String, String> entry : addChannelIdToNumber.entrySet()) {
            String s = entry.getValue().toString();
            String s2 = entry.getKey();
            addChannelNumberToId.put(s, s2);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initPlayViews() {
        channelViews.clear();
        channelViews.put("2131297302", findViewById(R.id.realplayer_playview01));
        channelViews.put("2131297303", findViewById(R.id.realplayer_playview02));
        channelViews.put("2131297304", findViewById(R.id.realplayer_playview03));
        channelViews.put("2131297305", findViewById(R.id.realplayer_playview04));
        channelViews.put("2131297306", findViewById(R.id.realplayer_playview05));
        channelViews.put("2131297307", findViewById(R.id.realplayer_playview06));
        channelViews.put("2131297308", findViewById(R.id.realplayer_playview07));
        channelViews.put("2131297309", findViewById(R.id.realplayer_playview08));
        channelViews.put("2131297310", findViewById(R.id.realplayer_playview09));
        channelViews.put("2131297311", findViewById(R.id.realplayer_playview10));
        channelViews.put("2131297312", findViewById(R.id.realplayer_playview11));
        channelViews.put("2131297313", findViewById(R.id.realplayer_playview12));
        channelViews.put("2131297314", findViewById(R.id.realplayer_playview13));
        channelViews.put("2131297315", findViewById(R.id.realplayer_playview14));
        channelViews.put("2131297316", findViewById(R.id.realplayer_playview15));
        channelViews.put("2131297317", findViewById(R.id.realplayer_playview16));
    }

    private void initWindowViews2(View v) {
        frameViews.clear();
        viewIdValues.clear();
        winIndexToId.clear();
        // This follows the same 1/4/9/16 rule as initChannelViews. Other counts leave frameViews
        // empty, so no window gets a touch listener.
        int i = windowCount;
        if (i == 1) {
            frameViews.put("2131297361", v.findViewById(R.id.realplayer_win_01));
            viewIdValues.put("2131297361", "1");
        } else if (i != 4) {
            if (i != 9) {
                if (i == 16) {
                    frameViews.put("2131297361", v.findViewById(R.id.realplayer_win_01));
                    frameViews.put("2131297362", v.findViewById(R.id.realplayer_win_02));
                    frameViews.put("2131297363", v.findViewById(R.id.realplayer_win_03));
                    frameViews.put("2131297364", v.findViewById(R.id.realplayer_win_04));
                    frameViews.put("2131297365", v.findViewById(R.id.realplayer_win_05));
                    frameViews.put("2131297366", v.findViewById(R.id.realplayer_win_06));
                    frameViews.put("2131297367", v.findViewById(R.id.realplayer_win_07));
                    frameViews.put("2131297368", v.findViewById(R.id.realplayer_win_08));
                    frameViews.put("2131297369", v.findViewById(R.id.realplayer_win_09));
                    frameViews.put("2131297370", v.findViewById(R.id.realplayer_win_10));
                    frameViews.put("2131297371", v.findViewById(R.id.realplayer_win_11));
                    frameViews.put("2131297372", v.findViewById(R.id.realplayer_win_12));
                    frameViews.put("2131297373", v.findViewById(R.id.realplayer_win_13));
                    frameViews.put("2131297374", v.findViewById(R.id.realplayer_win_14));
                    frameViews.put("2131297375", v.findViewById(R.id.realplayer_win_15));
                    frameViews.put("2131297376", v.findViewById(R.id.realplayer_win_16));
                    viewIdValues.put("2131297361", "1");
                    viewIdValues.put("2131297362", "2");
                    viewIdValues.put("2131297363", "3");
                    viewIdValues.put("2131297364", "4");
                    viewIdValues.put("2131297365", "5");
                    viewIdValues.put("2131297366", "6");
                    viewIdValues.put("2131297367", "7");
                    viewIdValues.put("2131297368", "8");
                    viewIdValues.put("2131297369", "9");
                    viewIdValues.put("2131297370", "10");
                    viewIdValues.put("2131297371", "11");
                    viewIdValues.put("2131297372", "12");
                    viewIdValues.put("2131297373", "13");
                    viewIdValues.put("2131297374", "14");
                    viewIdValues.put("2131297375", "15");
                    viewIdValues.put("2131297376", "16");
                }
            } else {
                frameViews.put("2131297361", v.findViewById(R.id.realplayer_win_01));
                frameViews.put("2131297362", v.findViewById(R.id.realplayer_win_02));
                frameViews.put("2131297363", v.findViewById(R.id.realplayer_win_03));
                frameViews.put("2131297364", v.findViewById(R.id.realplayer_win_04));
                frameViews.put("2131297365", v.findViewById(R.id.realplayer_win_05));
                frameViews.put("2131297366", v.findViewById(R.id.realplayer_win_06));
                frameViews.put("2131297367", v.findViewById(R.id.realplayer_win_07));
                frameViews.put("2131297368", v.findViewById(R.id.realplayer_win_08));
                frameViews.put("2131297369", v.findViewById(R.id.realplayer_win_09));
                viewIdValues.put("2131297361", "1");
                viewIdValues.put("2131297362", "2");
                viewIdValues.put("2131297363", "3");
                viewIdValues.put("2131297364", "4");
                viewIdValues.put("2131297365", "5");
                viewIdValues.put("2131297366", "6");
                viewIdValues.put("2131297367", "7");
                viewIdValues.put("2131297368", "8");
                viewIdValues.put("2131297369", "9");
            }
        } else {
            frameViews.put("2131297361", v.findViewById(R.id.realplayer_win_01));
            frameViews.put("2131297362", v.findViewById(R.id.realplayer_win_02));
            frameViews.put("2131297363", v.findViewById(R.id.realplayer_win_03));
            frameViews.put("2131297364", v.findViewById(R.id.realplayer_win_04));
            viewIdValues.put("2131297361", "1");
            viewIdValues.put("2131297362", "2");
            viewIdValues.put("2131297363", "3");
            viewIdValues.put("2131297364", "4");
        }
        // Window numbers are unique, so winIndexToId maps each 1-based window number back to its
        // frame key.
        for (Map.Entry<String, String> entry : viewIdValues.entrySet()) {
            String s = entry.getValue().toString();
            String s2 = entry.getKey();
            winIndexToId.put(s, s2);
        }
        for (Map.Entry<String, View> entry : frameViews.entrySet()) {
            View view = entry.getValue();
            String s = entry.getKey();
            // Each frame view gets its own listener instance. Re-running this method replaces the
            // previous listener on each view.
            view.setOnTouchListener(new PlayViewTouchListener());
        }
    }

}
