/*
 * Receives Firebase Cloud Messaging tokens and data messages, and turns each alarm message into a
 * system notification along the same text-building path as the C2DM receiver. onNewToken passes
 * the new token to PushUtil.saveSelectedUuid, flagged as an initial save when the pending count in
 * AppPreferences is 1. onMessageReceived pulls a JSON body out of the data map and reads the
 * mediakey and num from its data object. It then checks the push switch table, builds the text and
 * calls showNotification. The preferences, push switch database and context are fetched on first
 * use and then kept in fields.
 */
package com.valbevan.vssmobile.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.AlarmInfo;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.DateUtils;

import java.util.Map;

import org.json.JSONObject;

public class FCMServer extends FirebaseMessagingService  {

	private String TAG=getClass().getCanonicalName();
	private AppPreferences prefs =null;
	/**
	 * Static, so numbering continues across service instances in the same process; it serves as
	 * both the notification id and the PendingIntent request code.
	 */
	private static int notificationCounter = 0;
	private PushSwitchDatabase channelFilter =null;
	private Context m_context=null;
	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		// A null or empty token is ignored and nothing is saved.
		if (s == null || s.equals("")) {
			return;
		}
		Log.i(TAG, "onTokenRefresh()  token: " + s);
		if (prefs == null) {
			prefs = AppPreferences.getInstance(getApplicationContext());
		}
		int pendingCount = prefs.getPendingCount();
		// isInit is true only when the stored pending count is exactly 1.
		boolean isInit = (pendingCount == 1);
		PushUtil.saveSelectedUuid(getApplicationContext(), s, isInit);
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		if(message==null){
			super.onMessageReceived(message);
			return;
		}
		try {
			Map<String, String> data = message.getData();
			
			if (data == null || data.size() <= 0) {
				super.onMessageReceived(message);
				return;
			}
			Log.i("FCMServer", "onMessageReceived()  data: " + data.toString());

			// Relies on Map.toString giving {key=value} for a single entry. The text after the
			// first '=' up to the final '}' is taken as a JSON object, so {payload={"data":{...}}}
			// yields {"data":{...}}.
			String tempBody=data.toString();
			tempBody=tempBody.substring(tempBody.indexOf("=")+1, tempBody.length()-1);

			JSONObject body = new JSONObject(tempBody);
			// getJSONObject and getString throw if data or mediakey is missing, which also ends in
			// the catch without a notification.
			JSONObject rawData = body.getJSONObject("data");
			final String mediakey = rawData.getString("mediakey");

			if(mediakey==null){
				super.onMessageReceived(message);
				return;
			}
			// Filled lazily here, then reused by later messages to the same service instance.
			if (m_context == null) {
				m_context = getApplicationContext();
			}
			if (channelFilter == null) {
				channelFilter = PushSwitchDatabase.getInstance(m_context);
			}

			String array[] = mediakey.split("[_]");// DEVICENAME_CHANNELID_TYPE_..._gmtTIME

			String deviceName = array[0];

			// skip devices filtered out by the push switch
			if (channelFilter != null && channelFilter.isPushOpen(deviceName) == 1) {
				return;
			}

			String deviceFirmware = "";
			DeviceManager deviceAdapter = DeviceManager.getInstance();
			DeviceEntry tempDevice = deviceAdapter.findDeviceByName(deviceName);
			if (tempDevice != null) {
				deviceFirmware = tempDevice.getDeviceFirmware();
			}
			if (deviceFirmware.length() > 10) {
				deviceFirmware = deviceFirmware.substring(0, 9) + "...";
			}
			String msg = deviceFirmware + "   ";

			// Shown one-based as in the C2DM path: part 0 displays 1, and a negative part displays
			// the free-channel text.
			int channelId = MiscUtils.toIntOrDefault(array[1], 0);
			String channel = "";
			if (channelId >= 0) {
				channel += (channelId + 1);
			} else {
				channel += m_context.getResources().getString(R.string.event_channel_free);
			}
			msg += m_context.getString(R.string.event_channel) + channel + "   ";

			String utcTime = array[array.length - 1];
			String localTime = DateUtils.gmtToLocal(utcTime);
			// The last 8 characters of the local time lead the message, ahead of firmware, channel
			// and alarm text.
			String timeStr = localTime.substring(localTime.length() - 8, localTime.length());
			msg = timeStr + "   " + msg;

			int type = MiscUtils.parseIntOrDefault(array[2], 0);
			String alarmText = AlarmInfo.getAlarmText(m_context, type);
			if (alarmText.length() > 10) {
				alarmText = alarmText.substring(0, 9) + "...";
			}
			msg += alarmText;

			// Unlike the C2DM path, num is read as an int, and getInt throws if the field is
			// absent or not numeric.
			int num = rawData.getInt("num");
			
			JSONObject noticeData = new JSONObject();
			noticeData.put("mediakey", mediakey);
			noticeData.put("num", num);
			showNotification(m_context, msg, noticeData);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after a notification is shown and after any exception. The return for a
		// switched-off device is the only exit that skips this call.
		super.onMessageReceived(message);
	}

	private void showNotification(final Context context, final String messsage, final JSONObject obj) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if(pm!=null){
			PowerManager.WakeLock wl = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
					context.getPackageName());
			if (wl != null) {
				// Acquires with a 3-second timeout and releases at once; the acquire wakes the
				// screen, and ON_AFTER_RELEASE keeps it on briefly afterwards.
				wl.acquire(3000);
				wl.release();
			}			
		}
		notificationCounter++;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String notifyId="PUSH_NOTIFY_ID";
		String notifyName="PUSH_NOTIFY_NAME";
		// From Android O a notification must name a channel. Creating one whose id already exists
		// does not reset its importance, so repeating this per notification leaves the first
		// settings in place.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel(notifyId, notifyName,NotificationManager.IMPORTANCE_LOW);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(channel);
			}
		}
		
		Intent messageIntent = new Intent(context, NotificationReceiver.class);
		messageIntent.putExtra("noticeData", obj.toString());
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The per-notification request code keeps FLAG_UPDATE_CURRENT from overwriting the
		// noticeData of an earlier, still-visible notification.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationCounter, // requestCode
				// 唯一标识
				messageIntent,// intent
                PendingIntent.FLAG_UPDATE_CURRENT);// flags

		Notification notification = new NotificationCompat.Builder(context,notifyId)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentText(messsage)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setChannelId(notifyId).build();

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults =  Notification.FLAG_AUTO_CANCEL | 0xFFFFFFFF;
		// With no NotificationManager nothing is posted, though the counter has already been
		// advanced.
		if(notificationManager!=null){
			notificationManager.notify(notificationCounter, notification);
		}
		Log.i("FCMServer", "onReceive() noticeData: " + obj.toString() + "index: " + notificationCounter);
	}
}
