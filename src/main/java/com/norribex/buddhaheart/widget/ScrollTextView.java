package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView whose long text scrolls vertically inside its own bounds (dialog contents); while it
 * is touched its parents may not take the touch.
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context) {
		super(context);
		init();
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setMovementMethod(ScrollingMovementMethod.getInstance());
		setVerticalScrollBarEnabled(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			int action = event.getActionMasked();
			boolean release = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
			getParent().requestDisallowInterceptTouchEvent(!release);
		}
		return super.onTouchEvent(event);
	}
}
