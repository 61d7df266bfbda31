/*
 * Receives proxy server state changes, and state changes of single devices keyed by did.
 */
package com.valbevan.mobilelogic;

/* 登录回调, registered through Logic.setListener */
public interface LogicListener
{
	void onServerStateChange(LOGIC_SERVER_STATE state);
	void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state);
}
