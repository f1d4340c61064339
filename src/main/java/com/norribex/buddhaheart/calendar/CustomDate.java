package com.norribex.buddhaheart.calendar;

import java.util.Calendar;

/**
 * A plain calendar date for the month view: year, 1-based month and day of month. week is free
 * for the view's own use (MyCalendarView keeps today's grid row in it).
 */
public class CustomDate {
    public int year;
    public int month;
    public int day;
    public int week;

    /**
     * Today's date.
     */
    public CustomDate() {
        Calendar c = Calendar.getInstance();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH) + 1;
        this.day = c.get(Calendar.DAY_OF_MONTH);
    }

    public CustomDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * A new date in the same year and month as date, on the given day.
     */
    public static CustomDate modifiDayForObject(CustomDate date, int day) {
        return new CustomDate(date.year, date.month, day);
    }
}
