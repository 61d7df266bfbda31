/*
 * Screen for push settings: a master push switch, a sleep period with begin and end times, and a
 * per-device push list backed by a local database. onCreate loads the stored setting and device
 * list. init then downloads the account's push config on a worker thread, and the handler applies
 * it to the switches and saves it locally. Edits only change fields, views and the device states
 * until saveSettings compares them with the baseline captured after download, uploads the account
 * setting and the register/unregister lists on another worker thread, and reports back through the
 * handler. Leaving by the back key or nav button offers to save when anything differs.
 */
package com.valbevan.vssmobile.event;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.event.device.EventDevice;
import com.valbevan.vssmobile.event.setting.EventSettingAdapter;
import com.valbevan.vssmobile.model.AccountInfo;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.ServerConfig;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.JsonRequests;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.util.ArrayList;
import java.util.List;

public class EventSettingActivity extends BaseActivity implements OnClickListener {
	private ListView eventListView;
    private ImageView userGuideImage;
	private EventSettingAdapter eventAdapter;

	private TextView sleepText;
	private ImageView pushSwitch;
	private ImageView sleepSwitch;
	// time
	private TextView sleepBeginText;
	private TextView sleepEndText;

	private LinearLayout sleepTimeLayout;

	private boolean pushEnabled;
	private boolean sleepEnabled;
	/**
	 * Combined switch code written to the local setting: 0 when push is off, 10 when push is on
	 * and sleep is off, 11 when both are on.
	 */
	private int sleepState;
	// preserve original state
	private boolean originalPushEnabled;
	private boolean originalSleepEnabled;

	/**
	 * Times last downloaded or uploaded; compared with the text shown in the time views to detect
	 * edits.
	 */
	private String sleepBeginTime;
	private String sleepEndTime;
	// saves original config
	private TimeSchedule eventConfig = null;
	private List<DeviceEntry> deviceEvents;

	/**
	 * These lists accumulate across calls to collectChangedUuids and are cleared only after the
	 * matching server call returns 0, so a failed save keeps them for the next try.
	 */
	private List<String> uuidsToRegister;
	private List<String> uuidsToUnregister;

	private Context m_context;
	private AppPreferences preferences;

	// event database
	private PushSwitchDatabase eventDatabase;

	/**
	 * Per-device states read from the database when the screen opened; collectChangedUuids uses
	 * this as the baseline.
	 */
	private ArrayList<EventDevice> eventItems;

	private Dialog loadingDialog;
	private Dialog uploadingDialog;

	// cloud API method name
	private final String registerMethod = "mobiledevice.registerEx";
	private final String unregisterMethod = "mobiledevice.unregisterEx";
	/**
	 * Used as handler message codes; stateZero also serves as the sleepState for push off.
	 */
	private final int stateZero = 0;
	private final int stateOne = 1;
	private final int stateTwo = 2;
	private final int stateThree = 3;
	// server info
	private ServerConfig serverRequest;

	/**
	 * Written by the download thread and read by the handler on the main thread; an empty string
	 * marks a failed download.
	 */
	private String remoteConfig = "";
	private String deviceId = "";

	// handler msg
	private Handler handler;

	public EventSettingActivity() {
		sleepBeginTime = "";
		sleepEndTime = "";
		uuidsToRegister = new ArrayList<String>();
		uuidsToUnregister = new ArrayList<String>();
		eventItems = new ArrayList<EventDevice>();

		serverRequest = new ServerConfig();

		// The no-argument Handler binds to the looper of the thread that constructs the activity,
		// the main thread, so the cases below may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case stateZero:// download failed
					loadingDialog.dismiss();
					break;
				case stateOne:// download config success
					loadingDialog.dismiss();
					// The config reuses AccountInfo fields: account name carries the begin time,
					// token the end time, auto-login the push switch and remember-me the sleep
					// switch, the same mapping saveSettings uploads.
					AccountInfo sleepRequest = JsonRequests
							.parseSleepSettings(remoteConfig);
		
					if (sleepRequest != null) {
						sleepBeginTime = sleepRequest.getAccountName() != null ? sleepRequest.getAccountName() : "";
						sleepEndTime = sleepRequest.getAccountToken() != null ? sleepRequest.getAccountToken() : "";
						// Text is only replaced when a time was received, so the layout's own text
						// stays otherwise.
						if (sleepBeginTime != null && !sleepBeginTime.equals(""))
						{
							sleepBeginText.setText(sleepBeginTime);
						}
		
						if (sleepEndTime != null && !sleepEndTime.equals(""))
						{
							sleepEndText.setText(sleepEndTime);
						}
				
						// Push off also disables the sleep switch and forces code 0; push on
						// yields 10 or 11 depending on the sleep flag.
						if (!sleepRequest.isAutoLogin()) {
							pushEnabled = false;
							pushSwitch.setImageResource(R.drawable.switch_off);
							sleepSwitch.setClickable(false);
							sleepEnabled = false;
							sleepState = stateZero;
						} else {
							pushEnabled = true;
							pushSwitch.setImageResource(R.drawable.switch_on);
		
							sleepSwitch.setClickable(true);
		
							if (!sleepRequest.isRememberMe()) {
								sleepState = 10;
								sleepSwitch.setImageResource(R.drawable.switch_off);
								sleepEnabled = false;
							} else {
								sleepState = 11;
								sleepSwitch.setImageResource(R.drawable.switch_on);
								sleepTimeLayout.setVisibility(View.VISIBLE);
								sleepEnabled = true;
							}
						}
		
						if (pushEnabled) {
							sleepText.setTextColor(ContextCompat.getColor(
									m_context, R.color.set_text_color));
						} else {
							sleepText.setTextColor(ContextCompat.getColor(
									m_context, R.color.dark_stroke));
						}
					}

					// The baseline is recorded even when parsing returned null, in which case it
					// holds the defaults the fields started with.
					originalPushEnabled = pushEnabled;
					originalSleepEnabled = sleepEnabled;

					// eventConfig comes from SettingDBManager in onCreate and must be non-null
					// here.
					eventConfig.setType(sleepState);
					eventConfig.setStartTime(sleepBeginTime);
					eventConfig.setEndTime(sleepEndTime);
					SettingDBManager.saveSetting(eventConfig);

					//device settings changed , refresh device config cache
					AppState.getInstance().getMainActivity().refreshAlarmState();
					if (eventAdapter != null) {
						eventAdapter.setEditMode(pushEnabled);
						eventAdapter.notifyDataSetChanged();
					}
					break;
				case stateTwo:// upload config success
					// Reached only after a worker run in which every attempted step returned 0;
					// the local setting is saved and the screen closes.
					if (uploadingDialog.isShowing()) {
						uploadingDialog.dismiss();
					}
					
					//update local config
					eventConfig.setType(sleepState);
					eventConfig.setStartTime(sleepBeginTime);
					eventConfig.setEndTime(sleepEndTime);
					SettingDBManager.saveSetting(eventConfig);
					
					//device settings changed , refresh device config cache
					AppState.getInstance().getMainActivity().refreshAlarmState();
					ToastUtils.showToastResource(R.string.push_upload_success);
					finish();
					break;
				case stateThree:// upload config failure
					if (uploadingDialog.isShowing()) {
						uploadingDialog.dismiss();
					}
					// The screen stays open; unsent device lists and the unchanged baseline mean a
					// later save retries the failed parts.
					ToastUtils.showToastResource(R.string.push_upload_fail);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_setting);

		m_context = this;
		preferences = AppPreferences.getInstance(m_context);
		loadingDialog = createLoadingDialog(true);
		deviceEvents = DeviceManager.getInstance().getDevices2();

		eventConfig = SettingDBManager.getSetting();

		initializeDatabase();

		initViews();
		init();

	}

	private void initViews() {
		DeviceUINavigationBar navigationView = (DeviceUINavigationBar) this
				.findViewById(R.id.navigation_activity_event_setting);

		eventListView = (ListView) findViewById(R.id.event_setting_lv);
		userGuideImage = (ImageView) findViewById(R.id.event_userguid);

		pushSwitch = (ImageView) findViewById(R.id.push_switch);
		pushSwitch.setOnClickListener(this);
		sleepSwitch = (ImageView) findViewById(R.id.sleep_switch);
		sleepSwitch.setOnClickListener(this);

		sleepBeginText = (TextView) findViewById(R.id.sleep_begin_time);
		sleepBeginText.setOnClickListener(this);

		sleepEndText = (TextView) findViewById(R.id.sleep_end_time);
		sleepEndText.setOnClickListener(this);

		sleepTimeLayout = (LinearLayout) findViewById(R.id.sleep_time);
		sleepText = (TextView) findViewById(R.id.sleep_text);

		NavClickListener navClickListener = new NavClickListener();
		navigationView.getBtn_left().setOnClickListener(navClickListener);
		navigationView.getBtn_right().setOnClickListener(navClickListener);
        userGuideImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
                try{
                	userGuideImage.setVisibility(View.GONE);
                	saveSettings();
                }catch(Exception e){
                		e.printStackTrace();
                }
			}
		});
	}

	// initialization
	private void init() {

		// A pending count of 0 selects the registration id and failure count 3; any other count
		// selects the other push token and failure count 2.
		if (preferences.getPendingCount() == 0) {
			deviceId = preferences.getRegistrationId();
			serverRequest.setFailureCount(3);
		} else {
			deviceId = preferences.getBdPushToken();
			serverRequest.setFailureCount(2);
		}
		
		// The baseline list must exist before the adapter, since collectChangedUuids later diffs
		// against it.
		eventItems = buildEventList();
		eventAdapter = new EventSettingAdapter(m_context, eventItems, deviceId);

		eventListView.setAdapter(eventAdapter);

		serverRequest.setServer("www.pushserver.example");
		serverRequest.setToken(AppConfig.token);
		serverRequest.setDeviceId(deviceId);

		// Without a token no download is started, so the switches keep their initial off state and
		// no baseline beyond the defaults is set.
		if (!AppConfig.token.equals("")) {
			loadingDialog.show();
			new Thread() {
				public void run() {
					remoteConfig = RemoteApi.downloadPushConfig(deviceId,
							AppConfig.token);
					// The result string is handed to the handler through the remoteConfig field.
					if (remoteConfig.equals("")) {
						MiscUtils.sendEmptyMessageSafe(handler,stateZero);// download failed
					} else {
						MiscUtils.sendEmptyMessageSafe(handler,stateOne);// download success
					}

				}
			}.start();
		} else {
			ToastUtils.showToastResource(R.string.sync_login_first);
		}

	}

	/**
	 * Reads each device's state from the push database on every call, so a second call reflects
	 * states written since the first; the display name comes from the device firmware field.
	 */
	private ArrayList<EventDevice> buildEventList() {
		EventDevice eventsInfo;
		ArrayList<EventDevice> eventItems = new ArrayList<EventDevice>();

		for (DeviceEntry event : deviceEvents) {
			String uuid = event.getUuid();
			int state = eventDatabase.isPushOpen(uuid);
			eventsInfo = new EventDevice();
			eventsInfo.setDeviceName(event.getDeviceFirmware());
			eventsInfo.setUuid(event.getUuid());
			eventsInfo.setState(state);
			eventItems.add(eventsInfo);
		}

		return eventItems;
	}

	/**
	 * Covers only the account setting (two flags and two times); device-level changes are checked
	 * separately through the uuid lists.
	 */
	private boolean hasChanges() {
		String tPushBeginTime = sleepBeginText.getText().toString();
		String tPushEndTime = sleepEndText.getText().toString();

		if (pushEnabled != originalPushEnabled
				|| sleepEnabled != originalSleepEnabled
				|| !sleepBeginTime.equals(tPushBeginTime)
				|| !sleepEndTime.equals(tPushEndTime))
			return true;

		return false;
	}

	//save config
	private void saveSettings() {
        
		// Nothing happens when neither the account setting nor any device state changed; otherwise
		// the upload dialog is shown unless the activity is finishing.
		try{
			// collect list
			collectChangedUuids();
		
			if (hasChanges() || uuidsToRegister.size() > 0
							|| uuidsToUnregister.size() > 0) {
				uploadingDialog = createLoadingDialog(false);
				if(!isFinishing() )
					uploadingDialog.show();
				
				new Thread() {

					@Override
					public void run() {
						super.run();
						// account setting change
						int uploadSetting = 0;
						// Evaluated again on the worker thread to decide whether the account
						// setting needs uploading at all.
						if (hasChanges()) {
							String tPushBeginTime = sleepBeginText.getText().toString();
							String tPushEndTime = sleepEndText.getText().toString();
		
							// local time to GMT time
							
								String uploadBeginTime = DateUtils.localToGmtTime(tPushBeginTime);
								String uploadEndTime = DateUtils.localToGmtTime(tPushEndTime);
		
								 AccountInfo sleepRequest = new AccountInfo();
								 sleepRequest.setAccountName(uploadBeginTime);
								 sleepRequest.setAccountToken(uploadEndTime);
								 sleepRequest.setAutoLogin(pushEnabled);
								 sleepRequest.setRememberMe(sleepEnabled);
								 uploadSetting = RemoteApi.uploadPushConfig(deviceId, AppConfig.token,sleepRequest);
								 // Only a 0 result moves the baseline to the new values, so after
								 // success hasChanges reports no change.
								 if (uploadSetting == 0) {
									 originalPushEnabled = pushEnabled;
									 originalSleepEnabled = sleepEnabled;
									 sleepBeginTime = tPushBeginTime;
									 sleepEndTime = tPushEndTime;
								 }
						}
		
						// register push
						int registerStatus = 0;
						// On success each uuid's database state is written as 0 and the list
						// cleared; a non-zero result keeps the list unchanged.
						if (uuidsToRegister.size() > 0) {
							registerStatus = RemoteApi.postOpenApi(serverRequest,
									uuidsToRegister, registerMethod);
							if (registerStatus == 0) {
								for (String uuid : uuidsToRegister) {
									eventDatabase.setPushOpen(uuid, 0);
								}
		
								uuidsToRegister.clear();
							}
						}
		
						// unregister push
						int unregisterStatus = 0;
						if (uuidsToUnregister.size() > 0) {
							unregisterStatus = RemoteApi.postOpenApi(serverRequest,
									uuidsToUnregister, unregisterMethod);
		
							if (unregisterStatus == 0) {
								for (String uuid : uuidsToUnregister) {
		
									// Successful unregistering writes state 1 for each uuid before
									// the list is cleared.
									eventDatabase.setPushOpen(uuid, 1);
								}
		
								uuidsToUnregister.clear();
							}
						}
		
						// Each status starts at 0, so a skipped step counts as success; any
						// non-zero result from a step that ran sends the failure message.
						if (uploadSetting == 0 && registerStatus == 0
								&& unregisterStatus == 0)
							MiscUtils.sendEmptyMessageSafe(handler,stateTwo);
						else
							MiscUtils.sendEmptyMessageSafe(handler,stateThree);
					}
				}.start();
			}
		   }catch(Exception e){
				e.printStackTrace();
			}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.push_switch: {
			// Turning push off greys the sleep switch and hides the times but leaves sleepEnabled
			// as it was, so turning push on again restores the earlier sleep choice with code 10
			// or 11.
			if (pushEnabled) {
				pushEnabled = false;
				pushSwitch.setImageResource(R.drawable.switch_off);
				sleepSwitch.setImageResource(R.drawable.switch_off);
				sleepTimeLayout.setVisibility(View.GONE);
				sleepText.setTextColor(ContextCompat.getColor(m_context,
						R.color.dark_stroke));
				sleepSwitch.setImageResource(R.drawable.switch_off_gray);
				sleepState = stateZero;
			} else {
				pushEnabled = true;
				pushSwitch.setImageResource(R.drawable.switch_on);
				sleepSwitch.setClickable(true);
				sleepText.setTextColor(ContextCompat.getColor(m_context,
						R.color.set_text_color));
				if (sleepEnabled) {
					sleepSwitch.setImageResource(R.drawable.switch_on);
					sleepTimeLayout.setVisibility(View.VISIBLE);
					sleepState = 11;
				} else {
					sleepTimeLayout.setVisibility(View.GONE);
					sleepSwitch.setImageResource(R.drawable.switch_off);
					sleepState = 10;
				}
			}

			// The adapter's edit mode follows the push switch, so per-device rows are only
			// editable while push is on.
			eventAdapter.setEditMode(pushEnabled);
			eventAdapter.notifyDataSetChanged();

			break;
		}
		case R.id.sleep_switch: {
			// Taps are ignored while push is off; the toggle direction is taken from the time
			// layout's visibility rather than from sleepEnabled.
			if (pushEnabled) {
				if (sleepTimeLayout.getVisibility() == View.GONE) {
					sleepState = 11;
					sleepSwitch.setImageResource(R.drawable.switch_on);
					sleepTimeLayout.setVisibility(View.VISIBLE);
					sleepEnabled = true;
				} else {
					sleepState = 10;
					sleepSwitch.setImageResource(R.drawable.switch_off);
					sleepTimeLayout.setVisibility(View.GONE);
					sleepEnabled = false;
				}
			}
			break;
		}
		case R.id.sleep_begin_time: {
			String timeString = sleepBeginText.getText().toString();
			// An empty field means no time has been loaded, so no picker is opened.
			if (timeString.equals(""))
				return;
            
			// The first two parts are passed to the picker as hour and minute; the picker runs in
			// 24-hour mode.
			int[] timeIntParts = DateUtils.parseTimeParts(timeString);
			
			TimePickerDialog beginTimePicker = new TimePickerDialog(m_context,
							new OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									
									 String minuteString = minute + "";
		         					 String hourString = hourOfDay +"";
							 
							 
		         					 // Hours and minutes are zero-padded; for example 7:05 becomes
		         					 // "07:05:00" for the begin time.
		         					 if(hourOfDay < 10){
								 		 hourString = "0"+hourString;
		         					 }
							 				
							 		 if(minute < 10) {
								 		minuteString = "0" + minuteString;
							 		 }
									
							 		 String finalTimeString = hourString +":"+ minuteString + ":00";
							 		 
									sleepBeginText.setText(finalTimeString);
								}
							}, timeIntParts[0], timeIntParts[1], true);
			if (!isFinishing())
				beginTimePicker.show();
	
			break;
		}
		case R.id.sleep_end_time: {
			String timeString = sleepEndText.getText().toString();

			if (timeString.equals(""))
				return;
			
			int[] timeIntParts = DateUtils.parseTimeParts(timeString);
			
			TimePickerDialog endTimePicker = new TimePickerDialog(m_context,
							new OnTimeSetListener() {

								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									 String minuteString = minute + "";
		         					 String hourString = hourOfDay +"";
							 
							 
		         					 if(hourOfDay < 10){
								 		 hourString = "0"+hourString;
		         					 }
							 				
							 		 if(minute < 10) {
								 		minuteString = "0" + minuteString;
							 		 }
									
							 		 // End times get 59 seconds, so picking 23:30 gives
							 		 // "23:30:59", closing the last minute of the period.
							 		 String finalTimeString = hourString +":"+ minuteString + ":59";
							 		 
							 		 
									sleepEndText.setText(finalTimeString);
								}
							}, timeIntParts[0], timeIntParts[1], true);
			if (!isFinishing())
				endTimePicker.show();
			break;
		}

		default:
			break;
		}
	}

	private final class NavClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
		
			// The view tag selects the action; a missing or non-numeric tag falls back to 1, the
			// back action.
			switch (MiscUtils.toIntOrDefault(view.getTag(), 1)) {
				case 1: // back button
					if (hasUnsavedChanges())
						showSaveDialog();
					else
						finish();
					break;
				case 2: // upload button
					String locale = getResources().getConfiguration().locale
							.getCountry();
					// Saving goes ahead unless the guide has not been shown, the pending count is
					// 1 and the locale country is CN, TW or HK; in that case the guide image is
					// shown once instead, and tapping it hides it and saves.
					if (preferences.isUserGuidShown()
							|| preferences.getPendingCount() != 1
							|| !(locale.equals("CN") || locale.equals("TW") || locale
									.equals("HK"))) {
						saveSettings();
					}else{
						try{
							userGuideImage.setVisibility(View.VISIBLE);
							preferences.setUserGuidShown(true);
							preferences.flush();
						}catch(Exception e){
                           e.printStackTrace();
						}
					}
					break;
		     }
		
		}

	}

	/**
	 * Builds a dialog that cannot be cancelled by back or outside touch, with the download or
	 * upload message; it is dismissed only by the handler or finish.
	 */
	private Dialog createLoadingDialog(boolean isDownload) {

		 LayoutInflater inflater = LayoutInflater.from(this);
		 View v = inflater.inflate(R.layout.remind_dialog, null);
		 TextView textRemind = (TextView) v.findViewById(R.id.text_remind_dialog);
		 LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_layout);
		 if (isDownload){
			 textRemind.setText(getResources().getString(R.string.config_downloading));
		 } else {
			 textRemind.setText(getResources().getString(R.string.config_uploading));
		 }
		 Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);

		 loadingDialog.setCanceledOnTouchOutside(false);
		 loadingDialog.setCancelable(false);
		
		 loadingDialog.setContentView(layout,
		 new LinearLayout.LayoutParams(-1, -1));

		return loadingDialog;
	}
//save dialog
	private void showSaveDialog() {
		// The dialog is shown before its window content is replaced with the custom layout and
		// resized.
		final AlertDialog saveDialog = new AlertDialog.Builder(m_context,
				R.style.save_dialog).create();
		if (!isFinishing())
			saveDialog.show();

		saveDialog.setCanceledOnTouchOutside(false);
		saveDialog.setCancelable(false);

		View v = getLayoutInflater().inflate(R.layout.event_set_dialog, null);

		Window window = saveDialog.getWindow();
		if (window != null) {
			window.setContentView(v);

			Display display = window.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();

			// The window takes 16.5% of the display height and 80% of its width; a 1080x1920
			// display gives 864 by 316 pixels.
			double height = display.getHeight() * 0.165D;
			lp.height = (int) height;

			double width = display.getWidth() * 0.80D;
			lp.width = (int) width;

			window.setAttributes(lp);

		}

		TextView confirm = (TextView) v.findViewById(R.id.event_set_confrim);
		TextView cancel = (TextView) v.findViewById(R.id.event_set_cancel);

		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				saveDialog.dismiss();
				// Confirm starts the save, and a successful upload then closes the screen through
				// the handler; cancel discards edits and closes it at once.
				saveSettings();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveDialog.dismiss();
				finish();
			}
		});
	}

	// initialize database
	private void initializeDatabase() {
		eventDatabase = PushSwitchDatabase.getInstance(m_context);
	}
// collect all cameras to be subscribed or unsubscribed 
	private void collectChangedUuids() {
		try{
			ArrayList<EventDevice> initialItems = (ArrayList<EventDevice>) eventItems.clone();
			ArrayList<EventDevice> modifiedItems = buildEventList();
		
			for (EventDevice initialItem : initialItems) {
				String initialUuid = initialItem.getUuid();
				int initialState = initialItem.getState();
		
				for (EventDevice modifiedItem : modifiedItems) {
					String modifiedUuid = modifiedItem.getUuid();
					int modifiedState = modifiedItem.getState();
		
					if (!initialUuid.equals(modifiedUuid)
							|| initialState == modifiedState)
						continue;
		
					if (initialState == 0) {// add to register list
						if (!uuidsToRegister.contains(initialUuid)) {
							uuidsToRegister.add(initialUuid);
						}
					} else {// add to unregister list
						if (!uuidsToUnregister.contains(initialUuid)) {
							uuidsToUnregister.add(initialUuid);
						}
					}
				}
			}
		}catch(Exception e){
	           e.printStackTrace();
		}
	}
//check if there are any changes made to either option's state
	private boolean hasUnsavedChanges() {
		String tPushBeginTime = sleepBeginText.getText().toString();
		String tPushEndTime = sleepEndText.getText().toString();

		if (originalPushEnabled != pushEnabled)
			return true;;
		if (originalSleepEnabled != sleepEnabled)
			return true;;
		if (!sleepBeginTime.equals(tPushBeginTime))
			return true;;
		if (!sleepEndTime.equals(tPushEndTime))
			return true;;
			//check if there are any changes made to cameras' state
			collectChangedUuids();

			if (uuidsToRegister.size() > 0	|| uuidsToUnregister.size() > 0)
				return true;;

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key is consumed here so the unsaved-change check runs instead of the default
		// close.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (hasUnsavedChanges())
				showSaveDialog();
			else
				finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
		// Also dismisses the upload dialog if it is still on screen when the activity closes.
		if (uploadingDialog != null && uploadingDialog.isShowing()) {
			uploadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending handler messages so a late result from a worker thread is not applied
		// after the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
