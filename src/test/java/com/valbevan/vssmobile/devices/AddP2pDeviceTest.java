/*
 * Covers adding a device to the signed-in account from the P2P add screen: typed by hand, returned
 * by the scanner screen as an activity result, or handed on from the home screen's scan button.
 * Each test first removes VSS0001AAAA from the demo account through Screens.account, as another
 * phone would, so that serial can be added again. Results are checked by toast and by the account
 * list from Screens.accountDevices, where each entry reads serial=name/password;. The last test
 * calls parseSplitCode directly with codes in the form the scanner returns.
 */
package com.valbevan.vssmobile.devices;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.home.AddP2PDeviceActivity;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Add a device to the account by its P2P id and password, typed or scanned. */
@RunWith(AppTestRunner.class)
public class AddP2pDeviceTest {

	/**
	 * Resets the app process before and after every test.
	 */
	@Before
	@After
	public void freshProcess() {
		FreshProcess.start();
	}

	/** The camera has left the account (on another phone); home → Device manager → + → add device. */
	private static AppDriver addScreen() throws Exception {
		AppDriver app = new AppDriver();
		// Removed before home() runs, so the list the phone loads at sign-in no longer holds this
		// serial.
		Screens.account("deleteDevice", new JSONObject().put("devicesn", "VSS0001AAAA"));
		app.home().click("main_device").click("fab_expand_menu_button").click("home_devslist_adddev");
		// With an account, the + menu opens AddP2PDeviceActivity, not the AddDevicesActivityNew
		// reached without one.
		assertEquals(AddP2PDeviceActivity.class, app.activity().getClass());
		return app;
	}

	private static void save(AppDriver app) {
		app.nav("navigation_addp2pdevice", true);
	}

	@Test
	public void aDeviceAddedByItsP2pIdJoinsTheAccountAndTheList() throws Exception {
		AppDriver app = addScreen();
		app.type("home_addp2pdevice_p2p_devname", "Porch");
		app.type("home_addp2pdevice_p2p_devuuid", "VSS0001AAAA").type("home_addp2pdevice_p2p_passwd", "123456");
		save(app);
		assertTrue(AddDeviceTest.toasted(app, R.string.alertMsg62));
		assertEquals(DeviceManageActivityTwo.class, app.activity().getClass());
		assertTrue(app.texts().contains("Porch"));
		// The message argument prints the whole account list if the entry is missing.
		assertTrue(Screens.accountDevices(), Screens.accountDevices().contains("VSS0001AAAA=Porch/123456;"));
	}

	@Test
	public void aScannedCodeFillsIdAndPassword() throws Exception {
		AppDriver app = addScreen();
		Activity add = app.activity();
		// the scanner comes back with what it read, as the zbar screen does
		app.click("home_addp2pdevice_p2p_2code");
		// receiveResult delivers this code to the add screen's onActivityResult as if
		// CaptureActivity had returned it under "result"; the click before only starts the
		// scanner.
		shadowOf(add).receiveResult(new Intent(add, CaptureActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("result", "VSS;;ID:VSS0001AAAA;;PWD:123456"));
		app.settle();
		assertEquals("VSS0001AAAA", text(app, "home_addp2pdevice_p2p_devuuid"));
		assertEquals("123456", text(app, "home_addp2pdevice_p2p_passwd"));
		save(app);
		// No name was typed, so the entry saved to the account carries the default "Device 01".
		assertTrue(Screens.accountDevices(), Screens.accountDevices().contains("VSS0001AAAA=Device 01/123456;"));

		// a code in another form is refused; the next screen's name counts on from "Device 01"
		app.click("fab_expand_menu_button").click("home_devslist_adddev");
		// The name field is prefilled with the next free default, counting on from the "Device 01"
		// now in the list.
		assertEquals("Device 02", text(app, "home_addp2pdevice_p2p_devname"));
		add = app.activity();
		app.click("home_addp2pdevice_p2p_2code");
		shadowOf(add).receiveResult(new Intent(add, CaptureActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("result", "http://example.com/VSS0001AAAA"));
		app.settle();
		// A code without the ";;" and ":" fields is refused with codeError, and the id field is
		// left empty.
		assertTrue(AddDeviceTest.toasted(app, R.string.codeError));
		assertEquals("", text(app, "home_addp2pdevice_p2p_devuuid"));
	}

	@Test
	public void aCodeScannedFromTheHomeScreenOpensTheAddScreenFilledIn() throws Exception {
		AppDriver app = new AppDriver();
		Screens.account("deleteDevice", new JSONObject().put("devicesn", "VSS0001AAAA"));
		app.home().click("main_scan");
		// the scanner screen, having read a code, hands it on as the zbar screen does
		app.open(new Intent(app.activity(), CaptureActivity.class).putExtra("result", "VSS;;ID:VSS0001AAAA;;PWD:123456"));
		assertEquals(AddP2PDeviceActivity.class, app.activity().getClass());
		assertEquals("VSS0001AAAA", text(app, "home_addp2pdevice_p2p_devuuid"));
		assertEquals("123456", text(app, "home_addp2pdevice_p2p_passwd"));
		save(app);
		assertTrue(AddDeviceTest.toasted(app, R.string.alertMsg62));
		// Saving from a screen reached by the home scan returns to MainActivity, compared by
		// simple name, not to the device manager.
		assertEquals("MainActivity", app.activity().getClass().getSimpleName());
		assertTrue(Screens.accountDevices(), Screens.accountDevices().contains("VSS0001AAAA=Device 01/123456;"));
		app.click("main_device");
		assertTrue(app.texts().contains("Device 01"));
	}

	private static String text(AppDriver app, String id) {
		return ((android.widget.TextView) app.view(id)).getText().toString();
	}

	@Test
	public void anEmptyIdAWrongPasswordAndATakenNameAreRefused() throws Exception {
		AppDriver app = addScreen();
		// Nothing typed yet, so the empty id is refused with alertMsg2.
		save(app);
		assertTrue(AddDeviceTest.toasted(app, R.string.alertMsg2));
		app.type("home_addp2pdevice_p2p_devuuid", "VSS0001AAAA").type("home_addp2pdevice_p2p_passwd", "654321");
		save(app);
		// Password 654321 does not match the device, so the save is refused with alertMsg14.
		assertTrue(AddDeviceTest.toasted(app, R.string.alertMsg14));
		// Yard is already another device's name on the phone, so even with the right password the
		// save is refused with addDev_alertMsg1.
		app.type("home_addp2pdevice_p2p_devname", "Yard").type("home_addp2pdevice_p2p_passwd", "123456");
		save(app);
		assertTrue(AddDeviceTest.toasted(app, R.string.addDev_alertMsg1));
		assertEquals(AddP2PDeviceActivity.class, app.activity().getClass());
		// None of the three refused saves reached the account.
		assertTrue(Screens.accountDevices(), !Screens.accountDevices().contains("VSS0001AAAA"));
	}

	@Test
	public void theScannerCodeIsSplitAtDoubleSemicolonsAndColons() {
		// These expectations split the code at ";;" into three fields and take what follows ':' in
		// the second and third, so "X;;K:VSS0001AAAA;;K:123456" gives {"VSS0001AAAA", "123456"}.
		assertArrayEquals(new String[] {"VSS0001AAAA", "123456"}, AddP2PDeviceActivity.parseSplitCode("X;;K:VSS0001AAAA;;K:123456"));
		// no password after the key: an empty password
		assertArrayEquals(new String[] {"VSS0001AAAA", ""}, AddP2PDeviceActivity.parseSplitCode("X;;K:VSS0001AAAA;;K"));
		// the id field has no key, or a field is missing: not a device code
		assertNull(AddP2PDeviceActivity.parseSplitCode("X;;VSS0001AAAA;;K:123456"));
		// With only two fields the result is null, not an array with an empty password.
		assertNull(AddP2PDeviceActivity.parseSplitCode("X;;K:VSS0001AAAA"));
	}
}
