/*
 * Callback for a group control code request: code with full and joined flags, failure code, or raw
 * JSON.
 */
package com.norribex.buddhaheart.interfaces;

import org.json.JSONObject;

public interface GetGroupCtrlCodeListener {

	void onGetResult(JSONObject object);
	void onSuccess(String ctlCode, boolean isFull, boolean isJoin);
	void onFails(int result);
	
}
