/*
 * Confirm and cancel callbacks, both with no arguments.
 */
package com.norribex.buddhaheart.interfaces;

/** 通用回调接口 */
public interface OnNormalCallBack {
	void onSure();
	void onCancel();
}
