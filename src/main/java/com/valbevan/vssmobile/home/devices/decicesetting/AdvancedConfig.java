/*
 * Builds the advanced device settings panel and lets the user push the phone's clock to one
 * device. On construction it inflates its layout, registers itself in AppState, finds the device
 * whose did matches the index held by the settings activity, and wires the sync-time button. A
 * click checks through Logic that the matched device is online. If it is, a background thread
 * reads the phone's local time, sends it with setDeviceTime, and posts the returned state to
 * syncTimeHandler. That handler shows a success toast for 0 and a failure toast for any other
 * value.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint({ "InflateParams", "NewApi" })
public class AdvancedConfig extends FrameLayout {

    private View contentView = null;
    private Button syncTimeButton;

    private final Logic logic;
    public DeviceEntry device;
    private LinearLayout rootLayout = null;

    public AdvancedConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.m_context = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_home_deviceslist_advancedsetting, null);
        // Registers this instance in AppState before the layout is attached or the device is
        // loaded.
        AppState.getInstance().setAdvancedConfig(this);
        addView(contentView);
        logic = Logic.instance();
        loadCurrentDevice();
        initViews();
    }
    private DeviceEntry matchedDevice;
    private Context m_context;

    // Scans every entry from getDevices2 and keeps the last one whose did equals the index. If
    // none matches, matchedDevice and device stay null and the sync button does nothing.
    private void loadCurrentDevice() {

        //初始化的时候获取传递过来的DID，在列表中获取设备对象
        int did = AppState.getInstance().getDeviceSettingActivity().getDeviceIndex();
        List<DeviceEntry> list = new ArrayList<>();
        list = DeviceManager.getInstance().getDevices2();
        for (DeviceEntry o : list) {
            if (o.getDid() == did) {
                //通过判断获取数据库中本设备对象
                matchedDevice = o;
            }
        }
        if (matchedDevice != null) {
            device = matchedDevice;
        }
    }

    private void initViews() {
        //同步时间点击
        syncTimeButton = (Button) findViewById(R.id.device_setting_sync_time);
        SyncTimeClickListener storageClickListener = new SyncTimeClickListener();
        syncTimeButton.setOnClickListener(storageClickListener);
    }

    private class SyncTimeClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.device_setting_sync_time://手机同步时间到硬盘设备
                    if(matchedDevice != null) {
              // Only an online device is sent the time; otherwise a toast is shown and no thread
              // is started.
              if( Logic.instance().getDeviceState(matchedDevice.getDid()).online){
                   // setDeviceTime runs off the UI thread, and its result goes back through
                   // syncTimeHandler so the toast is shown on the handler's thread.
                   new Thread() {
                        public void run() {
                            //-----------------手机时间-------------------
                            Calendar cal = Calendar.getInstance();
                            int year = cal.get(Calendar.YEAR);
                            int month = cal.get(Calendar.MONTH) + 1;
                            int day = cal.get(Calendar.DATE);
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int minute = cal.get(Calendar.MINUTE);
                            int second = cal.get(Calendar.SECOND);
                            LOGIC_TIME timeBean = new LOGIC_TIME();
                            timeBean.year = year;
                            timeBean.month = month;//Calendar 月份从0开始计数，已加1
                            timeBean.day = day;
                            timeBean.hour = hour;//时（24小时制）
                            timeBean.minute = minute;
                            timeBean.second = second;
                            String phoneTime = timeBean.format();
                            int state = logic.setDeviceTime(matchedDevice.getDid(), timeBean);
                            LogHelper.i("dbg_20171201", "手机时间 = " + phoneTime + "---" + state);
                            // The state from setDeviceTime travels as msg.what, which
                            // syncTimeHandler treats as 0 for success.
                            MiscUtils.sendEmptyMessageSafe(syncTimeHandler, state);
                        }
                    }.start();
                }else{
                ToastUtils.showToastResource(R.string.alertMsg72);
                }
            }
            break;
            default:
                break;
            }
        }
    }

    public void save() {
    }

    // Bound to the looper of the thread that constructed the view. Case 0 is success; every other
    // code, negative ones included, shows the failure toast.
    private Handler syncTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                ToastUtils.showToastResource(R.string.device_setting_sync_time_successful);
                 break;
                default:
                 ToastUtils.showToastResource(R.string.device_setting_sync_time_unsuccessful);
                break;
            }
        }
    };
}
