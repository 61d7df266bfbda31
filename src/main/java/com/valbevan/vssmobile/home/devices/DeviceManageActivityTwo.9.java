package com.valbevan.vssmobile.home.devices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.home.AddP2PDeviceActivity;
import com.valbevan.vssmobile.home.devices.adddevice.AddDevicesActivityNew;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Functions:
 * 1. 通道列表，通道收藏夹，历史纪录，Tab
 */
public class DeviceManageActivityTwo extends BaseActivity {
    /**
     * Static so the inner adapters can inflate rows without an outer reference. It holds whatever
     * context was last stored in it.
     */
    public static Context m_context;
    private ImageView allTabIcon, editTabIcon, chanFavTabIcon;
    private TextView allTabText, editTabText, chanFavTabText;
    private ExpandableListView channelList, historyList;
    // 设备列表页面下的悬浮按钮
    private FloatingActionsMenu actionsMenu;
    /**
     * A value of 0 selects the P2P add and unregister paths, and any other value selects the
     * general ones.
     */
    private int deviceType = 0;
    /**
     * Compared by exact string to pick the return result and which tab actions apply.
     */
    private String sourceActivity = "MainActivity";
    private boolean fromMainActivity = false;
    private DeviceUINavigationBar navigationBar;
    /**
     * Starts at -1 so that no tab id matches before the first click.
     */
    private int selectedTabId = -1;
    private ArrayList<LinearLayout> tabLayouts = new ArrayList<>();
    // 下方的Viewpager。滑动
    private ViewPager viewPager;
    private ArrayList<View> pageViews = new ArrayList<>();
    private ChannelFavoriteAdapter channelAdapter;
    private ChannelExpandableAdapter historyAdapter;

    private List<DeviceEntry> selectedDevices = new ArrayList<>();
    private List<SearchParam> selectedChannels = new ArrayList<>();
    /**
     * LinkedHashMap keeps channels in the order they were checked.
     */
    HashMap<String, String> channelStates = new LinkedHashMap<>();

    // 收藏夹文件名字的列表
    private List<FavorNameInfo> favoriteFolders = new ArrayList<>();

    // 存储要删除的通道收藏夹名字的列表
    List<String> deletedFavorites = new ArrayList<>();
    // 用来存储通道收藏夹列表。选中的通道key列表
    private HashMap<String, String> channelKeyMap = new LinkedHashMap<>();
    //历史记录复选收藏夹的Map
    HashMap<String, SearchParam> favoriteSelection = new LinkedHashMap<>();
    //存储历史记录选中的通道的列表
    private List<SearchParam> historyChannels = new ArrayList<>();

    /**
     * Consumes the touch only when the floating menu was open. The first tap after opening just
     * collapses the menu, and the list under it never sees that tap. When the menu is closed or
     * absent, the touch passes through.
     */
    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (actionsMenu != null) {
                boolean expanded = actionsMenu.isExpanded();
                if (expanded) {
                    actionsMenu.collapse();
                    LogHelper.i("dev_20170216", "收起 " + expanded);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    // 设备设置的点击监听。
    private class DeviceSettingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            LogHelper.i("dev_20170221", "设备设置按钮被点击");
            // The view's tag must be an Integer device key, or this cast fails. A key of -1 means
            // no device, and the click does nothing.
            int deviceKey = (Integer) (v.getTag());
            if (deviceKey != -1) {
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


    // 当前页面点击事件监听
    private class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A missing or non-numeric tag becomes 0, which matches no case and does nothing. Tag
            // 1 is back, and tag 2 is the right-hand delete or add-favorite action.
            switch (MiscUtils.toIntOrDefault(v.getTag(), 0)) {
                case 1: // 返回
                    // The result sent back depends on the caller. RealPlayerActivity gets code 1,
                    // plus the chosen channels only when there are any. BackPlayerActivity gets
                    // its own AddChannelActivity extra echoed back as AddChannelList.
                    // RemotePlayerActivity gets code 5. MainActivity gets no result.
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
                case 2://删除或添加收藏夹
                    //主页设备管理
                    if (sourceActivity.equals("MainActivity")) {
                        // This stays -1 when there is no pager or reading the page fails. Only
                        // pages 0 (device list) and 1 (channel favorites) have a delete action
                        // here.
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
                                selectedDevices = getSelectedDevices();
                                LogHelper.i("dev_20161208", "选中的设备数量=" + selectedDevices.size());
                                if (selectedDevices == null || selectedDevices.size() <= 0) {
                                    ToastUtils.showToastResource(R.string.alertMsg60);
                                } else {
                                    // A deviceType of 0 takes the unregister path. Every other
                                    // type is deleted directly.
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
                                // This overwrites selectedChannels, which the back button later
                                // returns to RealPlayerActivity.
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
     * Builds rows for a list of favorite names, where the entry equal to selectedName gets white
     * text on a blue background. A new row is inflated on every call instead of reusing
     * convertView, so no earlier highlight can carry over to another row. The inflation uses the
     * static m_context, which must be set before this adapter draws.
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


    /**
     * The button id is passed on so startPlayback knows which page's selection to play.
     */
    private class PlayAddClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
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
                    // A deviceType of 0 opens the P2P add screen, and other types open the general
                    // add screen. The result comes back with request code 2.
                    if (deviceType == 0) {
                        addIntent.setClass(DeviceManageActivityTwo.this, AddP2PDeviceActivity.class);
                    } else {
                        addIntent.setClass(DeviceManageActivityTwo.this, AddDevicesActivityNew.class);
                    }
                    startActivityForResult(addIntent, 2);
                    break;
            }
        }

    }

    public class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A second click on the tab that is already selected is ignored. Because selectedTabId
            // starts at -1, the first click always goes through.
            if (selectedTabId == v.getId()) {
                LogHelper.i("dev_20170221 ", "重复点击 不执行");
                return;
            }
            selectedTabId = v.getId();
            if (pageViews != null && pageViews.size() > 0) {
                // Tab i selects page i, so tabLayouts and pageViews must be kept in the same
                // order. The pager is only moved when pages exist.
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
                        // This drops entries of the current deviceType from
                        // AppConfig.channelIndexMap whose key matches no favorite folder's
                        // getFavorname2, so favorites deleted in device management are not offered
                        // here. Entries for other device types are left alone.
                        Map<String, Integer> configMap = AppConfig.channelIndexMap;
                        if (configMap != null && favoriteFolders != null) {
                            // The explicit iterator is needed because iterator.remove() is the
                            // only way to delete from the map while walking it without a
                            // ConcurrentModificationException.
                            Iterator<Map.Entry<String, Integer>> iterator = configMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, Integer> entry = iterator.next();
                                String collection = entry.getKey();
                                // The value is an Integer compared with an int, so it is unboxed,
                                // and a null value in the map would throw here.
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
                    // The favorite list is reloaded before notifying the adapter, so the expanded
                    // folders show current contents.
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
                    int historyGroupCount = historyAdapter.getGroupCount();
                    // This expands at most the first two history groups. For example, 3 groups
                    // expand groups 0 and 1, 2 groups expand only group 0, and 0 or 1 group
                    // expands nothing.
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

    /**
     * setViews must be called before the pager uses this adapter, or getCount has no list. Each
     * page object is the View itself, which is why isViewFromObject compares by identity. Removed
     * pages stay in the list and are re-added when needed.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        // 界面列表
        private ArrayList<View> views;

        /**
         * 设置界面列表
         *
         * @param views 界面列表
         */
        public void setViews(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1));
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }


}
