package com.valbevan.vssmobile.home.devices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.common.PullToRefreshExpandableListView;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.Channel;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.ServerConfig;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceManageActivityTwo extends BaseActivity {
    private static final int MSG_DELETE = 99;
    public static Context m_context;
    private int deviceType = 0;
    private boolean deleteDisabled = false;
    private ArrayList<LinearLayout> tabLayouts = new ArrayList<>();
    private ArrayList<TextView> tabTexts = new ArrayList<>();
    private ArrayList<ImageView> tabIcons = new ArrayList<>();
    private ArrayList<View> pageViews = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    private PullToRefreshExpandableListView refreshListView;
    private DeviceExpandableAdapter deviceAdapter;
    private List<DeviceEntry> devices = new ArrayList<>();
    private List<DeviceEntry> selectedDevices = new ArrayList<>();
    private List<String> selectedDevices2  = new ArrayList<>();
    private List<SearchParam> selectedChannels = new ArrayList<>();
    private ExpandableListView historyList;
    HashMap<String, String> channelStates = new LinkedHashMap<>();
    private List<Channel> entries = new ArrayList<>();
    List<String> deviceKeys = new ArrayList<>();
    private ExpandableListView channelList;
    private List<FavorNameInfo> favoriteFolders = new ArrayList<>();
    private List<HistoryInfo> channels = new ArrayList<>();
    private ChannelExpandableAdapter historyAdapter;
    private ChannelFavoriteAdapter channelAdapter;
    HashMap<String, SearchParam> favoriteSelection = new LinkedHashMap<>();
    private List<SearchParam> historyChannels = new ArrayList<>();


    private AppPreferences prefs;
    private ProgressDialog progressDialog;
    int pendingCount = 0;


    /**
     * Lists are cleared in place rather than replaced, so holders of the same object keep seeing
     * it. pagerAdapter holds pageViews this way. A new list is made only when the field is null.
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
            // This fallback is a plain HashMap, so after it buildHistoryRecords no longer returns
            // records in insertion order.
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

        pagerAdapter = new ViewPagerAdapter();
        // The adapter stores this same list object, not a copy. Adding to or clearing pageViews
        // changes the pager's pages, and ViewPager expects notifyDataSetChanged after the count
        // changes.
        pagerAdapter.setViews(pageViews);
        viewPager.setAdapter(pagerAdapter);

        deviceAdapter = new DeviceExpandableAdapter();
        refreshListView.setAdapter(deviceAdapter);
        refreshListView.setOnRefreshListener(new RefreshListener());

        channelAdapter = new ChannelFavoriteAdapter();
        channelList.setAdapter(channelAdapter);

        historyAdapter = new ChannelExpandableAdapter();
        historyList.setAdapter(historyAdapter);


        refreshListView.setOnGroupClickListener(new GroupClickListener());
        refreshListView.setOnChildClickListener(new ChannelPlayListener());

        channelList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The expanded state is read before the list toggles it. Not expanded means the
                // group is about to open, so its favor name is recorded with the current
                // deviceType. Otherwise it is removed.
                if(!channelList.isGroupExpanded(groupPosition)){
                    AppConfig.channelIndexMap.put(favoriteFolders.get(groupPosition).getFavorname2(), deviceType);
                }else{
                    AppConfig.channelIndexMap.remove(favoriteFolders.get(groupPosition).getFavorname2());
                }
                // Returning false lets the list perform its normal expand or collapse.
                return false;
            }
        });
        channelList.setOnChildClickListener(new ChannelPlayListener());
        historyList.setOnChildClickListener(new ChildClickListener());

    }

    public void refreshData() {
        loadDevices();
        loadFavoriteFolders();
        loadHistoryRecords();
        // Only the device list adapter is notified here. The favorite and history adapters are
        // not.
        if(deviceAdapter != null){
            deviceAdapter.notifyDataSetChanged();
        }
    }


    /**
     * All tabs are greyed and all icons hidden first, then the given tab is highlighted. If either
     * argument is null, every tab is left unhighlighted.
     */
    private void selectTab(TextView tabText, ImageView tabIcon) {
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

    public class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;


        public void setViews(ArrayList<View> views) {
            this.views = views;
        }


        @Override
        public int getCount() {
            //根据要显示的View的数据来决定
            return views.size();
        }


        @Override
        public void destroyItem(View container, int position,
                                Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }


        @Override
        public Object instantiateItem(View container, int position) {
            //根据position来设置要显示的View
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {

            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }
    }

    private class RefreshListener implements PullToRefreshExpandableListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            LogHelper.i("jhk_20170221", "下拉刷新");
            DeviceManager.getInstance().refreshDevices(refreshHandler);
            //刷新历史记录列表
            new Thread() {
                public void run() {
                    AppState.getInstance().syncFavorites(AppConfig.token, 0, m_context);
                    AppState.getInstance().syncHistory(AppConfig.token, 0);
                    // 00 is an octal literal equal to 0.
                    MiscUtils.sendEmptyMessageSafe(dataHandler, 00);
                }
            }.start();

        }
    }


    /**
     * If fetching fails, devices keeps its previous contents. Synchronized so that concurrent
     * reloads do not interleave.
     */
    private synchronized void loadDevices() {

        //加载设备列表
        try {
            devices = DeviceManager.getInstance().getDevices2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogHelper.i("jhk_20170331", "获取设备数量 = " + devices.size());
    }


    private List<SearchParam> buildHistoryRecords() {
        HashMap<String, DeviceEntry> deviceInfo = new HashMap<>();
        List<String> foundKeys = new ArrayList<>();

        List<SearchParam> array = new ArrayList<>();
        // Records come out in the map's iteration order, which is insertion order only while
        // channelStates is a LinkedHashMap.
        for (Map.Entry<String,String> entry : channelStates.entrySet()) {
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();
            LogHelper.i("jhk_20170223", "key=" + key + " value=" + val);
            // deviceType 0 matches devices by uuid and 1 by device id. Any other type, or a value
            // with no matching device, leaves the record's device null.
            for (DeviceEntry d : devices) {
                if (deviceType == 0 && d.getUuid().equals(val)) {
                    // foundKeys keeps only the first device matched for a value. When several keys
                    // share a value, later keys reuse that cached device through deviceInfo.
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
            // Each key must contain an underscore; the text after the first one is the channel
            // number. For example, "cam_4" gives channel 4. A key with no underscore throws here,
            // and an unparsable part gets the default 0 passed in.
            String[] parts = key.split("_");
            int channelNo = MiscUtils.parseIntOrDefault(parts[1], 0);
            h.setChannelNo(channelNo);
            h.setDevice(deviceInfo.get(val));
            array.add(h);

        }
        return array;
    }

    private List<DeviceEntry> getSelectedDevices() {
        List<DeviceEntry> selected = new ArrayList<>();
        if (selectedDevices2 != null) {
            // Every device that matches a value is added. A value listed twice adds its device
            // twice, and a deviceType other than 0 or 1 selects nothing.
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
        List<SearchParam> array = new ArrayList<>();
        // Selections come back in the order they were put into favoriteSelection.
        for (Map.Entry<String,SearchParam> entry : favoriteSelection.entrySet()) {
            String key = entry.getKey().toString();
            array.add(entry.getValue());
            LogHelper.i("jhk_20170221", "选中的历史记录 key=" + key);
        }
        return array;
    }

    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the menu is open, the touch is consumed to collapse it, so the same tap does
            // not reach the view underneath.
            if (actionsMenu != null) {
                boolean expanded = actionsMenu.isExpanded();
                if(expanded) {
                    actionsMenu.collapse();
                    LogHelper.i("jhk_20170216", "收起 " + expanded);
                    return true;
                }
            }
            return false;
        }
    }

    private void confirmUnregister() {
        // When deletion is disabled, only the notice dialog is shown and nothing is removed.
        if (deleteDisabled) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.alertTitle);
            alertDialog.setMessage(R.string.alertMsg44);
            alertDialog.setPositiveButton(R.string.alertOK,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // Showing a dialog while the activity is finishing fails because its window is going
            // away, so the dialog is skipped.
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
                        // The operation is reported even when there is no selection list, and no
                        // progress dialog appears in that case.
                        if (selectedDevices == null) return;
                        progressDialog = ProgressDialog.show(DeviceManageActivityTwo.this,
                                getResources().getString(R.string.HUDTitle),
                                getResources().getString(R.string.HUDMsg3));



                        // pendingCount counts down once per device as requests are issued. It is
                        // already 0 when the last connect call is made, before any handler reply
                        // arrives.
                        pendingCount = selectedDevices.size();
                        for (DeviceEntry d : selectedDevices) {
                            --pendingCount;
                            String uuid = d.getUuid();
                            Message msg = new Message();
                            msg.what = MSG_DELETE;
                            msg.obj = d;
                            DeviceManager.getInstance().connect(d.getDeviceId(), removeHandler);

                            // 解绑 推送服务的token
                            PushSwitchDatabase db = PushSwitchDatabase.getInstance(m_context);
                            // The unregister request is posted only when isPushOpen returns 0 for
                            // this uuid.
                            boolean pushClosed = (db.isPushOpen(uuid) == 0);
                            if (pushClosed) {
                                final ServerConfig config = new ServerConfig();
                                final List<String> uuids = new ArrayList<>();
                                uuids.add(uuid);
                                String deviceId;
                                // A pending count of exactly 1 selects the BdPushToken with
                                // failure count 2. Every other value uses the registration id with
                                // failure count 3.
                                if (prefs.getPendingCount() == 1) {
                                    deviceId = prefs.getBdPushToken();
                                    config.setFailureCount(2);
                                } else {
                                    config.setFailureCount(3);
                                    deviceId = prefs.getRegistrationId();
                                }
                                config.setToken(AppConfig.token);
                                config.setDeviceId(deviceId);
                                // The dialog callback runs on the UI thread, so the remote request
                                // is moved to its own thread. One thread starts per device that
                                // qualifies.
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
        OperationLogger.report(OperationType.DEVICE_DEL);
        // The operation is reported before the disabled check, so it is logged even when deletion
        // is refused.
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
                        // example from removeHandler, cannot break the iteration.
                        List<DeviceEntry> dels = new ArrayList<>();
                        for (DeviceEntry d : selectedDevices) {
                            dels.add(d);
                        }

                        for (DeviceEntry d : dels) {
                            --pendingCount;
                            // If AppConfig.serverVersion holds the uuid of a device being deleted,
                            // it is cleared so it no longer names a removed device.
                            if (d.getUuid().equals(AppConfig.serverVersion)) {
                                AppConfig.serverVersion = "";
                            }
                            String deviceId = d.getDeviceId();
                            // Devices with a negative did get no connect call but still count down
                            // pendingCount.
                            if (d.getDid() >= 0) {
                                DeviceManager.getInstance().connect(deviceId, removeHandler);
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
}
