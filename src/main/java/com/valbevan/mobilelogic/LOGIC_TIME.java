package com.valbevan.mobilelogic;

/* 时间 (month counts from 1) */
public class LOGIC_TIME
{
	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;

	/**
	 * As "yyyy-MM-dd HH:mm:ss", the form DateUtils.parseDateTime reads.
	 */
	public String format()
	{
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
