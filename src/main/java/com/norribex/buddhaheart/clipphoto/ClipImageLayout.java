/*
 * Stacks an ImageView drawn through a Matrix under a view that dims everything but a centred
 * square. All touches are intercepted and fed to a scale detector and a gesture detector: drags
 * translate the matrix, and pinches and double taps scale it between minScale and four times
 * minScale. Every change passes through applyMatrix, which shifts the image back so it covers the
 * square. initMatrix does the first fit once the view has a size, from setBitmap or from onLayout
 * via needInit. clip() maps the square back through the inverse matrix into bitmap pixels and cuts
 * that region.
 */
package com.norribex.buddhaheart.clipphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 裁剪头像的布局：显示一张图片，中间是一个正方形裁剪框（框外变暗），图片可拖动、捏合缩放、双击放大，
 * 但总是盖满裁剪框；clip()返回框内的正方形图片。
 */
public class ClipImageLayout extends RelativeLayout {

	/**
	 * Upper scale as a multiple of minScale; e.g. minScale 0.5 caps the scale at 2.0.
	 */
	private static final float MAX_SCALE_TIMES = 4f;

	private ImageView imageView;
	private ClipBorderView borderView;
	/** 裁剪框左右离边缘的距离 */
	private int horizontalPadding;

	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues, reused by every getScale call.
	 */
	private final float[] values = new float[9];
	/**
	 * Scale at which the bitmap just covers the clip square; scaleBy never goes below it.
	 */
	private float minScale = 1f;
	/**
	 * Set when a bitmap arrives before the view has a size, so that the next onLayout performs the
	 * initial fit.
	 */
	private boolean needInit;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics());

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		borderView = new ClipBorderView(context);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(borderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// A NaN or infinite factor would corrupt the matrix, so that event is skipped.
				if (Float.isNaN(factor) || Float.isInfinite(factor)) {
					return false;
				}
				scaleBy(factor, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is what makes GestureDetector go on to report scrolls
				// and double taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// No panning while a pinch is in progress, so two-finger moves only scale.
				if (!scaleDetector.isInProgress()) {
					matrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 双击：小于两倍时放大到两倍，否则回到最小
				float scale = getScale();
				// E.g. minScale 0.5 and scale 0.8: 0.8 < 1.0, so the target is 1.0 and the factor
				// 1.25; at 1.0 or more it goes back to 0.5.
				float target = scale < minScale * 2 ? minScale * 2 : minScale;
				scaleBy(target / scale, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		needInit = true;
		// If the view is already measured the fit happens now; otherwise requestLayout leads to
		// onLayout, which sees needInit.
		if (getWidth() > 0 && getHeight() > 0) {
			initMatrix();
		} else {
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed || needInit) {
			initMatrix();
		}
	}

	/** 裁剪框位置 */
	private RectF getClipRect() {
		int width = getWidth();
		int height = getHeight();
		// E.g. a 1080x1600 view with 60 px padding: side = min(960, 1600) = 960, left 60, top 320.
		float side = Math.min(width - horizontalPadding * 2, height);
		float left = (width - side) / 2f;
		float top = (height - side) / 2f;
		return new RectF(left, top, left + side, top + side);
	}

	/** 图片按最小比例（刚好盖满裁剪框）居中 */
	private void initMatrix() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Cleared before the bitmap-size check, so a zero-sized bitmap is not retried on each
		// layout.
		needInit = false;
		RectF clip = getClipRect();
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		if (bw == 0 || bh == 0) {
			return;
		}
		// The larger ratio makes the bitmap's shorter side fill the square; e.g. a 960 square and
		// a 2000x1000 bitmap: max(0.48, 0.96) = 0.96, so the image becomes 1920x960.
		minScale = Math.max(clip.width() / bw, clip.height() / bh);
		matrix.reset();
		matrix.postScale(minScale, minScale);
		matrix.postTranslate((getWidth() - bw * minScale) / 2f, (getHeight() - bh * minScale) / 2f);
		applyMatrix();
	}

	private float getScale() {
		matrix.getValues(values);
		// Only MSCALE_X is read; every scale applied in this class uses equal x and y factors.
		return values[Matrix.MSCALE_X];
	}

	private void scaleBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// The resulting scale is clamped to [minScale, 4×minScale] and only the ratio to reach it
		// is applied around the focus; e.g. scale 1.0, factor 3, minScale 0.5: target 2.0, real
		// 2.0.
		float target = Math.max(minScale, Math.min(minScale * MAX_SCALE_TIMES, scale * factor));
		float real = target / scale;
		matrix.postScale(real, real, focusX, focusY);
		applyMatrix();
	}

	/** 保证图片始终盖满裁剪框后显示 */
	private void applyMatrix() {
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		RectF clip = getClipRect();
		float dx = 0;
		float dy = 0;
		// One edge per axis is corrected; since the scale is at least minScale, the image is at
		// least as large as the square, so a gap can open on at most one side per axis.
		if (rect.left > clip.left) {
			dx = clip.left - rect.left;
		} else if (rect.right < clip.right) {
			dx = clip.right - rect.right;
		}
		if (rect.top > clip.top) {
			dy = clip.top - rect.top;
		} else if (rect.bottom < clip.bottom) {
			dy = clip.bottom - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch goes to this layout's onTouchEvent; the child views never receive it.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a bitmap the touch is not consumed.
		if (bitmap == null) {
			return false;
		}
		// The scale detector sees the event first, so isInProgress is already current when
		// onScroll runs for the same event.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * 裁剪出框内的正方形图片（原图像素，放大后也不超过原图分辨率）。
	 */
	public Bitmap clip() {
		if (bitmap == null) {
			return null;
		}
		RectF clip = getClipRect();
		Matrix inverse = new Matrix();
		// A matrix that cannot be inverted gives null instead of a crop.
		if (!matrix.invert(inverse)) {
			return null;
		}
		// 裁剪框换算到原图坐标
		RectF src = new RectF(clip);
		inverse.mapRect(src);
		// Rounding and clamping keep the square inside the bitmap; side shrinks if it would run
		// past the right or bottom edge. The crop is taken in the bitmap's own pixels, so zooming
		// in yields fewer pixels, not an upscaled image.
		int left = Math.max(0, Math.round(src.left));
		int top = Math.max(0, Math.round(src.top));
		int side = Math.round(Math.min(src.width(), src.height()));
		side = Math.min(side, Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
		if (side <= 0) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, left, top, side, side);
	}

	/** 画裁剪框：框外半透明黑色，框是白线 */
	private class ClipBorderView extends View {
		private final Paint maskPaint = new Paint();
		private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		ClipBorderView(Context context) {
			super(context);
			maskPaint.setColor(Color.parseColor("#aa000000"));
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
					getResources().getDisplayMetrics()));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			RectF clip = getClipRect();
			int width = getWidth();
			int height = getHeight();
			// Bands above and below span the full width; the left and right strips cover only the
			// square's height, so the four never overlap and the square stays undimmed.
			canvas.drawRect(0, 0, width, clip.top, maskPaint);
			canvas.drawRect(0, clip.bottom, width, height, maskPaint);
			canvas.drawRect(0, clip.top, clip.left, clip.bottom, maskPaint);
			canvas.drawRect(clip.right, clip.top, width, clip.bottom, maskPaint);
			canvas.drawRect(clip, borderPaint);
		}
	}
}
