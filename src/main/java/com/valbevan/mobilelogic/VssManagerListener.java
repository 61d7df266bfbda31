package com.valbevan.mobilelogic;

/* 登录回调, registered through VssManager.setListener */
public interface VssManagerListener {
	void onVssLogin(int err);
}
