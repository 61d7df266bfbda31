package com.valbevan.vssmobile.devices;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valbevan.vssmobile.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What a user does on the device screens that AppDriver has no word for: taps a list row, ticks a
 * channel, pulls a list down, taps a navigation bar button; and what another phone does on the
 * account (the cloud stand-in's account service, as the device library calls it).
 */
final class Screens {

	private Screens() {
	}

	/** Taps the view with this id name inside the row that shows the text (e.g. a channel's tick). */
	static AppDriver tapIn(AppDriver app, String text, String idName) {
		int id = app.activity().getResources().getIdentifier(idName, "id", app.activity().getPackageName());
		app.row(text).findViewById(id).performClick();
		return app.settle();
	}

	/** Pulls the list down from its top and lets go. */
	static AppDriver pull(AppDriver app, String listId) {
		View list = app.view(listId);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		return app.settle();
	}

	/** The demo account's request to its account service, as another phone logged in on it sends it. */
	static JSONObject account(String op, JSONObject req) {
		try {
			JSONObject login = new JSONObject(post("login", new JSONObject().put("user", AppDriver.USER).put("pwd", AppDriver.PASSWORD)));
			String reply = post(op, req.put("token", login.getString("token")));
			return reply.startsWith("[") ? new JSONObject().put("devices", new JSONArray(reply)) : new JSONObject(reply);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Another phone adds the camera "Garage" (VSS0002BBBB, which does not answer) to the demo account. */
	static void garageAddedElsewhere() {
		try {
			account("addDevice", new JSONObject().put("devicesn", "VSS0002BBBB").put("devicename", "Garage")
					.put("password", "654321").put("type", 2));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The account's devices by serial, with their names and passwords, as the account service holds them. */
	static String accountDevices() {
		JSONArray list = account("getDevices", new JSONObject()).optJSONArray("devices");
		StringBuilder out = new StringBuilder();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject d = list.optJSONObject(i);
			if (d.has("devicesn")) {
				out.append(d.optString("devicesn")).append('=').append(d.optString("devicename")).append('/').append(d.optString("password")).append(';');
			}
		}
		return out.toString();
	}

	private static String post(String op, JSONObject req) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http", "www.device-cloud.example", 80, "/vss/" + op).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(req.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
