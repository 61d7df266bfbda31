package com.valbevan.mobilelogic;

/* 设备登录参数 */
public class LOGIC_DEVICE_LOGIN_PARAM
{
	/**
	 * 0 logs in by ip (address or domain) and port, 1 by the P2P uuid held in ip.
	 */
	public int protocol;
	public String ip;
	public int port;
	public String user;
	public String pwd;
}
