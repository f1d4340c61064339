package com.norribex.buddhaheart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.CommomUtils;

/**
 * Round head image: the picture is cut to a circle (centre-cropped) and ringed by a border whose
 * colour follows the user's level (setLevel) and whose width is set in dp (setBorderWidth).
 */
public class CircleImageView extends ImageView {

	private static final float DEFAULT_BORDER_WIDTH_DP = 2f;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private int borderColor = Color.WHITE;
	private float borderWidth;

	private Drawable shaderDrawable;
	private Bitmap bitmap;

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
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;

		BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float scale = Math.max(2 * radius / bmp.getWidth(), 2 * radius / bmp.getHeight());
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bmp.getWidth() * scale / 2f, cy - bmp.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius - borderWidth / 2f, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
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
