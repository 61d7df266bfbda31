package com.valbevan.vssmobile.model;

/**
 * Push sleep settings as read from and sent to the push server: accountName is the sleep begin
 * time, accountToken the end time, autoLogin the push switch and rememberMe the sleep switch.
 */
public class AccountInfo {
	private String accountName;
	private String accountToken;
	private boolean autoLogin;
	private boolean rememberMe;

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountToken() {
		return accountToken;
	}

	public void setAccountToken(String accountToken) {
		this.accountToken = accountToken;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isRememberMe() {
		return rememberMe;
	}

	public void setRememberMe(boolean rememberMe) {
		this.rememberMe = rememberMe;
	}
}
