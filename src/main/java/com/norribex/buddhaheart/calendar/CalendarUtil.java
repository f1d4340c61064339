package com.norribex.buddhaheart.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Chinese lunar date of a solar date (1900-01-31 to the end of 2100), with the Buddhist
 * festival days and the Guanyin fast days that fall on it.
 */
public class CalendarUtil {

    /**
     * One entry per lunar year from 1900: bits 15..4 tell whether months 1..12 have 30 days,
     * the low 4 bits give the leap month (0 = none), and bit 16 whether that leap month has 30.
     */
    private static final int[] LUNAR_INFO = {
        0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
        0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
        0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
        0x06566, 0x0d4a0, 0x0ea50, 0x06e95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
        0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
        0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
        0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
        0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
        0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
        0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
        0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
        0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
        0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
        0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
        0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
        0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
        0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
        0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
        0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
        0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
        0x0d520 };

    private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月" };
    private static final String[] DAY_TENS = { "初", "十", "廿" };
    private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八",
            "九", "十" };

    /** 佛菩萨纪念日, lunar month * 100 + day. A day 30 falls on the 29th in a short month. */
    private static final int[] FO_DAYS = { 101, 106, 208, 215, 219, 221, 316, 404, 408, 428,
            513, 603, 619, 713, 724, 730, 822, 919, 930, 1005, 1117, 1208, 1223, 1229 };
    private static final String[] FO_NAMES = { "弥勒菩萨圣诞", "定光佛圣诞", "释迦牟尼佛出家",
            "释迦牟尼佛涅槃", "观世音菩萨圣诞", "普贤菩萨圣诞", "准提菩萨圣诞", "文殊菩萨圣诞",
            "释迦牟尼佛圣诞", "药王菩萨圣诞", "伽蓝菩萨圣诞", "韦驮菩萨圣诞", "观世音菩萨成道",
            "大势至菩萨圣诞", "龙树菩萨圣诞", "地藏菩萨圣诞", "燃灯佛圣诞", "观世音菩萨出家",
            "药师佛圣诞", "达摩祖师圣诞", "阿弥陀佛圣诞", "释迦牟尼佛成道", "监斋菩萨圣诞",
            "华严菩萨圣诞" };

    /** 观音斋日, lunar month * 100 + day. */
    private static final int[] ZHAI_DAYS = { 108, 207, 209, 219, 303, 306, 313, 422, 503, 517,
            616, 618, 619, 623, 713, 816, 919, 923, 1002, 1119, 1124, 1225 };

    private boolean valid;
    private int lunarMonth;
    private int lunarDay;
    private boolean isLeap;
    private int monthLength;

    public CalendarUtil(Calendar calendar) {
        Calendar target = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        target.clear();
        target.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        Calendar base = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 31);
        long offset = (target.getTimeInMillis() - base.getTimeInMillis()) / 86400000L;
        if (offset < 0) {
            return;
        }
        int year = 1900;
        while (year - 1900 < LUNAR_INFO.length && offset >= yearDays(year)) {
            offset -= yearDays(year);
            year++;
        }
        if (year - 1900 >= LUNAR_INFO.length) {
            return;
        }
        int leap = LUNAR_INFO[year - 1900] & 0xf;
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(year, m);
            if (offset < days) {
                setLunar(m, (int) offset + 1, false, days);
                return;
            }
            offset -= days;
            if (m == leap) {
                days = leapDays(year);
                if (offset < days) {
                    setLunar(m, (int) offset + 1, true, days);
                    return;
                }
                offset -= days;
            }
        }
    }

    private void setLunar(int month, int day, boolean leap, int length) {
        valid = true;
        lunarMonth = month;
        lunarDay = day;
        isLeap = leap;
        monthLength = length;
    }

    private static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int leapDays(int year) {
        if ((LUNAR_INFO[year - 1900] & 0xf) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    private static int yearDays(int year) {
        int sum = leapDays(year);
        for (int m = 1; m <= 12; m++) {
            sum += monthDays(year, m);
        }
        return sum;
    }

    private static CalendarUtil of(CustomDate date) {
        // Lenient: month 0 and 13 of the month view's neighbour cells roll into the next year.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.year, date.month - 1, date.day);
        return new CalendarUtil(c);
    }

    private String getMonthText() {
        return (isLeap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
    }

    private String getDayText() {
        if (lunarDay == 10) {
            return "初十";
        } else if (lunarDay == 20) {
            return "二十";
        } else if (lunarDay == 30) {
            return "三十";
        }
        return DAY_TENS[lunarDay / 10] + DAY_UNITS[(lunarDay - 1) % 10];
    }

    /**
     * Index of today's entry in days, or -1. Leap months hold no festival.
     */
    private int findDay(int[] days) {
        if (!valid || isLeap) {
            return -1;
        }
        for (int i = 0; i < days.length; i++) {
            int month = days[i] / 100;
            int day = days[i] % 100;
            if (month == lunarMonth && (day == lunarDay
                    || (day == 30 && monthLength == 29 && lunarDay == 29))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Name of the Buddhist festival on this day, "" if there is none.
     */
    public String getFoCalendarMsg() {
        int i = findDay(FO_DAYS);
        return i < 0 ? "" : FO_NAMES[i];
    }

    /**
     * "观音斋日" on a Guanyin fast day, "" otherwise.
     */
    public String getGuanYinZhaiMsg() {
        return findDay(ZHAI_DAYS) < 0 ? "" : "观音斋日";
    }

    /**
     * Full lunar text for the day dialog, e.g. "农历四月初八", followed on new lines by the
     * festival and the fast day when the day has them.
     */
    public static String getCurrentDayFor(CustomDate date) {
        CalendarUtil util = of(date);
        if (!util.valid) {
            return "";
        }
        StringBuilder sb = new StringBuilder("农历");
        sb.append(util.getMonthText()).append(util.getDayText());
        String fo = util.getFoCalendarMsg();
        if (fo.length() > 0) {
            sb.append("\n").append(fo);
        }
        String zhai = util.getGuanYinZhaiMsg();
        if (zhai.length() > 0) {
            sb.append("\n").append(zhai);
        }
        return sb.toString();
    }

    /**
     * Short lunar text for a month cell: the month name on the first day, else the day name.
     */
    public static String getCurrentLunarDay(CustomDate date) {
        CalendarUtil util = of(date);
        if (!util.valid) {
            return "";
        }
        return util.lunarDay == 1 ? util.getMonthText() : util.getDayText();
    }
}
