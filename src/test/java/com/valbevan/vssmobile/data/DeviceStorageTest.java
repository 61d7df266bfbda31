/*
 * Exercises P2pDeviceDatabase directly and through DeviceManager, and counts rows in the p2pdevice
 * table of p2p.db with raw SQLite as well as through the store's lookups. The first test syncs a
 * list that repeats one uuid, then removes rows by p2p type and by uuid. The second adds a device
 * with no account, starts a new process and launches again, then checks that the device is read
 * back.
 */
package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.database.DatabaseManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The account's device store keeps one row per uuid, as MainActivity's sync feeds it. */
@RunWith(AppTestRunner.class)
public class DeviceStorageTest {

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void syncKeepsOneRowPerUuidAndDropsTheSharedDevices() {
		new AppDriver().launch();
		P2pDeviceDatabase store = P2pDeviceDatabase.getInstance(RuntimeEnvironment.getApplication());
		store.getDevices();
		store.clearAll();
		// Four entries, two for VSS0001AAAA; the later one (Front gate, 123456) is kept, so three
		// rows remain: SHARED01, VSS0001AAAA and VSS0002BBBB.
		store.syncDevices(Arrays.asList(entry("SHARED01", "Shared cam", "pw", 1),
				entry("VSS0001AAAA", "Front door", "111111", 0),
				entry("VSS0002BBBB", "Back door", "222222", 0),
				entry("VSS0001AAAA", "Front gate", "123456", 0)));
		assertEquals(3, store.getDevices().size());
		assertEquals("Front gate", store.findDeviceByUuid("VSS0001AAAA").getDeviceFirmware());
		// Reads the passwd column straight from the table, which shows the later entry's password
		// reached the row itself.
		assertEquals("123456", rowValue("VSS0001AAAA", "passwd"));
		assertEquals(3, rows());

		// MainActivity's refresh first drops the devices shared with the account, then syncs again
		store.removeDevicesOfP2pType1();
		assertNull(store.findDeviceByUuid("SHARED01"));
		assertEquals("Back door", store.findDeviceByUuid("VSS0002BBBB").getDeviceFirmware());
		assertEquals(2, rows());
		store.removeDevice("VSS0002BBBB");
		assertNull(store.findDeviceByUuid("VSS0002BBBB"));
		assertEquals("Front gate", store.findDeviceByUuid("VSS0001AAAA").getDeviceFirmware());
		assertEquals(1, rows());
	}

	@Test
	public void aDeviceAddedWithoutAnAccountIsBackAfterARestart() {
		AppDriver app = new AppDriver().launch().click("Agree");
		// back on the login screen: the home screen without an account
		((DeviceUINavigationBar) app.view("navigation_activity_cloudview")).getBtn_left().performClick();
		app.settle();
		assertEquals(MainActivity.class, app.activity().getClass());
		DeviceEntry nvr = new DeviceEntry();
		nvr.setDeviceType(0);
		nvr.setDeviceFirmware("Yard");
		nvr.setDeviceMac("192.168.1.64");
		nvr.setDeviceSerial("8000");
		nvr.setUserName("admin");
		nvr.setDeviceNick("admin123");
		final String[] id = {null};
		// The handler receives the new device's id as msg.obj and keeps it in id[0] for the
		// lookups after settle().
		DeviceManager.getInstance().addDevice2(nvr, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				id[0] = (String) msg.obj;
			}
		});
		app.settle();
		assertEquals("9", DeviceManager.getInstance().findDeviceBySerial(id[0]).getDeviceAddress());

		// A new process and launch must restore the device from storage with the same id and
		// address, now with port "1".
		FreshProcess.start();
		app = new AppDriver().launch();
		assertEquals(MainActivity.class, app.activity().getClass());
		List<DeviceEntry> devices = DeviceManager.getInstance().getDevices2();
		assertEquals(1, devices.size());
		assertEquals(id[0], devices.get(0).getDeviceId());
		assertEquals("192.168.1.64", devices.get(0).getDeviceMac());
		assertEquals("1", devices.get(0).getDevicePort());
	}

	/**
	 * The name is stored through setDeviceFirmware and the password through setDeviceNick, which
	 * is why those getters are read back; user, address, port and type are the same for every
	 * fixture.
	 */
	private static DeviceEntry entry(String uuid, String name, String password, int p2pType) {
		DeviceEntry e = new DeviceEntry();
		e.setUuid(uuid);
		e.setDeviceFirmware(name);
		e.setDeviceNick(password);
		e.setUserName("genius");
		e.setDeviceAddress("1");
		e.setDevicePort("0");
		e.setDeviceType(1);
		e.setP2pType(p2pType);
		return e;
	}

	private static int rows() {
		// Opens p2p.db by path instead of through the store, so the count is of rows on disk; the
		// cursor and database are closed before returning.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DatabaseManager.dbDirectory + "/p2p.db", null);
		Cursor c = db.rawQuery("select count(*) from p2pdevice", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private static String rowValue(String uuid, String column) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DatabaseManager.dbDirectory + "/p2p.db", null);
		Cursor c = db.query("p2pdevice", new String[] {column}, "uuid=?", new String[] {uuid}, null, null, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return v;
	}
}
