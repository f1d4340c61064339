/*
 * Shows a full-width dialog describing a themed prayer activity: name, intro, start and end times
 * and a goal count. The constructor inflates, shows the dialog and wires the close icon, so
 * setThemeInfo is called afterwards to fill the fields while it is on screen.
 */
package com.norribex.ptx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.utils.FormatUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.foyue.R;

/**
 * 主题祈福详情
 * */
public class ThemeInfoDialog {
	private Dialog dialog;
	private TextView theme_name, theme_des, theme_begintime, theme_endtime,
			theme_goal_count;

	public ThemeInfoDialog (Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.theme_des_dialog, null);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);

		WindowManager windowManager = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Width is the full display width and height wraps the content.
		view.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		dialog.show();

		ImageView iv_close = (ImageView) view.findViewById(
				R.id.iv_close_theme_info_dialog);
		theme_name = (TextView) view.findViewById(R.id.theme_name_dialog);
		theme_des = (TextView) view.findViewById(R.id.theme_des_dialog);
		theme_name = (TextView) view.findViewById(R.id.theme_name_dialog);
		theme_begintime = (TextView) view.findViewById(R.id.theme_begintime_dialog);
		theme_endtime = (TextView) view.findViewById(R.id.theme_endtime_dialog);
		theme_goal_count = (TextView) view.findViewById(R.id.theme_goal_count_dialog);

		iv_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dialog) {
					dialog.dismiss();
				}
			}
		});

	}
	/**
	 * 设置主题祈福显示信息
	 * */
	public void setThemeInfo (ThemeBeads beads) {
		// A null argument leaves every field as the layout defines it.
		if (beads != null) {
			theme_name.setText(beads.themeActName);
			// An empty intro keeps the layout's existing text rather than clearing it.
			if (!StringUtils.isNull(beads.themeActIntro)) {
				theme_des.setText(beads.themeActIntro);
			}

			// A missing start date reads "不限"; otherwise the standard-format timestamp is
			// rewritten with hour precision, e.g. day 5 month 3 at 14:00 shows as "yyyy年3月5日 14点".
			if (StringUtils.isNull(beads.beginDate)) {
				theme_begintime.setText("不限");
			} else {
				theme_begintime.setText(FormatUtils.formatTime(beads.beginDate, 
						FormatUtils.STANDARD_TIME_FORMAT, "yyyy年M月d日 H点"));
			}

			if (StringUtils.isNull(beads.endDate)) {
				theme_endtime.setText("不限");
			} else {
				theme_endtime.setText(FormatUtils.formatTime(beads.endDate, 
						FormatUtils.STANDARD_TIME_FORMAT, "yyyy年M月d日 H点"));
			}

			// Only rule type 1 shows a numeric goal, e.g. goalQty 108 gives "108次"; every other
			// type reads "不限".
			if (beads.actRuleType == 1) {
				theme_goal_count.setText(beads.goalQty + "次");
			} else {
				theme_goal_count.setText("不限");
			}
		}
	}
}
