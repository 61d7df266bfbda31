package com.valbevan.vssmobile.home.devices;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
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
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 设备管理页面：设备列表、通道收藏、历史记录三个标签页
 */
public class DeviceManageActivityTwo extends BaseActivity {

	/**
	 * 0 keys channels by device uuid and 1 by deviceId. Any other value leaves favourite folders
	 * empty.
	 */
	private int deviceType = 0;

	private String sourceActivity = "MainActivity";
	private boolean fromMainActivity = false; // 从MainActivity跳转到本页面
	private boolean isSingleChannel = false;
	private boolean isSingleDevice = false;
	private boolean showDevices = true;
	private boolean showChanFavorite = true;
	private boolean isSorting = false;

	private int selectedTabId = -1;
	private ArrayList<LinearLayout> tabLayouts = new ArrayList<LinearLayout>();
	private ArrayList<TextView> tabTexts = new ArrayList<TextView>();
	private ArrayList<ImageView> tabIcons = new ArrayList<ImageView>();
	private ArrayList<View> pageViews = new ArrayList<View>();
	/**
	 * Stays 1 unless the "PlayWinIndex" extra is present and non-zero.
	 */
	private int pageCount = 1;

	private List<DeviceEntry> devices = new ArrayList<DeviceEntry>();
	/**
	 * Holds the uuid or deviceId of each device whose channels are all in channelStates.
	 */
	private List<String> selectedDevices2 = new ArrayList<String>();
	private List<SearchParam> selectedChannels = new ArrayList<SearchParam>();
	private List<SearchParam> intentItems = new ArrayList<>();

	HashMap<String, List<SearchParam>> channelsByFavorite = new HashMap<String, List<SearchParam>>();

	HashMap<String, String> channelNames = new LinkedHashMap<String, String>();

	HashMap<String, String> channelStates = new LinkedHashMap<String, String>();// 选中的通道键值 key：uuid_通道号

	private List<HistoryInfo> channels = new ArrayList<HistoryInfo>();

	/**
	 * Keyed by the history time string; each value lists the records with exactly that time.
	 */
	HashMap<String, List<HistoryInfo>> folderChannelData = new HashMap<String, List<HistoryInfo>>(); // 按时间分组的历史记录

	private List<String> channelKeys = new ArrayList<String>();

	public static Context m_context;

	private LinearLayout deviceTabLayout, blackLayout, blackLayout01, blackLayout02;
	private LinearLayout allTabLayout;
	private TextView allTabText;
	private ImageView allTabIcon;
	private LinearLayout chanFavTabLayout;
	private TextView chanFavTabText;
	private ImageView chanFavTabIcon;
	private LinearLayout editTabLayout;
	private TextView editTabText;
	private ImageView editTabIcon;

	private ViewPager viewPager;

	// 设备列表的变量
	private FrameLayout contentFrame;

	private FavorChaDBManager favorDbManager;
	private List<FavorNameInfo> favoriteFolders = new ArrayList<FavorNameInfo>();// 收藏文件夹集合

	private ChannelFavoriteAdapter channelAdapter;
	private HistoryAdapter historyAdapter;

	private FrameLayout chnFavoritesView;
	private FrameLayout historyView;

	private PullToRefreshExpandableListView refreshListView;
	private FloatingActionsMenu actionsMenu;
	private FloatingActionButton addChanFavoriteButton;
	private FloatingActionButton addDevButton;
	private FloatingActionButton playButton;
	private FloatingActionButton playButton01;

	private ExpandableListView channelList;
	private FloatingActionButton chnFavoritesPlayButton;

	private ExpandableListView historyList;
	private FloatingActionButton historyPlayButton;

	private Logic logic;
	private DeviceUINavigationBar navigationBar;

	private AppPreferences prefs;
	private TabClickListener menuListener;

	private RefreshClickListener barClickListener;

	private DeviceExpandableAdapter deviceAdapter;

	private PlayAddClickListener fabListener;

    /**
     * 浮动菜单展开时，触摸其他区域将其收起
     */
    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (actionsMenu != null) {
                // True when the menu is currently expanded.
                boolean isClose = actionsMenu.isExpanded();
                if (isClose) {
                    actionsMenu.collapse();
                    LogHelper.i("jhk_20170216", "收起 " + isClose);
                    // The touch is consumed only to collapse an expanded menu. Otherwise false is
                    // returned so the touch reaches the view below.
                    return true;
                }
            }
            return false;
        }
    }

    /* 刷新设备、通道收藏、历史列表的状态 */
    public Handler refreshHandler2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Devices are reloaded before any adapter is notified. Each adapter may still be null,
            // so each one is checked on its own and the others are still notified.
            loadDevices();
            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
                LogHelper.i("jhk_20170714", "设备ListView更新状态");
            } else {
                LogHelper.i("jhk_20170714", "m_devsListRefreshListViewAdapter " + " == null");
            }
            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
                LogHelper.i("jhk_20170714", "通道ListView更新状态");
            } else {
                LogHelper.i("jhk_20170714", "m_chnFavoriteListViewAdapter " + " == null");
            }
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
                LogHelper.i("jhk_20170714", "历史ListView更新状态");
            } else {
                LogHelper.i("jhk_20170714", "m_histryListViewAdapter " + " == null");
            }
        }
    };

	public Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// 查询数据库的收藏文件夹
			loadFavoriteFolders();

			// 查询历史记录
			loadHistoryRecords();

			// 通道收藏夹
			if (channelAdapter != null)
				channelAdapter.notifyDataSetChanged();

			if (historyAdapter != null)
				historyAdapter.notifyDataSetChanged();

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_manage_two);

		// Static, so it always refers to the most recently created instance of this activity. The
		// load methods fetch their database manager through it.
		m_context = this;
		prefs = AppPreferences.getInstance(m_context);
		deviceType = prefs.getDefaultView();

		favorDbManager = FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));

		logic = Logic.instance();
		// deviceType and logic must be set before readIntentExtras, because channel keys depend on
		// deviceType and the online check uses logic. bindViews must run before
		// configureForSource, which shows or hides the bound views.
		resetLists();

		readIntentExtras();
        bindViews();
        configureForSource();

		initViews();
		refreshData();

		AppState.getInstance().setDeviceManageActivity(this);
		// Groups listed in AppConfig.selectedChannels are re-expanded when returning from a player
		// screen. The indices must be valid for refreshListView, which is why this runs after
		// refreshData.
		if (sourceActivity.equals("RealPlayerActivity")
				|| sourceActivity.equals("BackPlayerActivity")) {
			List<Integer> listExpandGroup = AppConfig.selectedChannels;
			if (!listExpandGroup.isEmpty()) {
				for (int i = 0; i < listExpandGroup.size(); i++) {
					Integer groupIndex = listExpandGroup.get(i);
					refreshListView.expandGroup(groupIndex);
				}
			}
		}
	}

	/**
     * 查询数据库的收藏文件夹及每个文件夹下的通道
     */
    private synchronized void loadFavoriteFolders() {
        try {
            // If the query throws, favoriteFolders keeps its previous contents and the map below
            // is rebuilt from those.
            favoriteFolders = FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default)).listFavors(deviceType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is cleared before it is rebuilt so that deleted folders do not linger.
        if (channelsByFavorite != null && channelsByFavorite.size() > 0) {
            channelsByFavorite.clear();
        }

        if (channelsByFavorite != null && favoriteFolders != null) {
            for (int i = 0; i < favoriteFolders.size(); i++) {
                int scj = favoriteFolders.get(i).getId();
                favoriteFolders.get(i).getFavorname2();
                List<SearchParam> listdevice = new ArrayList<SearchParam>();

                List<SensorInfo> sensors = FavoriteChannelDBManager.getChannelsByScj(deviceType, scj);

                if (sensors != null) {

                    for (int f = 0; f < sensors.size(); f++) {

                        DeviceEntry dbd = null;

                        SearchParam param = new SearchParam();

                        if (deviceType == 0) {
                            String uuid = sensors.get(f).getUuid();
                            int curChannel = sensors.get(f).getSensorFlag();
                            int channelType = sensors.get(f).getSensorType();

                            for (DeviceEntry d : devices) {
                                if (d.getUuid().equals(uuid)) {
                                    dbd = d;
                                    break;
                                }
                            }
                            param.setDevice(dbd);
                            param.setChannelNo(curChannel);
                            param.setChannelType(channelType);

                            // A favourite is kept only when its device is present in devices, so
                            // favourites of devices not loaded yet are dropped from this folder's
                            // list.
                            if (dbd != null) {
                                listdevice.add(param);
                            }
                        } else if (deviceType == 1) {

                            int sensorValue = sensors.get(f).getSensorValue();
                            int curChannel = sensors.get(f).getSensorFlag();
                            int channelType = sensors.get(f).getSensorType();

                            for (DeviceEntry d : devices) {
                                // When deviceType is 1, the sensor value is matched as decimal
                                // text against deviceId. For example, sensorValue 12 matches
                                // deviceId "12".
                                if (d.getDeviceId().equals(sensorValue + "")) {
                                    dbd = d;
                                    break;
                                }
                            }
                            param.setDevice(dbd);
                            param.setChannelNo(curChannel);
                            param.setChannelType(channelType);

                            if (dbd != null) {
                                listdevice.add(param);
                            }
                        }
                    }

                    // The map is keyed by folder name, so two folders with the same name leave
                    // only the later one's channels. A folder whose sensor list is null gets no
                    // entry at all.
                    channelsByFavorite.put(favoriteFolders.get(i).getFavorname2(), listdevice);
                }

                LogHelper.i("jhk_20170331", "通道收藏夹  " + i + favoriteFolders.get(i).getFavorname2() + "下有设备" + listdevice.size());
            }
        }
    }

    /**
     * 查询历史记录，并按时间分组
     */
    private synchronized void loadHistoryRecords() {
        channels = HistoryInfoDBManager.getHistoryList(deviceType);
        for (HistoryInfo h : channels) {
            String time = h.getTime();
            // Groups are keyed by the exact time string, in order of first appearance. channelKeys
            // and folderChannelData are not cleared here, so a key from an earlier call stays and
            // maps to an empty list if no current record has that time.
            if (!channelKeys.contains(time)) {
                channelKeys.add(time);
            }
        }

        for (String key : channelKeys) {
            List<HistoryInfo> val = new ArrayList<HistoryInfo>();
            // 查找同属于一个键值的所有历史记录
            for (HistoryInfo h : channels) {
                String time = h.getTime();
                if (time.equals(key)) {
                    val.add(h);
                }
            }
            folderChannelData.put(key, val);
        }
        LogHelper.i("jhk_20170221", "历史记录 个数" + channels.size());
    }

	/**
     * Read parameters passed by the activity that started this screen.
     */
    private void readIntentExtras() {
        // 判断从哪个Activity跳转过来
        sourceActivity = getIntent().getStringExtra("IsRealPlayer");
        fromMainActivity = getIntent().getBooleanExtra("fromMainActivity", false);
        isSingleChannel = getIntent().getBooleanExtra("IsSingleChannel", false);
        isSingleDevice = getIntent().getBooleanExtra("IsSingleDevice", false);

        showDevices = getIntent().getBooleanExtra("DevicesList", true);
        showChanFavorite = getIntent().getBooleanExtra("ChanFavorite", true);
        // The "DevHistory" extra controls whether the history tab is shown.
        isSorting = getIntent().getBooleanExtra("DevHistory", false);

        if (sourceActivity.equals("RealPlayerActivity")
                || sourceActivity.equals("BackPlayerActivity")) {
            // This local list shadows the field. Every this.selectedChannels below is the field,
            // which receives only the online entries. intentItems gets every passed entry,
            // including offline ones.
            List<SearchParam> selectedChannels = null;

            if (sourceActivity.equals("RealPlayerActivity")) { // 实时屏传进来的数据
                selectedChannels = (List<SearchParam>) getIntent().getSerializableExtra("RealPlayerActivity");
                intentItems.addAll(selectedChannels);

            } else {//回放屏传进来的数据
                selectedChannels = (List<SearchParam>) getIntent().getSerializableExtra("BackPlayerActivity");
                intentItems.addAll(selectedChannels);
            }

            LogHelper.i("jhk_20170221", "点击 添加按钮过来的");

            if (getIntent().getIntExtra("PlayWinIndex", 0) != 0) {
                pageCount = getIntent().getIntExtra("PlayWinIndex", 0);
            }

            for (SearchParam p : intentItems) {
                if (deviceType == 0) {
                    // Keys are "<uuid>_<channelNo>" when deviceType is 0 and
                    // "<deviceId>_<channelNo>" otherwise; the value is the page number as text. A
                    // later entry with the same key overwrites the earlier page number.
                    channelNames.put(p.getDevice().getUuid() + "_" + p.getChannelNo(), p.getPageNo() + "");// 所有要选中的通道
                } else {
                    channelNames.put(p.getDevice().getDeviceId() + "_" + p.getChannelNo(), p.getPageNo() + "");// 所有要选中的通道
                }
            }

            if (selectedChannels != null) {

                // 排除离线的设备
                for (SearchParam p : selectedChannels) {
                    try {
                        String uuid = p.getDevice().getUuid();
                        DeviceEntry dbd = DeviceManager.getInstance().findDeviceByName(uuid);
                        // A channel is kept only if its device is found by uuid and Logic reports
                        // it online. An exception on one entry skips only that entry.
                        if (dbd != null && logic.getDeviceState(dbd.getDid()).online) {
                            this.selectedChannels.add(p);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // channelStates uses the same key format as channelNames but holds only online
            // channels, each key once. Its value is the owning uuid or deviceId, so the
            // all-channels check below can look keys up.
            for (int i = 0; i < this.selectedChannels.size(); i++) {// 用作比较是否通道全被选
                SearchParam selectedChannelItem = this.selectedChannels.get(i);
                if (deviceType == 0) {
                    if (!channelStates.containsKey(selectedChannelItem.getDevice().getUuid() + "_" + selectedChannelItem.getChannelNo())) {
                        channelStates.put(selectedChannelItem.getDevice().getUuid() + "_" + selectedChannelItem.getChannelNo(),
                                selectedChannelItem.getDevice().getUuid());
                    }
                } else if (deviceType == 1) {
                    if (!channelStates.containsKey(selectedChannelItem.getDevice().getDeviceId() + "_" + selectedChannelItem.getChannelNo())) {
                        channelStates.put(selectedChannelItem.getDevice().getDeviceId() + "_" + selectedChannelItem.getChannelNo(),
                                selectedChannelItem.getDevice().getDeviceId());
                    }
                }
            }

            // 获取选中的设备
            for (int i = 0; i < this.selectedChannels.size(); i++) {
                SearchParam selectedChannelItem = this.selectedChannels.get(i);
                if (null != selectedChannelItem && null != selectedChannelItem.getDevice()) {

                    boolean isSelected = true;// 被选中
                    // The channel count is parsed from getDeviceAddress and falls back to 0 when
                    // it is not a number. With 0 the loop never runs, so isSelected stays true and
                    // the device counts as fully selected. With "4", keys uuid_1 to uuid_4 must
                    // all be in channelStates; if uuid_3 is missing, the device is not added.
                    // Channel numbers start at 1.
                    int channelSize = MiscUtils.parseIntOrDefault(selectedChannelItem.getDevice().getDeviceAddress(), 0);

                    if (deviceType == 0 && !selectedDevices2.contains(selectedChannelItem.getDevice().getUuid())) {// 通道全被选中，设备也应该被选中
                        for (int x = 1; x <= channelSize; x++) {
                            if (!channelStates.containsKey(selectedChannelItem.getDevice().getUuid() + "_" + x)) {// 未被选中的通道
                                isSelected = false;
                                break;
                            }
                        }
                        // 设备全选中
                        if (isSelected) {
                            selectedDevices2.add(selectedChannelItem.getDevice().getUuid());
                        }
                    } else if (deviceType == 1 && !selectedDevices2.contains(selectedChannelItem.getDevice().getDeviceId())) {
                        for (int x = 1; x <= channelSize; x++) {
                            if (!channelStates.containsKey(selectedChannelItem.getDevice().getDeviceId() + "_" + x)) {// 未被选中的通道
                                isSelected = false;
                                break;
                            }
                        }
                        // 设备全选中
                        if (isSelected) {
                            selectedDevices2.add(selectedChannelItem.getDevice().getDeviceId());
                        }
                    }

                }
            }

            LogHelper.i("jhk_20170221", "从" + sourceActivity + "传递过来的数据 = " + "选中的设备 " + selectedDevices2.size() + "||" + "选中的通道数量 ="
                    + channelStates.size());
        }
    }

	/**
	 * Bind all XML views to java objects.
	 */
    private void bindViews() {
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.home_device_manage_navigation);
        deviceTabLayout = (LinearLayout) findViewById(R.id.home_device_manage);
        CollapseTouchListener collapseListener = new CollapseTouchListener();
        // One listener is shared by the outer layout and both overlay layouts, so a touch on any
        // of them collapses an open menu.
        deviceTabLayout.setOnTouchListener(collapseListener);

        allTabLayout = (LinearLayout) findViewById(R.id.home_device_manage_layout01);
        allTabText = (TextView) findViewById(R.id.home_device_manage_tv01);
        allTabIcon = (ImageView) findViewById(R.id.home_device_manage_img01);

        chanFavTabLayout = (LinearLayout) findViewById(R.id.home_device_manage_layout03);
        chanFavTabText = (TextView) findViewById(R.id.home_device_manage_tv03);
        chanFavTabIcon = (ImageView) findViewById(R.id.home_device_manage_img03);

        editTabLayout = (LinearLayout) findViewById(R.id.home_device_manage_layout05);
        editTabText = (TextView) findViewById(R.id.home_device_manage_tv05);
        editTabIcon = (ImageView) findViewById(R.id.home_device_manage_img05);

        menuListener = new TabClickListener();
        allTabLayout.setOnClickListener(menuListener);
        chanFavTabLayout.setOnClickListener(menuListener);
        editTabLayout.setOnClickListener(menuListener);

        viewPager = (ViewPager) findViewById(R.id.home_device_manage_viewpager);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // 设备列表
        contentFrame = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_device_manage_deviselist, null);
        // 通道收藏页
        chnFavoritesView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_device_manage_chnfavorites, null);
        // 历史记录加载的内容
        historyView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_device_manage_history, null);

        // /////设备列表控件//////////////////
        refreshListView = (PullToRefreshExpandableListView) contentFrame.findViewById(R.id.devslist_manage_devslist_refreshview);
        refreshListView.setGroupIndicator(null);
        // The footer is added as non-selectable, and the default group arrow is removed above.
        refreshListView.addFooterView(LayoutInflater.from(m_context).inflate(R.layout.pull_to_refresh_foot, null), null, false);
        refreshListView.setFooterDividersEnabled(false);

        actionsMenu = (FloatingActionsMenu) contentFrame.findViewById(R.id.home_devslist_actions);
        addChanFavoriteButton = (FloatingActionButton) contentFrame.findViewById(R.id.home_devslist_addchanfavorite);//添加通道收藏
        addDevButton = (FloatingActionButton) contentFrame.findViewById(R.id.home_devslist_adddev);
        playButton = (FloatingActionButton) contentFrame.findViewById(R.id.home_devslist_play);

        playButton01 = (FloatingActionButton) contentFrame.findViewById(R.id.home_devslist_play_01);
        blackLayout = (LinearLayout) contentFrame.findViewById(R.id.devslist_manage_black);
        blackLayout01 =(LinearLayout)contentFrame.findViewById(R.id.devslist_manage_black01);
        blackLayout02 = (LinearLayout)contentFrame.findViewById(R.id.devslist_manage_black02);
        blackLayout01.setOnTouchListener(collapseListener);
        blackLayout02.setOnTouchListener(collapseListener);

        fabListener = new PlayAddClickListener();
        addChanFavoriteButton.setOnClickListener(fabListener);
        addDevButton.setOnClickListener(fabListener);
        playButton.setOnClickListener(fabListener);
        playButton01.setOnClickListener(fabListener);

        // /////通道收藏列表控件////////////////////////////////
        channelList = (ExpandableListView) chnFavoritesView.findViewById(R.id.device_manage_chnfavorites_elistview);
        chnFavoritesPlayButton = (FloatingActionButton) chnFavoritesView.findViewById(R.id.device_manage_chnfavorites_paly);
        chnFavoritesPlayButton.setOnClickListener(fabListener);

        channelList.setGroupIndicator(null);
        channelList.addFooterView(LayoutInflater.from(m_context).inflate(R.layout.pull_to_refresh_foot, null), null, false);
        channelList.setFooterDividersEnabled(false);

        // ////////历史记录列表控件////////////////////////////
        historyList = (ExpandableListView) historyView.findViewById(R.id.device_manage_history_listview);
        historyPlayButton = (FloatingActionButton) historyView.findViewById(R.id.device_manage_history_play);
        historyPlayButton.setOnClickListener(fabListener);

        historyList.setGroupIndicator(null);
        historyList.addFooterView(LayoutInflater.from(m_context).inflate(R.layout.pull_to_refresh_foot, null), null, false);
        historyList.setFooterDividersEnabled(false);
    }

	private void configureForSource() {
		barClickListener = new RefreshClickListener();
        if (sourceActivity.equals("MainActivity")) {
            LogHelper.i("jhk_20170221", "主页界面跳转过来");
            navigationBar.getTv_title().setText(R.string.devmanage_devmanage);
            navigationBar.getBtn_right().setOnClickListener(barClickListener);
            navigationBar.getBtn_left().setOnClickListener(barClickListener);

			blackLayout.setVisibility(View.VISIBLE);
			actionsMenu.setVisibility(View.VISIBLE);
			playButton01.setVisibility(View.GONE);

		} else if (sourceActivity.equals("RealPlayerActivity")) {

            LogHelper.i("jhk_20170221", "RealPlayerActivity或者BackPlayerActivity界面跳转过来");
            navigationBar.getTv_title().setText(R.string.devmanage_selectchan);
            // When opened from live play, the right button gets the add-favourite icon and keeps
            // the shared click listener.
            navigationBar.getBtn_right().setImageResource(R.drawable.common_navi_btnright_addfav);

            navigationBar.getBtn_right().setOnClickListener(barClickListener);
            navigationBar.getBtn_left().setOnClickListener(barClickListener);

            blackLayout.setVisibility(View.GONE);
			actionsMenu.setVisibility(View.GONE);
			playButton01.setVisibility(View.VISIBLE);

		} else if (sourceActivity.equals("BackPlayerActivity")) {

            LogHelper.i("jhk_20170221", "BackPlayerActivity界面跳转过来");
            navigationBar.getTv_title().setText(R.string.devmanage_selectchan);
            // Playback offers no right button but shows play buttons on the favourites and history
            // pages.
            navigationBar.getBtn_right().setVisibility(View.GONE);
            navigationBar.getBtn_left().setOnClickListener(barClickListener);

			blackLayout.setVisibility(View.GONE);
			actionsMenu.setVisibility(View.GONE);
			playButton01.setVisibility(View.VISIBLE);

			chnFavoritesPlayButton.setVisibility(View.VISIBLE);
			historyPlayButton.setVisibility(View.VISIBLE);

		} else if (sourceActivity.equals("RemotePlayerActivity")) {
            LogHelper.i("jhk_20170221", "RealPlayerActivity或者BackPlayerActivity界面跳转过来");
            navigationBar.getTv_title().setText(R.string.device_remote_select);
            navigationBar.getBtn_right().setVisibility(View.GONE);
            navigationBar.getBtn_left().setOnClickListener(barClickListener);

            blackLayout.setVisibility(View.GONE);
            actionsMenu.setVisibility(View.GONE);
            playButton01.setVisibility(View.GONE);

            // Remote selection hides the whole tab bar and all play and add buttons.
            deviceTabLayout.setVisibility(View.GONE);
        }

		// Tabs and pages are appended in a fixed order: devices, favourites, history. Index i of
		// tabLayouts, tabTexts, tabIcons and pageViews always refers to the same tab, so the four
		// lists must stay in step.
		if (showDevices) {
			try {
				allTabLayout.setVisibility(View.VISIBLE);
				tabLayouts.add(allTabLayout);
				tabTexts.add(allTabText);
				tabIcons.add(allTabIcon);
				pageViews.add(contentFrame);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			if (null != allTabLayout) {
				allTabLayout.setVisibility(View.GONE);
			}
		}

		if (showChanFavorite) {

			try {
				chanFavTabLayout.setVisibility(View.VISIBLE);
				tabLayouts.add(chanFavTabLayout);
				tabTexts.add(chanFavTabText);
				tabIcons.add(chanFavTabIcon);

				pageViews.add(chnFavoritesView);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			if (null != chanFavTabLayout) {
				chanFavTabLayout.setVisibility(View.GONE);
			}
		}

		if (isSorting) {
			try {
				editTabLayout.setVisibility(View.VISIBLE);
				tabLayouts.add(editTabLayout);
				tabTexts.add(editTabText);
				tabIcons.add(editTabIcon);

				pageViews.add(historyView);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} else {
			if (null != editTabLayout) {
				editTabLayout.setVisibility(View.GONE);
			}
		}

        // At least one of showDevices, showChanFavorite and isSorting must be true. With all three
        // false the tab lists stay empty and get(0) throws IndexOutOfBoundsException.
        selectedTabId = tabLayouts.get(0).getId();// 取出集合中第一个Item的id
        // 第一个标签设为选中
        selectTab(tabTexts.get(0), tabIcons.get(0));
    }

}
