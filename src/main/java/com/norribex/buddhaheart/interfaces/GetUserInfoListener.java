/*
 * Callback for a RongCloud UserInfo lookup; onSuccess must itself return a UserInfo to its caller.
 */
package com.norribex.buddhaheart.interfaces;

import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

public interface GetUserInfoListener {
	
	public UserInfo onSuccess(UserInfo userInfo);
	public void onFails(int errorCode);
	public void onGetResult(JSONObject jsonObject);
}
