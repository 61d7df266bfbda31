/*
 * Gives callers one shared instance through getInstance. Every method here returns a placeholder
 * result: the lookups return null, getDid returns -1 and getErrorCode returns -4, so real behavior
 * depends on the subclass that INSTANCE is built from.
 */
package com.valbevan.vssmobile.device;

import android.content.Context;
import android.os.Handler;

import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.vssmobile.model.DeviceEntry;

import java.util.List;

/**
 * Device management base with no-op defaults; the shared instance is a DeviceListManager.
 */
public class DeviceManager {
	/**
	 * Protected so that outside code goes through getInstance rather than constructing its own
	 * manager.
	 */
	protected DeviceManager() {
		
	}
	
	/**
	 * Built eagerly during class initialization, so every caller of getInstance shares this one
	 * object.
	 */
	private static final DeviceManager INSTANCE = new DeviceListManager();
	
	public static DeviceManager getInstance() {
		return INSTANCE;
	}
	
	public List<DeviceEntry> getDevices2() {
		return null;
	}
	
	public void init(Context context) {
		
	}
	
	public void setAccount(String account) {
		
	}

	public int getErrorCode() {
		return -4;
	}

	public DeviceEntry findDeviceBySerial(String serialNumber) {
		return null;
	}

	public DeviceEntry findDeviceByName(String deviceName) {
		return null;
	}

	public void logout() {
		
	}
	
	public void loginThirdParty(Context context, VSS_LOGIN_BY_THIRD_PARTY_PARAM param, String firstName, String middleName, String lastName, Handler handler) {
		
	}

	public void refreshDevices(Handler handler) {

	}

	public void syncDevices(Handler handler) {
		
	}

	public void removeDevice(DeviceEntry cloudDeviceEntry, Handler handler) {
		
	}
	
	public void addDevice2(DeviceEntry entry, Handler handler) {
		
	}

	public void connect(String account, Handler handler) {
		
	}

	public DeviceEntry getDeviceAt(int position) {
		return null;
	}

	public int getDid(String serialNumber) {
		return -1;
	}
}
