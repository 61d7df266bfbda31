/*
 * Holds the state for a device management screen: tab headers and pages, selected devices and
 * channels, history entries, and the adapters, list and floating menu that show them. The only
 * behaviour here is a touch listener that collapses the floating actions menu when it is expanded
 * and consumes the touch; otherwise the touch passes on.
 */
package com.valbevan.vssmobile.home.devices;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 设备管理页面：设备列表、通道收藏、历史记录三个标签页
 */
public class DeviceManageActivityTwo extends BaseActivity {

	private int deviceType = 0;


	private ArrayList<LinearLayout> tabLayouts = new ArrayList<LinearLayout>();
	private ArrayList<TextView> tabTexts = new ArrayList<TextView>();
	private ArrayList<View> pageViews = new ArrayList<View>();

	private List<String> selectedDevices2 = new ArrayList<String>();
	private List<SearchParam> selectedChannels = new ArrayList<SearchParam>();



	/**
	 * Built as a LinkedHashMap, so iterating the keys follows the order in which channels were put
	 * in, even though the field is typed as a plain HashMap.
	 */
	HashMap<String, String> channelStates = new LinkedHashMap<String, String>();// 选中的通道键值 key：uuid_通道号

	private List<HistoryInfo> channels = new ArrayList<HistoryInfo>();


	private List<String> channelKeys = new ArrayList<String>();

	/**
	 * Static, so one value is shared by every instance of this activity and can be read without an
	 * instance.
	 */
	public static Context m_context;


	private ViewPager viewPager;


	private FavorChaDBManager favorDbManager;

	private HistoryAdapter historyAdapter;


	private PullToRefreshExpandableListView refreshListView;
	private FloatingActionsMenu actionsMenu;


	private Logic logic;
	private DeviceUINavigationBar navigationBar;



	private DeviceExpandableAdapter deviceAdapter;


    /**
     * 浮动菜单展开时，触摸其他区域将其收起
     */
    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The menu may not be assigned yet when a touch arrives, so a null menu is treated as
            // nothing to collapse.
            if (actionsMenu != null) {
                // True while the menu is open, despite the variable name.
                boolean isClose = actionsMenu.isExpanded();
                if (isClose) {
                    actionsMenu.collapse();
                    LogHelper.i("jhk_20170216", "收起 " + isClose);
                    // Returning true consumes this touch, so the touched view does not also act on
                    // the tap that closed the menu.
                    return true;
                }
            }
            // False leaves the event to the view's normal handling.
            return false;
        }
    }

}
