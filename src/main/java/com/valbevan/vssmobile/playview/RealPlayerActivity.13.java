/*
 * Drives the real-time preview screen: it holds the player state, a paging view of play windows
 * and the push-to-talk audio sender. A pager adapter cycles five page views across a very large
 * page count and can force every live page to be rebuilt on refresh. A click listener turns a
 * clicked view's id into a play-window index. While the talking flag stays set, a thread reads
 * fixed-size microphone chunks and hands each one to the logic layer.
 */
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

    private ImageButton videoButton;
    private TextView videoLabel;

    // 单画面音频开关 0：静音 1：开启声音
    int audioMode;

    // streamType: 0 主码流  1  辅码流
    int streamType;

    boolean playing;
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
     * Reports 10000 pages but takes its content from only five views, picked by position modulo 5,
     * so position 7 shows view 2; the list must hold at least five views or get throws.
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
            // Uses the same modulo as instantiateItem so each added view is removed from the
            // container again.
            int pos = position % 5;
            container.removeView(pageViews.get(pos));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With ViewPager's default offscreen limit of one, at most three neighbouring
            // positions are live, so no two live positions share one of the five views.
            int pos = position % 5;
            View view = pageViews.get(pos);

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
            // Once the counter reaches zero, answers fall back to the base class, so later
            // refreshes keep pages unless notifyDataSetChanged runs again.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return PagerAdapter.POSITION_NONE;
            }
            return super.getItemPosition(object);

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so a plain identity check
            // matches a page to its view.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // The large fixed count leaves room to swipe far in either direction over the five
            // repeating views.
            return 10000;
        }

    }

    /**
     * Looks up the clicked view's id as a string key in refreshButtonIndexes and opens the mapped
     * play window; ids with no entry do nothing.
     */
    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (RealPlayerActivity.this.refreshButtonIndexes.containsKey("" + i)) {
                // The stored index is parsed with 0 given as the default before it is passed to
                // startPlayWindow.
                startPlayWindow(MiscUtils.parseIntOrDefault(RealPlayerActivity.this.refreshButtonIndexes.get("" + i), 0));
            }

        }
    }

    // 对讲录音开启线程
    private class TalkRecordThread extends Thread {
        /**
         * Passed unchanged with every audio chunk to logic.sendTalkData.
         */
        private int  did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                // Recording starts once; the loop then checks the talking flag before each read
                // and ends when it is cleared.
                audioRecord.startRecording();
                while (talking) {
                    // Only complete 640-byte reads are sent; a shorter read, such as 320 bytes, or
                    // a negative error code is skipped and the loop reads again.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {

                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from startRecording, ends the thread after its
                // stack trace is printed.
                e.printStackTrace();

            }
        }
    }














}
