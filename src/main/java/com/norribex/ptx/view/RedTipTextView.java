/*
 * A TextView that, after its normal drawing, paints a red dot of 3.5 dp radius in its top right
 * corner when the tip state is 1. setTipVisib stores the state and invalidates, so the next draw
 * adds or drops the dot.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 右上角可显示小红点的TextView：setTipVisib(1)显示，setTipVisib(2)隐藏。
 */
public class RedTipTextView extends TextView {
	private static final int RED_TIP_VISIBLE = 1;
	private static final int RED_TIP_GONE = 2;

	/**
	 * Starts hidden.
	 */
	private int tipVisibility = RED_TIP_GONE;
	private Paint tipPaint;
	private float tipRadius;

	public RedTipTextView(Context context) {
		this(context, null);
	}

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tipPaint.setColor(Color.RED);
		tipRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5f,
				getResources().getDisplayMetrics());
	}

	/**
	 * @param visibility 1 显示红点，2 隐藏
	 */
	public void setTipVisib(int visibility) {
		// Any value other than 1 hides the dot, not only 2.
		tipVisibility = visibility;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipVisibility == RED_TIP_VISIBLE) {
			// 画在控件右上角
			canvas.drawCircle(getWidth() - tipRadius, tipRadius, tipRadius, tipPaint);
		}
	}
}
