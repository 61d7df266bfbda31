/*
 * Checks the settings screen opened from a device's gear in the device manager. The tests cover
 * renames checked against names already on the phone and saved to the account, the clock sync, the
 * save prompt on back, and credential changes that must log in to the device before they are
 * stored. save presses the screen's navigation action with true, and nav with false leaves the
 * screen. Signed-in tests check the result through Screens.accountDevices; the test without an
 * account checks it through DeviceInfoDao.
 */
package com.valbevan.vssmobile.devices;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.model.DeviceEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A device's settings (Device manager → gear). */
@RunWith(AppTestRunner.class)
public class DeviceSettingsTest {

	/**
	 * Resets the app process before and after every test.
	 */
	@Before
	@After
	public void freshProcess() {
		FreshProcess.start();
	}

	private static void save(AppDriver app) {
		app.nav("navigation_device_setting", true);
	}

	@Test
	public void aRenameIsCheckedOnTheDeviceAndSavedOnTheAccountAndTheTimeIsSynced() {
		AppDriver app = new AppDriver();
		// another phone adds a camera to the account that does not answer
		Screens.garageAddedElsewhere();
		app.home().click("main_device");
		// Taps the gear in Front door's row, and the settings show its name, serial and password.
		Screens.tapIn(app, "Front door", "device_manage_devslist_item_setting");
		assertEquals(DeviceSettingActivity.class, app.activity().getClass());
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Front door", "VSS0001AAAA", "123456")));
		// names are unique on the phone
		app.type("device_setting_et_name", "Yard");
		save(app);
		// Yard is another device's name, so the rename is refused with addDev_alertMsg1.
		assertTrue(AddDeviceTest.toasted(app, R.string.addDev_alertMsg1));
		app.type("device_setting_et_name", "Porch");
		save(app);
		// alertMsg7 is the saved toast, here and in the credentials test.
		assertTrue(AddDeviceTest.toasted(app, R.string.alertMsg7));
		assertTrue(Screens.accountDevices(), Screens.accountDevices().contains("VSS0001AAAA=Porch/123456;"));

		app.click("device_setting_sync_time");
		// Front door answers, so its clock sync succeeds.
		assertTrue(AddDeviceTest.toasted(app, R.string.device_setting_sync_time_successful));
		app.nav("navigation_device_setting", false);
		assertEquals(DeviceManageActivityTwo.class, app.activity().getClass());
		assertTrue(app.texts().contains("Porch"));
		assertFalse(app.texts().contains("Front door"));

		// the camera that does not answer: its clock cannot be set
		Screens.tapIn(app, "Garage", "device_manage_devslist_item_setting");
		// Same button on the device that does not answer: alertMsg72, the toast the remote picker
		// shows for it.
		app.click("device_setting_sync_time");
		assertTrue(AddDeviceTest.toasted(app, R.string.alertMsg72));
	}

	/** Back (a gesture hands the screen the whole key press) with an unsaved name asks to save and keeps the screen. */
	@Test
	public void backWithAnUnsavedNameAsksToSave() {
		AppDriver app = new AppDriver().home().click("main_device");
		Screens.tapIn(app, "Front door", "device_manage_devslist_item_setting");
		app.type("device_setting_et_name", "Porch");
		Activity settings = app.activity();
		// Sent straight to the activity, so both halves of the press reach dispatchKeyEvent.
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		app.settle();
		// The screen must still be open, with the save dialog showing its title.
		assertFalse(settings.isFinishing());
		assertTrue(app.texts().contains(settings.getString(R.string.device_setting_dialog_title)));
	}

	@Test
	public void newCredentialsMustLogInToTheDeviceAndTheViewTypeIsKept() {
		// without an account: the NVR added by its address
		AppDriver app = new AppDriver().nvrAddedByAddress();
		Screens.tapIn(app, "Device 01", "device_manage_devslist_item_setting");

		// "guest" does not log in to the device, so the save shows the password error dialog and
		// the stored user name stays admin.
		app.type("device_setting_etusername", "guest");
		save(app);
		assertTrue(app.texts().contains(app.activity().getString(R.string.playerview_detailtext_pwdError)));
		app.click(app.activity().getString(R.string.alertOK));
		assertEquals("admin", DeviceInfoDao.getAllDevices().get(0).getUserName());

		app.type("device_setting_etusername", "admin");
		// a finger reaches only an enabled switch
		assertTrue(app.view("home_adddevice_viewtype_02").isEnabled());
		// Picks the second view type.
		app.click("home_adddevice_viewtype_02");
		save(app);
		assertTrue(AddDeviceTest.toasted(app, R.string.alertMsg7));
		DeviceEntry stored = DeviceInfoDao.getAllDevices().get(0);
		assertEquals("admin", stored.getUserName());
		// viewtype_02 is stored as source type 1, and the radio button stays checked after the
		// save.
		assertEquals(1, stored.getSourceType());
		assertTrue(((RadioButton) app.view("home_adddevice_viewtype_02")).isChecked());
	}
}
