/*
 * Drives the app, without signing in, through the add-device screen and checks both the toasts it
 * shows and what ends up stored through DeviceInfoDao. Each test starts from addScreen, which
 * accepts the prompt, leaves the login screen and opens the add screen from the device manager's +
 * menu. save presses the add screen's navigation action, and toasted matches a toast by its
 * resolved text. toasted is package-visible and is reused by the other device tests in this
 * package.
 */
package com.valbevan.vssmobile.devices;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.home.devices.adddevice.AddDevicesActivityNew;
import com.valbevan.vssmobile.home.devices.adddevice.IpSearchActivity;
import com.valbevan.vssmobile.model.DeviceEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Without an account, add a device by IP (found by the LAN search) or by domain. */
@RunWith(AppTestRunner.class)
public class AddDeviceTest {

	/**
	 * Runs on both sides of every test, so devices or screens left by one test cannot reach the
	 * next.
	 */
	@Before
	@After
	public void freshProcess() {
		FreshProcess.start();
	}

	/** Agree, skip the login (home in local mode), Device manager → + → add device. */
	private static AppDriver addScreen() {
		AppDriver app = new AppDriver().launch().click("Agree");
		app.nav("navigation_activity_cloudview", false);
		app.click("main_device").click("fab_expand_menu_button").click("home_devslist_adddev");
		// Fails at once if the taps land anywhere but the add screen, before any field id is
		// looked up.
		assertEquals(AddDevicesActivityNew.class, app.activity().getClass());
		return app;
	}

	private static void save(AppDriver app) {
		app.nav("navigation_adddevices_new", true);
	}

	/** Whether the screen showed this string as a toast. */
	static boolean toasted(AppDriver app, int res) {
		// Compares by the string resolved from the resource, so any toast with that same text
		// counts, whichever screen showed it.
		return ShadowToast.showedToast(app.activity().getString(res));
	}

	@Test
	public void theLanSearchFillsTheIpFormAndTheDeviceIsAdded() {
		AppDriver app = addScreen();
		app.click("home_adddevices_type_ip").click("home_adddevice_ip_search");
		assertEquals(IpSearchActivity.class, app.activity().getClass());
		// Gives the LAN search time to report; if port 8000 never shows, the assert's message
		// prints every visible text.
		app.settle(3000, 10000);
		assertTrue(app.texts().toString(), app.texts().contains("8000"));
		// Tapping the found address returns to the IP form, whose address and port fields the next
		// asserts read.
		app.click("192.168.1.64");
		assertEquals("192.168.1.64", text(app, "home_adddevice_ip_ipaddr"));
		assertEquals("8000", text(app, "home_adddevice_ip_port"));
		app.type("home_adddevice_ip_username", "admin").type("home_adddevice_ip_passwd", "admin123");
		save(app);

		// alertMsg62 is the toast asserted on every successful add in these tests.
		assertTrue(toasted(app, R.string.alertMsg62));
		assertEquals(DeviceManageActivityTwo.class, app.activity().getClass());
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Device 01", "192.168.1.64")));
		List<DeviceEntry> stored = DeviceInfoDao.getAllDevices();
		assertEquals(1, stored.size());
		// The IP is read back through getDeviceMac and "9" through getDeviceAddress, which pins
		// the field each value is stored in.
		assertEquals("192.168.1.64", stored.get(0).getDeviceMac());
		assertEquals("9", stored.get(0).getDeviceAddress());
	}

	@Test
	public void aDomainDeviceNeedsUserPortAndItsPassword() {
		AppDriver app = addScreen();
		app.click("home_adddevices_type_domain");
		app.type("home_adddevice_domain_domain", "cam.ddns.example");
		// With only the domain filled, the first refusal is alertMsg65; each later save fills one
		// more field, so the next check in order is reached.
		save(app);
		assertTrue(toasted(app, R.string.alertMsg65));
		app.type("home_adddevice_domain_username", "admin");
		save(app);
		assertTrue(toasted(app, R.string.alertMsg64));
		app.type("home_adddevice_domain_port", "6036").type("home_adddevice_domain_passwd", "admin");
		save(app);
		// With every field filled, password "admin" is refused with alertMsg14 and the add screen
		// stays open.
		assertTrue(toasted(app, R.string.alertMsg14));
		assertEquals(AddDevicesActivityNew.class, app.activity().getClass());

		// An empty password is accepted, so this save goes through and stores "1" in
		// getDeviceAddress.
		app.type("home_adddevice_domain_passwd", "");
		save(app);
		assertEquals(DeviceManageActivityTwo.class, app.activity().getClass());
		assertTrue(app.texts().contains("cam.ddns.example"));
		assertEquals("1", DeviceInfoDao.getAllDevices().get(0).getDeviceAddress());
	}

	/**
	 * The cast requires the id to name a TextView or a subclass such as EditText; any other view
	 * throws ClassCastException.
	 */
	private static String text(AppDriver app, String id) {
		return ((android.widget.TextView) app.view(id)).getText().toString();
	}
}
