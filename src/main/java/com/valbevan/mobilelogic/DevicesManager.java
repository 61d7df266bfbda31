package com.valbevan.mobilelogic;

/**
 * The device library's registry of device login parameters, keyed by the app's device id. Each
 * registered device gets a did, the handle that Logic's calls and callbacks use.
 */
public class DevicesManager {

	private final static DevicesManager manager = new DevicesManager();

	public static DevicesManager instance(){
		return manager;
	}

	private DevicesManager(){}

	//添加设备
	public native void addDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM param);

	//更新设备
	public native void modifyDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM param);

	//删除设备
	public native void delDevice(String deviceId);

	//清空设备
	public native void clearDevices();

	//获取设备句柄
	public native int getDid(String deviceId);
}
