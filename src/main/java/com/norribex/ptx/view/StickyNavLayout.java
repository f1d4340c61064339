/*
 * A vertical LinearLayout that scrolls itself by up to the top view's height, so the top slides
 * away while the nav view stays above the pager. Until setTopView, setSecondView and setViewPager
 * have all been called, measuring is plain LinearLayout; after that, the pager fills the space
 * under the nav. onInterceptTouchEvent takes a vertical drag while the top can still move, and
 * onTouchEvent then scrolls and flings through an OverScroller. scrollTo clamps every offset into
 * 0..top height.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

/**
 * 竖直排列的“头部 + 导航栏 + ViewPager”：往上滑先把头部滑走，导航栏停在顶部，
 * 之后的滑动交给ViewPager里的列表；列表回到顶部后再往下拉，头部重新出现。
 */
public class StickyNavLayout extends LinearLayout {
	private View mTop;
	private View mNav;
	private ViewPager mViewPager;
	/**
	 * The maximum scroll offset; refreshed on every layout and used by clamping, fling and
	 * interception.
	 */
	private int mTopViewHeight;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	/**
	 * The Y of the last handled touch event, shared by interception and touch handling.
	 */
	private float mLastY;
	/**
	 * Becomes true once a drag belongs to this layout, either in interception or after the slop in
	 * onTouchEvent; cleared on up or cancel.
	 */
	private boolean mDragging;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** 会被滑走的头部 */
	public void setTopView(RelativeLayout top) {
		mTop = top;
		// Requests a layout so the new child is used in the next measure.
		requestLayout();
	}

	/** 停在顶部的导航栏 */
	public void setSecondView(LinearLayout nav) {
		mNav = nav;
		requestLayout();
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mViewPager == null || mNav == null || mTop == null) {
			return;
		}
		// ViewPager占满导航栏以下的整个高度，整体比自己可见的高度多出头部的高度
		int pagerHeight = Math.max(0, getMeasuredHeight() - mNav.getMeasuredHeight());
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		mViewPager.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
		int total = getPaddingTop() + getPaddingBottom();
		// Sums every visible child with its margins, plus padding, and replaces LinearLayout's
		// height with the full content height.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				total += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			}
		}
		setMeasuredDimension(getMeasuredWidth(), total);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Clamps again after layout, because a shorter top view could leave the old offset too
		// large.
		mTopViewHeight = mTop == null ? 0 : mTop.getMeasuredHeight();
		if (getScrollY() > mTopViewHeight) {
			scrollTo(0, mTopViewHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mDragging = false;
			// A new touch stops a running fling so the finger takes over at once.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			// Moves within the slop are left to the children, so taps and small jitters reach the
			// pager's content.
			if (Math.abs(dy) > mTouchSlop) {
				boolean topHidden = getScrollY() >= mTopViewHeight;
				// 头部还在时往上滑，或列表已到顶时往下拉，都由自己滚动
				if ((dy < 0 && !topHidden) || (dy > 0 && getScrollY() > 0 && !innerCanScrollUp())) {
					mDragging = true;
					// Resetting mLastY makes onTouchEvent measure its first move from the
					// intercepted point.
					mLastY = y;
					return true;
				}
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastY = y;
			// Claiming the down event keeps the rest of the gesture coming here when no child
			// consumed it.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// dy is positive when the finger moves down, so -dy scrolls back toward the top
				// view; scrollBy goes through the clamping scrollTo.
				scrollBy(0, (int) -dy);
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Velocity is in px per second, capped at the system maximum. A fling starts only
				// above the minimum, with the sign flipped to match the scroll direction.
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityY) > mMinimumVelocity) {
					fling(-velocityY);
				}
			}
			recycleVelocityTracker();
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleVelocityTracker();
			mDragging = false;
			break;
		default:
			break;
		}
		// Keeps consuming events during a drag even if LinearLayout's own handling returns false.
		return super.onTouchEvent(event) || mDragging;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void fling(int velocityY) {
		// The fling bounds limit y to 0..top height; computeScroll then applies each step.
		mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, mTopViewHeight);
		postInvalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, including fling steps, is clamped here. For example, with a 500 px top, a
		// request for 650 ends at 500 and a request for -30 ends at 0.
		y = Math.max(0, Math.min(mTopViewHeight, y));
		// Skips the call when the offset would not change.
		if (y != getScrollY()) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public void computeScroll() {
		// Called during drawing; each step posts another draw until the fling ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/** ViewPager当前页里是否有还能往上滚的列表 */
	private boolean innerCanScrollUp() {
		if (mViewPager == null) {
			return false;
		}
		int scrollX = mViewPager.getScrollX();
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			View page = mViewPager.getChildAt(i);
			// 当前页就是正好在ViewPager可见位置的那一页
			if (page.getLeft() == scrollX && canScrollUp(page)) {
				return true;
			}
		}
		return false;
	}

	private static boolean canScrollUp(View view) {
		if (view.getVisibility() != VISIBLE) {
			return false;
		}
		// Checks the view itself, then searches its children depth-first, so a list nested inside
		// a page's layout also counts; views that are not visible are ignored.
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}
}
