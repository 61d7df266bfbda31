/*
 * Checks the refusals and stored state the account jobs rest on. Each form is filled wrongly step
 * by step, and the test asserts the toast or message it must show along with what must not be
 * stored. The tests share fresh(), str(), toast(), fileOf() and write() with AccountJobsTest, so
 * each one still starts from FreshProcess. The two private helpers at the end list a favourites
 * group's folder names and fill the change-password form.
 */
package com.valbevan.vssmobile.account;

import com.valbevan.vssmobile.FreshProcess;
import static com.valbevan.vssmobile.account.AccountJobsTest.fileOf;
import static com.valbevan.vssmobile.account.AccountJobsTest.fresh;
import static com.valbevan.vssmobile.account.AccountJobsTest.str;
import static com.valbevan.vssmobile.account.AccountJobsTest.toast;
import static com.valbevan.vssmobile.account.AccountJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.CloudregisterActivity;
import com.valbevan.vssmobile.CloudviewActivity;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.more.ModifyPasswordActivity;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the account jobs rest on: the checks of each form, stored credentials, login method, favourites. */
@RunWith(AppTestRunner.class)
public class AccountRulesTest {

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		// With both fields empty the missing user name is reported first. The same form is then
		// refilled field by field, each attempt fixing the previous fault.
		AppDriver app = fresh().launch().click("Agree").click("login_activity_cloudview");
		assertEquals(str(R.string.alertMsg65), toast());
		app.type("edittext_username_activity_cloudview", AppDriver.USER).click("login_activity_cloudview");
		assertEquals(str(R.string.please_input_password), toast());
		app.type("edittext_password_activity_cloudview", "wrong").click("login_activity_cloudview");
		assertEquals(str(R.string.alertMsg14), toast());
		assertEquals(CloudviewActivity.class, app.activity().getClass());
		// A refused login stores no credentials and leaves the default view unset, which reads as
		// -1.
		assertNull(AppInfoDBManager.getInstance(app.activity()).getP2pCredentials(1));
		assertEquals(-1, AppPreferences.getInstance(app.activity()).getDefaultView());
	}

	@Test
	public void registerRefusesABadAddressMismatchAndATakenName() {
		// The three attempts each fix the previous fault: an address without a top-level part,
		// then passwords that differ, then a name the cloud already holds.
		AppDriver app = fresh().launch().click("Agree").click("register_activity_cloudview");
		assertEquals(CloudregisterActivity.class, app.activity().getClass());
		app.type("edittext_username_activity_cloudregister", "newbie")
				.type("edittext_email_activity_cloudregister", "newbie@example")
				.type("edittext_password_activity_cloudregister", "pw12345")
				.type("edittext_confirm_password_activity_cloudregister", "pw12345")
				.click("register_activity_cloudregister");
		assertEquals(str(R.string.toast_email_error), toast());
		app.type("edittext_email_activity_cloudregister", "newbie@example.com")
				.type("edittext_confirm_password_activity_cloudregister", "pw54321")
				.click("register_activity_cloudregister");
		assertEquals(str(R.string.sync_password_donot_match), toast());
		app.type("edittext_username_activity_cloudregister", AppDriver.USER)
				.type("edittext_confirm_password_activity_cloudregister", "pw12345")
				.click("register_activity_cloudregister");
		// A taken name gets the general register-failed toast, and the form stays open.
		assertEquals(str(R.string.sync_register_failed), toast());
		assertEquals(CloudregisterActivity.class, app.activity().getClass());
	}

	@Test
	public void recoveryRefusesABadAddressAndAnUnknownOne() {
		AppDriver app = fresh().launch().click("Agree").click("forget_activity_cloudview");
		// Faults on the recovery form show as a message with an OK button, read through texts().
		// alertOK closes it before the second try.
		app.type("e_mail", "nobody").click("re_pswd");
		assertTrue(app.texts().contains(str(R.string.toast_email_error)));
		app.click(str(R.string.alertOK)).type("e_mail", "nobody@example.com").click("re_pswd");
		assertTrue(app.texts().contains(str(R.string.pswd_back_noemail)));
	}

	@Test
	public void modifyPasswordRefusesWrongOldMismatchAndNoChange() {
		// Three attempts on one form: a wrong old password, a confirmation that differs, and a new
		// password equal to the old one.
		AppDriver app = fresh().home().click("main_head").click("modifypassword_activity_logout");
		modify(app, "wrong", "newpass1", "newpass1");
		assertEquals(str(R.string.old_psd_error), toast());
		modify(app, AppDriver.PASSWORD, "newpass1", "newpass2");
		assertEquals(str(R.string.sync_password_donot_match), toast());
		modify(app, AppDriver.PASSWORD, AppDriver.PASSWORD, AppDriver.PASSWORD);
		assertEquals(str(R.string.psd_no_change), toast());
		assertEquals(ModifyPasswordActivity.class, app.activity().getClass());
		assertEquals(AppDriver.PASSWORD, AppInfoDBManager.getInstance(app.activity()).getP2pCredentials(1)[1]);
	}

	@Test
	public void storedCredentialsLogInAtTheNextStart() {
		// The second fresh() clears only statics, so the next launch finds the credentials the
		// first login stored.
		fresh().home();
		AppDriver next = fresh().launch();
		assertEquals(MainActivity.class, next.activity().getClass());
		// The driver's log must show no start of the login activity, so the login happened without
		// the form.
		List<String> log = next.takeLog();
		assertFalse(log.toString(), log.contains("start CloudviewActivity"));
		assertTrue(next.texts().contains(AppDriver.USER));
		assertFalse(AppConfig.token.isEmpty());
	}

	@Test
	public void storedThirdPartyLoginAsksTheSignInServiceAgainAtStart() {
		// what a Facebook login leaves behind: its nickname and token, login method 3, the cloud view;
		// the phone's Facebook app holds no account now (stubs/data/signin.json)
		Context context = RuntimeEnvironment.getApplication();
		// Statics are cleared before the credentials are seeded, so the values are written through
		// the instances the launch will use.
		FreshProcess.start();
		AppInfoDBManager.getInstance(context).saveP2pCredentials("fb-nick", "fb-token");
		AppPreferences.getInstance(context).setLoginMethod(3);
		AppPreferences.getInstance(context).setDefaultView(0);
		// flush() writes the login method and default view before the launch reads them.
		AppPreferences.getInstance(context).flush();
		AppDriver app = new AppDriver().launch().click("Agree");
		assertEquals(MainActivity.class, app.activity().getClass());
		// The sign-in service is asked again and has no account, so the start reaches home with
		// the login-error toast and no session token.
		assertEquals(str(R.string.home_login_error), toast());
		assertEquals("", AppConfig.token);
		// a third-party account has no password here to change
		app.click("main_head");
		// The change-password entry must be INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, app.view("modifypassword_activity_logout").getVisibility());
	}

	@Test
	public void favouritesGoUpAtLogoutAndComeBackAtTheNextLogin() {
		AppDriver app = fresh().home();
		Context context = app.activity();
		FavorChaDBManager folders = FavorChaDBManager.getInstance(context, context.getString(R.string.home_favdev_default));
		// A folder named Doors is added under index 0, the same index names() lists.
		folders.addFavor(0, 7, "Doors", "local");
		// the device manager marks the favourites as not yet uploaded
		AppConfig.autoLogin = true;
		// Logout must clear the local favourites, and the login that follows must bring Doors
		// back.
		app.click("main_head").click("tv_logout_activity_logout").click(str(R.string.alertOK));
		assertTrue(names(folders).isEmpty());
		app.type("edittext_username_activity_cloudview", AppDriver.USER)
				.type("edittext_password_activity_cloudview", AppDriver.PASSWORD)
				.click("login_activity_cloudview");
		assertTrue(names(folders).toString(), names(folders).contains("Doors"));
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		AppDriver app = fresh().home().click("main_head").click("logout_head");
		Activity logout = app.activity();
		app.view("take_photo").performClick();
		Intent capture = shadowOf(logout).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera app saves its picture where EXTRA_OUTPUT points, then the crop app over it
		File photo = fileOf(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		write(photo, 640, 480, Bitmap.CompressFormat.JPEG);
		shadowOf(logout).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(logout).getNextStartedActivityForResult().intent;
		// The crop must write over the camera's file, so the second write replaces the photo with
		// the 320x320 result.
		assertEquals(photo, fileOf(crop.getParcelableExtra("output")));
		write(photo, 320, 320, Bitmap.CompressFormat.JPEG);
		shadowOf(logout).receiveResult(crop, Activity.RESULT_OK, null);
		app.settle();
		assertEquals(str(R.string.head_success), toast());
	}

	private static List<String> names(FavorChaDBManager folders) {
		List<String> out = new ArrayList<>();
		// getFavorname2 gives each folder's name, so names() can be searched for the folder's
		// text.
		for (FavorNameInfo info : folders.listFavors(0)) {
			out.add(info.getFavorname2());
		}
		return out;
	}

	/**
	 * All three fields are typed on every call, overwriting earlier values, before the form is
	 * submitted.
	 */
	private static void modify(AppDriver app, String old, String password, String confirm) {
		app.type("edittext_oldpassword_activity_modifypassword", old)
				.type("edittext_password_activity_modifypassword", password)
				.type("edittext_confirm_password_activity_modifypassword", confirm)
				.click("modify_activity_modifypassword");
	}
}
