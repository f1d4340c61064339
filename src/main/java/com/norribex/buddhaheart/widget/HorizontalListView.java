/*
 * Scrolls all the adapter's items sideways in one row. When data changes, fillViews creates every
 * item view; onMeasure sets their sizes, and onLayout works out maxScroll, clamps the offset and
 * places the items left to right. Touch handling takes the gesture once the finger passes the
 * touch slop, drags by moving scrollOffset, and on release may start a fling on the Scroller,
 * which computeScroll follows frame by frame. scrollToOffset re-places the children directly,
 * without a new layout pass.
 */
package com.norribex.buddhaheart.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal list: the adapter's views side by side in one row, scrolled sideways by dragging
 * or flinging. Meant for short lists (the offerings): every item's view is made once per data
 * change; the items handle their own clicks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Starts true so the first measure builds the item views.
	 */
	private boolean dataChanged = true;
	/** Current horizontal scroll offset in pixels, 0 … maxScroll. */
	private int scrollOffset = 0;
	private int maxScroll = 0;
	private float lastX;
	private float downX;
	private boolean dragging = false;
	private int touchSlop;
	private int minFling;
	private int maxFling;
	private Scroller scroller;
	private VelocityTracker velocityTracker;

	/**
	 * Both callbacks only mark the data dirty; views are rebuilt on the next measure or layout.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFling = configuration.getScaledMinimumFlingVelocity();
		maxFling = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter starts scrolled to the left edge.
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	/**
	 * No item is ever selected: this returns null and setSelection does nothing.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		// Each rebuild drops the old children; getView gets a null convertView, so no view is
		// reused.
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				// Items without params take their own width and the row's height.
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// addViewInLayout adds the view without requesting another layout pass.
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillViews();
			dataChanged = false;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// An exact row height minus padding is forced on the items; otherwise they choose their
		// own height.
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width in the item's params is used exactly; anything else lets the item pick
			// its width.
			int childWidthSpec = lp.width > 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Only an unspecified width is sized to the content; otherwise the row takes what the
		// parent offers.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? totalWidth + getPaddingLeft() + getPaddingRight()
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Covers data that changed after the last measure, measuring again at the laid-out size.
		if (dataChanged) {
			fillViews();
			measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			dataChanged = false;
		}
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
		// Example: items 900px wide in a 600px row give maxScroll 300; a narrower content gives 0,
		// so no scrolling.
		maxScroll = Math.max(0, totalWidth - visibleWidth);
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
		layoutChildren();
	}

	private void layoutChildren() {
		// Example: padding 10 and offset 50 put the first item's left edge at -40.
		int x = getPaddingLeft() - scrollOffset;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private void scrollToOffset(int offset) {
		int clamped = Math.max(0, Math.min(offset, maxScroll));
		// An unchanged offset skips re-placing the children.
		if (clamped != scrollOffset) {
			scrollOffset = clamped;
			layoutChildren();
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch during a fling stops it and takes the gesture at once.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the slop the drag is ours, and the parent may no longer take the touch.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		// Tracking here too lets the velocity include the moves seen before the gesture was taken.
		trackVelocity(ev);
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left raises the offset: lastX 300 and x 280 scroll 20px further.
			scrollToOffset(scrollOffset + (int) (lastX - ev.getX()));
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (velocityTracker != null) {
				// Pixels per second, capped at maxFling.
				velocityTracker.computeCurrentVelocity(1000, maxFling);
				int velocity = (int) velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minFling) {
					// The sign is flipped because a leftward fling (negative velocity) must raise
					// the offset; the Scroller keeps it within 0 to maxScroll.
					scroller.fling(scrollOffset, 0, -velocity, 0, 0, maxScroll, 0, 0);
					postInvalidate();
				}
			}
			releaseVelocity();
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			releaseVelocity();
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's position and asks for another frame until the fling
		// ends.
		if (scroller.computeScrollOffset()) {
			scrollToOffset(scroller.getCurrX());
			postInvalidate();
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			// Obtained lazily and recycled on release or cancel.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
