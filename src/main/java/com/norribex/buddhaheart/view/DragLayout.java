package com.norribex.buddhaheart.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side drawer: in XML two children, [0] the left menu and [1] the main content. Dragging the
 * main content to the right (or open()) uncovers the menu; dragging it back, tapping it while
 * open, or close() covers the menu again. A {@link DragListener} hears the progress and the
 * open/close ends.
 */
public class DragLayout extends FrameLayout {

	/** Part of the width the main content moves to the right when open. */
	private static final float RANGE_RATIO = 0.8f;

	private ViewDragHelper dragHelper;
	private View vgLeft;
	private View vgMain;
	private int width;
	private int range;
	private int mainLeft;
	private Status status = Status.Close;
	private DragListener dragListener;
	/** Set when a touch went down on the main content while the drawer was open. */
	private boolean tapOnOpenMain;
	private float downX;
	private float downY;

	public DragLayout(Context context) {
		super(context);
		init();
	}

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return child == vgMain;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				if (left < 0) {
					return 0;
				}
				if (left > range) {
					return range;
				}
				return left;
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mainLeft = left;
				dispatchDragEvent();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				boolean toOpen = xvel > 0 || (xvel == 0 && mainLeft > range / 2);
				if (dragHelper.settleCapturedViewAt(toOpen ? range : 0, 0)) {
					ViewCompat.postInvalidateOnAnimation(DragLayout.this);
				}
			}
		});
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public Status getStatus() {
		return status;
	}

	/** Opens the drawer at once. */
	public void open() {
		moveMainTo(range);
	}

	/** Closes the drawer at once. */
	public void close() {
		moveMainTo(0);
	}

	private void moveMainTo(int left) {
		dragHelper.abort();
		mainLeft = left;
		if (vgMain != null) {
			vgMain.layout(mainLeft, 0, mainLeft + vgMain.getMeasuredWidth(), vgMain.getMeasuredHeight());
		}
		dispatchDragEvent();
	}

	private void dispatchDragEvent() {
		if (vgLeft != null) {
			vgLeft.setVisibility(mainLeft > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (dragListener != null && range > 0) {
			dragListener.onDrag((float) mainLeft / range);
		}
		Status last = status;
		if (mainLeft == 0) {
			status = Status.Close;
		} else if (mainLeft >= range) {
			status = Status.Open;
		}
		if (dragListener != null && last != status) {
			if (status == Status.Close) {
				dragListener.onClose();
			} else {
				dragListener.onOpen();
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		vgLeft = getChildAt(0);
		vgMain = getChildAt(1);
		if (vgLeft != null) {
			vgLeft.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		range = (int) (width * RANGE_RATIO);
		if (status == Status.Open) {
			mainLeft = range;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (vgLeft != null) {
			vgLeft.layout(0, 0, vgLeft.getMeasuredWidth(), vgLeft.getMeasuredHeight());
		}
		if (vgMain != null) {
			vgMain.layout(mainLeft, 0, mainLeft + vgMain.getMeasuredWidth(), vgMain.getMeasuredHeight());
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			tapOnOpenMain = status == Status.Open && ev.getX() >= mainLeft;
		}
		if (tapOnOpenMain) {
			// While open, the main content only slides back; its own views take no touch.
			dragHelper.shouldInterceptTouchEvent(ev);
			return true;
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			dragHelper.processTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// a pointer index the helper does not know: ignore this event
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && tapOnOpenMain
				&& dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
			float slop = dragHelper.getTouchSlop();
			if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
				close();
			}
			tapOnOpenMain = false;
		}
		return true;
	}

	/** Whether the drawer is shut or fully open. */
	public enum Status {
		Open, Close
	}

	public interface DragListener {
		void onOpen();

		void onClose();

		/** @param percent 0 closed … 1 fully open */
		void onDrag(float percent);
	}
}
