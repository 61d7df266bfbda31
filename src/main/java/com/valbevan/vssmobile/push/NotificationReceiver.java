/*
 * Handles taps on push notifications: it parses the noticeData JSON put there by the push
 * receivers and hands it to PushUtil.handleNotice. Missing or malformed data throws, and the tap
 * is dropped.
 */
package com.valbevan.vssmobile.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			String noticeData = intent.getStringExtra("noticeData");
			Log.i("NotificationReceiver", "onReceive()  noticeData: " + noticeData);
			
			JSONObject noticeObj = new JSONObject(noticeData);
			PushUtil.handleNotice(context, noticeObj);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
