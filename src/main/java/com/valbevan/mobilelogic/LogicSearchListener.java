package com.valbevan.mobilelogic;

/* 搜索回调, registered through Logic.setSearchListener */
public interface LogicSearchListener
{
	void onSearchDevice(String ip, int port);
}
