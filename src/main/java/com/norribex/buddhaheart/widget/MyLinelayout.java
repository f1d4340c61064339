/*
 * Shows an offering's elapsed duration as up to four unit-labelled text fields inflated from a
 * layout. Both constructors inflate the child layout and cache its four TextViews. setData then
 * splits a time string with MyTimeUtils.getTime and fills only the fields whose values call for
 * it.
 */
package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.foyue.R;

/**
 * 
* @ClassName: MyLinelayout
* @Description: 自定义线性布局,用于显示供奉时长
*
 */
public class MyLinelayout extends LinearLayout {
	private TextView tv_day;
	private TextView tv_hours;
	private TextView tv_minute;
	private TextView tv_seconds;
	
	public MyLinelayout(Context context) {
		super(context);
		initView(context);
	}

	public MyLinelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Inflating with a null root drops the root's XML layout params, so addView below attaches
		// it with this LinearLayout's defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.my_linelayout, null);
		tv_day = (TextView) view.findViewById(R.id.tv_day_mylinelayout);
		tv_hours = (TextView) view.findViewById(R.id.tv_hours_mylinelayout);
		tv_minute = (TextView) view.findViewById(R.id.tv_minute_mylinelayout);
		tv_seconds = (TextView) view.findViewById(R.id.tv_seconds_mylinelayout);
		
		addView(view);
	}
	
	public void setData(String totalTime){
		int color = Color.parseColor("#a55900");
		// Array slots 0 to 3 are read as days, hours, minutes and seconds.
		int[] time = MyTimeUtils.getTime(totalTime);
		int day = time[0];
		int hours = time[1];
		int minute = time[2];
		int sencond = time[3];	
		if(day!=0){
			 String dayString = day+"";
			 // The two indices mark the unit suffix together with the color. For 12 days the text
			 // is "12天" and the range is 2 to 3; the hour suffix has two characters, so its range
			 // ends at length plus 2.
			 CommomUtils.setText(tv_day, day+"天", color,dayString.length(),dayString.length()+1);
		}
		if(hours!=0){
			String hourString = hours+"";
			CommomUtils.setText(tv_hours, hours+"小时", color,hourString.length(), hourString.length()+2);
		}
		if(minute!=0){
			String minuteString = minute+"";
			CommomUtils.setText(tv_minute, minute+"分", color, minuteString.length(), minuteString.length()+1);
		}
		// Seconds appear only when days, hours and minutes are all zero. Zero-valued fields are
		// never written, so they keep their earlier text.
		if(day==0&&hours==0&&minute==0&&sencond!=0){
			String sencondString = sencond+"";
			CommomUtils.setText(tv_seconds, sencond+"秒", color,sencondString.length(), sencondString.length()+1);
		}
	}
}
