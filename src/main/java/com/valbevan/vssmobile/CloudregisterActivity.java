/*
 * Signs up a cloud account from four input fields. A click on the register button checks the
 * inputs in order, builds a UserProfile with an empty phone and address, shows the progress dialog
 * and calls RemoteApi.signUp on a new thread. The "state" number of the JSON reply is posted to
 * registerHandler on the main thread, which closes the dialog and shows a toast. State 0 also
 * closes the screen, and -1 is shown as a server or network error.
 */
package com.valbevan.vssmobile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.model.UserProfile;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册云端账号 (openapi users/signup through RemoteApi.signUp).
 */
public class CloudregisterActivity extends BaseActivity {

	private DeviceUINavigationBar navBar;
	private EditText userNameInput;
	private EditText emailInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private Button registerButton;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// the content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cloudregister);

		navBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_cloudregister);
		userNameInput = (EditText) findViewById(R.id.edittext_username_activity_cloudregister);
		emailInput = (EditText) findViewById(R.id.edittext_email_activity_cloudregister);
		passwordInput = (EditText) findViewById(R.id.edittext_password_activity_cloudregister);
		confirmPasswordInput = (EditText) findViewById(R.id.edittext_confirm_password_activity_cloudregister);
		registerButton = (Button) findViewById(R.id.register_activity_cloudregister);

		// Built once and reused for every attempt; registerHandler dismisses it whatever the
		// outcome.
		progressDialog = DialogUtils.createRemindDialog(this, R.string.sync_registering);
		navBar.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The listener field is set when the activity is constructed, before onCreate runs, so it
		// is not null here.
		registerButton.setOnClickListener(registerClickListener);
	}

	/**
	 * True for a plain address such as "name@host.com".
	 */
	public static boolean isEmailValid(String email) {
		// A null address gives false instead of an exception; matches() needs the whole string to
		// fit the pattern, so any extra trailing text fails.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private OnClickListener registerClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Name and email are trimmed, but the two passwords are compared exactly as typed, so
			// leading or trailing spaces count.
			String name = userNameInput.getText().toString().trim();
			String email = emailInput.getText().toString().trim();
			String password = passwordInput.getText().toString();
			String confirmPassword = confirmPasswordInput.getText().toString();
			// Checks stop at the first failure, as on the password screen.
			if (name.equals("")) {
				ToastUtils.showToastResource(R.string.alertMsg65);
			} else if (!isEmailValid(email)) {
				ToastUtils.showToastResource(R.string.toast_email_error);
			} else if (password.equals("")) {
				ToastUtils.showToastResource(R.string.please_input_new_pwd);
			} else if (confirmPassword.equals("")) {
				ToastUtils.showToastResource(R.string.sync_confirm_password_null);
			} else if (!password.equals(confirmPassword)) {
				ToastUtils.showToastResource(R.string.sync_password_donot_match);
			} else {
				final UserProfile profile = new UserProfile();
				profile.setNickname(name);
				profile.setEmail(email);
				profile.setPassword(password);
				profile.setPhone("");
				profile.setAddress("");
				// Showing a dialog while the activity is finishing can throw a bad-token error, so
				// the dialog is skipped then.
				if (!isFinishing()) {
					progressDialog.show();
				}
				// The request runs off the main thread; its result comes back only through
				// registerHandler, which is the only code here that touches the dialog and the
				// views.
				new Thread() {
					@Override
					public void run() {
						// The reply's "state" goes to registerHandler; an empty or unparsable
						// reply becomes -1.
						String result = RemoteApi.signUp(profile);
						try {
							JSONObject json = new JSONObject(result);
							// The state becomes the message's what value; for example, {"state":0}
							// leads to the success toast and finish().
							MiscUtils.sendEmptyMessageSafe(registerHandler, json.getInt("state"));
						} catch (JSONException e) {
							e.printStackTrace();
							MiscUtils.sendEmptyMessageSafe(registerHandler, -1);
						}
					}
				}.start();
			}
		}
	};

	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so every outcome, failures included, clears the dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				ToastUtils.showToastResource(R.string.sync_register_success);
				finish();
				break;
			case -1:
				ToastUtils.showToastResource(R.string.network_error_server);
				break;
			// Any state other than 0 and -1 counts as a rejected sign-up.
			default:
				ToastUtils.showToastResource(R.string.sync_register_failed);
				break;
			}
		}
	};
}
