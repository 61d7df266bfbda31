package com.valbevan.vssmobile.live;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbevan.stubs.devicelib.DeviceSim;
import com.valbevan.stubs.devicelib.SimDevice;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.playview.RealPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Live view from the home screen, on the device stand-in's generated frames. */
@RunWith(AppTestRunner.class)
public class LiveViewJobsTest {

	@Before
	@After
	public void freshProcess() {
		FreshProcess.start();
	}

	/** Home → device manager → "Front door" → ticks the first n channels → play. */
	static AppDriver playFrontDoor(int n) {
		return playFrontDoor(new AppDriver().home(), n);
	}

	/** Home → device manager → "Front door" → its first n channels → play. */
	public static AppDriver playFrontDoor(AppDriver app, int n) {
		return play(tick(app, "Front door", n));
	}

	/** Home → device manager → the device → ticks its first n channels. */
	static AppDriver tick(AppDriver app, String device, int n) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.click("main_device");
		app.tapRow(device);
		for (int i = 1; i <= n; i++) {
			app.row("Channel " + i).findViewById(id(app, "home_devslist_channel_cell_select_img")).performClick();
			app.settle();
		}
		return app;
	}

	/** The device manager's play button: the ticked channels open in the live view. */
	static AppDriver play(AppDriver app) {
		app.click("fab_expand_menu_button").click("home_devslist_play");
		app.settle(3000, 20000);
		assertEquals(RealPlayerActivity.class, app.activity().getClass());
		return app;
	}

	static int id(AppDriver app, String name) {
		return app.activity().getResources().getIdentifier(name, "id", app.activity().getPackageName());
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@SuppressWarnings("unchecked")
	static List<VideoRenderState> windows(AppDriver app) throws Exception {
		return (List<VideoRenderState>) field(app.activity(), "playWindows");
	}

	/**
	 * Per window: "-" without a channel, else "channel:WxH" of the frames that arrived from the device and that
	 * its renderer took after decoding, or "channel:none" while no frame has come.
	 */
	static String shown(AppDriver app) throws Exception {
		StringBuilder out = new StringBuilder();
		for (VideoRenderState w : windows(app)) {
			Object r = w.getYuvRenderer();
			if (w.getCallback() == null) {
				out.append("- ");
			} else if (w.getImageData() == null || w.getErrorCode() != 1) {
				out.append(w.getCallback().getChannelNo()).append(":none ");
			} else {
				assertEquals(w.getWidth() + "x" + w.getHeight(), field(r, "frameWidth") + "x" + field(r, "frameHeight"));
				out.append(w.getCallback().getChannelNo()).append(':').append(w.getWidth()).append('x').append(w.getHeight()).append(' ');
			}
		}
		return out.toString().trim();
	}

	static SimDevice device(AppDriver app) throws Exception {
		return DeviceSim.get().device(windows(app).get(0).getCallback().getDevice().getDid());
	}

	@Test
	public void fourChannelsPlayDecodedInSplitsAndPages() throws Exception {
		// the account's NVR "Yard", logged in by its P2P id
		AppDriver app = play(tick(new AppDriver().home(), "Yard", 4));
		// the sub stream (fluent) of each channel: 352x288 on the stand-in
		assertEquals("1:352x288 2:352x288 3:352x288 4:352x288", shown(app));
		app.click("win_select_img_1").settle(2000, 10000);
		assertEquals("1:352x288", shown(app));
		app.click("win_select_img_9").settle(2000, 10000);
		assertEquals("1:352x288 2:352x288 3:352x288 4:352x288 - - - - -", shown(app));
		// one window: a finger drags the window pager to the next page, the next channel
		app.click("win_select_img_1").settle(2000, 10000);
		drag(app, "realplayer_win_pager");
		VideoRenderState w = windows(app).get(0);
		assertEquals(2, w.getCallback().getChannelNo());
		int did = w.getCallback().getDevice().getDid();
		assertTrue(DeviceSim.get().getRealPlayState(did, 1, w.getBufferSize()).ok);
		assertTrue(!DeviceSim.get().getRealPlayState(did, 0, w.getBufferSize()).ok);
		w.setImageData(null);
		app.settle(1000, 5000);
		assertNotNull(w.getImageData());
	}

	/** A finger dragged from the right edge of the view to its left edge. */
	static void drag(AppDriver app, String idName) {
		View v = app.view(idName);
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.9f, y, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, v.getWidth() * (0.9f - 0.08f * i), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() * 0.1f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
		app.settle(3000, 15000);
	}

	/** The P2P camera, logged in by the app, as the device stand-in holds it. */
	static SimDevice frontDoor() {
		return DeviceSim.get().device(frontDoorDid());
	}

	/** The handle the app logged the P2P camera in under. */
	static int frontDoorDid() {
		for (DeviceEntry e : DeviceManager.getInstance().getDevices2()) {
			SimDevice d = DeviceSim.get().device(e.getDid());
			if (d != null && d.address.equals("VSS0001AAAA")) {
				return e.getDid();
			}
		}
		throw new AssertionError("Front door not logged in");
	}

	@Test
	public void channelThatFailsShowsErrorAndReopensWithRefresh() throws Exception {
		// the app re-reads the camera's channel count whenever it refreshes the devices: the camera stops serving
		// its channels 3 and 4 only once the device manager has listed all four and they are ticked
		AppDriver app = tick(new AppDriver().home(), "Front door", 4);
		frontDoor().channels = 2;
		try {
			play(app);
			assertEquals("1:352x288 2:352x288 3:none 4:none", shown(app));
			assertEquals(2, Collections.frequency(app.texts(), "No video on this channel"));
			assertEquals(View.VISIBLE, app.view("realplayer_most_refresh03").getVisibility());
			frontDoor().channels = 4;
			app.click("realplayer_most_refresh03").settle(2000, 10000);
			assertEquals("1:352x288 2:352x288 3:352x288 4:none", shown(app));
			assertEquals(1, Collections.frequency(app.texts(), "No video on this channel"));
		} finally {
			frontDoor().channels = 4;
		}
	}

	@Test
	public void lastChannelsReopenAtNextLiveView() throws Exception {
		AppDriver app = playFrontDoor(3);
		back(app);
		back(app);
		app.click("main_preview").settle(3000, 20000);
		assertEquals(RealPlayerActivity.class, app.activity().getClass());
		assertEquals("1:352x288 2:352x288 3:352x288 -", shown(app));
	}

	static void back(AppDriver app) {
		app.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.settle();
	}

	/** The files a folder gained since the listing before. */
	static List<File> added(String dir, List<File> before) {
		File[] now = new File(dir).listFiles();
		List<File> out = new ArrayList<>(now == null ? Collections.<File>emptyList() : Arrays.asList(now));
		out.removeAll(before);
		return out;
	}

	static List<File> files(String dir) {
		return added(dir, Collections.<File>emptyList());
	}

	@Test
	public void snapshotOfSelectedWindowGoesToAlbum() throws Exception {
		AppDriver app = playFrontDoor(1);
		List<File> before = files(MediaFileManager.getAppPicturesDir());
		app.click("realplayer_menu_layout02");
		assertTrue(app.takeLog().contains("toast Snapshot saved"));
		List<File> photos = added(MediaFileManager.getAppPicturesDir(), before);
		assertEquals(1, photos.size());
		assertTrue(photos.get(0).length() > 0);
	}

	@Test
	public void recordWritesClipOfArrivedFrames() throws Exception {
		AppDriver app = playFrontDoor(1);
		List<File> before = files(MediaFileManager.getAppVideosDir());
		app.click("realplayer_menu_layout01").settle(3000, 10000);
		app.click("realplayer_menu_layout01");
		assertTrue(app.takeLog().contains("toast Recording saved"));
		List<File> clips = added(MediaFileManager.getAppVideosDir(), before);
		assertEquals(1, clips.size());
		assertTrue(clips.get(0).getName().endsWith(".mp4"));
		assertTrue(clips.get(0).length() > 10000);
	}

	@Test
	public void talkSendsMicrophoneAudioToDevice() throws Exception {
		AppDriver app = playFrontDoor(1);
		app.click("realplayer_menu_layout09");
		SimDevice d = device(app);
		assertTrue(d.talking);
		assertTrue(d.talkBytes > 0);
		app.click("realplayer_menu_layout09");
		assertTrue(!d.talking);
	}

	/** A finger on the view for the given time, then lifted. */
	static void press(AppDriver app, String idName, long millis) {
		press(app, app.view(idName), app.view(idName), millis);
	}

	/** A finger on the middle of the target (a view inside the receiver, or the receiver) for the given time, then lifted. */
	static void press(AppDriver app, View receiver, View target, long millis) {
		int[] at = new int[2];
		target.getLocationOnScreen(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		receiver.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		app.settle(millis, millis + 5000);
		receiver.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		app.settle();
	}

	@Test
	public void ptzZoomPresetAndCruiseMoveTheCamera() throws Exception {
		AppDriver app = playFrontDoor(1);
		SimDevice d = device(app);
		app.click("realplayer_menu_layout04").click("realplayer_ptzbtn_zoom");
		press(app, "realplayer_ptzbtn_zoom_u", 1000);
		assertEquals("control 0 4 5 false", d.lastPtzCommand);
		double zoomed = d.ptzState[0].zoom;
		assertTrue(zoomed > 100);
		// a long press on preset 1 offers to save it there
		app.click("realplayer_ptzbtn_preset");
		ViewGroup presets = (ViewGroup) app.view("realplayer_ptzbtn_preset_gl");
		press(app, presets, presets.getChildAt(0), 1500);
		app.click("realplayer_ptzbtn_preset_save");
		assertEquals("setPreset 0 1", d.lastPtzCommand);
		app.settle(2000, 5000);
		// the preset keeps a picture of the next frame
		assertTrue(new File(MediaFileManager.getPtzPicturesDir(), "VSS0001AAAA_1_1.jpeg").length() > 0);
		app.click("realplayer_ptzbtn_zoom");
		press(app, "realplayer_ptzbtn_zoom_d", 1000);
		assertTrue(d.ptzState[0].zoom < zoomed);
		app.click("realplayer_ptzbtn_preset");
		press(app, presets, presets.getChildAt(0), 50);
		assertEquals("callPreset 0 1", d.lastPtzCommand);
		assertEquals(zoomed, d.ptzState[0].zoom, 0.001);
		app.click("realplayer_ptzbtn_crz").click("realplayer_ptzbtn_crz_start");
		assertTrue(d.ptzState[0].cruise);
	}

	/** Taps the view with this id on a popup the activity keeps in the named field. */
	static void tapOnPopup(AppDriver app, String popupField, String idName) throws Exception {
		PopupWindow popup = (PopupWindow) field(app.activity(), popupField);
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id(app, idName)).performClick();
		app.settle(2000, 10000);
	}

	/** One window opens the stream the settings name as default: main (HD), then sub (Fluent). */
	@Test
	public void defaultStreamSettingOpensInOneWindow() throws Exception {
		AppDriver app = new AppDriver().home();
		app.click("main_set").click("set_mian_stream").nav("navigation_setting", false);
		playFrontDoor(app, 1);
		assertEquals("1:704x576", shown(app));
		back(app);
		back(app);
		app.click("main_set").click("set_sub_stream").nav("navigation_setting", false);
		app.click("main_preview").settle(3000, 20000);
		assertEquals("1:352x288", shown(app));
	}

	@Test
	public void streamSwitchAndEncodeSettingsGoToDevice() throws Exception {
		AppDriver app = playFrontDoor(1);
		app.click("realplayer_menu_layout03");
		tapOnPopup(app, "channelPopup", "hd_stream_layout");
		assertEquals("1:704x576", shown(app));
		assertTrue(app.texts().contains("HD"));
		// the encode panel reads the main stream's config: D1, 1024, VBR, quality 3 of the stand-in
		app.click("realplayer_menu_layout05").settle(2000, 10000);
		List<String> texts = app.texts();
		assertEquals(Arrays.asList("D1", "Bit rate", "1024", "Bit rate control", "VBR", "Quality", "Good"),
				texts.subList(texts.indexOf("Resolution") + 1, texts.size()));
		app.click("select_bitratecontrol");
		PopupWindow popup = (PopupWindow) field(app.activity(), "dropdownPopup");
		ListView list = (ListView) popup.getContentView().findViewById(id(app, "lv_resolution"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		app.settle(2000, 10000);
		assertEquals("CBR", ((com.alibaba.fastjson.JSONObject) device(app).getConfig("Encode", 0)).getJSONArray("MainFormat")
				.getJSONObject(0).getJSONObject("Video").getString("BitRateControl"));
		assertTrue(!app.texts().contains("Quality"));
		app.click("realplayer_menu_layout05");
		app.click("realplayer_menu_layout03");
		tapOnPopup(app, "channelPopup", "flu_stream_layout");
		assertEquals("1:352x288", shown(app));
		assertTrue(app.texts().contains("Fluent"));
	}

	/** A channel that has the standard-definition stream offers it in the stream selector, and it plays. */
	@Test
	public void standardDefinitionIsOfferedWhereTheChannelHasIt() throws Exception {
		AppDriver app = new AppDriver();
		// the device library has handed out its first two handles before, so its handles are not the row ids
		DeviceSim.get().addDevice("other 1", new LOGIC_DEVICE_LOGIN_PARAM());
		DeviceSim.get().addDevice("other 2", new LOGIC_DEVICE_LOGIN_PARAM());
		app = play(tick(app.home(), "Yard", 1));
		app.click("realplayer_menu_layout03");
		PopupWindow popup = (PopupWindow) field(app.activity(), "channelPopup");
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(id(app, "sd_stream_layout")).getVisibility());
		tapOnPopup(app, "channelPopup", "sd_stream_layout");
		VideoRenderState w = windows(app).get(0);
		assertTrue(DeviceSim.get().getRealPlayState(w.getCallback().getDevice().getDid(), 0, w.getBufferSize()).ok);
		assertEquals(4, w.getBufferSize());
	}

	/** Back from four windows to one: the old hardware decoder was released and the window gets a new one. */
	@Test
	public void oneWindowAgainGetsANewDecoder() throws Exception {
		AppDriver app = playFrontDoor(1);
		VideoDecoder decoder = (VideoDecoder) field(app.activity(), "decoderMain");
		app.click("win_select_img_4").settle(2000, 10000);
		app.click("win_select_img_1").settle(2000, 10000);
		VideoDecoder now = (VideoDecoder) field(app.activity(), "decoderMain");
		assertTrue(!decoder.isAlive() && now != decoder);
		assertTrue(windows(app).get(0).getFrameListener() == now);
	}

	@Test
	public void alarmOutputSwitchesDeviceOutput() throws Exception {
		AppDriver app = playFrontDoor(1);
		app.click("realplayer_menu_layout06").settle(2000, 10000);
		assertTrue(app.texts().contains("Output 1:"));
		app.click("manual").settle(2000, 10000);
		assertEquals("[{\"Name\":\"AlarmOut1\",\"Mode\":\"1\"}]", String.valueOf(device(app).getConfig("AlarmOut", -1)));
		assertEquals(app.activity().getResources().getColor(R.color.white), ((TextView) app.view("manual_text")).getCurrentTextColor());
		app.click("close").settle(2000, 10000);
		assertEquals("[{\"Name\":\"AlarmOut1\",\"Mode\":\"2\"}]", String.valueOf(device(app).getConfig("AlarmOut", -1)));
		assertEquals(app.activity().getResources().getColor(R.color.white), ((TextView) app.view("close_text")).getCurrentTextColor());
	}

	@Test
	public void soundPlaysChannelAudioAndFavouriteIsKept() throws Exception {
		AppDriver app = playFrontDoor(1);
		final long[] played = new long[1];
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played[0] += data.length);
		app.click("realplayer_menu_layout08").settle(2000, 10000);
		long on = played[0];
		assertTrue(on > 0);
		app.click("realplayer_menu_layout08").settle(2000, 10000);
		long off = played[0];
		app.settle(2000, 5000);
		assertEquals(off, played[0]);
		// add the channel to the first favourites folder; the device manager shows it there
		app.click("realplayer_menu_layout10");
		assertTrue(app.texts().contains("Favorites 01"));
		app.click("OK");
		assertTrue(app.takeLog().contains("toast Added to favourites"));
		back(app);
		app.click("Favourites");
		app.tapRow("Favorites 01");
		List<String> texts = app.texts();
		assertEquals(Arrays.asList("Favorites 01", "Front door", "Channel 1"), texts.subList(texts.indexOf("Favorites 01"), texts.size()));
	}

	/** A finger taps the window pager at the given share of its width and height. */
	static void tap(AppDriver app, float x, float y) {
		View v = app.view("realplayer_win_pager");
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * x, v.getHeight() * y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() * x, v.getHeight() * y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		app.settle();
	}

	@Test
	public void selectCloseAndReopenFromChannelPicker() throws Exception {
		AppDriver app = playFrontDoor(4);
		tap(app, 0.25f, 0.75f); // the window at the bottom left: the third
		assertEquals(3, field(app.activity(), "selectedWindow"));
		app.click("realplayer_control_closeimg");
		assertEquals("- - - -", shown(app));
		for (int ch = 0; ch < 4; ch++) {
			assertTrue(!DeviceSim.get().getRealPlayState(frontDoorDid(), ch, 1).ok);
		}
		// the empty window's add button opens the channel picker; channel 3 comes back in one window
		app.click("addchannel3_activity_mostrealplayer");
		app.tapRow("Front door");
		app.row("Channel 3").findViewById(id(app, "home_devslist_channel_cell_select_img")).performClick();
		app.click("fab_expand_menu_button").click("home_devslist_play_01").settle(3000, 20000);
		assertEquals(RealPlayerActivity.class, app.activity().getClass());
		// live frames, not only the saved thumbnail: the renderer takes their size again after losing it
		windows(app).get(0).getYuvRenderer().stop();
		app.settle(1000, 5000);
		assertEquals("3:352x288", shown(app));
	}
}
