package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.decoder.FrameRenderer;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.ProgressDialog;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 功  能：实时预览
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    private VideoRenderState selectedWindow2;
    private ImageButton videoButton;
    private TextView videoLabel;

    // 单画面音频开关 0：静音 1：开启声音
    int audioMode;

    // streamType: 0 主码流  1  辅码流
    int streamType;

    boolean playing;
    boolean rateLoopPaused;
    private ImageView channel1Icon;
    private ImageView channel4Icon;
    private ImageView channel9Icon;
    private ImageView channel16Icon;
    private IndexViewPager viewPager;
    private ImageButton ptzButton;
    private TextView ptzLabel;
    private ImageButton spreadButton;
    private TextView spreadLabel;
    private ImageButton talkButton;
    private TextView talkLabel;
    private List<View> pageViews;
    private LoopPagerAdapter pagerAdapter;
    private boolean alarmOutputActive;
    private ArrayList<View> pageViews2;
    private PlayerListAdapter presetAdapter;
    private ProgressDialog progressDialog;
    private Logic logic;

    // 当前选中的窗口
    private int selectedWindow = 0;

    ImageButton recordButton;
    LinearLayout controlBar;
    LinearLayout normalLayout;
    boolean exiting;
    boolean isRecording;
    List<SearchParam> channelList2;
    List<SearchParam> backupChannelInfos;
    List<VideoRenderState> playWindows;
    boolean cloudDisabled;
    private boolean talking;
    private boolean talkPending;
    private Context m_context;
    private boolean isLandscape;
    private boolean dragging;
    private boolean isPtzVisible;
    private boolean spreadActive;
    public long lastRefreshTime;
    private int pageCount;
    private List<SearchParam> allChannels;
    List<SearchParam> channelList;
    Handler dataHandler;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    HashMap<String, String> layoutIdBySlot;
    Hashtable<String, ImageView> recImageViews;
    HashMap<String, String> overlayKeys;
    private int pendingIndex;
    private int windowCount;
    private int defaultChannel;
    int index;
    int leftPages;
    int leftNumber;
    boolean firstPlayerPending;

    /**
     * Pager that fakes an endless loop over five page views. getCount reports 10000 positions and
     * each position maps to position % 5, so positions five apart share one view.
     */
    private class LoopPagerAdapter extends PagerAdapter {
        // 滑动过一次需要不能在刷新的次数
        private int pendingRefreshCount = 0;
        private List<View> pageViews;

        public LoopPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same mapping as instantiateItem, so the view removed is the one that was
            // added for this position.
            int pos = position % 5;
            container.removeView(pageViews.get(pos));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int pos = position % 5;
            View view = pageViews.get(pos);

            // A View can have only one parent, so two live positions five apart would fail here.
            // The pager must never hold more than five pages at once.
            container.addView(view);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // 在调用父类的刷新之前设置本方法返回POSITION_NONE
            // 需要刷新的次数
            pendingRefreshCount = getCount();

            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Each query uses up one forced refresh. Once the count runs out, the default answer
            // applies again.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return PagerAdapter.POSITION_NONE;
            }
            return super.getItemPosition(object);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return 10000;
        }

    }

    /**
     * Looks up the clicked view's id, as a string key, in refreshButtonIndexes to get a window
     * index. Ids not in the map are ignored, and an unparsable value falls back to 0.
     */
    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (RealPlayerActivity.this.refreshButtonIndexes.containsKey("" + i)) {
                startPlayWindow(MiscUtils.parseIntOrDefault(RealPlayerActivity.this.refreshButtonIndexes.get("" + i), 0));
            }

        }
    }

    // 对讲录音开启线程
    private class TalkRecordThread extends Thread {
        private int  did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            // Sends audio in 640-byte chunks, and a short read is dropped rather than sent. The
            // loop stops once talking is cleared, so talking must be true before start().
            try {
                audioRecord.startRecording();
                while (talking) {
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {

                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    // 撤换装载新的布局
    private void rebuildLayout() {
        // Does nothing unless cloudDisabled is set. It then restores windowCount and
        // selectedWindow from defaultChannel and pendingIndex, and resets both saved values to 1.
        if (cloudDisabled) {
            cloudDisabled = false;

            windowCount = defaultChannel;
            selectedWindow = pendingIndex;
            defaultChannel = 1;
            pendingIndex = 1;

            // The split-count icons are updated only in portrait. Exactly one is shown selected,
            // and a count other than 1, 4, 9 or 16 leaves none selected.
            if (!isLandscape) {
                this.channel1Icon.setBackgroundResource(R.drawable.channelx1);
                this.channel4Icon.setBackgroundResource(R.drawable.channelx4);
                this.channel9Icon.setBackgroundResource(R.drawable.channelx9);
                this.channel16Icon.setBackgroundResource(R.drawable.channelx16);
                if (this.windowCount == 1) {
                    this.channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
                } else if (this.windowCount == 4) {
                    this.channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
                } else if (this.windowCount == 9) {
                    this.channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
                } else if (this.windowCount == 16) {
                    this.channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
                }
            }
            closeAllWindows();
            applySplitLayout(this.windowCount);
            int i = 0;
            // Slot keys in layoutIdBySlot are 1-based strings ("1".."16"), hence i + 1.
            while (i < this.playWindows.size()) {
                int i3 = i + 1;
                if (this.layoutIdBySlot.containsKey("" + i3)) {
                    String str = this.layoutIdBySlot.get("" + i3);
                    if (this.glSurfaceViews.containsKey(str)) {
                        GLSurfaceView gLSurfaceView = this.glSurfaceViews.get(str);
                        if (gLSurfaceView.getVisibility() == View.GONE) {
                            gLSurfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                this.playWindows.get(i).setFrameListener((YuvFrameRenderer) null);
                this.playWindows.get(i).setGlSurfaceView((GLSurfaceView) null);
                this.playWindows.get(i).setStreamPlayer((FrameRenderer) null);
                this.playWindows.get(i).setErrorCode(-1);
                this.playWindows.get(i).setSurfaceView((SurfaceView) null);
                VideoDecoder decoder = this.playWindows.get(i).getFrameListener();
                if (decoder != null) {
                    this.playWindows.get(i).setDecoder((VideoDecoder) null);
                    decoder.release();
                }
                i = i3;
            }
            // Hides slots windowCount+1 through 16; for example, windowCount 4 hides slots 5..16.
            int i4 = windowCount;
            while (i4 < 16) {
                int i5 = i4 + 1;
                if (this.layoutIdBySlot.containsKey("" + i5)) {
                    String str2 = this.layoutIdBySlot.get("" + i5);
                    if (this.glSurfaceViews.containsKey(str2)) {
                        GLSurfaceView gLSurfaceView2 = this.glSurfaceViews.get(str2);
                        if (gLSurfaceView2.getVisibility() == View.VISIBLE) {
                            gLSurfaceView2.setVisibility(View.GONE);
                        }
                    }
                }
                i4 = i5;
            }
            this.channelList2.clear();
            // A single window keeps the channel the current player was showing, and falls back to
            // the first entry of channelList.
            if (this.windowCount == 1) {
                for (int i6 = 0; i6 < this.windowCount; i6++) {
                    if (i6 < this.channelList.size()) {
                        SearchParam searchParam = new SearchParam();
                        VideoRenderState currentPlayer = getCurrentPlayer();
                        if (currentPlayer != null) {
                            SearchParam callback = currentPlayer.getCallback();
                            if (callback != null) {
                                searchParam.copyFrom(callback);
                                searchParam.setPageNo(i6 + 1);
                                this.channelList2.add(searchParam);
                            } else {
                                searchParam.copyFrom(this.channelList.get(i6));
                                searchParam.setPageNo(i6 + 1);
                                this.channelList2.add(searchParam);
                            }
                        } else {
                            searchParam.copyFrom(this.channelList.get(i6));
                            searchParam.setPageNo(i6 + 1);
                            this.channelList2.add(searchParam);
                        }
                    }
                }
            } else if (this.backupChannelInfos != null) {
                this.channelList2.clear();
                for (int i7 = 0; i7 < this.backupChannelInfos.size(); i7++) {
                    SearchParam searchParam2 = this.backupChannelInfos.get(i7);
                    if (searchParam2 != null) {
                        searchParam2.setPageNo(i7 + 1);
                    }
                    this.channelList2.add(searchParam2);
                }
                this.backupChannelInfos.clear();
            } else {
                // Fills windows from the start of channelList. Fewer channels than windows leaves
                // the remaining windows empty.
                for (int i8 = 0; i8 < this.windowCount; i8++) {
                    if (i8 < this.channelList.size()) {
                        SearchParam searchParam3 = new SearchParam();
                        searchParam3.copyFrom(this.channelList.get(i8));
                        searchParam3.setPageNo(i8 + 1);
                        this.channelList2.add(searchParam3);
                    }
                }
            }
            // The stream type reaches each window through setBufferSize. More than one window
            // always forces 1 (sub stream); only a single window keeps streamType.
            int i9 = this.streamType;
            if (this.windowCount > 1) {
                i9 = 1;
            }
            for (VideoRenderState videoRenderState : this.playWindows) {
                VideoDecoder decoder = videoRenderState.getFrameListener();
                if (decoder != null) {
                    decoder.release();
                    videoRenderState.setDecoder((VideoDecoder) null);
                }
            }
            // Window states are created anew, so nothing bound to the old ones survives. Their
            // decoders are released just above, before the list is cleared.
            this.playWindows.clear();
            for (int i10 = 0; i10 < this.windowCount; i10++) {
                VideoRenderState videoRenderState2 = new VideoRenderState();
                this.playWindows.add(videoRenderState2);
            }
            for (VideoRenderState videoRenderState3 : this.playWindows) {
                videoRenderState3.setBufferSize(i9);
            }
            // Binds renderer and surface only where both exist for the 1-based slot.
            for (int i11 = 0; i11 < this.windowCount; i11++) {
                int i12 = i11 + 1;
                if (this.layoutIdBySlot.containsKey("" + i12)) {
                    String str3 = this.layoutIdBySlot.get("" + i12);
                    if (this.glSurfaceViews.containsKey(str3)) {
                        GLSurfaceView gLSurfaceView3 = this.glSurfaceViews.get(str3);
                        YuvFrameRenderer yuvFrameRenderer = this.yuvRenderers2.get(str3);
                        if (!(yuvFrameRenderer == null || gLSurfaceView3 == null || this.playWindows == null || this.playWindows.size() <= i11)) {
                            this.playWindows.get(i11).setFrameListener(yuvFrameRenderer);
                            this.playWindows.get(i11).setGlSurfaceView(gLSurfaceView3);
                        }
                    }
                }
            }
            updatePlayView();
            // The number of channels to bind is min(channelList2.size(), windowCount); for
            // example, 6 channels in 4 windows binds 4.
            int i13 = 0;
            if (this.channelList2.size() > this.windowCount) {
                i13 = this.windowCount;
            } else if (this.channelList2.size() > 0) {
                i13 = this.channelList2.size();
            }
            if (i13 > 0) {
                for (int i14 = 0; i14 < i13; i14++) {
                    int pageNo = this.channelList2.get(i14).getPageNo();
                    // pageNo is 1-based and selects the window. Entries whose pageNo is past the
                    // window count are skipped.
                    if (this.playWindows.size() >= pageNo) {
                        VideoRenderState videoRenderState4 = this.playWindows.get(pageNo - 1);
                        videoRenderState4.setCallback(this.channelList2.get(i14));
                        videoRenderState4.setDeviceId(this.channelList2.get(i14).getDevice().getDeviceId());
                        videoRenderState4.setSessionId(this.channelList2.get(i14).getChannelNo());
                        videoRenderState4.setErrorCode(-1);
                    }
                }
            }

            this.pageViews = new ArrayList<View>();
            this.pageCount = this.allChannels.size();
            // Inflates five copies of the split layout, one per looping pager view. A count other
            // than 1, 4, 9 or 16 leaves the list empty.
            for (int i15 = 0; i15 < 5; i15++) {
                if (this.windowCount == 1) {
                    View inflate = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, (ViewGroup) null);
                    this.pageViews.add(inflate);
                } else if (this.windowCount == 4) {
                    View inflate2 = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, (ViewGroup) null);
                    this.pageViews.add(inflate2);
                } else if (this.windowCount == 9) {
                    View inflate3 = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, (ViewGroup) null);
                    this.pageViews.add(inflate3);
                } else if (this.windowCount == 16) {
                    View inflate4 = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, (ViewGroup) null);
                    this.pageViews.add(inflate4);
                }
            }
            this.viewPager.setLastValue(-1);
            this.pagerAdapter = new LoopPagerAdapter(this.pageViews);
            this.viewPager.setAdapter(this.pagerAdapter);


            computePageCounts();

            LogHelper.i("jhk_20170628", "左滑可以 " + this.leftNumber + "次 ，右滑可以 " + this.leftPages + "次");
            bindPage(0);
            // 5000 sits mid-range of 10000 positions, so the user can swipe both ways. Since 5000
            // % 5 == 0, it lands on view 0, the page bound just above.
            this.viewPager.setCurrentItem(5000);
            // Forces every held page to be re-created from the new views.
            this.pagerAdapter.notifyDataSetChanged();
            initChannelViews();
            // A multi-window layout keeps the earlier selection if it lies within 1..windowCount,
            // and otherwise selects 1.
            if (this.windowCount > 1) {
                if (selectedWindow <= 0 || selectedWindow > this.windowCount) {
                    selectWindow(1);
                } else {
                    selectWindow(selectedWindow);
                }
            } else {
                selectWindow(1);
            }
            startAllStreams();
        }
    }

    private void onWindowDoubleTap(int windowNo) {
        // A double tap is ignored in alarm output, spread or PTZ mode, and refused with an alert
        // while recording or talking.
        if (alarmOutputActive || spreadActive || dragging) {
            return;
        }
        if (isRecording) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.alertMsg39);
            return;
        }
        if (talking) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.stop_talk);
            return;
        }

        // A single window with cloudDisabled clear has nothing to toggle.
        if ((windowCount == 1) && !cloudDisabled) {
            return;
        }

        // Closes the PTZ panel before the layout changes.
        if (isPtzVisible) {
            showPtzPanel();
        }


        // With cloudDisabled clear, the tapped window is passed to changeSplitMode; with it set,
        // the saved layout is rebuilt.
        if (!cloudDisabled) {
            changeSplitMode(windowNo);
            LogHelper.i("jhk_20170601", "DOWN 双击 还原");
        } else {
            rebuildLayout();
            LogHelper.i("jhk_20170601", "DOWN 双击 还原");
        }
    }



    private void setWindowAudio(int windowNo, boolean enabled) {
        // windowNo is 1-based, and values outside 1..playWindows.size() are ignored.
        if (!(windowNo > this.playWindows.size() || windowNo <= 0)) {
            this.playWindows.get(windowNo - 1).setPaused(enabled);
        }
    }

    private void showMessageDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertTitle);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Showing a dialog on a finishing activity can throw a BadTokenException, so the dialog is
        // skipped then.
        if (!isFinishing()) {

            builder.show();
        }
    }


    private void updateFluxLoop() {
        // Blocks and sleeps, so it must run off the main thread. Each report goes to dataHandler
        // as what 0, with the text under key "dataStr".
        this.playing = true;
        while (this.playing) {
            int seq = 0;
            // Waits about one second (10 × 100 ms) between reports. While rateLoopPaused is set,
            // the wait holds in 100 ms steps without advancing the count. Clearing playing ends
            // the method from inside this wait.
            while (!this.exiting) {
                while (true) {
                    if (!this.rateLoopPaused || !this.playing) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (this.playing) {
                    if (seq == 10) {
                        break;
                    }
                    seq++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    return;
                }
            }
            if (this.playWindows != null) {

                double d = 0.0d;
                VideoRenderState currentPlayer = getCurrentPlayer();
                if (!(currentPlayer == null || currentPlayer.getCallback() == null)) {
                    if (currentPlayer.getCallback().getDevice() != null) {
                        try {
                            // The channel number is passed 0-based.
                            d = this.logic.getRealPlayFlux(currentPlayer.getCallback().getDevice().getDeviceId(), currentPlayer.getCallback().getChannelNo() - 1, currentPlayer.getBufferSize());
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
                // lastRefreshTime is divided by 1024 as a long first, which drops the remainder;
                // for example, 3,145,728 gives 3072, shown as Total:3.00MB.
                double d2 = this.lastRefreshTime / 1024L;
                // Flux is scaled by 8/1024 to give Kbps; for example, 65536 shows as Rate:
                // 512.00Kbps.
                String format = String.format("Rate: %2.2fKbps,Total:%.2fMB", Double.valueOf((d * 8.0d) / 1024.0d), Double.valueOf(d2 / 1024.0d));
                Message message = new Message();
                message.what = 0;
                Bundle bundle = new Bundle();
                bundle.putString("dataStr", format);
                message.setData(bundle);
                MiscUtils.sendMessageSafe(this.dataHandler, message);
            }
        }
    }


    /*******************************
     *talk function
     *******************************/
    private void toggleTalk() {
        // Starts talk on the selected window if its stream reports ok, or stops talk if it is
        // already running.
        VideoRenderState currentPlayer = getCurrentPlayer();
        if (currentPlayer == null) {
            return;
        }
        if (!this.talking) {
            this.selectedWindow2=currentPlayer;

            if (selectedWindow2.getCallback() == null) {
                ToastUtils.showToastResource(R.string.click_monitor_select);
                return;
            }
            int curId = selectedWindow2.getCallback().getDevice().getDeviceId();
            int deviceId1 = selectedWindow2.getCallback().getChannelNo() - 1;
            int deviceId2 = selectedWindow2.getBufferSize();
            if (this.logic.getRealPlayState(curId, deviceId1, deviceId2).ok) {
                // 显示等待框
                this.progressDialog = new ProgressDialog(this, R.style.CustomDialog);
                this.progressDialog.show();
                initAudio();
                LogHelper.i("jhk_20180607", " 开启对讲 = " + this.logic.startTalk(curId));
                // talking is set before the record thread starts, because the thread loop exits at
                // once otherwise.
                this.talking = true;

                // 取消预览声音
                updateScaling(false);
                selectedWindow2.setAudioEnabled(false);

                this.talkButton.setImageResource(R.drawable.microphone_c);
                this.talkLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
                new TalkRecordThread(curId).start();

                // Preview sound is forced off during talk. talkPending remembers that it was on,
                // so stopping talk turns it back on.
                if (audioMode == 1) {
                    audioMode = 0;
                    showSoundOff();
                    talkPending=true;
                }
            } else {
                ToastUtils.showToastResource(R.string.request_talk_fail);
            }
        } else {


            if (talkPending){
                if (audioMode == 0) {
                    audioMode = 1;
                    showSoundOn();
                    talkPending=false;
                }
            }
            stopTalk();

        }
    }



    //**************ptz function*************
    private void togglePtz() {
        // Toggles PTZ mode (dragging). It needs a bound window and a non-empty channel list, and
        // is refused in alarm output or spread mode, while recording, or while talking.
        VideoRenderState currentPlayer = getCurrentPlayer();
        if (currentPlayer == null || currentPlayer.getCallback() ==null) {
            return;
        }

        if (channelList2==null ||channelList2.size()==0){
            return;
        }

        if (this.alarmOutputActive) {
            return;
        }

        if (this.spreadActive) {
            return;
        }


        if (this.isRecording) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.alertMsg39);
            return;
        }

        if (this.talking) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.stop_talk);
            return;
        }

        if (currentPlayer != null && currentPlayer.getCallback() != null && currentPlayer.getCallback().getDevice() != null) {
            dragging = !dragging;
            if (dragging) {
                if (firstPlayerPending) {
                    firstPlayerPending = false;
                    if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                        currentPlayer.getYuvRenderer().resetView();
                    }
                }

                changeSplitMode(selectedWindow);
                this.pageViews2.clear();
                LayoutInflater from = LayoutInflater.from(this);
                // Inflates one preset item view per preset number, 1..255.
                for (int i = 1; i <= 255; i++) {
                    this.pageViews2.add(from.inflate(R.layout.realplayer_ptzbtn_preset_item, (ViewGroup) null));
                }
                this.presetAdapter.notifyDataSetChanged();
            } else {
                // Leaving PTZ mode rebuilds the saved layout.
                rebuildLayout();
            }
        }
        if (!this.dragging) {
            resetToolbarButtons();

        } else {
            resetToolbarButtons();

            OperationLogger.report(OperationType.REAL_PZT);

            ptzButton.setImageResource(R.drawable.yuntai_c);
            this.ptzLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
            controlBar.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);

        }

        // Talk and record highlights are set again after resetToolbarButtons.
        if (this.talking) {
            talkButton.setImageResource(R.drawable.microphone_c);
            this.talkLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
        }

        if (isRecording) {
            try {
                for (VideoRenderState playWindow : this.playWindows) {
                    // Windows with isMuted set get their REC overlay shown. The overlay is found
                    // by page number through overlayKeys, then recImageViews.
                    if (playWindow.isMuted() && playWindow != null && playWindow.getCallback() != null && playWindow.getCallback().getDevice() != null && this.overlayKeys
                            != null && this.recImageViews != null) {

                        int pageNo = playWindow.getCallback().getPageNo();
                        ImageView imageView = this.recImageViews.get(this.overlayKeys.get("" + pageNo));
                        if (!(imageView == null)) {
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.videoButton.setImageResource(R.drawable.video_c);
            this.videoLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));

            this.recordButton.setImageResource(R.drawable.extend_record_on);
        }
    }

    private void toggleSpread() {
        // Toggles spread mode. It is blocked in PTZ or alarm output mode, and refused with an
        // alert while recording or talking.
        VideoRenderState currentPlayer = getCurrentPlayer();
        if (this.dragging) {
            return;
        }

        if (this.alarmOutputActive) {
            return;
        }


        if (this.isRecording) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.alertMsg39);
            return;
        }

        if (this.talking) {
            DialogUtils.showAlert(RealPlayerActivity.this, R.string.stop_talk);
            return;
        }

        // Without a bound device, the only allowed action is leaving spread mode, and only when
        // the window exists with no callback.
        if (currentPlayer == null || currentPlayer.getCallback() == null || currentPlayer.getCallback().getDevice() == null) {
            if (currentPlayer == null || currentPlayer.getCallback() != null || !this.spreadActive) {
                return;
            }
            this.spreadActive = !this.spreadActive;
            if (!this.spreadActive) {
                if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                    currentPlayer.getYuvRenderer().resetView();
                }
                rebuildLayout();
                this.spreadButton.setImageResource(R.drawable.spread_gray);

                this.spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
                return;
            }
            return;
        }

        // With a playing stream the mode toggles. A stream that is not ok can still leave spread
        // mode but never enter it.
        if (this.logic.getRealPlayState(currentPlayer.getCallback().getDevice().getDeviceId(), currentPlayer.getCallback().getChannelNo() - 1, currentPlayer.getBufferSize()).ok) {
            this.spreadActive = !this.spreadActive;
            if (this.spreadActive) {
                // The view is reset only on the first entry, while firstPlayerPending is still
                // set.
                if (this.firstPlayerPending) {
                    this.firstPlayerPending = false;
                    if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                        currentPlayer.getYuvRenderer().resetView();
                    }
                }
                changeSplitMode(this.selectedWindow);
                this.spreadButton.setImageResource(R.drawable.spread_blue);
                this.spreadLabel.setTextColor(this.m_context.getResources().getColor(R.color.app_color_blue_01));
                return;
            }
            // Leaving spread mode returns the renderer to view mode 0 before the layout is
            // rebuilt.
            currentPlayer.getYuvRenderer().setViewMode(0);
            if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                currentPlayer.getYuvRenderer().resetView();
            }
            rebuildLayout();
            this.spreadButton.setImageResource(R.drawable.spread_gray);
            this.spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
        } else if (this.spreadActive) {
            this.spreadActive = !this.spreadActive;
            if ((currentPlayer.getGlSurfaceView() != null) && (currentPlayer.getGlSurfaceView().getVisibility() == View.VISIBLE)) {
                currentPlayer.getYuvRenderer().resetView();
            }
            rebuildLayout();
            this.spreadButton.setImageResource(R.drawable.spread_gray);
            this.spreadLabel.setTextColor(getResources().getColor(R.color.app_color_gray_02));
        }
    }
}
