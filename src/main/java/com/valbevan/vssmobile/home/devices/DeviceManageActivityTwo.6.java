package com.valbevan.vssmobile.home.devices;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceManageActivityTwo extends BaseActivity {
    public static Context m_context;
    private DeviceUINavigationBar navigationBar;

    private Logic logic;

    private ViewPager viewPager;

    private ChannelFavoriteAdapter channelAdapter;
    private ChannelExpandableAdapter historyAdapter;

    // 收藏通道列表
    private ExpandableListView channelList;
    // 历史通道列表
    private ExpandableListView historyList;

    /**
     * 0 selects lookups by device uuid name, and 1 selects lookups by numeric device id or serial.
     */
    private int deviceType = 0;
    /**
     * Compared by exact string to decide which navigation button to show and whether folders can
     * be renamed.
     */
    private String sourceActivity = "MainActivity";
    private boolean editMode = false;
    /**
     * Stays -1 until a page is first selected, then holds the id of that page's tab layout.
     */
    private int selectedTabId = -1;

    private ArrayList<LinearLayout> tabLayouts = new ArrayList<LinearLayout>();
    private ArrayList<TextView> tabTexts = new ArrayList<TextView>();
    private ArrayList<ImageView> tabIcons = new ArrayList<ImageView>();

    private List<com.valbevan.vssmobile.model.FavorNameInfo> favoriteFolders = new ArrayList<com.valbevan.vssmobile.model.FavorNameInfo>();

    List<String> deletedFavorites = new ArrayList<String>();

    /**
     * LinkedHashMap keeps insertion order for iteration even though the field is typed as HashMap.
     */
    private HashMap<String, String> channelKeyMap = new LinkedHashMap<String, String>();
    private List<String> channelKeys = new ArrayList<String>();
    HashMap<String, List<com.valbevan.vssmobile.model.HistoryInfo>> folderChannelData = new HashMap<String, List<com.valbevan.vssmobile.model.HistoryInfo>>();
    /**
     * Keyed by "<uuid or device id>_<channel>_<group key>", in insertion order.
     */
    HashMap<String, com.valbevan.vssmobile.model.SearchParam> favoriteSelection = new LinkedHashMap<String, com.valbevan.vssmobile.model.SearchParam>();
    List<String> sceneIds = new ArrayList<String>();

    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (actionsMenu != null) {

                // While the actions menu is expanded, a touch only collapses it and is consumed.
                // Otherwise it passes through to the view underneath.
                boolean isExpand = actionsMenu.isExpanded();

                if (isExpand) {

                    actionsMenu.collapse();

                    com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170216", "收起 " + isExpand);

                    return true;

                } else {

                    return false;
                }
            }


            return false;
        }
    }


    public class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;



        /**

         * 每个页面的 View 数据

         *

         * @param v

         */

        public void setViews(ArrayList<View> v) {

            this.views = v;

        }



        @Override

        public int getCount() {

            return this.views.size();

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

        public boolean isViewFromObject(View view, Object object) {

            return (view == object);

        }

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override

        public void onPageSelected(int position) {

            com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170221", "onPageSelected 滑动监听 position = " + position);

            // Page position indexes tabTexts, tabIcons and tabLayouts directly, so each list must
            // hold exactly one entry per page, in page order.
            selectTab(tabTexts.get(position), tabIcons.get(position));
            selectedTabId = tabLayouts.get(position).getId();

            switch (position) {

                case 0:

                    // Only when opened from the player does the right button show, here as an
                    // add-to-favorites action.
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
                    // The stored folder-to-device-type map is pruned only when not opened from
                    // MainActivity.
                    if (!sourceActivity.equals("MainActivity")) {

                        Map<String, Integer> channelIndexMap = com.valbevan.vssmobile.utils.AppConfig.channelIndexMap;

                        com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170622", "总数 = " + channelIndexMap.size());

                        if (channelIndexMap != null && favoriteFolders != null) {
                            // An explicit iterator is needed so entries can be dropped during the
                            // walk; removing through the map itself would throw
                            // ConcurrentModificationException.
                            Iterator<Map.Entry<String, Integer>> iterator =
                                    channelIndexMap.entrySet().iterator();

                            while (iterator.hasNext()) {

                                Map.Entry<String, Integer> entry = iterator.next();

                                String favorName2 = entry.getKey();

                                // Only entries of the current device type are checked or pruned,
                                // and entries of other types stay in the shared map. A matching
                                // key has its folder group expanded by its current index in
                                // favoriteFolders.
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

                                        iterator.remove();

                                    }

                                }

                            }

                        }

                        com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170622", "总数 1 = " + channelIndexMap.size());
                    }

                    // Reload the folders after pruning so the list shows the current stored state.
                    loadFavoriteFolders();
                    channelAdapter.notifyDataSetChanged();

                    com.valbevan.vssmobile.utils.LogHelper.i("jhk_20170221 ", "通道收藏夹" + viewPager.getCurrentItem() + "页卡游标");
                    break;
                case 2: //历史通道
                    if (sourceActivity.equals("RealPlayerActivity")) {

                        navigationBar.getBtn_right().setVisibility(View.VISIBLE);

                        navigationBar.getBtn_right().setImageResource(R.drawable.common_navi_btnright_addfav);

                    }

                    int groupCount = historyAdapter.getGroupCount();

                    // Example: 3 or more groups open groups 0 and 1, exactly 2 groups open only
                    // group 0, and 0 or 1 groups open nothing.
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

    public class ChannelExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            String key = channelKeys.get(groupPosition);

            // getChild tolerates a missing list, but getChildView and getChildrenCount do not.
            // Every key in channelKeys needs a list in folderChannelData.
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

            // deviceType 0 finds devices by uuid name, and 1 finds them by serial built from the
            // numeric device id. Any other value leaves deviceEntry null and the row unfilled.
            if (deviceType == 0) {

                deviceEntry = com.valbevan.vssmobile.device.DeviceManager.getInstance().findDeviceByName(historyUUid);

            } else if (deviceType == 1) {

                deviceEntry = com.valbevan.vssmobile.device.DeviceManager.getInstance().findDeviceBySerial(historyDeviceId + "");

            }

            com.valbevan.vssmobile.model.SearchParam sp = new com.valbevan.vssmobile.model.SearchParam();

            sp.setDevice(deviceEntry);
            sp.setChannelNo(historyChannelNum);

            // The tag carries the device and channel for whoever handles a tap on this row.
            itemView.setTag(sp);

            ImageView logoView = (ImageView) itemView.findViewById(R.id.home_historylist_cell_img);

            // Reset to the default picture first so a reused row never keeps another channel's
            // thumbnail when this channel has no thumbnail file.
            logoView.setImageResource(R.drawable.home_dev_pic);

            String path = "";

            if (sp.getDevice() != null) {

                // 更新缩略图
                if (deviceType == 0) {

                    path = com.valbevan.vssmobile.media.ThumbnailStore.getThumbnailPathByName(sp.getDevice().getUuid(), sp.getChannelNo());

                } else if (deviceType == 1) {

                    // A device id that cannot be parsed becomes -1 here, while the favorites list
                    // uses 0 for the same case.
                    path = com.valbevan.vssmobile.media.ThumbnailStore.getThumbnailPath(com.valbevan.vssmobile.utils.MiscUtils.parseIntOrDefault(sp.getDevice().getDeviceId(), -1), sp.getChannelNo());

                }

                if (new File(path).exists()) {
                    logoView.setImageBitmap(com.valbevan.vssmobile.utils.BitmapUtils.decodeBitmap(path, DeviceManageActivityTwo.this));
                }

                TextView txtTitle = (TextView) itemView.findViewById(R.id.home_historylist_cell_txtlabel);
                TextView txtDetail = (TextView) itemView.findViewById(R.id.home_historylist_cell_chnlabel);

                txtTitle.setText(deviceEntry.getDeviceFirmware());
                txtDetail.setText(m_context.getString(R.string.home_chn) + " " + historyChannelNum);


                LOGIC_DEVICE_STATE deviceState = logic.getDeviceState(deviceEntry.getDid());

                com.valbevan.vssmobile.utils.LogHelper.i("jhk_20171121", "did = " + deviceEntry.getDid() + "  online = " + deviceState.online);

                // Online devices use the themed text colors, and offline devices use a fixed light
                // grey.
                if (deviceState.online) {

                    ColorStateList colorStateList = DeviceManageActivityTwo.this.getResources().getColorStateList(R.color.play_text_color);

                    txtTitle.setTextColor(colorStateList);
                    txtDetail.setTextColor(colorStateList);

                } else {

                    txtTitle.setTextColor(Color.rgb(213, 213, 213));
                    txtDetail.setTextColor(Color.rgb(213, 213, 213));

                }

                ImageView selectImg = (ImageView) itemView.findViewById(R.id.home_historylist_cell_select_img);

                // Edit mode hides the checkbox with INVISIBLE rather than GONE, so the row layout
                // keeps its width.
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

                        // Selection key is uuid, channel and group key joined by "_". For example,
                        // uuid "ab", channel 3 and group "Home" give "ab_3_Home". It must match
                        // the format used when entries are put into favoriteSelection.
                        isExits = favoriteSelection.containsKey(historyUUid + "_" + historyChannelNum + "_" + key);

                    }

                } else if (deviceType == 1) {

                    if (favoriteSelection != null) {

                        // Same key shape with the numeric device id instead of the uuid, e.g.
                        // device 12, channel 3, group "Home" give "12_3_Home".
                        isExits = favoriteSelection.containsKey(historyDeviceId + "_" + historyChannelNum + "_" + key);

                    }

                }

                // A selected channel shows the checked icon, and any other shows the unchecked one
                // whether online or not.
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

            // The group name rides on the checkbox tag so FavoriteToggleListener can tell which
            // group was tapped.
            selectImg.setTag(channelName);

            selectImg.setOnClickListener(new FavoriteToggleListener());


            // The group shows as checked when its name is in sceneIds.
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

    public class ChannelFavoriteAdapter extends BaseExpandableListAdapter {

        /**
         * Caches each folder's channel list, keyed by the folder id as a string. getChildrenCount
         * and getGroupView both refetch it from the database, so getChild and getChildView read
         * whatever list the latest of those calls stored.
         */
        HashMap<String, List<com.valbevan.vssmobile.model.SensorInfo>> childrenByGroup = new HashMap<String, List<com.valbevan.vssmobile.model.SensorInfo>>();

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            com.valbevan.vssmobile.model.FavorNameInfo favorNameInfo = favoriteFolders.get(groupPosition);

            int sceneId = favorNameInfo.getId();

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

            // Children are looked up by the folder id, and selection and deletion by the folder
            // name.
            int favorId = favoriteFolders.get(groupPosition).getId();
            //收藏夹名称
            String favorName = favoriteFolders.get(groupPosition).getFavorname2();

            List<com.valbevan.vssmobile.model.SensorInfo> sensorList = childrenByGroup.get(favorId + "");

            // With no cached list, the row is returned as inflated without being filled.
            if (sensorList == null) {

                sensorList = new ArrayList<com.valbevan.vssmobile.model.SensorInfo>();

            }

            if (sensorList.size() > 0 && childPosition < sensorList.size()) {

                com.valbevan.vssmobile.model.SensorInfo sensorInfo = sensorList.get(childPosition);

                // In a SensorInfo row, the sensor value carries the device id, the flag carries
                // the channel number and the type carries the channel type.
                int deviceId = sensorInfo.getSensorValue();
                int channelNum = sensorInfo.getSensorFlag();
                // This local deviceType shadows the activity field and holds the sensor's own
                // type, which is stored as the channel type; device lookups below must keep
                // reading DeviceManageActivityTwo.this.deviceType.
                int deviceType = sensorInfo.getSensorType();
                String uuid = sensorInfo.getUuid();

                // Choose the lookup by the activity's device type, not by the sensor's type.
                if (DeviceManageActivityTwo.this.deviceType == 0) {

                    deviceEntry = com.valbevan.vssmobile.device.DeviceManager.getInstance().findDeviceByName(uuid);

                } else if (DeviceManageActivityTwo.this.deviceType == 1) {

                    deviceEntry = com.valbevan.vssmobile.device.DeviceManager.getInstance().findDeviceBySerial(deviceId + "");

                }

                // 设备不存在时不填充内容
                if (deviceEntry == null) {

                    return convertView;

                }

                com.valbevan.vssmobile.model.SearchParam sp = new com.valbevan.vssmobile.model.SearchParam();
                sp.setDevice(deviceEntry);
                sp.setChannelNo(channelNum);
                // The channel type comes from the sensor row, not from the activity's device type.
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
                    // The delete listener captures folder name, device and channel at bind time,
                    // so a reused row rebinds it on every call.
                    selectImg.setOnClickListener(new DeleteClickListener(favorName, deviceEntry, channelNum));

                }

                // Selection key is folder name, device firmware and channel joined by "_", so a
                // renamed folder or changed firmware string no longer matches an earlier entry.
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

            // Renaming folders is offered only when opened from MainActivity or
            // RealPlayerActivity.
            if (sourceActivity.equals("MainActivity") || sourceActivity.equals("RealPlayerActivity")) {

                renameImg.setVisibility(View.VISIBLE);
                renameImg.setOnClickListener(new ButtonClickListener(favoriteFolders.get(groupPosition).getId(),
                        favoriteFolders.get(groupPosition).getFavorname2()));

            } else {

                renameImg.setVisibility(View.INVISIBLE);

            }

            selectImg.setOnClickListener(new EditClickListener(favoriteFolders.get(groupPosition).getId(), favoriteFolders
                    .get(groupPosition).getFavorname2()));

            // Folders marked for deletion are matched by name, not by id.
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

}
