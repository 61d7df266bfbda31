/*
 * Runs the settings screen for one device, identified by the Integer index in the launching
 * intent's "deviceKey" extra. It reads that index before inflating the layout and registers itself
 * with AppState so the config pages can reach it. It then posts message 0, which makes the basic
 * config page load its settings; refreshDeviceInfo posts the same message after a save. The back
 * key and the left bar button ask before leaving if the basic config is modified, and otherwise
 * finish. The right button saves the advanced or basic page, chosen by the pending action in
 * AppPreferences.
 */
package com.valbevan.vssmobile.home.devices.decicesetting;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.VSSApplication;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

public class DeviceSettingActivity extends FragmentActivity {

    /**
     * Static, so it always refers to the most recently created instance of this screen.
     */
    public static Context activityContext;
    public int deviceIndex;
    private AppPreferences settingsManager;
    DeviceUINavigationBar navigationBar;
    private VSSApplication m_vssApplication;
    private final int basicSettingCode = 0;
    private final int advancedSettingCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs window features to be requested before setContentView, so this call has to
        // stay ahead of the layout inflation.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The config pages in the layout look up the device through AppState when inflated.
        readDeviceIndex();
        AppState.getInstance().setDeviceSettingActivity(this);
        setContentView(R.layout.activity_device_setting);
        activityContext = this;

        m_vssApplication = VSSApplication.getInstance();
        m_vssApplication.addActivity2(this);

        settingsManager = AppPreferences.getInstance(activityContext);

        initNavigationBar();

        // The message is handled on a later pass of the main loop, after onCreate returns and the
        // layout and navigation bar are ready.
        handler.sendEmptyMessage(0);
    }

    private void readDeviceIndex() {
        // The unboxing cast throws if the extra is missing or is not an Integer, so every caller
        // must supply "deviceKey".
        deviceIndex = (Integer) getIntent().getSerializableExtra("deviceKey");

        LogHelper.i("dev-20160912 ", "设备索引 = " + deviceIndex);
    }

    /**
     * A Handler built without a Looper argument binds to the looper of the constructing thread,
     * here the main thread, so loadSettings runs on the UI thread. Only what == 0 does anything.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == basicSettingCode) {
                AppState.getInstance().getBasicConfig().loadSettings();
            }
        }
    };

    private void initNavigationBar() {
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_device_setting);
        // Both buttons share one listener class, which tells them apart by their view tags.
        navigationBar.getBtn_right().setOnClickListener(new ActionClickListener());
        navigationBar.getBtn_left().setOnClickListener(new ActionClickListener());

        navigationBar.setStrTitle(getResources().getString(R.string.devmanage_devmanage_setting));
    }

    /**
     * Asks the device management screen, if AppState still holds one, to reload its data before
     * this screen closes.
     */
    public void closeSettings() {
        if (AppState.getInstance().getDeviceManageActivity() != null) {
            AppState.getInstance().getDeviceManageActivity().refreshData();
        }
        finish();
    }

    public int getDeviceIndex() {
        return this.deviceIndex;
    }

    /**
     * Called by BasicConfig after a save succeeded: the basic page loads the device again.
     */
    public void refreshDeviceInfo() {
        handler.sendEmptyMessage(basicSettingCode);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path here goes through finish, including back, the left button and the
        // dialog's cancel, so the activity is always removed from VSSApplication's list.
        m_vssApplication.removeActivity2(this);
    }

    private void showExitDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.save_dialog).create();
        // The dialog is shown only while the activity is not finishing, but its window content and
        // size are still set below in either case.
        if (!this.isFinishing())
            dialog.show();
        LayoutInflater layoutInflater = this.getLayoutInflater();
        final View inflate = layoutInflater.inflate(R.layout.event_set_dialog, null);
        Window window = dialog.getWindow();
        window.setContentView(inflate);
        Display d = this.getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        // Example: on a 1080×1920 display the dialog is 307 px high ((int) 307.2) and 864 px wide.
        p.height = (int) (d.getHeight() * 0.16);
        p.width = (int) (d.getWidth() * 0.80);
        window.setAttributes(p);
        TextView sure = (TextView) inflate.findViewById(R.id.event_set_confrim);
        TextView cancle = (TextView) inflate.findViewById(R.id.event_set_cancel);
        TextView tv_title = (TextView) inflate.findViewById(R.id.title);
        tv_title.setText(getString(R.string.device_setting_dialog_title));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Confirm only starts the save and leaves the screen open.
                AppState.getInstance().getBasicConfig().save();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel drops the unsaved edits and closes the screen.
                finish();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (AppState.getInstance().getBasicConfig().isModified()) {
                showExitDialog();
            } else {
                finish();
            }
            // Returning true consumes the back key on both paths, so the default back handling
            // cannot close the activity a second time.
            return true;
        }
        // The default handler's result is returned for keys other than back.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Any exception thrown while closing the basic page's progress display is printed, so that
        // super.onDestroy is still reached.
        try {
            AppState.getInstance().getBasicConfig().dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // tag 1: left button, tag 2: right button
            switch (Integer.parseInt(v.getTag().toString())) {
                case 1:
                    if (AppState.getInstance().getBasicConfig().isModified()) {
                        showExitDialog();
                    } else {
                        finish();
                    }
                    break;

                case 2:

                    // A pending action of 1 saves the advanced page and 0 saves the basic page.
                    // Any other value does nothing.
                    if (settingsManager.getPendingAction() == 1) {
                        AppState.getInstance().getAdvancedConfig().save();
                        LogHelper.i("dev-20160912 ", "高级配置，点击了保存");
                    } else if (settingsManager.getPendingAction() == 0) {
                        AppState.getInstance().getBasicConfig().save();
                        LogHelper.i("dev-20160912 ", "基本配置，点击了保存");
                    }
                    break;
            }
        }
    }
}
