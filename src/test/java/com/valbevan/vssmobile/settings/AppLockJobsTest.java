/*
 * Drives the app lock end to end through the settings screens and a fresh launch, entering codes
 * by touching the numeric keyboard at computed positions rather than calling its listeners. Each
 * test sets the code 2468 first (entering it twice, the second time as confirmation); a new
 * AppDriver launch then checks which screen the start shows. The fingerprint tests install a key
 * store provider and a Robolectric fingerprint shadow before any screen asks for them, then drive
 * success or failure through that shadow.
 */
package com.valbevan.vssmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valbevan.stubs.keystore.AndroidKeyStoreProvider;
import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.VerifyActivity;
import com.valbevan.vssmobile.common.NumericKeyboard;
import com.valbevan.vssmobile.more.PasswordActivity;
import com.valbevan.vssmobile.setting.passwordprotect.PassWordProtectActivity;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The app password lock set in the settings and asked at the next start. */
@RunWith(AppTestRunner.class)
public class AppLockJobsTest {

	/** Taps the digits on the screen's numeric keyboard where it draws them. */
	static AppDriver keys(AppDriver app, String digits) {
		// The cell size is a quarter of the screen width; each digit is mapped to a column and row
		// of a three-wide grid with 0 alone in the middle of the fourth row.
		NumericKeyboard keyboard = (NumericKeyboard) app.view("numeric_keyboard");
		int cell = MiscUtils.getScreenSize(app.activity())[0] / 4;
		for (char c : digits.toCharArray()) {
			int d = c - '0';
			// Digit 5 gives column 1, row 1, so x = 2·cell + 10 and y = 75 + cell; digit 0 gives
			// column 1, row 3, so y = 75 + 3·cell.
			int column = d == 0 ? 1 : (d - 1) % 3;
			int row = d == 0 ? 3 : (d - 1) / 3;
			float x = cell * (column + 1) + 10;
			float y = 50 + 40 + cell * row - 15;
			long now = SystemClock.uptimeMillis();
			// Down and up carry the same timestamp, so each digit is a plain tap with no movement
			// between.
			keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		}
		// The short settle lets the screen react to the last digit (screen change, message or
		// toast) before the caller checks it.
		return app.settle(500, 5000);
	}

	/**
	 * Returns the resource id the switch's drawable was created from, which the tests compare with
	 * R.drawable.switch_on or switch_off.
	 */
	static int shown(AppDriver app, String id) {
		return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void lockSetInSettingsIsAskedAtTheNextStartAndAWrongCodeIsRefused() {
		AppDriver app = new AppDriver().home().click("main_set").click("set_psd_protection");
		assertEquals(PassWordProtectActivity.class, app.activity().getClass());
		app.click("password_number_iv");
		assertEquals(PasswordActivity.class, app.activity().getClass());
		keys(app, "2468");
		assertTrue(app.texts().contains("Please confirm the new password"));
		keys(app, "2468");
		assertEquals(PassWordProtectActivity.class, app.activity().getClass());
		assertEquals(R.drawable.switch_on, shown(app, "password_number_iv"));

		// A new launch stands for the next start; with a code set it opens the verify screen
		// instead of the main one.
		AppDriver next = new AppDriver().launch();
		assertEquals(VerifyActivity.class, next.activity().getClass());
		keys(next, "1357");
		assertTrue(next.texts().contains("Wrong password, please enter it again"));
		keys(next, "2468");
		assertEquals(MainActivity.class, next.activity().getClass());
	}

	@Test
	public void lockShowsOnWhenOpenedAgainAndChangeAndClearAskForTheCurrentCode() {
		AppDriver app = new AppDriver().home().click("main_set").click("set_psd_protection").click("password_number_iv");
		keys(app, "2468");
		keys(app, "2468");
		// Backs out twice and reopens the lock settings, so the switch state is read from what was
		// stored rather than from the screen left open.
		SettingsJobsTest.back(SettingsJobsTest.back(app));
		app.click("main_set").click("set_psd_protection");
		assertEquals(R.drawable.switch_on, shown(app, "password_number_iv"));

		app.click("password_modify_layout");
		assertTrue(app.texts().contains("Please enter the old password"));
		// Sequence: a wrong old code (toast), the right old code, a new code, a mismatched
		// confirmation that sends the screen back to asking for the new code, then 1357 twice.
		keys(app, "1111");
		assertTrue(app.takeLog().contains("toast Wrong password"));
		keys(app, "2468");
		keys(app, "1357");
		keys(app, "9999");
		assertTrue(app.takeLog().contains("toast The passwords do not match"));
		assertTrue(app.texts().contains("Please enter the new password"));
		keys(app, "1357");
		keys(app, "1357");
		assertTrue(app.takeLog().contains("toast Password changed"));

		app.click("password_number_iv");
		// The code is now 1357, so 2468 must leave the password screen open; only 1357 clears the
		// lock and lets the next launch go straight to the main screen.
		keys(app, "2468");
		assertEquals(PasswordActivity.class, app.activity().getClass());
		keys(app, "1357");
		assertEquals(R.drawable.switch_off, shown(app, "password_number_iv"));
		assertEquals(MainActivity.class, new AppDriver().launch().activity().getClass());
	}

	@Test
	public void fiveWrongCodesLockTheStartScreenEvenForTheRightCode() {
		AppDriver app = new AppDriver().home().click("main_set").click("set_psd_protection").click("password_number_iv");
		keys(app, "2468");
		keys(app, "2468");
		AppDriver next = new AppDriver().launch();
		for (int i = 0; i < 5; i++) {
			keys(next, "0000");
		}
		// Drains the log so the toast check below sees only what follows the right code.
		next.takeLog();
		keys(next, "2468");
		assertEquals(VerifyActivity.class, next.activity().getClass());
		assertTrue(next.takeLog().contains("toast Too many wrong tries, please try again later"));
	}

	/** The phone's sensor, with one finger enrolled, and its key store. */
	private static ShadowFingerprintManager sensor() {
		// Removing before adding leaves exactly one provider under this name even when an earlier
		// test installed one.
		Security.removeProvider(AndroidKeyStoreProvider.NAME);
		Security.addProvider(new AndroidKeyStoreProvider());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);
		return sensor;
	}

	/** Settings → app lock: the code 2468 set, then the fingerprint switched on with a known finger. */
	private static AppDriver fingerprintSwitchedOn(ShadowFingerprintManager sensor) {
		AppDriver app = new AppDriver().home().click("main_set").click("set_psd_protection").click("password_number_iv");
		keys(app, "2468");
		keys(app, "2468");
		app.click("password_fingerprint_iv");
		// Succeeding right after the tap completes the authentication the switch asks for, which
		// turns the fingerprint option on.
		sensor.authenticationSucceeds();
		app.settle();
		return app;
	}

	@Test
	public void fingerprintSwitchedOnOpensTheAppAtTheNextStart() {
		ShadowFingerprintManager sensor = sensor();
		AppDriver app = fingerprintSwitchedOn(sensor);
		assertEquals(R.drawable.switch_on, shown(app, "password_fingerprint_iv"));

		AppDriver next = new AppDriver().launch();
		assertEquals(VerifyActivity.class, next.activity().getClass());
		sensor.authenticationSucceeds();
		next.settle();
		assertEquals(MainActivity.class, next.activity().getClass());
	}

	@Test
	public void threeUnknownFingersAskToTryAgainAndTheCodeStillOpensTheApp() {
		ShadowFingerprintManager sensor = sensor();
		AppDriver app = fingerprintSwitchedOn(sensor);

		AppDriver next = new AppDriver().launch();
		// Each failure is settled before the next so the screen counts three separate failed
		// tries.
		for (int i = 0; i < 3; i++) {
			sensor.authenticationFails();
			next.settle(500, 5000);
		}
		assertTrue(next.texts().toString(), next.texts().contains("Try again"));
		next.click("Try again");
		sensor.authenticationSucceeds();
		next.settle();
		assertEquals(MainActivity.class, next.activity().getClass());
	}
}
