/*
 * Static helpers that send article requests to the msg service: one adds to an article's read,
 * praise or share count, and the other posts a comment. Each helper first checks
 * ConnUtils.isHasNet; with no network it shows a toast and sends nothing, so no callback runs.
 * Otherwise it builds a JSON map into a GET URL and reports through an optional GetResultListener.
 * onGetResult receives every raw response, and onSuccess runs only on a success code.
 */
package com.norribex.ptx.goodarticle;

import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.utils.MyUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ArticleConn {

	/**
	 * 累加好文阅读（点赞、转发）数量
	 */
	public static void uptArticleExtend(final Context context,
			String articleID, int optType,
			final GetResultListener getResultListener) {
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("articleID", articleID);
			// optType is expected to be one of the OptType constants: 1 for read, 2 for praise, 3
			// for share.
			map.put("optType", optType + "");
			String json = JsonUtils.getJson(map);
			String methodName = "msgUptArticleExtend.do";
			String url = JsonUtils.getMsgUrl(methodName, json);
			MyHttpClient client = new MyHttpClient(context);
			client.get(url, new MyHttpClient.JsonHttpResponse() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					System.out.println("累加好文阅读（点赞、转发）数量=" + response);
					// Runs before parsing, so the listener sees the response even when the result
					// key is missing.
					if (getResultListener != null) {
						getResultListener.onGetResult(response);
					}
					try {
						int result = response.getInt("result");
						// For count updates only 0 counts as success, and -1 shows a failure
						// toast. Other codes produce no callback or toast.
						if (result == 0) {
							if (getResultListener != null) {
								getResultListener.onSuccess(result);
							}
						} else if (result == -1) {
							ToastUtils.showShot(context, "操作失败");
						}
					} catch (Exception e) {
						System.out.println("善言置顶/取消置顶出错：" + e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * 添加好文评论
	 */
	public static void addArticleComment(final Context context,
			String articleID, String comments,
			final GetResultListener getResultListener) {
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {
			// Each comment is sent with the current user's norribexID and login ID.
			User user = MyUtils.getUser(context);
			String userLoginID = MyUtils.getUserLoginID(context);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("articleID", articleID);
			map.put("comments", comments);
			map.put("norribexID", user.getNorribexID());
			map.put("userLoginID", userLoginID);
			String json = JsonUtils.getJson(map);
			String methodName = "msgAddArticleComment.do";
			String url = JsonUtils.getMsgUrl(methodName, json);
			MyHttpClient client = new MyHttpClient(context);
			client.get(url, new MyHttpClient.JsonHttpResponse() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					System.out.println("添加好文评论=" + response);
					if (getResultListener != null) {
						getResultListener.onGetResult(response);
					}
					try {
						int result = response.getInt("result");
						// Unlike the count update, any positive result counts as success here, and
						// that value is passed to onSuccess.
						if (result > 0) {
							if (getResultListener != null) {
								getResultListener.onSuccess(result);
							}
						} else if (result == -1) {
							ToastUtils.showShot(context, "操作失败");
						}else if (result == -9) {
							// Code -9 shows the re-login popup and a toast saying the account was
							// logged in elsewhere.
							GotoUtils.popReLogin(context, new Handler());
							ToastUtils.showOtherLogin(context);
						}
					} catch (Exception e) {
						System.out.println("添加好文评论出错：" + e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * Values sent as optType by uptArticleExtend.
	 */
	public static class OptType{
		public final static int READ = 1;
		public final static int PRAISE = 2;
		public final static int SHARE = 3;
	}
}
