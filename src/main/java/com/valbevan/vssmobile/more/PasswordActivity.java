/*
 * Collects a four-digit code from a keypad and walks it through up to three steps: check the
 * current code, enter a new one, then confirm it. The keypad and delete listeners edit the shared
 * input string and the four digit views. The last view's change listener hands a full input to
 * onInputDone, which judges it by the current step. showStep switches the step and clears input
 * and views, so each step begins empty. On success the lock state goes to AppPreferences and the
 * settings row, and the activity ends with RESULT_OK.
 */
package com.valbevan.vssmobile.more;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.NumericKeyboard;
import com.valbevan.vssmobile.common.PasswordTextView;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

/**
 * 数字密码设置
 * Extra "psdSwitch": "on" sets a new password and turns the lock on, "off" asks for the current
 * password and turns the lock off, "modify" asks for the current password and then a new one.
 * RESULT_OK is returned once the change is stored.
 */
public class PasswordActivity extends BaseActivity
{
	/**
	 * Sizes both the digit-view array and the input limit; the layout binds exactly four views
	 * below, so changing this needs matching views.
	 */
	private static final int passwordLength = 4;

	private static final int stepOld = 0;		//输入原密码
	private static final int stepNew = 1;		//输入新密码
	private static final int stepConfirm = 2;	//再次输入新密码

	private DeviceUINavigationBar navigationBar = null;
	private PasswordTextView[] passwordViews = new PasswordTextView[passwordLength];
	private NumericKeyboard numericKeyboard = null;
	private TextView hintText = null;
	private TextView deleteText = null;

	private AppPreferences settings;
	private String psdSwitch = "";
	private int step = stepNew;
	private String input = "";
	private String newPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
		settings = AppPreferences.getInstance(this);

		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_password);
		passwordViews[0] = (PasswordTextView) findViewById(R.id.password_first);
		passwordViews[1] = (PasswordTextView) findViewById(R.id.password_second);
		passwordViews[2] = (PasswordTextView) findViewById(R.id.password_third);
		passwordViews[3] = (PasswordTextView) findViewById(R.id.password_fourth);
		numericKeyboard = (NumericKeyboard) findViewById(R.id.numeric_keyboard);
		hintText = (TextView) findViewById(R.id.password_hint);
		deleteText = (TextView) findViewById(R.id.password_delete);

		navigationBar.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		numericKeyboard.setOnNumberClick(new NumericKeyboard.OnNumberClickListener() {
			@Override
			public void onNumberClick(int number) {
				if (input.length() < passwordLength) {
					passwordViews[input.length()].setTextContent(String.valueOf(number));
					input = input + number;
				}
			}
		});
		deleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the last character is removed, input.length() is the index of that digit's
				// view: "123" becomes "12" and view 2 is cleared. An empty input is left alone.
				if (input.length() > 0) {
					input = input.substring(0, input.length() - 1);
					passwordViews[input.length()].setTextContent("");
				}
			}
		});
		passwordViews[passwordLength - 1].setOnTextChangedListener(new PasswordTextView.OnTextChangedListener() {
			@Override
			public void onTextChanged(String text) {
				// Tests input, not the view's text, so clearing the fourth view through delete or
				// showStep does not finish a step.
				if (input.length() == passwordLength) {
					onInputDone();
				}
			}
		});

		// A missing extra, or any value other than "on", starts at the current-password check.
		psdSwitch = getIntent().getStringExtra("psdSwitch");
		if ("on".equals(psdSwitch)) {
			showStep(stepNew);
		} else {
			showStep(stepOld);
		}
	}

	private void showStep(int step) {
		this.step = step;
		if (step == stepOld) {
			hintText.setText(R.string.please_input_old_pwd);
		} else if (step == stepNew) {
			hintText.setText(R.string.please_input_new_pwd);
		} else {
			hintText.setText(R.string.sync_confirm_password_null);
		}
		// input is reset before the views are cleared, so the fourth view's listener sees an empty
		// input and does not run onInputDone again.
		input = "";
		for (PasswordTextView view : passwordViews) {
			view.setTextContent("");
		}
	}

	private void onInputDone() {
		switch (step) {
		case stepOld:
			// If getPassword returns null, equals is false and the step restarts with an error
			// toast.
			if (!input.equals(settings.getPassword())) {
				ToastUtils.showToastResource(R.string.password_password_error);
				showStep(stepOld);
			} else if ("off".equals(psdSwitch)) {	//关闭数字锁
				settings.setPasswordOn(false);
				settings.flush();
				saveProtection(0);
				setResult(RESULT_OK);
				finish();
			} else {
				// Any psdSwitch other than "off", such as "modify" or null, goes on to choosing a
				// new code.
				showStep(stepNew);
			}
			break;
		case stepNew:
			newPassword = input;
			showStep(stepConfirm);
			break;
		case stepConfirm:
			// A mismatch goes back to stepNew rather than stepConfirm, so both entries are
			// repeated and newPassword is replaced.
			if (!input.equals(newPassword)) {
				ToastUtils.showToastResource(R.string.sync_password_donot_match);
				showStep(stepNew);
			} else {
				settings.setPassword(newPassword);
				settings.setPasswordOn(true);
				settings.flush();
				saveProtection(1);
				ToastUtils.showToastResource(R.string.psd_success);
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * SettingActivity hands the lock state on to PassWordProtectActivity from the settings row
	 * (psdProtection), so the row follows the switch SplashActivity reads.
	 */
	private void saveProtection(int state) {
		// Rewrites the row that getSetting returned with only offsetDays changed: 1 when the lock
		// is set, 0 when it is turned off.
		TimeSchedule setting = SettingDBManager.getSetting();
		setting.setOffsetDays(state);
		SettingDBManager.saveSetting(setting);
	}
}
