/*
 * Shortens a timestamp for display: dashes become dots, the text is parsed as yy.MM.dd HH:mm:ss, a
 * time on today's local date shows as HH:mm and any other as yy.MM.dd. Unparseable or null input
 * comes back unchanged.
 */
package com.norribex.ptx.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormat {

	/** 发表时间的格式化 */
	@SuppressLint("SimpleDateFormat")
	public static String getPublishDate(String publishDate) {
		try {
			String dateStr = publishDate.replace("-", ".");

			SimpleDateFormat sdf = new SimpleDateFormat("yy.MM.dd HH:mm:ss");
			Date date = sdf.parse(dateStr);
			Date today = new Date();

			if (today.getYear() == date.getYear()
					&& today.getMonth() == date.getMonth()
					&& today.getDate() == date.getDate()) {
				sdf = new SimpleDateFormat("HH:mm");
			} else {
				sdf = new SimpleDateFormat("yy.MM.dd");
			}
			publishDate = sdf.format(date);
		} catch (Exception e) {
		}
		return publishDate;
	}
}
