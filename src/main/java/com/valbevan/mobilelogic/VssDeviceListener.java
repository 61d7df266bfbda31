/*
 * Cloud device callbacks each carry an error code; the device-list and favorites downloads also
 * pass their data as a string.
 */
package com.valbevan.mobilelogic;

/* 设备信息回调, registered through VssManager.setDeviceListener */
public interface VssDeviceListener {
	void onAddDevice(int err);
	void onDeleteDevice(int err);
	void onModifyDevice(int err);
	void onGetDevices(String devices, int err);
	void onUploadFavorites(int err);
	void onDownloadFavorites(String favorites, int err);
}
