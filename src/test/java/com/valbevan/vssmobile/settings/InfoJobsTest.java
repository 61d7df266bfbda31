/*
 * Checks the help pages, the about screen, the privacy policy link and the update check by driving
 * the app through AppDriver from launch or from the home screen. Results are read from the
 * activity class, view visibility, navigation bar titles, the drawable resource id behind an
 * ImageView, and the driver's log of toasts and started intents. The update tests publish a
 * version on the CloudServer stub before the home screen starts, so the check sees it. They then
 * open fresh AppDriver instances to see whether a later launch offers the update again after the
 * first run accepted or declined it.
 */
package com.valbevan.vssmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbevan.stubs.cloud.CloudServer;
import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.more.HelpActivity;
import com.valbevan.vssmobile.more.VersionActivity;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Help pages, the about screen, the privacy policy link and the update check. */
@RunWith(AppTestRunner.class)
public class InfoJobsTest {

	/**
	 * Robolectric records which resource an ImageView's drawable was built from, so pages are
	 * matched against R.drawable constants instead of comparing pixels.
	 */
	private static int shown(AppDriver app, String id) {
		return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only HelpActivity has the navigation_help bar; any other activity is looked up under
	 * navigation_version. That includes the VersionActivity reached from the privacy policy link.
	 */
	private static String title(AppDriver app) {
		return ((DeviceUINavigationBar) app.view("navigation_" + (app.activity() instanceof HelpActivity ? "help" : "version"))).getStrTitle();
	}

	@Test
	public void helpShowsThePagesOfEachTopic() {
		AppDriver app = new AppDriver().home().click("main_set").click("linearlayout_set_help");
		assertEquals(HelpActivity.class, app.activity().getClass());
		// A topic tap swaps the topic list (help_sv_title) for the detail scroll view, which shows
		// up to two page images.
		app.click("help_realplayer");
		assertEquals(View.VISIBLE, app.view("help_sv_dateil").getVisibility());
		assertEquals(R.drawable.help_realplayer_en_frist, shown(app, "help_im"));
		assertEquals(R.drawable.help_realplayer_en_second, shown(app, "help_im2"));
		// Back from a topic detail returns to the topic list on the same activity instead of
		// leaving help.
		SettingsJobsTest.back(app);
		assertEquals(View.VISIBLE, app.view("help_sv_title").getVisibility());
		app.click("help_backplayer");
		assertEquals(R.drawable.help_backplayer_en, shown(app, "help_im"));
		// The playback topic has a single page, so the second image view is hidden rather than
		// left showing the previous topic's page.
		assertEquals(View.GONE, app.view("help_im2").getVisibility());
	}

	@Test
	public void aboutShowsVersionServiceInfoAndSevenTapsShowTheDeviceList() {
		AppDriver app = new AppDriver().home().click("main_set").click("linearlayout_set_about");
		assertEquals(VersionActivity.class, app.activity().getClass());
		assertTrue(app.texts().contains("Vss Mobile V1.0"));
		app.click("about_service_information");
		assertEquals("Service information", title(app));
		assertTrue(app.texts().toString(), app.texts().contains("P2P version:2.0.0-sim\nServer:localhost"));
		ListView devices = (ListView) app.view("hidden");
		assertEquals(View.GONE, devices.getVisibility());
		View panel = app.view("about_bottom");
		// Each pass sends a down and an up with the same timestamp at the same spot, a quick tap.
		// Seven of them open the hidden device list, and settle runs afterwards so the change is
		// drawn.
		for (int i = 0; i < 7; i++) {
			long now = SystemClock.uptimeMillis();
			panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
			panel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		app.settle();
		assertEquals(View.VISIBLE, devices.getVisibility());
		assertEquals(2, devices.getAdapter().getCount());

		// Back from service information stays on VersionActivity and restores the About title; the
		// privacy policy then opens on the same screen.
		SettingsJobsTest.back(app);
		assertEquals("About", title(app));
		app.click("about_privacy_policy");
		assertEquals("Privacy policy", title(app));
		assertEquals(View.VISIBLE, app.view("privacy_policy_text").getVisibility());
	}

	@Test
	public void privacyPolicyLinkOnFirstStartOpensThePolicyText() {
		AppDriver app = new AppDriver().launch();
		TextView content = (TextView) app.view("privacy_policy_content1");
		// getSpans collects the clickable links in the first paragraph. Calling onClick on the
		// first one runs the link's action without working out where its text is drawn.
		ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class);
		links[0].onClick(content);
		app.settle();
		assertEquals(VersionActivity.class, app.activity().getClass());
		assertEquals("Privacy policy", title(app));
		assertEquals(View.VISIBLE, app.view("privacy_policy_text").getVisibility());
		SettingsJobsTest.back(app);
		// Back from the policy text returns to the start screen's privacy activity, matched by
		// simple name.
		assertEquals("PrivacyPolicyActivity", app.activity().getClass().getSimpleName());
	}

	/** The phone has the Play store. */
	private static void playStore() {
		// The Play store is registered for the market intent, package and all, so the package
		// manager resolves the intent the update button sends.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valbevan.vssmobile"));
		market.setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.vending";
		info.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, info);
	}

	@Test
	public void newerVersionOnTheServerIsOfferedOnceAtHomeAndOpensTheStore() {
		AppDriver app = new AppDriver();
		// Publishing before home() means the home screen's version check already sees a newer
		// version when it starts.
		CloudServer.publishAppVersion("com.valbevan.vssmobile0", 2);
		playStore();
		app.home();
		assertTrue(app.texts().toString(), app.texts().contains("Vss Mobile V.2 is available. Update now?"));
		app.click("update");
		List<String> log = app.takeLog();
		// The update click must end with an intent carrying the market details URI addressed to
		// the store package.
		assertTrue(log.toString(), log.get(log.size() - 1).contains("dat=market://details") && log.get(log.size() - 1).contains("pkg=com.android.vending"));

		// the next start of the home screen does not ask again; the about screen's check does
		AppDriver next = new AppDriver();
		CloudServer.publishAppVersion("com.valbevan.vssmobile0", 2);
		next.launch();
		assertFalse(next.texts().contains("Vss Mobile V.2 is available. Update now?"));
		next.click("main_set").click("linearlayout_set_about").click("about_update_version");
		assertTrue(next.texts().contains("Vss Mobile V.2 is available. Update now?"));
	}

	@Test
	public void sameVersionOnTheServerIsTheLatest() {
		AppDriver app = new AppDriver().home();
		assertFalse(app.texts().contains("Vss Mobile V.1 is available. Update now?"));
		app.click("main_set").click("linearlayout_set_about").click("about_update_version");
		assertTrue(app.takeLog().contains("toast This is the latest version"));
	}

	@Test
	public void anOlderServerVersionLeavesTheReminderOffTheSameVersionRearmsIt() {
		AppDriver app = new AppDriver();
		CloudServer.publishAppVersion("com.valbevan.vssmobile0", 2);
		// Cancel declines the home screen's offer. Version 0 is then published, so the about check
		// that follows has nothing newer to offer.
		app.home().click("cancel");
		CloudServer.publishAppVersion("com.valbevan.vssmobile0", 0);
		app.click("main_set").click("linearlayout_set_about").click("about_update_version");
		assertTrue(app.takeLog().contains("toast This is the latest version"));

		AppDriver next = new AppDriver();
		CloudServer.publishAppVersion("com.valbevan.vssmobile0", 2);
		next.launch();
		assertFalse(next.texts().contains("Vss Mobile V.2 is available. Update now?"));
		// With version 1, the about check again finds nothing newer. By the test's name, that
		// check is what lets the third launch offer version 2 again.
		CloudServer.publishAppVersion("com.valbevan.vssmobile0", 1);
		next.click("main_set").click("linearlayout_set_about").click("about_update_version");
		assertTrue(next.takeLog().contains("toast This is the latest version"));

		AppDriver third = new AppDriver();
		CloudServer.publishAppVersion("com.valbevan.vssmobile0", 2);
		third.launch();
		if (!third.texts().contains("Vss Mobile V.2 is available. Update now?")) {
			// the start screen's version query may answer after the home screen started: the
			// home screen checks again each time it comes back
			SettingsJobsTest.back(third.click("main_set"));
		}
		assertTrue(third.texts().contains("Vss Mobile V.2 is available. Update now?"));
	}
}
