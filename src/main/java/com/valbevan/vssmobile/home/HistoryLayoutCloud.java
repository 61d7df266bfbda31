/*
 * Shows recently viewed device channels as a list the user can tick, then either add to favorites
 * or open for live playback. The constructor inflates the layout, wires the two bottom buttons,
 * loads history and registers this instance with AppState, which the playback button later uses to
 * reload the list. loadHistory deletes history rows whose device no longer exists, and
 * setupAdapter then rereads the rows for the mode stored in AppPreferences and rebuilds the
 * adapter. The adapter and the item click listener share selectedChannels, the ticked channels: a
 * row tap toggles an entry and each reload empties the list. Mode 0 matches devices by uuid and
 * mode 1 by numeric device id.
 */
package com.valbevan.vssmobile.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.database.FavoriteDBManager;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.media.ThumbnailStore;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.RecordInfo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.SettingsCache;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryLayoutCloud extends FrameLayout {
	private Context m_context = null;
	private ListView listView = null;
	private LinearLayout bottomLayout01 = null;
	private LinearLayout bottomLayout03 = null;
	private View rootView = null;
	
	private BottomClickListener bottomClickListener = null;
	private AppPreferences settings;
	private P2pDeviceDatabase deviceRepository;
	
	private HistoryAdapter adapter = null;
	/**
	 * Rows behind the adapter. setupAdapter replaces the list, and getView and the item click
	 * listener both read it by list position.
	 */
	private List<HistoryInfo> historyList  = null;
	/**
	 * Ticked channels, capped at 16 by ItemClickListener. The same list is handed to favorites and
	 * to playback.
	 */
	private List<SearchParam> selectedChannels = null;
	
	/**
	 * Set from the constructor argument, then overwritten in setupAdapter with the default view
	 * from settings. getView and the click listener use it to choose between uuid lookup and id
	 * lookup.
	 */
	private int mode;
	
	@SuppressLint("InflateParams")
	public HistoryLayoutCloud(Context context, AttributeSet attrs, int mode) {
		super(context, attrs);
		this.mode = mode;
		m_context = context;
		// Inflating with a null parent means the root layout parameters in the XML are not
		// applied, so addView gives the child FrameLayout's default parameters.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_home_historylist, null);
		settings = AppPreferences.getInstance(m_context);
		deviceRepository = P2pDeviceDatabase.getInstance(m_context);
		addView(rootView);
		initViews();
		loadHistory(mode);
		// BottomClickListener reloads through the instance registered here, not through this
		// directly.
		AppState.getInstance().setHistoryLayoutCloud(this);
	}

	private void initViews(){
		bottomClickListener = new BottomClickListener();
		selectedChannels = new ArrayList<SearchParam>();
		
		bottomLayout01 = (LinearLayout)rootView.findViewById(R.id.home_historylist_bottomlayout01);
		bottomLayout03 = (LinearLayout)rootView.findViewById(R.id.home_historylist_bottomlayout03);
		listView = (ListView)rootView.findViewById(R.id.home_historylist_listview);
		
		bottomLayout01.setOnClickListener(bottomClickListener);
		bottomLayout03.setOnClickListener(bottomClickListener);
	}
	
	/**
	 * Pruning uses type, but setupAdapter reloads rows for the mode read from settings, so what is
	 * pruned and what is shown match only when type equals that mode.
	 */
	public void loadHistory(int type){
		// Drops any current ticks, so a reload always shows every row unticked.
		selectedChannels = new ArrayList<SearchParam>();
		List<HistoryInfo> historyList = HistoryInfoDBManager.getHistoryList(type);
		// Type 0 rows are checked by uuid, while type 1 rows are checked by numeric device id.
		if(type == 0){
			for(int i = 0; i < historyList.size(); i++){
				HistoryInfo historyInfo = historyList.get(i);
				DeviceEntry deviceInfo = deviceRepository.findDeviceByUuid(historyInfo.getUuid());
				// Only the history table row is deleted, while the local historyList is left
				// unchanged. setupAdapter rereads the table afterwards, so the deleted row is not
				// shown.
				if(deviceInfo == null){
					HistoryInfoDBManager.deleteByDevChn(type, historyInfo);
					AppConfig.rememberPassword = true;
				}
			}
			
			List<SearchParam> searchParamList = new ArrayList<SearchParam>();
			for (SearchParam each : selectedChannels)
			{
				DeviceEntry iterator = deviceRepository.findDeviceByUuid(each.getDevice().getUuid());
				if (iterator != null) searchParamList.add(each);
			}
			selectedChannels = searchParamList;
		}else if(type == 1){
			for(int i = 0; i < historyList.size(); i++){
				HistoryInfo historyInfo = historyList.get(i);
				DeviceEntry deviceInfo = DeviceInfoDao.getDeviceById(historyInfo.getDeviceId());
				// A missing device, or one whose id string parses to 0, counts as gone.
				// Integer.valueOf throws NumberFormatException for a non-numeric id.
				int deviceId = deviceInfo == null ? 0 : Integer.valueOf(deviceInfo.getDeviceId());
				if(deviceId == 0){
					HistoryInfoDBManager.deleteByDevChn(type, historyInfo);
					AppConfig.rememberPassword = true;
				}
			}
			
			List<SearchParam> searchParamList = new ArrayList<SearchParam>();
			for (SearchParam each : selectedChannels)
			{
				DeviceEntry iterator = DeviceInfoDao.getDeviceById(Integer.valueOf(each.getDevice().getDeviceId()));
				if (iterator != null && Integer.valueOf(iterator.getDeviceId()) != 0)
					searchParamList.add(each);
			}
			selectedChannels = searchParamList;
		}
		setupAdapter();
	}

	/**
	 * Rereads history for the default view mode, clears the selection and installs a new adapter
	 * and item click listener on every call.
	 */
	private void setupAdapter(){
		selectedChannels = new ArrayList<SearchParam>();
		mode = settings.getDefaultView();
		historyList = new ArrayList<HistoryInfo>();
		historyList = HistoryInfoDBManager.getHistoryList(mode);
		
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * For each ticked channel, a favorite is written only when no stored favorite already has the
	 * same record type and start offset. Here those are the parsed device id and the channel
	 * number, and the uuid is not compared. One toast is shown at the end, whatever the number
	 * written.
	 */
	private void saveSelected(List<SearchParam> selectedChannels){
		for(SearchParam searchParam : selectedChannels){
			// The device id must be numeric, because Integer.valueOf throws NumberFormatException
			// otherwise.
			int streamType = Integer.valueOf(searchParam.getDevice().getDeviceId());
			String index = searchParam.getDevice().getUuid();
			int startOffset = searchParam.getChannelNo();
			int viewMode = SettingsCache.getInstance(m_context).getCachedValue();
			
			boolean isExit = false;
			List<RecordInfo> favoriteList = FavoriteDBManager.getFavorites(mode, 1);
			for(RecordInfo info : favoriteList ){
				if(info.getRecordType() == streamType && info.getStartOffset() == startOffset){
					isExit = true;
				}
			}
			if(!isExit){
				FavoriteDBManager.replaceFavorite(mode, 1, streamType, startOffset, viewMode, index);
			}
		}
		ToastUtils.showToastResource(R.string.alertMsg30);
	}
	
	/**
	 * Writes one history row per ticked channel, all stamped with the same time string and with
	 * notify type set to mode. The "yyyy-MM-dd HH:mm:ss" format is what getView depends on when it
	 * cuts out the time part.
	 */
	void saveHistory(List<SearchParam> selectedChannels, int mode)
	{
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String cTime=sdf1.format(new Date(System.currentTimeMillis()));
		for (SearchParam para : selectedChannels)
		{
			HistoryInfo historyInfo = new HistoryInfo();
			historyInfo.setDeviceId(Integer.valueOf(para.getDevice().getDeviceId()));
			historyInfo.setChannelNum(para.getChannelNo());
			historyInfo.setTime(cTime);
			historyInfo.setUuid(para.getDevice().getUuid());
			historyInfo.setNotifyType(mode);
			HistoryInfoDBManager.saveHistory(mode, historyInfo);
			AppConfig.rememberPassword = true;
		}
	}
	
	/**
	 * Dispatches on the clicked view's id. When the selection is empty, both buttons show the same
	 * "select a channel" toast and do nothing else.
	 */
	class BottomClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.home_historylist_bottomlayout01:
				if(selectedChannels.size() > 0){
					saveSelected(selectedChannels);
				}else{
					ToastUtils.showToastResource(R.string.home_select_chn);
				}
				break;
			
			case R.id.home_historylist_bottomlayout03:
				if(selectedChannels.size() > 0){
					Intent intent = new Intent();
					intent.setClass(m_context, RealPlayerActivity.class);
					// Sent as a Serializable extra, so the SearchParam elements and the device
					// inside them must be serializable for the intent to carry them.
					intent.putExtra("RealPlayer_devices", (Serializable) selectedChannels);
					m_context.startActivity(intent);
					// History is written after the player is launched, and the reload then clears
					// the ticks and shows the new rows at once.
					saveHistory(selectedChannels, mode);
					AppState.getInstance().getHistoryLayoutCloud().loadHistory(mode);
					
				}else{
					ToastUtils.showToastResource(R.string.home_select_chn);
				}
				break;
			}
		}
	}
	
	/**
	 * Inflates a fresh cell for every position and never reuses convertView. Every item id is 0.
	 */
	private class HistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(m_context);
			DeviceEntry deviceInfo = null;
			View view = layoutInflater.inflate(R.layout.layout_home_historylist_cell, null);
			int deviceId = historyList.get(position).getDeviceId();
			int chn = historyList.get(position).getChannelNum();
			String timeString = historyList.get(position).getTime();
			String uuid  = historyList.get(position).getUuid();
			if(mode==0){
				deviceInfo = deviceRepository.findDeviceByUuid(uuid);
			}else if(mode==1){
				deviceInfo = DeviceInfoDao.getDeviceById(deviceId);
			}
			// A row whose device cannot be found still takes its place in the list, as an unfilled
			// cell.
			if(deviceInfo == null){
				return view;
			}
			SearchParam searchParam = new SearchParam();
			searchParam.setDevice(deviceInfo);
			searchParam.setChannelNo(chn);
			
			// A row is drawn ticked when some selected entry has the same uuid (mode 0) or device
			// id string (mode 1), and the same channel number.
			boolean isExit = false;
			for(int i = 0; i<selectedChannels.size();i++){
				SearchParam para = selectedChannels.get(i);
				if(para!=null && para.getDevice() != null){
					if(mode==0){
						if(para.getDevice().getUuid().equals(searchParam.getDevice().getUuid())&&searchParam.getChannelNo()==para.getChannelNo()){						
							isExit = true;
						}
					}else if(mode==1){
						if(para.getDevice().getDeviceId().equals(searchParam.getDevice().getDeviceId())&&searchParam.getChannelNo()==para.getChannelNo()){						
							isExit = true;
						}
					}
				}
			}
			
			ImageView imageView = (ImageView)view.findViewById(R.id.home_historylist_cell_img);
			// The default picture is set first, so it stays when no thumbnail file exists at the
			// computed path.
			imageView.setImageResource(R.drawable.home_dev_pic);
			
			String imgPath = "";
			if(mode==0)
				imgPath = ThumbnailStore.getThumbnailPath(Integer.valueOf(searchParam.getStreamType()), searchParam.getChannelNo());
			else if(mode==1)
				imgPath = ThumbnailStore.getThumbnailPath(Integer.valueOf(searchParam.getDevice().getDeviceId()), searchParam.getChannelNo());
			if(new File(imgPath).exists()){
				// The cast requires the context to be an Activity, otherwise a ClassCastException
				// is thrown.
				imageView.setImageBitmap(BitmapUtils.getBitmap(imgPath, (Activity)m_context));
			}
			
			TextView txtlabel = (TextView)view.findViewById(R.id.home_historylist_cell_txtlabel);
			TextView detaillabel = (TextView)view.findViewById(R.id.home_historylist_cell_detaillabel);
			TextView chnlabel = (TextView)view.findViewById(R.id.home_historylist_cell_chnlabel);
			TextView timelabel = (TextView)view.findViewById(R.id.home_historylist_cell_timelabel);

			txtlabel.setText(deviceInfo.getDeviceFirmware());
			// Device type 0 shows the MAC, 1 the uuid and 2 the domain. Any other type leaves the
			// detail label as inflated.
			if(deviceInfo.getDeviceType() == 0){
				detaillabel.setText(deviceInfo.getDeviceMac());
			}else if(deviceInfo.getDeviceType() == 1){
				detaillabel.setText(deviceInfo.getUuid());
			}else if(deviceInfo.getDeviceType() == 2){
				detaillabel.setText(deviceInfo.getDomain());
			}
			chnlabel.setText(m_context.getString(R.string.home_chn)+" "+chn);
			// Characters 0 to 10 hold "yyyy-MM-dd " from saveHistory, so substring(11) leaves just
			// "HH:mm:ss". A shorter stored string throws StringIndexOutOfBoundsException.
			timelabel.setText(timeString.substring(11));

			ImageView imageView01 = (ImageView)view.findViewById(R.id.home_historylist_cell_select_img);
			if(isExit){
				imageView01.setImageResource(R.drawable.home_channel_checked);
			}else{
				imageView01.setImageResource(R.drawable.home_channel_unchecked);
			}
			return view;
		}
	}

	/**
	 * Toggles the tapped row in selectedChannels, then refreshes the list so getView redraws the
	 * tick marks.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int deviceId = historyList.get(position).getDeviceId();
			int chn = historyList.get(position).getChannelNum();
			String uuid  = historyList.get(position).getUuid();
			SearchParam searchParam = new SearchParam();
			
			DeviceEntry deviceInfo = null;
			// Any mode other than 0 takes the id lookup here, while getView looks up devices only
			// for modes 0 and 1.
			if(mode==0){
				deviceInfo = deviceRepository.findDeviceByUuid(uuid);
			}else{
				deviceInfo = DeviceInfoDao.getDeviceById(deviceId);
			}
			
			if(deviceInfo == null){
				return;
			}
			searchParam.setDevice(deviceInfo);
			searchParam.setChannelNo(chn);
			boolean isExit = false;
			// Index of the matching entry. If several match, the last one found is the one
			// removed.
			int tg = -1;
			for(int i = 0; i<selectedChannels.size();i++){
				SearchParam para = selectedChannels.get(i);
				if(para!=null && para.getDevice() != null && searchParam.getDevice() != null){
					if(mode==0){
						if(para.getDevice().getUuid().equals(searchParam.getDevice().getUuid())&&searchParam.getChannelNo()==para.getChannelNo()){
							tg = i;
							isExit = true;
						}
					}else if(mode==1){
						if(para.getDevice().getDeviceId().equals(searchParam.getDevice().getDeviceId())&&searchParam.getChannelNo()==para.getChannelNo()){
							tg = i;
							isExit = true;
						}
					}
				}
			}
			if(isExit){
				selectedChannels.remove(tg);
			}else{
				// With 16 channels already ticked, tapping a 17th shows alertMsg23 and adds
				// nothing. Tapping a row that is already ticked still removes it.
				if(selectedChannels.size() >= 16){
					ToastUtils.showToastResource(R.string.alertMsg23);
				}else{
					selectedChannels.add(searchParam);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}
