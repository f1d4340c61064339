package com.norribex.buddhaheart.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts of the backend ("yyyy-MM-dd HH:mm:ss") turned into other formats.
 */
public class FormatUtils {

	public static final String STANDARD_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The time read with fromFormat and written with toFormat; the text itself when it does not
	 * parse.
	 */
	public static String formatTime(String time, String fromFormat, String toFormat) {
		try {
			Date date = new SimpleDateFormat(fromFormat).parse(time);
			return new SimpleDateFormat(toFormat).format(date);
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * Whether the end time has been reached at the server time sysDate; false if either does not
	 * parse.
	 */
	public static boolean isExpire(String endDate, String sysDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(STANDARD_TIME_FORMAT);
			return sdf.parse(sysDate).getTime() >= sdf.parse(endDate).getTime();
		} catch (Exception e) {
			return false;
		}
	}
}
