package com.norribex.buddhaheart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.norribex.buddhaheart.utils.CommomUtils;

/**
 * Round head image: the picture is cut to a circle (centre-cropped) and ringed by a border whose
 * colour follows the user's level (setLevel) and whose width is set in dp (setBorderWidth).
 */
public class CircleImageView extends CroppedImageView {

	private static final float DEFAULT_BORDER_WIDTH_DP = 2f;

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderColor = Color.WHITE;
	private float borderWidth;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		borderWidth = DEFAULT_BORDER_WIDTH_DP * getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Colours the border after the user's level.
	 */
	public void setLevel(int level) {
		borderColor = CommomUtils.getLevelColor(level);
		invalidate();
	}

	/**
	 * @param width border width in dp
	 */
	public void setBorderWidth(float width) {
		borderWidth = width * getResources().getDisplayMetrics().density;
		invalidate();
	}

	@Override
	void drawCropped(Canvas canvas, Bitmap bmp, int width, int height) {
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;
		cover(bmp, cx, cy, 2 * radius, 2 * radius);
		canvas.drawCircle(cx, cy, radius - borderWidth / 2f, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
