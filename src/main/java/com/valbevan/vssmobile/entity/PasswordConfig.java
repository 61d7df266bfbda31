/*
 * Plain holder for the two app-lock switches. PasswordConfigDao fills it from preferences and
 * saves it back, storing any password state other than 1 as off.
 */
package com.valbevan.vssmobile.entity;

/**
 * 应用锁配置: passwordState 1 = 数字锁开启, fingerprintState 1 = 指纹解锁开启
 */
public class PasswordConfig {
	private int passwordState;
	private int fingerprintState;

	public int getPasswordState() {
		return passwordState;
	}

	public void setPasswordState(int passwordState) {
		this.passwordState = passwordState;
	}

	public int getFingerprintState() {
		return fingerprintState;
	}

	public void setFingerprintState(int fingerprintState) {
		this.fingerprintState = fingerprintState;
	}
}
