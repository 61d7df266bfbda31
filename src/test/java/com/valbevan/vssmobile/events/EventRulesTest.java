package com.valbevan.vssmobile.events;

import static com.valbevan.vssmobile.events.EventJobsTest.navLeft;
import static com.valbevan.vssmobile.events.EventJobsTest.navRight;
import static com.valbevan.vssmobile.events.EventJobsTest.newToken;
import static com.valbevan.vssmobile.events.EventJobsTest.notifications;
import static com.valbevan.vssmobile.events.EventJobsTest.popup;
import static com.valbevan.vssmobile.events.EventJobsTest.push;
import static com.valbevan.vssmobile.events.EventJobsTest.rowViews;
import static com.valbevan.vssmobile.events.EventJobsTest.rows;
import static com.valbevan.vssmobile.events.EventJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.KeyEvent;
import android.view.View;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.EventListAdapter;
import com.valbevan.vssmobile.common.PullToRefreshListView;
import com.valbevan.vssmobile.model.AlarmInfo;
import com.valbevan.vssmobile.s3.AwsCredentials;
import com.valbevan.vssmobile.model.AccountInfo;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.JsonRequests;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The rules the event and push jobs rest on. */
@RunWith(AppTestRunner.class)
public class EventRulesTest {

	/** A date keeps that day's events only; a begin time after an event drops it. */
	@Test
	public void dateAndTimeWindowFilterTheList() {
		AppDriver app = new AppDriver().home().click("main_event");
		String old = rows(app).get(2); // Front door, 25 h ago
		assertTrue(old, old.startsWith("Front door|3|"));
		String time = old.substring(old.lastIndexOf('|') + 1); // local "yyyy-MM-dd HH:mm:ss"
		String date = time.substring(0, 10);

		app.click("event_condition_query").click("event_alarm_time");
		popup().getContentView().findViewById(R.id.check_time).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(Integer.parseInt(date.substring(0, 4)),
				Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
		app.click("OK");
		List<String> rows = rows(app);
		assertTrue(rows.toString(), rows.contains(old));
		for (String row : rows) {
			assertTrue(row, row.substring(row.lastIndexOf('|') + 1).startsWith(date));
		}

		// a window that ends a minute before the old event (or, at midnight, begins after it) leaves it out
		int hour = Integer.parseInt(time.substring(11, 13));
		int minute = Integer.parseInt(time.substring(14, 16));
		if (hour == 0 && minute == 0) {
			clickInConditionDialog(app, R.id.event_begin_time);
			((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(0, 1);
		} else {
			clickInConditionDialog(app, R.id.event_end_time);
			((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(minute == 0 ? hour - 1 : hour, minute == 0 ? 59 : minute - 1);
		}
		app.click("OK");
		assertFalse(rows(app).contains(old));
	}

	/** The condition dialog stays up under a closed picker; the user taps one of its rows. */
	static void clickInConditionDialog(AppDriver app, int id) {
		for (android.app.Dialog d : new java.util.ArrayList<>(ShadowDialog.getShownDialogs())) {
			View row = d.isShowing() ? d.findViewById(id) : null;
			if (row != null) {
				row.performClick();
				break;
			}
		}
		app.settle();
	}

	/** Back (a gesture hands the screen the whole key press) with an unsaved push switch asks to save and keeps the screen. */
	@Test
	public void backWithAnUnsavedSwitchAsksToSave() {
		AppDriver app = new AppDriver().home().click("main_event");
		navRight(app, "navigation_event_center");
		app.click("event_setting_item_switch");
		Activity settings = app.activity();
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.settle();
		assertFalse(settings.isFinishing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Pushes are muted per device (PushSwitchDatabase): a device not registered for push posts
	 * nothing, a registered one posts, and after unregistering it is muted again. A message
	 * without a media key is dropped.
	 */
	@Test
	public void pushesAreMutedUnlessTheDeviceIsRegistered() {
		AppDriver app = new AppDriver().home();
		newToken("fcm-token-1");
		String key = "VSS0001AAAA_0_1_2026-01-02 03:04:05";
		push(key, 1);
		assertEquals(0, notifications().size());

		app.click("main_event");
		navRight(app, "navigation_event_center");
		app.click("event_setting_item_switch");
		navRight(app, "navigation_activity_event_setting");
		push(key, 1);
		assertEquals(1, notifications().size());
		push("", 1);
		assertEquals(1, notifications().size());

		navRight(app, "navigation_event_center");
		app.click("event_setting_item_switch");
		navRight(app, "navigation_activity_event_setting");
		assertTrue(app.takeLog().contains("toast Push settings uploaded"));
		push(key, 1);
		assertEquals(1, notifications().size());
	}

	/** Without a push token the per-device switch is refused. */
	@Test
	public void deviceSwitchNeedsAPushToken() {
		AppDriver app = new AppDriver().home().click("main_event");
		navRight(app, "navigation_event_center");
		app.click("event_setting_item_switch");
		assertTrue(app.takeLog().contains("toast Network error"));
	}

	/** Push config JSON: server times are GMT, states 0 and -3 carry a config, others none. */
	@Test
	public void pushConfigJson() throws Exception {
		String local = DateUtils.gmtToLocalTime("21:30:00");
		AccountInfo config = JsonRequests.parseSleepSettings(
				"{\"state\":0,\"bsleeptime\":\"21:30:00\",\"esleeptime\":\"06:00:00\",\"pushenable\":true,\"sleepenable\":false}");
		assertEquals(local, config.getAccountName());
		assertEquals(DateUtils.gmtToLocalTime("06:00:00"), config.getAccountToken());
		assertTrue(config.isAutoLogin());
		assertFalse(config.isRememberMe());
		assertTrue(JsonRequests.parseSleepSettings(
				"{\"state\":-3,\"bsleeptime\":\"00:00:00\",\"esleeptime\":\"23:59:59\",\"pushenable\":false,\"sleepenable\":true}").isRememberMe());
		assertNull(JsonRequests.parseSleepSettings("{\"state\":-5}"));

		AccountInfo upload = new AccountInfo();
		upload.setAccountName("21:30:00");
		upload.setAccountToken("06:00:00");
		upload.setAutoLogin(true);
		upload.setRememberMe(true);
		JSONObject json = new JSONObject(JsonRequests.buildSleepSettingsJson("fcm-token-1", "tok", upload));
		assertEquals("fcm-token-1", json.getString("pushtoken"));
		assertEquals("tok", json.getString("token"));
		assertEquals("21:30:00", json.getString("bsleeptime"));
		assertEquals("06:00:00", json.getString("esleeptime"));
		assertTrue(json.getBoolean("pushenable") && json.getBoolean("sleepenable"));
	}

	/** Opening an unread event marks it read in the table: its unread dot is gone on the next list. */
	@Test
	public void openingAnUnreadEventMarksItRead() {
		AppDriver app = new AppDriver().home().click("main_event");
		View frontDoor = rowViews(app).get(1);
		assertEquals(View.VISIBLE, frontDoor.findViewById(R.id.layout_unread_message_cell_layout).getVisibility());
		assertEquals(View.INVISIBLE, rowViews(app).get(2).findViewById(R.id.layout_unread_message_cell_layout).getVisibility());
		tap(app, frontDoor, R.id.ll_content);
		navLeft(app, "navigation_activity_eventdetail");
		navLeft(app, "navigation_event_center");
		app.click("main_event");
		assertEquals(View.INVISIBLE, rowViews(app).get(1).findViewById(R.id.layout_unread_message_cell_layout).getVisibility());
		assertEquals(View.VISIBLE, rowViews(app).get(0).findViewById(R.id.layout_unread_message_cell_layout).getVisibility());
	}

	/** Unflagging gives the event its level back: after a new query it is in time order again. */
	@Test
	public void unflagPutsTheEventBackInTimeOrder() {
		AppDriver app = new AppDriver().home().click("main_event");
		List<String> before = rows(app);
		tap(app, rowViews(app).get(2), R.id.button2);
		assertEquals(before.get(2), rows(app).get(0));
		tap(app, rowViews(app).get(0), R.id.button2);
		navLeft(app, "navigation_event_center");
		app.click("main_event");
		assertEquals(before, rows(app));
		assertEquals("Flag", EventJobsTest.text(rowViews(app).get(2), R.id.button2));
	}

	/** Adds events to the cloud table through the app's own DynamoDB client, as devices would. */
	static void addEvents(String devicesn, int count) {
		java.text.SimpleDateFormat gmt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
		gmt.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		long now = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			String at = gmt.format(new java.util.Date(now - (200 + i) * 60000L));
			java.util.Map<String, AttributeValue> key = new java.util.HashMap<>();
			key.put("devicesn", new AttributeValue().withS(devicesn));
			key.put("alarmtime", new AttributeValue().withS(at));
			java.util.Map<String, AttributeValueUpdate> values = new java.util.HashMap<>();
			values.put("mediakey", new AttributeValueUpdate().withAction("PUT").withValue(new AttributeValue().withS(devicesn + "_0_1_" + at)));
			values.put("channel", new AttributeValueUpdate().withAction("PUT").withValue(new AttributeValue().withN("0")));
			values.put("alarmtype", new AttributeValueUpdate().withAction("PUT").withValue(new AttributeValue().withN("1")));
			values.put("alarmlevel", new AttributeValueUpdate().withAction("PUT").withValue(new AttributeValue().withN("0")));
			values.put("status", new AttributeValueUpdate().withAction("PUT").withValue(new AttributeValue().withN("1")));
			values.put("medianum", new AttributeValueUpdate().withAction("PUT").withValue(new AttributeValue().withN("0")));
			MainActivity.cloudService.getDynamoDBClient().updateItem(AwsCredentials.getInstance().getTableName(), key, values);
		}
	}

	/** Pages: the list shows a page, and scrolling to its end adds the next, newest first, to the last. */
	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		AppDriver app = new AppDriver().home();
		addEvents("VSS0001AAAA", 30);
		app.click("main_event");
		PullToRefreshListView list = (PullToRefreshListView) app.view("event_list_view");
		EventListAdapter adapter = EventListAdapter.getInstance();
		int page = adapter.getCount();
		assertTrue(page > 0 && page < 33);
		scrollToEnd(app, list);
		assertEquals(Math.min(2 * page, 33), adapter.getCount());
		for (int i = 0; i < 33 / page; i++) {
			scrollToEnd(app, list);
		}
		assertEquals("All loaded", ((android.widget.TextView) app.view("load_more")).getText().toString());
		List<AlarmInfo> events = adapter.getEvents();
		assertEquals(33, events.size());
		for (int i = 1; i < events.size(); i++) {
			assertTrue(events.get(i - 1).getAlarmSource().compareTo(events.get(i).getAlarmSource()) > 0);
		}
	}

	/** On a tall screen the first page shows all of a device's first 20 events; scrolling still loads the rest. */
	@Test
	@Config(qualifiers = "h1400dp")
	public void aPageThatShowsAllFetchedEventsStillLoadsTheNext() {
		AppDriver app = new AppDriver().home();
		addEvents("VSS0001AAAA", 30);
		app.click("main_event");
		PullToRefreshListView list = (PullToRefreshListView) app.view("event_list_view");
		assertTrue(EventListAdapter.getInstance().getCount() > 20);
		scrollToEnd(app, list);
		scrollToEnd(app, list);
		assertEquals(33, EventListAdapter.getInstance().getCount());
	}

	/** The user flings to the end of the list; the list reports it idle there. */
	static void scrollToEnd(AppDriver app, PullToRefreshListView list) {
		list.setSelection(list.getCount() - 1);
		app.settle();
		list.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		app.settle();
	}

	/** The legacy C2DM receiver: a registration id is stored, and a message for a registered device is posted. */
	@Test
	public void legacyC2dmRegistrationAndMessage() {
		AppDriver app = new AppDriver().home();
		android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
		android.content.Intent registration = new android.content.Intent("com.google.android.c2dm.intent.REGISTRATION");
		registration.setPackage(context.getPackageName());
		registration.putExtra("registration_id", "c2dm-id-1");
		context.sendBroadcast(registration);
		app.settle();
		assertEquals("c2dm-id-1", com.valbevan.vssmobile.utils.AppPreferences.getInstance(context).getRegistrationId());

		app.click("main_event");
		navRight(app, "navigation_event_center");
		app.click("event_setting_item_switch");
		navRight(app, "navigation_activity_event_setting");
		android.content.Intent message = new android.content.Intent("com.google.android.c2dm.intent.RECEIVE");
		message.setPackage(context.getPackageName());
		message.putExtra("mediakey", "VSS0001AAAA_2_1_2026-01-02 03:04:05");
		message.putExtra("num", "1");
		context.sendBroadcast(message);
		app.settle();
		assertEquals(1, notifications().size());
		String shown = notifications().get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
		assertTrue(shown, shown.contains("   Front door   Channel") && shown.contains("3   Alarm"));
	}

	/** Share on a row offers the share platforms for that event. */
	@Test
	public void shareOnARowShowsTheSharePopup() {
		AppDriver app = new AppDriver().home().click("main_event");
		tap(app, rowViews(app).get(1), R.id.button1);
		assertTrue(popup().isShowing());
		assertTrue(popup().getContentView().findViewById(R.id.facebook_share) != null);
	}

	/** Live view from the detail opens the event's device at the event's channel (1-based there). */
	@Test
	public void liveViewFromDetailOpensTheEventChannel() {
		AppDriver app = new AppDriver().home().click("main_event");
		tap(app, rowViews(app).get(1), R.id.ll_content);
		EventJobsTest.currentPage(app).findViewById(R.id.event_real_player).performClick();
		app.settle();
		assertEquals(com.valbevan.vssmobile.playview.RealPlayerActivity.class, app.activity().getClass());
		@SuppressWarnings("unchecked")
		List<com.valbevan.vssmobile.model.SearchParam> devices = (List<com.valbevan.vssmobile.model.SearchParam>)
				app.activity().getIntent().getSerializableExtra("RealPlayer_devices");
		assertEquals("VSS0001AAAA", devices.get(0).getDevice().getUuid());
		assertEquals(2, devices.get(0).getChannelNo());
	}

	/** Event settings: push on with a sleep window is uploaded, and the screen reads it back. */
	@Test
	public void eventSettingsSleepWindowIsUploadedAndReadBack() {
		AppDriver app = new AppDriver().home();
		newToken("fcm-token-1");
		app.click("main_event");
		navRight(app, "navigation_event_center");
		app.click("push_switch").click("sleep_switch");
		app.click("sleep_begin_time");
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(23, 5);
		app.click("OK");
		app.click("sleep_end_time");
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(6, 30);
		app.click("OK");
		navRight(app, "navigation_activity_event_setting");
		assertTrue(app.takeLog().contains("toast Push settings uploaded"));

		navRight(app, "navigation_event_center");
		assertEquals("23:05:00", ((android.widget.TextView) app.view("sleep_begin_time")).getText().toString());
		assertEquals("06:30:59", ((android.widget.TextView) app.view("sleep_end_time")).getText().toString());
		assertEquals(View.VISIBLE, app.view("sleep_time").getVisibility());
	}
}
