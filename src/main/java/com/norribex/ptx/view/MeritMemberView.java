/*
 * Draws up to three merit icons in a row, rebuilt from scratch by refresh whenever the count or
 * the display type changes. setState stores the type first and then goes through setMeritCount, so
 * only one rebuild happens.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.foyue.R;

/**
 * 功德会员标志：三种功德会员（功德、灯功德、善行功德）各一朵莲花，拥有几种就亮几朵。
 * 类型1只显示亮的莲花；类型2三朵都显示，没有的是灰色。
 */
public class MeritMemberView extends LinearLayout {
	/** 功德会员的种类数 */
	private static final int MAX_COUNT = 3;

	private int meritCount;
	/**
	 * Until a setter runs, no icons exist, because refresh is only called from the setters.
	 */
	private int type = 1;

	public MeritMemberView(Context context) {
		this(context, null);
	}

	public MeritMemberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * @param meritCount 拥有的功德会员种类数（0~3）
	 * @param type 1 只显示亮的；2 三个都显示
	 */
	public void setState(int meritCount, int type) {
		this.type = type;
		setMeritCount(meritCount);
	}

	public void setType(int type) {
		this.type = type;
		refresh();
	}

	public void setMeritCount(int meritCount) {
		// Clamps into 0..3; for example, 5 becomes 3 and -1 becomes 0.
		this.meritCount = Math.max(0, Math.min(MAX_COUNT, meritCount));
		refresh();
	}

	private void refresh() {
		// All icons are removed and recreated rather than updated in place.
		removeAllViews();
		// Any type other than 2 behaves like 1. Example: with count 1, type 2 shows one light and
		// two grey icons, while type 1 shows one light icon.
		int shown = type == 2 ? MAX_COUNT : meritCount;
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		for (int i = 0; i < shown; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setImageResource(i < meritCount ? R.drawable.member_merit_light_icon
					: R.drawable.member_merit_grey_icon);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Puts a 2 dp gap after each icon, including the last one.
			lp.rightMargin = margin;
			addView(imageView, lp);
		}
	}
}
