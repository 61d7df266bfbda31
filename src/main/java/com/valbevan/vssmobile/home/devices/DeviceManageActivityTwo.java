package com.valbevan.vssmobile.home.devices;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import android.view.LayoutInflater;
import android.view.Window;
import com.valbevan.vssmobile.common.AppState;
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.model.Channel;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.ServerConfig;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.OperationLogger;
import java.util.Map;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.io.Serializable;
import java.util.Set;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import java.io.File;
import android.graphics.Bitmap;
import com.valbevan.vssmobile.media.ThumbnailStore;
import com.valbevan.vssmobile.utils.BitmapUtils;
import android.widget.BaseAdapter;
import com.valbevan.vssmobile.home.AddP2PDeviceActivity;
import com.valbevan.vssmobile.home.devices.adddevice.AddDevicesActivityNew;

public class DeviceManageActivityTwo extends BaseActivity {

    /**
     * Log tags used only as the first argument to LogHelper.i in this class.
     */
    private static final String TAG_JHK = "jhk_20170221";
    private static final String TAG_JHK_20170320 = "jhk_20170320";
    private static final String TAG_JHK_20170313 = "jhk_20170313";

    //--------UI控件-------------------

    /**
     * head头控件
     **/
    private DeviceUINavigationBar navigationBar;
    /**
     * 标签控件
     **/
    private LinearLayout secondMenuLayout, firstMenuLayout, thirdMenuLayout, fourthMenuLayout;
    /**
     * 主界面
     **/
    private ViewPager viewPager;
    /**
     * 设备类型：0 云设备，1 本地设备
     **/
    private int deviceType = 0;
    private String sourceActivityName = "MainActivity";
    private boolean firstFlag = false, secondFlag = false, thirdFlag = false, fourthFlag = true, fifthFlag = true, sixthFlag = false, seventhFlag = false;
    private int selectedIndex = -1;
    /**
     * tabLayouts, tabTexts and tabIcons are appended to in step with pageViews by
     * configureForSource, so index i in each describes ViewPager page i; PageChangeListener and
     * TabClickListener look tabs up by that index.
     */
    private ArrayList<LinearLayout> tabLayouts = new ArrayList<>();
    private ArrayList<TextView> tabTexts = new ArrayList<>();
    private ArrayList<ImageView> tabImages = new ArrayList<>();
    /**
     * ViewPager 的页面
     **/
    private ArrayList<View> pageViews = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    private TabClickListener tabClickListener;
    private int pageNumber = 1;
    //---------------------------------------------------------------
    // 设备
    private PullToRefreshExpandableListView refreshListView;

    /**
     * Adapter for the device page: each group is one entry of devices and each child one of its
     * channels; listeners call notifyDataSetChanged on it after changing the selection or
     * reloading devices.
     */
    private DeviceExpandableAdapter deviceAdapter;

    private List<com.valbevan.vssmobile.model.DeviceEntry> deviceList = new ArrayList<>();//普通设备
    /**
     * Devices picked for deletion: RefreshClickListener fills it from getSelectedDevices, the
     * confirm dialogs iterate it, and the delete handlers look devices up here by id and then
     * remove them.
     */
    private List<com.valbevan.vssmobile.model.DeviceEntry> selectedDevices = new ArrayList<>();//选中的设备
    /**
     * Keys of devices whose every channel is selected: the uuid for cloud devices (deviceType 0)
     * and the deviceId string for local ones; DeviceExpandableAdapter draws the device check mark
     * from it.
     */
    private List<String> selectedDevices2 = new ArrayList<>();//选中
    /**
     * History rows for the current deviceType, replaced by loadHistoryRecords and regrouped by
     * time into folderChannelData.
     */
    private List<com.valbevan.vssmobile.model.HistoryInfo> channels = new ArrayList<>();
    /**
     * Channels that go back to the player: readIntentExtras fills it with the caller's channels
     * whose device is online, and the play buttons and ChannelPlayListener replace it with the
     * output of buildHistoryRecords.
     */
    private List<com.valbevan.vssmobile.model.SearchParam> selectedChannels = new ArrayList<>();
    /**
     * LinkedHashMap keeps keys in insertion order. In channelStates, keys take the form
     * id_channelNumber, for example "abc_1".
     */
    HashMap<String, String> channelMap = new LinkedHashMap<>();
    /**
     * The value is the key of the device owning the channel, so channelStates.containsValue(key)
     * tells whether a device has any selected channel; cloud device abc with channels 1 and 3
     * selected gives {"abc_1":"abc","abc_3":"abc"}, and local devices use their deviceId in place
     * of the uuid.
     */
    HashMap<String, String> channelStates = new LinkedHashMap<>();
    /**
     * Values are device keys (uuid or deviceId); the delete handlers drop every entry whose value
     * belongs to a removed device.
     */
    private HashMap<String, String> groupDeviceMap = new LinkedHashMap<>();

    /**
     * Shared Logic instance; getDeviceState(did).online decides which channels may be played and
     * how rows are coloured.
     */
    private Logic logic;


    //  播放按钮
    private PlayAddClickListener playAddClickListener;
    private FrameLayout firstPageFrame, secondPageFrame, thirdPageFrame;
    private TextView firstTabText, secondTabText, thirdTabText;
    private LinearLayout firstTabLayout, secondTabLayout, thirdTabLayout;
    private ImageView firstTabImage, secondTabImage, thirdTabImage;
    private FloatingActionsMenu actionsMenu;
    private FloatingActionButton firstActionButton, secondActionButton, thirdActionButton, fourthActionButton, fifthActionButton, sixthActionButton;
    private ExpandableListView secondPageListView, thirdPageListView;
    private ChannelFavoriteAdapter channelFavoriteAdapter;
    private ChannelExpandableAdapter channelExpandableAdapter;
    private com.valbevan.vssmobile.database.FavorChaDBManager favorChaDBManager;
    private List<com.valbevan.vssmobile.model.Channel> channelItems = new ArrayList<>();
    private List<com.valbevan.vssmobile.model.FavorNameInfo> favorNameInfos = new ArrayList<>();
    HashMap<String, List<com.valbevan.vssmobile.model.SearchParam>> groupChannelMap = new HashMap<>();
    List<String> favorGroupNames = new ArrayList<>();
    /**
     * Channels checked on the favorites page, keyed folderName_firmware_channel with the folder
     * name as value, for example "Lobby_Cam1_2" -> "Lobby"; showDeleteFavoriteDialog and the
     * favorites play button parse these keys back by their underscores.
     */
    private HashMap<String, String> channelKeyMap = new LinkedHashMap<>();
    List<String> groupNames = new ArrayList<>();
    private List<com.valbevan.vssmobile.model.HistoryInfo> historyInfos = new ArrayList<>();
    private List<String> historyDates = new ArrayList<>();
    HashMap<String, List<com.valbevan.vssmobile.model.HistoryInfo>> historyMap = new HashMap<>();
    HashMap<String, com.valbevan.vssmobile.model.SearchParam> channelInfoMap = new LinkedHashMap<>();
    /**
     * Distinct history times in the order first seen; each is one group of the history list and a
     * key of folderChannelData.
     */
    List<String> channelKeys = new ArrayList<>();
    private List<com.valbevan.vssmobile.model.SearchParam> checkedChannels = new ArrayList<>();

    private RefreshClickListener refreshClickListener;
	/**
	 * Name of the calling screen, read from the "IsRealPlayer" extra; MainActivity,
	 * RealPlayerActivity, BackPlayerActivity and RemotePlayerActivity each get their own title,
	 * buttons, tabs and result code.
	 */
	private String sourceActivity = "MainActivity";
	private boolean fromMainActivity = false; // 从MainActivity跳转到本页面
	private boolean isSingleChannel = false;
	private boolean isSingleDevice = false;
	/**
	 * Which pages exist: configureForSource adds the device, favorites and history pages only when
	 * showDevices, showChanFavorite and isSorting are true, in that order.
	 */
	private boolean showDevices = true;
	private boolean showChanFavorite = true;
	private boolean isSorting = false;
	/**
	 * View id of the highlighted tab; TabClickListener ignores taps on it, and
	 * RefreshClickListener picks the right-button action from it for callers other than
	 * MainActivity.
	 */
	private int selectedTabId = -1;
	private ArrayList<ImageView> tabIcons = new ArrayList<ImageView>();
	/**
	 * Set from the "PlayWinIndex" extra of a player caller when that extra is non-zero.
	 */
	private int pageCount = 1;
	/**
	 * Device list shown on the first page and replaced by loadDevices; its order is the group
	 * order of the device list and the order channels are grouped in before playback.
	 */
	private List<DeviceEntry> devices = new ArrayList<DeviceEntry>();
	/**
	 * Every channel the player caller passed, offline ones included.
	 */
	private List<SearchParam> intentItems = new ArrayList<>();
	/**
	 * Folder name mapped to its channels resolved against devices, rebuilt by loadFavoriteFolders;
	 * channels of devices that are not loaded are left out.
	 */
	HashMap<String, List<SearchParam>> channelsByFavorite = new HashMap<String, List<SearchParam>>();
	/**
	 * Caller's channels keyed uuid_channel or deviceId_channel, with the caller's page number as
	 * value.
	 */
	HashMap<String, String> channelNames = new LinkedHashMap<String, String>();
	/**
	 * Keys match channelKeys; after loadHistoryRecords every key in channelKeys has a list here,
	 * which the history adapter relies on.
	 */
	HashMap<String, List<HistoryInfo>> folderChannelData = new HashMap<String, List<HistoryInfo>>(); // 按时间分组的历史记录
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
	// 设备列表的变量
	private FrameLayout contentFrame;
	/**
	 * Its order gives the group positions of the favorites list, so it is reloaded before
	 * channelAdapter is notified whenever folders change.
	 */
	private List<FavorNameInfo> favoriteFolders = new ArrayList<FavorNameInfo>();// 收藏文件夹集合
	/**
	 * Adapter of the favorites page; groups are favoriteFolders, children the stored channels of
	 * each folder.
	 */
	private ChannelFavoriteAdapter channelAdapter;
	private FrameLayout chnFavoritesView;
	private FrameLayout historyView;
	private FloatingActionButton addChanFavoriteButton;
	private FloatingActionButton addDevButton;
	private FloatingActionButton playButton;
	private FloatingActionButton playButton01;
	private ExpandableListView channelList;
	private FloatingActionButton chnFavoritesPlayButton;

	private ExpandableListView historyList;
	private FloatingActionButton historyPlayButton;
	/**
	 * Preferences read for the default device type and for choosing the push token when
	 * unregistering.
	 */
	private AppPreferences prefs;
	private TabClickListener menuListener;
	private RefreshClickListener barClickListener;
	private PlayAddClickListener fabListener;
    private static final int MSG_DELETE = 99;
    /**
     * When true, both delete confirmations show a notice and delete nothing.
     */
    private boolean deleteDisabled = false;
    private ViewPagerAdapter pagerAdapter;
    private List<Channel> entries = new ArrayList<>();
    List<String> deviceKeys = new ArrayList<>();
    /**
     * Adapter of the history page, grouping rows by time.
     */
    private ChannelExpandableAdapter historyAdapter;
    /**
     * History rows checked for play or favorites, keyed deviceKey_channel_time, for example
     * "abc_2_" followed by the row's time; the value carries the device and channel.
     */
    HashMap<String, SearchParam> favoriteSelection = new LinkedHashMap<>();
    private List<SearchParam> historyChannels = new ArrayList<>();
	/**
	 * Favorites database handle used by showAddFavoriteDialog; other methods call
	 * FavorChaDBManager.getInstance with the same arguments.
	 */
	private FavorChaDBManager dataCache ;
	/**
	 * Names of folders whose group check mark is on; showDeleteFavoriteDialog deletes these
	 * folders with all their channels.
	 */
	List<String> deletedFavorites =new ArrayList<String>(); 
    /**
     * History times whose every row is checked; the history group check mark is drawn from it.
     */
    List<String> sceneIds = new ArrayList<String>();
    /**
     * When true, the adapters hide the per-row check images and attach no selection listeners to
     * them.
     */
    private boolean editMode = false;


    /**
     * Collapses the expanded floating action menu on any touch of the view it is set on and
     * consumes that touch; when the menu is closed it returns false so the touch reaches the view
     * as usual.
     */
    private class CollapseTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (actionsMenu != null) {
                boolean isExpand = actionsMenu.isExpanded();
                if (isExpand) {
                    actionsMenu.collapse();
                    com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170216", "收起 " + isExpand);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Opens DeviceSettingActivity for the device whose did the group view stored as this button's
     * tag; a tag of -1 does nothing.
     */
    private class DeviceSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "设备设置按钮被点击");
            // The tag must be an Integer, as getGroupView sets de.getDid(); another type would
            // fail this cast.
            int devkey = (int) v.getTag();
            if (devkey != -1) {
                com.valbevan.vssmobile.utils.OperationLogger.report(com.valbevan.vssmobile.model.OperationType.DEVICE_SETTING);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("deviceKey", devkey);
                intent.putExtras(bundle);
                intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Result handler for deleting one device: what 0 means success with the DeviceEntry in obj. It
     * removes the device from the store matching deviceType, reloads devices, prunes selection
     * state and push switch rows, then refreshes the list; any other what only shows the failure
     * toast.
     */
    private Handler deleteDeviceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                com.valbevan.vssmobile.model.DeviceEntry f = (com.valbevan.vssmobile.model.DeviceEntry) msg.obj;

                // Cloud devices are removed by uuid, local ones by their deviceId parsed to int
                // with default -1.
                if (deviceType == 0) {//云设备
                    com.valbevan.vssmobile.database.P2pDeviceDatabase.getInstance(m_context).removeDevice(f.getUuid());
                } else {
                    com.valbevan.vssmobile.database.DeviceInfoDao.deleteDevice(com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(f.getDeviceId(), -1));
                }
                // Reloading before the pruning below means the notifyDataSetChanged at the end
                // shows the new device list.
                loadDevices();
                if (selectedDevices != null && groupDeviceMap != null && channelKeyMap != null) {
                    // Prunes favorite-related entries for every device still in selectedDevices,
                    // not only the one just deleted.
                    for (int i = 0; i < selectedDevices.size(); i++) {
                        Iterator<String> it = groupDeviceMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = groupDeviceMap.get(key);
                            if (deviceType == 0 && value.equals(selectedDevices.get(i).getUuid())) {
                                it.remove();
                            } else if (deviceType == 1 && value.equals(selectedDevices.get(i).getDeviceId())) {
                                it.remove();
                            }
                        }
                        Iterator<String> it2 = channelKeyMap.keySet().iterator();
                        while (it2.hasNext()) {
                            String key = it2.next();
                            // Keys in channelKeyMap must contain at least one "_". Only the
                            // second segment is compared with the firmware value, and a key with
                            // no "_" throws ArrayIndexOutOfBoundsException here.
                            String[] strs = key.split("_");
                            if (strs[1].equals(selectedDevices.get(i).getDeviceFirmware())) {
                                it2.remove();
                            }
                        }
                    }
                }
                // For cloud devices, drops the deleted device from both selection lists and all
                // its channel keys; getDeviceAddress() is parsed as the channel count here as
                // everywhere in this class, so "4" removes abc_1 to abc_4 for uuid abc.
                if (deviceType == 0 && selectedDevices != null) {// 删除了设备
                    //删除设备的同时，删除选中的设备目录及通道
                    for (int i = selectedDevices.size() - 1; i >= 0; i--) {
                        // Walking from the end keeps indexes valid while removing, and the loop
                        // stops after the first match.
                        if (selectedDevices.get(i).getUuid().equals(f.getUuid())) {
                            selectedDevices.remove(i);
                            if (selectedDevices2.contains(f.getUuid())) {
                                selectedDevices2.remove(f.getUuid());
                            }
                            com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备还有 =" + selectedDevices.size());
                            break;
                        }
                    }

                    for (int i = 1; i <= com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(f.getDeviceAddress(), 0); i++) {
                        if (channelStates.containsKey(f.getUuid() + "_" + i)) {
                            channelStates.remove(f.getUuid() + "_" + i);
                        }
                    }
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备的通道还有 =" + channelStates.size());


                }
                // 删除设备时，删除推送开关缓存表的数据
                com.valbevan.vssmobile.database.PushSwitchDatabase.getInstance(m_context).deleteByDeviceSn(f.getUuid());
                // Refreshes the device list after both the reload and the pruning.
                deviceAdapter.notifyDataSetChanged();
                com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.toast_delete_success);
            } else {
                com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.toast_delete_failed);
            }

        }
    };

    int pendingCount = 0;
    /**
     * Receives the outcome DeviceManager.connect reports for each device the confirm dialogs
     * delete, on the main thread. On success the device's database rows are deleted on a worker
     * thread while its in-memory selection and favorite state is pruned here.
     */
    private Handler deleteDeviceByIdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String, and it is matched against getDeviceId() in both branches.
            // If no selected device matches, the handler returns early, before the
            // pendingCount check, so the progress dialog is not dismissed.
            final String uuid = (String) msg.obj;
            // The local and cloud branches differ in which key, deviceId or uuid, clears the
            // database rows, channel keys and push registration.
            if (msg.what == 0) {
                com.valbevan.vssmobile.model.DeviceEntry f = null;
                if (deviceType == 1) {// 本地设备
                    for (com.valbevan.vssmobile.model.DeviceEntry device : selectedDevices) {
                        if (device.getDeviceId().equals(uuid)) {
                            f = device;
                            break;
                        }
                    }
                    if (f == null) {
                        return;
                    }
                    final com.valbevan.vssmobile.model.DeviceEntry entry = f;
                    // Database rows for the device go on a worker thread; it captures uuid and
                    // entry because f is not final.
                    new Thread() {

                        @Override
                        public void run() {
                            // Local records are removed by the id string and, in the other tables,
                            // by its int value (default -1) together with deviceType.
                            com.valbevan.vssmobile.database.RealPlayInfoDBManager.deleteLocalByDjLsh(uuid);
                            com.valbevan.vssmobile.database.FavoriteDBManager.deleteFavorite(deviceType,
                                    com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(uuid, -1), entry.getUuid());
                            com.valbevan.vssmobile.database.FavoriteChannelDBManager.deleteChannel(deviceType,
                                    com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(uuid, -1), entry.getUuid());
                            com.valbevan.vssmobile.database.RealPlayDBManager.getInstance(m_context).deleteByDjlsh(
                                    com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(uuid, -1), deviceType);
                            com.valbevan.vssmobile.database.HistoryInfoDBManager.deleteByDevId(deviceType,
                                    com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(uuid, -1));
                        }
                    }.start();

                    //删除数据后，同步清理通道收藏相关的数据源
                    if (selectedDevices != null && groupDeviceMap != null && channelKeyMap != null) {
                        // Favorite bookkeeping for the removed local device: entries pointing at
                        // its deviceId go, and channel keys whose middle part equals its firmware
                        // name go.
                        Iterator<String> it = groupDeviceMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = groupDeviceMap.get(key);
                            if (value.equals(f.getDeviceId())) {
                                it.remove();
                            }
                        }
                        Iterator<String> it2 = channelKeyMap.keySet().iterator();
                        while (it2.hasNext()) {
                            String key = it2.next();
                            String[] strs = key.split("_");
                            if (strs[1].equals(f.getDeviceFirmware())) {
                                it2.remove();
                            }
                        }
                    }

                    //删除设备的同时，删除选中的设备目录及通道
                    for (int i = 1; i <= com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(f.getDeviceAddress(), 0); i++) {
                        // Channel keys of a local device use its deviceId, so channels 1..count
                        // are removed as deviceId_i.
                        if (channelStates.containsKey(f.getDeviceId() + "_" + i)) {
                            channelStates.remove(f.getDeviceId() + "_" + i);
                        }
                    }
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备的通道还有 =" + channelStates.size());

                    // 删除内存中的Device数据
                    for (int i = selectedDevices.size() - 1; i >= 0; i--) {
                        if (selectedDevices.get(i).getDeviceId().equals(uuid)) {
                            selectedDevices.remove(i);
                            if (selectedDevices2.contains(uuid)) {
                                selectedDevices2.remove(uuid);
                            }
                            break;
                        }
                    }
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备还有 =" + selectedDevices.size());
                } else {// 云设备
                    // Cloud devices are matched by deviceId too, but their cleanup below is keyed
                    // by uuid (tuuid).
                    for (com.valbevan.vssmobile.model.DeviceEntry device : selectedDevices) {
                        if (device.getDeviceId().equals(uuid)) {
                            f = device;
                            break;
                        }
                    }
                    if (f == null) {
                        return;
                    }
                    final String tuuid = f.getUuid();
                    if (f.getUuid().equals(com.valbevan.vssmobile.utils.AppConfig.serverVersion)) {//如果删除的这个云设备刚好是选中的
                        // 清空当前设备
                        com.valbevan.vssmobile.utils.AppConfig.serverVersion = "";
                    }
                    final com.valbevan.vssmobile.model.DeviceEntry entry = f;
                    // Cloud cleanup thread: deletes the device's rows by uuid and, when deviceType
                    // is 0, sets the three AppConfig pending flags so uploadDatabase sends both
                    // history and favorites.
                    new Thread() {
                        @Override
                        public void run() {
                            com.valbevan.vssmobile.database.RealPlayInfoDBManager.deleteCloudByUuid(tuuid);
                            com.valbevan.vssmobile.database.FavoriteDBManager.deleteFavorite(deviceType,
                                    com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(entry.getDeviceId(), -1), tuuid);
                            com.valbevan.vssmobile.database.FavoriteChannelDBManager.deleteChannel(deviceType,
                                    com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(entry.getDeviceId(), -1), tuuid);
                            com.valbevan.vssmobile.database.RealPlayDBManager.getInstance(m_context).deleteByUuid(
                                    entry.getUuid(), deviceType);
                            com.valbevan.vssmobile.database.HistoryInfoDBManager.deleteByUuid(deviceType, tuuid);
                            if (deviceType == 0) {
                                com.valbevan.vssmobile.utils.AppConfig.autoLogin = true;
                                com.valbevan.vssmobile.utils.AppConfig.localViewEnabled = true;
                                com.valbevan.vssmobile.utils.AppConfig.rememberPassword = true;
                                com.valbevan.vssmobile.utils.LogHelper.i("jhk_20161130", "通道收藏夹数据库上传-删除操作");
                                uploadDatabase();
                            }
                        }
                    }.start();

                    //删除数据后，同步清理通道收藏相关的数据源
                    if (selectedDevices != null && groupDeviceMap != null && channelKeyMap != null) {
                        // Same pruning as the single-device handler: entries for every device in
                        // selectedDevices are removed.
                        for (int i = 0; i < selectedDevices.size(); i++) {
                            Iterator<String> it = groupDeviceMap.keySet().iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = groupDeviceMap.get(key);
                                if (deviceType == 0 && value.equals(selectedDevices.get(i).getUuid())) {
                                    it.remove();
                                } else if (deviceType == 1 && value.equals(selectedDevices.get(i).getDeviceId())) {
                                    it.remove();
                                }
                            }
                            Iterator<String> it2 = channelKeyMap.keySet().iterator();
                            while (it2.hasNext()) {
                                String key = it2.next();
                                String[] strs = key.split("_");
                                if (strs[1].equals(selectedDevices.get(i).getDeviceFirmware())) {
                                    it2.remove();
                                }
                            }
                        }
                    }

                    //删除设备的同时，删除选中的设备目录及通道
                    if (deviceType == 0 && selectedDevices != null) {
                        // Removes the deleted cloud device from both selection lists and, using
                        // its channel count, every uuid_i channel key.
                        for (int i = selectedDevices.size() - 1; i >= 0; i--) {
                            if (selectedDevices.get(i).getUuid().equals(f.getUuid())) {
                                selectedDevices.remove(i);
                                if (selectedDevices2.contains(f.getUuid())) {
                                    selectedDevices2.remove(f.getUuid());
                                }
                                com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备还有 =" + selectedDevices.size());
                                break;
                            }
                        }

                        for (int i = 1; i <= com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(f.getDeviceAddress(), 0); i++) {
                            if (channelStates.containsKey(f.getUuid() + "_" + i)) {
                                channelStates.remove(f.getUuid() + "_" + i);
                            }
                        }
                        com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备的通道还有 =" + channelStates.size());

                    }

                    // 删除设备时 取消注册推送
                    com.valbevan.vssmobile.database.PushSwitchDatabase.getInstance(m_context).deleteByDeviceSn(tuuid);
                    // Unregisters push for the deleted uuid through PushUtil; a null or empty uuid
                    // skips the call.
                    List<String> deviceIds = new ArrayList<>();
                    if (null != tuuid && !tuuid.equals("")) {
                        deviceIds.add(tuuid);
                        com.valbevan.vssmobile.push.PushUtil.registerOrUnRegister2(deviceIds, 1, m_context);
                    }
                }
                // confirmUnregister and confirmDelete set pendingCount to the number of devices
                // and decrement it once per device; only when it reads 0 here are the dialog
                // dismissed, the toast shown and the device list reloaded.
                if (pendingCount == 0) {
                    progressDialog.dismiss();
                    com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.toast_delete_success);
                    loadDevices();
                    if (deviceAdapter != null)
                        deviceAdapter.notifyDataSetChanged();
                }
            } else {
                // A failure likewise only reports when pendingCount is 0.
                if (pendingCount == 0) {
                    progressDialog.dismiss();
                    com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.toast_delete_failed);
                }
            }
        }
    };
    /**
     * Shown by the confirm dialogs and dismissed by deleteDeviceByIdHandler.
     */
    private ProgressDialog progressDialog;
    /**
     * Static reference to this activity, set in onCreate; adapters, dialogs, handlers and worker
     * threads use it as their Context.
     */
    public static Context m_context;
    /**
     * Receives DeviceManager.refreshDevices results: what 0 reloads devices and refreshes the
     * list, anything else shows a failure toast; both cases end the pull-to-refresh state.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK_20170320, "下拉刷新 通知更新UI");
                loadDevices();
                if (deviceAdapter != null)
                    deviceAdapter.notifyDataSetChanged();
                if (null != refreshListView) {
                    // Ends the refreshing state 500 ms later through the list's own message queue.
                    refreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 500);
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK_20170313, "结束刷新状态");
                }
            } else {
                com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.alertMsg76);
                //通知刷新停止
                if (null != refreshListView) {
                    refreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 500);
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK_20170313, "结束刷新状态");
                }
            }
        }
    };

    /**
     * Pager adapter over a fixed list of page views. setViews must be called before the pager uses
     * it, since getCount reads the list; initViews passes pageViews itself, so the pages are those
     * configureForSource added.
     */
    public class ViewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private ArrayList<View> views;

        public void setViews(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView(views.get(position));
        }

        /**
         * Adds the prepared page to the pager and returns the view itself as the page key, which
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /* 刷新设备、通道收藏、历史列表的状态 */
    public Handler refreshHandler2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Reloads devices and notifies each of the three adapters that exists.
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

	/**
	 * Posted by RefreshListener after its worker thread syncs favorites and history; reloads both
	 * from the databases on the main thread and refreshes those two lists.
	 */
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

	/**
	 * Startup order matters: deviceType must be known before any key is built, resetLists empties
	 * the shared collections before readIntentExtras fills the preselection, readIntentExtras sets
	 * sourceActivity and the page flags configureForSource needs, bindViews must run before
	 * configureForSource touches the views, and initViews hands pageViews to the pager only after
	 * configureForSource filled it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_manage_two);

		m_context = this;
		prefs = AppPreferences.getInstance(m_context);
		// 0 selects cloud devices and 1 local devices for every list and key in this screen.
		deviceType = prefs.getDefaultView();

		// Favorites database opened with the default-folder string resource as its second
		// argument.
		dataCache = FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));

		logic = Logic.instance();
		resetLists();

		readIntentExtras();
        bindViews();
        configureForSource();

		initViews();
		refreshData();

		// Registers this instance with AppState.
		AppState.getInstance().setDeviceManageActivity(this);
		// Reopens device groups that GroupClickListener recorded as expanded when this screen was
		// last opened from a player; the stored values are group positions in devices.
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
        // Rebuilds channelsByFavorite: lists the folders for deviceType, then resolves each stored
        // row to a loaded device, by uuid for cloud devices and by sensorValue against the
        // deviceId string for local ones, keeping only rows whose device was found. If listing
        // throws, the previous favoriteFolders stays.
        try {
            favoriteFolders = FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default)).listFavors(deviceType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared first so folders that no longer exist leave no entry.
        if (channelsByFavorite != null && channelsByFavorite.size() > 0) {
            channelsByFavorite.clear();
        }

        if (channelsByFavorite != null && favoriteFolders != null) {
            for (int i = 0; i < favoriteFolders.size(); i++) {
                int scj = favoriteFolders.get(i).getId();
                favoriteFolders.get(i).getFavorname2();
                List<SearchParam> listdevice = new ArrayList<SearchParam>();

                // sensorFlag is read as the channel number and sensorType as the channel type.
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

                            if (dbd != null) {
                                listdevice.add(param);
                            }
                        } else if (deviceType == 1) {

                            int sensorValue = sensors.get(f).getSensorValue();
                            int curChannel = sensors.get(f).getSensorFlag();
                            int channelType = sensors.get(f).getSensorType();

                            for (DeviceEntry d : devices) {
                                // A row with sensorValue 12 matches the device whose deviceId is
                                // "12".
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

                    // A folder gets an entry only when its row query returns a list, possibly
                    // empty.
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
        // Loads history for deviceType and groups it by time string. channelKeys is not cleared,
        // so times from earlier calls stay and only new times are appended; every key then gets a
        // freshly built list of matching rows, possibly empty.
        channels = HistoryInfoDBManager.getHistoryList(deviceType);
        for (HistoryInfo h : channels) {
            String time = h.getTime();
            if (!channelKeys.contains(time)) {
                channelKeys.add(time);
            }
        }

        // Rows at times T1, T2, T1 give keys [T1, T2] with lists of two and one rows.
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

        // When the caller passes nothing, the device and favorites pages are shown and the history
        // page is not.
        showDevices = getIntent().getBooleanExtra("DevicesList", true);
        showChanFavorite = getIntent().getBooleanExtra("ChanFavorite", true);
        isSorting = getIntent().getBooleanExtra("DevHistory", false);

        // Only player callers pass preselected channels, under an extra named after the caller.
        if (sourceActivity.equals("RealPlayerActivity")
                || sourceActivity.equals("BackPlayerActivity")) {
            List<SearchParam> selectedChannels = null;

            if (sourceActivity.equals("RealPlayerActivity")) { // 实时屏传进来的数据
                selectedChannels = (List<SearchParam>) getIntent().getSerializableExtra("RealPlayerActivity");
                intentItems.addAll(selectedChannels);

            } else {//回放屏传进来的数据
                selectedChannels = (List<SearchParam>) getIntent().getSerializableExtra("BackPlayerActivity");
                intentItems.addAll(selectedChannels);
            }

            LogHelper.i("jhk_20170221", "点击 添加按钮过来的");

            // A PlayWinIndex of 0 is treated as not given.
            if (getIntent().getIntExtra("PlayWinIndex", 0) != 0) {
                pageCount = getIntent().getIntExtra("PlayWinIndex", 0);
            }

            // Records every caller channel, offline ones included.
            for (SearchParam p : intentItems) {
                if (deviceType == 0) {
                    channelNames.put(p.getDevice().getUuid() + "_" + p.getChannelNo(), p.getPageNo() + "");// 所有要选中的通道
                } else {
                    channelNames.put(p.getDevice().getDeviceId() + "_" + p.getChannelNo(), p.getPageNo() + "");// 所有要选中的通道
                }
            }

            if (selectedChannels != null) {

                // 排除离线的设备
                for (SearchParam p : selectedChannels) {
                    // Keeps a channel only when its device is found by uuid and is currently
                    // online; an exception skips just that channel.
                    try {
                        String uuid = p.getDevice().getUuid();
                        DeviceEntry dbd = DeviceManager.getInstance().findDeviceByName(uuid);
                        if (dbd != null && logic.getDeviceState(dbd.getDid()).online) {
                            this.selectedChannels.add(p);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Marks each kept channel in channelStates so the device page shows it checked; cloud
            // device abc channel 2 becomes "abc_2" -> "abc".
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
                // A device joins selectedDevices2 only when channels 1..count are all in
                // channelStates: with a count of 2 and only abc_1 kept it stays out, with abc_1
                // and abc_2 it goes in. A count of 0 leaves isSelected true, so such a device is
                // added.
                SearchParam selectedChannelItem = this.selectedChannels.get(i);
                if (null != selectedChannelItem && null != selectedChannelItem.getDevice()) {

                    boolean isSelected = true;// 被选中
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
        // Looks up the views of the activity layout and of the three inflated pages and attaches
        // their listeners; configureForSource and initViews depend on these fields.
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.home_device_manage_navigation);
        deviceTabLayout = (LinearLayout) findViewById(R.id.home_device_manage);
        // One CollapseTouchListener serves the root and both overlay layouts, so touching any of
        // them closes an open floating menu.
        CollapseTouchListener collapseListener = new CollapseTouchListener();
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
        // Removes the default expand arrow of the list groups.
        refreshListView.setGroupIndicator(null);
        // Adds the pull_to_refresh_foot layout as a non-selectable footer without a divider.
        refreshListView.addFooterView(LayoutInflater.from(m_context).inflate(R.layout.pull_to_refresh_foot, null), null, false);
        refreshListView.setFooterDividersEnabled(false);

        // Floating menu and buttons of the device page; which of them are visible depends on the
        // caller.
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

        // A single PlayAddClickListener serves all floating buttons and tells them apart by view
        // id.
        fabListener = new PlayAddClickListener();
        addChanFavoriteButton.setOnClickListener(fabListener);
        addDevButton.setOnClickListener(fabListener);
        playButton.setOnClickListener(fabListener);
        playButton01.setOnClickListener(fabListener);

        // /////通道收藏列表控件////////////////////////////////
        channelList = (ExpandableListView) chnFavoritesView.findViewById(R.id.device_manage_chnfavorites_elistview);
        chnFavoritesPlayButton = (FloatingActionButton) chnFavoritesView.findViewById(R.id.device_manage_chnfavorites_paly);
        chnFavoritesPlayButton.setOnClickListener(fabListener);

        // Same group-arrow and footer setup as the device list.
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
		// The navigation bar's back and right buttons share this listener, which tells them apart
		// by their tags 1 and 2.
		barClickListener = new RefreshClickListener();
        // MainActivity: device management title, both bar buttons active, floating menu shown and
        // the selection play button hidden.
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
            // RealPlayerActivity: the right bar button becomes add-to-favorite and the selection
            // play button replaces the floating menu.
            navigationBar.getTv_title().setText(R.string.devmanage_selectchan);
            navigationBar.getBtn_right().setImageResource(R.drawable.common_navi_btnright_addfav);

            navigationBar.getBtn_right().setOnClickListener(barClickListener);
            navigationBar.getBtn_left().setOnClickListener(barClickListener);

            blackLayout.setVisibility(View.GONE);
			actionsMenu.setVisibility(View.GONE);
			playButton01.setVisibility(View.VISIBLE);

		} else if (sourceActivity.equals("BackPlayerActivity")) {

            LogHelper.i("jhk_20170221", "BackPlayerActivity界面跳转过来");
            navigationBar.getTv_title().setText(R.string.devmanage_selectchan);
            // BackPlayerActivity: no right button, and the favorites and history play buttons are
            // shown.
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
            // RemotePlayerActivity: no right button, no play buttons and no tab bar; only device
            // groups are listed.
            navigationBar.getBtn_right().setVisibility(View.GONE);
            navigationBar.getBtn_left().setOnClickListener(barClickListener);

            blackLayout.setVisibility(View.GONE);
            actionsMenu.setVisibility(View.GONE);
            playButton01.setVisibility(View.GONE);

            deviceTabLayout.setVisibility(View.GONE);
        }

		// Pages are appended in fixed order, so a page's index is its position among the enabled
		// tabs; with devices hidden the favorites page becomes index 0.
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

        // The first enabled tab starts selected; at least one of the three pages must be enabled
        // for get(0) to succeed.
        selectedTabId = tabLayouts.get(0).getId();// 取出集合中第一个Item的id
        // 第一个标签设为选中
        selectTab(tabTexts.get(0), tabIcons.get(0));
    }

    /**
     * Empties every shared list and map, creating any that is null, so each onCreate starts
     * without leftover selection or page state.
     */
    private void resetLists() {
        if (devices == null) {
            devices = new ArrayList<>();
        } else {
            devices.clear();
        }
        if (selectedDevices == null) {
            selectedDevices = new ArrayList<>();
        } else {
            selectedDevices.clear();
        }
        if (selectedChannels == null) {
            selectedChannels = new ArrayList<>();
        } else {
            selectedChannels.clear();
        }
        if (selectedDevices2 == null) {
            selectedDevices2 = new ArrayList<>();
        } else {
            selectedDevices2.clear();
        }
        if (channelStates == null) {
            channelStates = new HashMap<>();
        } else {
            channelStates.clear();
        }
        if (tabLayouts == null) {
            tabLayouts = new ArrayList<>();
        } else {
            tabLayouts.clear();
        }
        if (pageViews == null) {
            pageViews = new ArrayList<>();
        } else {
            pageViews.clear();
        }
        if (deviceKeys == null) {
            deviceKeys = new ArrayList<>();
        } else {
            deviceKeys.clear();
        }
        if (entries == null) {
            entries = new ArrayList<>();
        } else {
            entries.clear();
        }
        if (channels == null) {
            channels = new ArrayList<>();
        } else {
            channels.clear();
        }
        if (favoriteSelection == null) {
            favoriteSelection = new LinkedHashMap<>();
        } else {
            favoriteSelection.clear();
        }
        if (historyChannels == null) {
            historyChannels = new ArrayList<>();
        } else {
            historyChannels.clear();
        }
    }

    private void initViews() {

        // pageViews is passed by reference, so the pager shows exactly the pages
        // configureForSource added.
        pagerAdapter = new ViewPagerAdapter();
        pagerAdapter.setViews(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // Device list: groups are devices and children channels; group taps go to
        // GroupClickListener and channel taps to ChannelPlayListener.
        deviceAdapter = new DeviceExpandableAdapter();
        refreshListView.setAdapter(deviceAdapter);
        refreshListView.setOnRefreshListener(new RefreshListener());

        channelAdapter = new ChannelFavoriteAdapter();
        channelList.setAdapter(channelAdapter);

        historyAdapter = new ChannelExpandableAdapter();
        historyList.setAdapter(historyAdapter);


        refreshListView.setOnGroupClickListener(new GroupClickListener());
        refreshListView.setOnChildClickListener(new ChannelPlayListener());

        // Expanding a favorites group records its folder name with deviceType in
        // AppConfig.channelIndexMap and collapsing removes it; the tab and page listeners reopen
        // recorded folders. Returning false keeps the default expand and collapse.
        channelList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if(!channelList.isGroupExpanded(groupPosition)){
                    AppConfig.channelIndexMap.put(favoriteFolders.get(groupPosition).getFavorname2(), deviceType);
                }else{
                    AppConfig.channelIndexMap.remove(favoriteFolders.get(groupPosition).getFavorname2());
                }
                return false;
            }
        });
        // Favorite channel taps play like device channel taps, while history rows use
        // ChildClickListener.
        channelList.setOnChildClickListener(new ChannelPlayListener());
        historyList.setOnChildClickListener(new ChildClickListener());

    }

    public void refreshData() {
        // Loads devices first, since loadFavoriteFolders resolves channels against devices; only
        // the device list is notified here.
        loadDevices();
        loadFavoriteFolders();
        loadHistoryRecords();
        if(deviceAdapter != null){
            deviceAdapter.notifyDataSetChanged();
        }
    }


    private void selectTab(TextView tabText, ImageView tabIcon) {
        // Greys every tab text and hides every tab icon, then highlights the chosen pair; with a
        // null argument nothing changes.
        if (tabText != null && tabIcon != null) {

            for(int i = 0; i < tabTexts.size(); ++i) {
                TextView tab = tabTexts.get(i);
                tab.setTextColor(Color.rgb(0x88, 0x88, 0x88));
            }
            for(int i = 0; i < tabIcons.size(); ++i) {
                ImageView icon = tabIcons.get(i);
                icon.setVisibility(View.INVISIBLE);
            }
            tabText.setTextColor(Color.rgb(0x40, 0x9a, 0xfe));
            tabIcon.setVisibility(View.VISIBLE);
            LogHelper.i("jhk_20170221", "设置显示的按钮的背景色为选中的白色");
        }
        LogHelper.i("jhk_20170221", " 清除所有按钮背景色");
    }

    private synchronized void loadDevices() {

        //加载设备列表
        try {
            // If DeviceManager throws, devices keeps its previous list; synchronized with the
            // other loaders on this activity.
            devices = DeviceManager.getInstance().getDevices2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogHelper.i("jhk_20170331", "获取设备数量 = " + devices.size());
    }


    private List<SearchParam> buildHistoryRecords() {
        // Turns channelStates into a list of SearchParam, one per selected channel in the map's
        // order. Each entry's value names its device; the first time a value is met the matching
        // device in devices is found and cached in deviceInfo, later entries reuse it. A device
        // that is not loaded gives a SearchParam with a null device.
        HashMap<String, DeviceEntry> deviceInfo = new HashMap<>();
        List<String> foundKeys = new ArrayList<>();

        List<SearchParam> array = new ArrayList<>();
        for (Map.Entry<String,String> entry : channelStates.entrySet()) {
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            LogHelper.i("jhk_20170223", "key=" + key + " value=" + val);
            for (DeviceEntry d : devices) {
                if (deviceType == 0 && d.getUuid().equals(val)) {
                    if (!foundKeys.contains(val)) {
                        foundKeys.add(val);
                        deviceInfo.put(val, d);
                        break;
                    }
                }
                if (deviceType == 1 && d.getDeviceId().equals(val)) {
                    if (!foundKeys.contains(val)) {
                        foundKeys.add(val);
                        deviceInfo.put(val, d);
                        break;
                    }
                }
            }
            SearchParam h = new SearchParam();
            // The channel is the part after the first underscore, parsed with default 0: "abc_3"
            // gives 3, so device keys must not contain "_".
            String[] parts = key.split("_");
            int channelNo = MiscUtils.parseIntOrDefault(parts[1], 0);
            h.setChannelNo(channelNo);
            h.setDevice(deviceInfo.get(val));
            array.add(h);

        }
        return array;
    }

    private List<DeviceEntry> getSelectedDevices() {
        // Maps each key in selectedDevices2 to the loaded device with that uuid (cloud) or
        // deviceId (local); partly selected devices are not returned.
        List<DeviceEntry> selected = new ArrayList<>();
        if (selectedDevices2 != null) {
            for(String val : selectedDevices2) {
                for (DeviceEntry d : devices) {
                    if (deviceType == 0 && d.getUuid().equals(val)) {
                        selected.add(d);
                    }else if(deviceType == 1 && d.getDeviceId().equals(val)){
                        selected.add(d);
                    }
                }
            }
        }
        LogHelper.i("jhk_20170221", "被选中的设备数量 = " + selected.size());
        return selected;
    }

    private List<SearchParam> getSelectedHistory() {
        // Values of favoriteSelection in insertion order, one per checked history row.
        List<SearchParam> array = new ArrayList<>();
        for (Map.Entry<String,SearchParam> entry : favoriteSelection.entrySet()) {
            String key = entry.getKey().toString();
            array.add(entry.getValue());
            LogHelper.i("jhk_20170221", "选中的历史记录 key=" + key);
        }
        return array;
    }

    private void confirmUnregister() {
        // Cloud-device deletion; while deleteDisabled is true only a notice is shown.
        if (deleteDisabled) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.alertTitle);
            alertDialog.setMessage(R.string.alertMsg44);
            alertDialog.setPositiveButton(R.string.alertOK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            if (!isFinishing()) {
                alertDialog.show();
            }
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.alertTitle);
        alertDialog.setMessage(R.string.alertMsg3);
        alertDialog.setPositiveButton(R.string.alertOK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        OperationLogger.report(OperationType.DEVICE_DEL);
                        // After the confirm tap a progress dialog opens, each selected device is
                        // handed to DeviceManager.connect with deleteDeviceByIdHandler, and
                        // pendingCount counts down once per device.
                        if (selectedDevices == null) return;
                        progressDialog = ProgressDialog.show(DeviceManageActivityTwo.this,
                                getResources().getString(R.string.HUDTitle),
                                getResources().getString(R.string.HUDMsg3));



                        pendingCount = selectedDevices.size();
                        for (DeviceEntry d : selectedDevices) {
                            --pendingCount;
                            String uuid = d.getUuid();
                            Message msg = new Message();
                            msg.what = MSG_DELETE;
                            msg.obj = d;
                            // The handler receives the result keyed by the device's id.
                            DeviceManager.getInstance().connect(d.getDeviceId(), deleteDeviceByIdHandler);

                            // 解绑 推送服务的token
                            PushSwitchDatabase db = PushSwitchDatabase.getInstance(m_context);
                            // Push is unregistered on the server only when isPushOpen returns 0
                            // for the uuid.
                            boolean pushClosed = (db.isPushOpen(uuid) == 0);
                            if (pushClosed) {
                                final ServerConfig config = new ServerConfig();
                                final List<String> uuids = new ArrayList<>();
                                uuids.add(uuid);
                                String deviceId;
                                // A pending count of 1 in preferences selects the push token with
                                // failure count 2; otherwise the registration id with failure
                                // count 3.
                                if (prefs.getPendingCount() == 1) {
                                    deviceId = prefs.getBdPushToken();
                                    config.setFailureCount(2);
                                } else {
                                    config.setFailureCount(3);
                                    deviceId = prefs.getRegistrationId();
                                }
                                config.setToken(AppConfig.token);
                                config.setDeviceId(deviceId);
                                // The network call runs on its own thread with final copies of the
                                // config and uuid list.
                                new Thread() {
                                    public void run() {
                                        RemoteApi.postOpenApi(config, uuids, "mobiledevice.unregisterEx");
                                    }
                                }.start();
                            }
                        }
                    }
                });
        alertDialog.setNegativeButton(R.string.alertCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    public void confirmDelete() {
        // Local-device deletion; the operation is reported before the deleteDisabled check, so it
        // is logged even when deletion is refused.
        OperationLogger.report(OperationType.DEVICE_DEL);
        if (deleteDisabled) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.alertTitle);
            alertDialog.setMessage(R.string.alertMsg44);
            alertDialog.setPositiveButton(R.string.alertOK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            if (!isFinishing()) {
                alertDialog.show();
            }
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.alertTitle);
        alertDialog.setMessage(R.string.alertMsg3);
        alertDialog.setPositiveButton(R.string.alertOK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = ProgressDialog.show(DeviceManageActivityTwo.this,
                                getResources().getString(R.string.HUDTitle),
                                getResources().getString(R.string.HUDMsg3));
                        pendingCount = selectedDevices.size();
                        // Iterating a copy means changes to selectedDevices during the loop, for
                        // example from deleteDeviceByIdHandler, cannot break the iteration.
                        List<DeviceEntry> dels = new ArrayList<>();
                        for (DeviceEntry d : selectedDevices) {
                            dels.add(d);
                        }

                        for (DeviceEntry d : dels) {
                            --pendingCount;
                            // A device whose uuid is AppConfig.serverVersion clears that field
                            // before deletion.
                            if (d.getUuid().equals(AppConfig.serverVersion)) {
                                AppConfig.serverVersion = "";
                            }
                            String deviceId = d.getDeviceId();
                            // Devices with a negative did are not handed to DeviceManager, though
                            // pendingCount still counts them down.
                            if (d.getDid() >= 0) {
                                DeviceManager.getInstance().connect(deviceId, deleteDeviceByIdHandler);
                            }
                        }
                    }
                });
        alertDialog.setNegativeButton(R.string.alertCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        if (!isFinishing()) {
            alertDialog.show();
        }
    }
	
	// 菜单展开时点击列表先收起菜单
	private class ListViewTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same collapse-on-touch rule as CollapseTouchListener.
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
	
	//添加自定义收藏夹
	protected void showAddFavoriteDialog(final List<SearchParam>sensorlist) {
	
		try {
			
			// Lists folders for deviceType to offer them in the drop-down and to compute the
			// suggested name; if listing throws, the previous favoriteFolders is used, and a null
			// list ends without a dialog.
			favoriteFolders = dataCache.listFavors(deviceType);
			
		} catch (Exception e) {
			e.printStackTrace();
			LogHelper.e("jhk", "这里可能会打开数据库失败  ----DeviceManageActivityTwo----833");
		}
		if(favoriteFolders ==null){
			return;
		}
		String[] items = new String[favoriteFolders.size()];
		final List<String> mlist = new ArrayList<String>();
		int[] ids = new int[favoriteFolders.size()];
		// Suggests the next default name: names of the form "Favorites " plus an integer give
		// their number, the largest is taken, one is added, and it is zero-padded below 10.
		// "Favorites 03" and "Favorites 7" give "Favorites 08"; with no such name it is "Favorites
		// 01"; with "Favorites 12" it is "Favorites 13".
		int num = 0;
		if(favoriteFolders.size()!=0){
			for(int i=0;i<favoriteFolders.size();i++){
				String indexName = favoriteFolders.get(i).getFavorname2();
				//查找最大值
				if(indexName.length()>10 && indexName.substring(0, 10).equals("Favorites ")){
					String greatword =indexName.substring(10);
					try {
						// A suffix that is not a whole number is ignored.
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
		String maxQuangTransferWithName = ++num<10 ?"Favorites 0"+num:"Favorites "+num;
		final AlertDialog addFavorite = new AlertDialog.Builder(this).create();
		// The custom addfav layout is set on the dialog window after show(), and every view below
		// is looked up in that window.
		if(!isFinishing()) addFavorite.show();
	    addFavorite.getWindow().setContentView(getLayoutInflater().inflate(R.layout.addfav, null));
	    addFavorite.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this dialog open the soft keyboard.
	    addFavorite.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);			
		addFavorite.setCanceledOnTouchOutside(false);
		final LinearLayout home_addfavorite_frame = (LinearLayout)addFavorite.getWindow().findViewById(R.id.home_addfavorite_frame);
		final RelativeLayout home_addfavorite_Rl = (RelativeLayout)addFavorite.getWindow().findViewById(R.id.home_addfavorite_Rl);
		final EditText home_addfavorite_et = (EditText)addFavorite.getWindow().findViewById(R.id.home_addfavorite_et);
		home_addfavorite_et.setText(maxQuangTransferWithName);
		home_addfavorite_et.requestFocus();
		final RelativeLayout home_addfavorite_img = (RelativeLayout)addFavorite.getWindow().findViewById(R.id.home_addfavorite_img);
		// The drop-down arrow is shown only when at least one folder exists.
		if (mlist.size()==0){
			home_addfavorite_img.setVisibility(View.INVISIBLE);
		}else if(mlist.size()>0){
			home_addfavorite_img.setVisibility(View.VISIBLE);
		}	
		home_addfavorite_img.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Popup height is 131 dp for five or more folders, otherwise a fifth of that per
				// folder; integer division comes first, so at 262 px three folders get 262/5*3 =
				// 156 px.
				int fHeight = 0;
			// 加载popupWindow的資料
				LayoutInflater layoutInflater = getLayoutInflater();
				View contentView = layoutInflater.inflate(R.layout.add_favorites_list, null);
				fHeight = DisplayUtils.dpToPx(DeviceManageActivityTwo.m_context, 131.0);
				if (mlist != null) {
					if (mlist.size() < 6) {
						fHeight = fHeight / 5 * mlist.size();
					}
				}
				ListView list = (ListView) contentView.findViewById(R.id.add_favorites_list);
					//通过自定义的Adapter类加载视图
					DeviceBaseAdapter adapter = new DeviceBaseAdapter(mlist,home_addfavorite_et.getText().toString());
					// The adapter highlights the folder whose name is currently in the field.
					list.setAdapter(adapter);
				final PopupWindow popupWindow = new PopupWindow(contentView,
						home_addfavorite_Rl.getWidth(), fHeight, true);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// Returning false lets touches reach the popup normally.
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						return false;
					}
				});
				popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(DeviceManageActivityTwo.m_context, R.drawable.lucency));
				popupWindow.showAsDropDown(home_addfavorite_Rl);  
				// Choosing a folder puts its name in the field with the cursor at the end and
				// closes the popup.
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
		// Used by both buttons to hide the keyboard before dismissing.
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
				// An empty name only shows a toast and keeps the dialog open. A name not yet in
				// the list creates a folder; then the folder is looked up by name with underscores
				// removed and every channel is stored in it.
				final String favoriteName = home_addfavorite_et.getText().toString();
				if(favoriteName.isEmpty()){
					ToastUtils.showToastResource(R.string.alertMsg52);
				}else{
					
					//收藏夹不存在时
					if(!mlist.contains(favoriteName)){
						//写入到数据库中
						String tableName = home_addfavorite_et.getText().toString().replace("\n", "").replace("_", "");
						// The new folder's stored name has line breaks and underscores removed,
						// which keeps the underscore-separated channelKeyMap keys parseable; it is
						// also recorded in channelIndexMap so the favorites page opens it.
						int tempId = dataCache.nextId();
						
						dataCache.addFavor(deviceType, tempId, tableName, null);
						favoriteFolders = dataCache.listFavors(deviceType);
						//添加收藏夹时存入下面map中，key为收藏夹名，value为设备类型
						AppConfig.channelIndexMap.put(tableName,deviceType);
					}
					
					FavorNameInfo favorName = dataCache.findByName(deviceType,favoriteName.replace("_", ""));
					if(favorName != null){
						int favId = favorName.getId();
						if(sensorlist!= null && sensorlist.size()>0){
							for(SearchParam search : sensorlist){
								// Each channel becomes a row: sensorValue is the deviceId as int
								// (default -1), sensorFlag the channel, sensorType the folder id,
								// and the uuid is set only for cloud devices; replaceChannel
								// writes it into folder favId.
								SensorInfo sensor = new SensorInfo();
								sensor.setSensorValue(MiscUtils.parseIntOrDefault(search.getDevice().getDeviceId(), -1));
								sensor.setSensorFlag(search.getChannelNo());
								sensor.setSensorType(favId);//收藏夹的id
								if(deviceType==0){
									sensor.setUuid(search.getDevice().getUuid());
								}
								FavoriteChannelDBManager.replaceChannel(deviceType, sensor, favId);
							}
							// Cloud favorites are then uploaded in the background.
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
		
		// On confirm, first deletes each channel checked on the favorites page, then every folder
		// in deletedFavorites with all its rows, clears both selections, uploads for cloud devices
		// and reloads the folders before refreshing the list.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alertTitle);
		builder.setMessage(R.string.alertMsg51);
		builder.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FavorChaDBManager favorDb =  FavorChaDBManager.getInstance(m_context, m_context.getString(R.string.home_favdev_default));
				
				Set<String> keys = channelKeyMap.keySet();
				
				for(String key : keys){
					// Keys are folder_firmware_channel, so part 1 is the firmware name and part 2
					// the channel; this needs folder and firmware names without underscores.
					String firmware = key.split("_")[1];
					String channelNo = key.split("_")[2];
					
					String favName = channelKeyMap.get(key);
					FavorNameInfo favorInfo = favorDb.findByName(deviceType, favName);
					
					if(favorInfo != null){
						
						int favId = favorInfo.getId();
						List<SearchParam> list = channelsByFavorite.get(favName);
						
						for(int i=0;i<list.size();i++){
							DeviceEntry entry = list.get(i).getDevice();
							
							// Deletes a row only when the folder's resolved channel has that
							// firmware name and channel number.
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
				channelKeyMap.clear();
				
				// Whole folders go second: their channel rows first, then the folder itself.
				int numFavorite = deletedFavorites.size(); 
				for(int i=0;i<numFavorite;i++){
					String name =deletedFavorites.get(i);
					
					FavorNameInfo info = favorDb.findByName(deviceType, name);
					if(info != null){
						int scj = info.getId();
						FavoriteChannelDBManager.deleteChannelsByScj(deviceType, scj);
						
						//删除收藏夹
						favorDb.deleteFavor(deviceType,scj);
						LogHelper.i("jhk_20170221", "删除设通道收藏夹 "+name);
					}
				}
				deletedFavorites.clear();
				
				// Cloud favorites changed, so the pending-upload flag is set before uploading.
				if(deviceType == 0){
					AppConfig.autoLogin = true;

					//本地设备收藏收据库上传到服务器
					uploadDatabase();
					LogHelper.i("jhk_20161027", "通道收藏夹数据库上传-删除操作");
				}
				// Reload before notify so the list's groups match the remaining folders.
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
		// Result code 0 by default, overridden by -1 (RESULT_OK) for BackPlayerActivity and 5 for
		// RemotePlayerActivity; the last setResult wins.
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
		// Runs pending uploads on a worker thread, with the AppConfig flags marking what is
		// pending. rememberPassword triggers AppState.getFavoriteState and autoLogin triggers
		// uploadFavorites for deviceType; each flag is cleared only when its call returns 0, so a
		// failure leaves it set for the next call. localViewEnabled is simply cleared.
		new Thread(){
			@Override
			public void run(){
				super.run();
				LogHelper.i("jhk_20170221", "是否开始上传历史记录=" + AppConfig.rememberPassword);
				if (AppConfig.rememberPassword) {
					if (AppState.getInstance().getFavoriteState(AppConfig.token, deviceType) == 0) {
						AppConfig.rememberPassword = false;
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
				if (AppConfig.localViewEnabled) {
					AppConfig.localViewEnabled = false;
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int detectionCode, KeyEvent event) {
		// Back key: returns the same results as the bar's back button, finishes and returns false;
		// other keys get the default handling.
		switch (detectionCode) {
		case KeyEvent.KEYCODE_BACK:
			// RealPlayerActivity gets code 1 with the current selectedChannels, when any, under
			// "RealPlayer_devices".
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
				// BackPlayerActivity gets code 0 with the caller's own "AddChannelActivity" list
				// echoed as "AddChannelList".
				Intent intent = new Intent();
				intent.putExtra("AddChannelList", (Serializable) list);
				setResult(0, intent);
			}else if(sourceActivity.equals("MainActivity")){
				LogHelper.i("jhk_20170221", " 设备管理 返回 到主页");
			}else if (sourceActivity.equals("RemotePlayerActivity")) {
				// RemotePlayerActivity gets code 5 with no data.
				setResult(5);
			}
			finish();
			return false;
		default:
			break;
		}
		return super.onKeyDown(detectionCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 triggers a device refresh through refreshHandler; the request code is
		// not checked.
		if(resultCode==2) {
			LogHelper.i("jhk_20170221", "添加设备返回");
			DeviceManager.getInstance().refreshDevices(refreshHandler);
		}
	}
	 /**
	  * Pull-to-refresh: refreshes devices through refreshHandler and, on a worker thread, syncs
	  * favorites and history for device type 0 before posting to dataHandler to reload them.
	  */
	 private class RefreshListener implements PullToRefreshExpandableListView.OnRefreshListener{
	        //下拉刷新数据的回调
	        @Override
	        public void onRefresh() {
	        	LogHelper.i("jhk_20170221", "下拉刷新");
	            DeviceManager.getInstance().refreshDevices(refreshHandler);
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
	 /**
	  * Check image of one history row. It toggles the row in favoriteSelection under
	  * deviceKey_channel_time, then checks whether all rows of that time are selected and adds or
	  * removes the time in sceneIds, which drives the group check mark.
	  */
	 private class HistoryChannelClickListener implements View.OnClickListener {
		 HistoryInfo historyInfo;

	        public HistoryChannelClickListener(HistoryInfo historyInfo) {
	            this.historyInfo = historyInfo;
	        }
	        @Override
	        public void onClick(View v) {
	            // The tag is the SearchParam getChildView built; a row whose device was not found
	            // does nothing.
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
	                    key = item.getDevice().getUuid() + "_" + channelNo + "_" + historyInfo.getTime();
	                }else {
	                    key = item.getDevice().getDeviceId() + "_" + channelNo + "_" + historyInfo.getTime();
	                }

	                if(favoriteSelection.containsKey(key)) {
	                    favoriteSelection.remove(key);
	                }else{
	                    favoriteSelection.put(key,item);
	                }
	            	

	            }
	            // With rows abc ch1 and abc ch2 under time T, checking ch1 leaves T out of
	            // sceneIds, checking ch2 as well adds it, and unchecking either removes it again.
	            List<HistoryInfo> historyList = folderChannelData.get(historyInfo.getTime());
	            if(historyList!=null){
	                boolean state = true;
	                for(HistoryInfo info:historyList){
	                    if(deviceType == 0){
	                        if(!favoriteSelection.containsKey(info.getUuid()+"_"+info.getChannelNum()+"_"+info.getTime())){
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
	/**
	 * Collects channels for one of the four play buttons and starts or returns to the player.
	 * devChannelList lists channel 1..count of every loaded device and is passed only by the
	 * device-page play button, as "RealPlayer_alldevices".
	 */
	private void startPlayback(int mode){
		List<SearchParam> chanels = new ArrayList<SearchParam>();;
		List<SearchParam> chanelsByGroup = new ArrayList<SearchParam>();
		Intent intent = new Intent();
		List<SearchParam> devChannelList = new ArrayList<SearchParam>();
		if (devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				DeviceEntry device = devices.get(i);
				for (int k = 1; k <= MiscUtils.parseIntOrDefault(device.getDeviceAddress(), 0); k++) {
					SearchParam sp = new SearchParam();
					sp.setDevice(device);
					sp.setChannelNo(k);
					devChannelList.add(sp);
				}
			}
		}
		// mode is the view id of the pressed button.
		switch (mode) {
		case R.id.device_manage_chnfavorites_paly:  
			// Favorites play needs at least one checked favorite channel.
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
				// The firmware name is the text between the first and last underscore and the
				// channel the text after the last, so "Lobby_Cam_A_2" yields "Cam_A" and 2.
				String deviceUuid = keyType.substring(keyType.indexOf("_")+1, keyType.lastIndexOf("_"));
				String deviceChnNum = keyType.substring(keyType.lastIndexOf("_")+1);
				String mapKey = channelKeyMap.get(keyType);
				List<SearchParam> list = channelsByFavorite.get(mapKey);
				for (int i = 0; i < list.size(); i++) {
					
					DeviceEntry device = list.get(i).getDevice();
					if(device == null){
						continue;
					}
					if(device.getDeviceFirmware().equals(deviceUuid)&&list.get(i).getChannelNo() == MiscUtils.parseIntOrDefault(deviceChnNum, 0)){
						// Offline channels are skipped, duplicates with the same did and channel
						// are dropped, and at most 16 channels are kept.
						if(logic.getDeviceState(device.getDid()).online == false){
							continue;
						}
						boolean exsit = false;
						for(SearchParam temSearch:chanels){
							if(temSearch.getDevice().getDid() == device.getDid()&&temSearch.getChannelNo() == list.get(i).getChannelNo()){
								exsit = true;
							}
						}
						if(exsit == false){
							if(chanels.size() < 16){
								
								chanels.add(list.get(i));
								LogHelper.i("jhk_20170221", "设通道收藏夹播放的通道 "+deviceChnNum);
								}
						}
						
					}
				}
			}
			chanelsByGroup.clear();
			// Regroups the chosen channels by device in the order of devices and sorts each
			// device's channels ascending with a bubble sort; devices [B, A] and picks A3, B2, A1
			// give [B2, A1, A3].
			for (DeviceEntry device : devices) {
				List<SearchParam> i_list = new ArrayList<SearchParam>();
				for (SearchParam parm : chanels) {
					if (device.getDid() == parm.getDevice().getDid()) {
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
			LogHelper.i("jhk_20170221", "设通道收藏夹播放的通道数量 "+chanels.size());
			// RealPlayerActivity receives the grouped list with code 3 and history is saved in the
			// background; BackPlayerActivity gets the ungrouped list through finishWithResult;
			// MainActivity starts RealPlayerActivity with the ungrouped list and saves history.
			if (chanelsByGroup != null&&chanelsByGroup.size()>0) {
				if (sourceActivity.equals("RealPlayerActivity")) {
					intent.setClass(m_context, RealPlayerActivity.class);
					intent.putExtra("fromMainActivity", fromMainActivity);
					intent.putExtra("RealPlayer_devices", (Serializable) chanelsByGroup);
					// 保存历史纪录
					final List<SearchParam> temHistoryChannels = new ArrayList<SearchParam>();
					// History is saved from a copy on a worker thread.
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
		// History play: takes the checked rows, skips offline or unknown devices and duplicates,
		// then regroups and sorts by device like the favorites case; no 16-channel limit applies
		// here.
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
					if(temP == null||temP.getDevice() == null||logic.getDeviceState(temP.getDevice().getDid()).online ==false){
						continue;
					}
					
					boolean exsit = false;
					for(SearchParam temSearch:temList){
						if(temP.getDevice().getDid() == temSearch.getDevice().getDid()&&temP.getChannelNo() == temSearch.getChannelNo()){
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
					if (device.getDid() == parm.getDevice().getDid()) {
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
			// This test counts all checked rows, and each caller then tests the grouped list
			// itself; no branch here handles MainActivity.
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
		// Selection play when opened from a player: the device-page selection is regrouped by
		// device, only online channels are kept up to 16, then returned to BackPlayerActivity
		// through finishWithResult or to the other caller with code 3 after saving history.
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
						if (device.getDid() == parm.getDevice().getDid()) {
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
				if(parm!=null&&logic.getDeviceState(parm.getDevice().getDid()).online){
					// The 16-channel cap applies after grouping, so the first 16 online channels
					// in device order are kept.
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
		// Floating play button on the device page: like the case above but starts
		// RealPlayerActivity directly, adds the full channel list, saves history and keeps this
		// screen open.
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
						if (device.getDid() == parm.getDevice().getDid()) {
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
				if(parm!=null&&logic.getDeviceState(parm.getDevice().getDid()).online){
					if(chanels.size()<16){
					chanels.add(parm);
					}
				}
			}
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
	 * Stores one history row per channel, all with the same timestamp so they form one group on
	 * the history page; deviceId is parsed with default 0. Cloud history then gets the
	 * pending-upload flag and is uploaded.
	 */
	private void saveHistoryRecords(List<SearchParam> selectedChannels){
		// The formatted time is also the group key loadHistoryRecords uses.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = format.format(new Date(System.currentTimeMillis()));
		HistoryInfo historyInfo = null;
		for(SearchParam temp: selectedChannels){
			historyInfo = new HistoryInfo();
			
			historyInfo.setDeviceId(MiscUtils.parseIntOrDefault(temp.getDevice().getDeviceId(), 0));
			historyInfo.setChannelNum(temp.getChannelNo());
			historyInfo.setUuid(temp.getDevice().getUuid());
			historyInfo.setTime(now);
			
			HistoryInfoDBManager.saveHistory(deviceType, historyInfo);
			LogHelper.i("jhk_20170406", "历史纪录已经添加");
		}
		
		if(deviceType == 0){
   			AppConfig.rememberPassword = true;
   			uploadDatabase();
   			LogHelper.i("jhk_20161130", "历史纪录收藏夹数据库上传");
		}
	}

    /**
     * Keeps the tab highlight and selectedTabId in step with swipes and sets the right bar button
     * for RealPlayerActivity. The case numbers are page indexes: with all three pages enabled 0 is
     * devices, 1 favorites and 2 history.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override

        public void onPageSelected(int position) {

            com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170221", "onPageSelected 滑动监听 position = " + position);

            selectTab(tabTexts.get(position), tabIcons.get(position));
            selectedTabId = tabLayouts.get(position).getId();

            switch (position) {

                case 0:

                    if (sourceActivity.equals("RealPlayerActivity")) {

                        navigationBar.getBtn_right().setVisibility(View.VISIBLE);

                        navigationBar.getBtn_right().setImageResource(R.drawable.common_navi_btnright_addfav);

                    }


                    break;

                case 1: //收藏夹
                    if (sourceActivity.equals("RealPlayerActivity")) {
                        navigationBar.getBtn_right().setVisibility(View.VISIBLE);
                        navigationBar.getBtn_right().setImageResource(R.drawable.delete_white);
                    }
                    if (!sourceActivity.equals("MainActivity")) {

                        // For callers other than MainActivity, reopens favorite folders recorded
                        // in AppConfig.channelIndexMap for this deviceType and drops records whose
                        // folder no longer exists, using the favoriteFolders loaded before this
                        // page change.
                        Map<String, Integer> channelIndexMap = com.valbevan.vssmobile.utils.AppConfig.channelIndexMap;

                        com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170622", "总数 = " + channelIndexMap.size());

                        if (channelIndexMap != null && favoriteFolders != null) {
                            Iterator<Map.Entry<String, Integer>> iterator =
                                    channelIndexMap.entrySet().iterator();

                            while (iterator.hasNext()) {

                                Map.Entry<String, Integer> entry = iterator.next();

                                String favorName2 = entry.getKey();

                                // The Integer value is unboxed and compared with deviceType.
                                if (entry.getValue() == deviceType) {

                                    Boolean isHasSceneId = false;

                                    for (int i = 0; i < favoriteFolders.size(); i++) {

                                        if (favoriteFolders.get(i).getFavorname2().equals(favorName2)) {

                                            isHasSceneId = true;

                                            channelList.expandGroup(i);

                                            break;

                                        }

                                    }

                                    // 收藏夹已不存在时移除该记录
                                    if (!isHasSceneId) {

                                        // Removal goes through the iterator so iteration over the
                                        // map can continue.
                                        iterator.remove();

                                    }

                                }

                            }

                        }

                        com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170622", "总数 1 = " + channelIndexMap.size());
                    }

                    // Reloads folders after the expansion pass and redraws the list.
                    loadFavoriteFolders();
                    channelAdapter.notifyDataSetChanged();

                    com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170221 ", "通道收藏夹" + viewPager.getCurrentItem() + "页卡游标");
                    break;
                case 2: //历史通道
                    if (sourceActivity.equals("RealPlayerActivity")) {

                        navigationBar.getBtn_right().setVisibility(View.VISIBLE);

                        navigationBar.getBtn_right().setImageResource(R.drawable.common_navi_btnright_addfav);

                    }

                    // More than two groups opens the first two, exactly two opens the first, and
                    // one or none opens nothing.
                    int groupCount = historyAdapter.getGroupCount();

                    if (groupCount > 2) {

                        historyList.expandGroup(0);
                        historyList.expandGroup(1);

                    } else if (groupCount > 1) {

                        historyList.expandGroup(0);

                    }

                    break;
                default:
                    break;
            }

        }

        @Override

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override

        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * History adapter: groups are the times in channelKeys and children the rows of
     * folderChannelData for that time.
     */
    public class ChannelExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // Returns null when the time has no row at childPosition.
            String key = channelKeys.get(groupPosition);

            List<com.valbevan.vssmobile.model.HistoryInfo> historyInfos = folderChannelData.get(key);

            if (historyInfos != null && historyInfos.size() > childPosition) {

                return historyInfos.get(childPosition);

            } else {

                return null;

            }

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Reuses convertView when given; the row resolves its device by uuid for cloud and by
            // deviceId for local history and stores a SearchParam as the row tag for
            // ChildClickListener.
            View itemView;
            if (convertView == null) {
                itemView = LayoutInflater.from(m_context).inflate(R.layout.layout_home_devices_historylist_cell,
                        null);
            } else {
                itemView = convertView;
            }

            String key = channelKeys.get(groupPosition);
            List<com.valbevan.vssmobile.model.HistoryInfo> historyInfoList = folderChannelData.get(key);

            int historyDeviceId = historyInfoList.get(childPosition).getDeviceId();
            int historyChannelNum = historyInfoList.get(childPosition).getChannelNum();
            historyInfoList.get(childPosition).getTime();
            String historyUUid = historyInfoList.get(childPosition).getUuid();

            com.valbevan.vssmobile.model.DeviceEntry deviceEntry = null;

            if (deviceType == 0) {

                deviceEntry = com.valbevan.vssmobile.device.DeviceManager.getInstance().findDeviceByName(historyUUid);

            } else if (deviceType == 1) {

                deviceEntry = com.valbevan.vssmobile.device.DeviceManager.getInstance().findDeviceBySerial(historyDeviceId + "");

            }

            com.valbevan.vssmobile.model.SearchParam sp = new com.valbevan.vssmobile.model.SearchParam();

            sp.setDevice(deviceEntry);
            sp.setChannelNo(historyChannelNum);

            itemView.setTag(sp);

            ImageView logoView = (ImageView) itemView.findViewById(R.id.home_historylist_cell_img);

            logoView.setImageResource(R.drawable.home_dev_pic);

            String path = "";

            // Only the default picture and the tag are set when the device is not found.
            if (sp.getDevice() != null) {

                // 更新缩略图
                if (deviceType == 0) {

                    path = com.valbevan.vssmobile.media.ThumbnailStore.getThumbnailPathByName(sp.getDevice().getUuid(), sp.getChannelNo());

                } else if (deviceType == 1) {

                    path = com.valbevan.vssmobile.media.ThumbnailStore.getThumbnailPath(com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(sp.getDevice().getDeviceId(), -1), sp.getChannelNo());

                }

                // Thumbnails come from ThumbnailStore by uuid or numeric deviceId and are shown
                // only when the file exists.
                if (new File(path).exists()) {
                    logoView.setImageBitmap(com.valbevan.vssmobile.utils.BitmapUtils.decodeBitmap(path, DeviceManageActivityTwo.this));
                }

                TextView txtTitle = (TextView) itemView.findViewById(R.id.home_historylist_cell_txtlabel);
                TextView txtDetail = (TextView) itemView.findViewById(R.id.home_historylist_cell_chnlabel);

                txtTitle.setText(deviceEntry.getDeviceFirmware());
                txtDetail.setText(m_context.getString(R.string.home_chn) + " " + historyChannelNum);


                LOGIC_DEVICE_STATE deviceState = logic.getDeviceState(deviceEntry.getDid());

                com.valbevan.vssmobile.utils.LogHelper.i("jhk_20171121", "did = " + deviceEntry.getDid() + "  online = " + deviceState.online);

                // Online devices use the play_text_color state list, offline ones a light grey.
                if (deviceState.online) {

                    ColorStateList colorStateList = DeviceManageActivityTwo.this.getResources().getColorStateList(R.color.play_text_color);

                    txtTitle.setTextColor(colorStateList);
                    txtDetail.setTextColor(colorStateList);

                } else {

                    txtTitle.setTextColor(Color.rgb(213, 213, 213));
                    txtDetail.setTextColor(Color.rgb(213, 213, 213));

                }

                ImageView selectImg = (ImageView) itemView.findViewById(R.id.home_historylist_cell_select_img);

                // The check image also carries the SearchParam and toggles the row through
                // HistoryChannelClickListener.
                if (editMode) {

                    selectImg.setVisibility(View.INVISIBLE);

                } else {

                    selectImg.setVisibility(View.VISIBLE);
                    selectImg.setOnClickListener(new HistoryChannelClickListener(historyInfoList.get(childPosition)));
                    selectImg.setTag(sp);

                }

                Boolean isExits = false;

                if (deviceType == 0) {

                    if (favoriteSelection != null) {

                        // The key uses the history row's own uuid or deviceId and the group's
                        // time, matching the keys HistoryChannelClickListener writes.
                        isExits = favoriteSelection.containsKey(historyUUid + "_" + historyChannelNum + "_" + key);

                    }

                } else if (deviceType == 1) {

                    if (favoriteSelection != null) {

                        isExits = favoriteSelection.containsKey(historyDeviceId + "_" + historyChannelNum + "_" + key);

                    }

                }

                if (isExits) {

                    selectImg.setImageResource(R.drawable.check1_c);

                } else {

                    if (logic.getDeviceState(deviceEntry.getDid()).online) {

                        selectImg.setImageResource(R.drawable.check2);

                    } else {

                        selectImg.setImageResource(R.drawable.check2);

                    }

                }

            }

            return itemView;

        }

        @Override
        public int getChildrenCount(int groupPosition) {

            String key = channelKeys.get(groupPosition);

            List<com.valbevan.vssmobile.model.HistoryInfo> list = folderChannelData.get(key);

            // Relies on every key in channelKeys having a list in folderChannelData.
            return list.size();

        }

        @Override
        public Object getGroup(int groupPosition) {

            return channelKeys.get(groupPosition);

        }

        @Override
        public int getGroupCount() {

            return channelKeys.size();

        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;

        }

        /**
         * The group's check image carries the time as its tag for FavoriteToggleListener and shows
         * checked when the time is in sceneIds.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = LayoutInflater.from(m_context).inflate(R.layout.activity_device_manage_history_group, null);

            }

            Boolean isFavorSelect = false;

            String channelName = channelKeys.get(groupPosition);

            TextView textView = (TextView) convertView.findViewById(R.id.home_historylist_group_select_tv);

            ImageView selectImg = (ImageView) convertView.findViewById(R.id.home_historylist_group_select_img);

            textView.setText(channelName);

            selectImg.setTag(channelName);

            selectImg.setOnClickListener(new FavoriteToggleListener());


            if (sceneIds.contains(channelName)) {

                isFavorSelect = true;

            }

            if (isFavorSelect) {

                selectImg.setImageResource(R.drawable.check1_c);

            } else {

                selectImg.setImageResource(R.drawable.check2);

            }

            return convertView;

        }

        @Override
        public boolean hasStableIds() {

            return true;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;

        }

    }

    /**
     * Favorites adapter: groups are favoriteFolders, and childrenByGroup caches each folder's
     * stored rows by folder id text. The cache is refilled from the database whenever a group's
     * child count or group view is requested, so getChildView reads the latest rows.
     */
    public class ChannelFavoriteAdapter extends BaseExpandableListAdapter {

        HashMap<String, List<com.valbevan.vssmobile.model.SensorInfo>> childrenByGroup = new HashMap<String, List<com.valbevan.vssmobile.model.SensorInfo>>();

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            com.valbevan.vssmobile.model.FavorNameInfo favorNameInfo = favoriteFolders.get(groupPosition);

            int sceneId = favorNameInfo.getId();

            // Null when the folder's rows are not cached or childPosition is past their end.
            List<com.valbevan.vssmobile.model.SensorInfo> sensorList = childrenByGroup.get(sceneId + "");

            if (sensorList != null && sensorList.size() > childPosition) {

                return sensorList.get(childPosition);

            } else {

                return null;

            }

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            com.valbevan.vssmobile.model.DeviceEntry deviceEntry = null;

            if (convertView == null) {

                convertView = LayoutInflater.from(m_context).inflate(R.layout.layout_home_favorchannellist_cell,
                        null);

            }

            int favorId = favoriteFolders.get(groupPosition).getId();
            //收藏夹名称
            String favorName = favoriteFolders.get(groupPosition).getFavorname2();

            // Rows come from the cache the group calls filled; a missing entry is treated as
            // empty.
            List<com.valbevan.vssmobile.model.SensorInfo> sensorList = childrenByGroup.get(favorId + "");

            if (sensorList == null) {

                sensorList = new ArrayList<com.valbevan.vssmobile.model.SensorInfo>();

            }

            if (sensorList.size() > 0 && childPosition < sensorList.size()) {

                com.valbevan.vssmobile.model.SensorInfo sensorInfo = sensorList.get(childPosition);

                int deviceId = sensorInfo.getSensorValue();
                int channelNum = sensorInfo.getSensorFlag();
                // This local deviceType holds the row's sensorType and hides the field, hence
                // DeviceManageActivityTwo.this.deviceType below.
                int deviceType = sensorInfo.getSensorType();
                String uuid = sensorInfo.getUuid();

                if (DeviceManageActivityTwo.this.deviceType == 0) {

                    deviceEntry = com.valbevan.vssmobile.device.DeviceManager.getInstance().findDeviceByName(uuid);

                } else if (DeviceManageActivityTwo.this.deviceType == 1) {

                    deviceEntry = com.valbevan.vssmobile.device.DeviceManager.getInstance().findDeviceBySerial(deviceId + "");

                }

                // 设备不存在时不填充内容
                if (deviceEntry == null) {

                    // A row whose device is not loaded is returned without being filled.
                    return convertView;

                }

                com.valbevan.vssmobile.model.SearchParam sp = new com.valbevan.vssmobile.model.SearchParam();
                sp.setDevice(deviceEntry);
                sp.setChannelNo(channelNum);
                sp.setChannelType(deviceType);

                convertView.setTag(sp);

                ImageView logoView = (ImageView) convertView.findViewById(R.id.home_favorlist_cell_img);

                logoView.setImageResource(R.drawable.home_dev_pic);

                String path = null;

                if (DeviceManageActivityTwo.this.deviceType == 0) {
                    path = com.valbevan.vssmobile.media.ThumbnailStore.getThumbnailPathByName(sp.getDevice().getUuid(), sp.getChannelNo());
                } else if (DeviceManageActivityTwo.this.deviceType == 1) {
                    path = com.valbevan.vssmobile.media.ThumbnailStore.getThumbnailPath(com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(sp.getDevice().getDeviceId(), 0), sp.getChannelNo());
                }

                if (new File(path).exists()) {

                    logoView.setImageBitmap(com.valbevan.vssmobile.utils.BitmapUtils.decodeBitmap(path, DeviceManageActivityTwo.this));

                }

                TextView txtTitle = (TextView) convertView.findViewById(R.id.home_favorlist_cell_txtlabel);
                TextView txtDetail = (TextView) convertView.findViewById(R.id.home_favorlist_cell_detaillabel);
                txtTitle.setText(deviceEntry.getDeviceFirmware());
                txtDetail.setText(m_context.getString(R.string.home_chn) + " " + channelNum);

                LOGIC_DEVICE_STATE deviceState = logic.getDeviceState(deviceEntry.getDid());

                com.valbevan.vssmobile.utils.LogHelper.i("jhk_20171121", "did = " + deviceEntry.getDid() + "  online = " + deviceState.online);

                if (deviceState.online) {

                    ColorStateList colorStateList = DeviceManageActivityTwo.this.getResources().getColorStateList(R.color.play_text_color);

                    txtTitle.setTextColor(colorStateList);
                    txtDetail.setTextColor(colorStateList);

                } else {

                    txtTitle.setTextColor(Color.rgb(213, 213, 213));
                    txtDetail.setTextColor(Color.rgb(213, 213, 213));

                }

                ImageView selectImg = (ImageView) convertView.findViewById(R.id.home_favorlist_cell_select_img);

                if (editMode) {

                    selectImg.setVisibility(View.INVISIBLE);

                } else {

                    selectImg.setVisibility(View.VISIBLE);
                    // The check image toggles this channel through DeleteClickListener.
                    selectImg.setOnClickListener(new DeleteClickListener(favorName, deviceEntry, channelNum));

                }

                // Checked state comes from channelKeyMap under folder_firmware_channel.
                if (channelKeyMap.containsKey(favorName + "_" + deviceEntry.getDeviceFirmware() + "_" + channelNum)) {

                    selectImg.setImageResource(R.drawable.check1_c);

                } else {

                    if (logic.getDeviceState(deviceEntry.getDid()).online) {

                        selectImg.setImageResource(R.drawable.check2);

                    } else {

                        selectImg.setImageResource(R.drawable.check2);

                    }

                }

            }

            return convertView;

        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Refetches the folder's rows from the database on every call and caches them; the
            // query must return a list.
            int sceneId = favoriteFolders.get(groupPosition).getId();

            if (childrenByGroup.containsKey(sceneId + "")) {

                childrenByGroup.remove(sceneId + "");

            }

            List<com.valbevan.vssmobile.model.SensorInfo> sensorList = com.valbevan.vssmobile.database.FavoriteChannelDBManager.getChannelsByScj(deviceType, sceneId);

            childrenByGroup.put(sceneId + "", sensorList);

            return sensorList.size();

        }

        @Override
        public Object getGroup(int groupPosition) {

            return favoriteFolders.get(groupPosition);

        }

        @Override
        public int getGroupCount() {

            return favoriteFolders.size();

        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = LayoutInflater.from(m_context).inflate(R.layout.all_expand_list, null);

            }

            Boolean isDeletedFavor = false;

            int sceneId = favoriteFolders.get(groupPosition).getId();

            if (childrenByGroup.containsKey(sceneId + "")) {

                childrenByGroup.remove(sceneId + "");

            }

            List<com.valbevan.vssmobile.model.SensorInfo> sensorList = com.valbevan.vssmobile.database.FavoriteChannelDBManager.getChannelsByScj(
                    deviceType, sceneId);

            childrenByGroup.put(sceneId + "", sensorList);

            TextView textView = (TextView) convertView.findViewById(R.id.all_list_text_id);
            ImageView selectImg = (ImageView) convertView.findViewById(R.id.home_devslist_select);
            ImageView renameImg = (ImageView) convertView.findViewById(R.id.device_manage_favorite_group_rename);

            textView.setText(favoriteFolders.get(groupPosition).getFavorname2());

            // Renaming is offered only to MainActivity and RealPlayerActivity callers;
            // ButtonClickListener receives the folder id as its first argument.
            if (sourceActivity.equals("MainActivity") || sourceActivity.equals("RealPlayerActivity")) {

                renameImg.setVisibility(View.VISIBLE);
                renameImg.setOnClickListener(new ButtonClickListener(favoriteFolders.get(groupPosition).getId(),
                        favoriteFolders.get(groupPosition).getFavorname2()));

            } else {

                renameImg.setVisibility(View.INVISIBLE);

            }

            // The group check toggles the whole folder through EditClickListener and shows checked
            // when the folder is in deletedFavorites.
            selectImg.setOnClickListener(new EditClickListener(favoriteFolders.get(groupPosition).getId(), favoriteFolders
                    .get(groupPosition).getFavorname2()));

            if (deletedFavorites.contains(favoriteFolders.get(groupPosition).getFavorname2())) {

                isDeletedFavor = true;

            }

            if (isDeletedFavor) {

                selectImg.setImageResource(R.drawable.check1_c);

            } else {

                selectImg.setImageResource(R.drawable.check2);

            }

            return convertView;

        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

	/**
	 * 收藏按钮点击监听器
	 */
	private class FavoriteToggleListener implements View.OnClickListener
	{
		/**
		 * Group check of the history page. The tag is a history time; it toggles that time in
		 * sceneIds and then checks (flag 1) or unchecks (flag 0) every row of that time in
		 * favoriteSelection.
		 */
		@Override
		public void onClick(View v)
		{
			String uuid = (String) v.getTag();
			int flag = 0;
			if (sceneIds != null)
			{
				if (!sceneIds.contains(uuid))
				{
					sceneIds.add(uuid);
					flag = 1;
				} else
				{
					sceneIds.remove(uuid);
					flag = 0;
				}
			}
			List<HistoryInfo> infoList = folderChannelData.get(uuid);
			if (infoList != null)
			{
				DeviceEntry deviceEntry = null;

				for (int j = 0; j < infoList.size(); j++)
				{
					HistoryInfo info = infoList.get(j);
					SearchParam sp = new SearchParam();
					String dvid = info.getUuid();
					String serial = "" + info.getDeviceId();
					if (deviceType == 0)
					{
						// Cloud rows with an empty uuid are skipped.
						if (dvid.equals(""))
						{
							continue;
						}
						deviceEntry = DeviceManager.getInstance().findDeviceByName(dvid);
						sp.setDevice(deviceEntry);
						// 处理通道号
						sp.setChannelNo(info.getChannelNum());
					} else if (deviceType == 1)
					{
						if (serial == null)
						{
							continue;
						}
						deviceEntry = DeviceManager.getInstance().findDeviceBySerial(serial);
						sp.setDevice(deviceEntry);
						// 处理通道号
						sp.setChannelNo(info.getChannelNum());
					}

					if (deviceEntry != null)
					{
						// Rows with channel 0 and rows whose device cannot be found are left
						// unchanged.
						if (info.getChannelNum() != 0)
						{
							String flagStr = "";
							if (deviceType == 0)
							{
								flagStr = deviceEntry.getUuid() + "_" + info.getChannelNum() + "_" + uuid;
							} else
							{
								flagStr = deviceEntry.getDeviceId() + "_" + info.getChannelNum() + "_" + uuid;
							}
							// With flag 1 a row of device abc channel 3 at time T is stored under
							// "abc_3_T"; with flag 0 it is removed.
							if (favoriteSelection.containsKey(flagStr))
							{
								favoriteSelection.remove(flagStr);
								if (flag == 1)
								{
									favoriteSelection.put(flagStr, sp);
								}
							} else
							{
								if (flag == 1)
								{
									favoriteSelection.put(flagStr, sp);
								}
							}

						}

					}

				}

			}
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按钮点击监听器
	 */
	private class ButtonClickListener implements View.OnClickListener
	{
		/**
		 * Holds the folder id ChannelFavoriteAdapter passes; renameFavor receives it.
		 */
		int groupPosition;
		String folderName = "";
		private EditText nameEdit;
		private AlertDialog dialog;
		private InputMethodManager inputManager;

		public ButtonClickListener(int groupPosition, String folderName)
		{
			this.groupPosition = groupPosition;
			this.folderName = folderName;
		}


		@Override
		public void onClick(View v)
		{
			try
			{
				// Shows a rename dialog prefilled with the current name. On confirm, an empty
				// name, an unchanged name or another folder's name only shows a toast and returns,
				// leaving the dialog open for another try; otherwise the folder is renamed,
				// folders reload and cloud favorites are uploaded.
				dialog = new AlertDialog.Builder(DeviceManageActivityTwo.this).create();
				if (!DeviceManageActivityTwo.this.isFinishing())
				{
					dialog.show();
				}
				// The rename layout is set on the window after show(), so its views are looked up
				// there.
				dialog.getWindow().setContentView(R.layout.rename);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				dialog.setCanceledOnTouchOutside(false);
				nameEdit = (EditText) dialog.getWindow().findViewById(R.id.home_addfavorite_et);
				nameEdit.setText(folderName);
				nameEdit.requestFocus();
				inputManager = (InputMethodManager) nameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				dialog.getWindow().findViewById(R.id.alert_btn_cancel).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
						dialog.dismiss();
					}
				});
				dialog.getWindow().findViewById(R.id.alert_btn_sure).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						String edit = nameEdit.getText().toString();
						try
						{
							if (edit.isEmpty())
							{
								ToastUtils.showToastResource(R.string.alertMsg31);
								return;
							} else
							{
								if (folderName.equals(edit))
								{
									ToastUtils.showToastResource(R.string.alertMsg32);
									return;
								} else
								{
									boolean isExist = false;
									if (favoriteFolders != null)
									{
										for (FavorNameInfo favorNameInfo : favoriteFolders)
										{
											if (favorNameInfo.getFavorname2().equals(edit) && !folderName.equals(edit))
											{
												isExist = true;
												break;
											}
										}
										if (isExist)
										{
											ToastUtils.showToastResource(R.string.alertMsg32);
											return;
										} else
										{
											FavorChaDBManager manager = FavorChaDBManager.getInstance(m_context
													, m_context.getString(R.string.home_favdev_default));
											manager.renameFavor(deviceType, groupPosition, edit);
											loadFavoriteFolders();
											channelAdapter.notifyDataSetChanged();

											if (deviceType == 0)
											{
												AppConfig.autoLogin = true;
												LogHelper.i("jhk_20161130","通道收藏夹数据库上传-删除操作");
												// 回写服务器
												uploadDatabase();
											}
										}
									}

								}
							}

						} catch (Exception e)
						{
							// Any exception is printed and the dialog still closes below.
							e.printStackTrace();
						}
						inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
						dialog.dismiss();
					}
				});

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private class EditClickListener implements View.OnClickListener
	{
		/**
		 * Holds the folder id; only folderName is used when toggling.
		 */
		int groupPosition;
		String folderName = "";

		public EditClickListener(int groupPosition, String folderName)
		{
			this.groupPosition = groupPosition;
			this.folderName = folderName;
		}


		@Override
		public void onClick(View v)
		{
			// Toggles the whole folder: unchecking removes it from deletedFavorites and each of
			// its channels from channelKeyMap; checking adds it and puts each channel as
			// folder_firmware_channel -> folder.
			if (deletedFavorites != null)
			{
				if (deletedFavorites.contains(folderName))
				{
					deletedFavorites.remove(folderName);
					List<SearchParam> searchParams = channelsByFavorite.get(folderName);
					if (searchParams != null)
					{
						for (int i = 0; i < searchParams.size(); i++)
						{
							if (channelKeyMap.containsKey(folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware()
									+ "_" + searchParams.get(i).getChannelNo()))
							{
								channelKeyMap.remove(folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware()
										+ "_" + searchParams.get(i).getChannelNo());
							}
						}
					}

				} else
				{
					// Checking folder Lobby with Cam1 channels 1 and 2 adds "Lobby_Cam1_1" and
					// "Lobby_Cam1_2".
					deletedFavorites.add(folderName);
					List<SearchParam> searchParams = channelsByFavorite.get(folderName);
					if (searchParams != null)
					{
						for (int i = 0; i < searchParams.size(); i++)
						{
							if (!channelKeyMap.containsKey(folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware()
									+ "_" + searchParams.get(i).getChannelNo()))
							{
								channelKeyMap.put(folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware()
										+ "_" + searchParams.get(i).getChannelNo(), folderName);
							}
						}
					}
				}
			}

			LogHelper.i("jhk_20170221", "通道收藏夹 选中的收藏夹 个数 = " + deletedFavorites.size());
			LogHelper.i("jhk_20170221", "通道收藏夹 选中的收藏夹下的通道 个数 = " + channelKeyMap.size());

			channelAdapter.notifyDataSetChanged();

		}
	}

	private class ChannelPlayListener implements ExpandableListView.OnChildClickListener
	{
		/**
		 * Channel tap on the device or favorites page. When its device is online, the tapped
		 * channel is added to the current device-page selection unless already there, and the
		 * result goes to the caller: MainActivity starts RealPlayerActivity, RealPlayerActivity
		 * gets code 3, BackPlayerActivity gets code -1. Offline taps do nothing, and every path
		 * returns true.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			SearchParam sp = (SearchParam) v.getTag();
			List<SearchParam> devs = new ArrayList<>();
			// Also refreshes selectedChannels from channelStates.
			selectedChannels = buildHistoryRecords();
			if (selectedChannels != null && selectedChannels.size() > 0)
			{
				devs.addAll(selectedChannels);
			}

			// 判断设备是否在线

			if (sp != null)
			{
				DeviceEntry deviceEntry = sp.getDevice();
				LOGIC_DEVICE_STATE device_state = logic.getDeviceState(deviceEntry.getDid());
				if (!device_state.online)
				{
					return true;
				} else
				{
					boolean isExist = false;
					// Same device means same did; a channel is added only once.
					for (SearchParam param : devs)
					{
						if (param.getDevice().getDid() == sp.getDevice().getDid() && param.getChannelNo() == sp.getChannelNo())
						{
							isExist = true;
							break;
						}
					}
					if (!isExist)
					{
						devs.add(sp);
					}
					Intent intent = new Intent();
					// Both player-start branches save the history of the played channels on a
					// worker thread.
					if (sourceActivity.equals("MainActivity"))
					{
						intent.setClass(DeviceManageActivityTwo.m_context, RealPlayerActivity.class);
						if (devs.size() > 0)
						{
							intent.putExtra("RealPlayer_devices", (Serializable) devs);
							final List<SearchParam> deviceList = new ArrayList<>();
							deviceList.addAll(devs);
							LogHelper.i("jhk_20161214", "设备管理跳转到实时预览 " + sourceActivity);
							new Thread()
							{
								@Override
								public void run()
								{
									super.run();
									saveHistoryRecords(deviceList);
								}
							}.start();
							DeviceManageActivityTwo.this.startActivity(intent);

						}
					} else if (sourceActivity.equals("RealPlayerActivity"))
					{
						intent.setClass(DeviceManageActivityTwo.m_context, RealPlayerActivity.class);
						intent.putExtra("fromMainActivity", fromMainActivity);
						if (devs.size() > 0)
						{
							intent.putExtra("RealPlayer_devices", (Serializable) devs);
							LogHelper.i("jhk_20161214", "通道选择跳转到实时预览 " + sourceActivity);
							final List<SearchParam> deviceList = new ArrayList<>();
							deviceList.addAll(devs);
							new Thread()
							{
								@Override
								public void run()
								{
									super.run();
									saveHistoryRecords(deviceList);
								}
							}.start();
							DeviceManageActivityTwo.this.setResult(3, intent);
							DeviceManageActivityTwo.this.finish();
						}

					} else if (sourceActivity.equals("BackPlayerActivity"))
					{
						if (devs.size() > 0)
						{
							intent.putExtra("AddChannelList", (Serializable) devs);
						}
						LogHelper.i("jhk_20170221", "远程回放 点击 通道 =====直接跳转");
						DeviceManageActivityTwo.this.setResult(-1, intent);
						DeviceManageActivityTwo.this.finish();
					}
					return true;
				}
			} else
			{
				return true;
			}
		}
	}

	private class DeleteClickListener implements View.OnClickListener
	{
		/**
		 * Channel of one favorite folder this check image toggles.
		 */
		DeviceEntry device;
		int channelIndex;
		String folderName;

		public DeleteClickListener(String folderName, DeviceEntry device, int channelIndex)
		{
			this.device = device;
			this.folderName = folderName;
			this.channelIndex = channelIndex;

		}


		@Override
		public void onClick(View v)
		{
			// Toggles folder_firmware_channel in channelKeyMap; if any channel of the folder is
			// then unchecked, the folder leaves deletedFavorites. Checking every channel does not
			// add the folder.
			if (channelKeyMap != null)
			{
				if (channelKeyMap.containsKey(folderName + "_" + device.getDeviceFirmware() + "_" + channelIndex))
				{
					channelKeyMap.remove(folderName + "_" + device.getDeviceFirmware() + "_" + channelIndex);
				} else
				{
					channelKeyMap.put(folderName + "_" + device.getDeviceFirmware() + "_" + channelIndex, folderName);
				}
				List<SearchParam> searchParams = channelsByFavorite.get(folderName);
				boolean isChecked = true;
				if (searchParams != null)
				{
					for (int i = 0; i < searchParams.size(); i++)
					{
						String key = folderName + "_" + searchParams.get(i).getDevice().getDeviceFirmware() + "_" + searchParams.get(i).getChannelNo();
						if (!channelKeyMap.containsKey(key))
						{
							isChecked = false;
							break;

						}
					}
				}

				if (!isChecked)
				{
					if (deletedFavorites.contains(folderName))
					{
						deletedFavorites.remove(folderName);
					}
				}

				LogHelper.i("jhk_20170221", "通道收藏夹 选中的收藏夹 个数 = " + deletedFavorites.size());
				LogHelper.i("jhk_20170221", "通道收藏夹 选中的收藏夹下的通道 个数 = " + channelKeyMap.size());
			}

			channelAdapter.notifyDataSetChanged();

		}

	}

	// 设备管理组点击事件
	private class GroupClickListener implements ExpandableListView.OnGroupClickListener
	{
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
		{
			// For player callers, records expanded group positions in AppConfig.selectedChannels
			// so onCreate can reopen them next time.
			boolean groupExpanded = parent.isGroupExpanded(groupPosition);
			LogHelper.i("jhk_20170405", "设备管理中的设备被点击了 groupExpanded = " + groupExpanded + "||i = " + groupPosition + "|| " + id);
			if (sourceActivity.equals("RealPlayerActivity") || sourceActivity.equals("BackPlayerActivity"))
			{
				if (!groupExpanded)
				{
					if (!AppConfig.selectedChannels.contains(groupPosition))
					{
						AppConfig.selectedChannels.add(groupPosition);
					}
				} else
				{
					if (AppConfig.selectedChannels.contains(groupPosition))
					{
						// indexOf is needed because remove(groupPosition) with an int would remove
						// by position, not by value.
						int index = AppConfig.selectedChannels.indexOf(groupPosition);
						AppConfig.selectedChannels.remove(index);
					}
				}
			}
			LogHelper.i("jhk_20170405", "保存展开的设备 =" + AppConfig.selectedChannels);

			// RemotePlayerActivity: the tapped device, the group view's tag, is returned with code
			// 5 only when online with multiPreview set; otherwise a toast explains why.
			if (sourceActivity.equals("RemotePlayerActivity"))
			{
				List<SearchParam> devs = new ArrayList<>();
				SearchParam sp = new SearchParam();
				sp.setDevice((DeviceEntry) v.getTag());
				devs.add(sp);
				Intent intent = new Intent();
				if (devs.size() > 0)
				{
					intent.putExtra("RemotePlayerActivity", (Serializable) devs);
				} else if (devs.size() <= 0)
				{
					LogHelper.i("jhk_20170105", "没有选择遥控器");
					return false;
				}

				LOGIC_DEVICE_STATE deviceState = new LOGIC_DEVICE_STATE();
				deviceState = logic.getDeviceState(sp.getDevice().getDid());
				if (!deviceState.online)
				{
					ToastUtils.showToastResource(R.string.alertMsg72);
					return false;
				} else if (deviceState.online && !deviceState.multiPreview)
				{
					ToastUtils.showToastResource(R.string.playerview_detailtext_devNoRemote);
					return false;
				} else
				{
					DeviceManageActivityTwo.this.setResult(5, intent);
					DeviceManageActivityTwo.this.finish();
					LogHelper.i("jhk_20170216", "那个页面跳转" + sourceActivity + "||" + groupPosition + "||" + id + "||uuid= " + devices.get(groupPosition).getUuid());
				}
			}
			// Returning false keeps the default expand and collapse.
			return false;
		}
	}

	// 设备管理设备点击事件
	private class ChildClickListener implements ExpandableListView.OnChildClickListener
	{
		/**
		 * Tap on a history row: only that row is used, and only when its device is online.
		 * RealPlayerActivity gets code 3 after history is saved and BackPlayerActivity code -1,
		 * and then this screen finishes for any caller. Unknown or offline devices give a toast.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			SearchParam sp = (SearchParam) v.getTag();
			List<SearchParam> devs = new ArrayList<>();
			if (sp != null)
			{
				DeviceEntry device = sp.getDevice();
				if (device != null)
				{
					int did = device.getDid();
					LOGIC_DEVICE_STATE device_state = logic.getDeviceState(did);
					if (device_state != null && device_state.online)
					{
						devs.add(sp);
					}
				}
			}
			Intent intent = new Intent();
			if (devs.size() > 0)
			{

				if (sourceActivity.equals("RealPlayerActivity"))
				{
					intent.setClass(DeviceManageActivityTwo.this, RealPlayerActivity.class);
					intent.putExtra("fromMainActivity", fromMainActivity);
					intent.putExtra("RealPlayer_devices", (Serializable) devs);
					final List<SearchParam> deviceList = new ArrayList<>();
					deviceList.addAll(devs);
					new Thread()
					{
						@Override
						public void run()
						{
							super.run();
							saveHistoryRecords(deviceList);
						}
					}.start();
					DeviceManageActivityTwo.this.setResult(3, intent);
				} else if (sourceActivity.equals("BackPlayerActivity"))
				{
					intent.putExtra("AddChannelList", (Serializable) devs);
					DeviceManageActivityTwo.this.setResult(-1, intent);
				}

				DeviceManageActivityTwo.this.finish();

			} else
			{
				ToastUtils.showToastResource(R.string.home_select_chn);
			}
			return true;
		}
	}

    /**
     * 设备与通道列表Adapter
     */
    private class DeviceExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Device list adapter: groups are devices and children their channels numbered from 1;
         * views are inflated anew on every call, and check marks come from selectedDevices2 and
         * channelStates.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getGroupCount() {
            return devices.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            //返回该设备的通道数
            String strChannelCount="0";
            // Child count is the device's address parsed as a number, so "4" gives four channels;
            // it is 0 for RemotePlayerActivity, for devices with port "0" when opened from a
            // player, and on any exception.
            try {
                strChannelCount = devices.get(groupPosition).getDeviceAddress();

                if(sourceActivity.equals("RemotePlayerActivity")){strChannelCount="0";}

                if(devices.get(groupPosition).getDevicePort().equals("0") && (sourceActivity.equals("RealPlayerActivity") || sourceActivity.equals("BackPlayerActivity"))){
                    strChannelCount="0";
                }
            }catch (Exception ex){
                ex.printStackTrace();
                strChannelCount="0";
            }
            int channelCount = MiscUtils.parseIntOrDefault(strChannelCount,0);
            return channelCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return devices.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The child object is just its index.
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View groupView = LayoutInflater.from(m_context).inflate(R.layout.activity_device_manage_deviselist_group_item, null);
            DeviceEntry de = devices.get(groupPosition);
            if (null != de) {
                groupView.setTag(de);
                //如果设备被选中，就改变含在channelStates集合当中
                boolean hasAll = false;
                // True when the device has at least one selected channel, which selects the
                // highlighted icon.
                if (deviceType == 0 && channelStates != null) {
                    String de_uuid = de.getUuid();
                    hasAll = channelStates.containsValue(de_uuid);
                }else if (deviceType == 1 && channelStates != null) {
                    String de_uuid = de.getDeviceId();
                    hasAll = channelStates.containsValue(de_uuid);
                }

                //在线离线图标UI
                ImageView img = (ImageView) groupView.findViewById(R.id.device_manage_devslist_cell_img);
                // Online icons depend on channel count (1 or more than 1) and on the highlight;
                // offline devices get the offline icon for their count.
                if(logic.getDeviceState(de.getDid()).online){//在线
                    if(MiscUtils.toIntOrDefault(de.getDeviceAddress(),0)== 1){
                        //单通道设备
                        if (hasAll) {
                            img.setImageResource(R.drawable.equipment1_p);//全选的设备图片与选择的单通道设备图片
                        } else {
                            img.setImageResource(R.drawable.equipment1);
                        }
                    }else if(MiscUtils.toIntOrDefault(de.getDeviceAddress(),0)> 1){
                        //多通道设备
                        if (hasAll) {
                            img.setImageResource(R.drawable.equipment2_p);
                        } else {
                            img.setImageResource(R.drawable.equipment2);
                        }
                    }
                }else{//不在线
                    if(MiscUtils.toIntOrDefault(de.getDeviceAddress(),0)> 1){
                        img.setImageResource(R.drawable.equipment2_unline);
                    }else{
                        img.setImageResource(R.drawable.equipment1_unline);
                    }
                }


                //设备名称UI
                TextView txt = (TextView) groupView.findViewById(R.id.device_manage_devslist_cell_txtlabel);

                //设备脚本/MAC地址UI
                TextView detail = (TextView) groupView.findViewById(R.id.device_manage_devslist_cell_detaillabel);

                txt.setText(de.getDeviceFirmware());
                // Detail line by entry type: 0 shows the MAC, 1 the uuid, 2 the domain.
                if (de.getDeviceType() == 0) {
                    detail.setText(de.getDeviceMac());
                } else if (de.getDeviceType() == 1) {
                    detail.setText(de.getUuid());
                } else if (de.getDeviceType() == 2) {
                    detail.setText(de.getDomain());
                }

                ImageView selectadd = (ImageView) groupView.findViewById(R.id.device_manage_devslist_item_select);
                // The check image stores the group position and toggles the whole device through
                // DeviceSelectClickListener.
                if (!editMode) {
                    //在编辑状态下不显示
                    selectadd.setTag(groupPosition);
                    selectadd.setOnClickListener(new DeviceSelectClickListener(de.getUuid(),de.getDeviceId(),
                            MiscUtils.parseIntOrDefault(de.getDeviceAddress(),0)));

                } else {
                    selectadd.setVisibility(View.GONE);
                }

                //远程回放页面下,没有进入监控按钮。
                if(sourceActivity.equals("RemotePlayerActivity")){
                    selectadd.setVisibility(View.GONE);

                    //非远程回放界面。
                }else{
                    Boolean added = false;
                    // Checked when the device is fully selected in selectedDevices2.
                    if (deviceType == 0 && selectedDevices2 != null) {
                        if (selectedDevices2.contains(de.getUuid())) {
                            added = true;
                        }
                    } else {
                        if (selectedDevices2.contains(de.getDeviceId())) {
                            added = true;
                        }
                    }

                    if(logic.getDeviceState(de.getDid()).online){//在线
                        if (added) {
                            selectadd.setImageResource(R.drawable.check1_c);
                        } else {
                            selectadd.setImageResource(R.drawable.check2);
                        }

                        if(sourceActivity.equals("RealPlayerActivity")){
                            selectadd.setClickable(true);//可点击
                        }

                    } else {//不在线
                        if (added) {
                            selectadd.setImageResource(R.drawable.check1_c);
                        } else {
                            selectadd.setImageResource(R.drawable.check2);
                        }

                        // For player callers an offline device's check cannot be tapped and shows
                        // check1.
                        if (sourceActivity.equals("RealPlayerActivity") || sourceActivity.equals("BackPlayerActivity")){
                            selectadd.setClickable(false);//不能点击
                            selectadd.setImageResource(R.drawable.check1);
                        }
                    }
                }


                // The settings button is hidden for callers other than MainActivity; its tag is
                // the did DeviceSettingClickListener reads.
                View setting = groupView.findViewById(R.id.device_manage_devslist_item_setting);

                if(!sourceActivity.equals("MainActivity")){
                    setting.setVisibility(View.INVISIBLE);
                }

                setting.setTag(de.getDid());
                setting.setOnClickListener(new DeviceSettingClickListener());

            }
            return groupView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            SearchParam sp = new SearchParam();
            // Channels are numbered from 1, so child 0 is channel 1 with key uuid_1 or deviceId_1.
            int channel = childPosition + 1;
            int channelCount = MiscUtils.toIntOrDefault(devices.get(groupPosition).getDeviceAddress(),0);//该设备最多通道数
            String uuid = null;
            String deviceId = null;

            if(deviceType==0){
                uuid = devices.get(groupPosition).getUuid();
            }else {
                deviceId = devices.get(groupPosition).getDeviceId();
            }

            // A fresh row on every call; the SearchParam tag is what ChannelPlayListener reads.
            View channelView = LayoutInflater.from(m_context).inflate(R.layout.layout_home_deviceslist_channels_cell, null);
            TextView channelTxt = (TextView) channelView.findViewById(R.id.home_devslist_channel_cell_txtlabel);
            channelTxt.setText(m_context.getString(R.string.home_chn) + " " + channel);
            sp.setChannelNo(channel);
            sp.setDevice(devices.get(groupPosition));
            channelView.setTag(sp);
            String thumbnailPath = "";
            if (deviceType == 0 && uuid != null) {
                thumbnailPath = ThumbnailStore.getThumbnailPathByName(uuid, channel); // 通道缩略图
            } else if (deviceType == 1 && deviceId != null) {
                thumbnailPath = ThumbnailStore.getThumbnailPath(MiscUtils.parseIntOrDefault(deviceId,0), channel);
            }
            ImageView channelImg = (ImageView) channelView.findViewById(R.id.home_devslist_channel_cell_img);
            // Thumbnail of this channel, shown when the file exists.
            if (thumbnailPath != null && new File(thumbnailPath).exists()) {
                Bitmap bitmap = BitmapUtils.loadBitmap(thumbnailPath, DeviceManageActivityTwo.this);
                channelImg.setImageBitmap(bitmap);
            }
            ImageView selectImg = (ImageView) channelView.findViewById(R.id.home_devslist_channel_cell_select_img);//第二视图层
            if (editMode) {
                selectImg.setVisibility(View.INVISIBLE);
            } else {
                selectImg.setVisibility(View.VISIBLE);
                // The channel count lets the listener decide whether the device became fully
                // selected.
                selectImg.setOnClickListener(new AddChannelClickListener(uuid, deviceId,channel, channelCount));
            }

            Boolean added = false;
            if (deviceType == 0 && channelStates != null) {
                String keyTemp = uuid + "_" + channel;
                added = channelStates.containsKey(keyTemp);
            } else if (deviceType == 1 && channelStates != null) {
                String keyTemp = deviceId + "_" + channel;
                added = channelStates.containsKey(keyTemp) ? true : false;
            }

            if (added) {
                selectImg.setImageResource(R.drawable.check1_c);
            } else {
                DeviceEntry de = devices.get(groupPosition);
                if(logic.getDeviceState(de.getDid()).online){
                    selectImg.setImageResource(R.drawable.check2);
                    LogHelper.i("jhk_20171220", "设备在线");

                }else{
                    selectImg.setImageResource(R.drawable.check2);
                    LogHelper.i("jhk_20171220", "设备不在线");
                }
            }

            return channelView;
        }

    }

    /**
     * Whole-device check. If the device is fully selected it removes channel keys 1..count and the
     * device; otherwise it adds the device and puts every key with the device key as value, so a
     * count of 3 for abc puts abc_1, abc_2 and abc_3.
     */
    private class DeviceSelectClickListener implements View.OnClickListener {
        String uuid = null;
        String deviceid = null;
        int chnCount = 0;

        public DeviceSelectClickListener(String uuid, String deviceid,int channelCount) {
            this.uuid = uuid;
            this.deviceid = deviceid;
            this.chnCount = channelCount;
        }

        @Override
        public void onClick(View v) {

            LogHelper.i("jhk_20170221","设备全选按钮被点击");

            // A missing key for the current device type does nothing.
            if (deviceType == 0 && uuid == null) {
                return;
            }
            if (deviceType == 1 && deviceid == null) {
                return;
            }



            if(deviceType == 0 && selectedDevices2 != null && channelStates != null){//手机监控添加全选

                if (selectedDevices2.contains(uuid)) { //点击时，选取了uuid则清除所有的通道
                    for (int i = 1; i <= chnCount; i++) {
                        if (channelStates.containsKey(uuid + "_" + i)) {
                            channelStates.remove(uuid + "_" + i);
                        }
                    }
                    selectedDevices2.remove(uuid);

                    LogHelper.i("jhk_20170221","移除设备通道,选中的通道 还有="+channelStates.size());
                    LogHelper.i("jhk_20170221","移除设备,选中的设备 还有="+selectedDevices2.size());

                } else {
                    selectedDevices2.add(uuid);

                    //如果元素含有(key相同的元素，保留value)
                    for (int i = 1; i <= chnCount; i++) {

                        // Removing before putting moves an existing key to the end of the
                        // LinkedHashMap's iteration order, which buildHistoryRecords follows.
                        if (channelStates.containsKey(uuid + "_" + i)) {
                            channelStates.remove(uuid + "_" + i);
                            channelStates.put(uuid + "_" + i,uuid);
                        } else {
                            channelStates.put(uuid + "_" + i, uuid);
                        }

                    }

                    LogHelper.i("jhk_20170221","添加设备通道,选中的通道 还有="+channelStates.size());
                    LogHelper.i("jhk_20170221","添加设备,选中的设备 还有="+selectedDevices2.size());
                }


            }else if(deviceType == 1 && selectedDevices2 != null){//远程回放添加全选

                if (selectedDevices2.contains(deviceid)) { //点击时，选取了uuid则清除所有的通道
                    for (int i = 1; i <= chnCount; i++) {
                        if (channelStates.containsKey(deviceid + "_" + i)) {
                            channelStates.remove(deviceid + "_" + i);
                        }
                    }
                    selectedDevices2.remove(deviceid);

                    LogHelper.i("jhk_20170221","移除设备通道,选中的通道 还有="+channelStates.size());
                    LogHelper.i("jhk_20170221","移除设备,选中的设备 还有="+selectedDevices2.size());

                } else {
                    selectedDevices2.add(deviceid);

                    //如果元素含有(key相同的元素，保留value)
                    for (int i = 1; i <= chnCount; i++) {

                        if (channelStates.containsKey(deviceid + "_" + i)) {
                            channelStates.remove(deviceid + "_" + i);
                            channelStates.put(deviceid + "_" + i,deviceid);
                        } else {
                            channelStates.put(deviceid + "_" + i, deviceid);
                        }

                    }

                    LogHelper.i("jhk_20170221","添加设备通道,选中的通道 还有="+channelStates.size());
                    LogHelper.i("jhk_20170221","添加设备,选中的设备 还有="+selectedDevices2.size());
                }
            }

            deviceAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Single channel check. It toggles deviceKey_channel in channelStates; a device that was fully
     * selected leaves selectedDevices2, otherwise it joins when channels 1..count are all
     * selected. With a count of 2 and abc_1 already set, tapping channel 2 adds abc_2 and then
     * abc.
     */
    private class AddChannelClickListener implements View.OnClickListener {
        String uuid = null;
        String deviceid = null;
        int channel;
        int channelCount;

        public AddChannelClickListener(String uuid, String deviceid,
                                       int channel, int channelCount) {
            this.uuid = uuid;
            this.deviceid = deviceid;
            this.channel = channel;
            this.channelCount = channelCount;
        }

        @Override
        public void onClick(View v) {

            LogHelper.i("jhk_20170221","设备通道被点击");

            if (deviceType == 0 && uuid == null) {
                return;
            }
            if (deviceType == 1 && deviceid == null) {
                return;
            }

            if(deviceType==0 && channelStates != null){//手机监控选择单个通道

                String keyTemp = uuid + "_" + channel;

                if(channelStates != null && channelStates.containsKey(keyTemp)){
                    channelStates.remove(keyTemp);
                }else if(channelStates != null && !channelStates.containsKey(keyTemp)){
                        channelStates.put(keyTemp,uuid);
                }

                if(selectedDevices2.contains(uuid)){//如果uuid在，则在里面移除掉
                    try{
                        selectedDevices2.remove(uuid);
                    }catch(Exception ex){
                        ex.printStackTrace();
                        LogHelper.e("jhk", "选中设备移除的时候出错 ----DeviceManageActivityTwo----627");
                    }
                }else { //如果uuid不在，就都都单通道设备列表中把uuid加上
                    //单纯的单通道选择这种方式无法判断是全选还是单通道
                    // 要判断所有通道是否被包含
                    boolean flag = true;
                    // Every channel must be present; the loop runs to the end without breaking,
                    // which gives the same result.
                    for(int i=1; i<=channelCount;i++){
                        if(!channelStates.containsKey(uuid+"_"+i)){
                            flag = false;
                        }
                    }
                    if(flag){
                        selectedDevices2.add(uuid);
                    }
                }

                LogHelper.i("jhk_20170221","选中的通道 还有="+channelStates.size());
                LogHelper.i("jhk_20170221","选中的设备 还有="+selectedDevices2.size());


            }else if(deviceType==1 && channelStates != null){//远程回放选择单个通道

                String keyTemp = deviceid + "_" + channel;

                if(channelStates != null && channelStates.containsKey(keyTemp)){
                    channelStates.remove(keyTemp);
                }else if(channelStates != null && !channelStates.containsKey(keyTemp)){
                    channelStates.put(keyTemp,deviceid);
                }

                if(selectedDevices2.contains(deviceid)){//如果uuid在，则在里面移除掉
                    try{
                        selectedDevices2.remove(deviceid);
                    }catch(Exception ex){
                        ex.printStackTrace();
                        LogHelper.e("jhk", "选中设备移除的时候出错 ----DeviceManageActivityTwo----627");
                    }
                }else { //如果uuid不在，就都都单通道设备列表中把uuid加上
                    //单纯的单通道选择这种方式无法判断是全选还是单通道
                    // 要判断所有通道是否被包含
                    boolean flag = true;
                    for(int i=1; i<=channelCount;i++){
                        if(!channelStates.containsKey(deviceid+"_"+i)){
                            flag = false;
                        }
                    }
                    if(flag){
                        selectedDevices2.add(deviceid);
                    }
                }

                LogHelper.i("jhk_20170221","选中的通道 还有="+channelStates.size());
                LogHelper.i("jhk_20170221","选中的设备 还有="+selectedDevices2.size());

            }
            deviceAdapter.notifyDataSetChanged();
        }
    }

    // 当前页面点击事件监听
    private class RefreshClickListener implements View.OnClickListener {
        /**
         * Navigation bar handler chosen by view tag: 1 is back, with the same results as the back
         * key, and 2 is the right button.
         */
        @Override
        public void onClick(View v) {
            switch (MiscUtils.toIntOrDefault(v.getTag(), 0)) {
                case 1: // 返回
                    if (sourceActivity.equals("RealPlayerActivity")) {
                        Intent intent = new Intent();
                        intent.setClass(DeviceManageActivityTwo.this, RealPlayerActivity.class);
                        intent.putExtra("fromMainActivity", fromMainActivity);
                        if (selectedChannels != null && selectedChannels.size() > 0) {
                            intent.putExtra("RealPlayer_devices", (Serializable) selectedChannels);
                        }
                        setResult(1, intent);
                        LogHelper.i("dev_20170221", "通道选择返回实时预览");
                    } else if (sourceActivity.equals("BackPlayerActivity")) {
                        List addChannelList = (List) getIntent().getSerializableExtra("AddChannelActivity");
                        Intent intent = new Intent();
                        intent.putExtra("AddChannelList", (Serializable) addChannelList);
                        setResult(RESULT_OK, intent);
                    } else if (sourceActivity.equals("MainActivity")) {
                        LogHelper.i("dev_20170221", " 设备管理 返回 到主页");
                    } else if (sourceActivity.equals("RemotePlayerActivity")) {
                        setResult(5);
                    }
                    finish();
                    break;
                // Right button. From MainActivity it acts on the current page: 0 deletes the fully
                // selected devices, 1 deletes favorite selections, others do nothing. From other
                // callers it acts on selectedTabId: the device tab adds selected channels to a
                // folder, the favorites tab deletes, the history tab adds checked rows to a
                // folder.
                case 2://删除或添加收藏夹
                    //主页设备管理
                    if (sourceActivity.equals("MainActivity")) {
                        int tabPosition = -1;
                        if (viewPager != null) {
                            try {
                                tabPosition = viewPager.getCurrentItem();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        LogHelper.i("dev_20170221", "删除按钮 currentItem =" + tabPosition);
                        switch (tabPosition) {
                            case -1:
                                LogHelper.i("dev_20170221 ", "获取页面id失败");
                                break;
                            case 0://设备列表，点击了删除。删除选择的设备
                                LogHelper.i("dev_20170221 ", "删除设备列表中的设备");
                                // selectedDevices becomes the fully selected devices; partly
                                // selected ones are not deleted. Cloud devices go through
                                // confirmUnregister and local ones through confirmDelete.
                                selectedDevices = getSelectedDevices();
                                LogHelper.i("dev_20161208", "选中的设备数量=" + selectedDevices.size());
                                if (selectedDevices == null || selectedDevices.size() <= 0) {
                                    ToastUtils.showToastResource(R.string.alertMsg60);
                                } else {
                                    if (deviceType == 0) {
                                        confirmUnregister();
                                    } else {
                                        confirmDelete();
                                    }
                                }
                                break;
                            case 1://通道收藏夹。删除收藏夹
                                //提示没有选中收藏夹。
                                if (channelKeyMap.size() < 1 && deletedFavorites.size() < 1) {
                                    ToastUtils.showToastResource(R.string.home_select_chn);
                                    return;
                                } else {

                                    showDeleteFavoriteDialog();
                                    LogHelper.i("dev_20170221 ", "删除通道收藏夹中的设备");
                                }
                                break;
                        }
                    } else if (!sourceActivity.equals("MainActivity") && tabLayouts != null) {
                        // 非主页进入时执行的逻辑。
                        if (selectedTabId == R.id.home_device_manage_layout01) {//通道列表页面
                            if (channelStates == null || channelStates.size() <= 0) {
                                ToastUtils.showToastResource(R.string.home_select_chn);
                            } else {
                                selectedChannels = buildHistoryRecords();
                                if (selectedChannels != null) {
                                    OperationLogger.report(OperationType.DEVICE_FAV_CHN);
                                    showAddFavoriteDialog(selectedChannels);
                                }
                            }
                        } else if (selectedTabId == R.id.home_device_manage_layout03) {//通道收藏夹
                            LogHelper.i("dev_20170519 ", "通道选择页面，收藏夹 编辑按钮");
                            //提示没有选中收藏夹。
                            if (channelKeyMap.size() < 1 && deletedFavorites.size() < 1) {
                                ToastUtils.showToastResource(R.string.home_select_chn);
                                return;
                            } else {
                                showDeleteFavoriteDialog();
                                LogHelper.i("dev_20170221 ", "删除通道收藏夹中的设备");
                            }
                        } else if (selectedTabId == R.id.home_device_manage_layout05) {//历史记录
                            LogHelper.i("dev_20170519 ", "通道选择页面，历史记录 添加收藏夹按钮");
                            if (favoriteSelection == null || favoriteSelection.size() <= 0) {
                                ToastUtils.showToastResource(R.string.home_select_chn);
                            } else {
                                historyChannels = getSelectedHistory();
                                if (historyChannels != null && historyChannels.size() > 0) {
                                    OperationLogger.report(OperationType.DEVICE_FAV_CHN);
                                    showAddFavoriteDialog(historyChannels);
                                }
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Drop-down list of folder names for the add-favorite dialog; the entry equal to selectedName
     * is drawn white on blue, and each row is inflated anew so one row's highlight never carries
     * over to another.
     */
    public class DeviceBaseAdapter extends BaseAdapter {
        List<String> dates = new ArrayList<>();
        String selectedName;

        public DeviceBaseAdapter(List<String> dates, String selectedName) {
            this.dates = dates;
            this.selectedName = selectedName;
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(DeviceManageActivityTwo.m_context)
                    .inflate(R.layout.add_favorites_item, null);
            TextView textView = (TextView) convertView
                    .findViewById(R.id.add_favorites_item_tv);
            String favoritesName = dates.get(position);
            textView.setText(dates.get(position));
            if (selectedName != null && favoritesName != null && selectedName.equals(favoritesName)) {
                textView.setTextColor(Color.rgb(255, 255, 255));
                textView.setBackgroundColor(Color.rgb(0, 160, 234));
            }
            return convertView;
        }

    }


    private class PlayAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Dispatches floating buttons by id: play buttons go to startPlayback with their id,
            // add-favorite needs a device-page selection, and add-device opens the screen for the
            // current device type.
            switch (v.getId()) {
                case R.id.home_devslist_play://通道列表悬浮按钮点击监听
                    startPlayback(R.id.home_devslist_play);
                    break;
                case R.id.home_devslist_play_01:
                    startPlayback(R.id.home_devslist_play_01);
                    break;
                case R.id.device_manage_chnfavorites_paly: //收藏夹点击播放
                    LogHelper.i("dev_20170221", "通道收藏夹 播放按钮");
                    startPlayback(R.id.device_manage_chnfavorites_paly);
                    break;
                case R.id.device_manage_history_play://历史记录播放按钮
                    LogHelper.i("dev_20170221", "历史记录 播放按钮");
                    startPlayback(R.id.device_manage_history_play);
                    break;
                case R.id.home_devslist_addchanfavorite://添加收藏夹
                    LogHelper.i("dev_20170221", "设备列表页面。通道收藏夹按钮");
                    if (channelStates == null || channelStates.size() <= 0) {
                        ToastUtils.showToastResource(R.string.home_select_chn);
                    } else {
                        selectedChannels = buildHistoryRecords();
                        if (selectedChannels != null) {
                            OperationLogger.report(OperationType.DEVICE_FAV_CHN);
                            showAddFavoriteDialog(selectedChannels);
                        }
                    }
                    LogHelper.i("dev_20170221", "设备列表页面 通道收藏夹按钮");
                    break;
                case R.id.home_devslist_adddev://添加设备
                    LogHelper.i("dev_20170221", "设备列表页面 添加设备按钮");
                    Intent addIntent = new Intent();
                    if (deviceType == 0) {
                        addIntent.setClass(DeviceManageActivityTwo.this, AddP2PDeviceActivity.class);
                    } else {
                        addIntent.setClass(DeviceManageActivityTwo.this, AddDevicesActivityNew.class);
                    }
                    // Request code 2; onActivityResult reacts to result code 2.
                    startActivityForResult(addIntent, 2);
                    break;
            }
        }

    }

    /**
     * Tab click: ignores the current tab, moves the pager to the page whose tab has this id, then
     * highlights the tab and repeats the page work the swipe listener does; the history tab also
     * reloads history records before opening groups.
     */
    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (selectedTabId == v.getId()) {
                LogHelper.i("dev_20170221 ", "重复点击 不执行");
                return;
            }
            selectedTabId = v.getId();
            if (pageViews != null && pageViews.size() > 0) {
                for (int i = 0; i < tabLayouts.size(); i++) {
                    if (selectedTabId == tabLayouts.get(i).getId()) {
                        viewPager.setCurrentItem(i);
                        LogHelper.i("dev_20170221", "当前设置的viewPage游标位置 = " + i);
                    }
                }
            }
            switch (v.getId()) {
                case R.id.home_device_manage_layout01: //设备列表
                    selectTab(allTabText, allTabIcon);
                    if (sourceActivity.equals("RealPlayerActivity")) {
                        navigationBar.getBtn_right().setVisibility(View.VISIBLE);
                        navigationBar.getBtn_right().setImageResource(R.drawable.common_navi_btnright_addfav);
                    }
                    LogHelper.i("dev_20170221 ", "设备列表" + viewPager.getCurrentItem() + "页卡游标");
                    break;

                case R.id.home_device_manage_layout03://通道收藏夹
                    selectTab(chanFavTabText, chanFavTabIcon);
                    if (sourceActivity.equals("RealPlayerActivity")) {// 实时预览进入时，右侧按钮为删除
                        navigationBar.getBtn_right().setVisibility(View.VISIBLE);
                        navigationBar.getBtn_right().setImageResource(R.drawable.delete_white);
                    }
                    // 过滤掉设备管理中被删除的通道收藏夹
                    if (!sourceActivity.equals("MainActivity")) {
                        // Same reopen-and-prune pass over AppConfig.channelIndexMap as
                        // PageChangeListener.
                        Map<String, Integer> configMap = AppConfig.channelIndexMap;
                        if (configMap != null && favoriteFolders != null) {
                            Iterator<Map.Entry<String, Integer>> iterator = configMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, Integer> entry = iterator.next();
                                String collection = entry.getKey();
                                if (entry.getValue() == deviceType) {// 确定了设备类型
                                    Boolean hasChangeName = false;
                                    for (int f = 0; f < favoriteFolders.size(); f++) {
                                        String newCollection = favoriteFolders.get(f).getFavorname2();
                                        if (newCollection.equals(collection)) {
                                            hasChangeName = true;
                                            // 将当前收藏夹进行展开
                                            channelList.expandGroup(f);
                                            break;
                                        }
                                    }
                                    if (!hasChangeName) {
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                    }
                    loadFavoriteFolders();
                    channelAdapter.notifyDataSetChanged();
                    LogHelper.i("dev_20170221 ", "通道收藏夹" + viewPager.getCurrentItem() + "页卡游标");
                    break;

                case R.id.home_device_manage_layout05://历史记录
                    selectTab(editTabText, editTabIcon);
                    if (sourceActivity.equals("RealPlayerActivity")) {
                        navigationBar.getBtn_right().setVisibility(View.VISIBLE);
                        navigationBar.getBtn_right().setImageResource(R.drawable.common_navi_btnright_addfav);
                    }
                    loadHistoryRecords();
                    // Same rule as the swipe listener: opens the first two groups when more than
                    // two exist and the first when exactly two.
                    int historyGroupCount = historyAdapter.getGroupCount();
                    if (historyGroupCount > 2) {
                        historyList.expandGroup(0);
                        historyList.expandGroup(1);
                    } else if (historyGroupCount > 1) {
                        historyList.expandGroup(0);
                    }
                    LogHelper.i("dev_20170221", "历史纪录" + viewPager.getCurrentItem() + "页卡游标");
                    break;
            }
        }

    }
}
