/*
 * Keeps four CalendarConfig keys in step with the screen: isOpenTimingStop for the main switch,
 * isOpenTimingStopEveryDay for daily repeat, timingStopTimeHour for the chosen time (23:30 when
 * none is saved) and timingStopTimeDay for a date stamp. onCreate loads the saved values into
 * fields before initView draws the switches, so the screen opens in its stored state. Each control
 * updates its field, saves it at once and redraws its icon. Toggling the main switch, confirming a
 * time, or turning daily repeat off stamps today's date.
 */
package com.norribex.heart.activity.repairheart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gghl.view.wheelview.MyWheelMain;
import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.calendar.CalendarConfig;
import com.norribex.buddhaheart.widget.TimeAlertDialog;
import com.norribex.foyue.R;

import java.text.SimpleDateFormat;

/** 播音定时停止设置页面 */
@SuppressLint("SimpleDateFormat")
public class TimeStopActivity extends BaseNormalActivity {
	private ImageView iv_timing_stop, iv_replay_state;
	private boolean isOpenTimeStop, isOpenEveryDay;
	private LinearLayout ll_set_time_part;
	private RelativeLayout rl_edit_time, rl_replay_every_day;
	private CalendarConfig config;

	private TextView tv_time;
	/**
	 * Held in a field because the same key is read in onCreate and written by the repeat toggle.
	 */
	private String everyDayKey = "isOpenTimingStopEveryDay";
	/**
	 * Overwritten in onCreate by the saved time, or by 23:30 when nothing is stored yet.
	 */
	private String stopTimeHour = ""; // 00:00

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_timing_stop);
		config = new CalendarConfig(this);
		isOpenTimeStop = config.getConfig("isOpenTimingStop");
		isOpenEveryDay = config.getConfig(everyDayKey);
		stopTimeHour = config.getConfig("timingStopTimeHour","23:30");

		initView();
	}

	public void onBack(View v) {
		finish();
	}

	private void initView() {
		iv_timing_stop = (ImageView) findViewById(R.id.iv_timing_stop);
		iv_replay_state = (ImageView) findViewById(R.id.iv_replay_state);
		ll_set_time_part = (LinearLayout) findViewById(R.id.ll_set_time_part);
		rl_edit_time = (RelativeLayout) findViewById(R.id.rl_edit_time);
		rl_replay_every_day = (RelativeLayout) findViewById(R.id.rl_replay_every_day);
		tv_time = (TextView) findViewById(R.id.tv_time_every_day);

		iv_timing_stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isOpenTimeStop = !isOpenTimeStop;
				setTimeStopState();
				config.saveConfig("isOpenTimingStop", isOpenTimeStop);
				//保存当前时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
				// The yyyy-M-d pattern writes single-digit months and days without a leading zero,
				// e.g. month 3 day 5 gives "-3-5" after the year.
				String todayYMD = sdf.format(System.currentTimeMillis());
				config.saveConfig("timingStopTimeDay", todayYMD);
				
				//页面返回值
				Intent data = new Intent();
				data.putExtra("isOpenTimingStop", isOpenTimeStop);
				// Reset on every toggle, so the caller gets the last switch state when the screen
				// closes; the repeat toggle and the time picker set no result.
				setResult(RESULT_OK, data);
			}
		});
		rl_edit_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popTimeDialog();
			}
		});
		rl_replay_every_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the main switch, this toggle writes the date stamp only when repeat is
				// switched off.
				isOpenEveryDay = !isOpenEveryDay;
				config.saveConfig(everyDayKey,isOpenEveryDay);
				if(isOpenEveryDay){
					iv_replay_state.setImageResource(R.drawable.confirm_lighting_bright);
				}else{
					iv_replay_state.setImageResource(R.drawable.confirm_lighting_dark);
					//保存当前时间
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
					String todayYMD = sdf.format(System.currentTimeMillis());
					config.saveConfig("timingStopTimeDay", todayYMD);
				}
			}
		});
		
		// 初始化状态
		setTimeStopState();
		tv_time.setText(""+stopTimeHour);
		if(isOpenEveryDay){
			iv_replay_state.setImageResource(R.drawable.confirm_lighting_bright);
		}else{
			iv_replay_state.setImageResource(R.drawable.confirm_lighting_dark);
		}
	}

	/** 定时停止开关状态 */
	private void setTimeStopState() {
		// The time-setting section is visible only while the main switch is on; this runs at
		// start-up and after every toggle.
		if (isOpenTimeStop) {
			iv_timing_stop.setImageResource(R.drawable.switch_on);
			ll_set_time_part.setVisibility(View.VISIBLE);
		} else {
			iv_timing_stop.setImageResource(R.drawable.switch_off);
			ll_set_time_part.setVisibility(View.GONE);
		}
	}

	/** 选择时间对话框 */
	@SuppressLint("InflateParams")
	private void popTimeDialog() {
		View timepickerview = LayoutInflater.from(TimeStopActivity.this).inflate(R.layout.mytimepicker, null);
		// Bound to the inflated picker view; its getTime(":") result is what gets shown and saved
		// as timingStopTimeHour.
		final MyWheelMain wheelMain = new MyWheelMain(TimeStopActivity.this, timepickerview);

		// Cancel has an empty handler, so the shown and saved time change only when the choice is
		// confirmed.
		new TimeAlertDialog(TimeStopActivity.this).builder(0.65f).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = wheelMain.getTime(":");
				tv_time.setText(time);
				config.saveConfig("timingStopTimeHour", time);
				//保存当前时间
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
				String todayYMD = sdf.format(System.currentTimeMillis());
				config.saveConfig("timingStopTimeDay", todayYMD);
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}
}
