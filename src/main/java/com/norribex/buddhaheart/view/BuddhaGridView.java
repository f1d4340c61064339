package com.norribex.buddhaheart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView of the Buddha list page; a plain grid without the overscroll glow.
 */
public class BuddhaGridView extends GridView {

	public BuddhaGridView(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public BuddhaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	public BuddhaGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
