/*
 * Logs in to the cloud with an account and password or through a third-party platform, then routes
 * to the home screen. Both paths clear AppConfig.token, record the login method in preferences and
 * call MainActivity.loginCloud with loginHandler and the push id chosen in initData. The
 * third-party path first goes through ThirdPartyLogin, whose result arrives at
 * thirdPartyLoginHandler. loginHandler closes the progress dialog and shows a toast. On success it
 * either reinitializes the open MainActivity (tag 1) or starts a new one, and then finishes.
 * Register, password recovery and region picking each open their own screen.
 */
package com.valbevan.vssmobile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.sync.CountryCodeActivity;
import com.valbevan.vssmobile.sync.RecoveryPswd;
import com.valbevan.vssmobile.thirdparty.ThirdPartyLogin;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

/**
 * 云端账号登录
 * Extra "tag" 1 means MainActivity is already open beneath this screen; without it (from
 * SplashActivity) MainActivity is started after the login. Extra "username" fills the name.
 */
public class CloudviewActivity extends BaseActivity implements OnClickListener {

	private DeviceUINavigationBar navBar;
	private EditText userNameInput;
	private EditText passwordInput;
	private Button loginButton;
	private TextView registerText;
	private TextView forgetText;
	private View countryRow;
	private TextView countryNameText;
	private ImageView qqLogin, wechatLogin, facebookLogin;

	private Dialog progressDialog;
	private AppPreferences preferences;
	/**
	 * Defaults to 0 when the extra is absent, which gives the start-up routing on Back and after
	 * login.
	 */
	private int tag = 0;
	private String serverUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cloudview);

		// setView must run first, because initData writes into the views that setView looks up.
		setView();
		initData();
	}

	private void setView() {
		navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_cloudview);
		userNameInput = (EditText) findViewById(R.id.edittext_username_activity_cloudview);
		passwordInput = (EditText) findViewById(R.id.edittext_password_activity_cloudview);
		loginButton = (Button) findViewById(R.id.login_activity_cloudview);
		registerText = (TextView) findViewById(R.id.register_activity_cloudview);
		forgetText = (TextView) findViewById(R.id.forget_activity_cloudview);
		countryRow = findViewById(R.id.country_activity_cloudview);
		countryNameText = (TextView) findViewById(R.id.country_name_activity_cloudview);
		qqLogin = (ImageView) findViewById(R.id.qq_activity_cloudview);
		wechatLogin = (ImageView) findViewById(R.id.wechat_activity_cloudview);
		facebookLogin = (ImageView) findViewById(R.id.facebook_activity_cloudview);

		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		forgetText.setOnClickListener(this);
		countryRow.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		wechatLogin.setOnClickListener(this);
		facebookLogin.setOnClickListener(this);
	}

	private void initData() {
		preferences = AppPreferences.getInstance(this);
		progressDialog = DialogUtils.createRemindDialog(this, R.string.sync_logining);
		tag = getIntent().getIntExtra("tag", 0);
		// The region CountryCodeActivity stored last.
		countryNameText.setText(getSharedPreferences("COUNTRY", MODE_PRIVATE).getString("cn_name", ""));
		String userName = getIntent().getStringExtra("username");
		// Without the extra, the name field keeps what the layout gives it.
		if (userName != null) {
			userNameInput.setText(userName);
		}
		// Same choice as MainActivity: pending count 0 uses the registration id, otherwise the
		// push token.
		if (preferences.getPendingCount() == 0) {
			serverUrl = preferences.getRegistrationId();
		} else {
			serverUrl = preferences.getBdPushToken();
		}
		// Back without logging in: from the home screen it returns there; at start-up it opens
		// the home screen in local mode (default view 1).
		navBar.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tag != 1) {
					preferences.setDefaultView(1);
					preferences.flush();
					startActivity(new Intent(CloudviewActivity.this, MainActivity.class));
				}
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One Intent serves whichever branch needs it; the login and third-party branches leave it
		// unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_activity_cloudview:
			String name = userNameInput.getText().toString().trim();
			String password = passwordInput.getText().toString();
			// The password is not trimmed, so spaces are part of it; only an empty password is
			// refused here.
			if (name.equals("")) {
				ToastUtils.showToastResource(R.string.alertMsg65);
			} else if (password.equals("")) {
				ToastUtils.showToastResource(R.string.please_input_password);
			} else {
				// 6 = account/password login; loginCloud reads it to store the credentials.
				preferences.setLoginMethod(6);
				preferences.flush();
				if (!isFinishing()) {
					progressDialog.show();
				}
				// The token is cleared before a new login starts.
				AppConfig.token = "";
				MainActivity.loginCloud(this, null, name, password, null, loginHandler, serverUrl);
			}
			break;
		case R.id.register_activity_cloudview:
			intent.setClass(this, CloudregisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forget_activity_cloudview:
			intent.setClass(this, RecoveryPswd.class);
			startActivity(intent);
			break;
		case R.id.country_activity_cloudview:
			intent.setClass(this, CountryCodeActivity.class);
			// Request code 1 is the one that onActivityResult matches.
			startActivityForResult(intent, 1);
			break;
		case R.id.qq_activity_cloudview:
			loginByThirdParty(QQ.NAME, 1);
			break;
		case R.id.wechat_activity_cloudview:
			// When the WeChat client isn't valid, a hint is shown and the method returns before
			// the login method preference is changed.
			Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
			if (!weChat.isClientValid()) {
				ToastUtils.showToast(this, getResources().getString(R.string.thirdparty_wechat));
				return;
			}
			loginByThirdParty(Wechat.NAME, 5);
			break;
		case R.id.facebook_activity_cloudview:
			loginByThirdParty(Facebook.NAME, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * CountryCodeActivity answers 1 with the picked region ("ac", "cn_name"), 2 on Back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as 2 from Back, leaves the shown region unchanged.
		if (requestCode == 1 && resultCode == 1 && data != null) {
			countryNameText.setText(data.getStringExtra("cn_name"));
		}
	}

	/**
	 * Login methods as MainActivity reads them: 1 QQ, 5 WeChat, 3 Facebook. Checking account 0
	 * asks the platform for a fresh authorization.
	 */
	private void loginByThirdParty(String platformName, int loginMethod) {
		preferences.setLoginMethod(loginMethod);
		preferences.flush();
		ThirdPartyLogin.loginByThirdParty(this, platformName, 0, thirdPartyLoginHandler);
	}

	private Handler thirdPartyLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries the platform's token, openId, nickname and icon in the message data;
			// -1 is an error and -2 a cancel, and other values are ignored.
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				VSS_LOGIN_BY_THIRD_PARTY_PARAM param = new VSS_LOGIN_BY_THIRD_PARTY_PARAM();
				param.thirdPartyToken = data.getString("thirdPartyToken");
				param.openId = data.getString("openId");
				param.nickName = data.getString("nickName");
				param.icon = data.getString("icon");
				// Every third-party login uses the same fixed server and port.
				param.server = "www.cloudservice.example";
				param.port = 80;

				AppConfig.serverKey = param.icon;
				AppConfig.token = "";
				if (!isFinishing()) {
					progressDialog.show();
				}
				// The nickname and the third-party token take the places of the user name and
				// password.
				MainActivity.loginCloud(CloudviewActivity.this, param, param.nickName, param.thirdPartyToken, null, loginHandler, serverUrl);
				break;
			case -1:
				ToastUtils.showToastResource(R.string.home_login_error);
				break;
			case -2:
				ToastUtils.showToastResource(R.string.home_login_cancel);
				break;
			}
		}
	};

	/**
	 * what 0 is success; obj is then a string resource id to toast.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// obj is optional. When it can't be read as an int, res is -1 and the default text is
			// shown; for example, what 0 with no obj shows sync_login_success.
			int res = MiscUtils.toIntOrDefault(msg.obj, -1);
			LogHelper.i("CloudviewActivity", "login result = " + msg.what);
			if (msg.what == 0) {
				ToastUtils.showToastResource(res != -1 ? res : R.string.sync_login_success);
				MainActivity mainActivity = AppState.getInstance().getMainActivity();
				// With tag 1 but no live MainActivity, a new one is started, so the user still
				// reaches the home screen.
				if (tag == 1 && mainActivity != null) {
					mainActivity.init();
				} else {
					startActivity(new Intent(CloudviewActivity.this, MainActivity.class));
				}
				finish();
			} else {
				ToastUtils.showToastResource(res != -1 ? res : R.string.home_login_error);
			}
		}
	};
}
