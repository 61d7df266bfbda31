/*
 * Serializable reading from one sensor, holding its type, index, value and flag as ints plus a
 * uuid, each with a plain getter and setter and a fixed serialVersionUID.
 */
package com.valbevan.vssmobile.model;

import java.io.Serializable;

public class SensorInfo implements Serializable{
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All four ints start at 0 and uuid at the empty string, so a fresh instance returns no null
	 * until setUuid(null) is called.
	 */
	int sensorType = 0;
	
	int sensorIndex = 0;
	
	int sensorValue = 0;
	
	int sensorFlag = 0;
	
	String uuid = "";

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getSensorType() {
		return sensorType;
	}

	public void setSensorType(int sensorType) {
		this.sensorType = sensorType;
	}

	public int getSensorIndex() {
		return sensorIndex;
	}

	public void setSensorIndex(int sensorIndex) {
		this.sensorIndex = sensorIndex;
	}

	public int getSensorValue() {
		return sensorValue;
	}

	public void setSensorValue(int sensorValue) {
		this.sensorValue = sensorValue;
	}

	public int getSensorFlag() {
		return sensorFlag;
	}

	public void setSensorFlag(int sensorFlag) {
		this.sensorFlag = sensorFlag;
	}
}
