package com.norribex.buddhaheart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
		if (!showRefresh) {
			return false;
		}
		if (getCount() == 0) {
			return noItemsRefresh;
		}
		if (getFirstVisiblePosition() == 0 && getChildCount() > 0) {
			return getChildAt(0).getTop() >= getListPaddingTop();
		}
		return false;
	}

	@Override
	public boolean canPullUp() {
		if (!showLoadMore || getCount() == 0) {
			return false;
		}
		int last = getLastVisiblePosition();
		if (last == getCount() - 1) {
			View lastChild = getChildAt(last - getFirstVisiblePosition());
			return lastChild != null
					&& lastChild.getBottom() <= getMeasuredHeight() - getListPaddingBottom();
		}
		return false;
	}
}
