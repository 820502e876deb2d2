/*
 * Formats the current time or a given time string with SimpleDateFormat patterns, building a new
 * formatter on every call. Parse failures print the stack trace and yield an empty string, or
 * false for the elapsed-day check. The year, month and day getters read fixed offsets from the
 * normalized text that getyyyyMMdd produces.
 */
package com.lorvinia.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtile {

	/**
	 * 按指定格式返回当前时间
	 */
	public static String getDate(String time) {
		// The argument is a SimpleDateFormat pattern, not a time; an invalid pattern throws
		// IllegalArgumentException.
		return new SimpleDateFormat(time).format(new Date());
	}

	/**
	 * 时间
	 * 
	 * @return 2013-12-24 10:09:21
	 */
	public static String getDate() {
		return getDate("yyyy-MM-dd HH:mm:ss");
	}

	public static String getYear() {
		return getDate("yyyy");
	}

	/**
	 * 日期
	 * 
	 * @return 2013-12-24
	 */
	public static String getMMdd() {
		return getDate("yyyy-MM-dd");
	}

	public static String getHHmm() {
		return getDate("HH:mm");
	}

	/**
	 * 日期
	 * 
	 * @return 20131224101944
	 */
	public static String getYyyyMMddHHmmssDate() {
		return getDate("yyyyMMddHHmmss");
	}

	/**
	 * 日期
	 * 
	 * @return 12月24日
	 */
	public static String getMMTodd() {
		return getDate("M月d日");
	}

	public static String getsimpleDateForString(String strTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = "";
		try {
			// Converts yyyy-MM-dd HH:mm:ss text to the compact yyyyMMddHHmmss form; unparseable
			// input leaves date as the empty string.
			date = sdf1.format(sdf.parse(strTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	public static String getsimpleDateForString(String strTime, String foemat) {
		SimpleDateFormat sdf = new SimpleDateFormat(foemat);
		SimpleDateFormat sdf1 = new SimpleDateFormat(foemat);
		String date = "";
		try {
			// Parsing and formatting with the same pattern normalizes the text, for example
			// padding single-digit numeric fields to the pattern's width.
			date = sdf1.format(sdf.parse(strTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	public static String getyyyyMMdd(String strTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = "";
		try {
			// DateFormat.parse reads from the start and ignores trailing text, so a full timestamp
			// reduces to its date part and a one-digit month or day becomes two digits.
			date = sdf.format(sdf.parse(strTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 年、月、日: 取 "yyyy-MM-dd" 日期中的一项
	 */
	public static int getYear(String date) {
		// The offsets assume a four-digit year; when parsing fails, the empty result makes
		// substring throw StringIndexOutOfBoundsException.
		return Integer.parseInt(getyyyyMMdd(date).substring(0, 4));
	}

	public static int getMonth(String date) {
		return Integer.parseInt(getyyyyMMdd(date).substring(5, 7));
	}

	public static int getDay(String date) {
		return Integer.parseInt(getyyyyMMdd(date).substring(8, 10));
	}

	public static String getWEEK(String time) {
		String Week = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Date date;
		try {
			date = format.parse(time);
			Calendar c = Calendar.getInstance();

			c.setTime(date);
			// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so every parsed date matches a
			// case; only a parse failure returns the empty string.
			int weekDay = c.get(Calendar.DAY_OF_WEEK);
			switch (weekDay) {
			case Calendar.SUNDAY:
				Week += "星期天";
				break;

			case Calendar.MONDAY:
				Week += "星期一";
				break;
			case Calendar.TUESDAY:
				Week += "星期二";
				break;
			case Calendar.WEDNESDAY:
				Week += "星期三";
				break;
			case Calendar.THURSDAY:
				Week += "星期四";
				break;
			case Calendar.FRIDAY:
				Week += "星期五";
				break;
			case Calendar.SATURDAY:
				Week += "星期六";
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Week;
	}

	public static boolean getTimeDiffer(String EndTime) {
		String StartTime = getDate("yyyy-MM-dd HH:mm:ss");

		boolean b = false;

		long days;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			java.util.Date begin;
			java.util.Date end;

			begin = df.parse(StartTime);
			end = df.parse(EndTime);

			long between = (begin.getTime() - end.getTime());// 得到两者的毫秒数

			// Integer division truncates toward zero: 47 hours past EndTime gives 1 day and true,
			// 23 hours gives 0 and false, and a future EndTime gives zero or less and false.
			days = between / (24 * 60 * 60 * 1000);

			if (days > 0) {
				b = true;
			}

			System.out.println(days + "天");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
}
