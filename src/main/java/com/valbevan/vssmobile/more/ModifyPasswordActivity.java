/*
 * Changes the account password in stages. The button handler validates the three inputs and calls
 * RemoteApi.uploadPassword on a background thread. networkHandler receives the parsed state on the
 * main thread. On state 0 it clears the token and signs in again through MainActivity.loginCloud
 * with the new password, and resultHandler receives that result. The new password is held in a
 * static field that both handlers read.
 */
package com.valbevan.vssmobile.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

	private DeviceUINavigationBar navBar;

	private EditText oldPasswordInput;

	private EditText newPasswordInput;
	private EditText confirmPasswordInput;

	private Button modifyButton;
	private String oldPassword = "";
	/**
	 * Static, so it is shared by every instance and outlives the activity; it is overwritten on
	 * each press of the modify button.
	 */
	private static String password = "";
	private String confirmPassword;
	private Dialog progressDialog;
	private AppInfoDBManager accountStore;
	private AppPreferences preferences;

	public static ModifyPasswordActivity instance = null;

	private String userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modifypassword);

		setView();
		initData();
	}

	private void setView() {
		navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_modifypassword);
		oldPasswordInput = (EditText) findViewById(R.id.edittext_oldpassword_activity_modifypassword);
		newPasswordInput = (EditText) findViewById(R.id.edittext_password_activity_modifypassword);
		confirmPasswordInput = (EditText) findViewById(R.id.edittext_confirm_password_activity_modifypassword);
		modifyButton = (Button) findViewById(R.id.modify_activity_modifypassword);
	}

	private void initData() {
		preferences = AppPreferences.getInstance(this);
		accountStore = AppInfoDBManager.getInstance(this);
		progressDialog = DialogUtils.createRemindDialog(this, R.string.modify_password);
		navBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		modifyButton.setOnClickListener(modifyClickListener);

		// An intent extra "tag" equal to 1 shows a logout-success toast on entry.
		if (getIntent().getIntExtra("tag", 0) == 1) {
			ToastUtils.showToastResource(R.string.sync_logout_success);
		}
		// Pending count 0 takes the account from the registration id, and any other value takes it
		// from the push token; it is passed to loginCloud after a successful change.
		if(preferences.getPendingCount() == 0){
			userAccount = preferences.getRegistrationId();
		}else{
			userAccount = preferences.getBdPushToken();
		}
	}

	private OnClickListener modifyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modify_activity_modifypassword:
				oldPassword = oldPasswordInput.getText().toString();
				password = newPasswordInput.getText().toString();
				confirmPassword = confirmPasswordInput.getText().toString();
				// Checks run in order and stop at the first failure: empty old password, empty
				// new, empty confirmation, then mismatch. Whitespace-only input counts as
				// non-empty.
				if (oldPassword.equals("")) {
					ToastUtils.showToastResource(R.string.please_input_old_pwd);
				} else if (password.equals("")) {
					ToastUtils.showToastResource(R.string.please_input_new_pwd);
				} else if (confirmPassword.equals("")) {
					ToastUtils.showToastResource(R.string.sync_confirm_password_null);
				} else if (!password.equals(confirmPassword)) {
					ToastUtils.showToastResource(R.string.sync_password_donot_match);
				} else {
					// Skips show() while the activity is finishing, since showing a dialog on a
					// finishing activity can fail.
					if (!isFinishing()) {
						progressDialog.show();
					}
					new Thread() {
						@Override
						public void run() {
							// The network call runs off the main thread; the response is parsed as
							// JSON and its integer "state" is forwarded as msg.what.
							String result = RemoteApi.uploadPassword(AppConfig.token, oldPassword, password);
							try {
								JSONObject jsonObjects = new JSONObject(result);
								int state = jsonObjects.getInt("state");
								MiscUtils.sendEmptyMessageSafe(networkHandler, state);
							} catch (JSONException e) {
								e.printStackTrace();
								MiscUtils.sendEmptyMessageSafe(networkHandler, 1);
							}
						}
					}.start();
				}
				break;

			default:
				break;
			}
		}
	};

	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				accountStore.saveP2pCredentials(AppConfig.userName, password);
				AppConfig.token = (String) msg.obj;
				preferences.setDefaultView(0);
				preferences.flush();
				ModifyPasswordActivity.this.finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = null;
	}

	/**
	 * Receives loginCloud's result. what == 0 dismisses the dialog, stores the new credentials and
	 * finishes. Separately, an obj that converts to something other than -1 is shown as a
	 * string-resource toast.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				if (msg.what == 0) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ToastUtils.showToastResource(R.string.psd_success);
					accountStore.saveP2pCredentials(AppConfig.userName, password);
					ModifyPasswordActivity.this.finish();
				}
				int res = MiscUtils.toIntOrDefault(msg.obj, -1);
				if (res != -1) {
					ToastUtils.showToastResource(res);
				}
			}
		}
	};

	/**
	 * Runs on the main thread. Any state other than 0 dismisses the progress dialog and shows a
	 * message, while state 0 keeps the dialog up through the re-login.
	 */
	private Handler networkHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The token is cleared before loginCloud signs in again with userName and the new
				// password.
				AppConfig.token = "";
				MainActivity.loginCloud(ModifyPasswordActivity.this, null, AppConfig.userName, password, null, resultHandler,userAccount);
				break;
			// default is listed before the negative cases, but a switch matches by value, so -1 to
			// -5 still reach their own branches; -2 and -3 show the same message.
			default:
				progressDialog.dismiss();
				ToastUtils.showToastResource(R.string.sync_unknown_error);
				break;
			case -1:
				progressDialog.dismiss();
				ToastUtils.showToastResource(R.string.network_error_server);
				break;
			case -2:
				progressDialog.dismiss();
				ToastUtils.showToastResource(R.string.not_user);
				break;
			case -3:
				progressDialog.dismiss();
				ToastUtils.showToastResource(R.string.not_user);

				break;
			case -4:
				progressDialog.dismiss();
				ToastUtils.showToastResource(R.string.old_psd_error);
				break;
			case -5:
				progressDialog.dismiss();
				ToastUtils.showToastResource(R.string.psd_no_change);
				break;
			}
			// Runs after every state, including 0, so all three fields are emptied once the server
			// replies.
			oldPasswordInput.setText("");
			newPasswordInput.setText("");
			confirmPasswordInput.setText("");
		};
	};

	
}
