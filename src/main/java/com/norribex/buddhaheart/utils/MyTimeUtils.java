/*
 * Turns second and millisecond counts into duration text, either colon-separated or with Chinese
 * unit labels. It also splits durations into day, hour, minute and second arrays, builds relative
 * "ago" text from a date string, makes timestamp-plus-random names and counts days against today's
 * local midnight. Most methods repeat one decomposition: divide by 86400 for days, subtract,
 * divide by 3600 for hours, subtract, divide by 60 for minutes, and the rest is seconds. All
 * members are static and the class holds no fields, so the only links between methods are
 * getCostTime calling getLeaveTime and countDay calling getCurrentTime.
 */
package com.norribex.buddhaheart.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MyTimeUtils {
	// 计算结束时间距离现在的时间，格式为 天-时-分-秒
	public static String countTimeDistance(long endTime) {
		// endTime is compared in epoch seconds, so the current clock is cut down from milliseconds
		// to seconds first.
		long currentTime = System.currentTimeMillis() / 1000;
		// 单位为秒
		long timeDistance = endTime - currentTime;

		System.out.println("相差时间：" + timeDistance);

		int day = (int) (timeDistance / (24 * 3600));
		timeDistance = timeDistance - day * 24 * 3600;
		int hours = (int) (timeDistance / 3600);
		timeDistance = timeDistance - hours * 3600;

		int minute = (int) (timeDistance / 60);
		int second = (int) (timeDistance - minute * 60);

		// Each field is clamped to zero on its own, so an end time already past yields "0-0-0-0"
		// rather than negative parts; for example, 90061 seconds ahead gives "1-1-1-1".
		if (day < 0) {
			day = 0;
		}
		if (hours < 0) {
			hours = 0;
		}
		if (minute < 0) {
			minute = 0;
		}
		if (second < 0) {
			second = 0;
		}

		String time = day + "-" + hours + "-" + minute + "-" + second;
		return time;
	}

	// 将秒数格式化为 时:分:秒 或 天小时分钟秒
	public static String countTime(long timeDistance) {

		int day = (int) (timeDistance / (24 * 3600));
		timeDistance = timeDistance - day * 24 * 3600;
		int hours = (int) (timeDistance / 3600);
		timeDistance = timeDistance - hours * 3600;

		int minute = (int) (timeDistance / 60);
		int second = (int) (timeDistance - minute * 60);

		StringBuffer sb = new StringBuffer();
		// Under one day the result is zero-padded "HH:mm:ss" (3661 gives "01:01:01"); from one day
		// up it is labelled with padded units (90061 gives "1天01小时01分钟01秒").
		if (day < 1) {
			if (hours < 10) {
				sb.append("0" + hours + ":");
			} else {
				sb.append(hours + ":");
			}
			if (minute < 10) {
				sb.append("0" + minute + ":");
			} else {
				sb.append(minute + ":");
			}
			if (second < 10) {
				sb.append("0" + second);
			} else {
				sb.append(second);
			}
		} else {
			sb.append(day + "天");
			if (hours < 10) {
				sb.append("0" + hours + "小时");
			} else {
				sb.append(hours + "小时");
			}
			if (minute < 10) {
				sb.append("0" + minute + "分钟");
			} else {
				sb.append(minute + "分钟");
			}
			if (second < 10) {
				sb.append("0" + second + "秒");
			} else {
				sb.append(second + "秒");
			}
		}

		String time = sb.toString().trim();
		return time;
	}

	// 将秒数格式化为禅修时间，省略为零的单位
	public static String showMeditationTime(long timeDistance) {

		int day = (int) (timeDistance / (24 * 3600));
		timeDistance = timeDistance - day * 24 * 3600;
		int hours = (int) (timeDistance / 3600);
		timeDistance = timeDistance - hours * 3600;

		int minute = (int) (timeDistance / 60);
		int second = (int) (timeDistance - minute * 60);

		StringBuffer sb = new StringBuffer();
		// Zero units are skipped, so 3605 gives "1小时5秒" and an input of 0 gives an empty string.
		if (day != 0) {
			sb.append(day + "天");
		}
		if (hours != 0) {
			sb.append(hours + "小时");
		}
		if (minute != 0) {
			sb.append(minute + "分钟");
		}
		if (second != 0) {
			sb.append(second + "秒");
		}
		String time = sb.toString().trim();
		return time;
	}

	// 将秒数格式化为阅读时间，满一分钟按分钟显示
	public static String showReadBookTime(long timeDistance) {
		StringBuffer sb = new StringBuffer();
		// From one minute up, leftover seconds are dropped, so 125 gives "2分钟" and 45 gives "45秒".
		if (timeDistance >= 60) {
			int minute = (int) (timeDistance / 60);
			sb.append(minute + "分钟");
		} else {
			sb.append(timeDistance + "秒");
		}
		String time = sb.toString().trim();
		return time;
	}

	// 算出本次阅读时间
	public static long countReadBookTime(long startTime) {
		long currentTime = System.currentTimeMillis() / 1000;
		// 转换为分钟
		long minute = (currentTime - (startTime / 1000)) / 60;
		return minute;
	}

	// 算出本次禅修时间，单位为秒
	public static long countMeditationTime(long startTime) {
		long currentTime = System.currentTimeMillis() / 1000;
		// Same unit handling as countReadBookTime, but the elapsed time stays in seconds.
		long timeDistance = (currentTime - (startTime / 1000));
		return timeDistance;
	}

	// 将秒数格式化为 时:分:秒
	public static String countTimeDistance2(long endTime) {
		long timeDistance = endTime;

		// Hours have no day cap and no field is zero-padded, so 3725 gives "1:2:5".
		int hours = (int) (timeDistance / 3600);
		timeDistance = timeDistance - hours * 3600;

		int minute = (int) (timeDistance / 60);
		int second = (int) (timeDistance - minute * 60);

		if (hours < 0) {
			hours = 0;
		}
		if (minute < 0) {
			minute = 0;
		}
		if (second < 0) {
			second = 0;
		}

		String time = hours + ":" + minute + ":" + second;
		return time;
	}

	// 由当前时间和六位随机数生成名称
	@SuppressLint("SimpleDateFormat")
	public static String formatName() {
		// 年月日时分秒毫秒
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String time = sdf.format(System.currentTimeMillis());
		// The 17-character timestamp loses its final millisecond digit, leaving 16 characters; the
		// six random digits then make a 22-character name.
		time = time.substring(0, time.length() - 1);
		StringBuffer sb = new StringBuffer(time + "");
		Random random = new Random();
		for (int i = 0; i < 6; i++) {
			sb.append(random.nextInt(10) + "");
		}
		return sb.toString();
	}

	// 获取当前时间和之前时间的时间段
	public static String getTimeDistance(String time) {
		/*
		 * time yyyy-MM-dd HH:mm:ss
		 */
		long currentTime = System.currentTimeMillis();
		// The space between date and time becomes "/" so that one split separates the date part
		// from the time part; the input must contain both, or the index and parse steps throw.
		String s = time.replace(" ", "/");

		String[] times = s.split("/");
		String[] dateParts = times[0].split("-");
		String[] timeParts = times[1].split(":");
		int year = Integer.parseInt(dateParts[0]);
		int month = Integer.parseInt(dateParts[1]);
		int day = Integer.parseInt(dateParts[2]);
		int hours = Integer.parseInt(timeParts[0]);
		int minute = Integer.parseInt(timeParts[1]);
		int second = Integer.parseInt(timeParts[2]);

		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, hours, minute, second);

		long createTime = calendar.getTimeInMillis();

		//时间差距
		long diff = (currentTime - createTime);
		//秒级
		int secondDistance = (int) (diff / (1000));
		//分钟级
		int minuteDistance = (int) (diff / (60 * 1000));
		//小时级
		int hoursDistance = (int) (diff / (60 * 60 * 1000));
		//天级
		int dayDistance = (int) (diff / (24 * 60 * 60 * 1000));

		// From one whole day old, the original text comes back with the space restored; both day
		// branches do the same thing.
		if (dayDistance > 0 && dayDistance <= 30) {
			s = s.replace("/", " ");
		} else if (dayDistance > 30) {
			s = s.replace("/", " ");
		} else if (dayDistance <= 0) {

			// Under a day, the largest non-zero unit wins: 90 minutes ago gives "1小时前" and 45
			// seconds ago gives "45秒前". A future time makes every distance zero or negative after
			// truncation, so it falls through to "刚刚".
			if (hoursDistance > 0 && hoursDistance < 24) {
				s = hoursDistance + "小时前";
			} else if (hoursDistance <= 0) {

				if (minuteDistance > 0 && minuteDistance < 60) {
					s = minuteDistance + "分钟前";
				} else if (minuteDistance <= 0) {

					if (secondDistance <= 0) {
						s = "刚刚";
					} else {
						s = secondDistance + "秒前";
					}
				}
			}
		}

		return s;
	}

	// 解析“时：分”格式的时间，失败时返回 null
	public static int[] getHourAndMinute(String time) {
		int[] result = null;
		try {
			// The split is on the full-width colon "：", so "8：30" gives {8, 30} while an ASCII
			// colon fails to parse.
			String[] timeAll = time.split("：");
			int hour = Integer.parseInt(timeAll[0]);
			int minute = Integer.parseInt(timeAll[1]);
			result = new int[] {hour, minute};
		} catch (Exception e) {
			System.out.println("时间转化错误：" + e.getMessage());
		}

		return result;
	}

	/**
	 * Treats time as milliseconds and renders zero-padded "mm:ss" with minutes uncapped: 125000
	 * gives "02:05".
	 */
	public static String formatTime(int time) {
		int secondSum = time / 1000;
		int minute = secondSum / 60;
		int second = secondSum % 60;
		String result = "";
		if(minute<10){result="0";}
		result += minute + ":";
		if(second<10){result+="0";}
		result +=second;
		return result;
	}

	/*
	 * 分别得到小时和分钟
	 */
	public static int[] getLeaveTime(long leaveTime) {
		int[] time = new int[2];

		int hours = (int) (leaveTime / 3600);
		leaveTime = leaveTime - hours * 3600;

		int minute = (int) (leaveTime / 60);
		int second = (int) (leaveTime - minute * 60);

		// 意思表示超过半分钟的就算作一分钟
		if (second < 60 && second >= 30) {
			minute++;
		}
		if (minute == 60) {
			minute = 0;
			hours++;
		}

		time[0] = hours;
		time[1] = minute;
		return time;
	}

	// 得到花费的时间除去小时和分钟
	public static int[] getCostTime(long totalTime, long leaveTime) {

		int[] leaveHourMinute = getLeaveTime(leaveTime);

		// Total minutes are truncated, while the leave minutes are rounded by getLeaveTime.
		int totalHours = (int) (totalTime / 3600);
		// 得到剩余的时间
		int totalMinute = (int) ((totalTime - totalHours * 3600) / 60);
		int[] time = new int[2];
		int leaveHours = leaveHourMinute[0];
		int leaveMinute = leaveHourMinute[1];
		int costHours;
		int costMinute;

		// 分钟出现负数
		if ((totalMinute - leaveMinute) >= 0) {
			costHours = totalHours - leaveHours;
			costMinute = totalMinute - leaveMinute;
		} else {
			costHours = totalHours - 1 - leaveHours;
			costMinute = ((totalMinute + 60) - leaveMinute);
		}
		time[0] = costHours;
		time[1] = costMinute;
		return time;
	}

	// 花费的时间
	public static String getFormatTime(int[] time) {
		StringBuffer sb = new StringBuffer();
		int hours = time[0];
		int minute = time[1];
		// Hours appear only when non-zero, but minutes always do, so {0, 5} gives "5分钟".
		if (hours != 0) {
			sb.append(hours + "小时");
		}
		sb.append(minute + "分钟");
		return sb.toString().trim();
	}

	// 将秒数字符串格式化为天小时分钟，不足一分钟时显示秒
	public static String formatTime(String totalTime) {

		long timeDistance = 0l;
		// Text that StringUtils.isNull rejects counts as zero seconds; other non-numeric text
		// makes Long.parseLong throw NumberFormatException.
		if (!StringUtils.isNull(totalTime)) {
			timeDistance = Long.parseLong(totalTime);
		}

		int day = (int) (timeDistance / (24 * 3600));
		timeDistance = timeDistance - day * 24 * 3600;
		int hours = (int) (timeDistance / 3600);
		timeDistance = timeDistance - hours * 3600;

		int minute = (int) (timeDistance / 60);
		int second = (int) (timeDistance - minute * 60);

		StringBuffer sb = new StringBuffer();
		if (day != 0)
			sb.append(day + "天");
		if (hours != 0)
			sb.append(hours + "小时");
		if (minute != 0)
			sb.append(minute + "分钟");
		// Seconds are shown only when day, hour and minute are all zero, so "3725" gives "1小时2分钟"
		// and an empty input gives "0秒".
		if (day == 0 && hours == 0 && minute == 0)
			sb.append(second + "秒");

		String time = sb.toString().trim();
		return time;
	}

	// 将秒数字符串拆分为天、小时、分钟、秒
	public static int[] getTime(String totalTime) {
		// Returns {day, hours, minute, second} using the same decomposition and zero default as
		// formatTime(String).
		int[] timeAll = new int[4];

		long timeDistance = 0l;
		if (!StringUtils.isNull(totalTime)) {
			timeDistance = Long.parseLong(totalTime);
		}

		int day = (int) (timeDistance / (24 * 3600));
		timeDistance = timeDistance - day * 24 * 3600;
		int hours = (int) (timeDistance / 3600);
		timeDistance = timeDistance - hours * 3600;

		int minute = (int) (timeDistance / 60);
		int second = (int) (timeDistance - minute * 60);

		timeAll[0] = day;
		timeAll[1] = hours;
		timeAll[2] = minute;
		timeAll[3] = second;
		return timeAll;
	}

	// 将秒转化为时间
	public static int[] getMyLightTime(long timeDistance) {
		// Same array layout as getTime, but it takes a numeric second count instead of text.
		int[] timeAll = new int[4];

		int day = (int) (timeDistance / (24 * 3600));
		timeDistance = timeDistance - day * 24 * 3600;
		int hours = (int) (timeDistance / 3600);
		timeDistance = timeDistance - hours * 3600;

		int minute = (int) (timeDistance / 60);
		int second = (int) (timeDistance - minute * 60);

		timeAll[0] = day;
		timeAll[1] = hours;
		timeAll[2] = minute;
		timeAll[3] = second;
		return timeAll;
	}


	/*
	 * 格式化日期，方便对比
	 */
	public static String formatCreateDate(String createDate) {
		// The input is expected as three "-"-separated integers; parsing them drops leading zeros,
		// so a month part of 03 becomes 3 in the dotted result.
		if (StringUtils.isNull(createDate))
			return createDate;
		String[] split = createDate.split("-");
		int year = Integer.parseInt(split[0]);
		int month = Integer.parseInt(split[1]);
		int day = Integer.parseInt(split[2]);
		createDate = year + "." + month + "." + day;
		return createDate;
	}

	// 返回当前日期的毫秒数
	public static long getCurrentTime() {
		Date d = new Date();
		// Builds a Date from only year, month and day, which gives local midnight of today in
		// milliseconds.
		Date date = new Date(d.getYear(), d.getMonth(), d.getDate());
		long time = date.getTime();
		return time;
	}

	// 给定时间距离当前时间的天数
	public static long countDay(long time) {
		long current = getCurrentTime();
		long distance = current - time;
		// 转化为天
		long day = 0;
		// Times at or after today's midnight give 0; otherwise whole days are truncated, so 36
		// hours before midnight gives 1.
		if (distance > 0) {
			day = distance / (24 * 3600 * 1000);
		}
		return day;
	}

}
