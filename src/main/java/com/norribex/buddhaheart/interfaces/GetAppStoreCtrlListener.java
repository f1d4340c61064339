/*
 * Callback for an app-store control query: enable value with payload, failure code, or raw JSON.
 */
package com.norribex.buddhaheart.interfaces;

import org.json.JSONObject;

public interface GetAppStoreCtrlListener {
	void onSuccess(int enable, Object obj);
	void onFails(int code);
	void onGetResult(JSONObject object);
}
