/*
 * Describes one stored directory entry: channel, alarm value, start and end times kept as separate
 * integer parts, file size and storage position. getStartTimeText and getEndTimeText build
 * "YYYY-MM-DD HH:MM:SS" text from those parts, zero-padding each one and widening two-digit years
 * against the current date. The startTime and endTime strings are set separately, are not derived
 * from the integer parts, and appear only in toString.
 */
package com.valbevan.vssmobile.model;

import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.io.Serializable;

public class DirectoryInfo implements Serializable{

	private static final long serialVersionUID = -120436397578352944L;

	int channel = 0;
	int usAorV = 0;
	int alarm = 0;
	int startYear = 0;
	int startMonth = 0;
	int startDay = 0;
	int startHour = 0;
	int startMinute = 0;
	int startSecond = 0;
	
	int endYear = 0;
	int endMonth = 0;
	int endDay = 0;
	int endHour = 0;
	int endMinute = 0;
	int endSecond = 0;
	
	int fileSize = 0;
	int startCluster = 0;
	byte driveNo = 0;
	byte hint = 0;
	int p2pType = 0;

	String startTime;
	String endTime;

	// 补零
	private String formatDataTime(int data) {
		// Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12"; larger values are
		// printed in full.
		String vsString = "";
		if (data >= 10) {
			vsString = data + "";
		}else{
			vsString = "0" + data;
		}
		return vsString;
	}

	// 格式化时间年数据
	private String formatYearTime(int year) {
		String yearTime = "";
		// Years of 100 or more count as full years and are printed unchanged; smaller ones are
		// treated as two-digit years.
		if (year < 100) {
			String dateStr = DateUtils.getCurrentDate();
			// Expects the current-date text to start with a four-digit year, with 2000 passed to
			// parseIntOrDefault as the fallback.
			String sysCenturyYear = dateStr.substring(0, 4);
			int sysFullYear = 2000;
			sysFullYear = MiscUtils.parseIntOrDefault(sysCenturyYear, 2000);
			int sysShortYear = sysFullYear % 100;
			// A two-digit year more than 50 ahead of the current short year, while that short year
			// is below 50, goes to the previous century. For example, with a current short year of
			// 20, year 95 gives 95 - 20 = 75 > 50, so the result is the current year minus 20,
			// minus 100, plus 95. Year 15 instead lands in the current century, and a year equal
			// to the current short year keeps the current full year.
			if (year - sysShortYear > 50 && sysShortYear < 50) {
				sysFullYear = sysFullYear - sysShortYear - 100 + year;
			} else if (sysShortYear != year) {
				sysFullYear = sysFullYear - sysShortYear + year;
			}
			yearTime = sysFullYear + "";
		} else {
			yearTime = year + "";
		}
		return yearTime;
	}

	public String getStartTimeText() {
		String dateTime = formatYearTime(startYear) + "-" + formatDataTime(startMonth) + "-" + formatDataTime(startDay);
		dateTime = dateTime + " " + formatDataTime(startHour) + ":" + formatDataTime(startMinute) + ":"
				+ formatDataTime(startSecond);
		return dateTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTimeText() {
		String dateTime = formatYearTime(endYear) + "-" + formatDataTime(endMonth) + "-" + formatDataTime(endDay);
		dateTime = dateTime + " " + formatDataTime(endHour) + ":" + formatDataTime(endMinute) + ":"
				+ formatDataTime(endSecond);
		return dateTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public int getAlarm() {
		return alarm;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}

	public void setStartYear(int startYear) {
		this.startYear = startYear;
	}

	public void setStartMonth(int startMonth) {
		this.startMonth = startMonth;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public void setStartSecond(int startSecond) {
		this.startSecond = startSecond;
	}

	public void setEndYear(int endYear) {
		this.endYear = endYear;
	}

	public void setEndMonth(int endMonth) {
		this.endMonth = endMonth;
	}

	public void setEndDay(int endDay) {
		this.endDay = endDay;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	public void setEndSecond(int endSecond) {
		this.endSecond = endSecond;
	}


	@Override
	public String toString() {
		return "DirInfo{" +
				"dirInfo_channel=" + channel +
				", dirInfo_usAorV=" + usAorV +
				", dirInfo_usAlarm=" + alarm +
				", dirStartTime_year=" + startYear +
				", dirStartTime_month=" + startMonth +
				", dirStartTime_day=" + startDay +
				", dirStartTime_hour=" + startHour +
				", dirStartTime_minute=" + startMinute +
				", dirStartTime_second=" + startSecond +
				", dirEndTime_year=" + endYear +
				", dirEndTime_month=" + endMonth +
				", dirEndTime_day=" + endDay +
				", dirEndTime_hour=" + endHour +
				", dirEndTime_minute=" + endMinute +
				", dirEndTime_second=" + endSecond +
				", fileSize=" + fileSize +
				", startCluster=" + startCluster +
				", driveNo=" + driveNo +
				", hint=" + hint +
				", p2ptype=" + p2pType +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				'}';
	}
}
