/*
 * Generic request callback: an int response code, an error type, or the raw JSON reply;
 * BaseResultListener stubs all three.
 */
package com.norribex.buddhaheart.interfaces;

import org.json.JSONObject;

public interface GetResultListener {
	
	void onSuccess(int responseCode);
	
	void onFails(int errorType);
	
	void onGetResult(JSONObject jsonObject);
}
