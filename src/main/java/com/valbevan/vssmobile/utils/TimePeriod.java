/*
 * Plain mutable holder for a day flag and a start and end Calendar.
 */
package com.valbevan.vssmobile.utils;

import java.util.Calendar;

public class TimePeriod {
	public int dayFlag;
	public Calendar startTime;
	public Calendar endTime;
}
