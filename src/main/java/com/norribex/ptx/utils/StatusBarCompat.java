package com.norribex.ptx.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Colours the status bar of an activity (API 21+; older systems keep their own bar).
 */
public class StatusBarCompat {

	private static final int MAIN_COLOR = Color.parseColor("#daa324");
	private static final int PURPLE_COLOR = Color.parseColor("#c595d3");
	private static final int GRAY_COLOR = Color.parseColor("#999999");

	/** 主题色（金色） */
	public static void setStatusBarMainColor(Context context) {
		compat(context, MAIN_COLOR);
	}

	/** 社区的紫色 */
	public static void setStatusBarPurpleColor(Context context) {
		compat(context, PURPLE_COLOR);
	}

	/** 灰色（登录、注册等页面） */
	public static void setStatusBarGrayColor(Context context) {
		compat(context, GRAY_COLOR);
	}

	/**
	 * Makes the status bar transparent and lays the content under it; addStatusBar then keeps
	 * the content clear of it.
	 */
	public static void setStateBarTranslucent(Context context) {
		if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Activity activity = (Activity) context;
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}

	/**
	 * Puts an empty view as high as the status bar at the top of the layout.
	 */
	public static void addStatusBar(Context context, LinearLayout contentView) {
		View statusBar = new View(context);
		statusBar.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(context)));
		contentView.addView(statusBar, 0);
	}

	private static void compat(Context context, int color) {
		if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Activity activity = (Activity) context;
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(color);
		}
	}

	private static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return 0;
	}
}
