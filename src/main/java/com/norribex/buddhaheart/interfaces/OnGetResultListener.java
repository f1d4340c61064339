/*
 * Generic callback that gives a typed result on success or an int failure type.
 */
package com.norribex.buddhaheart.interfaces;

public interface OnGetResultListener<T> {
	void onSuccess(T result);
	void onFail(int failType);
	
}
