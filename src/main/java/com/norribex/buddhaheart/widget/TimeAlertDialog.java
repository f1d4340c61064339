package com.norribex.buddhaheart.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gghl.view.wheelview.WheelMain;
import com.norribex.foyue.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Centered dialog around a date/time wheel view: a title, the view given with setView, and the
 * two buttons (negative left, positive right); either button runs its listener and closes the
 * dialog. builder(ratio) sets the width as a part of the screen width. initView builds the date
 * wheel (WheelMain) on a picker layout.
 */
public class TimeAlertDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout ll_bg;
	private TextView tv_title;
	private FrameLayout fl_view;
	private TextView bt_neg;
	private TextView bt_pos;
	private View line_buttons;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;
	private DisplayMetrics metrics;

	public TimeAlertDialog(Context context) {
		this.context = context;
		metrics = context.getResources().getDisplayMetrics();
	}

	/**
	 * Builds the date wheel on a picker view, set to the given time ("yyyy-MM-dd HH:mm" or
	 * "yyyy-MM-dd"; empty or unreadable: now).
	 */
	public static WheelMain initView(Context context, View timepickerview, String time) {
		WheelMain wheelMain = new WheelMain(timepickerview, false);
		wheelMain.screenheight = context.getResources().getDisplayMetrics().heightPixels;
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(time)) {
			String[] patterns = { "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
			for (int i = 0; i < patterns.length; i++) {
				try {
					calendar.setTime(new SimpleDateFormat(patterns[i], Locale.CHINA).parse(time.trim()));
					break;
				} catch (ParseException e) {
					// try the next pattern
				}
			}
		}
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
		return wheelMain;
	}

	/**
	 * @param widthRatio the dialog's width as a part of the screen width (e.g. 0.8f)
	 */
	public TimeAlertDialog builder(float widthRatio) {
		int pad = dp(12);
		ll_bg = new LinearLayout(context);
		ll_bg.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		ll_bg.setBackgroundDrawable(bg);

		tv_title = new TextView(context);
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setTextColor(Color.BLACK);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setPadding(pad, pad, pad, pad);
		tv_title.setVisibility(View.GONE);
		ll_bg.addView(tv_title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		fl_view = new FrameLayout(context);
		ll_bg.addView(fl_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#DDDDDD"));
		ll_bg.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout ll_buttons = new LinearLayout(context);
		ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
		bt_neg = makeButton();
		bt_pos = makeButton();
		line_buttons = new View(context);
		line_buttons.setBackgroundColor(Color.parseColor("#DDDDDD"));
		ll_buttons.addView(bt_neg, new LinearLayout.LayoutParams(0, dp(45), 1));
		ll_buttons.addView(line_buttons, new LinearLayout.LayoutParams(1, dp(45)));
		ll_buttons.addView(bt_pos, new LinearLayout.LayoutParams(0, dp(45), 1));
		ll_bg.addView(ll_buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(ll_bg);
		ll_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (metrics.widthPixels * widthRatio),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	private TextView makeButton() {
		TextView button = new TextView(context);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(Color.parseColor("#037BFF"));
		button.setVisibility(View.GONE);
		return button;
	}

	public TimeAlertDialog setTitle(String title) {
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(TextUtils.isEmpty(title) ? "标题" : title);
		return this;
	}

	public TimeAlertDialog setView(View view) {
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			fl_view.removeAllViews();
			fl_view.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		return this;
	}

	public TimeAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPosBtn = true;
		setButton(bt_pos, TextUtils.isEmpty(text) ? "确定" : text, listener);
		return this;
	}

	public TimeAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNegBtn = true;
		setButton(bt_neg, TextUtils.isEmpty(text) ? "取消" : text, listener);
		return this;
	}

	/** The button shows the text; a click runs the listener (if any) and closes the dialog. */
	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		bt_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		bt_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		line_buttons.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}

	private int dp(float value) {
		return (int) (value * metrics.density + 0.5f);
	}
}
