/*
 * No-op implementation of GetResultListener, so a caller can override only the callbacks it needs.
 */
package com.norribex.buddhaheart.interfaces;

import org.json.JSONObject;

public class BaseResultListener implements GetResultListener{

	@Override
	public void onSuccess(int responseCode) {
	}

	@Override
	public void onGetResult(JSONObject jsonObject) {
	}

	@Override
	public void onFails(int errorType) {
	}

	/**
	 * Overload outside GetResultListener, reachable only through a BaseResultListener reference.
	 */
	public void onSuccess(Object extra){}
}
