package com.norribex.buddhaheart.photozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放手势：图片先按比例居中铺满控件，双击在三档比例之间切换，两指捏合缩放，
 * 放大后可拖动，单击回调OnViewTapListener，长按转给设置的OnLongClickListener。
 * 图片拖到左右边缘时把触摸交还给父控件（ViewPager可继续翻页）。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	static final float MIN_SCALE = 1.0f;
	static final float MID_SCALE = 1.75f;
	static final float MAX_SCALE = 3.0f;
	static final int ZOOM_DURATION = 200;

	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final ImageView imageView;
	/** 图片居中显示的基础矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放、拖动叠加的矩阵 */
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];

	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

	private OnViewTapListener viewTapListener;
	private View.OnLongClickListener longClickListener;
	private int scrollEdge = EDGE_BOTH;
	private ZoomRunnable zoomRunnable;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		Context context = view.getContext();

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				if (Float.isNaN(factor) || Float.isInfinite(factor)) {
					return false;
				}
				float scale = getScale();
				// 放大不超过最大比例，缩小可暂时低于最小比例，松手后再弹回
				if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE * 0.75f || factor > 1f)) {
					suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					checkAndDisplayMatrix();
				}
				return true;
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// 已拖到边缘（或图片没有放大）时，让父控件接管横向滑动
				ViewParent parent = imageView.getParent();
				if (parent != null) {
					if (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && distanceX <= -1f)
							|| (scrollEdge == EDGE_RIGHT && distanceX >= 1f)) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (longClickListener != null) {
					longClickListener.onLongClick(imageView);
				}
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
					return true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target;
				if (scale < MID_SCALE) {
					target = MID_SCALE;
				} else if (scale < MAX_SCALE) {
					target = MAX_SCALE;
				} else {
					target = MIN_SCALE;
				}
				zoomTo(target, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	/**
	 * 图片或控件大小变化后重新计算居中矩阵，并清除用户的缩放。
	 */
	public void update() {
		cancelZoom();
		updateBaseMatrix();
	}

	public float getScale() {
		suppMatrix.getValues(matrixValues);
		return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
				+ matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			cancelZoom();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 缩得比最小比例还小时弹回
			if (getScale() < MIN_SCALE) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					zoomTo(MIN_SCALE, rect.centerX(), rect.centerY());
				}
			}
			break;
		default:
			break;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
			updateBaseMatrix();
		}
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		cancelZoom();
		zoomRunnable = new ZoomRunnable(getScale(), scale, focusX, focusY);
		postOnAnimation(zoomRunnable);
	}

	private void cancelZoom() {
		if (zoomRunnable != null) {
			zoomRunnable.cancelled = true;
			imageView.removeCallbacks(zoomRunnable);
			zoomRunnable = null;
		}
	}

	private void postOnAnimation(Runnable r) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(imageView, r);
		} else {
			imageView.postDelayed(r, 16);
		}
	}

	private void updateBaseMatrix() {
		Drawable d = imageView.getDrawable();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d == null) {
			return;
		}
		float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
			RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(displayRect);
		return displayRect;
	}

	private void checkAndDisplayMatrix() {
		checkMatrixBounds();
		imageView.setImageMatrix(getDrawMatrix());
	}

	/**
	 * 图片比控件小时居中，比控件大时不留空边；同时记下左右边缘状态。
	 */
	private void checkMatrixBounds() {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return;
		}
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0;
		float deltaY = 0;
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();

		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			scrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			deltaX = -rect.left;
			scrollEdge = EDGE_LEFT;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			scrollEdge = EDGE_NONE;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}

	/** 双击或弹回时的缩放动画 */
	private class ZoomRunnable implements Runnable {
		private final float fromScale;
		private final float toScale;
		private final float focusX;
		private final float focusY;
		private final long startTime;
		boolean cancelled;

		ZoomRunnable(float fromScale, float toScale, float focusX, float focusY) {
			this.fromScale = fromScale;
			this.toScale = toScale;
			this.focusX = focusX;
			this.focusY = focusY;
			startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
			float target = fromScale + (toScale - fromScale) * interpolator.getInterpolation(t);
			float current = getScale();
			if (current > 0) {
				float delta = target / current;
				suppMatrix.postScale(delta, delta, focusX, focusY);
				checkAndDisplayMatrix();
			}
			if (t < 1f) {
				postOnAnimation(this);
			} else if (zoomRunnable == this) {
				zoomRunnable = null;
			}
		}
	}

	/**
	 * 单击图片（控件内任意位置）的回调
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
