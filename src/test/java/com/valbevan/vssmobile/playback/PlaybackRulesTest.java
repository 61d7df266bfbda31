package com.valbevan.vssmobile.playback;

import static com.valbevan.vssmobile.playback.PlaybackScreens.day;
import static com.valbevan.vssmobile.playback.PlaybackScreens.daysAgo;
import static com.valbevan.vssmobile.playback.PlaybackScreens.dragTimeline;
import static com.valbevan.vssmobile.playback.PlaybackScreens.overlay;
import static com.valbevan.vssmobile.playback.PlaybackScreens.pass;
import static com.valbevan.vssmobile.playback.PlaybackScreens.pickChannel;
import static com.valbevan.vssmobile.playback.PlaybackScreens.playChannel;
import static com.valbevan.vssmobile.playback.PlaybackScreens.seconds;
import static com.valbevan.vssmobile.playback.PlaybackScreens.secondMenuPage;
import static com.valbevan.vssmobile.playback.PlaybackScreens.shown;
import static com.valbevan.vssmobile.playback.PlaybackScreens.tapDay;
import static com.valbevan.vssmobile.playback.PlaybackScreens.tapOnPopup;
import static com.valbevan.vssmobile.playback.PlaybackScreens.timersOnLooperClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.valbevan.stubs.devicelib.DeviceSim;
import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * The rules playback rests on — pause and speed codes, seeking on the timeline and the
 * next day, the empty day, the calendar's Today, the stream switch, and what recording forbids;
 * the playback timeout.
 * Front door's channel 1 (stubs/data/devices.json) records today 00:05-00:50 and yesterday
 * 08:00-09:30 and 12:10-12:14; its frames come at 5 a second of record time.
 */
@RunWith(AppTestRunner.class)
public class PlaybackRulesTest {

	@Before
	public void freshProcess() {
		AppConfig.selectedChannels.clear();
	}

	private static long advance(AppDriver app, long millis) throws Exception {
		String before = shown(app);
		pass(app, millis);
		return seconds(before, shown(app));
	}

	/** Pause holds the record time; resume goes on; fast (code 3) runs it at twice, slow (code 2) at half the normal pace. */
	@Test
	public void pauseResumeAndSpeeds() throws Exception {
		AppDriver app = playChannel(new AppDriver().home(), "Front door", "Channel 1");
		app.click("backview_control_pause");
		assertEquals("Play", ((TextView) app.view("backview_control_pause_tv")).getText().toString());
		assertEquals(0, advance(app, 3000));

		app.click("backview_control_pause");
		long normal = advance(app, 6000);
		assertTrue("normal " + normal, normal >= 4);

		app.click("backview_control_rate");
		tapOnPopup(app, "fast_play");
		assertEquals("Fast", ((TextView) app.view("backplayer_player_speed")).getText().toString());
		long fast = advance(app, 6000);
		assertTrue("fast " + fast + ", normal " + normal, fast >= normal + 3);

		app.click("backview_control_rate");
		tapOnPopup(app, "slow_play");
		assertEquals("Slow", ((TextView) app.view("backplayer_player_speed")).getText().toString());
		long slow = advance(app, 6000);
		assertTrue("slow " + slow + ", normal " + normal, slow >= 1 && slow <= normal - 1);
	}

	/** A drag on the timeline (one pixel a minute) seeks there; past the day's last record, the next day plays. */
	@Test
	public void seekOnTheTimelineAndOnToTheNextDay() throws Exception {
		AppDriver app = playChannel(new AppDriver().home(), "Front door", "Channel 1");
		dragTimeline(app, -20);
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(0)) + " 00:25:0"));
		pass(app, 2000);
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(0)) + " 00:25:0"));

		app.click("backplayer_date_tv");
		tapDay(app, daysAgo(1));
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(1)) + " 08:00:0"));
		dragTimeline(app, -254);
		app.settle(3000, 20000);
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(0)) + " 00:05:0"));
	}

	/** The 30 s playback timeout (on the looper's clock here) leaves a window alone once its pictures come. */
	@Test
	public void aPlayingWindowPlaysOnPast40Seconds() throws Exception {
		AppDriver app = new AppDriver().home().click("main_replay");
		timersOnLooperClock(app.activity());
		pickChannel(app, "Front door", "Channel 1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals("", overlay(app.settle(), 1));
	}

	/** A channel whose playback sends nothing is told so when the 30 s are up. */
	@Test
	public void aChannelThatSendsNothingTimesOut() throws Exception {
		AppDriver app = new AppDriver().home().click("main_replay");
		timersOnLooperClock(app.activity());
		DeviceSim.get().device(DeviceManager.getInstance().findDeviceByName("VSS0001AAAA").getDid()).stalledChannels.add(0);
		pickChannel(app, "Front door", "Channel 1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertEquals("Playback timed out", overlay(app.settle(), 1));
	}

	/** A day without records: the window says so and nothing plays. */
	@Test
	public void aDayWithoutRecordsSaysSo() {
		AppDriver app = playChannel(new AppDriver().home(), "Front door", "Channel 1");
		app.click("backplayer_date_tv");
		Calendar empty = daysAgo(0);
		empty.add(Calendar.MONTH, -1);
		empty.set(Calendar.DAY_OF_MONTH, 10);
		tapDay(app, empty);
		assertEquals("No video on this channel", overlay(app, 1));
		assertEquals(day(empty) + " 00:00:00", shown(app));
	}

	/** Today on the record calendar plays today, whatever day was picked before. */
	@Test
	public void todayOnTheCalendarPlaysToday() {
		AppDriver app = playChannel(new AppDriver().home(), "Front door", "Channel 1");
		app.click("backplayer_date_tv");
		tapDay(app, daysAgo(1));
		app.click("backplayer_date_tv").click("record_date_today").settle(3000, 20000);
		assertTrue(shown(app), shown(app).startsWith(day(daysAgo(0)) + " 00:05:"));
	}

	/** HD switches the window to the main stream (704 wide) at the time it showed. */
	@Test
	@SuppressWarnings("unchecked")
	public void hdKeepsThePlaybackTime() throws Exception {
		AppDriver app = playChannel(new AppDriver().home(), "Front door", "Channel 1");
		pass(app, 2000);
		String before = shown(app);
		secondMenuPage(app).click("backview_control_stream");
		tapOnPopup(app, "hd_stream_layout").settle(3000, 20000);
		long moved = seconds(before, shown(app));
		assertTrue(before + " -> " + shown(app), moved >= 0 && moved <= 8);
		VideoRenderState window = ((List<VideoRenderState>) PlaybackScreens.field(app.activity(), "playerList")).get(0);
		assertEquals(704, window.getWidth());
		assertEquals("HD", ((TextView) app.view("backview_control_substream_text")).getText().toString());
	}

	/** While recording, a clip and another date are refused. */
	@Test
	public void recordingRefusesClipAndDate() {
		AppDriver app = playChannel(new AppDriver().home(), "Front door", "Channel 1");
		app.click("backview_control_record");
		secondMenuPage(app).click("backview_control_cut");
		assertTrue(app.texts().contains("Recording, please stop it first"));
		app.click("OK").click("backplayer_date_tv");
		assertTrue(app.texts().contains("Recording, please stop it first"));
	}
}
