/*
 * Fetches URLs from a remote promotion endpoint for the current user and hands them back through a
 * callback. Both methods build a GET URL from the user's NorribexID, request JSON through
 * AHCUtils, and read the reply. When "Result" is true, the "Model" string goes to
 * listener.onSuccess. A false result or a parse error gives onFail(100), and a transport failure
 * forwards the error code from AHCUtils. The listener may be null.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.ptx.utils.AHCUtils;
import com.norribex.ptx.utils.MyUtils;

import org.json.JSONObject;

/**
 * 推荐相关接口
 */
public class RecomConn {

	/**
	 * 推荐好友获取推广链接
	 * 
	 * @param context
	 */
	public static void getRecommendUrl(Context context,
			final GetRecommendUrlListener listener) {
		// The user's NorribexID is appended directly to the query string as the Code parameter.
		User user = MyUtils.getUser(context);
		String targetUrl = "http://u.app.recom-host.example/AjaxTuiGuang/GetTGUrl.do?ly=18&Type=" + 1
				+ "&appID=15&Code=" + user.getNorribexID();
		AHCUtils.getJSONObjectByUrl(context, targetUrl,
				new AHCUtils.GetAHCReusltListener() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							// A missing "Result" or "Model" key throws a JSONException, which
							// lands in the catch below, so the caller gets the same code 100 as
							// for a false Result.
							boolean Result = jsonObject.getBoolean("Result");
							if (Result) {
								String url = jsonObject.getString("Model");
								if (listener != null) {
									listener.onSuccess(url);
								}
							} else if (listener != null) {
								listener.onFail(100);
							}
						} catch (Exception e) {
							System.out.println("获取推广链接出错：" + e.getMessage());
							if (listener != null) {
								listener.onFail(100);
							}
						}
					}

					@Override
					public void onSuccess(String resultData) {

					}

					@Override
					public void onFail(int errorCode, String message,
							Throwable throwable) {
						System.out.println("message=" + message);
						if (listener != null) {
							// On request failure the caller receives the code chosen by AHCUtils
							// rather than 100.
							listener.onFail(errorCode);
						}
					}
				});
	}

	/**
	 * 获取音乐播放链接URL
	 * 
	 * @param context
	 * @param musicID
	 * @param listener
	 */
	public static void getMusicUrl(Context context, final String musicID,
			final GetRecommendUrlListener listener) {
		User user = MyUtils.getUser(context);
		StringBuilder sb = new StringBuilder(
				"http://u.app.recom-host.example/AjaxTuiGuang/GetTGUrl.do?Type=2&appID=15&Code="
						+ user.getNorribexID());
		// musicID is appended as given; trim() only strips whitespace from the ends of the whole
		// URL.
		sb.append("&id=" + musicID);
		String targetUrl = sb.toString().trim();
		AHCUtils.getJSONObjectByUrl(context, targetUrl,
				new AHCUtils.GetAHCReusltListener() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							boolean Result = jsonObject.getBoolean("Result");
							if (Result) {
								String url = jsonObject.getString("Model");
								if (listener != null) {
									listener.onSuccess(url);
								}
							} else if (listener != null) {
								listener.onFail(100);
							}
						} catch (Exception e) {
							System.out.println("获取推广链接出错：" + e.getMessage());
							if (listener != null) {
								listener.onFail(100);
							}
						}
					}

					@Override
					public void onSuccess(String resultData) {

					}

					@Override
					public void onFail(int errorCode, String message,
							Throwable throwable) {
						System.out.println("message=" + message);
						if (listener != null) {
							listener.onFail(errorCode);
						}
					}
				});
	}

	/**
	 * onFail receives 100 when the reply is rejected or unreadable, or the AHCUtils error code
	 * when the request itself fails.
	 */
	public interface GetRecommendUrlListener {
		void onSuccess(String url);

		void onFail(int errorCode);
	}
}
