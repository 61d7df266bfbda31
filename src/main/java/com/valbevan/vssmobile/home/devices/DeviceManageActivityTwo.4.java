package com.valbevan.vssmobile.home.devices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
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
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DeviceManageActivityTwo extends BaseActivity {

	//区分添加收藏夹时用到的变量
	private int deviceType = 0 ;
	private String sourceActivity = "MainActivity";
	private boolean fromMainActivity = false;
	private List<SearchParam> selectedChannels = new ArrayList<SearchParam>();
	private FavorChaDBManager dataCache ;
	private List<FavorNameInfo> favoriteFolders = new ArrayList<FavorNameInfo>();

	/**
	 * This static context is read from background threads and dialogs as well.
	 */
	public static Context m_context;
	
	HashMap<String, List<SearchParam>> channelsByFavorite = new HashMap<String, List<SearchParam>>();
	List<String> deletedFavorites =new ArrayList<String>(); 
	
	private ChannelFavoriteAdapter channelAdapter;
	
	//修改过的通道  key 的第二、三段为固件号和通道号, value 为收藏夹名
	private HashMap<String, String> channelKeyMap = new LinkedHashMap<String, String>();
	
	private class RefreshListener implements PullToRefreshExpandableListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			LogHelper.i("jhk_20170221", "下拉刷新");
			DeviceManager.getInstance().refreshDevices(refreshHandler);
			// Favorites and history are downloaded off the main thread, and then message 0 is sent
			// to dataHandler.
			new Thread() {
				@Override
				public void run() {
					AppState.getInstance().downloadFavorites(AppConfig.token, 0, DeviceManageActivityTwo.m_context);
					AppState.getInstance().downloadHistory(AppConfig.token, 0);
					MiscUtils.sendMessage(dataHandler, 0);
				}
			}.start();
		}
	}
	
	private class DeviceSettingClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			LogHelper.i("jhk_20170221", "设备设置按钮被点击");
			// The tag holds the device key; -1 means the row has no device to open settings for.
			int deviceKey = (int)view.getTag();
			if(deviceKey != -1){
				
				OperationLogger.report(OperationType.DEVICE_SETTING);
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("deviceKey", deviceKey);
				intent.putExtras(bundle);
				intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
				DeviceManageActivityTwo.this.startActivity(intent);
			}
		}
	}
	
	// 菜单展开时点击列表先收起菜单
	private class ListViewTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While the menu is expanded, the touch only collapses it and is consumed, so it does
			// not also reach the list.
			if(actionsMenu != null){
				boolean expanded = actionsMenu.isExpanded();
				if(expanded){
					actionsMenu.collapse();
					LogHelper.i("jhk_20170216", "收起 "+expanded);
					return true;
				}
				return false;
			}
			return false;
		}
		
	}
	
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

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the right match.
			return arg0 == arg1;
		}
	}
	
	//添加自定义收藏夹
	protected void showAddFavoriteDialog(final List<SearchParam>sensorlist) {
	
		try {
			
			favoriteFolders = dataCache.listFavors(deviceType);
			
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e("jhk", "这里可能会打开数据库失败  ----DeviceManageActivityTwo----833");
		}
		// If the read throws, the previous list is kept; only a null result stops the dialog from
		// opening.
		if(favoriteFolders ==null){
			return;
		}
		String[] items = new String[favoriteFolders.size()];
		final List<String> mlist = new ArrayList<String>();
		int[] ids = new int[favoriteFolders.size()];
		int num = 0;
		if(favoriteFolders.size()!=0){
			for(int i=0;i<favoriteFolders.size();i++){
				String indexName = favoriteFolders.get(i).getFavorname2();
				//查找最大值
				if(indexName.length()>10 && indexName.substring(0, 10).equals("Favorites ")){
					String greatword =indexName.substring(10);
					try {
						int index = Integer.parseInt(greatword);
						
						if(num<index){
							num = index;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				mlist.add(indexName);
				items[i] = favoriteFolders.get(i).getFavorname2();
				ids[i] = favoriteFolders.get(i).getId();
			}
		}
		// Pick one more than the highest number among the "Favorites N" names, zero-padded below
		// 10. With "Favorites 03" and "Favorites 12" present this gives "Favorites 13", and with
		// none it gives "Favorites 01".
		String maxQuangTransferWithName = ++num<10 ?"Favorites 0"+num:"Favorites "+num;
		final AlertDialog addFavorite = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, because showing an
		// AlertDialog installs its default layout and would overwrite an earlier setContentView.
		if(!isFinishing()) addFavorite.show();
	    addFavorite.getWindow().setContentView(getLayoutInflater().inflate(R.layout.addfav, null));
	    addFavorite.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    // Clearing this flag lets the EditText inside the custom dialog window open the soft
	    // keyboard.
	    addFavorite.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);			
		addFavorite.setCanceledOnTouchOutside(false);
		final LinearLayout home_addfavorite_frame = (LinearLayout)addFavorite.getWindow().findViewById(R.id.home_addfavorite_frame);
		final RelativeLayout home_addfavorite_Rl = (RelativeLayout)addFavorite.getWindow().findViewById(R.id.home_addfavorite_Rl);
		final EditText home_addfavorite_et = (EditText)addFavorite.getWindow().findViewById(R.id.home_addfavorite_et);
		home_addfavorite_et.setText(maxQuangTransferWithName);
		home_addfavorite_et.requestFocus();
		final RelativeLayout home_addfavorite_img = (RelativeLayout)addFavorite.getWindow().findViewById(R.id.home_addfavorite_img);
		// The dropdown arrow is only useful when at least one folder exists to pick from.
		if (mlist.size()==0){
			home_addfavorite_img.setVisibility(View.INVISIBLE);
		}else if(mlist.size()>0){
			home_addfavorite_img.setVisibility(View.VISIBLE);
		}	
		home_addfavorite_img.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int fHeight = 0;
			// 加载popupWindow的資料
				LayoutInflater layoutInflater = getLayoutInflater();
				View contentView = layoutInflater.inflate(R.layout.add_favorites_list, null);
				fHeight = DisplayUtils.dpToPx(DeviceManageActivityTwo.m_context, 131.0);
				if (mlist != null) {
					if (mlist.size() < 6) {
						// 131dp is the height for five rows. With fewer than 6 entries the height
						// shrinks to one fifth per entry, so 262px and 3 entries gives 262/5*3 =
						// 156px. From 6 entries on, the full height stays and the list scrolls.
						fHeight = fHeight / 5 * mlist.size();
					}
				}
				ListView list = (ListView) contentView.findViewById(R.id.add_favorites_list);
					//通过自定义的Adapter类加载视图
					DeviceBaseAdapter adapter = new DeviceBaseAdapter(mlist,home_addfavorite_et.getText().toString());
					list.setAdapter(adapter);
				final PopupWindow popupWindow = new PopupWindow(contentView,
						home_addfavorite_Rl.getWidth(), fHeight, true);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// Returning false leaves every touch to the popup's normal handling.
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						return false;
					}
				});
				popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(DeviceManageActivityTwo.m_context, R.drawable.lucency));
				popupWindow.showAsDropDown(home_addfavorite_Rl);  
				list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adap, View arg1, int arg2, long arg3) {
						home_addfavorite_et.setText(mlist.get(arg2));
						home_addfavorite_et.setSelection(mlist.get(arg2).length());
						popupWindow.dismiss();
					}
					
				});	
			}
		});
		
		//取消按钮
		final View add_cancle = addFavorite.getWindow().findViewById(R.id.alert_btn_cancel);
		final InputMethodManager imm = (InputMethodManager) home_addfavorite_et .getContext()   
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		add_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(home_addfavorite_et.getWindowToken(), 0); //强制隐藏键盘
				addFavorite.dismiss();
			}
		});
		//确定按钮 --- 添加收藏集合里面去
		View add_sure = addFavorite.getWindow().findViewById(R.id.alert_btn_sure);
		add_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String favoriteName = home_addfavorite_et.getText().toString();
				if(favoriteName.isEmpty()){
					ToastUtils.showToastResource(R.string.alertMsg52);
				}else{
					
					//收藏夹不存在时
					if(!mlist.contains(favoriteName)){
						//写入到数据库中
						String tableName = home_addfavorite_et.getText().toString().replace("\n", "").replace("_", "");
						int tempId = dataCache.nextId();
						
						dataCache.addFavor(deviceType, tempId, tableName, null);
						favoriteFolders = dataCache.listFavors(deviceType);
						//添加收藏夹时存入下面map中，key为收藏夹名，value为设备类型
						AppConfig.channelIndexMap.put(tableName,deviceType);
					}
					
					// The lookup strips underscores the same way, so a folder created just above
					// is found under its stored name.
					FavorNameInfo favorName = dataCache.findByName(deviceType,favoriteName.replace("_", ""));
					if(favorName != null){
						int favId = favorName.getId();
						if(sensorlist!= null && sensorlist.size()>0){
							for(SearchParam search : sensorlist){
								SensorInfo sensor = new SensorInfo();
								// A device id that is not numeric is stored as -1.
								sensor.setSensorValue(MiscUtils.parseIntOrDefault(search.getDevice().getDeviceId(), -1));
								sensor.setSensorFlag(search.getChannelNo());
								sensor.setSensorType(favId);//收藏夹的id
								if(deviceType==0){
									sensor.setUuid(search.getDevice().getUuid());
								}
								FavoriteChannelDBManager.replaceChannel(deviceType, sensor, favId);
							}
							// autoLogin acts as the pending flag for the favorites upload.
							// uploadDatabase clears it only on success, so a failed upload is
							// tried again on the next call.
							if(deviceType == 0){
								AppConfig.autoLogin = true;
								uploadDatabase();
							}
							ToastUtils.showToastResource(R.string.alertMsg30);
						}else{
							LogHelper.e("jhk", "添加失败，通道为空");
						}
					}else{
						LogHelper.e("jhk", "添加失败，没找到收藏夹");
					}
					imm.hideSoftInputFromWindow(home_addfavorite_et.getWindowToken(), 0); //强制隐藏键盘
					addFavorite.dismiss();
				}
			}
		});
	}
	
	/**
	 * 确认后删除选中的通道和收藏夹
	 */
	private void showDeleteFavoriteDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alertTitle);
		builder.setMessage(R.string.alertMsg51);
		builder.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FavorChaDBManager favorDb =  FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));
				
				Set<String> keys = channelKeyMap.keySet();
				
				for(String key : keys){
					// Each key must have at least three "_"-separated parts; the second is the
					// firmware and the third is the channel number.
					String firmware = key.split("_")[1];
					String channelNo = key.split("_")[2];
					
					String favName = channelKeyMap.get(key);
					FavorNameInfo favorInfo = favorDb.findByName(deviceType, favName);
					
					if(favorInfo != null){
						
						int favId = favorInfo.getId();
						// Every favorite name used in channelKeyMap must have a list in
						// channelsByFavorite.
						List<SearchParam> list = channelsByFavorite.get(favName);
						
						for(int i=0;i<list.size();i++){
							DeviceEntry entry = list.get(i).getDevice();
							
							// A channel matches on both firmware and channel number. A channel
							// number that cannot be parsed counts as 0.
							if(list.get(i).getDevice().getDeviceFirmware().equals(firmware) && list.get(i).getChannelNo() == MiscUtils.parseIntOrDefault(channelNo, 0)){

								FavoriteChannelDBManager.deleteChannels(deviceType, 
										MiscUtils.parseIntOrDefault(entry.getDeviceId(), -1), 
										entry.getUuid(), 
										MiscUtils.parseIntOrDefault(channelNo, 0), favId);
							}
						}
						LogHelper.i("jhk_20170221", "删除设通道收藏夹 "+favName+" 下的设备 =" + firmware + "_" + channelNo);
					}
				}
				// Single channel removals run before whole-folder removals and are cleared so they
				// are not applied twice.
				channelKeyMap.clear();
				
				int numFavorite = deletedFavorites.size(); 
				for(int i=0;i<numFavorite;i++){
					String name =deletedFavorites.get(i);
					
					FavorNameInfo info = favorDb.findByName(deviceType, name);
					if(info != null){
						int scj = info.getId();
						// The folder's channels are deleted before the folder itself, so no
						// channel keeps a removed folder id.
						FavoriteChannelDBManager.deleteChannelsByScj(deviceType, scj);
						
						//删除收藏夹
						favorDb.deleteFavor(deviceType,scj);
						LogHelper.i("jhk_20170221", "删除设通道收藏夹 "+name);
					}
				}
				deletedFavorites.clear();
				
				if(deviceType == 0){
					AppConfig.autoLogin = true;

					//本地设备收藏收据库上传到服务器
					uploadDatabase();
					LogHelper.i("jhk_20161027", "通道收藏夹数据库上传-删除操作");
				}
				// The folder data is reloaded before the adapter is notified, so the list redraws
				// from the new data.
				loadFavoriteFolders();
				channelAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.alertCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		if (!isFinishing()) builder.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void finishWithResult(Intent intent) {
		// The default result is 0. BackPlayerActivity gets -1 and RemotePlayerActivity gets 5
		// instead.
		setResult(0, intent);
		if (sourceActivity.equals("BackPlayerActivity")) {
			LogHelper.i("jhk_20170221", "finish  0");
			setResult(-1, intent);
		} else if (sourceActivity.equals("RemotePlayerActivity")) {
			setResult(5, intent);
			LogHelper.i("jhk_20170221", "finish  5");
		}
		finish();
	}

	/**
	 * 数据上传
	 */
	public void uploadDatabase() {
		new Thread(){
			@Override
			public void run(){
				super.run();
				LogHelper.i("jhk_20170221", "是否开始上传历史记录=" + AppConfig.historyUploadPending);
				// The history flag is cleared only when the upload returns 0, so a failure leaves
				// it pending.
				if (AppConfig.historyUploadPending) {
					if (AppState.getInstance().uploadHistory(AppConfig.token, deviceType) == 0) {
						AppConfig.historyUploadPending = false;
						LogHelper.i("jhk_20170221", "历史记录上传到服务器");
					} else {
						LogHelper.i("jhk_20170221", "历史记录上传到服务器失败");
					}
				}
				if (AppConfig.autoLogin) {
					if (AppState.getInstance().uploadFavorites(AppConfig.token, deviceType,
							DeviceManageActivityTwo.m_context) == 0) {
						AppConfig.autoLogin = false;
						LogHelper.i("jhk_20170221", "收藏夹上传到服务器");
					} else {
						LogHelper.i("jhk_20170221", "收藏夹数据库上传失败");
					}
				}
				// The sync flag is cleared whatever the uploads above returned.
				if (AppConfig.dataSyncPending) {
					AppConfig.dataSyncPending = false;
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int detectionCode, KeyEvent event) {
		switch (detectionCode) {
		case KeyEvent.KEYCODE_BACK:
			// The result code depends on the caller. RealPlayerActivity gets 1 with the selected
			// channels, BackPlayerActivity gets 0 with its own list echoed back under
			// "AddChannelList", and RemotePlayerActivity gets 5.
			if (sourceActivity.equals("RealPlayerActivity")) {
				Intent intent = new Intent();
				intent.setClass(this, RealPlayerActivity.class);
				intent.putExtra("fromMainActivity", fromMainActivity);
				if (selectedChannels != null && selectedChannels.size() > 0)
					intent.putExtra("RealPlayer_devices", (Serializable) (selectedChannels));
				setResult(1, intent);
			}else if (sourceActivity.equals("BackPlayerActivity")) {
				//需要注意列表传递的name值，方便BackPlayerActivity取列表值
				List<SearchParam>list= (List<SearchParam>) this.getIntent().getSerializableExtra("AddChannelActivity"); 
				Intent intent = new Intent();
				intent.putExtra("AddChannelList", (Serializable) list);
				setResult(0, intent);
			}else if(sourceActivity.equals("MainActivity")){
				LogHelper.i("jhk_20170221", " 设备管理 返回 到主页");
			}else if (sourceActivity.equals("RemotePlayerActivity")) {
				setResult(5);
			}
			finish();
			// The activity is already finishing, so the back key never reaches the superclass.
			return false;
		default:
			break;
		}
		return super.onKeyDown(detectionCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 means a device was added, so the device list is reloaded.
		if(resultCode==2) {
			LogHelper.i("jhk_20170221", "添加设备返回");
			DeviceManager.getInstance().refreshDevices(refreshHandler);
		}
	}
}
