package com.valbevan.vssmobile.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.event.EventSettingActivity;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.push.EventDetailActivity;
import com.valbevan.vssmobile.push.FCMServer;
import com.valbevan.vssmobile.push.PushSetupActivity;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Events from the DynamoDB stand-in, their actions and detail with the S3
 * image, pushes through the Firebase stand-in, and the push settings on the openapi stand-in.
 * The seed (stubs/data/cloud.json) holds three events: Yard 30 min ago (channel shown 2), Front
 * door 90 min ago (channel shown 2, unread) and Front door 25 h ago (channel shown 3, read).
 */
@RunWith(AppTestRunner.class)
public class EventJobsTest {

	/** Each shown row as "device|channel|time". */
	static List<String> rows(AppDriver app) {
		List<String> out = new ArrayList<>();
		for (View row : rowViews(app)) {
			out.add(text(row, R.id.event_itme_device_name) + "|" + text(row, R.id.event_item_channel) + "|"
					+ text(row, R.id.event_item_time));
		}
		return out;
	}

	static List<View> rowViews(AppDriver app) {
		ListView list = (ListView) app.view("event_list_view");
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getId() == R.id.hsv) {
				out.add(list.getChildAt(i));
			}
		}
		return out;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Clicks a view inside the given row, as the user taps it. */
	static void tap(AppDriver app, View row, int id) {
		row.findViewById(id).performClick();
		app.settle();
	}

	static void press(AppDriver app, String id) {
		app.view(id).performClick();
		app.settle();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The host hands the app a new FCM registration token. */
	public static void newToken(String token) {
		Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
		intent.putExtra("token", token);
		Robolectric.buildService(FCMServer.class, intent).create().startCommand(0, 1);
	}

	/** The host delivers an FCM data message the way the device's push server sends it. */
	static void push(String mediakey, int num) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("message", "{\"data\":{\"mediakey\":\"" + mediakey + "\",\"num\":" + num + "}}");
		Robolectric.buildService(FCMServer.class, intent).create().startCommand(0, 1);
	}

	static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	static void navRight(AppDriver app, String navId) {
		((DeviceUINavigationBar) app.view(navId)).getBtn_right().performClick();
		app.settle();
	}

	static int drawableId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The account's events, newest first, then only the device picked in the filter. */
	@Test
	public void eventListShowsAccountEventsAndFiltersByDevice() {
		AppDriver app = new AppDriver().home().click("main_event");
		List<String> rows = rows(app);
		assertEquals(3, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith("Yard|2|"));
		assertTrue(rows.get(1), rows.get(1).startsWith("Front door|2|"));
		assertTrue(rows.get(2), rows.get(2).startsWith("Front door|3|"));
		assertTrue(rows.get(0).substring(rows.get(0).lastIndexOf('|')).compareTo(rows.get(1).substring(rows.get(1).lastIndexOf('|'))) > 0);

		app.click("event_condition_query").click("event_device_id");
		ListView names = (ListView) popup().getContentView().findViewById(R.id.event_device_list);
		// header "All", then the account's devices
		names.performItemClick(null, 1 + indexOf(names, "Front door"), 0);
		app.settle();
		rows = rows(app);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).startsWith("Front door|2|") && rows.get(1).startsWith("Front door|3|"));
	}

	static int indexOf(ListView names, String name) {
		for (int i = 0; i < names.getAdapter().getCount(); i++) {
			if (name.equals(names.getAdapter().getItem(i))) {
				return i - names.getHeaderViewsCount();
			}
		}
		throw new AssertionError("no " + name);
	}

	/** Flag moves the row to the top, delete drops it, both kept by the cloud table. */
	@Test
	public void eventActionsFlagAndDeleteStayInTheCloud() {
		AppDriver app = new AppDriver().home().click("main_event");
		View frontDoor = rowViews(app).get(1);
		String flagged = rows(app).get(1);
		tap(app, frontDoor, R.id.button2);
		assertEquals(flagged, rows(app).get(0));
		assertEquals("Unflag", text(rowViews(app).get(0), R.id.button2));

		String yard = rows(app).get(1);
		assertTrue(yard, yard.startsWith("Yard|"));
		tap(app, rowViews(app).get(1), R.id.button3);
		assertTrue(app.takeLog().contains("toast Deleted"));
		assertFalse(rows(app).contains(yard));

		// back to the home screen and in again: read anew from the table
		navLeft(app, "navigation_event_center");
		app.click("main_event");
		List<String> rows = rows(app);
		assertEquals(2, rows.size());
		assertEquals(flagged, rows.get(0));
		assertEquals("Unflag", text(rowViews(app).get(0), R.id.button2));
		assertFalse(rows.contains(yard));
	}

	static void navLeft(AppDriver app, String navId) {
		((DeviceUINavigationBar) app.view(navId)).getBtn_left().performClick();
		app.settle();
	}

	/** The detail of a row shows its S3 image, zooms it, and plays back at its time. */
	@Test
	public void eventDetailShowsImageZoomsAndOpensPlayback() {
		AppDriver app = new AppDriver().home().click("main_event");
		String row = rows(app).get(1);
		String time = row.substring(row.lastIndexOf('|') + 1);
		tap(app, rowViews(app).get(1), R.id.ll_content);
		assertEquals(EventDetailActivity.class, app.activity().getClass());

		View page = currentPage(app);
		assertEquals("Front door", text(page, R.id.event_detail_device_name));
		assertEquals(time, text(page, R.id.event_detail_time));
		ImageView image = (ImageView) page.findViewById(R.id.iv_activity_eventdetail);
		assertTrue(image.getBackground() instanceof BitmapDrawable);
		assertEquals(View.GONE, page.findViewById(R.id.event_default_photo).getVisibility());

		image.performClick();
		app.settle();
		assertTrue(popup().isShowing());
		assertNotNull(((ImageView) popup().getContentView().findViewById(R.id.zoom_image)).getDrawable());
		popup().dismiss();

		page.findViewById(R.id.event_back_player).performClick();
		app.settle();
		assertEquals(BackPlayerActivity.class, app.activity().getClass());
		assertEquals(time, app.activity().getIntent().getStringExtra("alarmTime"));
		assertEquals(1, app.activity().getIntent().getIntExtra("channel", -1));
	}

	static View currentPage(AppDriver app) {
		androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) app.view("viewpager_eventdetail");
		int scrollX = pager.getScrollX();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == scrollX) {
				return child;
			}
		}
		throw new AssertionError("no current page");
	}

	/**
	 * With a push token, Front door's push is switched on in the event settings;
	 * a push for it posts a notification, and tapping it opens its event detail.
	 */
	@Test
	public void pushForRegisteredDeviceOpensItsEventDetail() throws Exception {
		AppDriver app = new AppDriver().home();
		newToken("fcm-token-1");
		app.click("main_event");
		navRight(app, "navigation_event_center");
		assertEquals(EventSettingActivity.class, app.activity().getClass());
		app.click("event_setting_item_switch");
		navRight(app, "navigation_activity_event_setting");
		assertTrue(app.takeLog().contains("toast Push settings uploaded"));
		assertEquals(EventActivity.class, app.activity().getClass());

		String gmt = "2026-01-02 03:04:05";
		push("VSS0001AAAA_0_1_" + gmt, 1);
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		String local = DateUtils.gmtToLocal(gmt);
		String shown = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(shown, shown.startsWith(local.substring(11) + "   Front door   Channel"));
		assertTrue(shown, shown.endsWith("1   Alarm 0x0..."));

		posted.get(0).contentIntent.send();
		app.settle();
		assertEquals(EventDetailActivity.class, app.activity().getClass());
		View page = currentPage(app);
		assertEquals("Front door", text(page, R.id.event_detail_device_name));
		assertEquals(local, text(page, R.id.event_detail_time));
		assertEquals("1", text(page, R.id.event_detail_channel));
	}

	/** The bell disarms push on the server; after a restart the home and push screens read it back. */
	@Test
	public void bellDisarmsPushAndRestartShowsIt() {
		AppDriver app = new AppDriver().home();
		assertEquals(R.drawable.alarm, drawableId((ImageView) app.view("main_alarm")));
		app.click("main_alarm");
		assertTrue(app.takeLog().contains("toast Alarm push is off"));
		assertEquals(R.drawable.alarm_c, drawableId((ImageView) app.view("main_alarm")));

		app = AppDriver.nextStart().launch();
		assertEquals(MainActivity.class, app.activity().getClass());
		assertEquals(R.drawable.alarm_c, drawableId((ImageView) app.view("main_alarm")));
		app.click("main_set").click("linearlayout_set_alarm_push");
		assertTrue(app.takeLog().contains("toast Push settings downloaded"));
		assertFalse(((android.widget.ToggleButton) app.view("switchbutton_open_activity_pushsetup")).isChecked());
	}

	/** Settings → push: a sleep window is uploaded and read back after a restart. */
	@Test
	public void pushScheduleIsUploadedAndReadBack() {
		AppDriver app = new AppDriver().home();
		newToken("fcm-token-1");
		app.click("main_set").click("linearlayout_set_alarm_push");
		assertEquals(PushSetupActivity.class, app.activity().getClass());
		// AppDriver.click toggles a switch twice (performClick, then again on the clickable view)
		press(app, "switchbutton_open_activity_pushsetup");
		press(app, "switchbutton_time_activity_pushsetup");
		app.click("layout_begin_time");
		((android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).updateTime(8, 30);
		app.click("OK");
		app.click("layout_end_time");
		((android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).updateTime(18, 15);
		app.click("OK");
		navRight(app, "navigation_activity_pushsetup");
		assertTrue(app.takeLog().contains("toast Push settings uploaded"));

		app = AppDriver.nextStart().launch().click("main_set").click("linearlayout_set_alarm_push");
		assertTrue(app.takeLog().contains("toast Push settings downloaded"));
		assertEquals("08:30:00", ((TextView) app.view("tvbegin_activity_pushsetup")).getText().toString());
		assertEquals("18:15:00", ((TextView) app.view("tvend_activity_pushsetup")).getText().toString());
		assertTrue(((android.widget.ToggleButton) app.view("switchbutton_time_activity_pushsetup")).isChecked());
	}

	/** A new FCM token becomes the registration id the push screens send. */
	@Test
	public void newPushTokenIsStoredForRegistration() {
		AppDriver app = new AppDriver().home();
		newToken("fcm-token-1");
		AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("fcm-token-1", prefs.getRegistrationId());
		newToken("fcm-token-2");
		assertEquals("fcm-token-2", prefs.getRegistrationId());
	}
}
