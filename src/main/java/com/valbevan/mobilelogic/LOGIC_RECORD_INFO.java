/*
 * A recording file's time span as two LOGIC_TIME values, plus an integer type.
 */
package com.valbevan.mobilelogic;

/* 录像文件信息 */
public class LOGIC_RECORD_INFO
{
	public LOGIC_TIME start;
	public LOGIC_TIME end;
	public int type;
}
