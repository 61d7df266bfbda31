/*
 * Live-playback screen that keeps references to the channel-layout icons, the PTZ panels (focus,
 * zoom, iris, pattern, cruise, preset), a paging view and alarm-output state, and receives play
 * and talk callbacks from Logic. A looping pager adapter cycles a fixed set of page views so the
 * pager can be swiped a long way in either direction. A talk thread reads microphone audio in
 * 640-element blocks and hands each full block to logic.sendTalkData while the talking flag stays
 * set.
 */
package com.valbevan.vssmobile.playview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.HorizontalListView;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.numberpicker.NumberPicker;
import java.util.ArrayList;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    private ImageView channel1Icon;
    private ImageView channel4Icon;
    private ImageView channel9Icon;
    private ImageView channel16Icon;
    private IndexViewPager viewPager;
    private TextView stepText;
    private LinearLayout focusPanel;
    private ImageView focusUpButton;
    private ImageView focusDownButton;
    private LinearLayout zoomPanel;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private LinearLayout irisPanel;
    private ImageView irisUpButton;
    private LinearLayout patternPanel;
    private LinearLayout cruisePanel;
    private LinearLayout presetPanel;
    private HorizontalListView presetList;
    private List<View> pageViews;
    private LoopPagerAdapter pagerAdapter;
    private LinearLayout imgConfigLayout;
    private LinearLayout middleLayout;
    private LinearLayout alarmOutputLayout;
    private boolean alarmOutputActive;
    private PlayerListAdapter presetAdapter;
    private Logic logic;
    private DeviceUINavigationBar navigationBar;
    private TextView dataFlowText;
    private LinearLayout bottomBarLayout;
    LinearLayout bottomToolLayout;
    LinearLayout controlBar;
    LinearLayout normalLayout;
    List<SearchParam> channelList2;
    List<VideoRenderState> playWindows;
    private int patternPoint;
    private int cruiseSpeed;
    private int pendingPresetIndex;
    private Context m_context;
    private boolean isLandscape;
    private boolean dragging;
    private boolean isPtzVisible;
    private int pageCount;
    private List<SearchParam> allChannels;
    View.OnClickListener ptzClickListener;
    View.OnClickListener ptzMoveListener;
    View.OnTouchListener ptzTouchListener;
    private int windowCount;
    int i;

    // Pager that loops over 5 page views across a very large item count
    private class LoopPagerAdapter extends PagerAdapter {
        private List<View> pageViews;
        private int pendingRefreshCount = 0;

        public LoopPagerAdapter(List<View> views) {
            pageViews = views;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            // Maps the adapter position onto one of the reused page views, so position 5003 gives
            // page 3; pageViews must hold at least 5 entries or get throws.
            int actualPosition = position % 5;
            View pageView = pageViews.get(actualPosition);
            // Removes the same shared view object that instantiateItem added for this slot, so it
            // can be attached again at another position.
            view.removeView(pageView);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            int actualPosition = position % 5;
            View pageView = pageViews.get(actualPosition);
            view.addView(pageView);
            // The page view itself is the item key, which is why isViewFromObject compares by
            // identity.
            return pageView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Arms a counter equal to the item count so the following getItemPosition calls report
            // POSITION_NONE and the pager rebuilds its attached pages instead of keeping them.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call uses up one of the pending refreshes; once the counter reaches zero the
            // default result from PagerAdapter applies again.
            if (this.pendingRefreshCount > 0) {
                this.pendingRefreshCount--;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // A large fixed count, combined with the modulo in instantiateItem and destroyItem,
            // lets the 5 pages repeat across positions 0 to 9999.
            return 10000;
        }
    }

    private class TalkRecordThread extends Thread {
        /**
         * Device id passed with every audio block to logic.sendTalkData.
         */
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // The talking flag is checked once per read, so clearing it ends the loop after
                // the current read returns.
                while (talking) {
                    int readSize = audioRecord.read(audioBuffer, 0, 640);
                    // Only complete 640-element reads are sent; shorter reads and negative error
                    // codes are dropped without retry.
                    if(readSize == 640){
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.info("dbg_20170327","发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception ex) {
                // Any exception ends the thread; audioRecord is not stopped on this path.
                ex.printStackTrace();
            }
        }
    }








}
