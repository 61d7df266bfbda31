package com.valbevan.mobilelogic;

/* 初始化参数*/
public class LOGIC_INIT_PARAM 
{
	/**
	 * Matches Logic.PROTOCOL_ZL (0) and Logic.PROTOCOL_VVZL (1); the default 0 selects ZL.
	 */
	public int loginCmd = 0;				/*0 zl协议， 1vvzl协议*/
}
