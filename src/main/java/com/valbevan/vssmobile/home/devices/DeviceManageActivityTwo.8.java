package com.valbevan.vssmobile.home.devices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.media.ThumbnailStore;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists devices as groups and their channels as children, and records which channels and which
 * whole devices the user has picked. Channel selections are keyed "<id>_<channel>", with the
 * device id as the value. The id is the uuid when deviceType is 0 and the deviceId when it is 1.
 */
public class DeviceManageActivityTwo extends BaseActivity {

    //属性
    public static Context m_context;
    private Logic logic;
    private DeviceExpandableAdapter deviceAdapter;
    private int deviceType = 0; //连接方式,默认为0，UUID方式
    private String sourceActivity = "MainActivity";
    private boolean editMode = false;
    private List<DeviceEntry> devices = new ArrayList<DeviceEntry>();
    //全选的设备
    private List<String> selectedDevices2 = new ArrayList<String>();
    //选中的通道: key 为 "设备标识_通道号", value 为设备标识
    HashMap<String, String> channelStates = new LinkedHashMap<String, String>();

    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The touch is consumed only when it collapses an expanded menu, so that touch does
            // not also reach the view underneath.
            if (actionsMenu != null) {
                boolean b = actionsMenu.isExpanded();
                if (b) {
                    actionsMenu.collapse();
                    LogHelper.i("jhk_20170216", "收起 " + b);
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    public class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        /**
         * Must be called before the pager asks for the count, because getCount reads this list
         * directly.
         */
        public void setViews(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * 设备与通道列表Adapter
     */
    private class DeviceExpandableAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean hasStableIds() {
            // Ids are the group and child positions themselves.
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
            try {
                // The value of getDeviceAddress() is read as the channel count. It falls back to 0
                // if it is missing, unparsable or any lookup throws.
                strChannelCount = devices.get(groupPosition).getDeviceAddress();

                // Remote playback shows devices without expandable channels.
                if(sourceActivity.equals("RemotePlayerActivity")){strChannelCount="0";}

                // A device whose port is "0" shows no channels in the live and playback pickers.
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
            // A new view is inflated on every call, so no state carries over from recycled views.
            View groupView = LayoutInflater.from(m_context).inflate(R.layout.activity_device_manage_deviselist_group_item, null);
            DeviceEntry de = devices.get(groupPosition);
            if (null != de) {
                groupView.setTag(de);
                //如果设备被选中，就改变含在channelStates集合当中
                boolean hasAll = false;
                // containsValue is true as soon as any one channel of this device is picked, so
                // the highlighted icon shows for partial selections too.
                if (deviceType == 0 && channelStates != null) {
                    String de_uuid = de.getUuid();
                    hasAll = channelStates.containsValue(de_uuid);
                }else if (deviceType == 1 && channelStates != null) {
                    String de_uuid = de.getDeviceId();
                    hasAll = channelStates.containsValue(de_uuid);
                }

                //在线离线图标UI
                ImageView img = (ImageView) groupView.findViewById(R.id.device_manage_devslist_cell_img);
                if(logic.getDeviceState(de.getDid()).online){//在线
                    // When the online channel count is neither 1 nor above 1 (for example 0 or
                    // unparsable), no image is set and the layout's default stays.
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
                // This is the device's own type, not the activity's deviceType field. It picks
                // which identifier is shown, and any other type leaves the text unset.
                if (de.getDeviceType() == 0) {
                    detail.setText(de.getDeviceMac());
                } else if (de.getDeviceType() == 1) {
                    detail.setText(de.getUuid());
                } else if (de.getDeviceType() == 2) {
                    detail.setText(de.getDomain());
                }

                ImageView selectadd = (ImageView) groupView.findViewById(R.id.device_manage_devslist_item_select);
                // Only outside edit mode does the button get a listener. Its tag carries the group
                // position.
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

                        // Offline devices in the live and playback pickers cannot be toggled. The
                        // check1 image set here overrides the check1_c or check2 chosen just
                        // above.
                        if (sourceActivity.equals("RealPlayerActivity") || sourceActivity.equals("BackPlayerActivity")){
                            // setOnClickListener makes the view clickable, so clicks are turned
                            // off here, after the listener is attached.
                            selectadd.setClickable(false);//不能点击
                            selectadd.setImageResource(R.drawable.check1);
                        }
                    }
                }


                View setting = groupView.findViewById(R.id.device_manage_devslist_item_setting);

                // INVISIBLE rather than GONE keeps the row layout unchanged when the settings
                // button is hidden.
                if(!sourceActivity.equals("MainActivity")){
                    setting.setVisibility(View.INVISIBLE);
                }

                // The tag holds the device's did. DeviceSettingClickListener unboxes it as an
                // Integer.
                setting.setTag(de.getDid());
                setting.setOnClickListener(new DeviceSettingClickListener());

            }
            return groupView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            SearchParam sp = new SearchParam();
            // Channels are 1-based, while child positions start at 0.
            int channel = childPosition + 1;
            int channelCount = MiscUtils.toIntOrDefault(devices.get(groupPosition).getDeviceAddress(),0);//该设备最多通道数
            String uuid = null;
            String deviceId = null;

            if(deviceType==0){
                uuid = devices.get(groupPosition).getUuid();
            }else {
                deviceId = devices.get(groupPosition).getDeviceId();
            }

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
                // deviceId is parsed as an int for the thumbnail lookup, using 0 when it does not
                // parse.
                thumbnailPath = ThumbnailStore.getThumbnailPath(MiscUtils.parseIntOrDefault(deviceId,0), channel);
            }
            ImageView channelImg = (ImageView) channelView.findViewById(R.id.home_devslist_channel_cell_img);
            // With no thumbnail file, the layout's default image stays.
            if (thumbnailPath != null && new File(thumbnailPath).exists()) {
                Bitmap bitmap = BitmapUtils.loadBitmap(thumbnailPath, DeviceManageActivityTwo.this);
                channelImg.setImageBitmap(bitmap);
            }
            ImageView selectImg = (ImageView) channelView.findViewById(R.id.home_devslist_channel_cell_select_img);//第二视图层
            if (editMode) {
                selectImg.setVisibility(View.INVISIBLE);
            } else {
                selectImg.setVisibility(View.VISIBLE);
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

            // Both unselected branches set the same image; only the log line differs by online
            // state.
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

            // A listener built without the identifier for the current mode does nothing.
            if (deviceType == 0 && uuid == null) {
                return;
            }
            if (deviceType == 1 && deviceid == null) {
                return;
            }



            // Live monitoring selects by uuid.
            if(deviceType == 0 && selectedDevices2 != null && channelStates != null){//手机监控添加全选

                if (selectedDevices2.contains(uuid)) { //点击时，选取了uuid则清除所有的通道
                    // Clears keys 1 to chnCount, such as "abc_1" to "abc_4" for a 4-channel
                    // device. Channels above chnCount are not touched.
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

                        // Removing before putting moves the key to the end of the LinkedHashMap's
                        // insertion order. A plain put on an existing key would leave it where it
                        // was.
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

                // Remote playback selects by deviceid.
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

            // Redraws every group and child so icons and checkmarks reflect the new selection.
            deviceAdapter.notifyDataSetChanged();

        }
    }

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

                // A device can only be in selectedDevices2 while all its channels are picked. Any
                // single toggle therefore takes it out of the full set.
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
                    // Marks the device as fully selected only when every channel from 1 to
                    // channelCount is present. For example, with channelCount 4 and channels 1, 2
                    // and 3 already picked, clicking channel 4 adds the device. With a
                    // channelCount of 0 the loop never runs, so the device is added.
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

    private class DeviceSettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LogHelper.i("jhk_20170221","设备设置按钮被点击");
            // Throws if the tag is not an Integer.
            int did = (Integer) v.getTag();
            // A did of -1 opens nothing.
            if (did != -1) {
                OperationLogger.report(OperationType.DEVICE_SETTING);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("deviceKey", did);
                intent.putExtras(bundle);
                intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
                DeviceManageActivityTwo.this.startActivity(intent);
            }
        }
    }


}
