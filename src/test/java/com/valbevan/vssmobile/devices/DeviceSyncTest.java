package com.valbevan.vssmobile.devices;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The account's device list comes into the phone at login and on the timer. */
@RunWith(AppTestRunner.class)
public class DeviceSyncTest {

	@Before
	@After
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void loginAndTheTimerBringTheAccountsDevicesWithChannelsAndStates() throws Exception {
		AppDriver app = new AppDriver().home();
		DeviceEntry door = P2pDeviceDatabase.getCachedInstance().findDeviceByUuid("VSS0001AAAA");
		assertEquals("Front door", door.getDeviceFirmware());
		// both answered: online ("1"), the camera with its 4 channels, the NVR by its P2P id with its 9
		assertEquals("1", door.getDevicePort());
		assertEquals("4", door.getDeviceAddress());
		DeviceEntry yard = DeviceManager.getInstance().findDeviceByName("VSS0003CCCC");
		assertEquals("1 9", yard.getDevicePort() + " " + yard.getDeviceAddress());

		// another phone adds a camera to the account; the 15-minute timer's refresh brings it in
		Screens.garageAddedElsewhere();
		DeviceManager.getInstance().refreshDevices(null);
		app.settle();
		assertEquals("Garage", P2pDeviceDatabase.getCachedInstance().findDeviceByUuid("VSS0002BBBB").getDeviceFirmware());
		app.click("main_device");
		assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("Front door", "Yard", "Garage")));
	}

	@Test
	public void aDeviceAddedOnThePhoneOnlyIsOfferedForUploadAtTheFirstLogin() throws Exception {
		AppDriver app = new AppDriver();
		// the camera has left the account (on another phone), and is added on this phone without an account
		Screens.account("deleteDevice", new JSONObject().put("devicesn", "VSS0001AAAA"));
		app.launch().click("Agree");
		app.nav("navigation_activity_cloudview", false);
		app.click("main_device").click("fab_expand_menu_button").click("home_devslist_adddev");
		app.type("home_adddevice_p2p_devuuid", "VSS0001AAAA").type("home_adddevice_p2p_passwd", "123456");
		app.nav("navigation_adddevices_new", true);
		app.nav("home_device_manage_navigation", false);

		app.click("main_login");
		app.type("edittext_username_activity_cloudview", AppDriver.USER);
		app.type("edittext_password_activity_cloudview", AppDriver.PASSWORD);
		app.click("login_activity_cloudview");
		assertTrue(app.texts().contains(app.activity().getString(R.string.alertdialog_cloud_syncp2pdevice)));
		app.click(app.activity().getString(R.string.alertOK));
		assertTrue(Screens.accountDevices(), Screens.accountDevices().contains("VSS0001AAAA=Device 01/123456;"));
		app.click("main_device");
		assertTrue(app.texts().contains("Device 01"));
	}
}
