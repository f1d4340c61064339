/*
 * Single-method callback that receives a boolean isDeleted result.
 */
package com.norribex.ptx.im.inteface;

public interface ClearMessageListener {
	void resultCallback(boolean isDeleted);
}
