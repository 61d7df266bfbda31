/*
 * Sets up server URLs for two brands, opens and upgrades the local databases, and applies one-off
 * favorite-channel changes when their flags are set. It then initializes the logic layer and the
 * device manager on a background thread. When that thread finishes, it posts message 0 to
 * splashHandler, which hands any "noticeData" extra to navigateNext on the main thread.
 * navigateNext stores the current version code and picks the next screen from three inputs: the
 * password setting, the P2P credentials at index 1, and the default view. If the privacy policy is
 * not yet accepted, it stacks that screen on top, then finishes the splash. Separately, onStart
 * checks connectivity and fetches the server app version.
 */
package com.valbevan.vssmobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;

import com.valbevan.mobilelogic.LOGIC_INIT_PARAM;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.common.AppBrand;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.DatabaseManager;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.FavorDevDBManager;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.FavoriteDBManager;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.more.PrivacyPolicyActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.Defaults;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.util.List;

public class SplashActivity extends BaseActivity
{
	private AppPreferences settings;
	private Context m_context;
    
    /**
     * Inclusive bounds for the version code saved by an earlier launch; a saved code inside them
     * triggers the default-view adjustment in navigateNext.
     */
    private int versionRangeEnd = 201704261;
    private int versionRangeStart = 201704110;
	
	/**
	 * Queried in the delayed navigation step: a null result from getP2pCredentials(1) sends the
	 * user down the no-credentials paths.
	 */
	AppInfoDBManager dataManager;
    /**
     * Recomputed on every onStart; it only decides whether the server version request is
     * attempted.
     */
    private boolean networkAvailable = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        AppConfig.debugMode = true;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Only these two brands read server URLs; each preference key falls back to a built-in
		// default when absent from the "COUNTRY" store.
		if (Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile || Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol) {
			SharedPreferences preferences = getSharedPreferences("COUNTRY", 0);
			RemoteApi.setServerUrls(
                preferences.getString("web_info", "http://us.portal.example"),
                preferences.getString("reg_info", "http://us.cms.portal.example:9601"),
                preferences.getString("CMShostUrl", "cms.cloudhost.example"));
		}
    	
    	settings = AppPreferences.getInstance(this);
		m_context = this;	
		
		settings.getPendingCount();
		dataManager = AppInfoDBManager.getInstance(this);
		DatabaseManager.getInstance(this);
		
		FavorChaDBManager.upgradeDatabase();
		FavorDevDBManager.upgradeDatabase();
		SettingDBManager.upgradeDatabase();
		
		// When the flag is set, each channel from getChannelsByScj(1, 1) is written back, with
		// sensor type 1 rewritten to 0. Unchanged channels are replaced too. The flag is then
		// cleared so later runs skip this.
		if (AppConfig.hardwareDecode) {
			List<SensorInfo> channels = FavoriteChannelDBManager.getChannelsByScj(1, 1);
			if (channels != null) {
				for (SensorInfo channel : channels) {
					if (channel.getSensorType() == 1) {
						channel.setSensorType(0);
					}
					FavoriteChannelDBManager.replaceChannel(1, channel, 1);
				}
			}
			AppConfig.hardwareDecode = false;
		}
		// Clears favorites group 1 once, then clears the flag so the deletion does not repeat.
		if (AppConfig.subStreamEnabled) {
			FavoriteDBManager.clearFavorites(1);
			AppConfig.subStreamEnabled = false;
		}
		
		HistoryInfoDBManager.ensureTable();
		P2pDeviceDatabase.createTableIfNeeded();
		// Logic and device initialization run off the main thread; the empty message moves control
		// back to the handler's thread, where activities may be started.
		new Thread() {
            @Override
            public void run() {
                LOGIC_INIT_PARAM info = new LOGIC_INIT_PARAM();
                Logic.instance().init(info);
                DeviceManager.getInstance().init(getApplicationContext());
                splashHandler.sendEmptyMessage(0);
            }
        }.start();
    }
    
    /**
     * Created on the thread that builds the activity, so handleMessage, and thus navigateNext,
     * runs there.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The launching intent may carry no "noticeData"; null is passed through and
                    // checked before being attached.
                    String noticeData = getIntent().getStringExtra("noticeData");
                    navigateNext(noticeData);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    
    private void navigateNext(final String data) {
        int versionCode = 0;
	    try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            versionCode = packageInfo.versionCode;

            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // On a first install the default 0 is returned, which lies outside the version range,
            // so no view adjustment happens.
            int oldVersionCode = sharedPreferences.getInt("versionCode", 0);

            // Example: a saved code equal to versionRangeStart or versionRangeEnd counts as
            // inside, because both comparisons are inclusive.
            if(oldVersionCode >= versionRangeStart && oldVersionCode <= versionRangeEnd){
                if (settings.getDefaultView() == 0)
                    settings.setDefaultView(1);

                if (settings.getDefaultView() == 1)
                    settings.setDefaultView(0);

                settings.flush();
            }

            // The preference is written only when the code changed. commit() is synchronous, so
            // the new value is stored before navigation proceeds.
            if(versionCode != oldVersionCode){
                sharedPreferences.edit().putInt("versionCode", versionCode).commit();
            }
		
        // A zero delay still queues the navigation as a separate message after the current one
        // finishes, rather than running it inline.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	// With a password set, the user always goes to VerifyActivity. Missing credentials
            	// also reset the default view to -1.
            	if (settings.isPasswordOn()) {
					if (dataManager.getP2pCredentials(1) == null)
					{
						settings.setDefaultView(-1);
						settings.flush();
					}
					// startActivities puts the last intent on top, so the privacy policy shows
					// first and Back returns to VerifyActivity.
					if (!settings.isPrivacyPolicy()){
						Intent[] intents={
								new Intent(m_context,VerifyActivity.class),
								new Intent(m_context, PrivacyPolicyActivity.class)
						};
						startActivities(intents);
					}else{
						Intent intent = new Intent(m_context,VerifyActivity.class);
						startActivity(intent);
					}

					// Finishing removes the splash from the back stack, so Back from the next
					// screen does not return here.
					finish();
            	} else {

					if (dataManager.getP2pCredentials(1) == null)
					{
						// Without credentials, default view 1 leads to MainActivity. Any other
						// value is reset to -1 and leads to CloudviewActivity.
						if(settings.getDefaultView() == 1){
							if (!settings.isPrivacyPolicy()){
								Intent[] intents={
										new Intent(m_context,MainActivity.class),
										new Intent(m_context, PrivacyPolicyActivity.class)
								};
								startActivities(intents);
							}else{
								Intent intent = new Intent(m_context,MainActivity.class);
								startActivity(intent);
							}

						}else {

							settings.setDefaultView(-1);
							settings.flush();
							if (!settings.isPrivacyPolicy()){
								Intent[] intents={
										new Intent(m_context,CloudviewActivity.class),
										new Intent(m_context, PrivacyPolicyActivity.class)
								};
								startActivities(intents);
							}else{
								Intent intent = new Intent(m_context,CloudviewActivity.class);
								startActivity(intent);
							}

						}

						finish();

					} else {
						// With credentials, MainActivity is always the base. noticeData goes to
						// whichever screen ends on top: the privacy policy if not accepted,
						// otherwise MainActivity. An empty string counts as absent.
						Intent intent;
						if (!settings.isPrivacyPolicy()){
							intent = new Intent(m_context, MainActivity.class);
							Intent intent1 = new Intent(m_context, PrivacyPolicyActivity.class);
							if (data != null && !data.equals("")) {
								intent1.putExtra("noticeData", data);
							}
							Intent[] intents = {
									intent, intent1
							};
							startActivities(intents);
						}else{
							intent = new Intent(m_context, MainActivity.class);
							if (data != null && !data.equals("")) {
								intent.putExtra("noticeData", data);
							}
							startActivity(intent);
						}
						finish();
						
					}

            	}
            }
        }, 0);
		}catch (Exception e){e.printStackTrace();}
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // onStart runs every time the splash becomes visible, so the connectivity check and
        // version request can repeat.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            networkAvailable = activeNetworkInfo.isAvailable();
        } else {
            networkAvailable = false;
        }

        if (networkAvailable) {
            
            new Thread() {
                @Override
                public void run() {
                	// -1 signals failure; only a real version is stored, so a failed request
                	// leaves the previous stored value in place.
                	int serverVersion = RemoteApi.getAppVersion(SplashActivity.this);
                	if (serverVersion != -1)
                	{
                		settings.setServerVersion(serverVersion);
                        LogHelper.i("jhk_20180511", "服务器版本号 : "+serverVersion);
                	}
                	else
                	{
                        LogHelper.i("jhk_20180511", "没有获取到服务器版本号 ");
                	}
                }
            }.start();
            
        } else {
        	// When offline, only a toast is shown; no version request is made or retried.
        	ToastUtils.showToastResource(R.string.alertMsg20);
        }
    }
}
