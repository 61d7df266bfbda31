/*
 * Drives one first launch and checks which screen shows after each step: the privacy screen, then
 * the login form, then home with the account name and live view.
 */
package com.valbevan.vssmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/** From the launcher on a fresh install, privacy consent, then login, then the home screen. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

	@Test
	public void freshInstallAgreesLogsInAndReachesHome() {
		AppDriver app = new AppDriver().launch();
		assertEquals("PrivacyPolicyActivity", app.activity().getClass().getSimpleName());
		app.click("Agree");
		// Agreeing must lead straight to the login form, and the assertion here stops the test
		// before any typing if it does not.
		assertEquals(CloudviewActivity.class, app.activity().getClass());
		app.type("edittext_username_activity_cloudview", AppDriver.USER)
				.type("edittext_password_activity_cloudview", AppDriver.PASSWORD)
				.click("login_activity_cloudview");
		assertEquals(MainActivity.class, app.activity().getClass());
		assertTrue(app.texts().contains(AppDriver.USER));
		assertTrue(app.texts().contains("Live view"));
	}
}
