/*
 * Callback that delivers two long memory values and an int count on success.
 */
package com.norribex.buddhaheart.interfaces;

public interface GetGroupDocSpaceListener {

	void onSuccess(long TotalMemory, long usedMemory, int notDocDelSize);
	
}
