package com.norribex.ptx.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The publish date of posts: today's as a time, other days as a date, anything else as given. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormatTest {

	@Test
	public void todayShowsTimeOtherDaysShowDateBadTextStays() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("08:05", TimeFormat.getPublishDate(today + " 08:05:09"));

		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		assertEquals(new SimpleDateFormat("yy.MM.dd").format(c.getTime()),
				TimeFormat.getPublishDate(yesterday + " 23:59:59"));

		assertEquals("刚刚", TimeFormat.getPublishDate("刚刚"));
	}
}
