package com.norribex.buddhaheart.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norribex.buddhaheart.view.PullableListView;

/**
 * List and image view helpers.
 */
public class MyViewUtils {

	/**
	 * Adds the picture as a full-width, not selectable header of the list, its height following
	 * the picture's proportions.
	 */
	public static void addHeadView(Activity activity, PullableListView listView, int resId) {
		ImageView iv = new ImageView(activity);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(resId);
		int width = ScreenUtil.getScreenWidthPix(activity);
		float rate = BitmapUtils.getImageWHRate(activity, resId);
		int height = rate > 0 ? (int) (width / rate) : AbsListView.LayoutParams.WRAP_CONTENT;
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				height));
		listView.addHeaderView(iv, null, false);
	}

	/**
	 * Bottom of the window's visible area, which moves up when the soft keyboard opens.
	 */
	public static int getDecorViewHeight(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.bottom;
	}

	/**
	 * Scrolls the list by distance pixels (positive moves the content up).
	 */
	public static void scrollVertical(final ListView listView, Activity activity,
			final int distance) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollBy(distance, 200);
			}
		});
	}

	/**
	 * Darkens a background picture so the white texts on it stay readable.
	 */
	public static void setFilter(ImageView iv) {
		iv.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
	}
}
