/*
 * Callback that receives the previous and the new cloud device lists together.
 */
package com.valbevan.vssmobile.device;

import com.valbevan.vssmobile.model.DeviceEntry;

import java.util.List;

public interface CloudSyncListener {
	public void onSyncCloudChanged(List<DeviceEntry> oldCloudDeviceList, List<DeviceEntry> newCloudDeviceList);
}
