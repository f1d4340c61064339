package com.norribex.buddhaheart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.norribex.buddhaheart.interfaces.Pullable;

/**
 * GridView content of a {@link PullToRefreshLayout}: it may be pulled down when its first row is
 * shown (and refreshing is switched on with setShowRefresh), and pulled up when its last row is
 * fully shown. setNoItemsRefresh says whether an empty grid may be pulled down.
 */
public class PullableGridView extends GridView implements Pullable {

	private boolean showRefresh = false;
	private boolean noItemsRefresh = true;

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShowRefresh(boolean showRefresh) {
		this.showRefresh = showRefresh;
	}

	public void setNoItemsRefresh(boolean noItemsRefresh) {
		this.noItemsRefresh = noItemsRefresh;
	}

	@Override
	public boolean canPullDown() {
		return PullableListView.canPullDown(this, showRefresh, noItemsRefresh);
	}

	@Override
	public boolean canPullUp() {
		return PullableListView.canPullUp(this);
	}
}
