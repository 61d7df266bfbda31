package com.valbevan.vssmobile.playview;
import android.content.pm.PackageManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealPlayerActivity extends BaseActivity
        implements LogicRealPlayListener, LogicTalkListener {

    private com.valbevan.vssmobile.permission.PermissionHelper permissionHelper;
    private boolean talking;
    boolean recording;
    private boolean audioPermissionGranted;
    boolean playing;
    boolean exiting;
    int index;
    private int windowCount;
    int streamType;
    AudioTrack audioTrack;

    private boolean spreadActive;
    boolean cloudDisabled;
    private Handler messageHandler;
    Handler channelStateHandler;
    private Handler loadingHandler;
    private Logic logic;
    private AppPreferences settings;
    int denoiseValue;

    List<com.valbevan.vssmobile.model.ChannelItem> channelList2;
    List<com.valbevan.vssmobile.model.VideoRenderState> playWindows;

    /**
     * Captures microphone audio and forwards it to device did for as long as talking stays true.
     * Clearing talking ends the loop; any exception also ends the thread.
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
                while (talking) {
                    // Only full 640-byte reads are sent. A shorter or negative read is dropped and
                    // the loop reads again.
                    int size = audioRecord.read(audioBuffer, 0, 640);
                    if (size == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        com.valbevan.vssmobile.utils.LogHelper.i("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Rebuilds the progress bar lookup for the current windowCount. The maps are cleared first so
     * entries from an earlier layout do not remain. Only 1, 4, 9 and 16 are handled; any other
     * count leaves all three maps empty.
     */
    private void initProgressBars2(View builtView) {
        progressBars.clear();
        indexToId.clear();
        idToIndex.clear();
        switch (windowCount){
            case 1:

                // Keys are opaque strings, each mapped to its 1-based window index.
                progressBars.put("2131297253", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress01));
                idToIndex.put("2131297253","1");
                break;
            case 4:

                progressBars.put("2131297253", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress01));
                progressBars.put("2131297254", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress02));
                progressBars.put("2131297255", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress03));
                progressBars.put("2131297256", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress04));
                idToIndex.put("2131297253","1");
                idToIndex.put("2131297254","2");
                idToIndex.put("2131297255","3");
                idToIndex.put("2131297256","4");
                break;

            case 9:

                progressBars.put("2131297253", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress01));
                progressBars.put("2131297254", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress02));
                progressBars.put("2131297255", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress03));
                progressBars.put("2131297256", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress04));
                progressBars.put("2131297257", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress05));
                progressBars.put("2131297258", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress06));
                progressBars.put("2131297259", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress07));
                progressBars.put("2131297260", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress08));
                progressBars.put("2131297261", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress09));
                idToIndex.put("2131297253","1");
                idToIndex.put("2131297254","2");
                idToIndex.put("2131297255","3");
                idToIndex.put("2131297256","4");
                idToIndex.put("2131297257","5");
                idToIndex.put("2131297258","6");
                idToIndex.put("2131297259","7");
                idToIndex.put("2131297260","8");
                idToIndex.put("2131297261","9");
                break;
            case 16:

                progressBars.put("2131297253", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress01));
                progressBars.put("2131297254", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress02));
                progressBars.put("2131297255", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress03));
                progressBars.put("2131297256", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress04));
                progressBars.put("2131297257", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress05));
                progressBars.put("2131297258", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress06));
                progressBars.put("2131297259", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress07));
                progressBars.put("2131297260", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress08));
                progressBars.put("2131297261", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress09));
                progressBars.put("2131297262", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress10));
                progressBars.put("2131297263", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress11));
                progressBars.put("2131297264", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress12));
                progressBars.put("2131297265", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress13));
                progressBars.put("2131297266", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress14));
                progressBars.put("2131297267", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress15));
                progressBars.put("2131297268", (ProgressBar) builtView.findViewById(R.id.realplayer_most_progress16));
                idToIndex.put("2131297253","1");
                idToIndex.put("2131297254","2");
                idToIndex.put("2131297255","3");
                idToIndex.put("2131297256","4");
                idToIndex.put("2131297257","5");
                idToIndex.put("2131297258","6");
                idToIndex.put("2131297259","7");
                idToIndex.put("2131297260","8");
                idToIndex.put("2131297261","9");
                idToIndex.put("2131297262","10");
                idToIndex.put("2131297263","11");
                idToIndex.put("2131297264","12");
                idToIndex.put("2131297265","13");
                idToIndex.put("2131297266","14");
                idToIndex.put("2131297267","15");
                idToIndex.put("2131297268","16");
                break;
        }
        // Builds the reverse map from idToIndex. Keys and indexes are both unique, so the reversal
        // is one-to-one. For example, with 4 windows indexToId gets "1" to "2131297253" through
        // "4" to "2131297256".
        Set<Map.Entry<String, String>> entries = idToIndex.entrySet();
        for(Map.Entry<String ,String> entry: entries){
            String  key = entry.getValue().toString();
            String value =entry.getKey();
            indexToId.put(key, value);
        }
    }



    //定义Viewpager滑动页适配器
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Pages come from a fixed list. instantiateItem returns the page view itself, so
         * isViewFromObject can compare by identity.
         */
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> viewList) {
            this.pageViews = viewList;
        }

        //销毁position位置的界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            container.removeView(pageViews.get(position));
        }

        //获得当前界面数
        @Override
        public int getCount() {
            return pageViews.size();
        }

        //初始化position位置的界面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        //判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }
    }

    Hashtable<String, ProgressBar> progressBars;
    HashMap<String, String> idToIndex;
    HashMap<String, String> indexToId;

    /**
     * 退出播放界面 释放所有资源
     */
    public void exitPlayer() {
        // Exit is refused while recording; a dialog is shown and nothing is released.
        if (recording) {
            showMessageDialog(R.string.alertMsg13);
        } else {

            exiting = true;
            playing = false;

            stopAllStreams();

            if (audioTrack != null) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    audioTrack.stop();
                    audioTrack.release();
                }
            }
            releasePlayWindows();
            logic.setRealPlayListener(null);
            logic.setTalkListener(null);
            finish();

        }
    }

    /**
     * 停止所有窗口的视频流
     */
    private void stopAllStreams() {

        if (playWindows != null && playWindows.size() > 0) {
            for (final com.valbevan.vssmobile.model.VideoRenderState state : playWindows) {
                state.setPaused(true);

                if (state.getCallback() != null) {

                    // Each stop runs on its own thread, so exitPlayer does not wait for
                    // stopRealPlay. finish() can run before these stops complete.
                    new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            int did = state.getCallback().getDevice().getDeviceId();
                            // The callback channel number is 1-based and logic takes it 0-based;
                            // channel 3 is passed as 2.
                            int channelNum = state.getCallback().getChannelNo()-1;
                            // The buffer size field holds the stream number used when the stream
                            // was started.
                            int iStreamNo = state.getBufferSize();
                            logic.stopRealPlay(did, channelNum, iStreamNo);
                            LogHelper.i("dbg_20170316", "退出 停止视频 did = " + did + " || channelNum = " + channelNum);
                        }

                    }.start();

                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        com.valbevan.vssmobile.utils.LogHelper.i("dbg_20171218", "onKeyDown = ");

        // Back is always handled here and never passed to super. While talking it only shows a
        // toast, so the player cannot be left mid-talk.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (talking) {
                ToastUtils.showToastResource(R.string.stop_talk);
            } else {
                exitPlayer();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * 释放播放窗口
     */
    private void closeAllWindows() {
        if (playWindows != null && playWindows.size() > 0) {
            for (com.valbevan.vssmobile.model.VideoRenderState state : playWindows) {

                state.setPaused(true);

                if (state.getSurfaceView() != null) {
                    resetSurfaceLayout(state.getSurfaceView());
                }

                // Unlike stopAllStreams, this stops each stream on the calling thread. A failure
                // is caught per window, so the remaining windows are still closed.
                if (state.getCallback() != null) {
                    try {
                        int did = state.getCallback().getDevice().getDeviceId();
                        int channelNum = state.getCallback().getChannelNo() - 1;
                        int iStreamNo = state.getBufferSize();
                        logic.stopRealPlay(did, channelNum, iStreamNo);
                        LogHelper.i("dbg_20170320", "退出 停止视频 did = " + did + " || channelNum = " + state.getCallback().getChannelNo());
                        clearPlayerState(state, false);
                        if (state != null && state.getSurfaceView() != null && state.getSurfaceView().getVisibility() == View.VISIBLE) {
                            state.getSurfaceView().setVisibility(View.GONE);
                        }
                        state.getYuvRenderer().resetView();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * 启动所有窗口视频播放
     */
    private void startAllStreams() {
        // Does nothing when there are no channels; the loading messages are not sent either.
        if (channelList2.size() == 0) {
            return;
        }
        try {
            // Loading message 0 is sent before streams start and 1 after the loop. An exception
            // outside the per-window try skips message 1.
            MiscUtils.sendEmptyMessageSafe(loadingHandler, 0);
            if (playWindows.size() > 0 && windowCount == 1) {
                com.valbevan.vssmobile.model.VideoRenderState state = playWindows.get(0);
                if (state != null) {
                    if (state.getYuvRenderer() != null) {
                        if (spreadActive) {
                            state.getYuvRenderer().setViewMode(1);
                        } else {
                            state.getYuvRenderer().setViewMode(0);
                        }
                    }
                }
            }

            // Saved play records are cleared before new ones are inserted, so they hold only the
            // windows started in this call. Default view 0 selects the cloud records; any other
            // value selects the local ones.
            if (!cloudDisabled) {
                if (settings.getDefaultView() == 0) {
                    RealPlayInfoDBManager.clearCloud();
                } else {
                    RealPlayInfoDBManager.clearLocal();
                }
            }

            // tag is counted before any skip, so it stays the 1-based position of the window even
            // when a window has no callback.
            int tag = 0;
            for (com.valbevan.vssmobile.model.VideoRenderState state : playWindows) {

                tag++;
                if (state == null || state.getCallback() == null) {
                    continue;
                }

                // Windows past windowCount are unpaused and unlocked here but not started.
                state.setPaused(false);
                state.setLocked(false);

                if (tag <= windowCount) {
                    // A window whose error code is 1 is left unstarted.
                    if (state.getErrorCode() == 1) {
                        continue;
                    }

                    // Several windows always request stream 1; a single window uses the selected
                    // streamType.
                    if (windowCount > 1) {
                        state.setBufferSize(1);
                    } else if (windowCount == 1) {
                        state.setBufferSize(streamType);
                    }

                    Message msg = new Message();
                    msg.what = 12;
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", tag);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                    try {
                        int did = state.getCallback().getDevice().getDeviceId();
                        int channelNum = state.getCallback().getChannelNo()-1;
                        int iStreamNo = state.getBufferSize();
                        boolean denoise;
                        // Denoise stays off only for a single window with denoiseValue not 1 and
                        // spread inactive. Any of the other conditions turns it on.
                        if (windowCount == 1) {
                            denoise = false;
                        } else {
                            denoise = true;
                        }
                        if(denoiseValue == 1){
                            denoise = true;
                        }
                        if(spreadActive == true){
                            denoise = true;
                        }
                        logic.startRealPlay(did, channelNum, iStreamNo,denoise);
                        LogHelper.i("dbg_20170407", "缩小打开通道 startRealPlay did = " + did + "|| channelNum = " + state.getCallback().getChannelNo() + "|| 码流 = " + iStreamNo);
                        // A play record is inserted only after startRealPlay returns without an
                        // exception.
                        if (!cloudDisabled) {
                            if (settings.getDefaultView() == 0) {

                                // 插入云端实景播放信息
                                RealPlayInfoDBManager.insertCloud(windowCount,
                                        state.getCallback().getPageNo(), state.getCallback()
                                                .getDevice().getUuid(), state
                                                .getCallback().getChannelNo());
                            } else {
                                // 插入本地实景播放信息
                                RealPlayInfoDBManager.insertLocal(windowCount,
                                        state.getCallback().getPageNo(), state.getCallback()
                                                .getDevice().getLocalId(), state.getCallback()
                                                .getChannelNo());
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            MiscUtils.sendEmptyMessageSafe(loadingHandler, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the query off the calling thread. The support result becomes msg.what, so the handler
     * branches on it directly.
     */
    private void queryStreamSupport(final com.valbevan.vssmobile.model.VideoRenderState state) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LOGIC_INT iSupportStream = new LOGIC_INT();
                    // The query takes the 0-based channel, while the bundle below carries the
                    // 1-based one.
                    int ret = logic.supportStream(state.getCallback().getDevice().getDeviceId(),
                            state.getCallback().getChannelNo() - 1,
                            4, iSupportStream);

                    Message msg = new Message();
                    msg.what = iSupportStream.value;
                    Bundle bundle = new Bundle();
                    bundle.putInt("did", state.getCallback().getDevice().getDeviceId());
                    bundle.putInt("channelNum", state.getCallback().getChannelNo());

                    LogHelper.i("dbg_20171129", "查询的通道 did = "
                            + state.getCallback().getDevice().getDeviceId()
                            + "|| channelNum = " + state.getCallback().getChannelNo()
                            +"|| 是否支持标清码流 = " + msg.what + "---返回值 = " + ret);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(channelStateHandler, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array is ignored, so no toggle and no denial tip are shown.
        if (grantResults.length == 0) {
            return;
        }

        // Cases 0, 1 and 2 look only at the first result. Case 2 shows nothing on denial, and case
        // 101 hands the whole permission array to the helper.
        switch (requestCode) {
            case 0:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleRecording();
                } else {
                    permissionHelper.showPermissionDeniedTip();
                }
                break;
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioPermissionGranted = true;
                } else {
                    permissionHelper.showPermissionDeniedTip();
                }
                break;
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toggleTalk();
                }
                break;
            case 101:
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    permissionHelper.onPermissionsDenied(permissions);
                } else {
                    permissionHelper.onPermissionsGranted();
                }
                break;
        }
    }
}
