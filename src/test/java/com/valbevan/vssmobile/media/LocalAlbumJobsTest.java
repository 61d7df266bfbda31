/*
 * Drives the local album from the home screen through AppDriver. Each test writes media files into
 * the app's picture or video folder before main_media is tapped, so the album lists them when it
 * opens. The first test writes two snapshots and checks that they form two date groups, newest
 * first. It then opens the older one in the preview pager, saves a copy to the public Downloads
 * folder and deletes it. The second test leaves a 64-byte recording, opens its cover and checks
 * that its play button starts PlayVideoActivity on that file's path.
 */
package com.valbevan.vssmobile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.view.MyZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The local album from the home screen, and playing a recording from it. */
@RunWith(AppTestRunner.class)
public class LocalAlbumJobsTest {

	/** A picture as MediaFileManager.savePhoto names it (yyyyMMddHHmmss.jpeg). */
	private static File snapshot(String stamp) throws Exception {
		// Delegates to LocalAlbumRulesTest.picture, which writes a real 64x48 JPEG rather than
		// empty bytes; stamp 20261215093000 gives 20261215093000.jpeg.
		return LocalAlbumRulesTest.picture(MediaFileManager.getAppPicturesDir(), stamp + ".jpeg");
	}

	@Test
	public void albumGroupsSnapshotsByDatePreviewsSavesToDownloadsAndDeletes() throws Exception {
		AppDriver app = new AppDriver().home();
		File older = snapshot("20261213080000");
		File newer = snapshot("20261215093000");
		app.click("main_media");
		assertEquals("LocalAlbumsActivity", app.activity().getClass().getSimpleName());
		// Two snapshots on different days make two rows, one per date group.
		assertEquals(2, LocalAlbumRulesTest.albums(app).getItemCount());
		// Group 0 is the newer day: 20261215093000 yields key 2026-12-15, so groups run newest
		// first.
		assertEquals("2026-12-15", LocalAlbumRulesTest.albums(app).getGroupKey(0));
		assertEquals("2026-12-13", LocalAlbumRulesTest.albums(app).getGroupKey(1));

		// Row 1, cell 0 is the older snapshot, the only picture of 2026-12-13.
		LocalAlbumRulesTest.tapCell(app, 1, 0);
		assertEquals(View.VISIBLE, app.view("localalbums_preview").getVisibility());
		ViewPager pager = (ViewPager) app.view("localalbums_pager");
		// The preview opens on the tapped picture, which is item 1 of the pager.
		assertEquals(1, pager.getCurrentItem());
		// Only pages the pager has already built are its children, so this checks those pages, not
		// every item.
		for (int i = 0; i < pager.getChildCount(); i++) {
			// snapshots can be zoomed (video covers cannot)
			assertTrue(((MyZoomImageView) pager.getChildAt(i).findViewById(com.valbevan.vssmobile.R.id.image)).getZoom());
		}

		app.click("localalbums_preview_save");
		// The copy keeps the source file's name in the public Downloads folder.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), older.getName());
		assertTrue(copy.isFile());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast the application sent is a media-scanner scan request.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());

		// Delete asks for confirmation; OK removes only the previewed file, leaving one date
		// group.
		app.click("localalbums_preview_delete").click("OK");
		assertFalse(older.exists());
		assertTrue(newer.exists());
		assertEquals(1, LocalAlbumRulesTest.albums(app).getItemCount());
	}

	@Test
	public void recordingShowsItsCoverAndPlaysInPlayVideo() throws Exception {
		// a recording as MediaFileManager.startRecording names it, left by an earlier run
		File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("videos"), "VSS-H264-20261215100000.mp4");
		// Sixty-four zero bytes are enough: the album lists the file by its name, and the player
		// is checked only for its path and playing state.
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[64]);
		}
		AppDriver app = new AppDriver().home().click("main_media");
		// The recording alone forms one group, so its cover is cell 0 of row 0.
		assertEquals(1, LocalAlbumRulesTest.albums(app).getItemCount());
		LocalAlbumRulesTest.tapCell(app, 0, 0);
		ViewPager pager = (ViewPager) app.view("localalbums_pager");
		View play = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i).findViewById(com.valbevan.vssmobile.R.id.play);
			// Pages are matched by the play view's tag, which carries the cover name, VCT_ plus
			// the recording's base name.
			if (String.valueOf(page.getTag()).contains("VCT_VSS-H264-20261215100000")) {
				play = page;
			}
		}
		// If no page matched, play stays null and this line throws.
		assertEquals(View.VISIBLE, play.getVisibility());
		// A video cover's image cannot be zoomed, unlike a snapshot's.
		assertFalse(((MyZoomImageView) ((View) play.getParent()).findViewById(com.valbevan.vssmobile.R.id.image)).getZoom());
		play.performClick();
		app.settle();
		assertEquals(PlayVideoActivity.class, app.activity().getClass());
		// The activity gets the recording's absolute path in the Path extra, and its VideoView is
		// given that same path.
		assertEquals(video.getAbsolutePath(), app.activity().getIntent().getStringExtra("Path"));
		VideoView player = (VideoView) app.view("playvideo_videoview");
		assertEquals(video.getAbsolutePath(), shadowOf(player).getVideoPath());
		assertTrue(player.isPlaying());
	}
}
