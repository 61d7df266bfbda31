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

/**
 * Device management screen. The Handlers below run on the thread that created them and keep the
 * in-memory selection and favourite maps in step with the device databases after a delete or a
 * refresh.
 */
public class DeviceManageActivityTwo extends BaseActivity {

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
    private PullToRefreshExpandableListView deviceListView;

    private DeviceExpandableAdapter deviceAdapter;

    private List<com.valbevan.vssmobile.model.DeviceEntry> deviceList = new ArrayList<>();//普通设备
    private List<com.valbevan.vssmobile.model.DeviceEntry> selectedDevices = new ArrayList<>();//选中的设备
    private List<String> selectedDeviceIds = new ArrayList<>();//选中
    private List<com.valbevan.vssmobile.model.DeviceChannel> channels = new ArrayList<>();
    private List<com.valbevan.vssmobile.model.DeviceChannel> selectedChannels = new ArrayList<>();
    /**
     * LinkedHashMap keeps keys in insertion order. In selectedChannelMap, keys take the form
     * id_channelNumber, for example "abc_1".
     */
    HashMap<String, String> channelMap = new LinkedHashMap<>();
    HashMap<String, String> selectedChannelMap = new LinkedHashMap<>();
    private HashMap<String, String> groupDeviceMap = new LinkedHashMap<>();

    private Logic logic;


    //  播放按钮
    private PlayAddClickListener playAddClickListener;
    private FrameLayout firstPageFrame, secondPageFrame, thirdPageFrame;
    private TextView firstTabText, secondTabText, thirdTabText;
    private LinearLayout firstTabLayout, secondTabLayout, thirdTabLayout;
    private ImageView firstTabImage, secondTabImage, thirdTabImage;
    private com.valbevan.vssmobile.utils.PreferenceUtil preferenceUtil;
    private FloatingActionsMenu floatingMenu;
    private FloatingActionButton firstActionButton, secondActionButton, thirdActionButton, fourthActionButton, fifthActionButton, sixthActionButton;
    private ExpandableListView secondPageListView, thirdPageListView;
    private ChannelFavoriteAdapter channelFavoriteAdapter;
    private ChannelExpandableAdapter channelExpandableAdapter;
    private com.valbevan.vssmobile.database.FavorChaDBManager favorChaDBManager;
    private List<com.valbevan.vssmobile.model.Channel> channelItems = new ArrayList<>();
    private List<com.valbevan.vssmobile.model.FavorNameInfo> favorNameInfos = new ArrayList<>();
    HashMap<String, List<com.valbevan.vssmobile.model.DeviceChannel>> groupChannelMap = new HashMap<>();
    List<String> favorGroupNames = new ArrayList<>();
    private HashMap<String, String> favoriteKeyMap = new LinkedHashMap<>();
    List<String> groupNames = new ArrayList<>();
    private List<com.valbevan.vssmobile.model.HistoryInfo> historyInfos = new ArrayList<>();
    private List<String> historyDates = new ArrayList<>();
    HashMap<String, List<com.valbevan.vssmobile.model.HistoryInfo>> historyMap = new HashMap<>();
    HashMap<String, com.valbevan.vssmobile.model.DeviceChannel> channelInfoMap = new LinkedHashMap<>();
    List<String> channelKeys = new ArrayList<>();
    private List<com.valbevan.vssmobile.model.DeviceChannel> checkedChannels = new ArrayList<>();

    private RefreshClickListener refreshClickListener;


    /**
     * The touch is consumed only when the floating menu is open. The first touch then just
     * collapses the menu and is not passed on to the view underneath.
     */
    private class CollapseTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (floatingMenu != null) {
                boolean isExpand = floatingMenu.isExpanded();
                if (isExpand) {
                    floatingMenu.collapse();
                    com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170216", "收起 " + isExpand);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The clicked view's tag must hold an Integer device key, because the cast unboxes it. A value
     * of -1 means there is no device, and nothing is opened.
     */
    private class DeviceSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "设备设置按钮被点击");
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
     * what == 0 means success, and msg.obj must then be the deleted DeviceEntry. Any other value
     * only shows the failure toast.
     */
    private Handler deleteDeviceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                com.valbevan.vssmobile.model.DeviceEntry f = (com.valbevan.vssmobile.model.DeviceEntry) msg.obj;

                // Cloud devices are removed by uuid. Local devices are removed by numeric id,
                // which becomes -1 when the id is not a number.
                if (deviceType == 0) {//云设备
                    com.valbevan.vssmobile.database.P2pDeviceDatabase.getInstance(m_context).removeDevice(f.getUuid());
                } else {
                    com.valbevan.vssmobile.database.DeviceInfoDao.deleteDevice(com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(f.getDeviceId(), -1));
                }
                // The list is reloaded before the selection maps are cleaned. The adapter is
                // notified only after both are done.
                loadDevices();
                if (selectedDevices != null && groupDeviceMap != null && favoriteKeyMap != null) {
                    // This loop goes over every device still in selectedDevices, not only the one
                    // just deleted. Entries for all of them are dropped from both maps.
                    for (int i = 0; i < selectedDevices.size(); i++) {
                        // Removal goes through the iterator because changing the map directly
                        // while iterating its key set throws ConcurrentModificationException.
                        Iterator<String> it = groupDeviceMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = groupDeviceMap.get(key);
                            // Values in groupDeviceMap are cloud uuids when deviceType is 0 and
                            // local device ids when it is 1.
                            if (deviceType == 0 && value.equals(selectedDevices.get(i).getUuid())) {
                                it.remove();
                            } else if (deviceType == 1 && value.equals(selectedDevices.get(i).getDeviceId())) {
                                it.remove();
                            }
                        }
                        Iterator<String> it2 = favoriteKeyMap.keySet().iterator();
                        while (it2.hasNext()) {
                            String key = it2.next();
                            // Keys in favoriteKeyMap must contain at least one "_". Only the
                            // second segment is compared with the firmware value, and a key with
                            // no "_" throws ArrayIndexOutOfBoundsException here.
                            String[] strs = key.split("_");
                            if (strs[1].equals(selectedDevices.get(i).getDeviceFirmware())) {
                                it2.remove();
                            }
                        }
                    }
                }
                if (deviceType == 0 && selectedDevices != null) {// 删除了设备
                    //删除设备的同时，删除选中的设备目录及通道
                    for (int i = selectedDevices.size() - 1; i >= 0; i--) {
                        if (selectedDevices.get(i).getUuid().equals(f.getUuid())) {
                            selectedDevices.remove(i);
                            if (selectedDeviceIds.contains(f.getUuid())) {
                                selectedDeviceIds.remove(f.getUuid());
                            }
                            com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备还有 =" + selectedDevices.size());
                            break;
                        }
                    }

                    // Channels are numbered from 1 up to the number parsed from
                    // getDeviceAddress(). If that value is not numeric it falls back to 0 and
                    // nothing is removed. For example, "4" removes uuid_1 through uuid_4.
                    for (int i = 1; i <= com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(f.getDeviceAddress(), 0); i++) {
                        // Cloud devices key their channels by uuid here. The local-device branch
                        // further down keys them by device id.
                        if (selectedChannelMap.containsKey(f.getUuid() + "_" + i)) {
                            selectedChannelMap.remove(f.getUuid() + "_" + i);
                        }
                    }
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备的通道还有 =" + selectedChannelMap.size());


                }
                // 删除设备时，删除推送开关缓存表的数据
                com.valbevan.vssmobile.database.PushSwitchDatabase.getInstance(m_context).deleteByDeviceSn(f.getUuid());
                deviceAdapter.notifyDataSetChanged();
                com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.toast_delete_success);
            } else {
                com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.toast_delete_failed);
            }

        }
    };

    /**
     * A result from deleteDeviceByIdHandler is only finished off (dialog dismissed, toast shown,
     * list reloaded) when this is 0.
     */
    int pendingDeleteCount = 0;
    private Handler deleteDeviceByIdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String, and it is matched against getDeviceId() in both branches.
            // If no selected device matches, the handler returns early, before the
            // pendingDeleteCount check, so the progress dialog is not dismissed.
            final String uuid = (String) msg.obj;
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
                    // Database cleanup runs on a plain background thread. The in-memory cleanup
                    // below goes ahead without waiting for it, and the thread reads deviceType
                    // when it runs, not when it is started.
                    new Thread() {

                        @Override
                        public void run() {
                            com.valbevan.vssmobile.database.RealPlayInfoDBManager.deleteLocalByDjLsh(uuid);
                            // The same id string is parsed as int in some calls and as long in
                            // others. Both fall back to -1 when it is not numeric.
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
                    if (selectedDevices != null && groupDeviceMap != null && favoriteKeyMap != null) {
                        Iterator<String> it = groupDeviceMap.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = groupDeviceMap.get(key);
                            if (value.equals(f.getDeviceId())) {
                                it.remove();
                            }
                        }
                        Iterator<String> it2 = favoriteKeyMap.keySet().iterator();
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
                        if (selectedChannelMap.containsKey(f.getDeviceId() + "_" + i)) {
                            selectedChannelMap.remove(f.getDeviceId() + "_" + i);
                        }
                    }
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备的通道还有 =" + selectedChannelMap.size());

                    // 删除内存中的Device数据
                    for (int i = selectedDevices.size() - 1; i >= 0; i--) {
                        if (selectedDevices.get(i).getDeviceId().equals(uuid)) {
                            selectedDevices.remove(i);
                            if (selectedDeviceIds.contains(uuid)) {
                                selectedDeviceIds.remove(uuid);
                            }
                            break;
                        }
                    }
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备还有 =" + selectedDevices.size());
                } else {// 云设备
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
                    // If the deleted cloud device is the globally selected one, the selection is
                    // reset to "" so it no longer points at a removed device.
                    if (f.getUuid().equals(com.valbevan.vssmobile.utils.GlobalData.selectedCloudUuid)) {//如果删除的这个云设备刚好是选中的
                        // 清空当前设备
                        com.valbevan.vssmobile.utils.GlobalData.selectedCloudUuid = "";
                    }
                    final com.valbevan.vssmobile.model.DeviceEntry entry = f;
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
                            // The upload flags are set before uploadDatabase() is called, on the
                            // same background thread.
                            if (deviceType == 0) {
                                com.valbevan.vssmobile.utils.GlobalData.needUploadFavorite = true;
                                com.valbevan.vssmobile.utils.GlobalData.needUploadChannel = true;
                                com.valbevan.vssmobile.utils.GlobalData.needUploadHistory = true;
                                com.valbevan.vssmobile.utils.LogHelper.i("jhk_20161130", "通道收藏夹数据库上传-删除操作");
                                uploadDatabase();
                            }
                        }
                    }.start();

                    //删除数据后，同步清理通道收藏相关的数据源
                    if (selectedDevices != null && groupDeviceMap != null && favoriteKeyMap != null) {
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
                            Iterator<String> it2 = favoriteKeyMap.keySet().iterator();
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
                        for (int i = selectedDevices.size() - 1; i >= 0; i--) {
                            if (selectedDevices.get(i).getUuid().equals(f.getUuid())) {
                                selectedDevices.remove(i);
                                if (selectedDeviceIds.contains(f.getUuid())) {
                                    selectedDeviceIds.remove(f.getUuid());
                                }
                                com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备还有 =" + selectedDevices.size());
                                break;
                            }
                        }

                        for (int i = 1; i <= com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(f.getDeviceAddress(), 0); i++) {
                            if (selectedChannelMap.containsKey(f.getUuid() + "_" + i)) {
                                selectedChannelMap.remove(f.getUuid() + "_" + i);
                            }
                        }
                        com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK, "删除设备之后，选中的设备的通道还有 =" + selectedChannelMap.size());

                    }

                    // 删除设备时 取消注册推送
                    com.valbevan.vssmobile.database.PushSwitchDatabase.getInstance(m_context).deleteByDeviceSn(tuuid);
                    List<String> deviceIds = new ArrayList<>();
                    // Push unregistration is skipped for a null or empty uuid. The push switch
                    // cache above is still cleared with that value.
                    if (null != tuuid && !tuuid.equals("")) {
                        deviceIds.add(tuuid);
                        com.valbevan.vssmobile.push.PushUtil.registerOrUnRegister2(deviceIds, 0, m_context);
                    }
                }
                if (pendingDeleteCount == 0) {
                    progressDialog.dismiss();
                    com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.toast_delete_success);
                    loadDevices();
                    if (deviceAdapter != null)
                        deviceAdapter.notifyDataSetChanged();
                }
            } else {
                if (pendingDeleteCount == 0) {
                    progressDialog.dismiss();
                    com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.toast_delete_failed);
                }
            }
        }
    };
    private ProgressDialog progressDialog;
    /**
     * This is static so the handlers and the background delete threads can reach a Context without
     * holding the activity instance.
     */
    public static Context m_context;
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 0 reloads the list. Any other value shows an error toast.
            if (msg.what == 0) {
                com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK_20170320, "下拉刷新 通知更新UI");
                loadDevices();
                if (deviceAdapter != null)
                    deviceAdapter.notifyDataSetChanged();
                if (null != deviceListView) {
                    // Both branches end the pull-to-refresh state 500 ms later, so the header is
                    // reset on failure too.
                    deviceListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceListView.onRefreshComplete();
                        }
                    }, 500);
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK_20170313, "结束刷新状态");
                }
            } else {
                com.valbevan.vssmobile.utils.ToastUtils.showToastResource(R.string.alertMsg76);
                //通知刷新停止
                if (null != deviceListView) {
                    deviceListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            deviceListView.onRefreshComplete();
                        }
                    }, 500);
                    com.valbevan.vssmobile.utils.LogHelper.i(TAG_JHK_20170313, "结束刷新状态");
                }
            }
        }
    };

    /**
     * setViews() must be called before the pager asks for the count, because getCount() reads the
     * list directly. instantiateItem returns the page View itself, so isViewFromObject can compare
     * by identity.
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
}
