/*
 * Backs the device management screen with its favorite-channel state. A pull-to-refresh listener
 * reloads devices through refreshHandler, then downloads favorites and history on a background
 * thread and signals dataHandler when both are done. A click listener opens the device settings
 * screen for the device key stored in the clicked view's tag. A pager adapter gives a ViewPager a
 * fixed list of pages.
 */
package com.valbevan.vssmobile.home.devices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DeviceManageActivityTwo extends BaseActivity {

	//区分添加收藏夹时用到的变量
	private int deviceType = 0 ;
	private String sourceActivity = "MainActivity";
	private boolean fromMainActivity = false;
	private List<SearchParam> selectedChannels = new ArrayList<SearchParam>();
	private List<FavorNameInfo> favoriteFolders = new ArrayList<FavorNameInfo>();

	/**
	 * Static so the refresh thread can pass it to the favorites download without holding the
	 * listener's outer instance.
	 */
	public static Context m_context;
	
	HashMap<String, List<SearchParam>> channelsByFavorite = new HashMap<String, List<SearchParam>>();
	
	private ChannelFavoriteAdapter channelAdapter;
	
	//修改过的通道  key 的第二、三段为固件号和通道号, value 为收藏夹名
	private HashMap<String, String> channelKeyMap = new LinkedHashMap<String, String>();
	
	/**
	 * Two kinds of work run at once: the device refresh reports back through refreshHandler, and
	 * the favorites and history downloads run off the UI thread.
	 */
	private class RefreshListener implements PullToRefreshExpandableListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			LogHelper.i("jhk_20170221", "下拉刷新");
			DeviceManager.getInstance().refreshDevices(refreshHandler);
			new Thread() {
				@Override
				public void run() {
					AppState.getInstance().downloadFavorites(AppConfig.token, 0, DeviceManageActivityTwo.m_context);
					AppState.getInstance().downloadHistory(AppConfig.token, 0);
					// Sent only after both downloads return, so dataHandler sees favorites and
					// history that are already updated, in that order.
					MiscUtils.sendMessage(dataHandler, 0);
				}
			}.start();
		}
	}
	
	private class DeviceSettingClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			LogHelper.i("jhk_20170221", "设备设置按钮被点击");
			// The tag must be an Integer set when the row was built, and -1 marks a row with no
			// device, for which the click does nothing.
			int deviceKey = (int)view.getTag();
			if(deviceKey != -1){
				
				OperationLogger.report(OperationType.DEVICE_SETTING);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// DeviceSettingActivity gets the device key under "deviceKey".
				bundle.putInt("deviceKey", deviceKey);
				intent.putExtras(bundle);
				intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
				DeviceManageActivityTwo.this.startActivity(intent);
			}
		}
	}
	
	/**
	 * setViews must be called before the pager is attached, because getCount reads the list
	 * directly.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		// 界面列表
		private ArrayList<View> views;

		public void setViews(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * The view added to the container is also returned as the page key, so isViewFromObject
		 * can match it by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		/**
		 * This is a reference comparison, which works because each page's key object is the view
		 * itself.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
