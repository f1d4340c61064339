/*
 * A SeekBar that, on touch down, asks its parent chain not to intercept the gesture, so a
 * surrounding scrolling container cannot take over the drag.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * 阅读设置面板里的亮度滑条：拖动时不让外层控件抢走触摸。
 */
public class MySeekBar extends SeekBar {

	public MySeekBar(Context context) {
		super(context);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		// Only acts on ACTION_DOWN; the request lasts for the current gesture, and the framework
		// clears it when the gesture ends.
		if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
}
