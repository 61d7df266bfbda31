/*
 * Checks the album's rules on files written straight into the picture and video folders: grouping
 * by the date in each name, select-mode deletion, and removing a recording through its cover. The
 * helpers picture, albums and tapCell are also used by LocalAlbumJobsTest and ShareJobsTest.
 * tapCell finds the grid of a date row, builds the cell from the grid's adapter, fires an item
 * click as a tap would, then settles the app. Tests that write pictures after home() do so before
 * tapping main_media, so the album sees them when it opens.
 */
package com.valbevan.vssmobile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.medianews.adapter.AlbumListAdapter;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The album's date grouping, select-mode delete and a recording deleted with its cover. */
@RunWith(AppTestRunner.class)
public class LocalAlbumRulesTest {

	/** A small JPEG picture written as this file. */
	static File picture(String dir, String name) throws Exception {
		File file = new File(dir, name);
		// A 64x48 ARGB bitmap is compressed at quality 90. The name is used as given, so a cover
		// named with .JPEG works too.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static AlbumListAdapter albums(AppDriver app) {
		// The album list's adapter; each of its items is one date group.
		return (AlbumListAdapter) ((RecyclerView) app.view("localalbums_list")).getAdapter();
	}

	private static GridView grid(AppDriver app, int row) {
		RecyclerView list = (RecyclerView) app.view("localalbums_list");
		// findViewByPosition returns null for a row that is not laid out, so the row must be on
		// screen.
		return (GridView) list.getLayoutManager().findViewByPosition(row).findViewById(R.id.localalbum_gv);
	}

	/** Taps the cell at index in the date group at row, as the user taps a thumbnail. */
	static void tapCell(AppDriver app, int row, int index) {
		GridView grid = grid(app, row);
		// A fresh cell view from the adapter serves as the clicked view; the position and the id
		// are both index.
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		app.settle();
	}

	@Test
	public void snapshotsAndVideoCoversAreGroupedByTheirDateNewestFirst() throws Exception {
		AppDriver app = new AppDriver().home();
		String dir = MediaFileManager.getAppPicturesDir();
		picture(dir, "20261213080000.jpeg");
		picture(dir, "20261215093000.jpeg");
		// The cover name carries the recording's stamp 20261214120000, so it joins the 2026-12-14
		// group with 20261214070000.jpeg.
		picture(dir, "VCT_VSS-H264-20261214120000.JPEG");
		picture(dir, "20261214070000.jpeg");
		app.click("main_media");
		// Four files on three dates give three groups.
		assertEquals(3, albums(app).getItemCount());
		assertEquals("2026-12-15", albums(app).getGroupKey(0));
		assertEquals("2026-12-14", albums(app).getGroupKey(1));
		assertEquals("2026-12-13", albums(app).getGroupKey(2));
		GridView day = grid(app, 1);
		// The 2026-12-14 group holds the cover and the 07:00 snapshot.
		assertEquals(2, day.getAdapter().getCount());
		// the cover (12:00) comes before the snapshot (07:00) and shows the video tag
		assertEquals(View.VISIBLE, day.getAdapter().getView(0, null, day).findViewById(R.id.iv_message_item_layout_ivtag).getVisibility());
		assertEquals(View.GONE, day.getAdapter().getView(1, null, day).findViewById(R.id.iv_message_item_layout_ivtag).getVisibility());
	}

	@Test
	public void selectModeDeletesTheChosenItemsAndAsksForAChoiceFirst() throws Exception {
		AppDriver app = new AppDriver().home();
		String dir = MediaFileManager.getAppPicturesDir();
		File a = picture(dir, "20261215093000.jpeg");
		File b = picture(dir, "20261215080000.jpeg");
		File c = picture(dir, "20261214080000.jpeg");
		app.click("main_media");
		((DeviceUINavigationBar) app.view("navigation_localalbums")).getBtn_right().performClick();
		app.settle();
		assertEquals(View.VISIBLE, app.view("localalbums_delete_bar").getVisibility());
		// Deleting with nothing chosen shows a prompt and deletes nothing.
		app.click("localalbums_delete_bar");
		assertTrue(app.texts().contains("Please select a file first"));
		app.click("OK");

		// Row 0 is 2026-12-15, with a (09:30) before b (08:00); row 1 holds only c.
		tapCell(app, 0, 0);
		tapCell(app, 1, 0);
		app.click("localalbums_delete_bar").click("OK");
		assertFalse(a.exists());
		assertTrue(b.exists());
		assertFalse(c.exists());
		// With a and c gone only b is left, so one group remains, and the delete bar hides once
		// the delete is done.
		assertEquals(1, albums(app).getItemCount());
		assertEquals(View.GONE, app.view("localalbums_delete_bar").getVisibility());
	}

	@Test
	public void deletingAVideoCoverDeletesItsRecording() throws Exception {
		// No cover picture is written here, yet the album shows the recording as cell 0 of row 0.
		File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("videos"), "VSS-H264-20261215100000.mp4");
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[64]);
		}
		AppDriver app = new AppDriver().home().click("main_media");
		tapCell(app, 0, 0);
		app.click("localalbums_preview_delete").click("OK");
		// Deleting the cover from the preview removes the mp4 it stands for.
		assertFalse(video.exists());
		assertEquals(0, albums(app).getItemCount());
		// With no groups left, the empty view shows.
		assertEquals(View.VISIBLE, app.view("localalbums_empty").getVisibility());
	}
}
