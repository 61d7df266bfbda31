/*
 * Plain data holder for one device's identity, location and connection details. Its accessors
 * store values exactly as given, with no checks and no derived fields, so unset strings read back
 * as null and unset numbers as zero.
 */
package com.valbevan.vssmobile.model;

public class DeviceDetail {
	private int id;

	private String model;

	private String version;

	private String devName;

	private String serial;

	private String mac;

	/**
	 * Longitude and latitude default to 0.0 when never set, which reads the same as a real 0.0
	 * value.
	 */
	private double longitude;

	private double latitude;

	private String firmware;

	private String country;

	private String address;

	/**
	 * The port is numeric here, unlike the string ports in DeviceEntry and DeviceInfo, and is 0 if
	 * never set.
	 */
	private int port;

	private String ownerName;

	/**
	 * devId is a string identifier held separately from the int id field.
	 */
	private String devId;

	public void setId(int id) {
		this.id = id;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}
}
