/*
 * Builds a centered vertical placeholder in code: an ImageView above a grey 15 sp TextView, both
 * added in the constructor. setData fills both; until it is called, the view shows nothing.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 没有数据时的占位：居中的一张图和一行提示文字。
 */
public class EmptyView extends LinearLayout {
	private ImageView iv_empty;
	private TextView tv_empty;

	public EmptyView(Context context) {
		// Delegates so that code and XML inflation build the same children.
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		iv_empty = new ImageView(context);
		addView(iv_empty, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv_empty = new TextView(context);
		tv_empty.setTextColor(Color.parseColor("#999999"));
		tv_empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv_empty.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Puts a 12 dp gap between the image and the text, converted for the current screen; for
		// example, 36 px at density 3.
		lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		addView(tv_empty, lp);
	}

	/**
	 * @param text 提示文字
	 * @param imageID 图片资源
	 */
	public void setData(String text, int imageID) {
		tv_empty.setText(text);
		// Sets both parts on every call, so one call fully replaces the previous content.
		iv_empty.setImageResource(imageID);
	}
}
