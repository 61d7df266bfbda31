package com.valbevan.vssmobile.live;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.valbevan.stubs.devicelib.SimDevice;
import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.utils.ResolutionMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The rules the live view jobs rest on (resolution names, bit rate choices, window grid). */
@RunWith(AppTestRunner.class)
public class LiveRulesTest {

	@Before
	@After
	public void freshProcess() {
		FreshProcess.start();
	}

	/** The encode panel names the device's size by the video standard and offers the bit rates inside the device's range. */
	@Test
	public void resolutionNamesAndBitRateChoices() {
		assertEquals("D1", ResolutionMap.getResolutionName("PAL", 704, 576));
		assertEquals("D1", ResolutionMap.getResolutionName("NTSC", 704, 480));
		assertEquals("CIF", ResolutionMap.getResolutionName("PAL", 352, 288));
		assertNull(ResolutionMap.getResolutionName("PAL", 704, 480));
		assertEquals("1920*1080", ResolutionMap.getResolution("PAL", "1080P"));
		assertEquals("352*240", ResolutionMap.getResolution("NTSC", "CIF"));
		assertArrayEquals(new int[]{256, 320, 384, 448, 512, 640, 768, 896, 1024, 1280, 1536, 1792, 2048},
				ResolutionMap.getBitRateRange(256, 2048));
		assertArrayEquals(new int[]{128, 160, 192, 224, 256, 320, 384, 448, 512, 640, 768, 896},
				ResolutionMap.getBitRateRange(100, 1000));
		// a range upside down gives the whole table
		assertEquals(32, ResolutionMap.getBitRateRange(100, 50).length);
	}

	/** Two channels open in the 4-window grid: two windows play, two wait with their add buttons. */
	@Test
	public void twoChannelsOpenFourWindows() throws Exception {
		AppDriver app = LiveViewJobsTest.playFrontDoor(2);
		assertEquals(4, LiveViewJobsTest.field(app.activity(), "windowCount"));
		assertEquals("1:352x288 2:352x288 - -", LiveViewJobsTest.shown(app));
		assertEquals(View.GONE, app.view("addchannel2_activity_mostrealplayer").getVisibility());
		assertEquals(View.VISIBLE, app.view("addchannel3_activity_mostrealplayer").getVisibility());
		assertEquals(View.VISIBLE, app.view("addchannel4_activity_mostrealplayer").getVisibility());
	}

	/** A camera that refuses talk: the app says so, stops the talk and sends no audio. */
	@Test
	public void talkRefusedByCameraShowsFailure() throws Exception {
		AppDriver app = LiveViewJobsTest.playFrontDoor(1);
		SimDevice d = LiveViewJobsTest.frontDoor();
		d.talk = false;
		long sent = d.talkBytes;
		try {
			app.click("realplayer_menu_layout09").settle(3000, 10000);
			assertTrue(app.takeLog().contains("toast Could not start talk"));
			assertFalse((Boolean) LiveViewJobsTest.field(app.activity(), "talking"));
			assertFalse(d.talking);
			assertEquals(sent, d.talkBytes);
		} finally {
			d.talk = true;
		}
	}

	/** Without the storage permission the snapshot asks for it; the user refuses: a tip, no picture. */
	@Test
	public void snapshotRefusedWithoutStoragePermission() throws Exception {
		AppDriver app = LiveViewJobsTest.playFrontDoor(1);
		ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
		shadowApp.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		List<File> before = LiveViewJobsTest.files(MediaFileManager.getAppPicturesDir());
		app.view("realplayer_menu_layout02").performClick();
		Intent asked = shadowApp.getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
		// the user taps "Deny" on the system's dialog
		app.activity().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		app.settle(2000, 5000);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.permission_denied_tip), String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, LiveViewJobsTest.added(MediaFileManager.getAppPicturesDir(), before).size());
	}
}
