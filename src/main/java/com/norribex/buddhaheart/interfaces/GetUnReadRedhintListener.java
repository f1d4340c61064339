/*
 * Callback that says whether the unread red-dot hint should show, or gives a failure type or the
 * raw JSON.
 */
package com.norribex.buddhaheart.interfaces;

import org.json.JSONObject;

/** 
 * @Title: GetUnReadRedhintListener.java
 * @Description: 获取未读信息红点提示 
 */
public interface GetUnReadRedhintListener {

	void onSuccess(boolean visible);
	
	void onFail(int type);
	
	void onGetResult(JSONObject object);
}
