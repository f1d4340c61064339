package com.norribex.buddhaheart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose picture is centre-cropped into a shape the subclass draws (CircleImageView, RoundImageView):
 * the picture as a bitmap (kept while the drawable stays), and a paint that fills a box with it.
 */
abstract class CroppedImageView extends ImageView {

	final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	private Drawable shaderDrawable;
	private Bitmap bitmap;

	CroppedImageView(Context context) {
		super(context);
	}

	CroppedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	CroppedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Draws the shape inside the padding, filled by {@link #bitmapPaint}, once {@link #cover} set it. */
	abstract void drawCropped(Canvas canvas, Bitmap bmp, int width, int height);

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		Bitmap bmp = getBitmap(drawable, width, height);
		if (bmp == null) {
			super.onDraw(canvas);
			return;
		}
		drawCropped(canvas, bmp, width, height);
	}

	/** Sets the paint to the picture scaled to cover a w x h box centred on (cx, cy). */
	void cover(Bitmap bmp, float cx, float cy, float w, float h) {
		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float scale = Math.max(w / bmp.getWidth(), h / bmp.getHeight());
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bmp.getWidth() * scale / 2f, cy - bmp.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
	}

	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable == shaderDrawable && bitmap != null) {
			return bitmap;
		}
		shaderDrawable = drawable;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
			try {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				drawable.setBounds(0, 0, w, h);
				drawable.draw(c);
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
		}
		return bitmap;
	}
}
