/*
 * An Android screen that holds tabbed pages in a swipeable ViewPager along with a floating action
 * menu. It also keeps shared selection state: the chosen devices, the chosen channels, the
 * favorite folders and a checked-channel map, all for the activity's lists. A touch listener
 * closes the expanded floating menu, and a click listener opens device settings for the key stored
 * in the tapped view's tag. The inner pager adapter shows a fixed list of pre-built page views,
 * one per position.
 */
package com.valbevan.vssmobile.home.devices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Functions:
 * 1. 通道列表，通道收藏夹，历史纪录，Tab
 */
public class DeviceManageActivityTwo extends BaseActivity {
    public static Context m_context;
    private ImageView allTabIcon, editTabIcon, chanFavTabIcon;
    private TextView allTabText, editTabText, chanFavTabText;
    private ExpandableListView channelList, historyList;
    // 设备列表页面下的悬浮按钮
    private FloatingActionsMenu actionsMenu;
    private int deviceType = 0;
    private String sourceActivity = "MainActivity";
    private boolean fromMainActivity = false;
    private DeviceUINavigationBar navigationBar;
    /**
     * Starts at -1, which no tab index can equal.
     */
    private int selectedTabId = -1;
    private ArrayList<LinearLayout> tabLayouts = new ArrayList<>();
    // 下方的Viewpager。滑动
    private ViewPager viewPager;
    private ArrayList<View> pageViews = new ArrayList<>();
    private ChannelFavoriteAdapter channelAdapter;
    private ChannelExpandableAdapter historyAdapter;

    private List<DeviceEntry> selectedDevices = new ArrayList<>();
    private List<SearchParam> selectedChannels = new ArrayList<>();
    /**
     * Declared as HashMap but created as LinkedHashMap, so iteration follows insertion order; the
     * same holds for channelKeyMap and favoriteSelection below.
     */
    HashMap<String, String> channelStates = new LinkedHashMap<>();

    // 收藏夹文件名字的列表
    private List<FavorNameInfo> favoriteFolders = new ArrayList<>();

    // 存储要删除的通道收藏夹名字的列表
    List<String> deletedFavorites = new ArrayList<>();
    // 用来存储通道收藏夹列表。选中的通道key列表
    private HashMap<String, String> channelKeyMap = new LinkedHashMap<>();
    //历史记录复选收藏夹的Map
    HashMap<String, SearchParam> favoriteSelection = new LinkedHashMap<>();
    //存储历史记录选中的通道的列表
    private List<SearchParam> historyChannels = new ArrayList<>();

    /**
     * Intercepts touches so that a tap outside an open floating menu closes it.
     */
    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (actionsMenu != null) {
                boolean expanded = actionsMenu.isExpanded();
                // Returning true consumes the touch that closes the menu, so the view underneath
                // does not also react to it. Returning false passes the event on as usual.
                if (expanded) {
                    actionsMenu.collapse();
                    LogHelper.i("dev_20170216", "收起 " + expanded);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    // 设备设置的点击监听。
    private class DeviceSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LogHelper.i("dev_20170221", "设备设置按钮被点击");
            // The tag must hold an Integer. A null tag fails on unboxing, and a tag of another
            // type fails on the cast. A key of -1 starts nothing.
            int deviceKey = (Integer) (v.getTag());
            if (deviceKey != -1) {
                // The operation is logged before the settings screen is launched, so each valid
                // tap is recorded once.
                OperationLogger.report(OperationType.DEVICE_SETTING);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // DeviceSettingActivity receives the key in its extras under the name "deviceKey".
                bundle.putInt("deviceKey", deviceKey);
                intent.putExtras(bundle);
                intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
                startActivity(intent);
            }

        }

    }


    /**
     * Serves each page as the view object itself, so the pager never wraps pages in separate key
     * objects.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        // 界面列表
        private ArrayList<View> views;

        /**
         * 设置界面列表
         *
         * @param views 界面列表
         */
        public void setViews(ArrayList<View> views) {
            // Stores the list reference. views is null until this runs, so it must come before the
            // pager calls getCount.
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Removes the view at the given position from the pager container. It uses the older
         * View-based overload, not the ViewGroup one.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1));
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Because instantiateItem returns the page view itself as the key, an identity check
            // is enough to match a key to its view.
            return arg0 == arg1;
        }
    }


}
