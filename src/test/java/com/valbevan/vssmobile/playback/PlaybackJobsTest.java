package com.valbevan.vssmobile.playback;

import static com.valbevan.vssmobile.playback.PlaybackScreens.day;
import static com.valbevan.vssmobile.playback.PlaybackScreens.daysAgo;
import static com.valbevan.vssmobile.playback.PlaybackScreens.markedDays;
import static com.valbevan.vssmobile.playback.PlaybackScreens.overlay;
import static com.valbevan.vssmobile.playback.PlaybackScreens.pass;
import static com.valbevan.vssmobile.playback.PlaybackScreens.playChannel;
import static com.valbevan.vssmobile.playback.PlaybackScreens.secondMenuPage;
import static com.valbevan.vssmobile.playback.PlaybackScreens.shown;
import static com.valbevan.vssmobile.playback.PlaybackScreens.tapDay;
import static com.valbevan.vssmobile.playback.PlaybackScreens.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valbevan.stubs.devicelib.DeviceSim;
import com.valbevan.stubs.devicelib.SimDevice;
import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Playback from the program's start, on the device stand-in's records
 * (stubs/data/devices.json: the P2P camera "Front door" records channel 1 today from 00:05, and
 * channels 1 and 2 yesterday from 08:00 and 18:00) and its generated frames.
 */
@RunWith(AppTestRunner.class)
public class PlaybackJobsTest {

	/** A fresh process has no device groups left open from the last run (FreshProcess does not clear this static). */
	@Before
	public void freshProcess() {
		AppConfig.selectedChannels.clear();
	}

	/** A picked channel plays today's record; the calendar marks its record days; a tapped day plays from its first record. */
	@Test
	public void playsTheDayPickedOnTheRecordCalendar() {
		AppDriver app = playChannel(new AppDriver().home(), "Front door", "Channel 1");
		assertEquals("Front door[Channel1]", ((TextView) app.view("backplayer_deviceinfo_txt")).getText().toString());
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(0)) + " 00:05:0"));
		assertEquals("", overlay(app, 1));

		app.click("backplayer_date_tv");
		List<Integer> expected = new ArrayList<>(Arrays.asList(daysAgo(0).get(Calendar.DAY_OF_MONTH)));
		if (daysAgo(1).get(Calendar.MONTH) == daysAgo(0).get(Calendar.MONTH)) {
			expected.add(0, daysAgo(1).get(Calendar.DAY_OF_MONTH));
		}
		assertEquals(expected, markedDays(app));

		tapDay(app, daysAgo(1));
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(1)) + " 08:00:0"));
		assertEquals("", overlay(app, 1));
	}

	/**
	 * Playback from an event: the event detail (EventJobsTest reaches it) opens playback with the
	 * event's device, zero-based channel and time; it plays there, and Playback from home later
	 * resumes it.
	 */
	@Test
	public void playsAnEventsChannelAtItsTimeAndResumesThereFromHome() throws Exception {
		AppDriver app = new AppDriver().home();
		Intent event = new Intent(app.activity(), BackPlayerActivity.class);
		event.putExtra("isFromActivity", "EventDetailActivity");
		event.putExtra("did", DeviceManager.getInstance().findDeviceByName("VSS0001AAAA").getDid());
		event.putExtra("alarmTime", day(daysAgo(1)) + " 18:10:00");
		event.putExtra("channel", 1);
		event.putExtra("devName", "Front door");
		event.putExtra("djLsh", "VSS0001AAAA");
		app.open(event).settle(3000, 20000);
		assertEquals("Front door[Channel2]", ((TextView) app.view("backplayer_deviceinfo_txt")).getText().toString());
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(1)) + " 18:10:0"));

		pass(app, 11000);
		((DeviceUINavigationBar) app.view("navigation_backplayer")).getBtn_left().performClick();
		app.settle().click("main_replay").settle(3000, 20000);
		assertEquals("Front door[Channel2]", ((TextView) app.view("backplayer_deviceinfo_txt")).getText().toString());
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(1)) + " 18:10:1"));
	}

	/**
	 * Playback with several windows: four channels of the account's NVR "Yard" ticked in the device manager (it records
	 * channels 1 and 2 yesterday); the ones with records that day play, the others say so.
	 */
	@Test
	public void fourWindowsPlayTheChannelsTickedInTheDeviceManager() {
		AppDriver app = new AppDriver().home().click("main_replay").click("backplayer_add01");
		app.tapRow("Yard");
		for (int i = 1; i <= 4; i++) {
			tick(app, "Channel " + i);
		}
		app.click("home_devslist_play_01").settle(3000, 20000);
		app.click("backplayer_date_tv");
		tapDay(app, daysAgo(1));
		assertEquals(Arrays.asList("", "", "No video on this channel", "No video on this channel"),
				Arrays.asList(overlay(app, 1), overlay(app, 2), overlay(app, 3), overlay(app, 4)));
	}

	/** A snapshot, a recording and a cut clip of the playing record are saved. */
	@Test
	public void snapshotRecordingAndClipOfThePlayback() throws Exception {
		AppDriver app = playChannel(new AppDriver().home(), "Front door", "Channel 1");
		app.takeLog();
		app.click("backview_control_photo");
		assertTrue(app.takeLog().contains("toast Snapshot saved"));
		assertEquals(1, new File(MediaFileManager.getAppPicturesDir()).list().length);

		app.click("backview_control_record");
		pass(app, 2000);
		app.click("backview_control_record");
		assertTrue(app.takeLog().contains("toast Recording saved"));
		File[] videos = new File(MediaFileManager.getAppVideosDir()).listFiles();
		assertEquals(1, videos.length);
		assertTrue(videos[0].getName(), videos[0].getName().startsWith("VSS-H264-") && videos[0].length() > 0);

		secondMenuPage(app).click("backview_control_cut").settle(3000, 30000);
		assertTrue(app.takeLog().contains("toast Clip saved"));
		assertEquals(2, new File(MediaFileManager.getAppVideosDir()).list().length);
	}

	/**
	 * The NVR, added by its LAN address, is picked for remote control; its multi-preview
	 * shows, and keys, a tap on the picture and typed text reach it.
	 */
	@Test
	public void remoteControlOfAnNvr() throws Exception {
		AppDriver app = new AppDriver().launch().click("Agree");
		((DeviceUINavigationBar) app.view("navigation_activity_cloudview")).getBtn_left().performClick();
		app.settle().click("main_device").click("fab_expand_menu_button").click("home_devslist_adddev");
		app.click("home_adddevices_type_ip").click("home_adddevice_ip_search").settle(3000, 10000);
		app.click("192.168.1.64");
		app.type("home_adddevice_ip_username", "admin").type("home_adddevice_ip_passwd", "admin123");
		((DeviceUINavigationBar) app.view("navigation_adddevices_new")).getBtn_right().performClick();
		app.settle();
		((DeviceUINavigationBar) app.view("home_device_manage_navigation")).getBtn_left().performClick();
		app.settle().click("main_control").click("remoteplayer_add");
		app.tapRow("Device 01");
		app.settle(3000, 20000);
		SimDevice nvr = DeviceSim.get().device(DeviceManager.getInstance().getDevices2().get(0).getDid());
		assertEquals("Device 01", ((TextView) app.view("remoteplayer_deviceinfo_txt")).getText().toString());
		assertEquals(View.GONE, app.view("remoteplayer_add").getVisibility());
		assertEquals(704, ((VideoRenderState) PlaybackScreens.field(app.activity(), "previewSession")).getGlVideoWidth());

		app.click("remoteplayer_up");
		assertEquals(3, nvr.lastKey);
		app.click("remoteplayer_enter");
		assertEquals(1, nvr.lastKey);

		View picture = app.view("remoteplayer_surface");
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picture.getWidth() / 4f, picture.getHeight() / 2f, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, picture.getWidth() / 4f, picture.getHeight() / 2f, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		app.settle();
		assertEquals("0 2048,4096", nvr.mouseType + " " + nvr.mouseX + "," + nvr.mouseY);

		app.click("remoteplayer_keyboard").type("input_text", "cam 5").click("confirm");
		assertEquals("cam 5", nvr.inputText);
	}
}
