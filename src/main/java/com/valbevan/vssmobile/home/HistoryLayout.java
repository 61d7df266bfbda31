/*
 * Lists recently played device channels, lets the user tick up to 16 of them, and then either adds
 * the ticked ones to favorites or opens them in RealPlayerActivity. The constructor inflates the
 * layout, connects the two bottom buttons and calls reload. reload deletes history rows whose
 * device id parses to 0, then calls setupList, which reads history into historyRecords and
 * attaches a new HistoryAdapter. selectedChannels is shared state: ItemClickListener toggles
 * entries in it, HistoryAdapter draws check marks from it and ButtonClickListener acts on it. Each
 * reload starts it empty.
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
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.SettingsCache;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryLayout extends FrameLayout {
	
	private Context m_context = null;
	private ButtonClickListener buttonListener = null;
	private View historyView = null;
	private LinearLayout clearButtonLayout = null;
	private LinearLayout playButtonLayout = null;
	private ListView historyListView = null;
	private HistoryAdapter historyAdapter = null;
	
	/**
	 * Rows in display order; ItemClickListener and HistoryAdapter both index it by list position.
	 */
	private List<HistoryInfo> historyRecords = null;
	/**
	 * Ticked channels. They are matched by device id string and channel number, not by object
	 * identity, because each click builds a new SearchParam.
	 */
	private List<SearchParam> selectedChannels = null;
	/**
	 * Chooses which history and favorites set the database calls use and how thumbnails are
	 * located; setupList resets it to 0.
	 */
	private int mode;
	
	private AppPreferences userConfig;
	private P2pDeviceDatabase appSettings;
	
	@SuppressLint("InflateParams")
	public HistoryLayout(Context context, AttributeSet attrs, int mode) {
		super(context, attrs);
		this.mode = mode;
		m_context = context;
		// Inflated without a parent and then added with addView, so this FrameLayout holds the
		// whole panel.
		historyView = LayoutInflater.from(context).inflate(R.layout.layout_home_historylist, null);
		userConfig = AppPreferences.getInstance(m_context);
		appSettings = P2pDeviceDatabase.getInstance(m_context);
		
		addView(historyView);
		// Must run before reload, because setupList sets the adapter on historyListView, which
		// initViews looks up.
		initViews();
		reload(mode);
		// Stored in AppState so the play button can reach this panel and call reload after a
		// playback is started.
		AppState.getInstance().setHistoryLayout(this);
	}
	
	private void initViews() {
		buttonListener = new ButtonClickListener();
		selectedChannels = new ArrayList<SearchParam>();
		
		clearButtonLayout = (LinearLayout) historyView.findViewById(R.id.home_historylist_bottomlayout01);
		playButtonLayout = (LinearLayout) historyView.findViewById(R.id.home_historylist_bottomlayout03);
		historyListView = (ListView) historyView.findViewById(R.id.home_historylist_listview);
		
		clearButtonLayout.setOnClickListener(buttonListener);
		playButtonLayout.setOnClickListener(buttonListener);
	}
	
	public void reload(int mode) {
		selectedChannels = new ArrayList<SearchParam>();
		HistoryInfo history;
		DeviceEntry device;
		int deviceId;
		List<HistoryInfo> historyList;
		List<SearchParam> deviceSearchs;
		
		// Remove history entries whose device has id 0
		historyList = HistoryInfoDBManager.getHistoryList(mode);
		// Each entry is deleted from the database while the loop walks the list that was already
		// fetched, so the indices stay valid; setupList reads the list again afterwards. An id
		// that doesn't parse becomes -1 and is kept, so only an id equal to 0 is deleted.
		for(int i = 0; i < historyList.size(); i++) {
			history = historyList.get(i);
			device = DeviceInfoDao.getDeviceById(history.getDeviceId());
			if(device != null && MiscUtils.parseIntOrDefault(device.getDeviceId(), -1) == 0) {
				HistoryInfoDBManager.deleteByDevChn(mode, history);
			}
		}
		
		deviceSearchs = new ArrayList<SearchParam>();
		
		for(SearchParam param : selectedChannels) {
			deviceId = MiscUtils.parseIntOrDefault(param.getDevice().getDeviceId(), 0);
			device = DeviceInfoDao.getDeviceById(deviceId);
			if(device == null)
				continue;
			if(MiscUtils.parseIntOrDefault(device.getDeviceId(), -1) != 0)
				deviceSearchs.add(param);
		}
		
		selectedChannels = deviceSearchs;
		
		setupList();
	}

	private void setupList() {
		historyRecords = new ArrayList<HistoryInfo>();
		selectedChannels = new ArrayList<SearchParam>();
		// Sets the mode field to 0, so the query below, later thumbnail lookups and favorite
		// writes all use mode 0 whatever mode was passed to reload.
		mode = 0;
		historyRecords = HistoryInfoDBManager.getHistoryList(mode);
		// A new adapter and click listener are attached on every reload, replacing the earlier
		// ones.
		historyAdapter = new HistoryAdapter();
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(new ItemClickListener());
        
        historyAdapter.notifyDataSetChanged();
	}
	
	/**
	 * For each ticked channel, adds a favorite in group 1 unless one already exists whose record
	 * type equals the device id and whose start offset equals the channel.
	 */
	private void saveSelectedChannels(List<SearchParam> selectedChannels) {
		int     type;
		String  domain;
		int     chn;
		
		List<RecordInfo> records;

		for(SearchParam param : selectedChannels) {
            // Integer.valueOf throws NumberFormatException for a device id that is not numeric,
            // unlike the parseIntOrDefault calls elsewhere in this class.
            type    = Integer.valueOf(param.getDevice().getDeviceId());
			domain  = param.getDevice().getUuid();
			chn     = param.getChannelNo();
            
			boolean hasRecord = false;
			RecordInfo record;
            // The stream value stored with a new favorite comes from SettingsCache, not from the
            // device.
            int cachedStream = SettingsCache.getInstance(m_context).getCachedValue();
			// Favorites are read again for each channel, so a favorite written earlier in this
			// loop counts as existing.
			records = FavoriteDBManager.getFavorites(mode, 1);

			for(int index = 0; index < records.size(); index++) {
				record = records.get(index);
				
				if(record.getRecordType() == type && record.getStartOffset() == chn) {
					hasRecord = true;
				}
			}
			if(!hasRecord) {
                FavoriteDBManager.replaceFavorite(mode, 1, type, chn, cachedStream, domain);
			}
		}

		// Shown once after the loop, whether or not anything new was written.
		ToastUtils.showToastResource(R.string.alertMsg30);
	}
	
	/**
	 * Writes one history row per channel, all with the same timestamp.
	 */
	void recordPlayHistory(List<SearchParam> deviceList, int mode) {
        HistoryInfo historyInfo;
        // This format puts the time of day at characters 11 onward, which HistoryAdapter cuts out
        // with substring(11).
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date(System.currentTimeMillis()));

        for(SearchParam param : deviceList) {
            historyInfo = new HistoryInfo();

            // break, not continue: the first entry without a device ends the loop, and later
            // entries are not recorded.
            if(param.getDevice() == null) break;
            historyInfo.setDeviceId(MiscUtils.parseIntOrDefault(param.getDevice().getDeviceId(), -1));
            historyInfo.setChannelNum(param.getChannelNo());
            historyInfo.setTime(date);
            historyInfo.setUuid(param.getDevice().getUuid());

            HistoryInfoDBManager.saveHistory(mode, historyInfo);
        }
    }
	
	class ButtonClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// Dispatches on the id of the clicked bottom layout; any other id does nothing.
			switch(view.getId()) {
				// Add to favorites button
				case R.id.home_historylist_bottomlayout01:
					if(selectedChannels.size() > 0) {
						saveSelectedChannels(selectedChannels);
					}
					else {
						ToastUtils.showToastResource(R.string.home_select_chn);
					}
					break;
				// Play button
				case R.id.home_historylist_bottomlayout03:
					if(selectedChannels.size() > 0) {	
						
						Intent intent = new Intent();
						intent.setClass(m_context, RealPlayerActivity.class);
						// The cast works because selectedChannels is always assigned an ArrayList
						// in this class.
						intent.putExtra("RealPlayer_devices", (Serializable) selectedChannels);
						m_context.startActivity(intent);
						
						// History is written after the player starts. The reload that follows
						// re-reads the list and clears every tick, because reload replaces
						// selectedChannels.
						recordPlayHistory(selectedChannels, mode);
						AppState.getInstance().getHistoryLayout().reload(mode);
					}
					else {
						ToastUtils.showToastResource(R.string.home_select_chn);
					}
					break;
			}
		}
	}
	
	/**
	 * Toggles the tapped history row in selectedChannels and then redraws the list.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			int deviceId;
			int channelNum;
            String uuid;
			DeviceEntry device;
			SearchParam searchParam;
			deviceId = historyRecords.get(position).getDeviceId();
			channelNum = historyRecords.get(position).getChannelNum();
            uuid     = historyRecords.get(position).getUuid();

			searchParam = new SearchParam();
			device = DeviceInfoDao.getDeviceById(deviceId);
			// A row whose device no longer exists ignores the tap.
			if(device == null)
				return;
			searchParam.setDevice(device);
			searchParam.setChannelNo(channelNum);
			boolean isChecked = false;
            int checkedIndex = -1;

            // If more than one entry matched, checkedIndex would end up at the last one, but the
            // toggle logic never adds a duplicate.
            for(int index=0; index<selectedChannels.size(); index++) {
	    		if(selectedChannels.get(index) == null || selectedChannels.get(index).getDevice() == null)
	    			continue;
	    		if(selectedChannels.get(index).getDevice().getDeviceId().equals(searchParam.getDevice().getDeviceId()) &&
	    				searchParam.getChannelNo() == selectedChannels.get(index).getChannelNo()) {
	    			isChecked = true;

                    checkedIndex    = index;
	    		}
	    	}
			if(isChecked) {
				selectedChannels.remove(checkedIndex);
			}
			else {
				// Caps the selection at 16: the seventeenth tap shows a toast and adds nothing,
				// while untick still works.
				if(selectedChannels.size() >= 16) {
					ToastUtils.showToastResource(R.string.alertMsg23);
				}
				else {
					selectedChannels.add(searchParam);
				}
			}
			
			historyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Draws each history row with a thumbnail, device label, channel, time and a check mark taken
	 * from selectedChannels.
	 */
	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyRecords.size();
		}

		@Override
		public Object getItem(int arg0) {
			return historyRecords.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			DeviceEntry device;
			SearchParam searchParam;
			int deviceId;
			int channelNum;
			String date;
            String uuid;

			// A new cell is inflated each time; when the device is missing, this cell is returned
			// with its layout defaults.
			View view = LayoutInflater.from(m_context).inflate(R.layout.layout_home_historylist_cell, null);
			deviceId = historyRecords.get(arg0).getDeviceId();
			channelNum = historyRecords.get(arg0).getChannelNum();
            date     = historyRecords.get(arg0).getTime();
            uuid     = historyRecords.get(arg0).getUuid();

			device = DeviceInfoDao.getDeviceById(deviceId);
            if(device == null)
            	return view;
			searchParam = new SearchParam();
			searchParam.setDevice(device);
			searchParam.setChannelNo(channelNum);
			boolean isChecked = false;
			for(int index=0; index<selectedChannels.size(); index++) {
	    		if(selectedChannels.get(index) == null || selectedChannels.get(index).getDevice() == null)
	    			continue;
	    		if(searchParam.getDevice() != null && selectedChannels.get(index).getDevice().getDeviceId().equals(searchParam.getDevice().getDeviceId()) &&
	    				searchParam.getChannelNo() == selectedChannels.get(index).getChannelNo()) {
	    			isChecked = true;
	    		}
	    	}
			
			ImageView imgView1;
			TextView txtView1;
			TextView txtView2;
			TextView txtView3;
			TextView txtView4;
			ImageView imgView2;
			
			imgView1 = (ImageView) view.findViewById(R.id.home_historylist_cell_img);
			// The default picture is set first, so it stays whenever no thumbnail file exists.
			imgView1.setImageResource(R.drawable.home_dev_pic);
            String thumbnailPath = "";
			if(searchParam.getDevice() != null) {
                // Mode 0 finds the thumbnail by device uuid and channel, mode 1 by numeric device
                // id and channel; any other mode keeps the initial path.
                if(mode == 0)
                    thumbnailPath = ThumbnailStore.getThumbnailPathByName(searchParam.getDevice().getUuid(), searchParam.getChannelNo());
                else if(mode == 1)
                    thumbnailPath = ThumbnailStore.getThumbnailPath(MiscUtils.parseIntOrDefault(searchParam.getDevice().getDeviceId(), -1), searchParam.getChannelNo());

				File thumbnailFile = new File(thumbnailPath);

				if(thumbnailFile.exists()) {
					imgView1.setImageBitmap(BitmapUtils.decodeBitmap(thumbnailPath, (Activity)m_context));
				}
				txtView1 = (TextView) view.findViewById(R.id.home_historylist_cell_txtlabel);
				txtView2 = (TextView) view.findViewById(R.id.home_historylist_cell_detaillabel);
				txtView3 = (TextView) view.findViewById(R.id.home_historylist_cell_chnlabel);
				txtView4 = (TextView) view.findViewById(R.id.home_historylist_cell_timelabel);
				
				txtView1.setText(device.getDeviceFirmware());
				// The detail label depends on device type: 0 shows the MAC, 1 the uuid and 2 the
				// domain; any other type leaves the layout's text.
				if(device.getDeviceType() == 0) {
					txtView2.setText(device.getDeviceMac());
				}
				else if(device.getDeviceType() == 1) {
					txtView2.setText(device.getUuid());
				}
                else if(device.getDeviceType() == 2) {
                    txtView2.setText(device.getDomain());
                }
				// For example, channel 3 shows the home_chn string, a space and then 3.
				txtView3.setText(m_context.getString(R.string.home_chn) + " " + channelNum);
				// Relies on the recordPlayHistory format to keep only the time of day; a stored
				// time shorter than 11 characters would make substring throw.
				txtView4.setText(date.substring(11));
				
				imgView2 = (ImageView) view.findViewById(R.id.home_historylist_cell_select_img);
				if(isChecked) {
					imgView2.setImageResource(R.drawable.home_channel_checked);
				}
				else {
					imgView2.setImageResource(R.drawable.home_channel_unchecked);
				}
			}
			
			return view;
		}
	}

}
