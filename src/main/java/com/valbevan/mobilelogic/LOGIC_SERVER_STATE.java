package com.valbevan.mobilelogic;

/* 代理服务状态, returned by Logic.getServerState */
public class LOGIC_SERVER_STATE
{
	public boolean online;
	public int error;
	public String server;
}
