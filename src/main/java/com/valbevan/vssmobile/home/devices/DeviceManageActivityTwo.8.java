/*
 * Holds state and helper classes for a device-management screen: the connection type, the edit
 * mode, the device list, the devices selected whole and the selected channels. A touch listener
 * closes an expanded actions menu, a pager adapter pages through a fixed list of views, and a
 * click listener opens the settings screen for the device key stored in the clicked view's tag.
 */
package com.valbevan.vssmobile.home.devices;

import android.content.Context;
import android.content.Intent;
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
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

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

    /**
     * Returns true only when the menu was expanded, so a touch that closes the menu is consumed.
     * Otherwise it returns false and the touched view handles the event as usual.
     */
    private class CollapseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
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
         * Must be called before the pager asks for items; getCount reads the list directly, so a
         * null list throws NullPointerException.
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
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough to match a view to its page.
            return arg0 == arg1;
        }
    }

    private class DeviceSettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            LogHelper.i("jhk_20170221","设备设置按钮被点击");
            // The tag is unboxed from Integer, so a view with no tag throws NullPointerException.
            // A tag of -1 means no device, and the click is ignored.
            int did = (Integer) v.getTag();
            if (did != -1) {
                OperationLogger.report(OperationType.DEVICE_SETTING);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The settings screen reads the device under the key "deviceKey".
                bundle.putInt("deviceKey", did);
                intent.putExtras(bundle);
                intent.setClass(DeviceManageActivityTwo.this, DeviceSettingActivity.class);
                DeviceManageActivityTwo.this.startActivity(intent);
            }
        }
    }


}
