/*
 * Turns every onScroll callback into one scrolled distance for subclasses, computed from the
 * list's first visible child. Scroll state changes are ignored.
 */
package com.norribex.buddhaheart.interfaces;

import android.view.View;
import android.widget.AbsListView;

import com.norribex.buddhaheart.view.PullableListView;

/**
 * 列表滚动监听：每次滚动时算出列表已向上滚过的距离（像素），交给 onScrollY；在顶部时为0。
 */
public abstract class OnScrollYListener implements AbsListView.OnScrollListener {

	private PullableListView listView;

	public OnScrollYListener(PullableListView listView) {
		this.listView = listView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onScrollY(getScrollY());
	}

	/** 已滚过的距离：首个可见项之前的项按它的高度计，加上它被遮住的部分 */
	private int getScrollY() {
		// If there is no child yet, for example when the list is empty or not laid out, the list
		// counts as being at the top.
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// Treats every earlier item as having the first visible child's height. Example: first
		// visible position 3, child height 100 and child top -40 give 40 + 300 = 340.
		return -c.getTop() + firstVisiblePosition * c.getHeight();
	}

	/** scrolledY：列表已向上滚过的距离 */
	protected abstract void onScrollY(int scrolledY);
}
