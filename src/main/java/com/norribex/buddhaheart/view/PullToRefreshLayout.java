/*
 * Moves the content up or down with the finger and turns the pulls into a refresh or load-more.
 * dispatchTouchEvent turns finger moves into pullDownY or pullUpY and steps a state machine, and
 * onLayout stacks head, content and foot shifted by pullDownY + pullUpY. On release, a state that
 * is ready to refresh or load becomes busy and the listener is called. backStep then slides the
 * pull back on the main thread, to the bar height while busy and to zero otherwise. refreshFinish
 * and loadmoreFinish mark the work DONE and, after a pause, let backStep slide home, where the
 * state returns to INIT.
 */
package com.norribex.buddhaheart.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.interfaces.Pullable;

/**
 * Pull-to-refresh / pull-to-load-more container. In XML it holds exactly one child, the content
 * (a {@link Pullable} list or grid); the head (refresh) and foot (load more) views are made here
 * in code. Pulling the content down past the head's height and letting go starts a refresh,
 * pulling it up past the foot's height starts loading more; both are reported to the
 * {@link OnRefreshListener}, and {@link #refreshFinish(int)} / {@link #loadmoreFinish(int)} end
 * them.
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** The result code that callers pass to refreshFinish / loadmoreFinish. */
	public static final int SUCCEED = 0;

	/**
	 * Refresh path: INIT, RELEASE_TO_REFRESH, REFRESHING, DONE, INIT. Load path: INIT,
	 * RELEASE_TO_LOAD, LOADING, DONE, INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/**
	 * Height of both bars and also the pull distance that arms a refresh or load.
	 */
	private static final int HEAD_HEIGHT_DP = 60;
	/** How long the result text stays before the head or foot slides back. */
	private static final long RESULT_SHOW_TIME = 800;
	/**
	 * Milliseconds between two slide-back steps.
	 */
	private static final long BACK_STEP_TIME = 10;

	private int state = INIT;
	private OnRefreshListener mListener;

	/** Distance the content is pulled down (0 or more, in pixels). */
	public float pullDownY = 0;
	/** Distance the content is pulled up (0 or less, in pixels). */
	private float pullUpY = 0;

	/**
	 * Both are in pixels, set in initView from HEAD_HEIGHT_DP.
	 */
	private float refreshDist;
	private float loadmoreDist;
	/**
	 * Finger Y of the last event; each move adds the difference to the pull.
	 */
	private float lastY;
	/** Resistance: finger distance divided by this is the pulled distance. */
	private float radio = 2;
	/** 0 while a single finger moves; -1 after a second finger joined, to skip one move. */
	private int events;
	/**
	 * True while a finger is pulling; backStep does nothing then.
	 */
	private boolean isTouch = false;

	private View contentView;
	private LinearLayout headView;
	private LinearLayout footView;
	private TextView refreshStateTextView;
	private ProgressBar refreshingView;
	private TextView loadStateTextView;
	private ProgressBar loadingView;

	/**
	 * Tied to the main looper, so backStep and the delayed finish run on the UI thread with the
	 * views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keeps at most one backStep pending; startBack posts only when this is false.
	 */
	private boolean backRunning = false;

	/**
	 * Each step moves by a fifth of the remaining distance, at least 4dp. At density 2, pullDownY
	 * 200 and target 0 give 200 - 40 = 160, then 128, and so on; near the end, 10 goes to 2, then
	 * to -6, which is clamped to 0.
	 */
	private Runnable backStep = new Runnable() {
		@Override
		public void run() {
			backRunning = false;
			// A new touch takes over; the ACTION_DOWN branch also removes pending steps.
			if (isTouch) {
				return;
			}
			// While busy, the bar stays fully shown; otherwise everything slides home.
			float downTarget = state == REFRESHING ? refreshDist : 0;
			float upTarget = state == LOADING ? -loadmoreDist : 0;
			boolean moved = false;
			if (pullDownY > downTarget) {
				pullDownY -= step(pullDownY - downTarget);
				if (pullDownY < downTarget) {
					pullDownY = downTarget;
				}
				moved = true;
			}
			if (pullUpY < upTarget) {
				pullUpY += step(upTarget - pullUpY);
				if (pullUpY > upTarget) {
					pullUpY = upTarget;
				}
				moved = true;
			}
			// DONE or an armed state becomes INIT only once the content is fully back.
			if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
				changeState(INIT);
			}
			requestLayout();
			// Posts another step only while a target is not yet reached.
			if (moved && (pullDownY != downTarget || pullUpY != upTarget)) {
				startBack();
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * With the threshold equal to the bar height, a bar is fully in view just when it arms.
	 */
	private void initView(Context context) {
		refreshDist = dp(HEAD_HEIGHT_DP);
		loadmoreDist = dp(HEAD_HEIGHT_DP);

		headView = makeBar(context);
		// makeBar adds the progress bar first and the text second.
		refreshingView = (ProgressBar) headView.getChildAt(0);
		refreshStateTextView = (TextView) headView.getChildAt(1);

		footView = makeBar(context);
		loadingView = (ProgressBar) footView.getChildAt(0);
		loadStateTextView = (TextView) footView.getChildAt(1);

		// Sets the idle texts and hides both spinners.
		changeState(INIT);
	}

	/**
	 * Builds a head or foot bar: a hidden 20dp spinner with 8dp right margin, then a grey 15sp
	 * label, centred in a row.
	 */
	private LinearLayout makeBar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		int size = dp(20);
		LinearLayout.LayoutParams pLp = new LinearLayout.LayoutParams(size, size);
		pLp.rightMargin = dp(8);
		bar.addView(progressBar, pLp);
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		textView.setTextColor(Color.parseColor("#666666"));
		bar.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content must be the first XML child; the bars are added after it, so child 0 stays
		// the content.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		addView(headView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(HEAD_HEIGHT_DP)));
		addView(footView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(HEAD_HEIGHT_DP)));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * Ends a refresh: shows the result for a moment and slides the head back.
	 *
	 * @param refreshResult SUCCEED
	 */
	public void refreshFinish(int refreshResult) {
		refreshingView.setVisibility(View.GONE);
		// The text is set after changeState because the DONE case leaves the text as it was.
		if (state == REFRESHING || state == RELEASE_TO_REFRESH) {
			changeState(DONE);
			refreshStateTextView.setText("刷新成功");
		}
		finishLater();
	}

	/**
	 * Ends a load-more: shows the result for a moment and slides the foot back.
	 *
	 * @param refreshResult SUCCEED
	 */
	public void loadmoreFinish(int refreshResult) {
		loadingView.setVisibility(View.GONE);
		if (state == LOADING || state == RELEASE_TO_LOAD) {
			changeState(DONE);
			loadStateTextView.setText("加载成功");
		}
		finishLater();
	}

	private void finishLater() {
		// If a bar is still showing, the result stays for RESULT_SHOW_TIME; the delayed run slides
		// back only if the state is still DONE by then.
		if (pullDownY > 0 || pullUpY < 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (state == DONE) {
						startBack();
					}
				}
			}, RESULT_SHOW_TIME);
		} else {
			changeState(INIT);
		}
	}

	/**
	 * Only the bar texts and spinners change here; positions are handled by touch handling and
	 * backStep.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshingView.setVisibility(View.GONE);
			refreshStateTextView.setText("下拉刷新");
			loadingView.setVisibility(View.GONE);
			loadStateTextView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText("释放立即刷新");
			break;
		case REFRESHING:
			refreshingView.setVisibility(View.VISIBLE);
			refreshStateTextView.setText("正在刷新...");
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText("释放立即加载");
			break;
		case LOADING:
			loadingView.setVisibility(View.VISIBLE);
			loadStateTextView.setText("正在加载...");
			break;
		case DONE:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Overrides dispatch rather than intercept so every event is seen, even those the content
		// consumes.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// A new touch stops any slide-back in progress.
			handler.removeCallbacks(backStep);
			backRunning = false;
			events = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger is added or lifted, the next move only resets lastY, so the switch of
			// fingers does not jump the pull.
			events = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (events == 0) {
				float dy = ev.getY() - lastY;
				// A pull down goes on once started; a new one needs a downward move, no pull up,
				// the idle state and content at its top.
				if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state == INIT && contentCanPullDown())) {
					isTouch = true;
					// Example: with radio 2, a 30px finger move pulls 15px.
					pullDownY += dy / radio;
					if (pullDownY < 0) {
						pullDownY = 0;
					}
					if (pullDownY > getMeasuredHeight()) {
						pullDownY = getMeasuredHeight();
					}
				} else if (pullUpY < 0 || (dy < 0 && pullDownY == 0 && state == INIT && contentCanPullUp())) {
					isTouch = true;
					pullUpY += dy / radio;
					if (pullUpY > 0) {
						pullUpY = 0;
					}
					if (pullUpY < -getMeasuredHeight()) {
						pullUpY = -getMeasuredHeight();
					}
				}
			} else {
				events = 0;
			}
			lastY = ev.getY();
			float pulled = pullDownY + Math.abs(pullUpY);
			int height = getMeasuredHeight();
			// Resistance rises with the pull: at height 1000 and pulled 200 it is 2 + 3 * 0.2 =
			// 2.6, and it reaches 5 when the pull equals the height.
			radio = height > 0 ? 2 + 3 * pulled / height : 2;
			if (pulled > 0) {
				requestLayout();
			}
			if (pullDownY > 0) {
				// Crossing refreshDist in either direction arms or disarms, so moving back under
				// the line cancels the pending refresh.
				if (pullDownY < refreshDist && state == RELEASE_TO_REFRESH) {
					changeState(INIT);
				} else if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY < loadmoreDist && state == RELEASE_TO_LOAD) {
					changeState(INIT);
				} else if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// While pulling, the content must neither scroll nor take the touch as a click.
			if (pulled > 8) {
				// The cancelled event still goes to super below, so the content drops its press or
				// scroll.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			// Only an armed state starts work on release; a shorter pull just slides back.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			if (pullDownY > 0 || pullUpY < 0) {
				startBack();
			}
			break;
		default:
			break;
		}
		// Always true, so this layout keeps getting the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	private boolean contentCanPullDown() {
		return contentView instanceof Pullable && ((Pullable) contentView).canPullDown();
	}

	private boolean contentCanPullUp() {
		return contentView instanceof Pullable && ((Pullable) contentView).canPullUp();
	}

	private void startBack() {
		if (!backRunning) {
			backRunning = true;
			handler.postDelayed(backStep, BACK_STEP_TIME);
		}
	}

	/**
	 * Example: at density 2 the minimum is 8px, so a 100px distance steps by 20 and a 30px
	 * distance by 8.
	 */
	private float step(float distance) {
		return Math.max(dp(4), distance / 5);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Without content, the RelativeLayout lays out the children itself.
		if (contentView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		// Example: with bar height 120 and pullDownY 120, the head spans top to top + 120, fully
		// shown, and the content starts at top + 120; the foot always follows the content.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = contentView.getMeasuredHeight();
		headView.layout(left, top + offset - headView.getMeasuredHeight(),
				left + headView.getMeasuredWidth(), top + offset);
		contentView.layout(left, top + offset, left + contentView.getMeasuredWidth(),
				top + offset + contentHeight);
		footView.layout(left, top + offset + contentHeight, left + footView.getMeasuredWidth(),
				top + offset + contentHeight + footView.getMeasuredHeight());
	}

	/**
	 * Rounds to the nearest pixel: 4dp at density 1.5 is 6 + 0.5, giving 6.
	 */
	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Told when the user pulled far enough and let go.
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
