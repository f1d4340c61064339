/* Stand-in for the gghl wheel-view library (com.gghl.view.wheelview.MyWheelMain): the hour/minute picker of the app's dialogs. */
package com.gghl.view.wheelview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Holds an hour and a minute (starting at the current time) in two android.widget.NumberPicker children that it
 * puts into the given view when that is a ViewGroup.
 */
public class MyWheelMain {
	private int hour;
	private int minute;
	private NumberPicker wvHours;
	private NumberPicker wvMins;

	public MyWheelMain(Context context, View view) {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		if (view instanceof ViewGroup) {
			LinearLayout pickers = new LinearLayout(context);
			pickers.setOrientation(LinearLayout.HORIZONTAL);
			wvHours = addPicker(context, pickers, 23, hour);
			wvMins = addPicker(context, pickers, 59, minute);
			((ViewGroup) view).addView(pickers, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Hour + separator + two-digit minute, e.g. "6:05".
	 */
	public String getTime(String separator) {
		if (wvHours != null) {
			hour = wvHours.getValue();
			minute = wvMins.getValue();
		}
		return hour + separator + String.format(Locale.US, "%02d", minute);
	}

	/**
	 * The same text as getTime(separator).
	 */
	public String getTime2(String separator) {
		return getTime(separator);
	}

	private static NumberPicker addPicker(Context context, LinearLayout pickers, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setValue(value);
		pickers.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}
}
