/*
 * Drives a form for creating a themed vow activity, checks what the user entered, sends it to the
 * ptxAddThemeActInfo.do service and opens a success screen with the new theme's ID. The chosen
 * rule type decides which checks and fields apply: none, a target count, or a start and end hour.
 * The two wheel pickers write their accepted values into the start and end fields and set the
 * shared isEstablish flag through dateContrast, which onSave reads later. Back presses and the
 * back button both go through a confirm dialog before the screen finishes.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gghl.view.wheelview.WheelMain;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.buddhaheart.view.ThemeLayout;
import com.norribex.buddhaheart.widget.TimeAlertDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ThemeEstablishActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The numbers are sent unchanged as the actRuleType request parameter and passed to the
	 * success screen, so their values must match what both expect.
	 */
	public final static int UNLIMITED = 0; // 0不限
	public final static int TARGET = 1; // 1目标
	public final static int DATA = 2; // 2日期

	private TextView theme_unlimited;
	private TextView theme_target;
	private TextView theme_data;

	private ImageView te_switch;

	private ThemeLayout theme_layout;
	private EditText theme_edit_content;
	private EditText theme_edit_count;
	private EditText theme_edit_title;

	private Context context;
	private ScrollView theme_scroll;

	private LinearLayout linear_theme_target;

	private LinearLayout linear_theme_data;

	private LinearLayout linear_start_data;
	private LinearLayout linear_end_data;

	private TextView start_date;
	private TextView start_time;
	private TextView end_date;
	private TextView end_time;

	private LayoutInflater inflater;
	/**
	 * minYear is replaced by the current year in getDate, so the pickers offer years from now
	 * through 2099.
	 */
	private int maxYear = 2099;
	private int minYear = 2017;
	/**
	 * The clock reading taken once in getDate; a start pick is compared against it, so it does not
	 * advance while the screen stays open.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;

	/**
	 * The start and end fields both begin at the current hour and change only when dateContrast
	 * accepts a pick.
	 */
	private int startYear;
	private int startMonth;
	private int startDay;
	private int startHour;

	private int endYear;
	private int endMonth;
	private int endDay;
	private int endHour;
	private int actRuleType = 0; // 0不限 1目标 2期限
	/**
	 * Set by the picker dialogs just before dateContrast runs, so its toast and label update go to
	 * the start or the end row.
	 */
	private boolean isStart;
	/**
	 * The result of the latest picker check only. It starts true, and a failed start or end pick
	 * blocks saving in date mode until a later pick passes.
	 */
	private boolean isEstablish = true;
	/**
	 * These stay empty unless onSave has reached the date-mode branch, and they are sent to the
	 * server whatever the rule type.
	 */
	private String endDate = "";
	private String beginDate = "";
	private String isPublic = "Y";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_establish);
		context = this;
		// getDate must run before initView, because initView prints the start row from the year,
		// month, day and hour it fills in.
		getDate();
		initView();
	}

	private void initView() {
		theme_edit_count = (EditText) findViewById(R.id.theme_edit_count);
		theme_edit_title = (EditText) findViewById(R.id.theme_edit_title);
		theme_edit_content = (EditText) findViewById(R.id.theme_edit_content);
		theme_unlimited = (TextView) findViewById(R.id.theme_unlimited);
		theme_target = (TextView) findViewById(R.id.theme_target);
		theme_data = (TextView) findViewById(R.id.theme_data);
		theme_scroll = (ScrollView) findViewById(R.id.theme_scroll);
		theme_layout = (ThemeLayout) findViewById(R.id.theme_layout);
		linear_theme_target = (LinearLayout) findViewById(R.id.linear_theme_target);
		linear_theme_data = (LinearLayout) findViewById(R.id.linear_theme_data);
		linear_start_data = (LinearLayout) findViewById(R.id.linear_start_data);
		linear_end_data = (LinearLayout) findViewById(R.id.linear_end_data);
		start_date = (TextView) findViewById(R.id.start_date);
		start_time = (TextView) findViewById(R.id.start_time);
		end_date = (TextView) findViewById(R.id.end_date);
		end_time = (TextView) findViewById(R.id.end_time);
		te_switch = (ImageView) findViewById(R.id.te_switch);

		// Gives the theme layout the scroll view and content edit field it works with.
		theme_layout.setParentScrollview(theme_scroll);
		theme_layout.setEditeText(theme_edit_content);
		start_date.setText(year + "年" + month + "月" + day + "日");
		start_time.setText(hour + "点");
		linear_start_data.setOnClickListener(this);
		linear_end_data.setOnClickListener(this);
		theme_unlimited.setOnClickListener(this);
		theme_target.setOnClickListener(this);
		theme_data.setOnClickListener(this);
		te_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the public flag between "Y" and "N" and swaps the switch image to match;
				// it starts as "Y", shown as on.
				if ("Y".equals(isPublic)) {
					te_switch.setImageResource(R.drawable.switch_off);
					isPublic = "N";
				} else {
					te_switch.setImageResource(R.drawable.switch_on);
					isPublic = "Y";
				}
			}
		});
	}

	public void onSave(View v) {
		// Visitor logins get a registration dialog instead and nothing is checked or sent.
		if (MyUtils.isVisitorLogin(context)) {
			new VisitorRegistorDialog(context);
		} else {
			if (StringUtils.isNull(theme_edit_title.getText().toString())) {
				ToastUtils.showLong(context, "请输入发愿主题");
			} else {
				if (actRuleType == TARGET) {
					if (StringUtils.isNull(theme_edit_count.getText().toString())) {
						ToastUtils.showLong(context, "请输入目标次数或将选项修改为不限");
						return;
					} else {
						long count = Long.parseLong(theme_edit_count.getText().toString());
						// Both ends are allowed: 1000 and 100000000 pass, 999 is rejected.
						if (count < 1000 || count > 100000000) {
							ToastUtils.showLong(context, "请输入目标次数在1千~1亿内");
							return;
						}
					}
				}

				if (actRuleType == DATA) {

					// end_date is written only by dateContrast after an accepted end pick, so this
					// text check is what shows whether an end hour was chosen.
					if (StringUtils.isNull(end_date.getText().toString())) {
						ToastUtils.showLong(context, "请填写结束时间");
						return;
					} else {
						endDate = setDateTime(endYear, endMonth, endDay, endHour);
					}

					if (StringUtils.isNull(start_date.getText().toString())) {
						ToastUtils.showLong(context, "请填写开始时间");
						return;
					} else {
						beginDate = setDateTime(startYear, startMonth, startDay, startHour);
					}

					if (!isEstablish) {
						ToastUtils.showLong(context, "您时间选择有误");
						return;
					}
					// Plain string comparison works because setDateTime gives fixed-width digits,
					// e.g. 2024030509 against 2024030510, as long as years stay four digits.
					if (beginDate.compareTo(endDate) >= 0) {
						ToastUtils.showLong(context, "结束时间不能早于和等于开始时间");
						return;
					}
				}
				ptxAddThemeActInfo();
			}
		}
	}

	/**
	 * 设置发愿时间
	 */
	private String setDateTime(int y, int m, int d, int h) {
		String dateTime = "";
		int[] sDate = { y, m, d, h };
		for (int i = 0; i < sDate.length; i++) {
			if (sDate[i] > 9) {
				dateTime = dateTime + sDate[i];
			} else {
				dateTime = dateTime + "0" + sDate[i];
			}
		}
		return dateTime + "0000";
	}

	public void onBack(View v) {
		endActivity();
	}

	private void endActivity() {
		NormalDialog normalDialog = new NormalDialog(context);
		normalDialog.setTitleText("您确定放弃创建主题吗？");
		normalDialog.setCancelable(true);
		// Only a confirm calls finish; cancel leaves the form as it is.
		normalDialog.setOnCallBack(new OnNormalCallBack() {
			@Override
			public void onSure() {
				finish();
			}

			@Override
			public void onCancel() {

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean noKey;
		// Back is sent to the confirm dialog and super is not called, so the screen does not close
		// at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			endActivity();
			noKey = false;
		} else {
			noKey = super.onKeyDown(keyCode, event);
		}
		return noKey;
	}

	@Override
	public void onClick(View v) {
		// Each rule button stores its type, shows only the matching input block and highlights
		// itself; the start and end rows open their pickers.
		switch (v.getId()) {
		case R.id.theme_unlimited:
			actRuleType = UNLIMITED;
			linear_theme_target.setVisibility(View.GONE);
			linear_theme_data.setVisibility(View.GONE);
			setTextButton(theme_unlimited, theme_target, theme_data);
			break;
		case R.id.theme_target:
			actRuleType = TARGET;
			linear_theme_target.setVisibility(View.VISIBLE);
			linear_theme_data.setVisibility(View.GONE);
			setTextButton(theme_target, theme_unlimited, theme_data);
			break;

		case R.id.theme_data:
			actRuleType = DATA;
			linear_theme_target.setVisibility(View.GONE);
			linear_theme_data.setVisibility(View.VISIBLE);
			setTextButton(theme_data, theme_target, theme_unlimited);
			break;
		case R.id.linear_start_data:
			onChooseTime();
			break;
		case R.id.linear_end_data:
			onEndChooseTime();
			break;
		default:
			break;
		}
	}

	/**
	 * Highlights the first view and gives the other two the plain style, so callers pass the
	 * chosen button first.
	 */
	private void setTextButton(TextView tv1, TextView tv2, TextView tv3) {
		tv1.setTextColor(Color.parseColor("#d09f64"));
		tv1.setBackgroundResource(R.drawable.theme_button_cheng);
		tv2.setTextColor(Color.parseColor("#333333"));
		tv2.setBackgroundResource(R.drawable.theme_button_hu);
		tv3.setTextColor(Color.parseColor("#333333"));
		tv3.setBackgroundResource(R.drawable.theme_button_hu);
	}

	/**
	 * 选择日期
	 */
	private void onChooseTime() {
		inflater = LayoutInflater.from(this);
		// These static year limits are set before the WheelMain is built, so the year range
		// applies to this picker.
		WheelMain.START_YEAR = minYear;
		WheelMain.END_YEAR = maxYear;
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = ScreenUtil.getScreenHeightPix(context);
		// The month is passed minus one, which matches the zero-based month Calendar uses; the
		// picker opens on the start hour last accepted, or on now.
		wheelMain.initDateTimePicker(startYear, startMonth - 1, startDay, startHour, 0);
		wheelMain.setMinsGone();
		new TimeAlertDialog(this).builder(0.8f).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isStart = true;
						// getTime2 is expected to give "year-month-day hour:minute"; it is split
						// on "-", then on the space, then on ":", and only the hour part of the
						// last split is kept.
						String[] splitTime = wheelMain.getTime2().split("-");
						String[] dayTime = splitTime[2].split(" ");
						String[] hourTime = dayTime[1].split(":");
						int pickYear = Integer.parseInt(splitTime[0].trim());
						int pickMonth = Integer.parseInt(splitTime[1].trim());
						int pickDay = Integer.parseInt(dayTime[0].trim());
						int pickHour = Integer.parseInt(hourTime[0].trim());
						// A start pick is checked against the time the screen opened, so picking
						// the current hour itself fails because equal times are rejected.
						dateContrast(year, month, day, hour, pickYear, pickMonth, pickDay, pickHour);
						// The start fields change only when the check passes, so a rejected pick
						// leaves the previous start in place.
						if (isEstablish) {
							startYear = pickYear;
							startMonth = pickMonth;
							startDay = pickDay;
							startHour = pickHour;
						}
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * 点击确定页面跳转
	 * 
	 * @param themeID
	 */

	private void endActivity(String themeID) {
		String themeActName = theme_edit_title.getText().toString();
		String themeActIntro = theme_edit_content.getText().toString();
		// goalQty is read here but only added to the intent in target mode.
		String goalQty = theme_edit_count.getText().toString();
		Intent intent = new Intent(context, ThemeSuccessActivity.class);
		intent.putExtra("themeID", themeID);
		intent.putExtra("themeActName", themeActName);
		intent.putExtra("themeActIntro", themeActIntro);
		intent.putExtra("actRuleType", actRuleType);
		if (actRuleType == TARGET) {
			intent.putExtra("goalQty", goalQty);
		} else if (actRuleType == DATA) {
			// The date strings are built from the accepted start and end fields in the same
			// 年/月/日/点 form as the on-screen labels.
			String startDateTime = startYear + "年" + startMonth + "月" + startDay + "日" + " " + startHour + "点";
			String endDateTime = endYear + "年" + endMonth + "月" + endDay + "日" + " " + endHour + "点";
			intent.putExtra("startDateTime", startDateTime);
			intent.putExtra("endDateTime", endDateTime);
		}
		startActivity(intent);
		// Finishing after starting the success screen removes the form from the back stack.
		finish();
	}

	/**
	 * 结束选择日期
	 */
	private void onEndChooseTime() {
		inflater = LayoutInflater.from(this);
		WheelMain.START_YEAR = minYear;
		WheelMain.END_YEAR = maxYear;
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		final WheelMain wheelMain = new WheelMain(timepickerview, true);
		wheelMain.screenheight = ScreenUtil.getScreenHeightPix(context);
		wheelMain.initDateTimePicker(endYear, endMonth - 1, endDay, endHour, 0);
		wheelMain.setMinsGone();

		new TimeAlertDialog(this).builder(0.8f).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isStart = false;
						String[] splitTime = wheelMain.getTime2().split("-");
						String[] dayTime = splitTime[2].split(" ");
						String[] hourTime = dayTime[1].split(":");
						int pickYear = Integer.parseInt(splitTime[0].trim());
						int pickMonth = Integer.parseInt(splitTime[1].trim());
						int pickDay = Integer.parseInt(dayTime[0].trim());
						int pickHour = Integer.parseInt(hourTime[0].trim());
						// An end pick is checked against the accepted start, not the current time,
						// so an end before the start is rejected even if it is later than now.
						dateContrast(startYear, startMonth, startDay, startHour, pickYear, pickMonth, pickDay, pickHour);
						if (isEstablish) {
							endYear = pickYear;
							endMonth = pickMonth;
							endDay = pickDay;
							endHour = pickHour;
						}

					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * 对日期进行比较
	 * 
	 */
	private void dateContrast(int stYear, int stMonth, int stDay, int stHour, int endYear, int endMonth, int endDay,
			int endHour) {
		try {
			// The built strings have no zero padding, e.g. "2024-3-5 9:00"; parsing them relies on
			// SimpleDateFormat's default lenient handling of one-digit fields.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String startDateTime = stYear + "-" + stMonth + "-" + stDay + " " + stHour + ":00";
			String endDateTime = endYear + "-" + endMonth + "-" + endDay + " " + endHour + ":00";
			Date startData = sdf.parse(startDateTime);
			Date endDate = sdf.parse(endDateTime);
			// A difference of zero counts as a failure, so the picked hour must be strictly later
			// than the hour it is compared with.
			if ((startData.getTime() - endDate.getTime()) >= 0) {
				isEstablish = false;
				if (isStart) {
					ToastUtils.showLong(context, "开始时间不能早于当前时间");
				} else {
					ToastUtils.showLong(context, "结束时间不能早于和等于开始时间");
				}
			} else {
				isEstablish = true;
				// On success this writes only the label text; the caller copies the values into
				// its start or end fields afterwards.
				String time = endYear + "年" + endMonth + "月" + endDay + "日";
				if (isStart) {
					start_date.setText(time);
					start_time.setText(endHour + "点");
				} else {
					end_date.setText(time);
					end_time.setText(endHour + "点");
				}
				ToastUtils.showLong(context, endDateTime);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 获取当前系统时间
	private void getDate() {
		Calendar calendar = Calendar.getInstance();
		// minYear, year and both start and end fields all take the current date and hour, so each
		// picker first opens on now.
		minYear = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		year = minYear;
		startYear = year;
		startMonth = month;
		startDay = day;
		startHour = hour;
		endYear = year;
		endMonth = month;
		endDay = day;
		endHour = hour;
	}

	/**
	 * 创建主题
	 */
	private void ptxAddThemeActInfo() {
		String themeActName = theme_edit_title.getText().toString();
		String themeActIntro = theme_edit_content.getText().toString();
		String goalQty = theme_edit_count.getText().toString();
		// Only target mode sends the typed count; the other two modes send "0".
		if (actRuleType == UNLIMITED || actRuleType == DATA) {
			goalQty = "0";
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// user comes from BaseActivity, and the login ID and norribexID are sent with every
		// request.
		map.put("userLoginID", user.getUserLoginID());
		map.put("norribexID", user.getNorribexID());
		map.put("themeActName", themeActName);
		map.put("themeActIntro", themeActIntro);
		map.put("groupID", "0");
		map.put("actRuleType", actRuleType + "");
		map.put("goalQty", goalQty);
		map.put("beginDate", beginDate);
		map.put("endDate", endDate);
		map.put("isPublic", isPublic);
		// The map is turned into JSON and built into the URL, and the request is sent as an HTTP
		// GET through AsyncHttpClient.
		String json = JsonUtils.getJson(map);
		String methodName = "ptxAddThemeActInfo.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int result = response.getInt("result");
					// A positive result is taken as the new theme's ID and passed to the success
					// screen; negative codes get a toast, and -9 also starts a re-login prompt.
					// Any other value gets no response on screen.
					if (result > 0) {
						endActivity(result + "");
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					} else if (result == -2) {
						ToastUtils.showShot(context, "设定的目标数量错误");
					} else if (result == -3) {
						ToastUtils.showShot(context, "设定的时间限制错误");
					} else if (result == -9) {
						GotoUtils.popReLogin(context, new Handler());
						ToastUtils.showShot(context, "非本人登录操作");
					}
				} catch (JSONException e) {
					// A response with no integer "result" field is only logged, and the user sees
					// nothing.
					System.out.println("創建主題出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
