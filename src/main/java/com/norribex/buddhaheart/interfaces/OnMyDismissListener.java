/*
 * Callback with no arguments, fired on dismiss.
 */
package com.norribex.buddhaheart.interfaces;

public interface OnMyDismissListener {

	void onDismiss();
}
