/*
 * Holds app start behind a 4-digit code or a fingerprint. Keypad presses fill the four masked
 * boxes in order, and Delete empties the last filled box. When the fourth box reports a change
 * with all digits entered, checkPassword compares the input with the stored password, keeping the
 * failure count and time in AppPreferences. A correct code or a fingerprint match calls goNext,
 * which picks the next screen and finishes this one. The fingerprint dialog listens only while the
 * activity is resumed, and it is closed in finish.
 */
package com.valbevan.vssmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.valbevan.vssmobile.common.NumericKeyboard;
import com.valbevan.vssmobile.common.PasswordTextView;
import com.valbevan.vssmobile.dao.PasswordConfigDao;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.fingerprint.FingerprintHelper;
import com.valbevan.vssmobile.fingerprint.dialog.FingerprintDialog;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.ToastUtils;

/**
 * 应用锁验证
 * Started by SplashActivity while the app lock is on. The 4-digit password (or a fingerprint, if
 * that switch is on) opens the screen SplashActivity would open otherwise.
 */
public class VerifyActivity extends BaseActivity
{
	/**
	 * Also the number of boxes; onCreate binds exactly four, so changing this value needs matching
	 * views in the layout.
	 */
	private static final int passwordLength = 4;
	private static final int maxErrorNum = 5;		//连续错误次数上限
	private static final long lockTime = 60 * 1000;	//超过上限后锁定一分钟

	private PasswordTextView[] passwordViews = new PasswordTextView[passwordLength];
	private NumericKeyboard numericKeyboard = null;
	private TextView hintText = null;
	private TextView deleteText = null;
	/**
	 * Digits typed so far; its length (0 to 4) is the index of the next empty box.
	 */
	private String input = "";

	private AppPreferences settings;
	private Context m_context;
	private FingerprintDialog fingerprintDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verify);
		m_context = this;
		settings = AppPreferences.getInstance(this);

		passwordViews[0] = (PasswordTextView) findViewById(R.id.password_first);
		passwordViews[1] = (PasswordTextView) findViewById(R.id.password_second);
		passwordViews[2] = (PasswordTextView) findViewById(R.id.password_third);
		passwordViews[3] = (PasswordTextView) findViewById(R.id.password_fourth);
		numericKeyboard = (NumericKeyboard) findViewById(R.id.numeric_keyboard);
		hintText = (TextView) findViewById(R.id.password_hint);
		deleteText = (TextView) findViewById(R.id.password_delete);

		numericKeyboard.setOnNumberClick(new NumericKeyboard.OnNumberClickListener() {
			@Override
			public void onNumberClick(int number) {
				// Presses after the fourth digit are ignored until the input is cleared.
				if (input.length() < passwordLength) {
					// The box is filled before input grows, so the index points at the empty box;
					// for example, with "12" typed, the third box gets the digit.
					passwordViews[input.length()].setTextContent(String.valueOf(number));
					input = input + number;
				}
			}
		});
		deleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (input.length() > 0) {
					// Shortened first, so the new length indexes the box that held the removed
					// digit; for example, "123" becomes "12" and the third box is cleared.
					input = input.substring(0, input.length() - 1);
					passwordViews[input.length()].setTextContent("");
				}
			}
		});
		// The last box reports after it masks its digit, so the check runs on a full input.
		passwordViews[passwordLength - 1].setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
			@Override
			public void onTextChanged(String text) {
				// Delete and clearInput shorten input before they empty this box, so any change
				// report they cause fails this length test and starts no check.
				if (input.length() == passwordLength) {
					checkPassword();
				}
			}
		});

		showFingerprintIfOn();
	}

	/**
	 * Wrong inputs are counted; after maxErrorNum of them input is refused until lockTime has
	 * passed since the last error.
	 */
	private void checkPassword() {
		long now = System.currentTimeMillis();
		// With 5 errors, the last at time t, any attempt before t + 60000 ms is refused without
		// comparing. Refused attempts don't move t, so the lock isn't extended. After the wait the
		// count restarts at 0, and the flush in either branch below saves that.
		if (settings.getErrorNum() >= maxErrorNum) {
			if (now - settings.getErrorTime() < lockTime) {
				ToastUtils.showToastResource(R.string.password_retry);
				clearInput();
				return;
			}
			settings.setErrorNum(0);
		}
		if (input.equals(settings.getPassword())) {
			settings.setErrorNum(0);
			settings.flush();
			goNext();
		} else {
			// For example, the fifth wrong code sets the count to 5 and the time to now, which
			// locks the next attempt for one minute.
			settings.setErrorNum(settings.getErrorNum() + 1);
			settings.setErrorTime(now);
			settings.flush();
			hintText.setText(R.string.password_error);
			clearInput();
		}
	}

	/**
	 * The string is reset before the boxes, so the last box's change report sees an empty input.
	 */
	private void clearInput() {
		input = "";
		for (PasswordTextView view : passwordViews) {
			view.setTextContent("");
		}
	}

	/**
	 * 指纹解锁开启时弹出指纹框，也可改用数字密码
	 */
	private void showFingerprintIfOn() {
		FingerprintHelper helper = FingerprintHelper.getInstance(m_context);
		// All three must hold: the switch is on (1), the sensor is present and at least one
		// fingerprint is enrolled; otherwise only the keypad is offered.
		if (PasswordConfigDao.getPasswordConfig().getFingerprintState() == 1
				&& helper.isHardwareAvailable() && helper.hasEnrolledFingerprints()) {
			fingerprintDialog = new FingerprintDialog(m_context);
			fingerprintDialog.setSuccessListener(new FingerprintDialog.SuccessListener() {
				@Override
				public void onSuccess() {
					goNext();
				}
			});
			fingerprintDialog.setPasswordLoginListener(new FingerprintDialog.PasswordLoginListener() {
				@Override
				public void onPasswordLogin() {
					// Choosing the keypad closes the dialog but keeps this screen open for the
					// code.
					fingerprintDialog.finish();
				}
			});
			if (!isFinishing())
				fingerprintDialog.show();
		}
	}

	/**
	 * The routing SplashActivity uses when the lock is off: no stored credentials and default
	 * view 1 open MainActivity, no credentials otherwise open CloudviewActivity, credentials
	 * open MainActivity.
	 */
	private void goNext() {
		Intent intent;
		// A null from getP2pCredentials(1) means nothing is stored. Default view 1 then still goes
		// to MainActivity, while any other value is reset to -1 and the login screen opens.
		if (AppInfoDBManager.getInstance(this).getP2pCredentials(1) == null && settings.getDefaultView() != 1) {
			settings.setDefaultView(-1);
			settings.flush();
			intent = new Intent(m_context, CloudviewActivity.class);
		} else {
			intent = new Intent(m_context, MainActivity.class);
		}
		startActivity(intent);
		// Finishing removes the lock screen, so Back from the next screen doesn't return to it.
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Listening follows the resumed state: it starts here and stops in onPause, and only while
		// the dialog is showing.
		if (fingerprintDialog != null && fingerprintDialog.isShowing())
		{
			fingerprintDialog.startFingerprintListening();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (fingerprintDialog != null && fingerprintDialog.isShowing())
		{
			fingerprintDialog.stopFingerprintListening();
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		// Also reached from goNext after a fingerprint match; the dialog is closed and dropped so
		// that onResume and onPause no longer touch it.
		if (fingerprintDialog != null)
		{
			fingerprintDialog.finish();
			fingerprintDialog = null;
		}
	}
}
