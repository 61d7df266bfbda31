/*
 * Screen for the account's push settings on the server: a master switch, a scheduling switch, and
 * begin and end times. onCreate downloads the current settings on a background thread if the user
 * is logged in, and the handler applies them to the switches and labels. Save uploads the screen's
 * state the same way. Both directions carry the settings in an AccountInfo: name and token hold
 * begin and end times, autoLogin the master switch, and rememberMe the scheduling switch. After
 * either transfer succeeds, the result is written through SettingDBManager and the main and
 * settings screens are told to reload.
 */
package com.valbevan.vssmobile.push;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.AccountInfo;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.JsonRequests;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

public class PushSetupActivity extends BaseActivity {

	private DeviceUINavigationBar navigationBar;

	private LinearLayout beginTimeLayout;
	private LinearLayout endTimeLayout;
	private ToggleButton openSwitch;
	private ToggleButton timeSwitch;
	private TextView beginTimeView;
	private TextView endTimeView;
	/**
	 * Last begin and end times confirmed by a download or upload, as shown on screen. The handler
	 * saves these fields, not the labels.
	 */
	String beginTime;
	String endTime;
	private AppPreferences prefs;

	private Dialog downloadDialog;
	private Dialog uploadDialog;
	/**
	 * Written by the download thread and read by the handler once message 1 arrives.
	 */
	private String jsonString = "";
	private String configString = "";
	int pushMode;// 0, off; 10, on; 11, on and filter scheduling
	/**
	 * Pending count read at start. A value of 0 selects the stored registration id as the push
	 * token for both download and upload; any other value selects the BdPushToken.
	 */
	private int savedMode;
	/**
	 * Local settings row loaded at start; the handler overwrites its type and times and saves it
	 * back after each successful transfer.
	 */
	TimeSchedule pushState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pushsetup);
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_pushsetup);
		navigationBar.getBtn_left().setOnClickListener(actionListener);
		navigationBar.getBtn_right().setOnClickListener(actionListener);

		prefs = AppPreferences.getInstance(this);
		pushState = SettingDBManager.getSetting();// 保存上次保存的结果
		savedMode = prefs.getPendingCount();

		beginTimeLayout = (LinearLayout) findViewById(R.id.layout_begin_time);
		endTimeLayout = (LinearLayout) findViewById(R.id.layout_end_time);
		downloadDialog = createProgressDialog(true);

		openSwitch = (ToggleButton) findViewById(R.id.switchbutton_open_activity_pushsetup);
		timeSwitch = (ToggleButton) findViewById(R.id.switchbutton_time_activity_pushsetup);
		beginTimeView = (TextView) findViewById(R.id.tvbegin_activity_pushsetup);
		endTimeView = (TextView) findViewById(R.id.tvend_activity_pushsetup);

		beginTimeLayout.setOnClickListener(timeClickListener);
		endTimeLayout.setOnClickListener(timeClickListener);
		String registrationId = "";
		if (savedMode == 0) {
			registrationId = prefs.getRegistrationId();
		} else {
			registrationId = prefs.getBdPushToken();
		}

		// An empty AppConfig.token means not logged in: no download happens and the switches keep
		// their layout defaults.
		if (!AppConfig.token.equals("")) {
			if (!this.isFinishing()) {
				downloadDialog.show();
			}
			final String pushToken = registrationId;
			new Thread() {

				@Override
				public void run() {

					// The network call runs on this thread. An empty reply is reported as message
					// 0; anything else is reported as message 1 and parsed later on the UI thread.
					jsonString = RemoteApi.downloadPushConfig(pushToken, AppConfig.token);
					Log.e("pushtoken", pushToken);
					Log.e("jsonString", jsonString);
					if (jsonString.equals("")) {
						MiscUtils.sendEmptyMessageSafe(handler, 0);// download failed
					} else {
						MiscUtils.sendEmptyMessageSafe(handler, 1);// download succeeded
					}

				}
			}.start();
		} else {
			ToastUtils.showToastResource(R.string.sync_login_first);
		}
		// Turning the master switch off also unchecks and disables the scheduling switch, which
		// fires that switch's listener. pushMode still ends at 0 because this listener assigns it
		// last.
		openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton openSwitch, boolean isOpen) {
				if (isOpen) {
					timeSwitch.setEnabled(true);
					pushMode = 10;
				} else {
					timeSwitch.setChecked(false);
					timeSwitch.setEnabled(false);
					pushMode = 0;
				}
			}
		});
		// The time rows are visible only in mode 11.
		timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton timeSwitch, boolean isOpen) {
				if (isOpen) {
					pushMode = 11;
					beginTimeLayout.setVisibility(View.VISIBLE);
					endTimeLayout.setVisibility(View.VISIBLE);
				} else {
					pushMode = 10;
					beginTimeLayout.setVisibility(View.GONE);
					endTimeLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Builds a full-screen progress dialog from the remind_dialog layout, with its text chosen by
	 * isDownload; the caller decides when to show it.
	 */
	private Dialog createProgressDialog(boolean isDownload) {
		LayoutInflater dialog = LayoutInflater.from(PushSetupActivity.this);
		View view = dialog.inflate(R.layout.remind_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.text_remind_dialog);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_layout);
		if (isDownload) {
			tv.setText(getResources().getString(R.string.config_downloading));
		} else {
			tv.setText(getResources().getString(R.string.config_uploading));
		}
		Dialog dialogPull = new Dialog(PushSetupActivity.this, R.style.loading_dialog);
		dialogPull.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialogPull;
	}

	/**
	 * Created on the UI thread during construction, so its messages are handled there; the worker
	 * threads post codes to it instead of touching views. Codes: 1 download ok, 0 download failed,
	 * 2 upload ok, 3 upload failed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// download succeeded
				downloadDialog.dismiss();
				// A null result is reported to the user as a failed download, and nothing is
				// saved.
				AccountInfo config = JsonRequests.parseSleepSettings(jsonString);
				if (config == null) {
					ToastUtils.showToastResource(R.string.push_download_fail);
				} else {
					ToastUtils.showToastResource(R.string.push_download_success);
					beginTime = config.getAccountName();
					endTime = config.getAccountToken();
					beginTimeView.setText(beginTime);
					endTimeView.setText(endTime);
					// Each setChecked call fires the switch listeners, which also set pushMode.
					// The assignments here make the final value follow the downloaded flags: off
					// gives 0, on without schedule gives 10, on with schedule gives 11.
					boolean isOpen = config.isAutoLogin();
					if (!isOpen) {
						openSwitch.setChecked(false);
						timeSwitch.setChecked(false);
						timeSwitch.setEnabled(false);
						pushMode = 0;
					} else {
						openSwitch.setChecked(true);
						timeSwitch.setEnabled(true);
						boolean status = config.isRememberMe();
						if (!status) {
							timeSwitch.setChecked(false);
							pushMode = 10;
						} else {
							timeSwitch.setChecked(true);
							pushMode = 11;
						}
					}
					// The downloaded state is saved locally straight away, then the main and
					// settings screens reload from it.
					pushState.setType(pushMode);
					pushState.setStartTime(beginTime);
					pushState.setEndTime(endTime);
					SettingDBManager.saveSetting(pushState);// 更新设置数据库数据
					AppState.getInstance().getMainActivity().refreshAlarmState();
					AppState.getInstance().getSettingActivity().loadSettings();
				}
				break;

			case 0:// download failed
				downloadDialog.dismiss();
				ToastUtils.showToastResource(R.string.push_download_fail);
				break;
			case 2:// upload succeeded
				// The upload thread set beginTime and endTime before sending this message, so the
				// saved times are the local-time labels captured at Save, not the GMT values sent.
				pushState.setType(pushMode);
				pushState.setStartTime(beginTime);
				pushState.setEndTime(endTime);
				SettingDBManager.saveSetting(pushState);// 更新设置数据库数据
				AppState.getInstance().getMainActivity().refreshAlarmState();
				AppState.getInstance().getSettingActivity().loadSettings();
				uploadDialog.dismiss();
				ToastUtils.showToastResource(R.string.push_upload_success);
				break;
			case 3:// upload failed
				uploadDialog.dismiss();
				ToastUtils.showToastResource(R.string.push_upload_fail);
				break;
			default:
				break;
			}
		}

	};

	private View.OnClickListener actionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Navigation bar buttons are told apart by their tag: 1 is back and 2 is save. A
			// missing or non-numeric tag falls back to -1 and does nothing.
			switch (MiscUtils.toIntOrDefault(v.getTag(), -1)) {
			case 1:// 返回键
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case 2:// 保存键
				if (AppConfig.token.equals("")) {
					ToastUtils.showToastResource(R.string.sync_login_first);
					return;
				}
				// A new upload dialog is built on each save; handler cases 2 and 3 dismiss it.
				uploadDialog = createProgressDialog(false);
				if (!PushSetupActivity.this.isFinishing()) {
					uploadDialog.show();
				}
				String tempbegin = beginTimeView.getText().toString();
				String tempend = endTimeView.getText().toString();
				// Nothing is uploaded while either time label is empty.
				if (tempbegin == null || tempbegin.equals("")) {
					return;
				}
				if (tempend == null || tempend.equals("")) {
					return;
				}

				// Times go to the server in GMT; the labels and the locally saved values stay in
				// local time.
				tempbegin = DateUtils.localToGmtTime(tempbegin);
				tempend = DateUtils.localToGmtTime(tempend);
				boolean isPushOpen;
				boolean isRemindMode;
				isPushOpen = openSwitch.isChecked();
				isRemindMode = timeSwitch.isChecked();
				AccountInfo config = new AccountInfo();
				config.setAccountName(tempbegin);
				config.setAccountToken(tempend);
				config.setAutoLogin(isPushOpen);
				config.setRememberMe(isRemindMode);
				String registrationId = "";
				if (savedMode == 0) {
					registrationId = prefs.getRegistrationId();
				} else {
					registrationId = prefs.getBdPushToken();
				}
				final String pushtoken = registrationId;
				final AccountInfo configs = config;
				// Label texts are read here on the UI thread and handed to the worker, which
				// copies them into beginTime and endTime only if the server returns 0.
				final String begin = beginTimeView.getText().toString();
				final String end = endTimeView.getText().toString();
				new Thread() {

					public void run() {
						int state = -1;
						// State 0 means success; any other value, including the initial -1 left by
						// a call that never assigns, sends message 3.
						state = RemoteApi.uploadPushConfig(pushtoken, AppConfig.token, configs);
						if (state == 0) {// 上传成功
							beginTime = begin;
							endTime = end;
							MiscUtils.sendEmptyMessageSafe(handler, 2);
						} else {
							MiscUtils.sendEmptyMessageSafe(handler, 3);
						}
					};
				}.start();
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int hour, minute;
			switch (v.getId()) {
			case R.id.layout_begin_time:
				// The picker opens at the current begin time, and no picker is shown while that
				// label is empty.
				String temp = beginTimeView.getText().toString();
				if (temp == null || temp.equals("")) {
					return;
				}
				// Index 0 holds the hour and index 1 the minute used to seed the picker.
				int timeArray[] = DateUtils.parseTimeParts(temp);
				hour = timeArray[0];
				minute = timeArray[1];
				TimePickerDialog f = new TimePickerDialog(PushSetupActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Zero-pads to HH:mm:00, so hour 9 and minute 5 become 09:05:00.
						String hours = hourOfDay + "";
						if (hourOfDay < 10) {
							hours = "0" + hours;
						}
						String minutes = minute + "";
						if (minute < 10) {
							minutes = "0" + minutes;
						}
						String time = hours + ":" + minutes + ":" + "00";
						String endTime = endTimeView.getText().toString();

						// an end time of midnight counts as the end of the day
						boolean isStartEarly = DateUtils.isTimeBeforeWithSeconds(time, endTime.equals("00:00:00") ? "23:59:59" : endTime);// 开始时间是否早于结束时间
						// With an end of 00:00:00, a begin of 22:00:00 is checked against 23:59:59
						// and accepted. A rejected time leaves the label unchanged and shows a
						// toast.
						if (isStartEarly) {
							beginTimeView.setText(time);
						} else {
							ToastUtils.showToastResource(R.string.start_before_end);
						}

					}
				}, hour, minute, true);
				f.show();
				break;

			case R.id.layout_end_time:
				// The end picker is also seeded from the begin label, and no picker opens while
				// that label is empty.
				String temp2 = beginTimeView.getText().toString();
				if (temp2 == null || temp2.equals("")) {
					return;
				}
				int timeArray2[] = DateUtils.parseTimeParts(temp2);
				hour = timeArray2[0];
				minute = timeArray2[1];
				TimePickerDialog f2 = new TimePickerDialog(PushSetupActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String hours = hourOfDay + "";
						if (hourOfDay < 10) {
							hours = "0" + hours;
						}
						String minutes = minute + "";
						if (minute < 10) {
							minutes = "0" + minutes;
						}
						String time = hours + ":" + minutes + ":" + "00";

						String begintime = beginTimeView.getText().toString();
						// The new end is compared as is, with no midnight substitution; if the
						// check fails, the end label stays unchanged.
						boolean isEndLate = DateUtils.isTimeBeforeWithSeconds(begintime, time);// 结束时间是否晚于开始时间
						if (isEndLate) {
							endTimeView.setText(time);
						} else {
							ToastUtils.showToastResource(R.string.end_after_start);
						}
					}
				}, hour, minute, true);
				f2.show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, whether pressed as a key or through the navigation button, only finishes the
		// screen; unsaved changes are not uploaded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
