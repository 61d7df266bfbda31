/*
 * Lets the user pick up to 16 device channels to play, each tied to one of 16 playback windows,
 * and hands the choice back to the calling screen. onCreate reads the channels already playing and
 * a starting window from the intent. It loads devices from one of two stores, chosen by the
 * default-view preference, and binds them to an expandable list whose child clicks toggle
 * selections. submitSelection returns the newly added channels plus the full list with result code
 * 1 and logs every selected channel to history; if nothing new was picked, it returns result code
 * 2.
 */
package com.valbevan.vssmobile.playview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.DeviceExpandableAdapter;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AddChannelActivity extends BaseActivity implements View.OnClickListener {

    private DeviceExpandableAdapter channelAdapter;
    private ExpandableListView channelListView;
    private List<DeviceEntry> deviceChannels;
    /**
     * Channels already playing when the screen opened. They are locked against toggling and are
     * subtracted from the selection on submit.
     */
    private List<SearchParam> initialSelection;
    private View playButton;
    private List<SearchParam> selectedChannels;
    private Boolean backFromPlayer;
    private int year, month,day;
    private AppInfoDBManager cacheManager;
    /**
     * 1-based window where the search for a free window begins; the default -1 makes the search
     * start at window 1.
     */
    private int startWinIndex = -1;
    /**
     * Used as a set of occupied window numbers 1..16 stored as strings, kept in step with the page
     * numbers of selectedChannels.
     */
    private HashMap<String, String> selectedWinKeys = new HashMap<String, String>();
	private DeviceUINavigationBar navigationBar;
	private AppPreferences sourceHelper = null;
	/**
	 * Default view read once at creation; it picks the history store and whether the
	 * favorites-state step runs.
	 */
	private int sourceType = 0;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addchannel);
        sourceHelper = AppPreferences.getInstance(this);
        sourceType = sourceHelper.getDefaultView();
        cacheManager = AppInfoDBManager.getInstance(this);
        backFromPlayer = getIntent().getBooleanExtra("BackPlayerActivity", false);
        initViews();
        /* 获取截止此次播放的已选中通道 */
        if(getIntent().getSerializableExtra("AddChannelActivity") !=null){
        	// Each passed-in entry marks its window as occupied, so new picks are placed in other
        	// windows.
        	selectedChannels = (List<SearchParam>) getIntent().getSerializableExtra("AddChannelActivity");
        	for (SearchParam searchParam : selectedChannels) {
        		selectedWinKeys.put(searchParam.getPageNo()+"", searchParam.getPageNo()+"");
			}
        }else{
        	selectedChannels = new ArrayList<SearchParam>();
        	selectedWinKeys.clear();
        }
        // A window index of 0 counts as absent and leaves startWinIndex at -1.
        if(getIntent().getIntExtra("PlayWinIndex", 0) != 0){
        	startWinIndex = getIntent().getIntExtra("PlayWinIndex", 0);
        }

        /* 根据设备显示类型添加通道数据 */
        initialSelection = new ArrayList<SearchParam>();
        // A separate copy, so later toggles on selectedChannels leave the locked set unchanged.
        initialSelection.addAll(selectedChannels);
        // In view 0, devices come from the P2P store and are matched by UUID; otherwise they come
        // from DeviceInfoDao and are matched by deviceId. The click listener uses the same split.
        if(sourceHelper.getDefaultView() == 0){
            deviceChannels = P2pDeviceDatabase.getInstance(this).getDevices();
        }else{
            deviceChannels = DeviceInfoDao.getAllDevices();
        }
        
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 2 tells the caller that nothing changed.
				setResult(2);
				finish();
			}
		});

        // The adapter gets the same selectedChannels instance, so toggles made by the listener
        // show up after notifyDataSetChanged.
        channelAdapter = new DeviceExpandableAdapter(deviceChannels, this,
                selectedChannels,sourceHelper.getDefaultView());
        channelListView.setAdapter(channelAdapter);
        channelListView.setOnChildClickListener(new ChannelClickListener());
    }

    private void initViews() {
        channelListView = (ExpandableListView) findViewById(R.id.lv_activity_addchannel);
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_addchannel);
        playButton = findViewById(R.id.play_addchannel_activity);
        // When returning from the player, the play button is hidden and today's date is captured
        // for submitSelection to send back.
        if (backFromPlayer) {
            playButton.setVisibility(View.GONE);
            initDate();
        } else {
            playButton.setOnClickListener(this);
        }
    }

    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);//0到11
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key reports result 2 like the navigation button, and super still runs
    	// afterwards.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		setResult(2);
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.play_addchannel_activity) {
            submitSelection();
        }
    }

    /* 提交选中的扩展数据 */
    private void submitSelection() {
        Intent data = new Intent();
        List<SearchParam> addChannels = new ArrayList<SearchParam>();
        addChannels.addAll(selectedChannels);
        // removeAll relies on SearchParam equality to leave only the picks made on this screen,
        // e.g. initial A,B and selected A,B,C leave C.
        addChannels.removeAll(initialSelection);
        if (addChannels.size() > 0) {
            if (backFromPlayer) {
                // In player-return mode, exactly one selected channel in total is allowed;
                // otherwise a toast is shown and the screen stays open.
                if (selectedChannels.size() != 1) {
                    ToastUtils.showToastResource(R.string.alertMsg23);
                    return;
                }
                data.putExtra("year", year);
                // Calendar months are 0-based, so March arrives as 2 and is sent as 3.
                data.putExtra("month", month+1);
                data.putExtra("day", day);
            }
            data.putExtra("AddChannelList", (Serializable) addChannels);
            data.putExtra("AddChannelActivity", (Serializable) selectedChannels);
            setResult(1, data);
            // One timestamp is shared by all history entries written in this pass.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String logTime = sdf.format(new Date(System.currentTimeMillis()));//获取系统时间，获取当前时间     
			for (SearchParam info : selectedChannels) {
				HistoryInfo entry = new HistoryInfo();
				// Records every selected channel, including the initial ones. Integer.valueOf
				// throws NumberFormatException if the device id string is not numeric.
				entry.setDeviceId(Integer.valueOf(info.getDevice().getDeviceId()));
				entry.setChannelNum(info.getChannelNo());
				entry.setUuid(info.getDevice().getUuid());
				entry.setTime(logTime);
				HistoryInfoDBManager.saveHistory(sourceType, entry);
	            LogHelper.i("dbg_20161122", "历史纪录已经添加");
			}
			/* 将纪录上传至收藏夹数据库 */
			if(sourceType == 0){
				// The flag is set true, then cleared when AppState reports favorite state 0 for
				// the current token.
				AppConfig.rememberPassword = true;
		        if(AppState.getInstance().getFavoriteState(AppConfig.token, sourceType) == 0){
		        	AppConfig.rememberPassword = false;
		        }
				LogHelper.i("dbg_20161130", "历史纪录收藏夹数据库上传");
			}
            finish();
        } else {
            setResult(2);
            finish();
        }
    }

    class ChannelClickListener implements ExpandableListView.OnChildClickListener {

        public boolean onChildClick(ExpandableListView parent, View v,
                int groupPosition, int childPosition, long id) {
            // Channel numbers are 1-based: the child at position 0 is channel 1.
            SearchParam newOne = new SearchParam();
            newOne.setDevice(deviceChannels.get(groupPosition));
            newOne.setChannelNo(childPosition + 1);
            /* 禁止选择初始已经选中的通道 */
            for (int i = 0; i < initialSelection.size(); i++) {
                SearchParam searchParam = initialSelection.get(i);
                if(sourceHelper.getDefaultView() == 0){
                    if (searchParam.getDevice().getUuid().equals(newOne.getDevice().getUuid())
                            && newOne.getChannelNo() == searchParam.getChannelNo()) {
                    	// Returning false leaves the click unhandled, so initially selected
                    	// channels cannot be toggled off.
                    	return false;
                    }
                }else{
                    if (searchParam.getDevice().getDeviceId().equals(newOne.getDevice().getDeviceId())
                            && newOne.getChannelNo() == searchParam.getChannelNo()) {
                    	return false;
                    }
                }
            }
            /* 选择其他准许设备的其他通道 */
            int remove = -1;
            boolean contains = false;
            // Scans the whole list, so if several entries match, remove holds the index of the
            // last one.
            for (int i = 0; i < selectedChannels.size(); i++) {
                SearchParam searchParam = selectedChannels.get(i);
                if(sourceHelper.getDefaultView() == 0){
                    if (searchParam.getDevice().getUuid().equals(newOne.getDevice().getUuid())
                            && newOne.getChannelNo() == searchParam.getChannelNo()) {
                        remove = i;
                        contains = true;
                     }
                } else {
                    if (searchParam.getDevice().getDeviceId().equals(newOne.getDevice().getDeviceId())
                            && newOne.getChannelNo() == searchParam.getChannelNo()) {
                         remove = i;
                         contains = true;
                    }
                }
            }
            if (contains) {
            	// The window is freed before the entry is removed, because remove indexes the list
            	// as it is now.
            	selectedWinKeys.remove(selectedChannels.get(remove).getPageNo() + "");
                System.out.println("2016.06.20TEST NewplayWinIndex:"+ selectedChannels.get(remove).getPageNo() + "_REMOVE");
                selectedChannels.remove(remove);
            } else if (selectedChannels.size() < 16) {
            	/* 保证只选中其他窗口选中播放 */
            	int firstWin = startWinIndex < 1 ? 1 : startWinIndex;
            	for(int n = 0; n < 16; n++){
            		int i = (firstWin - 1 + n) % 16 + 1;
            		System.out.println("2016.06.20TEST NewplayWinIndex:"+ i + "_________AAAAAAAAAAAAAAAAAAAAA");
            		if(selectedWinKeys.containsKey(i + "")){ //包含
            			continue;
            		}else{
            			newOne.setPageNo(i);
            			System.out.println("2016.06.20TEST NewplayWinIndex:"+ i);
            			selectedWinKeys.put(i + "", i + "");
            			break;
            		}
            	}
                selectedChannels.add(newOne);
            } else {
            	ToastUtils.showToastResource(R.string.alertMsg23);
            }
            // Redraws the list with the new checked state; returning true marks the click as
            // consumed.
            channelAdapter.notifyDataSetChanged();
            return true;
        }
    }    

}
