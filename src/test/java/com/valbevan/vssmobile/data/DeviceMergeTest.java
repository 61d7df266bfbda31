package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.utils.JsonRequests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A device-list refresh merges what another phone changed on the account. */
@RunWith(AppTestRunner.class)
public class DeviceMergeTest {

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void aRefreshTakesTheAccountsNewPasswordAndRemovals() {
		AppDriver app = new AppDriver().home().settle();
		DeviceEntry door = DeviceManager.getInstance().findDeviceByName("VSS0001AAAA");
		assertEquals("1", door.getDevicePort());

		// another phone on the same account sets a password the camera does not have, and removes the yard NVR
		String token = VssManager.instance().getToken();
		door.setDeviceNick("654321");
		assertEquals(0, VssManager.instance().modifyDevice(JsonRequests.buildUpdateDeviceJson(token, door, 2), 30000).err);
		assertEquals(0, VssManager.instance().deleteDevice(JsonRequests.buildUnbindDeviceJson(token, token, "VSS0003CCCC"), 30000).err);

		DeviceManager.getInstance().refreshDevices(new Handler(Looper.getMainLooper()));
		app.settle();

		assertEquals(1, DeviceManager.getInstance().getDevices2().size());
		door = DeviceManager.getInstance().findDeviceByName("VSS0001AAAA");
		assertEquals("654321", door.getDeviceNick());
		// the camera is logged in again with the new password, which it refuses
		assertEquals("0", door.getDevicePort());
		assertNull(P2pDeviceDatabase.getCachedInstance().findDeviceByUuid("VSS0003CCCC"));
		assertEquals("654321", P2pDeviceDatabase.getCachedInstance().findDeviceByUuid("VSS0001AAAA").getDeviceNick());
	}

	@Test
	public void anAccountEmptiedElsewhereEmptiesTheListAndTheStore() {
		AppDriver app = new AppDriver().home().settle();
		String token = VssManager.instance().getToken();
		for (String sn : new String[] {"VSS0001AAAA", "VSS0003CCCC"}) {
			assertEquals(0, VssManager.instance().deleteDevice(JsonRequests.buildUnbindDeviceJson(token, token, sn), 30000).err);
		}

		final int[] answer = {Integer.MIN_VALUE};
		DeviceManager.getInstance().refreshDevices(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.what;
			}
		});
		app.settle();

		// the service answers an empty account with state -3, which counts as a good answer
		assertEquals(0, answer[0]);
		assertEquals(0, DeviceManager.getInstance().getDevices2().size());
		assertEquals(0, P2pDeviceDatabase.getCachedInstance().getDevices().size());
	}
}
