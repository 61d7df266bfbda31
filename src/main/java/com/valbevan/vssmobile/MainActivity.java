/*
 * Runs the account home screen. It binds the tiles for live view, playback, remote control,
 * devices, events, media, scanning and settings, and starts the cloud login when the screen is
 * created. onCreate sets up singletons and databases and picks a push token from the stored push
 * mode. It then takes one of three login paths: a local session, a re-login with saved
 * credentials, or a third-party authorisation whose result feeds loginCloud. loginCloud chains
 * handlers: its login handler stores the token and credentials, syncs devices, favourites and
 * history on worker threads, and reports through loginDoneHandler, which re-runs init to redraw
 * the header. Alarm-push state moves between the server, SettingDBManager and the bell button
 * through uploadAlarmSettings and handler. Much of this state sits in static fields shared by the
 * static handlers and the current instance.
 */
package com.valbevan.vssmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;
import com.valbevan.vssmobile.database.StatDatabase;
import com.valbevan.vssmobile.database.EventDao;
import com.valbevan.vssmobile.database.FavorDevDBManager;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.FavoriteDBManager;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.database.DatabaseManager;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.database.DeviceInfoCloudDao;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.common.AppBrand;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.device.ListenerManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.AccountInfo;
import com.valbevan.vssmobile.model.ServerConfig;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.event.EventImageCache;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.media.ThumbnailStore;
import com.valbevan.vssmobile.medianews.LocalAlbumsActivity;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.playview.RemotePlayerActivity;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.push.PushUtil;
import com.valbevan.vssmobile.s3.AmazonClientManager;
import com.valbevan.vssmobile.setting.SettingActivity;
import com.valbevan.vssmobile.sync.LogoutActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.Defaults;
import com.valbevan.vssmobile.utils.JsonRequests;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.MemoryUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ExportUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.utils.UpdateChecker;
import com.valbevan.vssmobile.view.CircleImageView;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * 账号主页面 预览 回放 个人中心 等 布局
 */
public class MainActivity extends BaseActivity implements OnClickListener,
		LogicListener, VssManagerListener {

	/**
	 * The bell image follows alarmPushValue: alarm when it is nonzero, alarm_c when it is zero,
	 * and alarm_gray with the button disabled when no cloud account is active.
	 */
	private ImageView alarmButton, scanButton; // 布防按钮、扫一扫按钮

	/**
	 * These views are static so the static updateHeadBitmap, and headImageHandler through it, can
	 * change the avatar without an instance. The no-net view is made visible only while there is
	 * no token.
	 */
	private static CircleImageView headImage, headImageNoNet; // 用戶頭像、无网情况下 本地文件存储的头像
	private TextView registerText; // 注冊
	private TextView loginText, userNameText; // 登陸、用戶名

	/**
	 * Holds the push token chosen by cloudMode: the registration id when cloudMode is 0, otherwise
	 * the Bd push token. It is sent with every login and every push-config request.
	 */
	private static String serverUrl = ""; // 推送服务器用到的 字段

	private RelativeLayout eventLayout;

	/**
	 * Shown while an alarm-push change is uploading; handler dismisses it on whatever result
	 * arrives.
	 */
	private Dialog progressDialog; // 对话框
	private Activity activity;

	private static Logic logic;
	private static List<DeviceEntry> deviceList; // 存放设备的列表
	/**
	 * pendingUploadCount is set to the number of local devices offered for upload, and
	 * uploadHandler counts replies in uploadedCount; when the two match, both counters and
	 * uploadSucceeded are reset to zero or false.
	 */
	private static int pendingUploadCount = 0; // 等待上传数量
	private static int uploadedCount = 0; // 已经上传数量
	private static boolean uploadSucceeded = false;
	public static AmazonClientManager cloudService;
	public static MainActivity instance=null;

	private OperationLogger operationLogger;
	private static AppPreferences settings;
	private AppInfoDBManager credentialStore;
	private static PushSwitchDatabase pushSwitchDatabase;
	private StatDatabase trackingManager;

	private static Context appContext;

	private ImageView eventGuideImage;

	/**
	 * 0x00 means alarm push is off; handler sets 10 or 11 for the on states it parses, and 0x0A
	 * after a successful switch-on.
	 */
	private int alarmPushValue;
	private final int defaultValue = 0x00;
	private TimeSchedule alarmSettings = null;

	/**
	 * Written by the worker thread in init, then read by handler when it receives 0x01.
	 */
	private String pushJson = "";

	/**
	 * Read once in onCreate from getPendingCount; 0 selects the registration id as push token, any
	 * other value the Bd push token.
	 */
	private int cloudMode;

	private String TAG = "MainActivity";

	/**
	 * Cleared on the first loginDoneHandler message, so the network check and result toast run
	 * once per process rather than on every login.
	 */
	public static boolean firstSync = true;

	private AlertDialog reloginDialog = null;
	/**
	 * The first onResume only sets this flag, so the password re-check in onResume runs from the
	 * second resume onward and not right after onCreate has already logged in.
	 */
	private boolean hasResumed = false;

	private static Handler syncHandler = null;
	private static boolean isSyncing = false;
	private static int retryCount = 2;
	private static Lock syncLock = new ReentrantLock();
	private static int syncCount = 0;
	private static Handler callbackHandler = null;
	/**
	 * deviceListHandler signals this handler once after storing a device list and then sets it to
	 * null, so each waiter is woken at most once.
	 */
	private static Handler pendingHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		activity = this;
		DatabaseManager.getInstance(this);
		logic = Logic.instance();
		ListenerManager.getInstance().addLogicListener(this);
		ListenerManager.getInstance().addVssManagerListener(this);
		// Pushes the current server state at once when it is online or its error is not 1, so the
		// offline toast can show without waiting for a state callback.
		LOGIC_SERVER_STATE serverState = logic.getServerState();
		if (serverState.online || (serverState.error != 1))
			onServerStateChange(serverState);

		cloudService = new AmazonClientManager();
		settings = AppPreferences.getInstance(this);
		AppState.getInstance().setMainActivity(this);
		cloudMode = settings.getPendingCount();

		instance = this;
		appContext = this;

		// Devices reporting more than 10^9 bytes of total memory get AppConfig width and height
		// raised to 1280 by 720; others keep the defaults.
		if (MemoryUtils.getTotalMemory(this) > 1000000000) {
			// 1000000000 means 1G
			AppConfig.width = 1280;
			AppConfig.height = 720;
		}
		credentialStore = AppInfoDBManager.getInstance(this);
		P2pDeviceDatabase.getInstance(this);
		pushSwitchDatabase = PushSwitchDatabase.getInstance(this);
		operationLogger = new OperationLogger();
		trackingManager = StatDatabase.getInstance(appContext);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		AppState.getInstance().setDisplayMetrics(displayMetrics);
		new MediaFileManager(this);
		new ThumbnailStore(this);
		new EventImageCache(this);
		MediaCoverCache.getInstance(this).refreshAsync(3);
		// Same token choice as onResume: cloudMode 0 uses the registration id, anything else the
		// Bd push token.
		if (cloudMode == 0) {
			serverUrl = settings.getRegistrationId();
		} else {
			serverUrl = settings.getBdPushToken();
		}

		// Views must be bound before init and before any login callback, because both write to the
		// header widgets and the bell button.
		bindViews();
		// Credentials stored under index 1 belong to the cloud account. When the default view is
		// not 0 (not cloud mode) or nothing is stored, any leftover credentials are deleted and
		// loginCloud runs with an empty name. Its login handler then returns early on the empty
		// userName, so nothing is saved.
		String[] credentials = credentialStore.getP2pCredentials(1);
		if (settings.getDefaultView() != 0
				|| credentials == null) {
			if (credentials != null) {
				credentialStore.deleteAppInfo(1);
				LogHelper.i("jhk_20170502", "删除 账号数据");
			}
			ToastUtils.showToastResource(R.string.sync_login_first);
			loginCloud(appContext, null, "", "", headImageHandler,
					loginDoneHandler, serverUrl);
			LogHelper.i("jhk_20170502", "本地登陆");
		} else {

			// Login method 6 or -1 means name and password, and a login is sent only when no token
			// exists yet; 1, 5 and 3 start QQ, WeChat and Facebook authorisation, whose result
			// comes back through thirdPartyLoginHandler.
			int messageSourceType = AppPreferences.getInstance(appContext).getLoginMethod(); // 获取第三方登录的方法
			LogHelper.i("jhk_20180605", "云端账号已经登陆 loginMethod = "+messageSourceType);
			if (messageSourceType == 6 || messageSourceType == -1) {
				LogHelper.i("jhk_20180605", "云端账号已经登陆 账号密码登录");
				if (com.valbevan.vssmobile.utils.AppConfig.token.trim().length() == 0) {
					loginCloud(appContext, null, credentials[0], credentials[1], headImageHandler, loginDoneHandler, serverUrl);
					LogHelper.i("jhk_20170502", "云端账号登陆");
				}
				LogHelper.i("jhk_20170502", "云端账号已经登陆");
			}else{
				if (messageSourceType == 1){
					LogHelper.i("jhk_20180605", "云端账号已经登陆 QQ");
					com.valbevan.vssmobile.thirdparty.ThirdPartyLogin.loginByThirdParty(appContext, QQ.NAME, 1, thirdPartyLoginHandler);
				}else if (messageSourceType == 5) {
					LogHelper.i("jhk_20180605", "云端账号已经登陆 WECHAT");
					Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
					// Without a valid WeChat client this returns from onCreate early, which also
					// skips init, the push notice handling and the permission request below.
					if (!weChat.isClientValid()) {
						ToastUtils.showToast(appContext, getResources().getString(R.string.thirdparty_wechat));
						return;
					}
					com.valbevan.vssmobile.thirdparty.ThirdPartyLogin.loginByThirdParty(appContext, Wechat.NAME, 1, thirdPartyLoginHandler);
				}else if (messageSourceType == 3){
					LogHelper.i("jhk_20180605", "云端账号已经登陆 FACEBOOK");
					com.valbevan.vssmobile.thirdparty.ThirdPartyLogin.loginByThirdParty(appContext, Facebook.NAME, 1, thirdPartyLoginHandler);
				}
			}
		}
		// Draws the header for the current mode right away; loginDoneHandler calls init again once
		// the login result arrives.
		init();

		/* 推送消息 */
		Intent intent = getIntent();
		String noticeData = intent.getStringExtra("noticeData");
		Log.i(TAG, "onCreate()  noticeData: " + noticeData);
		// A push notice is handled only when it is non-empty and both the unread and click flags
		// are set. Otherwise the live player opens automatically when saved real-play records
		// exist, unless the intent carries tag 1.
		if (noticeData != null && !noticeData.equals("") && settings.isUnread() && settings.isClick()) {
			handleNoticeLogin(noticeData);
		} else {
			/* 判断是否有播放记录，并自动打开播放器 */
			if (intent.getIntExtra("tag", 0) != 1) {
				// Counts cloud records in cloud mode (default view 0) and local records otherwise;
				// any count above zero opens the player.
				int realPlayState = settings.getDefaultView() == 0 ? RealPlayInfoDBManager
						.getCloudCount()
						: RealPlayInfoDBManager.getLocalCount();
				if (realPlayState > 0) {
					intent = new Intent();
					intent.setClass(this, RealPlayerActivity.class);
					intent.putExtra("firstShow", true);
					intent.putExtra("fromMainActivity", true);
					startActivity(intent);
				}
			}
		}

		// 权限申请
		permissionHelper = new PermissionHelper(appContext);
		// Permissions are requested last, after login and navigation have been started.
		checkPermissions();
	}

	private PermissionHelper permissionHelper;

	/**
	 * Runtime requests are made only on API 23 and above; any exception from the helper is printed
	 * and ignored.
	 */
	private void checkPermissions() {
		try {
			if (Build.VERSION.SDK_INT >= 23) {
				permissionHelper.setAnimStyle(R.style.PermissionAnimFade)
						.requestPermissions(); // 运行
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 0 is the camera request from the scan tile and opens the scanner on grant. Code
	 * 101 decides from the first result alone. Code 100 records each granted permission and then
	 * calls onPermissionDenied in every case. Other codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is interrupted, is ignored before any index
		// is read.
		if (grantResults.length == 0) {
			return;
		}
		switch (requestCode) {
			//申请CAMERA权限
			case 0:
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openScanner();
				} else {
					permissionHelper.onPermissionDenied();
				}
				break;
			//动态权限管理
			case 101:
				if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					permissionHelper.showPermissionDeniedDialog(permissions);
				} else {
					permissionHelper.onPermissionsGranted();
				}
				break;
			case 100:
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						permissionHelper.markPermissionGranted(permissions[i]);
					}
				}
				permissionHelper.onPermissionDenied();
				break;
			default:
				break;
		}
	}



	/**
	 * Unregistering the listeners stops logic and VSS callbacks from reaching a destroyed
	 * activity; the static fields such as instance still hold it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ListenerManager.getInstance().removeLogicListener(this);
		ListenerManager.getInstance().removeVssManagerListener(this);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		return super.onCreateDialog(id);
	}

	/**
	 * 登录云端账号
	 * 
	 */
	public static void loginCloud(final Context context, final VSS_LOGIN_BY_THIRD_PARTY_PARAM param, String name,
			String password, final Handler handler, final Handler mainCallback, String serverUrl) {
		// The login method is read before the request, and the login handler's credential branch
		// uses this value rather than rereading it later.
		int messageSourceType = AppPreferences.getInstance(context).getLoginMethod();
		// The handler below tests AppConfig.userName, so a call with an empty name gets its result
		// but stores nothing and notifies no one.
		AppConfig.userName = name;
		AppConfig.password = password;
		appContext = context;
		LogHelper.i("jhk_20170502","云端账号开始登陆");
		// One Message is filled by whichever result branch runs and is then sent to mainCallback,
		// which is loginDoneHandler when called from this class.
		final Message message = new Message();
		/* 接收 服务器返回的 设备信息 */
		final Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
					case 0:
						deviceList = DeviceManager.getInstance().getDevices2();
						// The flag is set and saved before the comparison, so the upload prompt
						// appears at most once until the logout in showPasswordErrorDialog clears
						// it again.
						if (!AppPreferences.getInstance(context).isSyncDevicesToClouds()) { // 云同步
							AppPreferences.getInstance(context).setSyncDevicesToClouds(true);
							AppPreferences.getInstance(context).flush();
							// Only local P2P entries whose device type is 1 are candidates, and
							// any uuid already in the cloud list is removed. For example, local A,
							// B and C with cloud A leave B and C, so pendingUploadCount becomes 2.
							final Map<String, DeviceEntry> uuidToDeviceInHomeListToSync = new HashMap<String, DeviceEntry>(); // 手机还有而云端没有的数据
							List<DeviceEntry> p2pDeviceEntries = DeviceInfoDao.getP2pDevices();
							if (p2pDeviceEntries != null) {
								for (DeviceEntry p2pDev : p2pDeviceEntries) {
									if (p2pDev.getDeviceType() == 1) {
										uuidToDeviceInHomeListToSync.put(p2pDev.getUuid(), p2pDev);
									}
								}
								if (deviceList != null && deviceList.size() > 0)
									for (DeviceEntry e : deviceList) {
										if (uuidToDeviceInHomeListToSync.containsKey(e.getUuid())) {
											uuidToDeviceInHomeListToSync.remove(e.getUuid());
										}
									}

								final Map<String, DeviceEntry> finalUuidToDeviceInHomeListToSync = new HashMap<>();
								finalUuidToDeviceInHomeListToSync.putAll(uuidToDeviceInHomeListToSync);
								pendingUploadCount = finalUuidToDeviceInHomeListToSync.size();
								// The prompt needs a live instance to host the dialog; with no
								// candidates or no instance nothing is shown, although
								// pendingUploadCount has already been set.
								if (uuidToDeviceInHomeListToSync.size() > 0 && instance != null) {
									AlertDialog.Builder builder = new AlertDialog.Builder(instance);
									builder.setTitle(R.string.alertTitle);
									builder.setIcon(android.R.drawable.ic_dialog_info);
									builder.setMessage(R.string.alertdialog_cloud_syncp2pdevice);
									builder.setPositiveButton(R.string.alertOK,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// Uploads run on a worker thread; each addDevice2
													// reply goes to uploadHandler, and afterwards the
													// uploaded uuids are registered for push through
													// PushUtil with 0.
													new Thread() {
														@Override
														public void run() {
															List<String> uuids = new ArrayList<String>();
															for (Map.Entry<String,DeviceEntry> eo:finalUuidToDeviceInHomeListToSync.entrySet()){
																DeviceEntry e = eo.getValue();
																uuids.add(e.getUuid());
																DeviceManager.getInstance().addDevice2(e,
																		uploadHandler);
															}
															if (uuids.size() > 0)
																PushUtil.registerOrUnRegister2(uuids, 0, context);
														}
													}.start();
												}
											});
									builder.setNegativeButton(R.string.alertCancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											});
									// The dialog shows on the home screen, so its state is checked.
									if (!instance.isFinishing()) {
										builder.show();
									}
								}
							}
						}
				}
			}
		};

		/* 接收 登录信息 */
		final Handler loginHandler = new Handler() {
			public void handleMessage(final Message msg) {
				try {
					// The static loadingDialog from handleNoticeLogin is closed on any result, so
					// a notice login never leaves it on screen.
					if (loadingDialog != null) {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				switch (msg.what) {
					case 0:
						// An empty global userName, as after the empty local login in onCreate,
						// ends the success path before any state changes.
						if (com.valbevan.vssmobile.utils.AppConfig.userName.isEmpty()) {
							return;
						}
						// Falls back to fetching preferences when the static field is still null.
						if (settings == null) {
							settings = AppPreferences.getInstance(appContext);
						}
						com.valbevan.vssmobile.utils.AppConfig.token = VssManager.instance().getToken();

						// Default view 0 marks cloud mode, which init, onClick and
						// refreshAlarmState read to choose the logged-in layout.
						settings.setDefaultView(0);
						settings.flush();
						// Password logins (method 0 or 6) store the typed name and password; QQ,
						// WeChat and Facebook (1, 5, 3) store the nickname and third-party token
						// from param. Any other method, such as -1 or 4, stores nothing.
						if (messageSourceType == 0 || messageSourceType == 6){
							AppInfoDBManager.getInstance(appContext).saveP2pCredentials(name, password);
						}else if (messageSourceType == 1 || messageSourceType == 5 || messageSourceType == 3){
							AppInfoDBManager.getInstance(appContext).saveP2pCredentials(param.nickName, param.thirdPartyToken);
						}
						PushUtil.switchSelectedUuid(appContext);
						DeviceManager.getInstance().refreshDevices(refreshHandler); // 参数是刷新完成后的回调
						deviceList = DeviceManager.getInstance().getDevices2();
						message.what = msg.what;
						message.obj = R.string.sync_login_success;
						// 使用 Handler 通知 主线程 更新界面
						MiscUtils.sendMessageSafe(mainCallback, message);

						// For third-party methods 1, 5, 4 and 3 with DeviceManager error code -3,
						// the avatar at AppConfig.serverKey is downloaded and uploaded with the
						// token before devices sync. The sync then reports to the caller's
						// handler, headImageHandler from this class.
						new Thread() {
							@Override
							public void run() {
								LogHelper.i("jhk_20180605", "handler Login  -16---> 登录结束  开始下载头像");
								int messageSourceType1 = AppPreferences.getInstance(appContext).getLoginMethod();
								if (messageSourceType1 == 1
										|| messageSourceType1 == 5
										|| messageSourceType1 == 4
										|| messageSourceType1 == 3) {
									int headImageIsExists = DeviceManager.getInstance().getErrorCode();
									LogHelper.i("jhk_20180605", "handler Login  -17---> 第三方登录  检查头像 start = "+headImageIsExists);
									if (headImageIsExists == -3) {
										String handImgURL = com.valbevan.vssmobile.utils.AppConfig.serverKey;
										if (!handImgURL.isEmpty()) {
											Bitmap bipmap = RemoteApi.downloadBitmap(handImgURL);
											LogHelper.i("jhk_20180605", "handler Login  -18---> 第三方登录  上传头像 handImgURL =  "+handImgURL);
											if (bipmap != null) {
												int handupError = RemoteApi.uploadAvatar(com.valbevan.vssmobile.utils.AppConfig.token, bipmap);
												LogHelper.i("jhk_20180605", "handler Login  -19---> 第三方登录  上传头像 start = "+handupError);
											} else {
												LogHelper.i("jhk_20180605", "handler Login  -20---> 第三方登录  下载网络头像 bitmap == null ");
											}
										}
									}
								}
								DeviceManager.getInstance().syncDevices(handler);
							}
						}.start();

						// Favourites and history are synced with the token on a second thread, and
						// the device manage screen, if open, is told to reload its lists.
						new Thread() {
							@Override
							public void run() {

								AppState.getInstance().syncFavorites(
										com.valbevan.vssmobile.utils.AppConfig.token, 0, appContext);
								AppState.getInstance().syncHistory(
										com.valbevan.vssmobile.utils.AppConfig.token, 0);
								if (AppState.getInstance().getDeviceManageActivity() != null) {
									MiscUtils.sendEmptyMessageSafe(
											AppState.getInstance()
													.getDeviceManageActivity().dataHandler,
											0);
									LogHelper.i("jhk_20170406",
											"refreshFavoriteHandler  发送消息刷新列表");
								}
							}
						}.start();
						break;
					// -3 reports wrong account or password with a resource id in obj, which
					// loginDoneHandler turns into a toast.
					case -3:
						message.what = msg.what;
						message.obj = R.string.alertMsg14;// 账号或密码错误
						MiscUtils.sendMessageSafe(mainCallback, message);
						break;
					// -2 and 1 share the server network error message.
					case -2:
					case 1:
						message.what = msg.what;
						message.obj = R.string.network_error_server;
						// 使用 Handler 通知 主线程 更新界面
						MiscUtils.sendMessageSafe(mainCallback, message);
						break;
					// Other codes send a string made of a fixed prefix, two bars and the code, not
					// an int resource id.
					default:
						message.what = msg.what;
						message.obj = "2131821506||" + msg.what;
						MiscUtils.sendMessageSafe(mainCallback, message);
				}
				LogHelper.i("jhk_20170330", "登陆账号的结果  err = "+msg.what);
			}
		};
		// param==null为普通登录，param!=null为第三方登录
		DeviceManager.getInstance().loginThirdParty(context, param, serverUrl, name, password, loginHandler);
		// The account is bound to the push token only when one exists, so an empty token leaves
		// the earlier binding.
		if (serverUrl != null && !serverUrl.equals("")) {
			DeviceManager.getInstance().setAccount(serverUrl);
		}
	}

	/**
	 * Each reply raises uploadedCount and a success also shows a toast. When uploadedCount reaches
	 * pendingUploadCount, a summary toast shows success if any upload succeeded and failure
	 * otherwise, and all counters reset. With two pending, a failure then a success gives count 2
	 * with the flag true, so success is shown.
	 */
	private static Handler uploadHandler = new Handler() {
		public void handleMessage(final Message msg) {
			uploadedCount++;
			if (msg.what == 0) {
				uploadSucceeded = true;
				ToastUtils.showToastResource(R.string.upload_p2pdeviceInfosuccess);
			}
			if (uploadedCount == pendingUploadCount && uploadSucceeded) {
				ToastUtils.showToastResource(R.string.upload_p2pdeviceInfosuccess);
				uploadSucceeded = false;
				uploadedCount = 0;
				pendingUploadCount = 0;
			} else if (uploadedCount == pendingUploadCount && uploadSucceeded == false) {
				ToastUtils.showToastResource(R.string.upload_p2pdeviceInfofailed);
				uploadSucceeded = false;
				uploadedCount = 0;
				pendingUploadCount = 0;
			}
		}

	};

	/**
	 * 读取本地存储的该用户头像
	 */
	private Bitmap loadHeadBitmap(String headImgURL) {
		// The avatar path is the temp directory plus the user name plus "_headimage.jpeg"; it is
		// kept in AppConfig.lastChannelId, and null is returned when no such file exists.
		com.valbevan.vssmobile.utils.AppConfig.lastChannelId = MediaFileManager.getTempDir() + "/" + headImgURL + "_headimage.jpeg";
		File file = new File(com.valbevan.vssmobile.utils.AppConfig.lastChannelId);
		if (file.exists()) {
			return BitmapUtils.loadBitmap(com.valbevan.vssmobile.utils.AppConfig.lastChannelId,
					this);
		} else {
			return null;
		}

	}

	/**
	 * 上次登录的设备类型 、显示指定的界面
	 */
	public void init() {
		// Default view 0 is cloud mode: the account name replaces the register and login links,
		// and the event tile is enabled and restyled.
		if (settings.getDefaultView() == 0) {
			registerText.setVisibility(View.GONE);
			loginText.setVisibility(View.GONE);
			userNameText.setVisibility(View.VISIBLE);
			eventLayout.setEnabled(true);
			((ImageView) eventLayout.findViewById(R.id.main_event_im)).setImageResource(R.drawable.selector_img_event);
			((TextView) eventLayout.findViewById(R.id.main_event_tv)).setTextAppearance(this, R.style.main_text);

			String[] credentials = credentialStore.getP2pCredentials(1);
			// Push settings are fetched only with a token. An empty reply means a server error and
			// sends 0x00, which only closes the progress dialog; anything else sends 0x01 so
			// handler can parse pushJson.
			if (!com.valbevan.vssmobile.utils.AppConfig.token.equals("")) {
				new Thread() {
					@Override
					public void run() {
						pushJson = RemoteApi.downloadPushConfig(serverUrl,
								com.valbevan.vssmobile.utils.AppConfig.token);
						Log.d("pushtoken", serverUrl);
						Log.d("jsonString", pushJson);
						if (pushJson.equals(""))// 请求服务器错误
						{
							MiscUtils.sendEmptyMessageSafe(handler, 0x00);
						} else {
							MiscUtils.sendEmptyMessageSafe(handler, 0x01);
						}
					}
				}.start();
			}
			// The stored account name is shown in white and its avatar loaded; with no stored
			// credentials the header keeps its previous text.
			if (credentials != null && credentials.length > 0) {
				userNameText.setText(credentials[0]);
				userNameText.setTextColor(getResources().getColor(R.color.white));
				showHeadImage(credentials[0]);
			}
			// 获取推送属性 初始化布防
			refreshAlarmState();
		} else {
			// Logged-out layout: register and login links show, and the bell and event tile are
			// disabled and greyed.
			registerText.setVisibility(View.VISIBLE);
			loginText.setVisibility(View.VISIBLE);
			userNameText.setVisibility(View.GONE);
			alarmButton.setEnabled(false);
			alarmButton.setImageResource(R.drawable.alarm_gray);
			showDefaultHead();
			eventLayout.setEnabled(false);
			((ImageView) eventLayout.findViewById(R.id.main_event_im)).setImageResource(R.drawable.eventcenter_g);
			((TextView) eventLayout.findViewById(R.id.main_event_tv))
					.setTextColor(getResources().getColor(R.color.play_text_color));
		}
		// Posted in both modes, after the layout has been switched.
		MiscUtils.sendEmptyMessageSafe(refreshHandler, 0x00);

	}

	/**
	 * An empty token means offline: a cached avatar is shown with the no-net overlay, or the
	 * default head with the overlay. With a token the cached avatar goes through updateHeadBitmap,
	 * which hides the overlay.
	 */
	private void showHeadImage(String username) {
		// 获取下载头像
		Bitmap bitmap = loadHeadBitmap(username);

		// 判断本地是否存储了该用户的头像
		if (com.valbevan.vssmobile.utils.AppConfig.token.trim().length() == 0) {
			if (bitmap != null) {
				// 显示本地下载的头像
				showHeadBitmap(bitmap);
			} else {
				// 显示默认头像
				showDefaultHeadNoNet();
			}
		} else {
			LogHelper.i("jhk_20170220", "显示最后一次下载的头像");
			updateHeadBitmap(bitmap);

		}
	}

	/**
	 * 更新本地头像
	 */
	public static void updateHeadBitmap(Bitmap bitmap) {
		// 加载用户头像
		if (headImage != null) {
			// A non-null bitmap with zero width keeps the current image, while null falls back to
			// the default head; in every case the no-net overlay is hidden.
			if (bitmap != null && bitmap.getWidth() > 0) {
				// 有网络时，显示本地下载的头像
				headImage.setImageBitmap(bitmap);
				LogHelper.i("jhk_20170220", "MainActivity_HeadImageBitmap 显示用户上传的头像");
			} else if (bitmap == null) {
				// 显示默认头像
				headImage.setImageResource(R.drawable.head);
				LogHelper.i("jhk_20170220", "MainActivity_HeadImageBitmap 显示默认头像");
			}
		}
		if (headImageNoNet != null) {
			headImageNoNet.setVisibility(View.INVISIBLE);
		}
	}


	/* 显示默认头像 */
	public void showDefaultHead() {
		// 显示默认头像
		headImage.setImageResource(R.drawable.head);
		headImageNoNet.setVisibility(View.INVISIBLE);
	}

	/* 显示本地头像 */
	public void showHeadBitmap(Bitmap bitmap) {
		headImage.setImageBitmap(bitmap);
		headImageNoNet.setVisibility(View.VISIBLE);
	}

	/* 显示默认头像(无网情况) */
	public void showDefaultHeadNoNet() {
		// 显示默认头像
		headImage.setImageResource(R.drawable.head);
		headImageNoNet.setVisibility(View.VISIBLE);
	}

	/**
	 * Reloads the stored alarm setting and applies it to the bell; the button is enabled only in
	 * cloud mode, but its image is set from the stored type in both modes.
	 */
	public void refreshAlarmState() {
		alarmSettings = SettingDBManager.getSetting();
		alarmPushValue = alarmSettings.getType();
		/* 设置布防按钮 */
		if (settings.getDefaultView() == 0)
			alarmButton.setEnabled(true);
		else
			alarmButton.setEnabled(false);
		if (alarmPushValue != 0) {
			alarmButton.setImageResource(R.drawable.alarm);
		} else {
			alarmButton.setImageResource(R.drawable.alarm_c);
		}
	}

	/**
	 * 初始化资源
	 *
	 */
	private void bindViews() {
		// 初始化控件
		alarmButton = (ImageView) findViewById(R.id.main_alarm);
		ImageView set = (ImageView) findViewById(R.id.main_set);

		eventGuideImage = (ImageView) findViewById(R.id.event_userguid_main);
		headImage = (CircleImageView) findViewById(R.id.main_head);
		headImageNoNet = (CircleImageView) findViewById(R.id.main_head_nonet);
		registerText = (TextView) findViewById(R.id.main_register);
		loginText = (TextView) findViewById(R.id.main_login);
		userNameText = (TextView) findViewById(R.id.main_user);
		LinearLayout preview = (LinearLayout) findViewById(R.id.main_preview);
		LinearLayout replay = (LinearLayout) findViewById(R.id.main_replay);
		LinearLayout device = (LinearLayout) findViewById(R.id.main_device);
		eventLayout = (RelativeLayout) findViewById(R.id.main_event);
		LinearLayout control = (LinearLayout) findViewById(R.id.main_control);
		LinearLayout mediaLLayout = (LinearLayout) findViewById(R.id.main_media);

		TextView txRemindNum = (TextView) findViewById(R.id.main_event_unread_count); // 推送消息数量

		alarmButton.setOnClickListener(this);
		set.setOnClickListener(this);
		headImage.setOnClickListener(this);
		headImageNoNet.setOnClickListener(this);
		registerText.setOnClickListener(this);
		loginText.setOnClickListener(this);
		userNameText.setOnClickListener(this);
		preview.setOnClickListener(this);
		replay.setOnClickListener(this);
		device.setOnClickListener(this);
		eventLayout.setOnClickListener(this);
		control.setOnClickListener(this);
		mediaLLayout.setOnClickListener(this);

		// Tapping the guide hides it. If alarmPushHandler stored an AccountInfo in its tag (case
		// 2), the deferred switch-on is uploaded with the open dialog; after case 1 the tag is
		// unset and the tap only hides the image.
		eventGuideImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventGuideImage.setVisibility(View.GONE);
				try {
					AccountInfo dataInfo = (AccountInfo) eventGuideImage.getTag();
					if (dataInfo != null) {
						progressDialog = createAlarmDialog(true);
						if (!activity.isFinishing()) {
							progressDialog.show();
						}
						uploadAlarmSettings(dataInfo, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		scanButton = (ImageView) findViewById(R.id.main_scan);
		scanButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One shared click handler; each view id starts its screen or action, and ids not listed
		// do nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
			// 在线预览界面
			case R.id.main_preview:
				intent.setClass(this, RealPlayerActivity.class);
				intent.putExtra("firstShow", true);
				intent.putExtra("fromMainActivity", true);
				startActivity(intent);
				break;
			// 远程测试界面
			case R.id.main_control:
				intent.setClass(this, RemotePlayerActivity.class);
				startActivity(intent);
				break;
			// 回放界面
			case R.id.main_replay:
				intent.setClass(this, BackPlayerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("isFromActivity", "MainActivity");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			// 设备界面 传递状态
			case R.id.main_device:
				intent.setClass(this, DeviceManageActivityTwo.class);
				intent.putExtra("IsRealPlayer", "MainActivity");
				intent.putExtra("DevicesList", true);
				intent.putExtra("DevFavorite", true);
				intent.putExtra("ChanFavorite", true);
				intent.putExtra("FavoriteRealPlay", true);
				intent.putExtra("DevHistory", false);
				intent.putExtra("IsSingleChannel", false);
				intent.putExtra("IsSingleDevice", false);
				startActivity(intent);
				break;
			// 事件中心
			case R.id.main_event:
				// The event centre needs a cloud token; without one a login-first toast shows
				// instead.
				if (com.valbevan.vssmobile.utils.AppConfig.token.equals("")) {
					ToastUtils.showToastResource(R.string.sync_login_first);
					return;
				}
				intent.setClass(this, EventActivity.class);
				startActivity(intent);
				break;

			// 注册 登录 个人中心
			case R.id.main_head:
			case R.id.main_head_nonet:
			case R.id.main_user:
				// In cloud mode the avatar and name open the account screen; otherwise they open
				// the login screen with tag 1, like the login link.
				if (settings.getDefaultView() == 0) {
					intent.setClass(this, LogoutActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(this, CloudviewActivity.class);
					intent.putExtra("tag", 1);
					startActivity(intent);
				}
				break;
			case R.id.main_register:
				intent.setClass(this, CloudregisterActivity.class);
				startActivity(intent);
				break;
			case R.id.main_login:
				intent.setClass(this, CloudviewActivity.class);
				intent.putExtra("tag", 1);
				startActivity(intent);
				break;
			// The request reuses AccountInfo fields: autoLogin is the on or off switch, rememberMe
			// false with autoLogin true means scheduled, and accountName and accountToken carry
			// the start and end times. handler case 0x01 reads them back the same way.
			case R.id.main_alarm:
				AccountInfo sleepInfo = new AccountInfo();
				String startHourStr = alarmSettings.getStartTime();
				String endMinuteStr = alarmSettings.getEndTime();

				// A nonzero alarmPushValue means push is on, so this tap turns it off; zero
				// requests it on as a schedule with rememberMe false.
				if (alarmPushValue != defaultValue) {
					sleepInfo.setAutoLogin(false);
					progressDialog = createAlarmDialog(false);
				} else {
					sleepInfo.setAutoLogin(true);
					sleepInfo.setRememberMe(false);
					progressDialog = createAlarmDialog(true);
				}
				sleepInfo.setAccountName(startHourStr);
				sleepInfo.setAccountToken(endMinuteStr);

				String countryName = getResources().getConfiguration().locale.getCountry();
				// 中国 中国香港 中国台湾地区 显示 提示布防图标
				if (!settings.isUserGuidShown() && settings.getPendingCount() == 1 &&
						(countryName.equals("CN") || countryName.equals("TW") || countryName.equals("HK"))) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = sleepInfo;
					alarmPushHandler.sendMessage(msg);
				} else {
					if (!activity.isFinishing()) {
						progressDialog.show();
					}
					uploadAlarmSettings(sleepInfo, null);
				}
				break;

			case R.id.main_media:
				intent = new Intent();
				intent.setClass(this, LocalAlbumsActivity.class);
				startActivity(intent);
				break;
			case R.id.main_scan:
				// Below API 23 the camera permission is granted at install, so the scanner opens
				// at once; otherwise a missing permission is requested with code 0, which
				// onRequestPermissionsResult handles.
				if (Build.VERSION.SDK_INT < 23) {
					openScanner();
				} else {
					boolean flag = com.valbevan.vssmobile.utils.PermissionHelper
							.hasPermission(appContext,
									Manifest.permission.CAMERA);
					// 没有权限，申请权限。
					if (!flag) {
						permissionHelper.requestPermission(
								Manifest.permission.CAMERA,
								0);
					} else {
						openScanner();
					}
				}
				break;
			case R.id.main_set:
				intent.setClass(this, SettingActivity.class);
				startActivity(intent);
				break;
		}
	}

	/**
	 * The upload runs on a worker thread. Result 0 sends 0x02 and any other code 0x03, to
	 * backHandler when one is given, else to handler, which dismisses the dialog and updates the
	 * bell.
	 */
	public void uploadAlarmSettings(final AccountInfo settings, Handler backHandler) {
		new Thread() {
			public void run() {
				int errCode = RemoteApi.uploadPushConfig(
						serverUrl, com.valbevan.vssmobile.utils.AppConfig.token, settings);
				if (backHandler != null) {
					if (errCode == 0) {
						MiscUtils.sendEmptyMessageSafe(backHandler, 0x02);
					} else {
						MiscUtils.sendEmptyMessageSafe(backHandler, 0x03);
					}
				} else {
					if (errCode == 0) {
						MiscUtils.sendEmptyMessageSafe(handler, 0x02);
					} else {
						MiscUtils.sendEmptyMessageSafe(handler, 0x03);
					}
				}

			}
		}.start();
	}

	/**
	 * Builds the small progress dialog shown during an alarm change; isOpened picks the
	 * switching-on or switching-off text.
	 */
	private Dialog createAlarmDialog(boolean isOpened) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.remind_dialog, null);
		TextView textView = (TextView) v.findViewById(R.id.text_remind_dialog);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);
		if (isOpened) {
			textView.setText(getResources().getString(R.string.alarmpush_open));
		} else {
			textView.setText(getResources().getString(R.string.alarmpush_close));
		}
		Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
		return loadingDialog;
	}

	/**
	 * 提示用户重新登录
	 *
	 *
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Each resume refreshes logic state. For login method 6, from the second resume on, a
		// silent re-login with the stored credentials checks whether the password is still valid,
		// and a -3 result opens the re-login dialog on the UI thread.
		try {
			logic.refresh(false);
			MiscUtils.sendEmptyMessageSafe(refreshHandler, 0x00);
			LogHelper.i("重新链接","开始检测");
			if (settings.getLoginMethod() == 6) {
				if (hasResumed) {
					final String[] credentials = credentialStore.getP2pCredentials(1);
					if (credentials != null) {
						// The push token is re-read here in case the stored value has changed
						// since onCreate.
						if (cloudMode == 0) {
							serverUrl = settings.getRegistrationId();
						} else {

							serverUrl = settings.getBdPushToken();
						}
						DeviceManager.getInstance().loginThirdParty(appContext, null, serverUrl, credentials[0],
								credentials[1], new Handler() {
							@Override
							public void handleMessage(Message msg) {
								LogHelper.i("重新链接","检测结果返回 = "+ msg.toString());
								if (msg.what == -3) {// 密码修改了
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											showPasswordErrorDialog(R.string.password_error, credentials[0]);// 密码错误，重新输入密码
										}
									});
								}
							}
						});
					}
				} else {
					hasResumed = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns early while a re-login dialog is already showing, so repeated resumes cannot stack
	 * dialogs.
	 */
	private void showPasswordErrorDialog(int strId, String userName) {
		if (reloginDialog != null && reloginDialog.isShowing()) {
			LogHelper.i("重新链接", "已经显示");
			return;
		}
		View v = LayoutInflater.from(this).inflate(R.layout.alert_dialog_relogin, null);
		reloginDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown only while the activity is alive, and its window content is replaced
		// with the custom layout afterwards.
		if (!activity.isFinishing()) {
			reloginDialog.show();
		}
		reloginDialog.getWindow().setContentView(v);
		// With cancel and outside taps disabled, only the relogin button can close the dialog.
		reloginDialog.setCancelable(false);
		reloginDialog.setCanceledOnTouchOutside(false);
		Button button = (Button) v.findViewById(R.id.relogin);
		final String username = userName;
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 密码错误 重试 按钮
				LogHelper.i("重新链接", "消失");
				try {
					if (reloginDialog != null) {
						if (reloginDialog.isShowing()) {
							reloginDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AppConfig.playbackIndex = 0;
				// The default view is read before it is set to 1 further down, so the favourite
				// and history clears below target the mode that was active.
				int flag = AppPreferences.getInstance(appContext).getDefaultView();

				DeviceManager.getInstance().logout();

				AppPreferences.getInstance(appContext).setSyncDevicesToClouds(false);
				AppPreferences.getInstance(appContext).flush();

				// Saved player preferences are cleared only when leaving cloud mode.
				if (AppPreferences.getInstance(appContext).getDefaultView() == 0) {
					MainActivity.this.getSharedPreferences("RemotePlayerYUV", Context.MODE_PRIVATE)
							.edit().clear().commit();
					MainActivity.this.getSharedPreferences("BackPlayerYUVInfo", Context.MODE_PRIVATE)
							.edit().clear().commit();
				}

				final ServerConfig config = new ServerConfig();
				config.setToken(com.valbevan.vssmobile.utils.AppConfig.token);
				// Unregister settings follow the push mode: mode 0 uses the registration id with
				// failure count 3, other modes the Bd push token with count 2.
				if (AppPreferences.getInstance(appContext).getPendingCount() == 0) {
					config.setDeviceId(AppPreferences.getInstance(appContext).getRegistrationId());
					config.setFailureCount(3);
				} else {
					config.setDeviceId(AppPreferences.getInstance(appContext).getBdPushToken());
					config.setFailureCount(2);
				}
				final List<String> uuids = new ArrayList<String>();

				// Non-empty uuids of the stored P2P devices are copied before clearAll runs
				// further down, so the worker thread still has them to unregister.
				List<DeviceEntry> devices = P2pDeviceDatabase.getInstance(appContext).getDevices();
				if (devices != null) {
					for (int i = 0; i < devices.size(); i++) {
						String uuid = devices.get(i).getUuid();
						if (!uuid.equals("")) {
							uuids.add(uuid);
						}
					}
				}

				// Push unregistering and removal of push switch rows run on a worker thread, while
				// the local data below is cleared on the main thread at the same time.
				new Thread() {
					public void run() {
						RemoteApi.postOpenApi(config, uuids, "mobiledevice.unregisterEx");
						for (String uuid : uuids) {
							pushSwitchDatabase.deleteByDeviceSn(uuid);
						}
					}
				}.start();
				// The global account, token and avatar URL are blanked at once, so token checks
				// such as the event tile treat the user as logged out.
				com.valbevan.vssmobile.utils.AppConfig.userName = "";
				com.valbevan.vssmobile.utils.AppConfig.token = "";
				com.valbevan.vssmobile.utils.AppConfig.serverKey = "";

				if (AppPreferences.getInstance(appContext).getLoginMethod() == 1) {
					com.valbevan.vssmobile.thirdparty.ThirdPartyLogin.logoutByThirdParty(QQ.NAME);
				} else if (AppPreferences.getInstance(appContext).getLoginMethod() == 5) {
					com.valbevan.vssmobile.thirdparty.ThirdPartyLogin.logoutByThirdParty(Wechat.NAME);
				}else if (AppPreferences.getInstance(appContext).getLoginMethod() == 3) {
					com.valbevan.vssmobile.thirdparty.ThirdPartyLogin.logoutByThirdParty(Facebook.NAME);
				}
				// The login method is reset to 0, which onCreate and onResume treat as no
				// re-login.
				AppPreferences.getInstance(appContext).setLoginMethod(0);
				// 类型=0 ；重新登录标识
				AppPreferences.getInstance(appContext).flush();
				credentialStore.deleteAppInfo(1);

				RemoteApi.logout();
				P2pDeviceDatabase.getInstance(appContext).clearAll();

				// 清空云端文件
				RealPlayInfoDBManager.clearCloud();
				DeviceInfoCloudDao.clearCloudDevices();
				String cloudname = appContext.getString(R.string.home_favdev_default);
				FavorDevDBManager.getInstance(appContext, cloudname).clearDevices(flag);
				cloudname = appContext.getString(R.string.home_favdev_default);
				FavorChaDBManager.getInstance(appContext, cloudname).clearFavors(flag);

				FavoriteDBManager.clearFavorites(flag);
				FavoriteChannelDBManager.clearChannels(flag);

				HistoryInfoDBManager.deleteByType(flag);
				EventDao.getInstance(appContext).clearEvents();

				// Default view 1 is the logged-out mode, so the init call below draws the register
				// and login links.
				AppPreferences.getInstance(appContext).setDefaultView(1);
				AppPreferences.getInstance(appContext).flush();

				// init runs on the activity held by AppState, then the login screen opens with the
				// old user name filled in.
				AppState.getInstance().getMainActivity().init();
				Intent intent = new Intent(appContext, CloudviewActivity.class);
				intent.putExtra("tag", 1);
				intent.putExtra("username", username);
				startActivity(intent);
				LogHelper.i("重新链接", "3333333");
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// 获取 服务器 版本信息
		MiscUtils.sendEmptyMessageSafe(refreshHandler, 0x00);
		// A stored server version of -1 means none is known, so the update check is skipped.
		int serverVersion = settings.getServerVersion();
		LogHelper.i("jhk_20180511", "服务器版本号 : " + serverVersion);
		if (serverVersion != -1) {
			// 传过去的是服务器版本
			UpdateChecker.checkVersion(appContext, true, serverVersion);
		}else {
			LogHelper.i("jhk_20180511", "没有获取到服务器版本号 " + serverVersion);
		}
	}

	/**
	 * On message 0 the list in obj replaces the stored type-1 P2P devices only for the two listed
	 * brands. On message 1 it always replaces them, and for those brands pendingHandler is also
	 * signalled. Both stop early when no cached P2P database exists.
	 */
	private static Handler deviceListHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 0:
					if (Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile || Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol) {
						/* 将接收到的设备信息 存入数据库 */
						if (P2pDeviceDatabase.getCachedInstance() == null) {
							break;
						}
						P2pDeviceDatabase.getCachedInstance().removeDevicesOfP2pType1();
						List<DeviceEntry> list = (List<DeviceEntry>) msg.obj;
						P2pDeviceDatabase.getCachedInstance().syncDevices(list);

						MiscUtils.sendEmptyMessageSafe(pendingHandler, 0x00);
						pendingHandler = null;
					}
					break;
				case 1:
					if (P2pDeviceDatabase.getCachedInstance() == null) {
						break;
					}
					P2pDeviceDatabase.getCachedInstance().removeDevicesOfP2pType1();
					List<DeviceEntry> list = (List<DeviceEntry>) msg.obj;
					P2pDeviceDatabase.getCachedInstance().syncDevices(list);

					if (Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile || Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol) {
						MiscUtils.sendEmptyMessageSafe(pendingHandler, 0x00);
						pendingHandler = null;
					}

					break;
			}
		}
	};

	private static Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
		}
	};

	/**
	 * Every message first closes the progress dialog; 0x00 does nothing more.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AccountInfo sleepInfo = null;
			switch (msg.what) {
				case 0x01:
					// Parsed settings map to values: autoLogin false gives 0, rememberMe false
					// gives 10, otherwise 11. The value and the start and end times are saved,
					// then the bell is redrawn.
					sleepInfo = JsonRequests.parseSleepSettings(pushJson);
					if (sleepInfo == null) {
						break;
					}
					if (sleepInfo.isAutoLogin() == false) {
						alarmPushValue = defaultValue;
					} else if (sleepInfo.isRememberMe() == false) {
						alarmPushValue = 10;
					} else {
						alarmPushValue = 11; // 7*24小时时间布防
					}
					alarmSettings.setType(alarmPushValue);
					alarmSettings.setStartTime(sleepInfo.getAccountName());
					alarmSettings.setEndTime(sleepInfo.getAccountToken());
					SettingDBManager.saveSetting(alarmSettings);
					refreshAlarmState();
					String countryName = getResources().getConfiguration().locale.getCountry();
					// 中国 中国香港 中国台湾地区 显示 提示布防图标
					if (!settings.isUserGuidShown() && settings.getPendingCount() == 1 &&
							(countryName.equals("CN") || countryName.equals("TW") || countryName.equals("HK")) && alarmPushValue != 0) {
						LogHelper.i("jhk_20170927", "登录成功 发送 = " + settings.getPendingCount());
						alarmPushHandler.sendEmptyMessage(1);
					}
					break;
				case 0x02:
					// On success the value flips: a nonzero value becomes 0 (off), and 0 becomes
					// 0x0A, which is 10 (on). The new value is saved.
					if (alarmPushValue != defaultValue) {
						ToastUtils.showToastResource(R.string.alarmpush_close_successful);
						alarmPushValue = defaultValue;
						alarmButton.setImageResource(R.drawable.alarm_c);
					} else {
						ToastUtils.showToastResource(R.string.alarmpush_open_successful);
						alarmPushValue = 0x0A;
						alarmButton.setImageResource(R.drawable.alarm);
					}
					alarmSettings.setType(alarmPushValue);
					SettingDBManager.saveSetting(alarmSettings);
					break;
				case 0x03: // error
					// On failure the value is unchanged, so its current state picks the off-failed
					// or on-failed message.
					if (alarmPushValue != defaultValue) {
						ToastUtils.showToastResource(R.string.alarmpush_close_fail);
					} else {
						ToastUtils.showToastResource(R.string.alarmpush_open_fail);
					}
					break;
			}
		}
	};

	/**
	 * Both cases show the guide image and mark it as seen; only case 2, from the bell tap, stores
	 * the pending request in its tag.
	 */
	Handler alarmPushHandler = new Handler() {
		public void handleMessage(Message msg) {
			AccountInfo dataInfo = null;
			dataInfo = (AccountInfo) msg.obj;
			switch (msg.what) {
				// 先到主页，在登陆
				case 0x01:
					LogHelper.i("jhk_20170920", "先到主页，再登陆 value_alarmPush = " + alarmPushValue);
					if (settings != null) {
						eventGuideImage.setVisibility(View.VISIBLE);
						settings.setUserGuidShown(true);
						settings.flush();
					}
					break;
				// 主页，点击铃铛打开
				case 0x02:
					LogHelper.i("jhk_20170920", "主页，点击铃铛打开 value_alarmPush = " + alarmPushValue);
					try {
						if (settings != null) {
							eventGuideImage.setVisibility(View.VISIBLE);
							eventGuideImage.setTag(dataInfo);
							settings.setUserGuidShown(true);
							settings.flush();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * Takes what 0 with a Bitmap in obj and updates the avatar; a null bitmap is ignored, so the
	 * current image stays.
	 */
	private static Handler headImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 0:
					LogHelper.i("jhk_20180525", "云端账号开始登陆 25 登录结束  头像  下载成功");
					Bitmap bitmap = (Bitmap)msg.obj;
					if (bitmap != null) {
						try {
							updateHeadBitmap(bitmap);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;
			}
		}
	};

	/**
	 * Authorisation result: 0 builds the third-party login parameters from the bundle, stores the
	 * nickname, icon and token as the global name, avatar URL and password, and starts loginCloud.
	 * -1 and -2 show error and cancel toasts.
	 */
	Handler thirdPartyLoginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					LogHelper.i("jhk_20180605", "loginHandler ---->  授权成功");
					Bundle data = msg.getData();
					VSS_LOGIN_BY_THIRD_PARTY_PARAM param = new VSS_LOGIN_BY_THIRD_PARTY_PARAM();
					param.thirdPartyToken = data.getString("thirdPartyToken");
					param.openId = data.getString("openId");
					param.nickName = data.getString("nickName");
					param.icon = data.getString("icon");   // 头像
					param.server = "www.cloudservice.example";
					param.port = 80;

					com.valbevan.vssmobile.utils.AppConfig.userName = param.nickName;
					com.valbevan.vssmobile.utils.AppConfig.serverKey = param.icon;
					com.valbevan.vssmobile.utils.AppConfig.password = param.thirdPartyToken;
					LogHelper.i("jhk_20180605", "loginHandler ---->  开始登录服务器 ");
					MainActivity.loginCloud(appContext, param, param.nickName, param.thirdPartyToken, headImageHandler, loginDoneHandler, serverUrl);
					break;

				case -1:
					LogHelper.i("jhk_20180605","loginHandler ---->  授权失败 -1");
					ToastUtils.showToastResource(R.string.home_login_error);
					break;

				case -2:
					LogHelper.i("jhk_20180605","loginHandler ---->  授权失败 -2");
					ToastUtils.showToastResource(R.string.home_login_cancel);
					break;
			}
		}
	};

	/**
	 * Codes 0 (the wait ran out) and 1 (a token arrived) are handled the same way, and only when a
	 * token now exists. Otherwise the notice is dropped.
	 */
	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
				case 1:
					try {
						if (!AppConfig.token.equals("")) {
							String jsonString = (String) msg.obj;
							JSONObject jsonObject = new JSONObject(jsonString);
							String mediaKey = jsonObject.getString("mediakey");
							// The device id is the part of mediakey before the first underscore,
							// so "ABC_123" gives "ABC". A known device opens the event list with
							// the detail screen on top; an unknown one opens only the list.
							String[] names = mediaKey.split("[_]");
							boolean isTag = PushUtil.existDevice2(names[0]);
							if (isTag) {
								Intent[] intents = new Intent[2];
								Intent intent = new Intent(appContext, EventActivity.class);
								Intent intent2 = new Intent(appContext, EventDetailActivity.class);
								intent2.putExtra("noticeData", jsonString);
								intents[0] = intent;
								intents[1] = intent2;
								startActivities(intents);
							} else {
								Intent intent = new Intent(appContext, EventActivity.class);
								startActivity(intent);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back press needs a second press within 2000 ms. A press at 0 ms shows the toast; another
		// at 1500 ms exits; one at 2500 ms shows the toast again and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				ToastUtils.showToastResource(R.string.home_exit);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// The task moves to the background, an OperationLogger with type 4 starts, and a
				// thread spins until it reports ready. exit is called straight after, without
				// waiting for that thread.
				moveTaskToBack(false);
				operationLogger = new OperationLogger();
				operationLogger.init(this, 4);
				// 等待日志处理完成
				new Thread() {
					@Override
					public void run() {
						while (!operationLogger.isReady()) {

						}
					}
				}.start();
				VSSApplication.getInstance().exit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
	 * toast.
	 */
	long lastBackPressTime = 0;

	/**
	 * Receives the loginCloud result and redraws the header each time. On the first result only,
	 * an int resource id in obj starts the type 2 logger, the network check and a toast; a non-int
	 * obj, such as the default-branch string, gives -1 and skips them.
	 */
	private Handler loginDoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogHelper.i("jhk_20170220", "handleMessage");

			init();
			if (msg != null && firstSync) {
				firstSync = false;
				int resId = MiscUtils.toIntOrDefault(msg.obj, -1);
				if (resId != -1) {
					operationLogger.init(appContext, 2);
					checkNetwork();
					ToastUtils.showToastResource(resId);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 110 is the return from the system settings screen, handed back to the permission
		// helper.
		if (requestCode == 110) {
			permissionHelper.onSettingsReturned();
		}
	}

	/**
	 * 检测网络连接状态，WIFI 下上传统计数据
	 */
	public void checkNetwork() {
		// On a worker thread: no usable network sends 1; connected Wi-Fi sends 2, then exports the
		// geo and click statistics as CSV, uploads both and clears them; connected mobile data
		// sends 3. Any exception is printed, so on Wi-Fi the statistics are cleared only if both
		// uploads return.
		new Thread() {
			@Override
			public void run() {
				try {
					ConnectivityManager connectivityManager = (ConnectivityManager) appContext
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connectivityManager
							.getActiveNetworkInfo();
					if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
						networkHandler.sendEmptyMessage(1);
					} else {
						if (connectivityManager.getNetworkInfo(
								ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
							networkHandler
									.sendEmptyMessage(2);
							byte[] buf = ExportUtils
									.exportDevices(trackingManager.getGeoStats());
							RemoteApi.uploadFile("geo", "geo.csv", buf);
							buf = ExportUtils.exportRecords(trackingManager
									.getClickStats());
							RemoteApi.uploadFile("click", "click.csv", buf);
							trackingManager.clearStats();
						} else if (connectivityManager.getNetworkInfo(
								ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
							networkHandler
									.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ToastUtils.showToastResource(R.string.network_no);
					break;
				case 2:
					ToastUtils.showToastResource(R.string.network_wifi);
					break;
				case 3:
					ToastUtils.showToastResource(R.string.network_4G);
					break;
			}
		}
	};

	/**
	 * Only offline (0) shows a toast, and only when VSSApplication reports a nonzero count; online
	 * (1) is ignored.
	 */
	Handler serverStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (VSSApplication.getInstance().getCount() != 0) {
						ToastUtils.showToastResource(R.string.network_failToServer);
					}
					break;
			}
		}
	};

	@Override
	public void onServerStateChange(LOGIC_SERVER_STATE status) {
		try {
			LogHelper.i("jhk_20170307",
					"p2p服务器状态  回调 onServerStateChange online = " + status.online + "|| server = " + status.server + "|| error = " + status.error);
			Message msg = new Message();
			if (status.online) {
				msg.what = 1;
				serverStateHandler.sendMessage(msg);
			} else {
				msg.what = 0;
				serverStateHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A device state change asks the device manage screen, if open, to refresh its list through
	 * refreshHandler2.
	 */
	@Override
	public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE status) {
		LogHelper.i("jhk_20170307",
				"设备状态  回调 onDeviceStateChange online = " + status.online + "|| error = " + status.error + "|| channels = " + status.channels + "|| did = " + did);
		if (AppState.getInstance().getDeviceManageActivity() != null) {
			MiscUtils.sendEmptyMessageSafe(AppState
					.getInstance().getDeviceManageActivity().refreshHandler2,
					0);
			LogHelper.i("jhk_20170307", "refreshDeviceHandler  发送消息刷新列表");
		}
	}

	/**
	 * The VSS login code goes to the main thread as the message what; only 0 stores the token and
	 * starts a device sync that reports to headImageHandler.
	 */
	@Override
	public void onVssLogin(int err) {
		vssLoginHandler.sendEmptyMessage(err);
	}

	private Handler vssLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 0) {
				return;
			}

			AppConfig.token = VssManager.instance().getToken();
			DeviceManager.getInstance().syncDevices(headImageHandler);

		}

	};

	/**
	 * Static so the static loginCloud handler can close the notice-login dialog created by
	 * handleNoticeLogin.
	 */
	private static Dialog loadingDialog;

	/**
	 * Waits on a worker thread until the login started in onCreate sets a token, then passes the
	 * notice JSON to noticeHandler.
	 */
	private void handleNoticeLogin(final String noticeData) {
		loadingDialog = DialogUtils.createRemindDialog(appContext, R.string.sync_logining);
		if (!activity.isFinishing()) {
			loadingDialog.show();
		}
		// 等待登录获取 token，最多约 30 秒
		new Thread() {
			@Override
			public void run() {
				int count = 0;
				// Polls every 300 ms. After 100 polls the count reaches 101, so it gives up after
				// about 30.3 seconds and sends 0; a token found earlier sends 1.
				while (com.valbevan.vssmobile.utils.AppConfig.token.equals("")) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
					if (count > 100) {
						break;
					}
				}
				Message msg = new Message();
				msg.obj = noticeData;
				if (count > 100) {
					msg.what = 0;
					MiscUtils.sendMessageSafe(noticeHandler, msg);
				} else {
					msg.what = 1;
					MiscUtils.sendMessageSafe(noticeHandler, msg);
				}

			}
		}.start();
	}

	/**
	 * Starts the QR capture screen with this class's TAG string under the "tag" extra.
	 */
	private void openScanner() {
		Intent intent = new Intent();
		intent.setClass(this, CaptureActivity.class);
		intent.putExtra("tag", TAG);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogHelper.i("jhk_20181016", "onRestart");
	}
}
