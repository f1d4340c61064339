package com.norribex.buddhaheart.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness on the 0–255 scale: the system setting is read, the reading screen's own
 * window brightness is set.
 */
public class ScreenLightUtils {

	public static int getScreenBrightness(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/**
	 * Sets the brightness of the activity's window; context must be an Activity.
	 */
	public static void setScreenBrightness(Context context, int brightness) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			lp.screenBrightness = brightness / 255f;
			activity.getWindow().setAttributes(lp);
		}
	}
}
