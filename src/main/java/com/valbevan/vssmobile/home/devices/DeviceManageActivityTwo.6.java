/*
 * Activity state for managing favourite and history channel lists, with a touch listener that
 * closes an expandable actions menu and a pager adapter that shows a fixed list of page views. The
 * adapter's pages are supplied through setViews, and each page view serves as its own key object
 * when the pager adds, removes and matches pages.
 */
package com.valbevan.vssmobile.home.devices;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceManageActivityTwo extends BaseActivity {
    public static Context m_context;
    private DeviceUINavigationBar navigationBar;

    private Logic logic;

    private ViewPager viewPager;

    private ChannelFavoriteAdapter channelAdapter;
    private ChannelExpandableAdapter historyAdapter;

    // 收藏通道列表
    private ExpandableListView channelList;
    // 历史通道列表
    private ExpandableListView historyList;

    private int deviceType = 0;
    private String sourceActivity = "MainActivity";
    private int selectedTabId = -1;

    private ArrayList<LinearLayout> tabLayouts = new ArrayList<LinearLayout>();
    private ArrayList<TextView> tabTexts = new ArrayList<TextView>();
    private ArrayList<ImageView> tabIcons = new ArrayList<ImageView>();

    private List<com.valbevan.vssmobile.model.FavorNameInfo> favoriteFolders = new ArrayList<com.valbevan.vssmobile.model.FavorNameInfo>();

    List<String> deletedFavorites = new ArrayList<String>();

    /**
     * Declared as HashMap but built as LinkedHashMap, so iteration follows insertion order of the
     * channel keys.
     */
    private HashMap<String, String> channelKeyMap = new LinkedHashMap<String, String>();
    private List<String> channelKeys = new ArrayList<String>();
    HashMap<String, List<com.valbevan.vssmobile.model.HistoryInfo>> folderChannelData = new HashMap<String, List<com.valbevan.vssmobile.model.HistoryInfo>>();
    /**
     * Also a LinkedHashMap, so selections iterate in the order they were added.
     */
    HashMap<String, com.valbevan.vssmobile.model.SearchParam> favoriteSelection = new LinkedHashMap<String, com.valbevan.vssmobile.model.SearchParam>();
    List<String> sceneIds = new ArrayList<String>();

    /**
     * Consumes a touch only when it collapses an expanded actions menu, so the first tap closes
     * the menu without also acting on the touched view.
     */
    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // With no menu present, the event is never consumed and passes through.
            if (actionsMenu != null) {

                boolean isExpand = actionsMenu.isExpanded();

                if (isExpand) {

                    actionsMenu.collapse();

                    com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170216", "收起 " + isExpand);

                    return true;

                } else {

                    // Returning false lets the touched view handle the event normally when the
                    // menu is already closed.
                    return false;
                }
            }


            return false;
        }
    }


    /**
     * setViews must be called before the pager queries this adapter, since getCount and the item
     * methods read the list directly.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;



        /**

         * 每个页面的 View 数据

         *

         * @param v

         */

        public void setViews(ArrayList<View> v) {

            // Keeps the caller's list itself rather than a copy.
            this.views = v;

        }



        @Override

        public int getCount() {

            return this.views.size();

        }



        /**
         * Removes the same view instance that instantiateItem added for this position.
         */
        @Override

        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(views.get(position));

        }



        @Override

        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(views.get(position));

            // The page view itself is returned as the page key.
            return views.get(position);

        }



        @Override

        public boolean isViewFromObject(View view, Object object) {

            // Identity check works because instantiateItem returns the page view as its key.
            return (view == object);

        }

    }

}
