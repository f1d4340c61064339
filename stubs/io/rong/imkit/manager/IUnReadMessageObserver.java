/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the unread-count observer.
 */
package io.rong.imkit.manager;

/**
 * Told the total unread count of the observed conversation kinds whenever it may have changed.
 */
public interface IUnReadMessageObserver {
	void onCountChanged(int count);
}
