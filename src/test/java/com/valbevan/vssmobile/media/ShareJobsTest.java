/*
 * Checks the share popup on two paths: an event row's share button and the album preview's share
 * button. popup() reads the latest PopupWindow recorded by the Robolectric application shadow, so
 * each check applies to the popup opened just before it. A share counts as done when a Shared
 * toast appears and the popup has closed. The album test reuses LocalAlbumRulesTest to write
 * pictures and tap cells.
 */
package com.valbevan.vssmobile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Sharing an event's picture through the share popup, and an album snapshot. */
@RunWith(AppTestRunner.class)
public class ShareJobsTest {

	static PopupWindow popup() {
		// Returns the most recent popup, which is an earlier one if the click opened none.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static View firstEventRow(AppDriver app) {
		ListView list = (ListView) app.view("event_list_view");
		for (int i = 0; i < list.getChildCount(); i++) {
			// Event rows are the list children whose id is hsv; any other child is skipped.
			if (list.getChildAt(i).getId() == R.id.hsv) {
				return list.getChildAt(i);
			}
		}
		// Fails when no laid-out child is an event row, for example when no events have loaded.
		throw new AssertionError("no event row");
	}

	@Test
	public void eventPictureIsSharedToTheChosenApp() {
		AppDriver app = new AppDriver().home().click("main_event");
		// the account's events come from the cloud stand-in's DynamoDB, device by device
		app.settle(3000, 20000);
		// button1 in the row opens the share popup.
		firstEventRow(app).findViewById(R.id.button1).performClick();
		app.settle();
		assertTrue(popup().isShowing());
		// Facebook shows whatever AppNameChecker says of the app's label
		View facebook = popup().getContentView().findViewById(R.id.facebook_share);
		assertEquals(View.VISIBLE, facebook.getVisibility());
		facebook.performClick();
		app.settle();
		List<String> log = app.takeLog();
		// The whole log is the failure message, so a failure shows what was logged instead.
		assertTrue(log.toString(), log.contains("toast Shared"));
		assertFalse(popup().isShowing());
	}

	@Test
	public void albumSnapshotsAreSharedAndAVideoCoverOffersNoShare() throws Exception {
		AppDriver app = new AppDriver().home();
		String dir = MediaFileManager.getAppPicturesDir();
		LocalAlbumRulesTest.picture(dir, "20261215093000.jpeg");
		LocalAlbumRulesTest.picture(dir, "VCT_VSS-H264-20261214120000.JPEG");
		LocalAlbumRulesTest.picture(dir, "20261213080000.jpeg");
		app.click("main_media");
		// Row 1 is the 2026-12-14 video cover, and its preview hides the share button as
		// INVISIBLE, not GONE.
		LocalAlbumRulesTest.tapCell(app, 1, 0);
		assertEquals(View.INVISIBLE, app.view("localalbums_preview_share").getVisibility());

		// Each pair is a group row holding one snapshot, and the share view to tap: row 0 is
		// 2026-12-15, row 2 is 2026-12-13.
		int[][] cells = {{0, R.id.wechat_share}, {2, R.id.facebook_share}};
		for (int[] cell : cells) {
			app.nav("navigation_localalbums", false);
			LocalAlbumRulesTest.tapCell(app, cell[0], 0);
			assertEquals(View.VISIBLE, app.view("localalbums_preview_share").getVisibility());
			// The reset means the toast read below can only come from this share.
			ShadowToast.reset();
			app.click("localalbums_preview_share");
			popup().getContentView().findViewById(cell[1]).performClick();
			app.settle();
			// String.valueOf turns a missing toast into the text null, so the assertion fails
			// instead of throwing.
			assertEquals("Shared", String.valueOf(ShadowToast.getTextOfLatestToast()));
			assertFalse(popup().isShowing());
		}
	}
}
