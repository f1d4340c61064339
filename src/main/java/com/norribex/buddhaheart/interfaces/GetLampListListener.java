/*
 * Callback for loading Light items: the list on success, a failure type on error, or the raw JSON
 * reply.
 */
package com.norribex.buddhaheart.interfaces;

import com.norribex.buddhaheart.entiy.Light;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * @Title: GetLampListListener.java
 * @Description: 获取灯列表
 *
 */
public interface GetLampListListener {

	void onSuccess(ArrayList<Light> lights);
	
	void onFails(int type);
	
	void onGetResult(JSONObject object);
	
}
