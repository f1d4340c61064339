/*
 * Captures the display size in pixels once, at construction; the public fields and both getters
 * return that snapshot, so a Screen made before a rotation keeps the old dimensions.
 */
package com.norribex.ptx.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * @文件名：Screen.java
 * @Description: 屏幕辅助类
 */
public class Screen {

	/** 屏幕的宽度、高度 */
	public int width, height;

	private DisplayMetrics dm;

	@SuppressWarnings("static-access")
	public Screen(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	public int getHeight() {
		return dm.heightPixels;
	}

	public int getWidth() {
		return dm.widthPixels;
	}
}
