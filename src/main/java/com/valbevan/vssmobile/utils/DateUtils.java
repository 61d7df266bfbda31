/*
 * Converts between date-time strings, Date, Calendar and epoch milliseconds, and compares
 * clock-time strings. Each method builds its own SimpleDateFormat, so no formatter is shared
 * between calls. Unless a method sets a zone, parsing and formatting use the device's default time
 * zone. On a parse failure the comparisons return true, the string converters return "", the
 * timestamp builders return 0, and parseDateTime falls back to the current time.
 */
package com.valbevan.vssmobile.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	// 判断是否是按顺序添加的时间
	public static boolean isTimeInOrder(String time1, String time2) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		try {
			long startTime = format.parse(time1).getTime();
			long endTime = format.parse(time2).getTime();
			return !(startTime > endTime);// time2即结束时间不能小于开始时间
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	// 判断时间是否有序
	public static boolean isTimeBeforeWithSeconds(String time1, String time2) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		try {
			long startTime = format.parse(time1).getTime();
			long endTime = format.parse(time2).getTime();
			return !(startTime >= endTime);// time2即结束时间必须大于开始时间
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Splits "HH:mm" into {hours, minutes}, e.g. "08:05" gives {8, 5} and "12:30" gives {12, 30};
	 * a part that starts with '0' is read from its second character only, so it must be exactly
	 * two digits.
	 */
	public static int[] parseTimeParts(String time) {
		String[] hmStart = time.split(":");
		int[] start = new int[2];
		if (hmStart[0].charAt(0) == '0')
			start[0] = hmStart[0].charAt(1) - 48;
		else
			start[0] = Integer.valueOf(hmStart[0]);
		if (hmStart[1].charAt(0) == '0')
			start[1] = hmStart[1].charAt(1) - 48;
		else
			start[1] = Integer.valueOf(hmStart[1]);
		return start;
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */
	public static String getCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dtNow = new Date();
		return sdf.format(dtNow);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" in the default zone and returns the current time instead when
	 * the text does not parse.
	 */
	public static Date parseDateTime(String time) {
		Calendar clTime = Calendar.getInstance();
		SimpleDateFormat stSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date dtTime;
		try {
			dtTime = stSimpleDateFormat.parse(time);
		} catch (ParseException e) {
			dtTime = clTime.getTime();
		}
		return dtTime;
	}

	/**
	 * 解析日期字符串
	 * 
	 * @param time
	 *            日期字符串
	 * @return 时间对象
	 */
	public static Calendar parseCalendar(String time) {
		Calendar calendar = Calendar.getInstance();
		Date date = parseDateTime(time);
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * @return current date time string like: 2014-12-12 11:50:42
	 */
	public static String getCurrentDateTime() {
		return formatNow("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * @return current time as yyyyMMddHH, like 2014121510
	 */
	public static String getCompactDate() {
		String currentTime = getCurrentDateTime();
		// Removes the separators and keeps the first 10 digits, year through hour, which drops
		// minutes and seconds.
		String compactTime = currentTime.replace("-", "").replace(" ", "")
				.replace(":", "");
		return compactTime.substring(0, 10);
	}

	/**
	 * 
	 * @param pattern
	 *            yyyy/yyyy-MM-dd/yyyy-MM-dd HH:mm:ss
	 * @return pattern like now()
	 */
	public static String formatNow(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date());
	}

	public static Date getNow() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return new Date();
	}

	/**
	 * @param date
	 * @param days
	 *            you want to add
	 * @return days later after date
	 */
	public static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add rolls over months and years, and a negative count moves backwards; adding 1
		// to the last day of a month lands on the first of the next.
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/**
	 * Reads the text as GMT and writes it in the device zone with the same pattern.
	 */
	public static String gmtToLocal(String strGMT) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(Calendar.getInstance().getTimeZone());
		SimpleDateFormat formatGMT = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		formatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date();
		String res = "";
		try {
			date = formatGMT.parse(strGMT);
			res = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}

	/**
	 * With local true, the input is read in the device zone and written as GMT; with local false,
	 * both formatters keep the default zone, so a valid input comes back reformatted in that same
	 * zone.
	 */
	public static String convertTimeZone(String strInput, boolean local) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatGMT = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		if (local) {
			format.setTimeZone(Calendar.getInstance().getTimeZone());
			formatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		Date date = new Date();
		String res = "";
		try {
			date = format.parse(strInput);
			res = formatGMT.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}

	/**
	 * Time-only conversion: the parsed time falls on the epoch day, so the offset applied is the
	 * one the zone had on that day, which can differ from today's under daylight saving.
	 */
	public static String gmtToLocalTime(String strGMT) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(Calendar.getInstance().getTimeZone());
		SimpleDateFormat formatGMT = new SimpleDateFormat("HH:mm:ss");
		formatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date();
		String res = "";
		try {
			date = formatGMT.parse(strGMT);
			res = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}

	/**
	 * Reverse of gmtToLocalTime: it reads a device-zone time and writes it as GMT, with the same
	 * epoch-day offset.
	 */
	public static String localToGmtTime(String strInput) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(Calendar.getInstance().getTimeZone());
		SimpleDateFormat formatGMT = new SimpleDateFormat("HH:mm:ss");
		formatGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date();
		String res = "";
		try {
			date = format.parse(strInput);
			res = formatGMT.format(date);
		} catch (Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}

	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" with the year counted from 2000 and every other field
	 * zero-padded to two digits, e.g. year 24 becomes 2024 and minute 7 becomes "07". The month is
	 * taken as 1-based, and the result is epoch milliseconds in the default zone.
	 */
	public static long buildTimestamp(int year, int month, int day, int hour,
			int minute, int second) {
		String strTime = "";
		strTime = (year + 2000) + "";
		strTime += "-";
		if (month < 10) {
			strTime += "0";
		}
		strTime += (month + "");
		strTime += "-";
		if (day < 10) {
			strTime += "0";
		}
		strTime += (day + "");
		strTime += " ";
		if (hour < 10) {
			strTime += "0";
		}
		strTime += (hour + "");
		strTime += ":";
		if (minute < 10) {
			strTime += "0";
		}
		strTime += (minute + "");
		strTime += ":";
		if (second < 10) {
			strTime += "0";
		}
		strTime += (second + "");
		long time = 0L;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(strTime);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public static long parseTimestamp(String strTime) {
		long time = 0L;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(strTime);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Formats in the default zone without milliseconds, so passing the result to parseTimestamp
	 * gives back the value without its milliseconds.
	 */
	public static String formatTimestamp(long value) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		date = new Date(value);
		return format.format(date);
	}

}
