package com.valbevan.vssmobile.model;

/**
 * Push registration request: account token, push token (deviceId), push type (failureCount) and
 * server. Sent by RemoteApi.postOpenApi through JsonRequests.buildDeviceListJson.
 */
public class ServerConfig {
	private String token;
	private String deviceId;
	private String server;
	private int failureCount;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getFailureCount() {
		return failureCount;
	}

	public void setFailureCount(int failureCount) {
		this.failureCount = failureCount;
	}
}
