package com.norribex.buddhaheart.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical layout of the theme form that sits in a ScrollView and holds a multi-line EditText:
 * while a finger is on that EditText the ScrollView may not take the touch, so the text can be
 * scrolled inside the field.
 */
public class ThemeLayout extends LinearLayout {

	private ScrollView parentScrollview;
	private EditText editText;

	public ThemeLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ThemeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentScrollview(ScrollView parentScrollview) {
		this.parentScrollview = parentScrollview;
	}

	public void setEditeText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollview != null && editText != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				Rect rect = new Rect();
				editText.getGlobalVisibleRect(rect);
				boolean onEdit = rect.contains((int) ev.getRawX(), (int) ev.getRawY());
				parentScrollview.requestDisallowInterceptTouchEvent(onEdit);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				parentScrollview.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
