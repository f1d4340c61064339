package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with clickable spans (e.g. nicknames) that takes a touch only when it lands on such a
 * span; any other touch goes on to the parent, so the row around it still gets its click and
 * long click although a LinkMovementMethod is set.
 */
public class TextViewFixTouchConsume extends TextView {

	/** Whether the current gesture started on a clickable span. */
	private boolean linkTouched = false;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			linkTouched = isOnClickableSpan(event);
		}
		if (!linkTouched) {
			return false;
		}
		super.onTouchEvent(event);
		return true;
	}

	private boolean isOnClickableSpan(MotionEvent event) {
		CharSequence text = getText();
		Layout layout = getLayout();
		if (!(text instanceof Spanned) || layout == null) {
			return false;
		}
		int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
		int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
		int line = layout.getLineForVertical(y);
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return false;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
		return spans.length > 0;
	}
}
