/*
 * Draws an image with rounded corners. drawCropped, the hook this class overrides from
 * CroppedImageView, sets a rectangle of the given width and height inside the padding, hands the
 * bitmap and the rectangle's centre and size to cover, then paints that rectangle with bitmapPaint
 * and a radius fixed once in init.
 */
package com.norribex.buddhaheart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image with rounded corners (the community portraits): the picture is centre-cropped and drawn
 * into a rectangle with 8dp corners.
 */
public class RoundImageView extends CroppedImageView {

	private static final float CORNER_RADIUS_DP = 8f;

	/**
	 * Reused for every draw rather than allocated each time.
	 */
	private final RectF rect = new RectF();
	private float cornerRadius;

	public RoundImageView(Context context) {
		super(context);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// In pixels; for example, 8dp at density 3 is a 24px radius.
		cornerRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	void drawCropped(Canvas canvas, Bitmap bmp, int width, int height) {
		rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		// Called before drawRoundRect, with the rectangle's centre and size.
		cover(bmp, rect.centerX(), rect.centerY(), width, height);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bitmapPaint);
	}
}
