/*
 * Callback for an article operation: a code and message, the raw JSON, or an error code.
 */
package com.norribex.buddhaheart.interfaces;

import org.json.JSONObject;

public interface OptionArticleListener {
	void onSuccess(int code, String message);
	void onGetResult(JSONObject jsonObject);
	void onFails(int errorCode);
}
