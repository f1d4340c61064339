/*
 * Sends post (user article) and message requests to the message service and turns each JSON reply
 * into listener callbacks and toasts. Each static method puts string values in a map and
 * serialises them to JSON. The request then goes out either through MyHttpClient, which skips it
 * with a toast when there is no network, or directly through AsyncHttpClient. Every reply handler
 * reads an integer result code first: success hands values to the listener, known negative codes
 * show a fixed toast, and -9 in some methods opens the re-login prompt. Methods that take the user
 * from UserManager send nothing when no user is logged in.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.GetShareInfoListener;
import com.norribex.buddhaheart.interfaces.OptionArticleListener;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言相关信息
 */

public class MsgConn {
	
	/**
	 * 置顶或者取消置顶
	 */
	public static void setupUserArticleTop(final Context context, String userArticleID, final int setupType, final String optType,
			final GetResultListener getResultListener){
		// Without a logged-in user no request is made and the listener is never called.
		User user = UserManager.getUserManager().getUser();
		if (user != null) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userArticleID", userArticleID);
			// The comments below label setupType 1 as top, 2 as notice and 3 as essence; optType Y
			// sets the mark and N clears it.
			hashMap.put("setupType", setupType + "");
			hashMap.put("optType", optType);
			hashMap.put("optor", user.getNorribexID());
			
			String setupTopJson = JsonUtils.getJson(hashMap);
			
			// getMsgUrl builds the request address from the action name and the JSON payload,
			// which is then sent as a GET.
			String setupTopUrl = JsonUtils.getMsgUrl("msgsetupUserArticleTop.do", setupTopJson);
			
			// MyHttpClient checks connectivity first; with no network it only shows a toast and
			// this callback never runs.
			MyHttpClient client = new MyHttpClient(context);
			
			client.get(setupTopUrl, new MyHttpClient.JsonHttpResponse() {
				
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					// The raw response reaches onGetResult before the result code is read, so the
					// listener sees it even for failure codes or a reply without a result field.
					if (getResultListener != null) {
						getResultListener.onGetResult(response);
					}
					try {
						int result = response.getInt("result");
						if (result == 0) {
							// On success both the callback and the toast depend on a listener, so
							// a null listener means no toast either.
							if (getResultListener != null) {
								getResultListener.onSuccess(result);
								// The text follows setupType and optType: for example, setupType 2
								// with optType N picks the cancel-notice message, while an unknown
								// pair leaves tip empty.
								String tip = "";
								if (setupType == 1) {
									if ("Y".equals(optType)) { // 置顶
										tip = "置顶成功";
									} else if ("N".equals(optType)) { // 取消置顶
										tip = "取消置顶成功";
									}
								} else if (setupType == 2) { // 公告
									if ("Y".equals(optType)) {
										tip = "设置公告成功";
									} else if ("N".equals(optType)) { 
										tip = "取消公告成功";
									}
								} else if (setupType == 3) { // 精华
									if ("Y".equals(optType)) { 
										tip = "设置精华成功";
									} else if ("N".equals(optType)) { 
										tip = "取消精华成功";
									}
								}
								ToastUtils.showShot(context, tip);
							}
						} else if (result == -1) {
							// Codes -1 to -4 map to fixed toasts; any other nonzero code is
							// ignored.
							ToastUtils.showShot(context, "操作失败");
						} else if (result == -2) {
							ToastUtils.showShot(context, "无权限操作！");
						} else if (result == -3) {
							ToastUtils.showShot(context, "已经置顶！");
						} else if (result == -4) {
							ToastUtils.showShot(context, "已经超过置顶数量上限！");
						}
					} catch (Exception e) {
						// A missing or non-integer result, or an exception thrown by the listener,
						// lands here and is only printed.
						System.out.println("善言置顶/取消置顶出错："+e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	 * 自己的留言置顶或者取消置顶
	 */
	public static void setupUserArticleTopSelf(final Context context, String userArticleID, final String optType,
			final GetResultListener getResultListener){
		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one; it is used for the re-login prompt.
		final Handler handler = new Handler();
		User user = UserManager.getUserManager().getUser();
		if (user != null) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("userArticleID", userArticleID);
			// Unlike setupUserArticleTop, no setupType is sent, and optType uses T to pin and C to
			// unpin.
			hashMap.put("optType", optType);
			hashMap.put("optor", user.getNorribexID());
			
			String setupTopJson = JsonUtils.getJson(hashMap);
			
			String setupTopUrl = JsonUtils.getMsgUrl("msgsetupUserArticleTopSelf.do", setupTopJson);
			
			MyHttpClient client = new MyHttpClient(context);
			
			client.get(setupTopUrl, new MyHttpClient.JsonHttpResponse() {
				
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if (getResultListener != null) {
						getResultListener.onGetResult(response);
					}
					try {
						int result = response.getInt("result");
						if (result == 0) {
							if (getResultListener != null) {
								getResultListener.onSuccess(result);
								if ("T".equals(optType)) { // 置顶
									ToastUtils.showShot(context, "置顶成功");
								} else if ("C".equals(optType)) { // 取消置顶
									ToastUtils.showShot(context, "取消置顶成功");
								}
								
								// 发送广播
								Intent intent = new Intent("intent.action.get_hall_group_data");
								// The broadcast names the hall group data action with dataType 1
								// and is sent only on result 0 with a listener present.
								intent.putExtra("dataType", 1);
								context.sendBroadcast(intent);
							}
						} else if (result == -1) {
							ToastUtils.showShot(context, "操作失败");
						} else if (result == -9) {
							
							// Result -9 opens the re-login prompt through the handler bound to the
							// calling thread.
							GotoUtils.popReLogin(context, handler);
						}
					} catch (Exception e) {
						System.out.println("善言置顶/取消置顶出错："+e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	  * 举报投诉
	 */
	public static void addAllMaliciousReport(final Context context, int objectType, String objectID, String reportType, String remarks,
			String groupAtt, final GetResultListener listener){
		
		// The user comes from MyUtils rather than UserManager and is dereferenced directly, so a
		// stored user is required before calling.
		User user = MyUtils.getUser(context);

		HashMap<String, String> map = new HashMap<String, String>();

		// projectID is the fixed value 15, the same one getMessageCount sends.
		map.put("projectID", "15");
		map.put("objectType", objectType + "");
		map.put("objectID", objectID);
		map.put("reportType", reportType);
		map.put("remarks", remarks);
		map.put("groupAtt", groupAtt);
		map.put("creator", user.getNorribexID());

		// AsyncHttpClient is used directly, so no connectivity check or no-network toast happens
		// before sending.
		AsyncHttpClient client = new AsyncHttpClient();

		String url = "http://a.msg.service.example:9001/addAllMaliciousReport.do";

		String jsonString = JsonUtils.getJSONObject(map);

		// The whole JSON goes in one form field named params of a POST, not into a GET address
		// built by getMsgUrl.
		RequestParams params = new RequestParams("params", jsonString);

		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				if (listener != null) {
					listener.onGetResult(response);
				}

				try {

					int result = response.getInt("result");

					// Here success is any positive result rather than 0, and the success toast
					// appears only when a listener is present.
					if (result > 0) { // 举报成功

						if (listener != null) {

							ToastUtils.showShot(context, "提交成功！");

							listener.onSuccess(result);
						}
					} else if (result == -1) { // 操作失败

						ToastUtils.showShot(context, "操作失败");

					} else if (result == -2) { // 已经举报

						ToastUtils.showShot(context, "已经举报");
					}
				} catch (Exception e) {
					System.out.println("举报投诉记录出错：" + e.getMessage());
				}

				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	  * 当日大厅还能发布善言的数量
	 */
	public static void getRemainArticleQty(final Context context, final GetResultListener getResultListener){
		User user = UserManager.getUserManager().getUser();
		if (user != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID());
			
			String jsonString = JsonUtils.getJson(map);
			
			String getRemainArticleQtyUrl = JsonUtils.getMsgUrl("msgGetRemainArticleQty.do", jsonString);
			
			MyHttpClient httpClient = new MyHttpClient(context);
			
			httpClient.get(getRemainArticleQtyUrl, new MyHttpClient.JsonHttpResponse() {
				
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					if (getResultListener != null) {
						getResultListener.onGetResult(jsonObject);
					}
					try {
						int result = jsonObject.getInt("result");
						if (result == 0) {
							// On result 0 the listener's onSuccess receives remainQty rather than
							// the result code; a reply with result 0 but no remainQty goes to the
							// catch without calling onSuccess.
							int remainQty = jsonObject.getInt("remainQty");
							
							if (getResultListener != null) {
								getResultListener.onSuccess(remainQty);
							}
							
						} else if (result == -1) {
							ToastUtils.showShot(context, "操作失败");
						}
					} catch (Exception e) {
						System.out.println("当日大厅善言的剩余发布数量出错："+e.getMessage());
					}
				}
			});
		}
	}
	
	/**
	  * 发布留言
	 */
	public static void optionUserArticle(final Context context, final AddUserArticle addUserArticle, final OptionArticleListener listener){
		
		// This handler, bound to the calling thread, is shared by the integral toasts and the
		// re-login prompt.
		final Handler handler = new Handler();
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		String ip = "a.msg.service.example";
		String addMixArticlePort = "9001";
		
		// The address is assembled from a fixed host and port rather than through getMsgUrl, and
		// no connectivity check is made.
		final String addMixArticleUrl = "http://" + ip + ":"+ addMixArticlePort + "/msgAddUserArticleGroup.do";
		// ConnectionCreater.getUserArticleGroup turns the article into the POST parameters.
		RequestParams params = ConnectionCreater.getUserArticleGroup(context, addUserArticle);
		
		client.post(addMixArticleUrl, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (listener != null) {
					listener.onGetResult(response);
				}
				try {
					int result = response.getInt("result");
					// Any positive result counts as success and is passed to the listener together
					// with createDate.
					if (result > 0) {
						String createDate = response.getString("createDate");
						
						if (listener != null) {
							listener.onSuccess(result, createDate);
						}
						
						// The integral fields are read after the listener call, so a reply missing
						// either still notifies the listener but skips both toasts.
						int integral = response.getInt("integral");
						int adwardIntegral = response.getInt("adwardIntegral");
						
						ToastTools.toast(context, handler, integral);
						ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
						
					} else if (result == -1){
						ToastUtils.showShot(context, "操作失败");
					}else if (result == -2) {
						ToastUtils.showShot(context, "发布善言超过每日上限！");
					}else if (result == -3) {
						ToastUtils.showShot(context, "您已经被禁言啦！");
					}else if (result == -4) {
						ToastUtils.showShot(context, "超过置顶上限！");
					} else if (result == -9) {
						
						GotoUtils.popReLogin(context, handler);
					}
				} catch (Exception e) {
					System.out.println("发布善缘出错："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			
		});
	}
	
	/** 
	  * 添加留言点赞记录
	 */
	public static void addArticlePraise(final Context context, Article article, final String position, final GetResultListener getResultListener){
		final Handler handler = new Handler();
		User user = UserManager.getUserManager().getUser();
		// userLoginID is read from MyUtils, while the user comes from UserManager; both are sent
		// only when a user is logged in.
		String userLoginID = MyUtils.getUserLoginID(context);
		if (user != null) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("norribexID", user.getNorribexID());
			hashMap.put("userLoginID", userLoginID);
			hashMap.put("userArticleID", article.getUserArticleID());
			hashMap.put("position", position);
			
			String addPraiseJson = JsonUtils.getJson(hashMap);
			
			String addPraiseUrl = JsonUtils.getMsgUrl("msgAddUserArticlePraiseGroup.do", addPraiseJson);
			
			// AsyncHttpClient is used directly, so this GET is sent without a connectivity check.
			AsyncHttpClient client = new AsyncHttpClient();
			
			client.get(addPraiseUrl, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (getResultListener != null) {
						getResultListener.onGetResult(response);
					}
					try {
						int result = response.getInt("result");
						// Unlike optionUserArticle, success here is result 0, and the listener is
						// called before the integral fields are read.
						if (result == 0) {
							
							if (getResultListener != null) {
								getResultListener.onSuccess(result);
							}
							
							int integral = response.getInt("integral");
							int adwardIntegral = response.getInt("adwardIntegral");
							
							ToastTools.toast(context, handler, integral);
							ToastTools.toastAdwardIntegral(context, handler, adwardIntegral);
							
						} else if (result == -1) { 
							ToastUtils.showShot(context, "操作失败");
						} else if (result == -2) {
							ToastUtils.showShot(context, "您已经送过爱心啦");
						} else if (result == -3) {
							ToastUtils.showShot(context, "该善言已经被删除！");
						} else if (result == -9) {
							
							GotoUtils.popReLogin(context, handler);
						}
					} catch (JSONException e) {
						System.out.println("添加用户点赞记录出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
				
			});
			
		}
		
	}
	
	/**
	  * 获取分享信息
	 */
	public static void getShareInfo(final Context context, String taskCode, String shareObjectID, final GetShareInfoListener listener){
		
		// The dialog is shown before the request starts and dismissed through the handler both in
		// onSuccess and in onFinish, so it also closes when the request fails.
		final CustomProgressDialog progressDialog = new CustomProgressDialog(context);
		
		progressDialog.show();
		
		final Handler handler = new Handler();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("taskCode", taskCode);
		hashMap.put("shareObjectID", shareObjectID);
		
		String getShareInfoJson = JsonUtils.getJson(hashMap);
		
		String getShareInfUrl = JsonUtils.getMsgUrl("msgGetUserArticleShareInfo.do", getShareInfoJson);
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(getShareInfUrl, new JsonHttpResponseHandler(){
			// These start null and are filled in order on result 0; if a key is missing, that
			// field and the ones after it stay null. The listener is still called, so it must
			// accept nulls.
			private String shareIcon;
			private String title;
			private String content;
			@Override
			public void onFinish() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
				super.onFinish();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				System.out.println("获取分享信息="+response);
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
				
				try {
					int result = response.getInt("result");
					if (result == 0) {
						shareIcon = response.getString("shareIcon");
						title = response.getString("title");
						content = response.getString("content");
					}
				} catch (Exception e) {
				}
				
				if (listener != null) {
					listener.getShareInfo(title, content, shareIcon);
				}
				
				super.onSuccess(statusCode, headers, response);
			}
		});
		
	}
	
	/**
	  * 设置消息状态
	 */
	public static void setMessageState(final Context context, String messageID,
			String optType, final GetResultListener listener){
		// The user is dereferenced without a null check, so a stored user is required.
		User user = MyUtils.getUser(context);
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		
		hashMap.put("messageID", messageID);
		hashMap.put("norribexID", user.getNorribexID());
		hashMap.put("optType", optType);
		
		String jsonString = JsonUtils.getJson(hashMap);
		
		String url = JsonUtils.getMsgUrl("msgSetMessgeStatus.do", jsonString);
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Both 0 and -1 go to onSuccess, so the listener must check the value itself.
					// A reply without an integer result is reported as 100, other codes call
					// nothing, and onGetResult is never used here.
					int result = response.getInt("result");
					if (result == 0) { // 操作成功
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else if (result == -1) { // 操作失败
						if (listener != null) {
							listener.onSuccess(result);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onSuccess(100);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
		
	}
	
	/**
	 * 获取未读系统消息数量
	 */
	public static void getMessageCount(Context context, final GetResultListener getResultListener){
		User user = UserManager.getUserManager().getUser();
		if (user == null) {
			// Without a user the method returns early, and the listener never hears back.
			return;
		}
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("projectID", "15");
		hashMap.put("norribexID", user.getNorribexID());
		
		String getMessageJson = JsonUtils.getJson(hashMap);
		String getMessageUrl = JsonUtils.getMsgUrl("msgGetSystemMessgeQty.do", getMessageJson);
		MyHttpClient client = new MyHttpClient(context);
		client.get(getMessageUrl, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					// The raw result value goes straight to onSuccess with no check on its range;
					// a parse failure is swallowed and the listener is not called.
					if (getResultListener != null) {
						getResultListener.onSuccess(result);
					}
				} catch (Exception e) {
					
				}
			}
		});
	}
	
}
