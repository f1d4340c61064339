/*
 * Callback for a light payment: an int on success, or a failure type.
 */
package com.norribex.buddhaheart.interfaces;

public interface LightPayListener {

	void onSuccess(int presentGEnergy);
	
	void onFail(int fialType);
}
