/*
 * Swiping is blocked by refusing touches in both intercept and touch handling while canScroll is
 * false; the && short-circuits, so ViewPager's own touch code is not even called and no drag can
 * start or build up state.
 */
package com.norribex.buddhaheart.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose pages change only through setCurrentItem (tabs) unless swiping is switched on
 * with setCanScroll(true).
 */
public class IndexViewPager extends ViewPager {

	private boolean canScroll = false;

	public IndexViewPager(Context context) {
		super(context);
	}

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// False here lets child pages keep every touch.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
