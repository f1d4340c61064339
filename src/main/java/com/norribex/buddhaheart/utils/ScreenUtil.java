/*
 * Reads the display metrics of the context's resources. dip2px rounds dp to whole pixels. sp2px
 * scales by the font-aware density and returns an unrounded float.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp/sp to pixel conversion.
 */
public class ScreenUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px, where plain truncation would give 4.
		return (int) (dpValue * getScreenDensity(context) + 0.5f);
	}

	public static float sp2px(Context context, int spValue) {
		// scaledDensity also carries the user's font-size setting, so the result can differ from
		// dip2px for the same number.
		return spValue * context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidthPix(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeightPix(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
