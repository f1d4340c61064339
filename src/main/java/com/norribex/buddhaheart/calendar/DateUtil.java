package com.norribex.buddhaheart.calendar;

import java.util.Calendar;

/**
 * Month arithmetic for MyCalendarView. Months are 1-based; month 0 and 13 roll over into the
 * neighbouring year, as the month view asks for the month before January and after December.
 */
public class DateUtil {

    /**
     * Today's day of the month.
     */
    public static int getCurrentMonthDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Number of days in the month.
     */
    public static int getMonthDays(int year, int month) {
        return firstDayOf(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Weekday of the month's first day, 0 for Sunday to 6 for Saturday, which is its column in
     * the month grid.
     */
    public static int getWeekDayFromDate(int year, int month) {
        return firstDayOf(year, month).get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Whether the date lies in the current year and month.
     */
    public static boolean isCurrentMonth(CustomDate date) {
        Calendar c = Calendar.getInstance();
        return date.year == c.get(Calendar.YEAR) && date.month == c.get(Calendar.MONTH) + 1;
    }

    private static Calendar firstDayOf(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c;
    }
}
