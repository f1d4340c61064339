/*
 * Sends asynchronous HTTP GET requests through the loopj AsyncHttpClient and reports results
 * through one listener interface. Each call builds its own client, and the library later calls the
 * anonymous handler's onSuccess or onFailure. The body bytes become a String in the platform
 * default charset, and the JSON variant then parses that text into a JSONObject. Failures pass the
 * status code and the body text, or the status code as text when there is no body.
 */
package com.norribex.ptx.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class AHCUtils {
	
	/**
	 * 请求数据，以字符串形式返回
	 */
	public static void getStringByUrl(final Context context,String targetUrl,final GetAHCReusltListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(context,targetUrl,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A success with a null body calls no listener method at all.
				if(responseBody != null) {
					String resultData = new String(responseBody);
					if(listener != null) {
						listener.onSuccess(resultData);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Example: status 404 with no body gives the message "404".
				String message = statusCode + "";
				if(responseBody != null) {
					message = new String(responseBody);
				}
				if(listener != null) {
					listener.onFail(statusCode, message, error);
				}
			}
		});
	}
	
	/**
	 * 请求数据，以JSONObject形式返回
	 */
	public static void getJSONObjectByUrl(final Context context,String targetUrl,final GetAHCReusltListener listener) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(context,targetUrl,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A null body or non-JSON text throws here; the error is printed and passed to
				// the listener's onFail.
				try {
					String resultData = new String(responseBody);
					JSONObject data = new JSONObject(resultData);
					if(listener != null) {
						listener.onSuccess(data);
					}
				} catch (Exception e) {
					System.out.println("getJSONObjectByUrl出错："+e.getMessage());
					if(listener != null) {
						// String.valueOf keeps the message non-null; an exception without a
						// message is reported as the text "null".
						listener.onFail(statusCode, String.valueOf(e.getMessage()), e);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String message = statusCode + "";
				if(responseBody != null) {
					message = new String(responseBody);
				}
				if(listener != null) {
					listener.onFail(statusCode, message, error);
				}
			}
		});
	}
	
	/**
	 * 获取返回数据的回调接口
	 */
	public interface GetAHCReusltListener {
		/**
		 * Both onSuccess overloads must be implemented: getStringByUrl calls only the String one
		 * and getJSONObjectByUrl only the JSONObject one.
		 */
		void onSuccess(String resultData);
		void onSuccess(JSONObject jsonObject);
		void onFail(int errorCode, String message, Throwable error);
	}
}
