/*
 * Runs each account job end to end through AppDriver, starting every test from fresh(), which
 * clears the app's statics with FreshProcess before making a new driver. Each test checks what the
 * screen shows or toasts and what the job leaves behind in the app's databases, preferences,
 * AppConfig or the cloud server's records. The helpers at the end read strings, the latest toast
 * and a text view's text, map file-provider uris to files and write test images. AccountRulesTest
 * imports these helpers statically.
 */
package com.valbevan.vssmobile.account;

import com.valbevan.stubs.cloud.CloudServer;
import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.CloudregisterActivity;
import com.valbevan.vssmobile.CloudviewActivity;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.events.EventJobsTest;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.more.ModifyPasswordActivity;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.push.PushUtil;
import com.valbevan.vssmobile.sync.CountryCodeActivity;
import com.valbevan.vssmobile.sync.LogoutActivity;
import com.valbevan.vssmobile.sync.RecoveryPswd;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The account jobs, each from the launcher as a user runs it. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	@Test
	public void loginReachesHomeWithTheAccountsDevices() {
		// The test relies on fresh().home() ending on MainActivity with the AppDriver.USER account
		// logged in.
		AppDriver app = fresh().home();
		assertEquals(MainActivity.class, app.activity().getClass());
		assertTrue(app.texts().contains(AppDriver.USER));
		List<String> uuids = new ArrayList<>();
		// The devices are read from the app's own database, so this checks that the login stored
		// the account's devices, not only what the screen shows.
		for (DeviceEntry e : P2pDeviceDatabase.getInstance(app.activity()).getDevices()) {
			uuids.add(e.getUuid());
		}
		// Passing uuids.toString() as the message prints the stored ids when either expected one
		// is missing.
		assertTrue(uuids.toString(), uuids.contains("VSS0001AAAA") && uuids.contains("VSS0003CCCC"));
		// Slot 1 of the stored credentials holds the user name at index 0; the password tests
		// below read the password at index 1.
		assertEquals(AppDriver.USER, AppInfoDBManager.getInstance(app.activity()).getP2pCredentials(1)[0]);
	}

	/** stubs/data/signin.json: QQ holds "Lin Qiao" on this phone, Facebook no account. */
	@Test
	public void thirdPartyLoginReachesHomeWithItsIconAndLogsInByItselfAtTheNextStart() {
		// The first sign-in service has no account on this phone, so the login must fail with the
		// error toast, stay on the login form and store no credentials.
		AppDriver app = fresh().launch().click("Agree").click("facebook_activity_cloudview");
		assertEquals(str(R.string.home_login_error), toast());
		assertEquals(CloudviewActivity.class, app.activity().getClass());
		assertNull(AppInfoDBManager.getInstance(app.activity()).getP2pCredentials(1));

		app.click("qq_activity_cloudview");
		assertEquals(MainActivity.class, app.activity().getClass());
		assertTrue(app.texts().contains("Lin Qiao"));
		// The avatar must be a decoded bitmap 96 pixels wide, and the cast fails if the head shows
		// any other kind of drawable.
		assertEquals(96, ((BitmapDrawable) ((ImageView) app.view("main_head")).getDrawable()).getBitmap().getWidth());

		// The second launch clicks neither Agree nor a login button and must still land on home,
		// so both the consent and the third-party login are taken from what the first start
		// stored.
		app = AppDriver.nextStart().launch();
		assertEquals(MainActivity.class, app.activity().getClass());
		assertTrue(app.texts().contains("Lin Qiao"));
		assertEquals(96, ((BitmapDrawable) ((ImageView) app.view("main_head")).getDrawable()).getBitmap().getWidth());
		// A non-empty session token shows the start logged in against the cloud again, not just
		// that it showed the stored nickname.
		assertTrue(AppConfig.token.length() > 0);
	}

	@Test
	public void passwordChangedElsewhereAsksToLogInAgain() {
		AppDriver app = fresh().home();
		// another phone changes the password of the account
		assertTrue(RemoteApi.uploadPassword(AppConfig.token, AppDriver.PASSWORD, "changed99").contains("\"state\":0"));
		app.click("main_head");
		app.activity().finish();
		// The screen is read only after settle(), once the return to home has been processed.
		app.settle();
		assertTrue(app.texts().contains(str(R.string.password_error)));
		// Logging in again must leave the user name filled in on the login form but remove the
		// stored credentials.
		app.click("relogin");
		assertEquals(CloudviewActivity.class, app.activity().getClass());
		assertEquals(AppDriver.USER, text(app, "edittext_username_activity_cloudview"));
		assertNull(AppInfoDBManager.getInstance(app.activity()).getP2pCredentials(1));
	}

	@Test
	public void registerFromHomeThenLogIn() {
		AppDriver app = fresh().launch().click("Agree");
		((DeviceUINavigationBar) app.view("navigation_activity_cloudview")).getBtn_left().performClick();
		app.settle().click("main_register");
		assertEquals(CloudregisterActivity.class, app.activity().getClass());
		app.type("edittext_username_activity_cloudregister", "newbie")
				.type("edittext_email_activity_cloudregister", "newbie@example.com")
				.type("edittext_password_activity_cloudregister", "pw12345")
				.type("edittext_confirm_password_activity_cloudregister", "pw12345")
				.click("register_activity_cloudregister");
		// After registering, the test logs in with the new name and password, which shows the
		// cloud kept the account.
		assertEquals(str(R.string.sync_register_success), toast());
		app.click("main_login").type("edittext_username_activity_cloudview", "newbie")
				.type("edittext_password_activity_cloudview", "pw12345").click("login_activity_cloudview");
		assertEquals(MainActivity.class, app.activity().getClass());
		assertTrue(app.texts().contains("newbie"));
	}

	@Test
	public void forgotPasswordSendsTheMail() {
		AppDriver app = fresh().launch().click("Agree").click("forget_activity_cloudview");
		assertEquals(RecoveryPswd.class, app.activity().getClass());
		// The recovery form takes the account's user name in its e_mail field and must report the
		// mail as sent.
		app.type("e_mail", AppDriver.USER).click("re_pswd");
		assertTrue(app.texts().contains(str(R.string.pswd_back_success)));
	}

	@Test
	public void countryPickStoresTheRegionsServers() {
		AppDriver app = fresh().launch().click("Agree");
		// Before any pick the country row is empty.
		assertEquals("", text(app, "country_name_activity_cloudview"));
		app.click("country_activity_cloudview");
		assertEquals(CountryCodeActivity.class, app.activity().getClass());
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("China", "Germany", "United States")));
		// settle() lets the filtered adapter update before its count is read, and only one row may
		// match.
		app.type("filter_edit", "Ger").settle();
		ListView list = (ListView) app.view("country_lvcountry");
		assertEquals(1, list.getAdapter().getCount());
		app.tapRow("Germany");
		assertEquals(CloudviewActivity.class, app.activity().getClass());
		assertEquals("Germany", text(app, "country_name_activity_cloudview"));
		// A pick is stored in the COUNTRY preferences: the dialling code, the name and the
		// region's two server addresses.
		SharedPreferences country = app.activity().getSharedPreferences("COUNTRY", 0);
		assertEquals("+49", country.getString("ac", ""));
		assertEquals("Germany", country.getString("cn_name", ""));
		assertEquals("http://eu.portal.example", country.getString("web_info", ""));
		assertEquals("http://eu.cms.portal.example:9601", country.getString("reg_info", ""));

		// a second pick replaces both; Back from the picker leaves the row as it was
		app.click("country_activity_cloudview").tapRow("United States");
		assertEquals("United States", text(app, "country_name_activity_cloudview"));
		assertEquals("http://us.portal.example", country.getString("web_info", ""));
		// Leaving the picker through its navigation bar without picking must keep the previous
		// country.
		app.click("country_activity_cloudview").nav("navigation_countrycode", false);
		assertEquals(CloudviewActivity.class, app.activity().getClass());
		assertEquals("United States", text(app, "country_name_activity_cloudview"));
	}

	@Test
	public void logoutReturnsToLoginAndClearsTheAccount() {
		AppDriver app = fresh();
		// A push token is set before home() so the login's device sync has a token to register the
		// devices for.
		EventJobsTest.newToken("fcm-token-1");
		app.home();
		// the login's device sync registers the devices for the token as PushUtil does here, unless the
		// sync's reply comes before the login has stored its session token (then the cloud refuses it)
		PushUtil.registerOrUnRegister2(java.util.Arrays.asList("VSS0001AAAA", "VSS0003CCCC"), 0, app.activity());
		// Both devices must be registered for the token before logout, so the zero count at the
		// end can only come from the logout itself.
		assertEquals(2, registrations(app, "fcm-token-1", 2));
		app.click("main_head");
		assertEquals(LogoutActivity.class, app.activity().getClass());
		app.click("tv_logout_activity_logout").click(str(R.string.alertOK));
		assertEquals(CloudviewActivity.class, app.activity().getClass());
		assertNull(AppInfoDBManager.getInstance(app.activity()).getP2pCredentials(1));
		assertTrue(P2pDeviceDatabase.getInstance(app.activity()).getDevices().isEmpty());
		assertEquals("", AppConfig.token);
		// Logout must remove every registration for the token.
		assertEquals(0, registrations(app, "fcm-token-1", 0));
	}

	/** The account's devices registered for the push token, once the app's background posts have had up to 20 s to reach n. */
	private static int registrations(AppDriver app, String pushtoken, int n) {
		// Polls up to 100 times with settle(200, 200) in between so the app's posts can run. The
		// final count is returned even if n was never reached, so the caller's assertEquals
		// reports the actual number.
		for (int i = 0; i < 100 && CloudServer.pushRegistration(pushtoken, AppDriver.USER).size() != n; i++) {
			app.settle(200, 200);
		}
		return CloudServer.pushRegistration(pushtoken, AppDriver.USER).size();
	}

	@Test
	public void avatarFromGalleryIsUploadedAndShownAfterTheNextLogin() throws Exception {
		AppDriver app = fresh().home().click("main_head").click("logout_head");
		Activity logout = app.activity();
		app.view("from_photo").performClick();
		// The gallery is not really started: Robolectric records the intent, and the test answers
		// it with receiveResult below.
		Intent pick = shadowOf(logout).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the gallery hands back the picked picture
		File picked = new File(logout.getCacheDir(), "picked.png");
		// The picked image is 640 wide, unlike the crop's 320, so the later width check shows
		// which image came back.
		write(picked, 640, 480, Bitmap.CompressFormat.PNG);
		shadowOf(logout).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// the crop app writes its 320x320 square to the output it was given
		Intent crop = shadowOf(logout).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop's output extra is a file-provider uri. fileOf maps it back to external storage
		// so the test writes the JPEG where the app reads it.
		write(fileOf(crop.getParcelableExtra("output")), 320, 320, Bitmap.CompressFormat.JPEG);
		shadowOf(logout).receiveResult(crop, Activity.RESULT_OK, null);
		app.settle();
		// settle() lets the upload finish so the success toast is the latest one.
		assertEquals(str(R.string.head_success), toast());

		// Logging out and back in must fetch the avatar from the cloud. A width of 320 means the
		// cropped image came back, not the 640 pick.
		app.click("tv_logout_activity_logout").click(str(R.string.alertOK))
				.type("edittext_username_activity_cloudview", AppDriver.USER)
				.type("edittext_password_activity_cloudview", AppDriver.PASSWORD)
				.click("login_activity_cloudview");
		assertEquals(MainActivity.class, app.activity().getClass());
		BitmapDrawable head = (BitmapDrawable) ((ImageView) app.view("main_head")).getDrawable();
		assertEquals(320, head.getBitmap().getWidth());
	}

	@Test
	public void modifyPasswordThenTheNewOneLogsIn() {
		AppDriver app = fresh().home().click("main_head").click("modifypassword_activity_logout");
		assertEquals(ModifyPasswordActivity.class, app.activity().getClass());
		app.type("edittext_oldpassword_activity_modifypassword", AppDriver.PASSWORD)
				.type("edittext_password_activity_modifypassword", "newpass1")
				.type("edittext_confirm_password_activity_modifypassword", "newpass1")
				.click("modify_activity_modifypassword");
		assertEquals(LogoutActivity.class, app.activity().getClass());
		// The stored password at index 1 must already hold the new one while the app is still on
		// the account page.
		assertEquals("newpass1", AppInfoDBManager.getInstance(app.activity()).getP2pCredentials(1)[1]);
		app.click("tv_logout_activity_logout").click(str(R.string.alertOK))
				.type("edittext_username_activity_cloudview", AppDriver.USER)
				.type("edittext_password_activity_cloudview", "newpass1")
				.click("login_activity_cloudview");
		assertEquals(MainActivity.class, app.activity().getClass());
	}

	/**
	 * Every test starts here. FreshProcess.start() must run before the driver is made, so nothing
	 * a previous test left in the shared class loader carries over.
	 */
	static AppDriver fresh() {
		FreshProcess.start();
		return new AppDriver();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String toast() {
		// String.valueOf turns a missing toast into the text "null", so assertEquals fails with
		// the two values instead of a NullPointerException.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static String text(AppDriver app, String id) {
		// The found view is cast to TextView, so an id naming another kind of view throws
		// ClassCastException.
		return String.valueOf(((android.widget.TextView) app.view(id)).getText());
	}

	/** The file behind a uri of the app's file provider (external-path "." in res/xml/file_paths). */
	static File fileOf(Uri uri) {
		// "/external/" has 10 characters, so a uri path /external/DCIM/a.jpg maps to DCIM/a.jpg
		// under the external storage directory.
		return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
	}

	static void write(File file, int width, int height, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The bitmap is filled with one opaque colour so the compressed file decodes to an image
		// of the given size.
		bitmap.eraseColor(0xff3366cc);
		// Parent directories are made first because the target may sit in a folder that does not
		// exist yet.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// Quality 90 applies to JPEG only; PNG is lossless and ignores it.
			bitmap.compress(format, 90, out);
		}
	}
}
