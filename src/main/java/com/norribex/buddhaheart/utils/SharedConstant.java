/*
 * Holds key strings, each described by its own Javadoc. They cover the timed stop of chanting
 * audio (whether it is on, whether it repeats daily, and the planned date and time), the reminder
 * times and on/off switches for morning and evening lessons and the two kinds of observance day,
 * and whether the login was as a visitor.
 */
package com.norribex.buddhaheart.utils;

/**
 * Every member is a public static final String, so the Java compiler inlines these values into the
 * classes that use them.
 */
public class SharedConstant {
	
	/**
	 * 大福元ID
	 */
	public static final String NORRIBEX_ID = "norribexId";
	/**
	 * 是否定时关闭法音
	 */
	public static final String IS_OPEN_TIMING_STOP ="isOpenTimingStop";
	
	/**
	 * 是否每天定时关闭法音
	 */
	public static final String IS_OPEN_TIMING_STOP_EVERY_DAY="isOpenTimingStopEveryDay";
	
	/**
	 * 关闭定时法音，保存计划年、月、日、时、分和秒
	 */
	public static final String  TIMING_STOP_TIME_DAY="timingStopTimeDay";
	
	/**
	 * 关闭定时法音，保存计划 小时、分钟
	 */
	public static final String  TIMING_STOP_TIME_HOUR = "timingStopTimeHour";
	/**
	 * 斋日的时间
	 */
	public static final String ZhaiDayTime="zhaiDayTime";
	/**
	 * 早课时间
	 */
	public static final String MorningTime="morningLessonTime";
	/**
	 * 晚课时间
	 */
	public static final String EveningTime="eveningLessonTime";
	/**
	 * 法日的时间
	 */
	public static final String FoDayTime="foDayTime";
	/**
	 * 是否开启晚课提醒
	 */
	public static final String IsEveningLesson="isEveningLesson";
	/**
	 * 是否开启早课提醒
	 */
	public static final String IsMorningLesson="isMorningLesson";
	/**
	 * 是否开启法日提醒
	 */
	public static final String IsFoDay="isFoDay";
	/**
	 * 是否开启斋日提醒
	 */
	public static final String IsZhaiDay="isZhaiDay";
	
	/**
	 * 记录是否为游客登录
	 */
	public static final String IS_VISITOR_LOGIN = "isVisitorLogin";
}
