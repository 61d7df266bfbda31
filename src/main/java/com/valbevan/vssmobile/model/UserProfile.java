/*
 * Mutable holder for five string fields of a sign-up request; each is read and written only
 * through its getter and setter, with no checks or copying.
 */
package com.valbevan.vssmobile.model;

/**
 * Account sign-up data sent by RemoteApi.register/signUp (JsonRequests.buildLoginJson). The
 * address field carries the captcha.
 */
public class UserProfile {
	/**
	 * Every field starts as null and stays null until its setter is called, so readers must allow
	 * for null.
	 */
	private String nickname;
	private String password;
	private String email;
	private String phone;
	private String address;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
