/*
 * Holds the state of a live-preview screen and a pager adapter that cycles a fixed set of page
 * views. The activity receives both real-play and talk callbacks through the two listener
 * interfaces it implements. LoopPagerAdapter reports a very large page count and maps every
 * position onto one of five views by modulo. When notifyDataSetChanged is called, it arms a
 * countdown so that the ViewPager drops and rebuilds the pages it currently holds.
 */
package com.valbevan.vssmobile.playview;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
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
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.FavoritesInfo;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 实时预览
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    // ==================== 预览状态管理 ====================
    private int selectedWindow = 0;

    private boolean spreadActive;
    private boolean alarmOutputActive;
    private boolean dragging;

    // ==================== 对讲状态 ====================
    private boolean talking;
    private boolean audioPermissionGranted;

    Hashtable<String, GLSurfaceView> glSurfaceViews;
    LinearLayout controlBar;

    List<FavoritesInfo> backupChannelInfos;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    List<FavoritesInfo> channelList2;
    HashMap<String, String> layoutIdBySlot;

    private List<View> pageViews;
    private LoopPagerAdapter pagerAdapter;
    List<VideoRenderState> playWindows;
    boolean cloudDisabled;

    private Logic logic;
    List<FavoritesInfo> channelList;
    private boolean isLandscape;
    private ImageView channel1Icon;
    private ImageView channel4Icon;
    private ImageView channel9Icon;
    private ImageView channel16Icon;
    private int pageCount;
    private int windowCount;
    private int defaultChannel;
    private IndexViewPager viewPager;
    private int pendingIndex;
    HashMap<String, String> winIndexToId;
    Hashtable<String, View> frameViews;
    private List<FavoritesInfo> allChannels;
    /** 当前码流类型: 0=主码流 1=子码流 4=SD */
    int streamType;
    private ImageButton definitionButton;
    private LinearLayout menuItem1Layout;
    private LinearLayout menuItem7Layout;
    private LinearLayout menuItem3Layout;
    private LinearLayout menuItem9Layout;
    private LinearLayout menuItem4Layout;
    private TextView definitionText;
    private LinearLayout audioLayout;
    private boolean audioOn;

    /**
     * Positions map onto pageViews by position % 5, so the list needs at least five views or get
     * throws IndexOutOfBoundsException.
     */
    private class LoopPagerAdapter extends PagerAdapter {
        private List<View> pageViews;
        /**
         * Counts how many more getItemPosition calls must still answer POSITION_NONE after a
         * refresh, and stays 0 otherwise.
         */
        private int pendingRefreshCount = 0;

        public LoopPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        /**
         * With 10000 positions, paging can continue far in either direction from a middle position
         * while only five real views exist.
         */
        @Override
        public int getCount() {
            // 返回一个大数字，实现循环滚动
            return 10000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page key is the View itself, because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 通过取模获取真实的页面索引
            int realPosition = position % 5;
            // For example, position 7 gives 7 % 5 = 2, so the third view is attached. Positions 2,
            // 7 and 12 all share that same instance.
            View view = pageViews.get(realPosition);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int realPosition = position % 5;
            // This uses the same modulo as instantiateItem, so the view removed here is the one
            // that position added.
            container.removeView(pageViews.get(realPosition));
        }

        @Override
        public void notifyDataSetChanged() {
            // Setting the countdown before super lets the ViewPager's getItemPosition queries
            // during this refresh see POSITION_NONE.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // While the countdown is positive, each call consumes one step and reports
            // POSITION_NONE, so the pager destroys and re-instantiates that item. Once it reaches
            // 0, the default answer from super applies again.
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }


    int leftPages;
    int index;





}
