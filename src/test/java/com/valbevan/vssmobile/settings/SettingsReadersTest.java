package com.valbevan.vssmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.playview.RemotePlayerActivity;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

/** Issue 17, job 36: the settings as the live view reads them (sound, save to the system album). */
@RunWith(AppTestRunner.class)
public class SettingsReadersTest {

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View row(AppDriver app, String text) {
		View v = find(app.activity().getWindow().getDecorView(), text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Home → device manager → "Front door" → its first channel → play. */
	private static AppDriver liveView(AppDriver app) {
		app.click("main_device");
		View door = row(app, "Front door");
		AdapterView<?> list = (AdapterView<?>) door.getParent();
		list.performItemClick(door, list.getPositionForView(door), 0);
		app.settle();
		row(app, "Channel 1").findViewById(R.id.home_devslist_channel_cell_select_img).performClick();
		app.settle();
		app.click("fab_expand_menu_button").click("home_devslist_play");
		app.settle(3000, 20000);
		assertEquals(RealPlayerActivity.class, app.activity().getClass());
		return app;
	}

	/** The phone's media store: an inserted picture reads back with its file path. */
	private static ShadowContentResolver gallery() {
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		RoboCursor row = new RoboCursor();
		row.setColumnNames(java.util.Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] {{"/sdcard/Pictures/snapshot.jpg"}});
		resolver.setCursor(row);
		return resolver;
	}

	private static int galleryInserts(ShadowContentResolver resolver) {
		int count = 0;
		for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
			if (insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
				count++;
			}
		}
		return count;
	}

	private static int shown(AppDriver app, String id) {
		return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void soundOnAndSaveToAlbumOnGiveLiveSoundAndGallerySnapshots() {
		AppDriver app = new AppDriver().home().click("main_set").click("setting_toggle_audio");
		SettingsJobsTest.back(app);
		ShadowContentResolver resolver = gallery();
		liveView(app);
		assertEquals(R.drawable.extend_audio_on, shown(app, "realplayer_control_audio_01"));
		app.click("realplayer_menu_layout02");
		assertTrue(app.takeLog().contains("toast Snapshot saved"));
		assertEquals(1, galleryInserts(resolver));
	}

	@Test
	public void soundOffAndSaveToAlbumOffKeepTheLiveViewQuietAndSnapshotsInTheApp() {
		AppDriver app = new AppDriver().home().click("main_set").click("setting_toggle_album");
		SettingsJobsTest.back(app);
		ShadowContentResolver resolver = gallery();
		liveView(app);
		assertEquals(R.drawable.extend_audio_off, shown(app, "realplayer_control_audio_01"));
		app.click("realplayer_menu_layout02");
		assertTrue(app.takeLog().contains("toast Snapshot saved"));
		assertEquals(0, galleryInserts(resolver));
	}

	private static AppDriver nav(AppDriver app, String barId, boolean right) {
		DeviceUINavigationBar bar = (DeviceUINavigationBar) app.view(barId);
		(right ? bar.getBtn_right() : bar.getBtn_left()).performClick();
		return app.settle();
	}

	@Test
	public void vibrateSwitchDecidesWhetherRemoteControlKeysVibrate() {
		// without an account: the NVR, which has a remote, added by its address
		AppDriver app = new AppDriver().launch().click("Agree");
		nav(app, "navigation_activity_cloudview", false);
		app.click("main_device").click("fab_expand_menu_button").click("home_devslist_adddev").click("home_adddevices_type_ip");
		app.type("home_adddevice_ip_ipaddr", "192.168.1.64").type("home_adddevice_ip_port", "8000")
				.type("home_adddevice_ip_username", "admin").type("home_adddevice_ip_passwd", "admin123");
		nav(app, "navigation_adddevices_new", true);
		nav(app, "home_device_manage_navigation", false);
		app.click("main_control");
		nav(app, "navigation_remoteplayer", true);
		View device = row(app, "Device 01");
		AdapterView<?> list = (AdapterView<?>) device.getParent();
		list.performItemClick(device, list.getPositionForView(device), 0);
		app.settle();
		assertEquals(RemotePlayerActivity.class, app.activity().getClass());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		app.click("remoteplayer_up");
		assertTrue(shadowOf(vibrator).isVibrating());
		vibrator.cancel();

		nav(app, "navigation_remoteplayer", false);
		app.click("main_set").click("setting_toggle_vibrator");
		SettingsJobsTest.back(app);
		app.click("main_control");
		assertEquals(RemotePlayerActivity.class, app.activity().getClass());
		app.click("remoteplayer_up");
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
