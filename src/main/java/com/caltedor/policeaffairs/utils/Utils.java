/*
 * Formats the current date and time, and trims a server timestamp to its date part, using fixed
 * patterns and the China locale. Each call builds its own SimpleDateFormat, which matters because
 * that class is not thread-safe when shared.
 */
package com.caltedor.policeaffairs.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
	private static final String FORMAT_DATE_DETAILS = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_DATE = "yyyy-MM-dd";

	/** 当前日期和时间，如 2015-06-01 08:30:00 */
	public static String getDateDetails() {
		return new SimpleDateFormat(FORMAT_DATE_DETAILS, Locale.CHINA).format(new Date());
	}

	/** 今天的日期，如 2015-06-01 */
	public static String getDate() {
		return new SimpleDateFormat(FORMAT_DATE, Locale.CHINA).format(new Date());
	}

	/** 服务器时间（yyyy-MM-dd HH:mm:ss）中的日期；无法解析时原样返回 */
	public static String getDate(String time) {
		try {
			// A full timestamp in the detailed pattern loses its time part. Text that is already
			// date-only does not match that pattern and comes back unchanged.
			Date date = new SimpleDateFormat(FORMAT_DATE_DETAILS, Locale.CHINA).parse(time);
			return new SimpleDateFormat(FORMAT_DATE, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
