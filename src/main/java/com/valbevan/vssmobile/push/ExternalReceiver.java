/*
 * Turns legacy C2DM push broadcasts into system notifications and stores the registration id they
 * deliver. A RECEIVE broadcast carries a mediakey whose underscore-separated parts give device
 * name, channel, alarm type and a GMT time. onReceive builds a one-line text from those parts and
 * the device's firmware label, then hands it to showNotification. Tapping that notification sends
 * the mediakey and num as JSON to NotificationReceiver. A REGISTRATION broadcast stores its id in
 * AppPreferences, where PushSetupActivity reads it when the pending count is 0.
 */
package com.valbevan.vssmobile.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.AlarmInfo;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.DateUtils;

import org.json.JSONObject;

public class ExternalReceiver extends BroadcastReceiver {
	/**
	 * Shared by every instance in the process and incremented once per notification; it serves as
	 * both the notification id and the PendingIntent request code, so each notification gets its
	 * own tap intent and none replaces an earlier one.
	 */
	private static int notificationCounter = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		// Any failure below lands in the catch and the broadcast is dropped without a
		// notification, for example a null action or extras, or a mediakey with fewer than three
		// parts.
		try {
			final Bundle bundle = intent.getExtras();
			PushSwitchDatabase pushSwitch = PushSwitchDatabase.getInstance(context);
			String action = intent.getAction();
			String msg = "";
			if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
				final String mediakey = bundle.getString("mediakey");// DEVICENAME_CHANNELID_TYPE_..._gmtTIME
				if (mediakey == null) {
					return;
				}
				// Example: a mediakey of cam_2_7_x_T gives deviceName cam, channel part 2, type
				// part 7, and T as the last part, which is read as the time.
				String array[] = mediakey.split("[_]");
				String deviceName = array[0];

				// A value of 1 from the push switch table for this device suppresses the
				// notification.
				if (pushSwitch.isPushOpen(deviceName) == 1) {
					return;
				}
				String deviceFirmware = "";
				DeviceManager deviceAdapter = DeviceManager.getInstance();
				DeviceEntry tempDevice = deviceAdapter.findDeviceByName(deviceName);
				if (tempDevice != null) {
					deviceFirmware = tempDevice.getDeviceFirmware();
				}
				// A label over 10 characters keeps its first 9 and gains an ellipsis, so a
				// 12-character label becomes 12 characters; one of exactly 10 is left as is.
				if (deviceFirmware.length() > 10) {
					deviceFirmware = deviceFirmware.substring(0, 9) + "...";
				}
				msg += deviceFirmware + "   ";

				// Channel parts are zero-based, so 2 is shown as channel 3. An unparsable part
				// counts as 0 and shows 1, while a negative one shows the free-channel text.
				int channelId = MiscUtils.toIntOrDefault(array[1], 0);
				String channel = "";
				if (channelId >= 0) {
					channel += (channelId + 1);
				} else {
					channel += context.getResources().getString(R.string.event_channel_free);
				}
				msg += context.getString(R.string.event_channel) + channel + "   ";

				String utcTime = array[array.length - 1];
				String localTime = DateUtils.gmtToLocal(utcTime);
				// Keeps only the last 8 characters of the converted time and puts them in front,
				// so the text reads time, firmware, channel, alarm.
				String timeStr = localTime.substring(localTime.length() - 8, localTime.length());
				msg = timeStr + "   " + msg;
				
				int type = MiscUtils.parseIntOrDefault(array[2], 0);
				String alarmText = AlarmInfo.getAlarmText(context, type);
				if (alarmText.length() > 10) {
					alarmText = alarmText.substring(0, 9) + "...";
				}
				msg += alarmText;

				String num = bundle.getString("num");

				// This JSON is what NotificationReceiver parses and passes to
				// PushUtil.handleNotice when the user taps the notification.
				JSONObject noticeData = new JSONObject();
				noticeData.put("mediakey", mediakey);
				noticeData.put("num", num);
				showNotification(context, msg, noticeData);

			} else if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
				String registration = bundle.getString("registration_id");
				AppPreferences prefs = AppPreferences.getInstance(context);
				prefs.setRegistrationId(registration);
				prefs.flush();				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wakes the screen, then posts one auto-cancelling notification with messsage as its text and
	 * obj serialised into the tap intent.
	 */
	private void showNotification(final Context context, final String messsage, final JSONObject obj) {

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
				context.getPackageName());
		// The lock is released right after acquiring it; ACQUIRE_CAUSES_WAKEUP turns the screen on
		// at acquire, and ON_AFTER_RELEASE keeps it on a little after release.
		wl.acquire();
		wl.release();
		notificationCounter++;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent messageIntent = new Intent(context, NotificationReceiver.class);
		messageIntent.putExtra("noticeData", obj.toString());
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_UPDATE_CURRENT would overwrite the extras of a matching earlier PendingIntent; the
		// distinct request code keeps each notification's noticeData separate.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationCounter, // requestCode
				// 唯一标识
				messageIntent,// intent
				PendingIntent.FLAG_UPDATE_CURRENT);// flags

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentText(messsage)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true).getNotification();

		notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.defaults = Notification.FLAG_AUTO_CANCEL | 0xFFFFFFFF;

		notificationManager.notify(notificationCounter, notification);

		Log.i("ExternalReceiver", "onReceive() noticeData: " + obj.toString() + "i: " + notificationCounter);
	}
}
