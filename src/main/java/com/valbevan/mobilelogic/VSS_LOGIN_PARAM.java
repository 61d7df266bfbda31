package com.valbevan.mobilelogic;

/**
 * Passed to VssManager.login along with a timeout.
 */
public class VSS_LOGIN_PARAM {
	/*用户名*/
	public String user;
	/*密码*/
	public String pwd;
	/*服务器域名*/
	public String server;
	/*服务端口*/
	public int port;
}
