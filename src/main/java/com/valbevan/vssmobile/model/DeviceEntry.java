/*
 * Serializable record of one device: identity, model and firmware, login and address fields, P2P
 * credentials, list order and group, plus UI check state. The constructor sets every string field
 * to empty, with deviceId "0", so getters return non-null values until a setter or copyFrom stores
 * null. copyFrom copies most fields from another entry. equals and hashCode both key on deviceId
 * alone, so hash-based collections treat entries with the same id as one device.
 */
package com.valbevan.vssmobile.model;

import com.valbevan.vssmobile.utils.MiscUtils;

import java.io.Serializable;

/**
 * 设备实体类
 */
public class DeviceEntry implements Serializable{
	/**
	 * Fixed so that serialized entries stay readable; changing it makes previously serialized
	 * entries fail to deserialize.
	 */
	private static final long serialVersionUID = 2838790099397564806L;
	private boolean checkable;
	private int checkbox;
	String deviceId = null;
	int deviceType = 0;
	String deviceTypeText = null;
	String deviceModel = null;
	String deviceFirmware = null;
	String uuid = null;
	String deviceMac = null;
	String domain = null;
	String userName = null;
	String deviceNick = null;
	String deviceSerial = null;
	String deviceAddress = null;
	String devicePort = null;
	boolean enabled = false;
	String p2pName = null;
	String p2pPassword = null;
	int p2pType = 0;
	int sortIndex = 0;
	String groupName = "";
	int sourceType = 0;
	int did = 0;
	
	public DeviceEntry(){
		deviceId = "0";
		deviceType = 0;
		deviceTypeText = "";
		deviceModel = "";
		deviceFirmware = "";
		uuid = "";
		deviceMac = "";
		domain = "";
		userName = "";
		deviceNick = "";
		deviceSerial = "";
		deviceAddress = "";
		devicePort = "";
		enabled = false;
		p2pName = "";
		p2pPassword = "";
		p2pType = 0;
		sortIndex = 0;
		groupName = "";
		sourceType = 0;
		// did starts at -1 here, replacing the 0 in its field initializer, so a new entry reports
		// -1 until setDid is called.
		did = -1;
	}
	
	/**
	 * Copies references field by field; p2pType, checkable and checkbox are not copied and keep
	 * this entry's values. deviceTypeText is copied directly rather than rebuilt from deviceType,
	 * and a null argument throws NullPointerException.
	 */
	public void copyFrom(DeviceEntry dev){
		this.deviceId = dev.deviceId;
		this.deviceType = dev.deviceType;
		this.deviceTypeText = dev.deviceTypeText;
		this.deviceModel = dev.deviceModel;
		this.deviceFirmware = dev.deviceFirmware;
		this.uuid = dev.uuid;
		this.deviceMac = dev.deviceMac;
		this.domain = dev.domain;
		this.userName = dev.userName;
		this.deviceNick = dev.deviceNick;
		this.deviceSerial = dev.deviceSerial;
		this.deviceAddress = dev.deviceAddress;
		this.devicePort = dev.devicePort;
		this.enabled = dev.enabled;
		this.p2pName = dev.p2pName;
		this.p2pPassword = dev.p2pPassword;
		this.sortIndex = dev.sortIndex;
		this.groupName = dev.groupName;
		this.sourceType = dev.sourceType;
		this.did = dev.did;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public void setCheckbox(int checkbox) {
		this.checkbox = checkbox;
	}

	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public int getDid() {
		return did;
	}
	
	public void setDid(int did) {
		this.did = did;
	}
	
	public void setDeviceTypeFromString(String deviceType) {
		// Parsing is delegated to MiscUtils.parseIntOrDefault with 0 as the fallback. The result
		// goes through setDeviceType so the text form stays in step.
		setDeviceType(MiscUtils.parseIntOrDefault(deviceType, 0));
	}
	
	public int getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
		// Keeps the text copy matching the number; for example, 7 gives "7".
		deviceTypeText = ""+this.deviceType;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceFirmware() {
		return deviceFirmware;
	}

	public void setDeviceFirmware(String deviceFirmware) {
		this.deviceFirmware = deviceFirmware;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeviceNick() {
		return deviceNick;
	}

	public void setDeviceNick(String deviceNick) {
		this.deviceNick = deviceNick;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(String devicePort) {
		this.devicePort = devicePort;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getP2pName() {
		return p2pName;
	}

	public void setP2pName(String p2pName) {
		this.p2pName = p2pName;
	}

	public String getP2pPassword() {
		return p2pPassword;
	}

	public void setP2pPassword(String p2pPassword) {
		this.p2pPassword = p2pPassword;
	}

	public int getP2pType() {
		return p2pType;
	}

	public void setP2pType(int p2pType) {
		this.p2pType = p2pType;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupName() {
		return groupName;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
	
	public int getSourceType() {
		return sourceType;
	}

	/**
	 * Two entries with the same deviceId are equal whatever their other fields hold, which
	 * requires this entry's deviceId to be non-null. Any other type falls back to Object.equals,
	 * which compares identity.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof DeviceEntry){
			DeviceEntry dev = (DeviceEntry) o;
			return this.deviceId.equals(dev.deviceId);
		}
		return super.equals(o);
	}

	/**
	 * Hashes the same field that equals compares, so equal entries share a hash; a null id hashes
	 * to 0.
	 */
	@Override
	public int hashCode() {
		return deviceId == null ? 0 : deviceId.hashCode();
	}
}
