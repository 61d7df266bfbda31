/*
 * Screen that keeps device, channel, favourite-folder and history collections and defines two
 * listeners. One intercepts touches so an expanded actions menu collapses first; the other opens
 * the device settings screen for the device id stored in a clicked view's tag.
 */
package com.valbevan.vssmobile.home.devices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceManageActivityTwo extends BaseActivity
{
	private Logic logic;
	/**
	 * Static, so it is shared by every instance of this activity and reachable from other classes
	 * without a reference to one.
	 */
	public static Context m_context;

	private int deviceType = 0;

	private String sourceActivity = "MainActivity";
	private boolean fromMainActivity = false;

	private ChannelFavoriteAdapter channelAdapter;
	private ChannelExpandableAdapter historyAdapter;
	private List<DeviceEntry> devices = new ArrayList<>();
	private List<SearchParam> selectedChannels = new ArrayList<>();
	private List<FavorNameInfo> favoriteFolders = new ArrayList<>();
	HashMap<String, List<SearchParam>> channelsByFavorite = new HashMap<>();
	List<String> deletedFavorites = new ArrayList<>();
	/**
	 * LinkedHashMap keeps entries in insertion order, unlike the plain HashMap fields.
	 */
	private HashMap<String, String> channelKeyMap = new LinkedHashMap<>();
	HashMap<String, List<HistoryInfo>> folderChannelData = new HashMap<>();
	/**
	 * Insertion order is kept here too, so iterating the selections follows the order they were
	 * added.
	 */
	HashMap<String, SearchParam> favoriteSelection = new LinkedHashMap<>();
	List<String> sceneIds = new ArrayList<>();

	/**
	 * 收起
	 */
	private class CollapseTouchListener implements View.OnTouchListener {

		/**
		 * Touches on views using this listener are used to close the menu before anything else.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A true return consumes the touch, so the view underneath never sees it. With no
			// menu, or a menu already collapsed, false lets the touch go through normally.
			if (actionsMenu != null) {
				boolean flag = actionsMenu.isExpanded();
				if (flag) {
					actionsMenu.collapse();
					LogHelper.i("jhk_20170216", "收起 " + flag);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * 设备设置
	 */
	private class DeviceSettingClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			LogHelper.i("jhk_20170221","设备设置按钮被点击");
			// The view's tag must hold an Integer device id; -1 marks a view with no device, and
			// such a click does nothing.
			int devId = (Integer) v.getTag();
			if(devId != -1)
			{
				// The operation is reported before navigating, so a report is logged even if the
				// settings screen fails to open.
				OperationLogger.report(OperationType.DEVICE_SETTING);

				Intent intent = new Intent();
				Bundle deviceID = new Bundle();
				deviceID.putInt("deviceKey", devId);
				intent.putExtras(deviceID);
				// 跳转到设备设置界面
				intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
				startActivity(intent);
			}
		}
	}

}
