/*
 * Draws two BookTextView pages onto its own canvas and animates a sideways page turn between them,
 * with a footer showing the time, the reading percent and a battery icon. The caller passes both
 * pages through setViews, sets the direction with calculateCornerXY from the touch point and feeds
 * touches to doTouchEvent. Moves set mOffset, a release starts the Scroller, and computeScroll
 * copies the Scroller's position back until the turn ends. While no turn is running, onDraw shows
 * only mShownView, which PagerFactory updates through setShownView and setReadPercent.
 */
package com.norribex.buddhaheart.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 读经翻页控件：显示PagerFactory画好的两页BookTextView，按下位置在左半边翻上一页、右半边翻下一页，
 * 手指拖动时页面跟着滑动，松手后动画翻完。底部画当前时间、阅读百分比和电量。
 */
public class PageWidget extends View {

	/**
	 * Milliseconds for a turn across the full width; a shorter remaining distance gets a
	 * proportional share of this time.
	 */
	private static final int TURN_DURATION = 400;

	private int mWidth;
	private int mHeight;

	private BookTextView mCurrentView;
	private BookTextView mNextView;
	/** 静止时显示的页：PagerFactory最后画的那一页 */
	private BookTextView mShownView;

	private float mTouchStartX;
	/** 本次是否翻上一页 */
	private boolean mDragToRight;
	/** 翻页中（拖动或动画） */
	private boolean mTurning;
	/** 翻动的距离：翻下一页为 -宽度..0，翻上一页为 0..宽度 */
	private float mOffset;
	private Scroller mScroller;

	private String mCurrentTime = "";
	private String mReadPercent = "";
	private int mPowerProgress = 100;

	private Paint mInfoPaint;
	private Paint mBatteryPaint;
	private GradientDrawable mShadow;
	private int mInfoMargin;
	private int mShadowWidth;

	public PageWidget(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		mBatteryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mInfoMargin = dp(20);
		mShadowWidth = dp(12);
		mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
				new int[] { 0x66000000, 0x00000000 });
		// This call must come after both paints are created, because it sets their color.
		setReadMode(1);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize keeps the requested width and height unless the parent's measure spec limits
		// them.
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	/**
	 * @param current 当前页
	 * @param next 翻页时的另一页
	 */
	public void setViews(BookTextView current, BookTextView next) {
		mCurrentView = current;
		mNextView = next;
		mShownView = current;
		postInvalidate();
	}

	/** PagerFactory画完一页后调用 */
	void setShownView(BookTextView view) {
		mShownView = view;
		postInvalidate();
	}

	/** PagerFactory给出的阅读百分比文字 */
	void setReadPercent(String percent) {
		mReadPercent = percent;
		postInvalidate();
	}

	public void setCurrentTime(String currentTime) {
		mCurrentTime = currentTime;
		postInvalidate();
	}

	/** 电量百分比 */
	public void setPowerProgress(int progress) {
		// Clamped so the battery fill stays inside its outline; for example, 130 becomes 100.
		mPowerProgress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	/** 1 日间，2 夜间 */
	public void setReadMode(int mode) {
		// Any mode other than 2 gets the day colors.
		int color = mode == 2 ? Color.parseColor("#414041") : Color.parseColor("#999999");
		mInfoPaint.setColor(color);
		mBatteryPaint.setColor(color);
		setBackgroundColor(mode == 2 ? Color.parseColor("#0a0c0f") : Color.parseColor("#f3e7cf"));
		postInvalidate();
	}

	/**
	 * 按下的位置决定翻页方向：按在左半边翻上一页。
	 */
	public void calculateCornerXY(float x, float y) {
		// Only x is used. At width 1080, x 539 turns back a page and x 540 turns forward.
		mDragToRight = x < mWidth / 2f;
	}

	/** 是否翻上一页（按在左半边） */
	public boolean dragToRight() {
		return mDragToRight;
	}

	/** 停止正在进行的翻页动画，直接显示翻完的页 */
	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// With mTurning cleared, onDraw falls back to drawing mShownView.
		mTurning = false;
		mOffset = 0;
		postInvalidate();
	}

	public boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = event.getX();
			mOffset = 0;
			mTurning = true;
			postInvalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTurning) {
				// dx is clamped to the range for the chosen direction. Turning forward at width
				// 1080, a move right by 50 gives 0 and a move left by 300 gives -300.
				float dx = event.getX() - mTouchStartX;
				if (mDragToRight) {
					mOffset = Math.max(0, Math.min(mWidth, dx));
				} else {
					mOffset = Math.max(-mWidth, Math.min(0, dx));
				}
				postInvalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTurning) {
				// 页面位置已在PagerFactory里变了，松手后总是翻完
				int start = (int) mOffset;
				int end = mDragToRight ? mWidth : -mWidth;
				// The time scales with the distance left. An offset of -270 heading to -1080
				// leaves 810 px, so the time is 400 × 810 / 1080 = 300 ms. The minimum of 1 ms
				// lets the Scroller still report its end to computeScroll.
				int duration = mWidth == 0 ? 0 : (int) (TURN_DURATION * Math.abs(end - start) / (float) mWidth);
				mScroller.startScroll(start, 0, end - start, 0, Math.max(1, duration));
				postInvalidate();
			}
			return true;
		default:
			// Every action returns true, so the caller keeps receiving the rest of the gesture.
			return true;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			// At the end the offset goes back to 0 and turning stops, so the finished page is
			// drawn from mShownView.
			if (mScroller.isFinished()) {
				mTurning = false;
				mOffset = 0;
			}
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTurning && mCurrentView != null && mNextView != null) {
			if (mDragToRight) {
				// 上一页（mNextView）从左边盖回来
				drawPage(canvas, mCurrentView, 0);
				// The previous page starts one width to the left and reaches 0 when mOffset equals
				// the width.
				float left = mOffset - mWidth;
				drawPage(canvas, mNextView, left);
				drawShadow(canvas, left + mWidth);
			} else {
				// 当前页（mCurrentView）往左滑走，露出下一页
				drawPage(canvas, mNextView, 0);
				drawPage(canvas, mCurrentView, mOffset);
				drawShadow(canvas, mOffset + mWidth);
			}
		} else if (mShownView != null) {
			drawPage(canvas, mShownView, 0);
		}
		drawInfo(canvas);
	}

	private void drawPage(Canvas canvas, BookTextView view, float left) {
		// The page is re-measured only when it asks for layout or its size differs from this
		// widget's, so view.draw paints it at full page size.
		if (view.isLayoutRequested() || view.getWidth() != mWidth || view.getHeight() != mHeight) {
			view.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, mWidth, mHeight);
		}
		canvas.save();
		canvas.translate(left, 0);
		// The clip is applied after the translate, so it bounds the page at its shifted position.
		canvas.clipRect(0, 0, mWidth, mHeight);
		view.draw(canvas);
		canvas.restore();
	}

	private void drawShadow(Canvas canvas, float x) {
		// No shadow is drawn when the moving edge sits at either side, as at the start of a
		// forward turn where x equals the width.
		if (x <= 0 || x >= mWidth) {
			return;
		}
		mShadow.setBounds((int) x, 0, (int) x + mShadowWidth, mHeight);
		mShadow.draw(canvas);
	}

	/** 底部：左边时间，中间阅读百分比，右边电量 */
	private void drawInfo(Canvas canvas) {
		float baseline = mHeight - dp(12);
		mInfoPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(mCurrentTime, mInfoMargin, baseline, mInfoPaint);
		mInfoPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(mReadPercent, mWidth / 2f, baseline, mInfoPaint);

		float batteryWidth = dp(22);
		float batteryHeight = dp(11);
		float right = mWidth - mInfoMargin;
		float headWidth = dp(2);
		float top = baseline - batteryHeight;
		// The body ends headWidth before the right margin, leaving room for the small terminal
		// drawn next over the middle half of the height.
		RectF body = new RectF(right - headWidth - batteryWidth, top, right - headWidth, baseline);
		mBatteryPaint.setStyle(Paint.Style.STROKE);
		mBatteryPaint.setStrokeWidth(dp(1));
		canvas.drawRect(body, mBatteryPaint);
		mBatteryPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(right - headWidth, top + batteryHeight / 4, right, baseline - batteryHeight / 4, mBatteryPaint);
		float inset = dp(2);
		// The fill width is the inner body width times the level. The body is 22 dp less 2 × 2 dp
		// of inset, which is 18 dp, so 50% fills 9 dp.
		float fillWidth = (body.width() - inset * 2) * mPowerProgress / 100f;
		canvas.drawRect(body.left + inset, body.top + inset, body.left + inset + fillWidth, body.bottom - inset,
				mBatteryPaint);
	}
}
