/*
 * Plain data holder for a device's identity, login user and network endpoint plus a numeric type.
 * Its accessors store values unchecked.
 */
package com.valbevan.vssmobile.model;

public class DeviceInfo {
	private String devId;
	private String devName;
	private String devIp;
	/**
	 * The port is kept as text, so it must be parsed before any numeric use.
	 */
	private String devPort;
	private String devUser;
	private int devType;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDevIp() {
		return devIp;
	}

	public void setDevIp(String devIp) {
		this.devIp = devIp;
	}

	public String getDevPort() {
		return devPort;
	}

	public void setDevPort(String devPort) {
		this.devPort = devPort;
	}

	public String getDevUser() {
		return devUser;
	}

	public void setDevUser(String devUser) {
		this.devUser = devUser;
	}

	public int getDevType() {
		return devType;
	}

	public void setDevType(int devType) {
		this.devType = devType;
	}
}
