package com.norribex.buddhaheart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norribex.buddhaheart.interfaces.Pullable;

/**
 * ListView content of a {@link PullToRefreshLayout}: it may be pulled down when its top is shown
 * (and refreshing is switched on with setShowRefresh), and pulled up when its last row is fully
 * shown (unless setShowLoadMore(false)). setNoItemsRefresh says whether an empty list may be
 * pulled down.
 */
public class PullableListView extends ListView implements Pullable {

	private boolean showRefresh = false;
	private boolean showLoadMore = true;
	private boolean noItemsRefresh = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShowRefresh(boolean showRefresh) {
		this.showRefresh = showRefresh;
	}

	public void setShowLoadMore(boolean showLoadMore) {
		this.showLoadMore = showLoadMore;
	}

	public void setNoItemsRefresh(boolean noItemsRefresh) {
		this.noItemsRefresh = noItemsRefresh;
	}

	@Override
	public boolean canPullDown() {
		return canPullDown(this, showRefresh, noItemsRefresh);
	}

	@Override
	public boolean canPullUp() {
		return showLoadMore && canPullUp(this);
	}

	/** The pull-down rule of the list and of PullableGridView: refreshing on, and the top row shown (or empty). */
	static boolean canPullDown(AbsListView v, boolean showRefresh, boolean noItemsRefresh) {
		if (!showRefresh) {
			return false;
		}
		if (v.getCount() == 0) {
			return noItemsRefresh;
		}
		if (v.getFirstVisiblePosition() == 0 && v.getChildCount() > 0) {
			return v.getChildAt(0).getTop() >= v.getListPaddingTop();
		}
		return false;
	}

	/** The pull-up rule of the list and of PullableGridView: the last row fully shown. */
	static boolean canPullUp(AbsListView v) {
		if (v.getCount() == 0) {
			return false;
		}
		int last = v.getLastVisiblePosition();
		if (last == v.getCount() - 1) {
			View lastChild = v.getChildAt(last - v.getFirstVisiblePosition());
			return lastChild != null
					&& lastChild.getBottom() <= v.getMeasuredHeight() - v.getListPaddingBottom();
		}
		return false;
	}
}
