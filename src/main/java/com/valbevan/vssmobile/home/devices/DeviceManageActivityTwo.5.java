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
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Device and channel picker with favorites and history lists. Depending on sourceActivity, it
 * either returns the chosen channels to the caller or starts live playback itself.
 */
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
	 * A LinkedHashMap keeps keys in the order they were selected, and favorites are collected in
	 * that order.
	 */
	private HashMap<String, String> channelKeyMap = new LinkedHashMap<String, String>();// 界面上的被选中的key
	//历史记录控件
	private ChannelExpandableAdapter historyAdapter;
	HashMap<String, List<HistoryInfo>> folderChannelData = new HashMap<>();  // 分类key以及分类key下的通道集合
    HashMap<String,SearchParam> favoriteSelection = new LinkedHashMap<>();  // 界面上的被选中的key
    /**
     * Times of history groups whose entries are all selected.
     */
    List<String> sceneIds = new ArrayList<String>();
    private List<SearchParam> historyChannels = new ArrayList<SearchParam>();// 播放选中的所有的历史通道列表

	 private class RefreshListener implements PullToRefreshExpandableListView.OnRefreshListener{
	        //下拉刷新数据的回调
	        @Override
	        public void onRefresh() {
	        	LogHelper.i("jhk_20170221", "下拉刷新");
	            DeviceManager.getInstance().refreshDevices(refreshHandler);
	            // Favorites and history are synced off the UI thread. Message 0 to dataHandler
	            // then signals that the new data is ready.
	            new Thread() {
					@Override
					public void run() {
						AppState.getInstance().syncFavorites(AppConfig.token, 0, m_context);
						AppState.getInstance().syncHistory(AppConfig.token, 0);
						MiscUtils.sendEmptyMessageSafe(dataHandler, 0);
					}
				}.start();
	        }
	    }
	 private class HistoryChannelClickListener implements View.OnClickListener {
		 HistoryInfo historyInfo;

	        public HistoryChannelClickListener(HistoryInfo historyInfo) {
	            this.historyInfo = historyInfo;
	        }
	        @Override
	        public void onClick(View v) {
	            SearchParam item = (SearchParam) v.getTag();
	            if(item == null || item.getDevice() == null) {
	                return;
	            }
	            if(favoriteSelection == null) {
	                return;
	            }else{
	            	String key;
	            	int channelNo = item.getChannelNo();
	                if(deviceType == 0) {
	                    // The key is uuid or deviceId, then channel, then time, chosen by
	                    // deviceType. It must be built exactly like the keys checked in the loop
	                    // below, or group state goes wrong.
	                    key = item.getDevice().getUuid() + "_" + channelNo + "_" + historyInfo.getTime();
	                }else {
	                    key = item.getDevice().getDeviceId() + "_" + channelNo + "_" + historyInfo.getTime();
	                }

	                // Each click toggles selection of this channel within this history time.
	                if(favoriteSelection.containsKey(key)) {
	                    favoriteSelection.remove(key);
	                }else{
	                    favoriteSelection.put(key,item);
	                }
	            	

	            }
	            // After the toggle, a history group (all entries saved with the same time) counts
	            // as fully selected only if every entry's key is in favoriteSelection. sceneIds
	            // tracks exactly those times.
	            List<HistoryInfo> historyList = folderChannelData.get(historyInfo.getTime());
	            if(historyList!=null){
	                boolean state = true;
	                for(HistoryInfo info:historyList){
	                    if(deviceType == 0){
	                        if(!favoriteSelection.containsKey(info.getDeviceUuid()+"_"+info.getChannelNum()+"_"+info.getTime())){
	                            state = false;
	                            break;
	                        }
	                    }else{
	                        if(!favoriteSelection.containsKey(info.getDeviceId()+"_"+info.getChannelNum()+"_"+info.getTime())){
	                            state = false;
	                            break;
	                        }
	                    }
	                }
	                if(sceneIds != null){
	                    if(state){
	                        if(!sceneIds.contains(historyInfo.getTime())){
	                            sceneIds.add(historyInfo.getTime());
	                        }
	                    }else{
	                        if(sceneIds.contains(historyInfo.getTime())){
	                            sceneIds.remove(historyInfo.getTime());
	                        }
	                    }
	                }
	            }
	            historyAdapter.notifyDataSetChanged();   
	                LogHelper.i("jhk_20170221", "历史记录被选中的 通道个数 = " + favoriteSelection.size());

	        }
	    };
	    
	private class DeviceSettingClickListener implements View.OnClickListener {
			
			@Override
			public void onClick(View v) {
				LogHelper.i("jhk_20170221", "设备设置按钮被点击");
				// The tag must be an Integer device key. -1 means there is no device and the click
				// is ignored.
				int deviceKey = (Integer)v.getTag();
				if(deviceKey != -1) {
					OperationLogger.report(OperationType.DEVICE_SETTING);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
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
	/**
	 * mode is the id of the pressed play button. Each branch builds the play list from a different
	 * selection: favorites, history, or the device list.
	 */
	private void startPlayback(int mode){
		List<SearchParam> chanels = new ArrayList<SearchParam>();;
		List<SearchParam> chanelsByGroup = new ArrayList<SearchParam>();
		Intent intent = new Intent();
		List<SearchParam> devChannelList = new ArrayList<SearchParam>();
		if (devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				DeviceEntry device = devices.get(i);
				// A channel count that does not parse counts as 0, so that device contributes no
				// channels.
				for (int k = 0; k < MiscUtils.parseIntOrDefault(device.getChannelCount(), 0); k++) {
					SearchParam sp = new SearchParam();
					sp.setDevice(device);
					sp.setChannelNo(k);
					devChannelList.add(sp);
				}
			}
		}
		switch (mode) {
		case R.id.device_manage_chnfavorites_paly:  
			if (channelKeyMap.size() < 1) {
				ToastUtils.showToastResource(R.string.home_select_chn);
				return;
			}
			if (chanels.size() > 0) {
				chanels.clear();
			}
			FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));
			// 取得界面上的被选中的key以及下面属于key设备的通道列表 播放
			for (String keyType : channelKeyMap.keySet()) {
				// A key has the form "<prefix>_<uuid>_<channel>": the uuid is everything between
				// the first and the last "_", and the channel is what follows the last one. For
				// example, "f_ABC_3" gives uuid "ABC" and channel 3. A key with no "_" makes
				// substring throw.
				String deviceUuid = keyType.substring(keyType.indexOf("_")+1, keyType.lastIndexOf("_"));
				String deviceChnNum = keyType.substring(keyType.lastIndexOf("_")+1);
				String mapKey = channelKeyMap.get(keyType);
				List<SearchParam> list = channelsByFavorite.get(mapKey);
				for (int i = 0; i < list.size(); i++) {
					
					DeviceEntry device = list.get(i).getDevice();
					if(device == null){
						continue;
					}
					if(device.getDeviceUid().equals(deviceUuid)&&list.get(i).getChannelNo() == MiscUtils.parseIntOrDefault(deviceChnNum, 0)){
						// Offline devices are skipped, so the play list can end up empty even when
						// keys were selected.
						if(logic.getDeviceState(device.getLogicId()).online == false){
							continue;
						}
						// Two entries are the same channel when they share logic id and channel
						// number. This stops one channel being added twice through two favorite
						// keys.
						boolean exsit = false;
						for(SearchParam temSearch:chanels){
							if(temSearch.getDevice().getLogicId() == device.getLogicId()&&temSearch.getChannelNo() == list.get(i).getChannelNo()){
								exsit = true;
							}
						}
						if(exsit == false){
							// At most 16 channels are handed to the player. Later matches are
							// ignored silently.
							if(chanels.size() < 16){
								
								chanels.add(list.get(i));
								LogHelper.i("jhk_20170221", "设通道收藏夹播放的通道 "+deviceChnNum);
								}
						}
						
					}
				}
			}
			chanelsByGroup.clear();
			for (DeviceEntry device : devices) {
				List<SearchParam> i_list = new ArrayList<SearchParam>();
				for (SearchParam parm : chanels) {
					if (device.getLogicId() == parm.getDevice().getLogicId()) {
						i_list.add(parm);
					}
				}
				// Sorts one device's channels by channel number, ascending, with a bubble sort.
				// Devices keep the order of the devices list. Selected channels whose device is
				// not in that list are dropped here.
				if(i_list.size() > 0){
					for(int i=0;i<i_list.size();i++){			
						for(int j=0;j<i_list.size()-1-i;j++){
							 int no = i_list.get(j).getChannelNo();
							 int noNext = i_list.get(j+1).getChannelNo();
							 if(no > noNext){
								 SearchParam spT = i_list.get(j);
								 i_list.set(j, i_list.get(j+1));
								 i_list.set(j+1, spT);
							 }
						}
					}
					
					chanelsByGroup.addAll(i_list);
				}
			}
			LogHelper.i("jhk_20170221", "设通道收藏夹播放的通道数量 "+chanels.size());
			if (chanelsByGroup != null&&chanelsByGroup.size()>0) {
				// The caller that is RealPlayerActivity receives result code 3 with the grouped
				// list. BackPlayerActivity receives the ungrouped chanels under "AddChannelList".
				if (sourceActivity.equals("RealPlayerActivity")) {
					intent.setClass(m_context, RealPlayerActivity.class);
					intent.putExtra("fromMainActivity", fromMainActivity);
					intent.putExtra("RealPlayer_devices", (Serializable) chanelsByGroup);
					// 保存历史纪录
					final List<SearchParam> temHistoryChannels = new ArrayList<SearchParam>();
					temHistoryChannels.addAll(chanelsByGroup);
					Thread thread_historySave = new Thread(){
						@Override
						public void run() {
							super.run();
							saveHistoryRecords(temHistoryChannels);
							LogHelper.i("jhk_20170406", "通道收藏夹 播放 保存历史记录 "+temHistoryChannels.size() );
						}
						
					};
					thread_historySave.start();
					// Result code 3 tells RealPlayerActivity to replace its channels with
					// RealPlayer_devices.
					setResult(3, intent);
					finish();
				} else if (sourceActivity.equals("BackPlayerActivity")) {
					if (chanels.size() > 0) {
						intent.putExtra("AddChannelList", (Serializable) chanels);
						finishWithResult(intent);
					} else {
						ToastUtils.showToastResource(R.string.home_select_chn);
					}
				}else if(sourceActivity.equals("MainActivity")){
					intent.setClass(m_context, RealPlayerActivity.class);
					if (chanels.size() > 0) {
						intent.putExtra("RealPlayer_devices", (Serializable) chanels);
					}
					startActivity(intent);
					// 保存历史纪录
					final List<SearchParam> temHistoryChannels = new ArrayList<SearchParam>();
					temHistoryChannels.addAll(chanels);
					Thread thread_historySave = new Thread(){
						@Override
						public void run() {
							super.run();
							saveHistoryRecords(temHistoryChannels);
							LogHelper.i("jhk_20170406", "通道收藏夹 播放 保存历史记录 "+temHistoryChannels.size() );
						}
						
					};
					thread_historySave.start();
				}
				
			} else {
				ToastUtils.showToastResource(R.string.alertMsg72);
			}
			break;
		case R.id.device_manage_history_play:
			if (chanels.size() > 0) {
				chanels.clear();
			}
			// 取得界面上的被选中的key以及下面属于key的历史记录播放
			historyChannels = getSelectedHistory();
			List<SearchParam> temList = new ArrayList<SearchParam>();
			if(historyChannels != null){
				for(SearchParam temP:historyChannels){
					//将设备在线的取出来
					if(temP == null||temP.getDevice() == null||logic.getDeviceState(temP.getDevice().getLogicId()).online ==false){
						continue;
					}
					
					boolean exsit = false;
					for(SearchParam temSearch:temList){
						if(temP.getDevice().getLogicId() == temSearch.getDevice().getLogicId()&&temP.getChannelNo() == temSearch.getChannelNo()){
							exsit = true;
						}
					}
					if(exsit == false){
						temList.add(temP);
					}
				}
				chanelsByGroup.clear();
			for (DeviceEntry device : devices) {
				List<SearchParam> i_list = new ArrayList<SearchParam>();
				for (SearchParam parm : temList) {
					if (device.getLogicId() == parm.getDevice().getLogicId()) {
						i_list.add(parm);
					}
				}
				if(i_list.size() > 0){
					for(int i=0;i<i_list.size();i++){			
						for(int j=0;j<i_list.size()-1-i;j++){
							 int no = i_list.get(j).getChannelNo();
							 int noNext = i_list.get(j+1).getChannelNo();
							 if(no > noNext){
								 SearchParam spT = i_list.get(j);
								 i_list.set(j, i_list.get(j+1));
								 i_list.set(j+1, spT);
							 }
						}
					}
					
					chanelsByGroup.addAll(i_list);
				}
			}
			}
			// The check uses the raw selection, not the online, de-duplicated list.
			// RealPlayerActivity gets a toast when the latter is empty; BackPlayerActivity gets
			// nothing.
			if (historyChannels.size() > 0) {
				if (sourceActivity.equals("RealPlayerActivity")) {
					intent.putExtra("fromMainActivity", fromMainActivity);
					if(chanelsByGroup.size() > 0){
						intent.putExtra("RealPlayer_devices", (Serializable) chanelsByGroup);
						setResult(3, intent);
						// 保存历史纪录
						final List<SearchParam> temHistoryChannels = new ArrayList<SearchParam>();
						temHistoryChannels.addAll(chanelsByGroup);
						Thread thread_historySave = new Thread(){
							@Override
							public void run() {
								super.run();
								saveHistoryRecords(temHistoryChannels);
								LogHelper.i("jhk_20170406", "历史记录 播放 保存历史记录 "+temHistoryChannels.size() );
							}
							
						};
						thread_historySave.start();
						finish();
					}else{
						ToastUtils.showToastResource(R.string.alertMsg72);
					}
					
				} else if (sourceActivity.equals("BackPlayerActivity")) {
					if(chanelsByGroup.size() > 0){
						intent.putExtra("AddChannelList",
								(Serializable) chanelsByGroup);
						setResult(RESULT_OK, intent);
						finish();
					}
					
				}
			} else {
				ToastUtils.showToastResource(R.string.home_select_chn);
			}
			break;
		case R.id.home_devslist_play_01:
			selectedChannels = buildHistoryRecords();
			// 播放按钮被点击
			
			if (selectedChannels.size() < 1) {
				ToastUtils.showToastResource(R.string.home_select_chn);
				return;
			}
			if (chanels.size() > 0) {
				chanels.clear();
			}
			if (chanelsByGroup.size() > 0) {
				chanelsByGroup.clear();
			}
			LogHelper.i("jhk_20170221",
					"通道选择 -- 设备列表播放按钮 被点击");
			// 播放按钮被点击
			selectedChannels = buildHistoryRecords();
			if (selectedChannels != null) {
				
				for (DeviceEntry device : devices) {
					List<SearchParam> i_list = new ArrayList<SearchParam>();
					for (SearchParam parm : selectedChannels) {
						if (device.getLogicId() == parm.getDevice().getLogicId()) {
							i_list.add(parm);
						}
					}
					if(i_list.size() > 0){
						for(int i=0;i<i_list.size();i++){			
							for(int j=0;j<i_list.size()-1-i;j++){
								 int no = i_list.get(j).getChannelNo();
								 int noNext = i_list.get(j+1).getChannelNo();
								 if(no > noNext){
									 SearchParam spT = i_list.get(j);
									 i_list.set(j, i_list.get(j+1));
									 i_list.set(j+1, spT);
								 }
							}
						}
						
						chanelsByGroup.addAll(i_list);
					}
				}
			}
			// The 16-channel limit is applied after grouping and sorting, so the first 16 online
			// channels in device/channel order are kept.
			for (SearchParam parm:chanelsByGroup) {
				if(parm!=null&&logic.getDeviceState(parm.getDevice().getLogicId()).online){
					if(chanels.size()<16){
					chanels.add(parm);
					}
				}
			}
			if (sourceActivity.equals("BackPlayerActivity")) {
				intent.setClass(this, BackPlayerActivity.class);
				if (chanels.size() > 0) {
					intent.putExtra("AddChannelList",(Serializable) chanels);
					finishWithResult(intent);
				} else {
					ToastUtils.showToastResource(R.string.home_select_chn);
				}
			} else {
				intent.setClass(this, RealPlayerActivity.class);
				if (chanels.size() > 0) {
					intent.putExtra("RealPlayer_devices", (Serializable) chanels);
					setResult(3, intent);
					// 保存历史纪录
					final List<SearchParam> temHistoryChannels = new ArrayList<SearchParam>();
					temHistoryChannels.addAll(chanels);
					Thread thread_historySave = new Thread(){
						@Override
						public void run() {
							super.run();
							saveHistoryRecords(temHistoryChannels);
							LogHelper.i("jhk_20170406", "通道选择 设备列表 保存历史记录  ="+temHistoryChannels.size() );
						}
						
					};
					thread_historySave.start();
					finish();
				}
			}
			break;
		case R.id.home_devslist_play:
			LogHelper.i("jhk_20170221",
					"设备列表播放按钮 被点击");
			selectedChannels = buildHistoryRecords();
			// 播放按钮被点击
			
			if (selectedChannels.size() < 1) {
				ToastUtils.showToastResource(R.string.home_select_chn);
				return;
			}
			if (chanels.size() > 0) {
				chanels.clear();
			}
			if (chanelsByGroup.size() > 0) {
				chanelsByGroup.clear();
			}
			if (selectedChannels != null&&selectedChannels.size()>0) {
				
				for (DeviceEntry device : devices) {
					List<SearchParam> i_list = new ArrayList<SearchParam>();
					for (SearchParam parm : selectedChannels) {
						if (device.getLogicId() == parm.getDevice().getLogicId()) {
							i_list.add(parm);
						}
					}
					if(i_list.size() > 0){
						for(int i=0;i<i_list.size();i++){			
							for(int j=0;j<i_list.size()-1-i;j++){
								 int no = i_list.get(j).getChannelNo();
								 int noNext = i_list.get(j+1).getChannelNo();
								 if(no > noNext){
									 SearchParam spT = i_list.get(j);
									 i_list.set(j, i_list.get(j+1));
									 i_list.set(j+1, spT);
								 }
							}
						}
						
						chanelsByGroup.addAll(i_list);
					}
				}
			}
			for (SearchParam parm:chanelsByGroup) {
				if(parm!=null&&logic.getDeviceState(parm.getDevice().getLogicId()).online){
					if(chanels.size()<16){
					chanels.add(parm);
					}
				}
			}
				// Besides the selection, every channel of every device is passed, built from each
				// device's channel count.
				intent.setClass(this, RealPlayerActivity.class);
				if (chanels.size() > 0) {
					intent.putExtra("RealPlayer_devices", (Serializable) chanels);
					intent.putExtra("RealPlayer_alldevices", (Serializable) devChannelList);
					startActivity(intent);
					// 保存历史纪录
					final List<SearchParam> temHistoryChannels = new ArrayList<SearchParam>();
					temHistoryChannels.addAll(chanels);
					Thread thread_historySave = new Thread(){
						@Override
						public void run() {
							saveHistoryRecords(temHistoryChannels);
							
						}
						
					};
					thread_historySave.start();
					
				}else {
					ToastUtils.showToastResource(R.string.alertMsg72);
				}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every channel in one call gets the same timestamp, so they form one history group keyed by
	 * that time. The format is second-precision, so two saves in the same second share one group.
	 */
	private void saveHistoryRecords(List<SearchParam> selectedChannels){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = format.format(new Date(System.currentTimeMillis()));
		HistoryInfo historyInfo = null;
		for(SearchParam temp: selectedChannels){
			historyInfo = new HistoryInfo();
			
			// A deviceId that does not parse as an int is stored as 0.
			historyInfo.setDeviceId(MiscUtils.parseIntOrDefault(temp.getDevice().getDeviceId(), 0));
			historyInfo.setChannelNum(temp.getChannelNo());
			historyInfo.setUuid(temp.getDevice().getUuid());
			historyInfo.setTime(now);
			
			HistoryInfoDBManager.saveHistory(deviceType, historyInfo);
			LogHelper.i("jhk_20170406", "历史纪录已经添加");
		}
		
		// The database is uploaded only when deviceType is 0.
		if(deviceType == 0){
   			AppConfig.rememberPassword = true;
   			uploadDatabase();
   			LogHelper.i("jhk_20161130", "历史纪录收藏夹数据库上传");
		}
	}
}
