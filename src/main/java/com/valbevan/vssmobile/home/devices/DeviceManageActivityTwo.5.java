/*
 * Activity holding the device list, selected channels and the favourite and history channel
 * groupings, plus two view listeners that act on the screen. A click listener reads a device key
 * from the clicked view's tag and opens the device settings screen for it. A touch listener
 * collapses the actions menu when it is expanded. Both are inner classes, so they use this
 * activity instance and its actionsMenu directly.
 */
package com.valbevan.vssmobile.home.devices;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceManageActivityTwo extends BaseActivity{

	public static Context m_context = null;
	private int deviceType = 0;
	/** 调用此Activity的源Activity **/
	private String sourceActivity = "MainActivity";
	private boolean fromMainActivity = false;
	private List<DeviceEntry> devices = new ArrayList<DeviceEntry>();// 设备列表
	private List<SearchParam> selectedChannels = new ArrayList<SearchParam>();
	private Logic logic;
		//通道收藏控件
	HashMap<String, List<SearchParam>> channelsByFavorite = new HashMap<String, List<SearchParam>>();// 分类key以及分类key下的通道集合
	/**
	 * LinkedHashMap keeps keys in insertion order, so iterating the selected keys follows the
	 * order in which they were added.
	 */
	private HashMap<String, String> channelKeyMap = new LinkedHashMap<String, String>();// 界面上的被选中的key
	//历史记录控件
	private ChannelExpandableAdapter historyAdapter;
	HashMap<String, List<HistoryInfo>> folderChannelData = new HashMap<>();  // 分类key以及分类key下的通道集合
    /**
     * Also a LinkedHashMap, so selected history channels iterate in the order they were put in.
     */
    HashMap<String,SearchParam> favoriteSelection = new LinkedHashMap<>();  // 界面上的被选中的key
    private List<SearchParam> historyChannels = new ArrayList<SearchParam>();// 播放选中的所有的历史通道列表

	    
	private class DeviceSettingClickListener implements View.OnClickListener {
			
			@Override
			public void onClick(View v) {
				LogHelper.i("jhk_20170221", "设备设置按钮被点击");
				// The button's tag must hold an Integer device key; the cast and unboxing depend
				// on it.
				int deviceKey = (Integer)v.getTag();
				// A tag of -1 means no device, so no operation is logged and no screen opens.
				if(deviceKey != -1) {
					OperationLogger.report(OperationType.DEVICE_SETTING);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// DeviceSettingActivity receives the key as the int extra "deviceKey".
					bundle.putInt("deviceKey", deviceKey);
					intent.putExtras(bundle);
					intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
					startActivity(intent);
				}
			}
		} 
	private class CollapseTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isExpand = false;
			// Returning true consumes the touch, so a touch while the menu is open only collapses
			// it and nothing else reacts. Returning false lets the view handle the touch normally.
			if (actionsMenu != null) {
				isExpand = actionsMenu.isExpanded();
				if (isExpand) {
					actionsMenu.collapse();
					LogHelper.i("jhk_20170216", "收起 " + isExpand);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
}
