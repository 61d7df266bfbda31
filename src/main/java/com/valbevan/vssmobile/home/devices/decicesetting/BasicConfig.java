/*
 * Edits the basic settings of one stored device: name, password, user name, port and source type.
 * The constructor only inflates the layout and registers the panel. loadSettings must run next: it
 * copies the device whose did matches the settings activity's index into a working DeviceEntry and
 * an originalDevice snapshot, fills the fields that fit the device type (0 uses the IP field, 1
 * the p2p field, 2 the label field), and enables editing. save() calls submit, which validates the
 * fields, rejects a name already used by another device, and fills loginParam. For a P2P device
 * with p2pType 1, submit calls RemoteApi.updateDeviceName, which reports to saveHandler. For any
 * other device it runs Logic.checkDevice on a background thread, which reports to checkHandler.
 * Both handlers close the progress dialog and clear the submitting flag.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.util.List;

@SuppressLint({ "InflateParams", "NewApi" })
public class BasicConfig extends FrameLayout {

    // Set and cleared inside the background submit threads. A new thread that finds it set returns
    // at once.
    private boolean isRunning = false;
    private final Context m_context;
    private final P2pDeviceDatabase deviceStore;
    // Working copy that submit edits in place. saveHandler replaces it with originalDevice when
    // the remote rename fails.
    private DeviceEntry device = new DeviceEntry();

    // Points to the device handed to the last submit that passed validation.
    public DeviceEntry pendingDevice;
    // Separate copy taken in loadCurrentDevice before any edit, so setters on device do not change
    // it.
    public DeviceEntry originalDevice;

    private View contentView = null;
    private EditText nameEdit;
    private EditText p2pEdit;
    private LinearLayout p2pLayout;// p2p编号调整
    private EditText ipEdit;
    private EditText labelEdit;
    private LinearLayout ipLayout;// ip编号调整
    private LinearLayout labelLayout;// 域名编号调整
    private LinearLayout selectLayout;//选择调整
    private LinearLayout ipOrLabelLayout;//ip或域名调整
    private EditText portEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    private Logic logic;
    // Filled by submit for the current device type and read by checkDevice on the background
    // thread. The P2P branch sets only protocol, ip and pwd, so port and user keep whatever an
    // earlier submit left.
    LOGIC_DEVICE_LOGIN_PARAM loginParam = new LOGIC_DEVICE_LOGIN_PARAM();
    // True from the start of a submit until a handler runs or a check fails. While it is true,
    // further save calls return at once.
    private boolean submitting = false;
    private List<DeviceEntry> deviceList;
    private ProgressDialog progressDialog;

    private RadioButton viewType01Radio;
    private RadioButton viewType02Radio;
    private int pendingState = -1;

    // Does not touch the edit fields. loadSettings must run before save, isModified or
    // enterEditMode, because those read views looked up in initViews.
    public BasicConfig(Context context, AttributeSet attrs) {
        super(context, attrs);
        contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_home_deviceslist_basicsetting, null);
        addView(contentView);
        this.m_context = context;
        deviceStore = P2pDeviceDatabase.getInstance(this.m_context);
        logic = Logic.instance();
        AppState.getInstance().setBasicConfig(this);
    }

    // Order matters: loadCurrentDevice fills device, initViews reads it into read-only fields, and
    // enterEditMode then turns editing on.
    public void loadSettings() {
        loadCurrentDevice();
        initViews();
        enterEditMode();
    }

    // copyFrom writes into the preallocated device, so if no did matches, device stays a blank
    // DeviceEntry; if several match, the last one wins.
    private void loadCurrentDevice() {
        //初始化的时候获取传递过来的DID，在列表中获取设备对象
        int did = AppState.getInstance().getDeviceSettingActivity().getDeviceIndex();
        deviceList = DeviceManager.getInstance().getDevices2();
        for (DeviceEntry o : deviceList) {
            if (o.getDid() == did) {
                //通过判断获取数据库中本设备对象
                device.copyFrom(o);
            }
        }
        if (device != null) {
            originalDevice = new DeviceEntry();
            originalDevice.copyFrom(device);
        }
    }

    // Fills every field from device and leaves both radios disabled; enterEditMode enables them
    // afterwards.
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.device_setting_et_name);
        p2pLayout = (LinearLayout) findViewById(R.id.device_setting_p2p);
        ipLayout = (LinearLayout) findViewById(R.id.device_setting_ip);
        labelLayout = (LinearLayout) findViewById(R.id.device_setting_label);
        selectLayout = (LinearLayout) findViewById(R.id.device_setting_select);
        p2pEdit = (EditText) findViewById(R.id.device_setting_etp2p);
        ipEdit = (EditText) findViewById(R.id.device_setting_etip);
        labelEdit = (EditText) findViewById(R.id.device_setting_etlabel);
        ipOrLabelLayout = (LinearLayout) findViewById(R.id.device_setting_iporlabel);
        portEdit = (EditText) findViewById(R.id.device_setting_etport);//端口
        userNameEdit = (EditText) findViewById(R.id.device_setting_etusername);
        passwordEdit = (EditText) findViewById(R.id.device_setting_et_password);
        viewType01Radio = (RadioButton) findViewById(R.id.home_adddevice_viewtype_01);
        viewType02Radio = (RadioButton) findViewById(R.id.home_adddevice_viewtype_02);
        nameEdit.setText(device.getDeviceFirmware());
        try {
            // Places the cursor at the end of the name. A null name makes length() throw, and the
            // exception is caught here.
            nameEdit.setSelection(device.getDeviceFirmware().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sourceType 0 checks the first radio; any other value checks the second.
        viewType01Radio.setChecked(device.getSourceType() == 0);
        viewType02Radio.setChecked(device.getSourceType() != 0);
        viewType01Radio.setEnabled(false);
        viewType02Radio.setEnabled(false);

        // Type 0 shows the IP and port rows. The IP field is filled from getDeviceMac and the port
        // field from getDeviceSerial.
        if ( device.getDeviceType() == 0) {
           LogHelper.i("dbg-20160913", "IP直连设备");
            ipLayout.setVisibility(VISIBLE);
            p2pLayout.setVisibility(GONE);
            labelLayout.setVisibility(GONE);
            ipOrLabelLayout.setVisibility(VISIBLE);

            ipEdit.setText(device.getDeviceMac());
            portEdit.setText(device.getDeviceSerial());
            userNameEdit.setText(device.getUserName());
        } else if (device.getDeviceType() == 1) {
            LogHelper.i("dbg-20160913", "P2P直连设备");
            ViewGroup.LayoutParams para;
            para = selectLayout.getLayoutParams();
            // Shrinks the select area to three fifths of its layout height with integer division.
            // For example, 250 becomes 150.
            para.height = para.height * 3 / 5;
            selectLayout.setLayoutParams(para);

            p2pEdit.setText(device.getUuid());
            ipLayout.setVisibility(GONE);
            p2pLayout.setVisibility(VISIBLE);
            labelLayout.setVisibility(GONE);
            ipOrLabelLayout.setVisibility(GONE);
        } else if (device.getDeviceType() == 2) {
            //域名设备
             LogHelper.i("dbg-20160913", "域名设备");
            labelEdit.setText(device.getDomain());
            portEdit.setText(device.getDeviceSerial());
            userNameEdit.setText(device.getUserName());
            ipLayout.setVisibility(GONE);
            p2pLayout.setVisibility(GONE);
            labelLayout.setVisibility(VISIBLE);
            ipOrLabelLayout.setVisibility(VISIBLE);
        }
        // The password field shows getDeviceNick and is hidden whenever p2pType is 1.
        passwordEdit.setText(device.getDeviceNick());
        if (device.getP2pType() == 1) {
            passwordEdit.setVisibility(GONE);
        }
    }

    // Reloads the name and password from device and enables the name field, both radios, the
    // password field (unless p2pType is 1) and, for types 0 and 2, the user name and port fields.
    // The p2p, IP and label fields are left as they are.
    public void enterEditMode() {

        nameEdit.setText(device.getDeviceFirmware());
        try {
            nameEdit.setSelection(device.getDeviceFirmware().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEditTextEnabled(nameEdit,true);

        viewType01Radio.setEnabled(true);
        viewType02Radio.setEnabled(true);

        if (device.getP2pType() == 1) {
            passwordEdit.setVisibility(GONE);
        } else {
            passwordEdit.setVisibility(VISIBLE);
            setEditTextEnabled(passwordEdit,true);
            passwordEdit.setText(device.getDeviceNick());
        }

        if (  device.getDeviceType() == 0 || device.getDeviceType() == 2) {
           LogHelper.i("dbg-20160913", "IP直连设备||域名设备");
            setEditTextEnabled(userNameEdit,true);
            setEditTextEnabled(portEdit,true);
            portEdit.setVisibility(VISIBLE);
            userNameEdit.setText(device.getUserName());
            portEdit.setText(device.getDeviceSerial());
        }
    }

    // Toggles focus, touch focus, long press, selection and enabled state together, so a disabled
    // field also cannot take focus.
    public void setEditTextEnabled(EditText editText, boolean enabled) {
        editText.setFocusable(enabled);
        editText.setFocusableInTouchMode(enabled);
        editText.setLongClickable(enabled);
        editText.setSelected(enabled);
        editText.setEnabled(enabled);
        return;
    }



    public void save() {
        submit();
    }


    // Compares only the name, trimmed on both sides, and the password, untrimmed. For example,
    // "Cam1 " against "Cam1" is not a change, but "abc " against "abc" is.
    public boolean isModified() {
        boolean isModified = false;
        if (!device.getDeviceFirmware().trim()
                .equals(nameEdit.getText().toString().trim())) {
            isModified = true;
        }

        if (!device.getDeviceNick().equals(passwordEdit.getText().toString())) {
            isModified = true;
        }
        return isModified;
    }

    public void dismissProgress() {
        // progressDialog exists only after a submit has passed validation, so it can still be null
        // here.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    private void submit() {

        // Blocks a second submit while the first is still being validated or waiting for a
        // handler.
        if (submitting) {
            LogHelper.i("dbg_20161014", pendingState + "||");
            return;
        }
        submitting = true;

        // d is the same object as this.device, so each setter below changes the working copy at
        // once. A return from the duplicate-name check leaves those changes in device, while
        // originalDevice keeps the loaded values.
        DeviceEntry d = this.device;
        d.setSourceType(0);
        if (viewType02Radio.isChecked()) {
            d.setSourceType(1);
        }

        // Each failed check shows a toast and clears submitting, so the user can correct the field
        // and save again.
        if (d.getDeviceType() == 1) {//p2p特殊处理

            // p2pEdit is only checked for being non-empty; loginParam.ip comes from the stored
            // uuid.
            if (nameEdit.getText().toString().equals("") || p2pEdit.getText().toString().equals("")) {
                ToastUtils.showToastResource(R.string.alertMsg63);
                submitting = false;
               LogHelper.i("dbg_20161014", "P2P");
                return;
            }
            d.setDeviceFirmware(nameEdit.getText().toString());
            d.setDeviceNick(passwordEdit.getText().toString());

            // Protocol 1 marks a P2P login; the other two branches use 0.
            loginParam.protocol = 1;
            loginParam.ip = d.getUuid();
            loginParam.pwd = passwordEdit.getText().toString();
        } else if (d.getDeviceType() ==0) {
            if ( nameEdit.getText().toString().equals("") || ipEdit.getText().toString().equals("")) {
                ToastUtils.showToastResource(R.string.alertMsg63);
                submitting = false;
               LogHelper.i("dbg_20161014", "iP");
                return;
            }
            if (userNameEdit.getText().toString().equals("")) {
                ToastUtils.showToastResource(R.string.alertMsg65);
                submitting = false;
               LogHelper.i("dbg_20161014", "iP");
                return;
            }
            if (portEdit.getText().toString().equals("")) {
                ToastUtils.showToastResource(R.string.alertMsg64);
                submitting = false;
               LogHelper.i("dbg_20161014", "iP");
                return;
            }

            d.setDeviceFirmware(nameEdit.getText().toString());
            d.setDeviceSerial(portEdit.getText().toString());
            d.setUserName(userNameEdit.getText().toString());
            d.setDeviceNick(passwordEdit.getText().toString());

            //ip设备
            loginParam.protocol = 0;
            // The address comes from the stored getDeviceMac value; ipEdit is only checked for
            // being non-empty.
            loginParam.ip = d.getDeviceMac();
            // MiscUtils.parseIntOrDefault parses the port text with 0 as the default.
            loginParam.port = MiscUtils.parseIntOrDefault(portEdit.getText().toString(), 0);
            loginParam.user = userNameEdit.getText().toString();
            loginParam.pwd = passwordEdit.getText().toString();
        } else if (d.getDeviceType() == 2) {
            if (nameEdit.getText().toString().equals("") || labelEdit.getText().toString().equals("")) {
                ToastUtils.showToastResource(R.string.alertMsg2);
                submitting = false;
                LogHelper.i("dbg_20161014", "domain");
                return;
            }
            if (userNameEdit.getText().toString().equals("")) {
                ToastUtils.showToastResource(R.string.alertMsg65);
                submitting = false;
                LogHelper.i("dbg_20161014", "domain");
                return;
            }
            if (portEdit.getText().toString().equals("")) {
                ToastUtils.showToastResource(R.string.alertMsg64);
                submitting = false;
                LogHelper.i("dbg_20161014", "domain");
                return;
            }

            d.setDeviceFirmware(nameEdit.getText().toString());
            d.setDeviceSerial(portEdit.getText().toString());
            d.setUserName(userNameEdit.getText().toString());
            d.setDeviceNick(passwordEdit.getText().toString());

            //域名设备
            loginParam.protocol = 0;
            // The address comes from the stored getDomain value; labelEdit is only checked for
            // being non-empty.
            loginParam.ip = d.getDomain();
            loginParam.port = MiscUtils.parseIntOrDefault(portEdit.getText().toString(), 0);
            loginParam.user = userNameEdit.getText().toString();
            loginParam.pwd = passwordEdit.getText().toString();
        }

        // Rejects the save when another device in the list loaded by loadSettings already has
        // exactly this name. The device's own entry is skipped by comparing did.
        for (DeviceEntry o : deviceList) {

            if (o.getDeviceFirmware().equals(d.getDeviceFirmware())
                    && o.getDid() != d.getDid()) {
               ToastUtils.showToastResource(R.string.addDev_alertMsg1);
                submitting = false;
                return;
            }
        }

        d.setSourceType(0);
        if (viewType02Radio.isChecked()) {
            d.setSourceType(1);

        }

        // pendingDevice, device and d all refer to the same object from here on.
        pendingDevice = d;
        device = d;
        // Shown before the background work starts; checkHandler and saveHandler dismiss it.
        progressDialog = ProgressDialog.show(m_context, getResources()
                .getString(R.string.HUDTitle), getResources().getString(
                R.string.HUDMsg1));
        // A P2P device with p2pType 1 skips checkDevice. It is renamed remotely only when the
        // default view is 0; otherwise the dialog closes and nothing is sent.
        if (d.getDeviceType() == 1 && d.getP2pType() == 1) {
            if (AppPreferences.getInstance(m_context).getDefaultView() == 0) {
                new Thread() {
                    public void run() {

                        if (isRunning) {
                            return;
                        }
                        isRunning = true;
                        // RemoteApi.updateDeviceName gets saveHandler to report its result.
                        RemoteApi.updateDeviceName(device, saveHandler);
                        isRunning = false;
                    }
                }.start();
            } else {
                progressDialog.dismiss();
                submitting = false;
            }
        } else {
            new Thread() {
                public void run() {
                    if (isRunning) {
                        return;
                    }
                    isRunning = true;
                    // Blocks this thread for up to the timeout argument of 20 * 1000 = 20000.
                    LOGIC_DEVICE_STATE state = logic
                            .checkDevice(loginParam, 20 * 1000);
                    // When online, the flag and channel count are stored as strings (16 channels
                    // becomes "16"), and the save reports to checkHandler. When offline, the error
                    // code goes straight to checkHandler as msg.what.
                    if (state.online) {
                        device.setDevicePort("1");
                        device.setDeviceAddress(state.channels + "");
                        DeviceManager.getInstance().removeDevice(device,
                                checkHandler);
                    } else {
                        int sta =state.error;
                        MiscUtils.sendEmptyMessageSafe(checkHandler,sta);
                    }
                    isRunning = false;
                }
            }.start();
        }
       LogHelper.i("dbg_20161014", pendingState + "||");
    }

    // Runs on the looper of the thread that built the view. Code 0 means the save succeeded; other
    // codes pick an error dialog. For example, -3 from checkDevice shows
    // playerview_detailtext_pwdError, and any code not listed shows unknown_error.
    private Handler checkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissing first closes the dialog on every outcome, and clearing submitting lets
            // the next save through.
            progressDialog.dismiss();
            submitting = false;
            int state = msg.what;
            if (state == 0) {
                ToastUtils
                        .showToastResource(R.string.alertMsg7);
                // On success, every editable field is locked again and shows the saved values.
                viewType01Radio.setEnabled(false);
                viewType02Radio.setEnabled(false);

                setEditTextEnabled(nameEdit,false);

                nameEdit.setText(device.getDeviceFirmware());
                try {
                    nameEdit.setSelection(device.getDeviceFirmware()
                            .length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (device.getP2pType() == 1) {
                    passwordEdit.setVisibility(GONE);
                } else {
                    passwordEdit.setVisibility(VISIBLE);
                    setEditTextEnabled(passwordEdit,false);

                    passwordEdit.setText(device.getDeviceNick());
                }

                if (device.getDeviceType() == 0 || device.getDeviceType() == 2) {
                   LogHelper.i("dbg-20160913", "IP直连设备");
                    setEditTextEnabled(portEdit,false);

                    portEdit.setText(device.getDeviceSerial());
                    setEditTextEnabled(userNameEdit,false);

                    userNameEdit.setText(device.getUserName());
                }
                //保存成功 修改数据显示
                AppState.getInstance().getDeviceSettingActivity().refreshDeviceInfo();
            } else if (state == 1) {
                Log.d("VssMobile", "连接超时 state = " + state);
                showErrorDialog(R.string.playerview_detailtext_devTimeout);
            } else if (state == -1 ) {
                Log.d("VssMobile", "不需要特别区分的错误，都归这里 state = " + state);
                showErrorDialog(R.string.unknown_error);
            } else if (state == -2) {
                Log.d("VssMobile", "网络错误 state = " + state);
                showErrorDialog(R.string.playerview_detailtext_networkErrors);
            } else if (state == -3) {
                Log.d("VssMobile", "用户名密码错误 state = " + state);
                showErrorDialog(R.string.playerview_detailtext_pwdError);
            } else if (state == -4) {
                Log.d("VssMobile", "用户被锁定 state = " + state);
                showErrorDialog(R.string.playerview_detailtext_devLock);
            } else {
                Log.d("VssMobile", "未知 state = " + state);
                showErrorDialog(R.string.unknown_error);
            }
        }
    };
    // Success stores the working device through deviceStore.addDevice. Failure puts originalDevice
    // back into device and resets only the name field; the password field keeps the typed text.
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            submitting = false;
            if (msg.what == 0) {
                deviceStore.addDevice(device);
            } else {
                device = originalDevice;
                nameEdit.setText(device.getDeviceFirmware());
                try {
                    nameEdit.setSelection(device.getDeviceFirmware()
                            .length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showToastResource(R.string.toast_save_failed);
            }
        }
    };

    private Handler storeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                P2pDeviceDatabase.getInstance(m_context)
                        .addDevice(device);

            } else {
                ToastUtils.showToastResource(R.string.toast_save_failed);
               LogHelper.i("dbg-20160914 ", "保存失败");
            }
        }
    };
    // Returns without a dialog when the context is null. A context that is not an Activity makes
    // the cast throw, and the exception is caught below.
    private void showErrorDialog(int messageId) {
        try {
            if (m_context == null){
                return;
            }
            AlertDialog ad = new AlertDialog.Builder(m_context)
                    .setTitle(R.string.alertTitle)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.alertOK,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                   // The OK button only logs; the dialog closes on any button
                                   // press.
                                   LogHelper.i("dbg-20160914 ", "showAlertDialog");

                                }
                            }).create();
            Activity activity = (Activity) m_context;
            // Shows the dialog only while the activity is not finishing, so no window is added to
            // a closing activity.
            if (!activity.isFinishing()) {
                ad.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
