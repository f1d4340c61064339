/*
 * Callback that gives a list item view and its data object; ContainerOnResizeListener implements
 * it.
 */
package com.norribex.buddhaheart.interfaces;

import android.view.View;

public interface OnSetPositionListener {

	void onSetPosition(View item, Object object);

}
