package com.valbevan.vssmobile.model;

/**
 * One saved split-screen window (tables cloud/local of zeno_realplayinfo): the columns map as
 * uuid to uuid, djLsh to pageSize, channelNum to deviceType, winindex to timeout and wincount to
 * retryCount.
 */
public class DeviceInfo2 {
	private String uuid;
	private int deviceType;
	private int timeout;
	private int retryCount;
	private int pageSize;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
