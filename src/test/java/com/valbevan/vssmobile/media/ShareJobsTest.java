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

import java.util.List;

/** Issue 17, job 35: sharing an event's picture through the share popup. */
@RunWith(AppTestRunner.class)
public class ShareJobsTest {

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static View firstEventRow(AppDriver app) {
		ListView list = (ListView) app.view("event_list_view");
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).getId() == R.id.hsv) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no event row");
	}

	@Test
	public void eventPictureIsSharedToTheChosenApp() {
		AppDriver app = new AppDriver().home().click("main_event");
		// the account's events come from the cloud stand-in's DynamoDB, device by device
		app.settle(3000, 20000);
		firstEventRow(app).findViewById(R.id.button1).performClick();
		app.settle();
		assertTrue(popup().isShowing());
		// Facebook shows whatever AppNameChecker says of the app's label
		View facebook = popup().getContentView().findViewById(R.id.facebook_share);
		assertEquals(View.VISIBLE, facebook.getVisibility());
		facebook.performClick();
		app.settle();
		List<String> log = app.takeLog();
		assertTrue(log.toString(), log.contains("toast Shared"));
		assertFalse(popup().isShowing());
	}
}
