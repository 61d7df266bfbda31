/*
 * Runs the About screen. One layout holds a main menu panel (aboutContentLayout) and a detail
 * panel (aboutBottomScroll), whose image, text and privacy text parts are swapped by visibility.
 * Menu taps in onClick fill the detail panel and set the navigation title. The back button, the
 * back key and a hidden tap gesture read that title or the panel visibility to decide what to do.
 * Launching with the TAG extra opens the privacy policy directly, and back then finishes. The
 * update item fetches the server version on a worker thread and hands the result to messageHandler
 * on the main thread.
 */
package com.valbevan.vssmobile.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.utils.UpdateChecker;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.List;

/**
 * 关于界面
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener {

    private TextView newFeaturesView;
    private TextView feedBackView;
    private LinearLayout privacyPolicyLayout;
    private LinearLayout serviceInfoLayout;
    private ImageView aboutImageView;
    private TextView aboutTextView;
    private RelativeLayout aboutContentLayout;
    private ScrollView aboutBottomScroll;
    private LinearLayout privacyPolicyTextLayout;
    private ListView deviceListView;
    /**
     * Snapshot of DeviceManager's devices taken in init(); the adapter reads it directly, and a
     * null list shows no rows.
     */
    private List<DeviceEntry> deviceList;
    private String titleText;

    private TextView appVersionView;
    private TextView updateVersionView;
    private String countryCode;
    private ProgressDialog progressDialog;

    private DeviceUINavigationBar navigationBar = null;

    /**
     * The intent that started the activity; a non-null TAG extra marks the privacy-policy-only
     * mode, which both back paths check again.
     */
    private Intent launchIntent;
    private Logic logic;
    /**
     * Replaced in onCreate by the P2P error text when Logic returns an empty string, so the
     * service information panel shows that text instead of a blank.
     */
    private String p2pVersion = "";
    private String serverAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        logic = Logic.instance();
        // Country code of the current locale, used later to choose the Chinese or English help
        // image.
        countryCode = getResources().getConfiguration().locale.getCountry();
        initViews();
        // initViews must run first because it looks up appVersionView and every other view used
        // below.
        appVersionView.setText(getVersion());

        init();

        serverAddress = logic.getServerState().server;
        // An empty server string means no address is known, so the P2P error text is shown in its
        // place.
        if (serverAddress.equals("")) {
            serverAddress = getString(R.string.playerview_detailtext_P2PError);
        }


        p2pVersion = logic.getP2PVersion();

        if (p2pVersion.equals("")) {
            p2pVersion = getString(R.string.playerview_detailtext_P2PError);
        }
        launchIntent = getIntent();
        // Any non-null TAG value jumps straight to the privacy policy panel, hides the menu and
        // device list, and sets the title that the back handlers compare against.
        if (launchIntent.getStringExtra("TAG") != null) {
            deviceListView.setVisibility(View.GONE);
            aboutContentLayout.setVisibility(View.GONE);
            aboutBottomScroll.setVisibility(View.VISIBLE);
            titleText = getString(R.string.about_privacy_policy);
            navigationBar.setStrTitle(titleText);
            aboutImageView.setVisibility(View.GONE);
            aboutTextView.setVisibility(View.GONE);
            privacyPolicyTextLayout.setVisibility(View.VISIBLE);
        }

    }

    private void init() {

        deviceList = DeviceManager.getInstance().getDevices2();
        // Adapter over deviceList; getItem and getItemId both return the position, and getView
        // reuses a recycled row when one is given.
        deviceListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                if (deviceList != null) {
                    return deviceList.size();
                }
                return 0;
            }

            @Override
            public Object getItem(int i) {
                return i;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View covertview, ViewGroup viewGroup) {
                if (covertview == null) {
                    View view = LayoutInflater.from(VersionActivity.this).inflate(R.layout.layout_version_hidden, null);
                    covertview = view;

                }
                try {
                    // Row text comes from the DeviceEntry and from Logic's state for its did; any
                    // exception is printed and the row is returned as far as it was filled.
                    TextView did = (TextView) covertview.findViewById(R.id.did);
                    TextView mac = (TextView) covertview.findViewById(R.id.id);
                    TextView proxy = (TextView) covertview.findViewById(R.id.proxy);
                    TextView arithmetic = (TextView) covertview.findViewById(R.id.arithmetic);
                    did.setText("设备名称 : " + deviceList.get(i).getDeviceFirmware());
                    // Device type chooses the second field: 0 shows getDeviceMac under an IP
                    // label, 1 the UUID, 2 the domain.
                    if (deviceList.get(i).getDeviceType() == 0) {
                        mac.setText("设备IP : " + deviceList.get(i).getDeviceMac());
                    } else if (deviceList.get(i).getDeviceType() == 1) {
                        mac.setText("设备UUID : " + deviceList.get(i).getUuid());
                    } else if (deviceList.get(i).getDeviceType() == 2) {
                        mac.setText("设备Domain : " + deviceList.get(i).getDomain());
                    }
                    LOGIC_DEVICE_STATE deviceState = logic.getDeviceState(deviceList.get(i).getDid());

                    proxy.setText("proxy : " + deviceState.proxy);
                    arithmetic.setText("arithmetic : " + deviceState.transArithmetic);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return covertview;
            }
        });

        // The device list starts hidden; only the tap gesture below shows it.
        deviceListView.setVisibility(View.GONE);
        aboutBottomScroll.setOnTouchListener(new View.OnTouchListener() {

            // The counter state lives in the listener instance, so it persists across touches for
            // the activity's lifetime.
            long lastclicktime = System.currentTimeMillis();
            int clicknum = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only finger-down events count, and only while the service information panel is
                // open.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    if (navigationBar.getStrTitle().equals(getString(R.string.about_service_information))) {
                        long currenttime = System.currentTimeMillis();
                        // A tap within 500 ms of the previous one increments the count, and a
                        // slower tap resets it to 0. So after a pause, seven rapid taps are
                        // needed: taps at 0, 300, 600 … 1800 ms reach 6 on the seventh.
                        if (currenttime - lastclicktime < 500) {
                            clicknum++;
                            LogHelper.i("dev_20180124", "clicknum =" + clicknum);
                        } else {
                            clicknum = 0;
                            LogHelper.i("dev_20180124", "超时 归零 =" + clicknum);
                        }
                        lastclicktime = currenttime;
                        // The count is reset after each toggle, so the next toggle needs another
                        // full run of taps.
                        if (clicknum >= 6) {
                            clicknum = 0;
                            if (deviceListView.getVisibility() == View.VISIBLE) {
                                deviceListView.setVisibility(View.GONE);


                            } else {
                                deviceListView.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                }
                // Returning false leaves the event to the ScrollView, so scrolling still works.
                return false;
            }
        });


    }


    /**
     * Builds the app name, then " V", then the package's versionName; if the lookup throws, an
     * empty string is returned.
     */
    private String getVersion() {
        String version = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = getString(R.string.app_name) + " V" + pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * The four menu items and the update item all route to this activity's onClick; the navigation
     * bar's left button gets its own listener.
     */
    private void initViews() {
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_version);
        navigationBar.getBtn_left().setOnClickListener(new BackClickListener());
        appVersionView = (TextView) findViewById(R.id.app_version);
        newFeaturesView = (TextView) findViewById(R.id.about_new_features);
        newFeaturesView.setOnClickListener(this);
        feedBackView = (TextView) findViewById(R.id.about_feed_back);
        feedBackView.setOnClickListener(this);
        privacyPolicyLayout = (LinearLayout) findViewById(R.id.about_privacy_policy);
        privacyPolicyLayout.setOnClickListener(this);
        serviceInfoLayout = (LinearLayout) findViewById(R.id.about_service_information);
        serviceInfoLayout.setOnClickListener(this);
        aboutContentLayout = (RelativeLayout) findViewById(R.id.about_content);
        aboutBottomScroll = (ScrollView) findViewById(R.id.about_bottom);
        aboutImageView = (ImageView) findViewById(R.id.about_new_features_image);
        aboutTextView = (TextView) findViewById(R.id.about_text);
        privacyPolicyTextLayout = (LinearLayout) findViewById(R.id.privacy_policy_text);
        deviceListView = (ListView) findViewById(R.id.hidden);
        updateVersionView = (TextView)findViewById(R.id.about_update_version);
        updateVersionView.setOnClickListener(this);

    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Acts only when the clicked view's tag resolves to 1, with 0 used as the default.
            if (MiscUtils.toIntOrDefault(v.getTag(), 0) == 1) {
                // In privacy-policy-only mode back always closes. Otherwise it closes from the
                // main menu, recognised by its title, and returns from a detail panel to the menu.
                if (launchIntent.getStringExtra("TAG") != null) {
                    finish();
                } else {
                    if (navigationBar.getStrTitle().equals(getString(R.string.set_about))) {
                        finish();
                    } else {
                        navigationBar.setStrTitle(getString(R.string.set_about));
                        aboutBottomScroll.setVisibility(View.GONE);
                        aboutContentLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Every item except update switches to the detail panel first; update keeps the current
        // panel and only shows progress.
        if (v.getId() != R.id.about_update_version) {
            deviceListView.setVisibility(View.GONE);
            aboutContentLayout.setVisibility(View.GONE);
            aboutBottomScroll.setVisibility(View.VISIBLE);
        }
        switch (v.getId()) {
            case R.id.about_new_features:
                titleText = getString(R.string.about_new_features);
                navigationBar.setStrTitle(titleText);
                // Mainland, Taiwan and Hong Kong locales get the Chinese help image; all others
                // get the English one.
                if (countryCode.equals("CN") || countryCode.equals("TW") || countryCode.equals("HK")) {
                    aboutImageView.setImageResource(R.drawable.help_login_zh);
                } else {
                    aboutImageView.setImageResource(R.drawable.help_login_en);
                }
                aboutImageView.setVisibility(View.VISIBLE);
                aboutTextView.setVisibility(View.GONE);
                privacyPolicyTextLayout.setVisibility(View.GONE);
                break;
            case R.id.about_feed_back:
                titleText = getString(R.string.about_feed_back);
                navigationBar.setStrTitle(titleText);
                aboutImageView.setVisibility(View.GONE);
                aboutTextView.setVisibility(View.VISIBLE);
                aboutTextView.setText(getString(R.string.about_feed_back_content));
                privacyPolicyTextLayout.setVisibility(View.GONE);
                break;
            case R.id.about_privacy_policy:
                titleText = getString(R.string.about_privacy_policy);
                navigationBar.setStrTitle(titleText);
                aboutImageView.setVisibility(View.GONE);
                aboutTextView.setVisibility(View.GONE);
                privacyPolicyTextLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.about_service_information:
                // Built from values fixed in onCreate, so later changes in Logic's state are not
                // shown until the activity is recreated.
                String text = getString(R.string.about_service_information_p2p) + p2pVersion + "\n" + getString(R.string.p2p_server_ip) + serverAddress;

                aboutTextView.setText(text);
                titleText = getString(R.string.about_service_information);
                navigationBar.setStrTitle(titleText);
                aboutImageView.setVisibility(View.GONE);
                aboutTextView.setVisibility(View.VISIBLE);
                privacyPolicyTextLayout.setVisibility(View.GONE);
                break;
            case R.id.about_update_version:
                // The progress dialog stays up until messageHandler receives the result; the
                // network call runs off the main thread.
                progressDialog = ProgressDialog.show(VersionActivity.this,
                        getResources().getString(R.string.HUDTitle),
                        getResources().getString(R.string.versiondetection));
                LogHelper.i("dev_20180511", "开始检测");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            int versionCode = RemoteApi.getAppVersion(VersionActivity.this);
                            // -1 means no version was obtained; only a real code is stored in
                            // preferences.
                            if (versionCode != -1) {
                                AppPreferences.getInstance(VersionActivity.this).setServerVersion(versionCode);
                                LogHelper.i("dev_20180511", "服务器版本号 : " + versionCode);
                            } else {
                                LogHelper.i("dev_20180511", "没有获取到服务器版本号 ");
                            }

                            Message message = new Message();
                            // The version code itself travels in message.what, with -1 covering
                            // both no result and an exception.
                            message.what = versionCode;
                            messageHandler.sendMessage(message);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = -1;
                            messageHandler.sendMessage(message);
                        }
                    }
                }.start();
                break;
            default:
                break;

        }

    }

    /**
     * A no-argument Handler created as a field binds to the looper of the thread constructing the
     * activity, the main thread, so handleMessage may touch views.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Closes the dialog from the update click before acting on the result: a valid code
            // goes to UpdateChecker, and -1 shows a failure toast.
            progressDialog.dismiss();
            int result = msg.what;
            LogHelper.i("dev_20180511", "服务器版本号 : " + result);
            if (result != -1) {
                UpdateChecker.checkVersion(VersionActivity.this, false, result);
            } else {
                ToastUtils.showToastResource(R.string.update_version_Detection_defeat);
            }

        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; key repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (launchIntent.getStringExtra("TAG") != null) {
                finish();
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // From the main menu back closes; from a detail panel it returns to the menu and
                // resets the title. This mirrors BackClickListener but is judged by panel
                // visibility rather than by title.
                if (aboutContentLayout.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    navigationBar.setStrTitle(getString(R.string.set_about));
                    aboutBottomScroll.setVisibility(View.GONE);
                    aboutContentLayout.setVisibility(View.VISIBLE);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
