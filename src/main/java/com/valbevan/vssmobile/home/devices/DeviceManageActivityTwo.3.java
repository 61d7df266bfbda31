/*
 * An Android screen that shows devices in ViewPager pages, supports pull-to-refresh, and collapses
 * an expanded actions menu on touch. The pager adapter adds and removes views from a shared list
 * as pages are shown and dropped. A refresh does two things: it asks DeviceManager to reload
 * devices, reporting to refreshHandler, and it starts a background thread that syncs favorites and
 * history, then signals dataHandler. The static context is shared with that thread.
 */
package com.valbevan.vssmobile.home.devices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceManageActivityTwo extends BaseActivity {
    /**
     * Static, so the refresh thread reads it without holding an activity reference; it stays null
     * until something assigns it, and the favorites sync would then receive null.
     */
    public static Context m_context;
    private int deviceType = 0;
    private ArrayList<LinearLayout> tabLayouts = new ArrayList<>();
    private ArrayList<TextView> tabTexts = new ArrayList<>();
    private ArrayList<ImageView> tabIcons = new ArrayList<>();
    private ArrayList<View> pageViews = new ArrayList<>();
    private ViewPager viewPager;
    private PullToRefreshExpandableListView refreshListView;
    private DeviceExpandableAdapter deviceAdapter;
    private List<DeviceEntry> devices = new ArrayList<>();
    private List<DeviceEntry> selectedDevices = new ArrayList<>();
    private List<String> selectedDevices2  = new ArrayList<>();
    private List<SearchParam> selectedChannels = new ArrayList<>();
    private ExpandableListView historyList;
    /**
     * Declared as HashMap but built as a LinkedHashMap, so iteration follows insertion order.
     */
    HashMap<String, String> channelStates = new LinkedHashMap<>();
    private ExpandableListView channelList;
    private List<FavorNameInfo> favoriteFolders = new ArrayList<>();
    private List<HistoryInfo> channels = new ArrayList<>();
    private ChannelFavoriteAdapter channelAdapter;


    private AppPreferences prefs;
    private ProgressDialog progressDialog;
    int pendingCount = 0;


    public class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;


        /**
         * Must be called before the pager asks for pages, because getCount dereferences views and
         * would throw on null.
         */
        public void setViews(ArrayList<View> views) {
            this.views = views;
        }


        @Override
        public int getCount() {
            //根据要显示的View的数据来决定
            return views.size();
        }


        @Override
        public void destroyItem(View container, int position,
                                Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }


        @Override
        public Object instantiateItem(View container, int position) {
            //根据position来设置要显示的View
            ((ViewPager) container).addView(views.get(position));
            // The view itself is the page key, which is why isViewFromObject can compare by
            // identity.
            return views.get(position);
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            return arg0 == arg1;
        }
    }

    private class RefreshListener implements PullToRefreshExpandableListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            LogHelper.i("jhk_20170221", "下拉刷新");
            // Device reload and the favorites and history sync proceed independently; the handlers
            // may receive their messages in any order.
            DeviceManager.getInstance().refreshDevices(refreshHandler);
            //刷新历史记录列表
            new Thread() {
                public void run() {
                    // Favorites are synced first, then history, one after the other on this
                    // thread; dataHandler is notified only after both return.
                    AppState.getInstance().syncFavorites(AppConfig.token, 0, m_context);
                    AppState.getInstance().syncHistory(AppConfig.token, 0);
                    // 00 is an octal literal equal to 0, the message code dataHandler receives.
                    MiscUtils.sendEmptyMessageSafe(dataHandler, 00);
                }
            }.start();

        }
    }


    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (actionsMenu != null) {
                boolean expanded = actionsMenu.isExpanded();
                if(expanded) {
                    actionsMenu.collapse();
                    LogHelper.i("jhk_20170216", "收起 " + expanded);
                    // Returning true consumes the touch, so a tap while the menu is open only
                    // closes it; otherwise false lets the event reach the view.
                    return true;
                }
            }
            return false;
        }
    }
}
