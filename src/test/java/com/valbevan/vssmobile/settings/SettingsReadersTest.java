/*
 * Checks that the sound and album switches on the settings screen change what the live view does:
 * the audio icon it shows and whether a snapshot lands in the phone's media store. It also checks
 * that the vibrate switch decides whether a remote control key vibrates. Each test flips one
 * switch and goes back; the other switches keep their starting values. Compared side by side, the
 * first two tests show that sound starts off and saving to the album starts on.
 */
package com.valbevan.vssmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.live.LiveViewJobsTest;
import com.valbevan.vssmobile.playview.RemotePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

/** The settings as the live view reads them (sound, save to the system album). */
@RunWith(AppTestRunner.class)
public class SettingsReadersTest {

	/** The phone's media store: an inserted picture reads back with its file path. */
	private static ShadowContentResolver gallery() {
		// setCursor makes every query on the resolver return this one-row cursor, so the app's
		// lookup of an inserted picture finds a file path.
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		RoboCursor row = new RoboCursor();
		row.setColumnNames(java.util.Arrays.asList(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] {{"/sdcard/Pictures/snapshot.jpg"}});
		resolver.setCursor(row);
		return resolver;
	}

	/**
	 * Only inserts under the external images URI count; other inserts made while the test runs are
	 * ignored.
	 */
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
		// Both live tests start playback the same way, so the only difference between them is the
		// switch flipped.
		LiveViewJobsTest.playFrontDoor(app, 1);
		assertEquals(R.drawable.extend_audio_on, shown(app, "realplayer_control_audio_01"));
		// This menu item takes the snapshot; the toast shows up whichever album setting is on, so
		// only the insert count tells the two cases apart.
		app.click("realplayer_menu_layout02");
		assertTrue(app.takeLog().contains("toast Snapshot saved"));
		assertEquals(1, galleryInserts(resolver));
	}

	@Test
	public void soundOffAndSaveToAlbumOffKeepTheLiveViewQuietAndSnapshotsInTheApp() {
		AppDriver app = new AppDriver().home().click("main_set").click("setting_toggle_album");
		SettingsJobsTest.back(app);
		ShadowContentResolver resolver = gallery();
		LiveViewJobsTest.playFrontDoor(app, 1);
		assertEquals(R.drawable.extend_audio_off, shown(app, "realplayer_control_audio_01"));
		app.click("realplayer_menu_layout02");
		assertTrue(app.takeLog().contains("toast Snapshot saved"));
		assertEquals(0, galleryInserts(resolver));
	}

	@Test
	public void vibrateSwitchDecidesWhetherRemoteControlKeysVibrate() {
		// without an account: the NVR, which has a remote, added by its address
		AppDriver app = new AppDriver().nvrAddedByAddress();
		app.nav("home_device_manage_navigation", false);
		app.click("main_control");
		app.nav("navigation_remoteplayer", true);
		// Tapping the device row opens the remote control screen for that NVR.
		app.tapRow("Device 01");
		assertEquals(RemotePlayerActivity.class, app.activity().getClass());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		app.click("remoteplayer_up");
		assertTrue(shadowOf(vibrator).isVibrating());
		// Cancelling the vibration here means the later isVibrating check reflects only the key
		// press made after the switch is turned off.
		vibrator.cancel();

		app.nav("navigation_remoteplayer", false);
		app.click("main_set").click("setting_toggle_vibrator");
		SettingsJobsTest.back(app);
		app.click("main_control");
		assertEquals(RemotePlayerActivity.class, app.activity().getClass());
		app.click("remoteplayer_up");
		// With the vibrate switch turned off, the same key press leaves the vibrator idle.
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
