/*
 * Wraps AsyncHttpClient for GET requests that are sent only when ConnUtils reports a network. Only
 * the status code and the JSON object reply are forwarded to a single-method callback.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;

import com.norribex.buddhaheart.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 自己封装的AsyncHttpClient
 */

public class MyHttpClient {
	
	private Context context;

	public MyHttpClient(Context context){
		this.context = context;
	}
	
	public interface JsonHttpResponse {
		void onSuccess(int statusCode, JSONObject jsonObject);
	}
	
	/**
	 * Failures and replies that are not a JSON object never reach jsonResponse; with no network
	 * the caller gets only a toast and no callback.
	 */
	public void get(String url, final JsonHttpResponse jsonResponse){
		//先判断网络是否连通
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					if (jsonResponse != null) {
						jsonResponse.onSuccess(statusCode, response);
					}
					
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}
}
