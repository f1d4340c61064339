/* Stand-in for the gghl wheel-view library (com.gghl.view.wheelview.WheelMain): the date/time picker of the app's dialogs. */
package com.gghl.view.wheelview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Holds a year, month, day, hour and minute. initDateTimePicker puts android.widget.NumberPicker children (year
 * START_YEAR..END_YEAR, month 1-12, day, and with hasSelectTime hour and minute) into the given view when it is a
 * ViewGroup; the getters read the pickers' values (month 1-based in the texts).
 */
public class WheelMain {
	public static int START_YEAR = 1990;
	public static int END_YEAR = 2100;

	/**
	 * Set by the callers; the pickers don't need it.
	 */
	public int screenheight;

	private final View view;
	private final boolean hasSelectTime;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private boolean dayGone;
	private boolean minsGone;
	private LinearLayout pickers;
	private NumberPicker wvYear;
	private NumberPicker wvMonth;
	private NumberPicker wvDay;
	private NumberPicker wvHours;
	private NumberPicker wvMins;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}

	/**
	 * Sets the values (month 0-based) and builds the pickers.
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = h;
		this.minute = m;
		if (!(view instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) view;
		if (pickers != null) {
			group.removeView(pickers);
		}
		pickers = new LinearLayout(view.getContext());
		pickers.setOrientation(LinearLayout.HORIZONTAL);
		wvYear = addPicker(START_YEAR, Math.max(START_YEAR, END_YEAR), year);
		wvMonth = addPicker(1, 12, month + 1);
		wvDay = addPicker(1, daysIn(wvYear.getValue(), wvMonth.getValue() - 1), day);
		NumberPicker.OnValueChangeListener dayRange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				wvDay.setMaxValue(daysIn(wvYear.getValue(), wvMonth.getValue() - 1));
			}
		};
		wvYear.setOnValueChangedListener(dayRange);
		wvMonth.setOnValueChangedListener(dayRange);
		if (hasSelectTime) {
			wvHours = addPicker(0, 23, h);
			wvMins = addPicker(0, 59, m);
		}
		group.addView(pickers, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		applyGone();
	}

	public void setMinsGone() {
		minsGone = true;
		applyGone();
	}

	public void setDayGone() {
		dayGone = true;
		applyGone();
	}

	/**
	 * The date as "yyyy-MM-dd" (with hasSelectTime followed by " HH:mm").
	 */
	public String getTime() {
		read();
		String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
		if (hasSelectTime) {
			date += String.format(Locale.US, " %02d:%02d", hour, minute);
		}
		return date;
	}

	/**
	 * "y-m-d", with hasSelectTime "y-m-d h:min" (month 1-based, no leading zeros).
	 */
	public String getTime2() {
		read();
		String date = year + "-" + (month + 1) + "-" + day;
		if (hasSelectTime) {
			date += " " + hour + ":" + minute;
		}
		return date;
	}

	private NumberPicker addPicker(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(view.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		pickers.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void applyGone() {
		if (dayGone && wvDay != null) {
			wvDay.setVisibility(View.GONE);
		}
		if (minsGone && wvMins != null) {
			wvMins.setVisibility(View.GONE);
		}
	}

	private void read() {
		if (wvYear == null) {
			return;
		}
		year = wvYear.getValue();
		month = wvMonth.getValue() - 1;
		day = wvDay.getValue();
		if (wvHours != null) {
			hour = wvHours.getValue();
			minute = wvMins.getValue();
		}
	}

	private static int daysIn(int year, int month0) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month0, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
