/*
 * A screen that adds a device from a name, an ID and a password, typed in or filled from a scanned
 * code. onCreate and onActivityResult fill the fields from scan text, choosing a parser by product
 * brand and by what the text contains. submitDevice checks the input, rejects duplicates and
 * starts a worker thread. In mode 1 the thread calls RemoteApi.reportDeviceLocation with
 * addHandler and checkHandler; in mode 0 it checks the device through Logic and adds it via
 * DeviceManager, with the outcome sent to loginHandler. The submitting and isRunning flags block
 * repeat submissions until a handler or the thread clears them.
 */
package com.valbevan.vssmobile.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.common.AppBrand;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.ServerConfig;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.Defaults;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provide the operations of adding device by p2p
 * 
 * 
 */
public class AddP2PDeviceActivity extends BaseActivity {

	private ViewClickListener clickListener = null; // view click listener
	private DeviceUINavigationBar navigationBar = null; // view navagition bar
	private View hideLayout = null;
	private Logic logic = null;
	private Context m_context = null;
	/**
	 * Holds the devices already added here; submitDevice checks it for duplicates, and addHandler
	 * and checkHandler add to it.
	 */
	private P2pDeviceDatabase deviceStore = null; // local p2p device storing
	private AppPreferences userSettings = null; // the user settings preference
	/**
	 * Written only by registerDevice after a successful push registration.
	 */
	private PushSwitchDatabase deviceDb = null; // push switch setting
	/**
	 * Static, so one value is shared by every instance of this screen. In submitDevice's thread, 1
	 * selects the remote report path and 0 the direct Logic check.
	 */
	private static int p2pMode = 1; // 1-uuid
	/**
	 * Scan text containing either domain string, in any case, is passed to parseHikCode.
	 */
	private static String ltDomain = "www.LTSecurityinc.com";
	private static String hikDomain = "www.hikvision.com";

	private static Handler sharedHandler = null;
	


	ProgressDialog progressDialog = null;
	private EditText devNameEdit = null;
	private EditText uuidEdit = null;
	private EditText passwdEdit = null;
	private ImageView qrCodeView = null;
	/**
	 * Set by submitDevice and read after it returns, by the worker thread and the handlers.
	 */
	DeviceEntry pendingDevice = null;

	/**
	 * Filled in submitDevice and read again by checkHandler's thread, so it must be set before a
	 * check runs.
	 */
	LOGIC_DEVICE_LOGIN_PARAM loginParam = new LOGIC_DEVICE_LOGIN_PARAM();

	private String captureTag = "CaptureActivity";
	/**
	 * True only when onCreate saw the capture tag. It turns on the extra duplicate check in
	 * submitDevice and changes what loginHandler does after a success.
	 */
	private boolean fromScan = false; //是否从扫描界面传过来

	/**
	 * Set at the start of submitDevice and cleared on each early return or by a handler, so a
	 * second tap on save does nothing while a submission is pending.
	 */
	private boolean submitting = false;

	/**
	 * Set and cleared by the worker thread. It is also checked before the thread starts, so a
	 * second thread is not started while one is still running.
	 */
	private boolean isRunning = false;

	/**
	 * Init
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logic = Logic.instance();
		m_context = this;
		deviceStore = P2pDeviceDatabase.getInstance(this);
		userSettings = AppPreferences.getInstance(this);
		deviceDb = PushSwitchDatabase.getInstance(this);


		// remove the window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addp2pdevice);

		clickListener = new ViewClickListener();
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_addp2pdevice);
		hideLayout = (View) findViewById(R.id.home_addp2pdevice_hide_layout);
		devNameEdit = (EditText) findViewById(R.id.home_addp2pdevice_p2p_devname);
		uuidEdit = (EditText) findViewById(R.id.home_addp2pdevice_p2p_devuuid);
		passwdEdit = (EditText) findViewById(R.id.home_addp2pdevice_p2p_passwd);
		qrCodeView = (ImageView) findViewById(R.id.home_addp2pdevice_p2p_2code);

		// add listener to views
		navigationBar.getBtn_left().setOnClickListener(new NavigationClickListener());
		navigationBar.getBtn_right().setOnClickListener(new NavigationClickListener());
		hideLayout.setOnClickListener(clickListener);
		qrCodeView.setOnClickListener(clickListener);
		// set default device name
		String nextno = String.format("Device %02d", P2pDeviceDatabase.nextDeviceNo());
		devNameEdit.setText(nextno);

		Intent intent = getIntent();
		String tag = intent.getStringExtra("tag");
		if (tag != null && tag.equals(captureTag)) {
			fromScan = true;
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String dat = bundle.getString("result");
				boolean flag = true;
				String[] results;
				// Fewer than two results from the ";;"-separated text leaves the fields unchanged
				// and shows the code-error toast.
				results = parseSplitCode(dat);
				if (results != null && results.length >= 2) {
					uuidEdit.setText(results[0]);
					passwdEdit.setText(results[1]);
				} else {
					flag = false;
				}
				// Mode 0 is set whether or not parsing worked.
				p2pMode = 0;

				if (!flag) ToastUtils.showToastResource(R.string.codeError);
			}
		}

	}

	/**
	 * Once the scan QR code activity has been destroyed, we can receive the
	 * value by this method
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// Request code 1 matches the startActivityForResult call in ViewClickListener; -1 is
		// Activity.RESULT_OK, so a cancelled scan fills nothing.
		case 0x1:
			if (resultCode == -1) {
				Bundle b = data.getExtras();
				String dat = b.getString("result");
				boolean flag = false;
				// For these two brands the parser is chosen in order: text with either domain goes
				// to parseHikCode, text with both "VN:" and "SN:" goes to parseKeyValueCode, and
				// any other text falls through to the branches below.
				if (Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile || Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)
				{
					if(dat.toUpperCase().indexOf(ltDomain.toUpperCase())!=-1 || dat.toUpperCase().indexOf(hikDomain.toUpperCase())!=-1){
						Map<String, Object> mResults;
						mResults= parseHikCode(dat);
						// flag tracks only whether an ID was found; a missing VN leaves the
						// password field unchanged without an error.
						if(mResults.containsKey("SN")) {
							flag = true;
							uuidEdit.setText(mResults.get("SN").toString());
						}
						if(mResults.containsKey("VN")) {
							passwdEdit.setText(mResults.get("VN").toString());
						}
						p2pMode = 1;
					}
					else {
						if(dat.toUpperCase().indexOf("VN:") != -1 && dat.toUpperCase().indexOf("SN:") != -1) {
							Map<String, Object> mResults;
							mResults = parseKeyValueCode(dat);
							if (mResults.containsKey("SN")) {
								uuidEdit.setText(mResults.get("SN").toString());
								flag = true;
							}

							if (mResults.containsKey("VN")) {
								// The password is upper-cased before it is shown, so "vn:abc"
								// becomes "ABC".
								String passwd =  MiscUtils.getStringValue("VN", mResults).toUpperCase();
								passwdEdit.setText(passwd);
							}
							p2pMode = 1;
						}
						else
						{
							if(Defaults.defaultProduct == AppBrand.VSS_Base)
							{
								String[] results;
								results = parseSplitCode(dat);
								if (results != null && results.length >= 2) {
									flag = true;
									uuidEdit.setText(results[0]);
									passwdEdit.setText(results[1]);
								}
								p2pMode = 0;
							}
							else
							{
								// The whole scan text becomes the ID, with no password.
								uuidEdit.setText(dat);
								flag = true;
								p2pMode = 1;
							}

						}
					}
				}
				else {
					// For other brands, only VSS_Base parses the ";;" format; all others take the
					// raw text as the ID.
					if(Defaults.defaultProduct == AppBrand.VSS_Base){
						String[] results;
						results = parseSplitCode(dat);
						if (results != null && results.length >= 2) {
							flag = true;
							uuidEdit.setText(results[0]);
							passwdEdit.setText(results[1]);
						}
						p2pMode = 0;
					}
					else{
						uuidEdit.setText(dat);
						flag = true;
						p2pMode = 0;
					}

				}
				if (!flag) ToastUtils.showToastResource(R.string.codeError);
			}
		}
	}

	/**
	 * add the new device to server
	 * 
	 */
	private void submitDevice() {
		if (submitting) return;
		submitting = true;

		// Name and ID are required; the password may be empty.
		if (devNameEdit.getText().toString().equals("") || uuidEdit.getText().toString().equals(""))
		{
			ToastUtils.showToastResource(R.string.alertMsg2);
			submitting = false;
			return;
		}
		else {
			// An ID containing a space is rejected before anything else is done.
			if (uuidEdit.getText().toString().indexOf(" ") != -1)
			{
				ToastUtils.showToastResource(R.string.alertMsg50);
				submitting = false;
				return;
			}
		}

		// create new device object
		DeviceEntry device = new DeviceEntry();
		device.setDeviceType(1);
		// The name text goes into setDeviceFirmware and the password into setDeviceNick; the
		// duplicate checks and the worker thread read them back through the matching getters.
		device.setDeviceFirmware(devNameEdit.getText().toString());
		device.setUuid(uuidEdit.getText().toString());
		device.setDeviceNick(passwdEdit.getText().toString());
		device.setUserName("genius");

		// set the login param
		loginParam.protocol = 1;
		// The ID is passed as the login ip, with protocol 1.
		loginParam.ip = uuidEdit.getText().toString();
		loginParam.pwd = passwdEdit.getText().toString();
		// This replaces any mode chosen while scanning, so only the brand decides which path the
		// worker thread takes.
		if (Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol || Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)
			p2pMode = 1;  // UUID
		else
			p2pMode = 0;

		// hide the input keyboard
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// check the nick name and uuid
		for (DeviceEntry it : deviceStore.getDevices()) {
			if (it.getDeviceFirmware().equals(device.getDeviceFirmware())) {
				ToastUtils.showToastResource(R.string.addDev_alertMsg1);
				submitting = false;
				return;
			} else if (it.getUuid().equals(device.getUuid()) && !device.getUuid().equals("")) {
				ToastUtils.showToastResource(R.string.addDev_alertMsg2);
				submitting = false;
				return;
			}
		}

		// The second check runs only for scan launches with an empty token. It also compares MAC
		// with serial and domain with serial, and it skips null entries.
		if(fromScan && com.valbevan.vssmobile.utils.AppConfig.token.equals("")) {
			ArrayList<DeviceEntry> devs = (ArrayList<DeviceEntry>) (ArrayList) DeviceInfoDao.getAllDevices();
			for (DeviceEntry it : devs) {
				if (it == null) {
					continue;
				}
				if (it.getDeviceFirmware().equals(device.getDeviceFirmware())) {
					ToastUtils.showToastResource(R.string.addDev_alertMsg1);
					submitting = false;
					return;
				} else if ((it.getUuid().equals(device.getUuid()) && !device.getUuid().equals(""))
						|| (it.getDeviceMac().equals(device.getDeviceMac()) && device.getDeviceSerial().equals(it.getDeviceSerial()) && !device.getDeviceMac().equals(""))
						|| (it.getDomain().equals(device.getDomain()) && device.getDeviceSerial().equals(it.getDeviceSerial()) && !device.getDomain().equals(""))) {
					ToastUtils.showToastResource(R.string.addDev_alertMsg2);
					submitting = false;
					return;
				}
			}
		}

		// add the device if everything is ok
		pendingDevice = device;
		pendingDevice.setP2pType(p2pMode);

		if(!isRunning)
		{
			// create the progress dialog
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.HUDTitle), getResources().getString(R.string.HUDMsg1));
			// create the thread to execute
			Thread thread = new Thread() {
				public void run() {
					if(isRunning){
						return;
					}
					isRunning = true;
					if(p2pMode == 1) {
						// The device ID and password are reported remotely. The result comes back
						// through addHandler and checkHandler, not through this thread.
						RemoteApi.reportDeviceLocation(pendingDevice.getUuid(), pendingDevice.getDeviceNick(),"", "", "",
								addHandler, checkHandler);
					} else {
						// Blocks this worker thread for the check, with 20000 passed as the wait
						// limit.
						LOGIC_DEVICE_STATE state=logic.checkDevice(loginParam, 20000);
						LogHelper.i("jhk_20170307","添加设备返回值  online = "+state.online+ "|| 断线错误码 error = "+state.error+ "|| channels = "+state.channels);

						if (state.online){
							// Port "1" and the channel count are saved as the address (4 channels
							// gives "4") before DeviceManager adds the device and reports to
							// loginHandler.
							pendingDevice.setDevicePort("1");
							pendingDevice.setDeviceAddress(state.channels+"");
							if(pendingDevice!=null){
								LogHelper.i("jhk_20161018", "登录成功-" + state);
								DeviceManager.getInstance().addDevice2(pendingDevice, loginHandler);
							}
						}else {
							// The error code itself becomes the message's what, so loginHandler's
							// switch picks the toast.
							MiscUtils.sendEmptyMessageSafe(loginHandler, state.error);	//-2 网络错误  -3密码错误   -4设备锁定
						}
					}
					// Cleared when the thread returns, which in mode 1 may be before addHandler or
					// checkHandler has run.
					isRunning = false;
				}
			};
			thread.start();
		}
	}

	/**
	 * the view click listener
	 * 
	 * 
	 */
	private class ViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.home_addp2pdevice_p2p_2code:
				// jump to QR code scan
				intent = new Intent();
				intent.setClass(AddP2PDeviceActivity.this, CaptureActivity.class);
				// With CLEAR_TOP, any scan screen already above this one is removed before the new
				// one opens.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
				break;
			case R.id.home_addp2pdevice_hide_layout:
				// hide the input keyboard
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * navigation bar click listener
	 * 
	 * 
	 */
	private class NavigationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Tag 1 is back and tag 2 is save; a missing or non-numeric tag becomes 0 and does
			// nothing.
			int tag = MiscUtils.toIntOrDefault(v.getTag(), 0);
			switch( tag ) {
				case 1 : {	//back
					finish();
					break;
				}
				case 2 : {	//save
					submitDevice();
					break;
				}
				default : {
					break;
				}
			}
		}
	}

	/**
	 * handler for login
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each outcome clears submitting so the user can try again. Code 0 registers for push,
			// then either refreshes the device list (scan launch) or returns result 2 to the
			// caller, and closes the screen.
			submitting = false;
			progressDialog.dismiss();
			switch(msg.what){
				case 0:
					LogHelper.i("jhk_20161018","成功-"+msg.what);
					ToastUtils.showToastResource(R.string.alertMsg62);
					registerDevice(pendingDevice.getUuid());
					if (fromScan){
						DeviceManager.getInstance().refreshDevices(null);
					}else {
						// Result 2 tells the calling screen that a device was added.
						setResult(2);
					}
					finish();
				break;
				case 1:
					LogHelper.i("jhk_20161018","网络连接超时-"+msg.what);
					ToastUtils.showToastResource(R.string.playerview_detailtext_devTimeout);
				break;
				case -2:
					LogHelper.i("jhk_20161018","网络连接失败-"+msg.what);
					ToastUtils.showToastResource(R.string.alertMsg5);
				break;
				case -3:
					LogHelper.i("jhk_20161018","密码错误-"+msg.what);
					ToastUtils.showToastResource(R.string.alertMsg14);
				break;
				case -4:
					LogHelper.i("jhk_20161018","设备锁定-"+msg.what);
					ToastUtils.showToastResource(R.string.alertMsg15);
				break;
				case -1:
					LogHelper.i("jhk_20161018","不需要特别区分的错误-"+msg.what);
					ToastUtils.showToastResource(R.string.alertMsg5);
				break;
				default:
					ToastUtils.showToastResource(R.string.alertMsg5);

			}
		}
	};

	/**
	 * add callback handler
	 * 
	 */
	private Handler addHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Code 0 stores the pending device locally and closes with result 2; -2 shows the
			// other-user toast; every other code shows the generic failure toast.
			submitting = false;
			progressDialog.dismiss();

			if (msg.what == 0) {
				ToastUtils.showToastResource(R.string.alertMsg62);
				deviceStore.addDevice(pendingDevice);
				setResult(2);

				finish();
			} else if (msg.what == -2) {
				ToastUtils.showToastResource(R.string.addDev_existOtherUser);
			} else {
				ToastUtils.showToastResource(R.string.alertMsg5);
			}
		}
	};

	/**
	 * A Handler created on the main thread runs handleMessage there, so the blocking checkDevice
	 * call is moved to a new thread. An online result stores the device; either way, state.error
	 * is sent on to loginHandler, which decides the toast and any success steps.
	 */
	private Handler checkHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// 在子线程中检测
			new Thread() {
				public void run() {
					LOGIC_DEVICE_STATE state=logic.checkDevice(loginParam, 20000);
					LogHelper.i("jhk_20170307","添加设备返回值  online = "+state.online+ "|| 断线错误码 error = "+state.error+ "|| channels = "+state.channels);
					if (state.online) {
						pendingDevice.setDevicePort("1");
						pendingDevice.setDeviceAddress(state.channels + "");
						deviceStore.addDevice(pendingDevice);
					}
					MiscUtils.sendEmptyMessageSafe(loginHandler, state.error);	//-2 网络错误  -3密码错误   -4设备锁定
				}
			}.start();
		}
	};

	/**
	 * HIK的二维码解析
	 * 
	 */
	public static Map<String, Object> parseHikCode(String value) {
		Map<String, Object> vList = new HashMap<String, Object>();
		// The line separator is chosen from the text: "\n" if there is no "\r\n", "\r" alone
		// likewise, otherwise "\r\n". The second line becomes SN, and VN is always set to the same
		// fixed string. For example, domain line + "\nABC123" gives SN "ABC123"; a single line or
		// a text without a domain gives an empty map.
		if(value.toUpperCase().indexOf(ltDomain.toUpperCase(),0) != -1||value.toUpperCase().indexOf(hikDomain.toUpperCase(),0)!= -1){
			String value1 = "\r";
			if(value.indexOf("\n") != -1 && value.indexOf("\r\n") == -1)
				value1 = "\n";
			else if (value.indexOf("\r") != -1 && value.indexOf("\r\n") == -1)
				value1 = "\r";
			else if (value.indexOf("\r\n") != -1)
				value1 = "\r\n";
			String[] values = value.split(value1);
			if(values.length > 1){
				vList.put("SN", values[1]);
				vList.put("VN", "ABCDEF");
			}
		}
		return vList;
	}

	/**
	 * 关键字解析
	 * 
	 */
	public static Map<String, Object> parseKeyValueCode(String value) {
		Map<String, Object> vList = new HashMap<String, Object>();

		// Only the two named brands are parsed; any other brand gets an empty map. "SN:ABC;VN:xyz"
		// gives {SN=ABC, VN=xyz}: keys are upper-cased, values are kept as they are, and any text
		// after a second ":" is dropped.
		if(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile || Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol) {
			String[] values = value.split(";");
			if(values.length > 0) {
				for (String it : values) {
					String[] argv = it.split(":");
					if (argv.length >= 2) {
						vList.put(argv[0].toUpperCase(), argv[1]);
					}
				}
			}
		}
		return vList;
	}

	/**
	 * 自定义解析
	 * 
	 */
	public static String[] parseSplitCode(String value) {
			// At least three ";;" sections are needed. The ID is the text after the first ":" of
			// the second section, and the password is the text after the ":" of the third section,
			// or "" if it has none. For example, "X;;ID:ABC;;PW:123" gives ["ABC","123"]; too few
			// sections, or no ":" in the second one, gives null.
			String[] bb = null;
			String[] values = value.split(";;");
			String[] cc;
			String[] dd;
			if(values.length >= 3) {
				cc = values[1].split(":");
				dd = values[2].split(":");
				if(cc.length > 1 && dd.length >= 0) {
					bb = new String[2];
					bb[0] = cc[1];
					if (dd.length > 1)
						bb[1] = dd[1];
					else
						bb[1] = "";
				}
			}
		return bb;
	}

	/**
	 * register device to push server
	 */
	private void registerDevice(final String uuid)
	{
		final List<String> uuids = new ArrayList<String>();
		uuids.add(uuid);
		ServerConfig config = new ServerConfig();
		String deviceId = "";
		// With a pending count of 0, the registration id and a failure count of 3 are sent;
		// otherwise the other push token and a count of 2.
		if (userSettings.getPendingCount() == 0) {
			deviceId = userSettings.getRegistrationId();
			config.setFailureCount(3);
		} else {
			deviceId = userSettings.getBdPushToken();
			config.setFailureCount(2);
		}
		config.setDeviceId(deviceId);
		config.setToken(AppConfig.token);
		Thread thread = new Thread() {
			@Override
			public void run() {
				// A return of 0 sets this device's push setting to 0. The request runs off the
				// main thread, so this runs after the screen may already have closed.
				if (RemoteApi.postOpenApi(config, uuids, "mobiledevice.registerEx") ==0) {
					deviceDb.setPushOpen(uuid, 0);
				}
			}
		};
		thread.start();
	}
}
