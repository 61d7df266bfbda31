/*
 * Stand-in for the native device library behind com.valbevan.mobilelogic.DevicesManager: a
 * Robolectric shadow (registered in src/test/resources/robolectric.properties). Registering a
 * device logs it in on the simulator (DeviceSim) and gives it a did; its state then goes to the
 * Logic listener.
 */
package com.valbevan.stubs.devicelib;

import com.valbevan.mobilelogic.DevicesManager;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DevicesManager.class)
public class ShadowDevicesManager {

	@Implementation
	protected void addDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM param) {
		DeviceSim.get().addDevice(deviceId, param);
	}

	@Implementation
	protected void modifyDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM param) {
		DeviceSim.get().addDevice(deviceId, param);
	}

	@Implementation
	protected void delDevice(String deviceId) {
		DeviceSim.get().delDevice(deviceId);
	}

	@Implementation
	protected void clearDevices() {
		DeviceSim.get().clearDevices();
	}

	@Implementation
	protected int getDid(String deviceId) {
		return DeviceSim.get().getDid(deviceId);
	}
}
