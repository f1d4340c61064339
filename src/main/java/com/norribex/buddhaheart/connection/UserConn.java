/*
 * Sends the signed-in user's requests to the member and ptx servers. Each method puts its
 * parameters in a map, turns the map into a GET URL with JsonUtils, and sends it on a new
 * AsyncHttpClient, handling the JSON reply in a callback. Most methods first read the stored User
 * through MyUtils and do nothing at all when it is null, so no listener is called. Replies carry
 * an integer code where 0 means success and negative codes show a toast. Visitor login instead
 * starts from IPConn, saves the returned ID in shared preferences and replaces the current
 * activity.
 */
package com.norribex.buddhaheart.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.GetUserInfoListener;
import com.norribex.buddhaheart.interfaces.GetUserLevelListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.application.AppConfig;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imlib.model.UserInfo;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserConn {
	
	/**
	 * 拉黑 取消 拉黑 接口
	 * **/
	public static void userRelationBlackList(final Context context,final String relationNorribexID,final String optType,final GetResultListener getResultListener){
		// Without a stored user the request is skipped silently and the listener is never
		// notified.
		User user=MyUtils.getUser(context);
		if(user!=null){
			HashMap<String, String>map=new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID());
			map.put("relationNorribexID", relationNorribexID);
			map.put("optType", optType);
			String parameter=JsonUtils.getJson(map);
			String url=JsonUtils.getMemberUrl("userRelationBlackList.do", parameter);
			AsyncHttpClient client=new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// The raw reply goes to the listener before the code is read, so onGetResult
					// runs even when the code is negative or the result field is missing.
					if(getResultListener!=null){
						getResultListener.onGetResult(response);
					}
					try {
						int result = response.getInt("result");
						// Only code 0 updates the IM blacklist and sends the broadcast; -1 and -2
						// only show a toast, and any other code does nothing visible.
						if(result==0){//操作成功
							if(getResultListener!=null){
								getResultListener.onSuccess(result);
							}
							// Applies the same optType to the IM client's blacklist so chat
							// matches the server.
							RongIMUtils.optionBlackList(context, relationNorribexID, optType);
							//新建意图刷新文章接口
							Intent intent=new Intent("intent.action.update_article_data");
							intent.putExtra("optType", optType);
							context.sendBroadcast(intent);
							
						}else if(result==-1){
							ToastUtils.showShot(context, "操作失败");
						}else if(result==-2){
							ToastUtils.showShot(context, "已经添加");
						}
					} catch (Exception e) {
						System.out.println("将某用户添加/移除黑名单出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}
	
	/**
	 * 获取 菩提心 用户结善缘 相关信息
	 * **/
	public static void ptxGetUserRelationInfo(final Context context,
			final String relationNorribexID,
			final GetResultListener getResultListener) {
		User user = MyUtils.getUser(context);
		if (user != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Unlike the blacklist call, this request also sends secretKey.
			map.put("secretKey", user.getSecretKey());
			map.put("norribexID", user.getNorribexID());
			map.put("relationNorribexID", relationNorribexID);
			String parameter = JsonUtils.getJson(map);
			String url = JsonUtils.getPtxUrl(
					"ptxGetUserRelationInfo.do", parameter);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (getResultListener != null) {
						getResultListener.onGetResult(response);
					}
					try {
						int result = response.getInt("result");
						if (result == 0) {// 获取成功
							// The listener only gets the code; callers read the details from the
							// raw reply already passed to onGetResult.
							if (getResultListener != null) {
								getResultListener.onSuccess(result);
							}
						} else if (result == -1) {
							ToastUtils.showShot(context, "操作失败");
						}
					} catch (Exception e) {
						System.out.println("获取菩提心 用户结善缘个人信息出错："
								+ e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}

	/**
	 * 获取用户信息给IM用户
	 * **/
	public static void getUserInfo(final Context context, final String relationNorribexID,
			final GetUserInfoListener getResultListener) {
		// Uses the same ptxGetUserRelationInfo.do endpoint as the method above but turns the reply
		// into an IM UserInfo.
		User user = MyUtils.getUser(context);
		if (user != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("secretKey", user.getSecretKey());
			map.put("norribexID", user.getNorribexID());
			map.put("relationNorribexID", relationNorribexID);
			String parameter = JsonUtils.getJson(map);
			String url = JsonUtils.getPtxUrl(
					"ptxGetUserRelationInfo.do", parameter);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					if (getResultListener != null) {
						getResultListener.onGetResult(response);
					}
					try {
						int result = response.getInt("result");
						if (result == 0) {// 获取成功
							String userId = response.getString("norribexID");
							String userName = response.getString("nickName");
							String imgUri = response.getString("headImg");
							// An empty nickname falls back to the ID, e.g. user 1001 with no
							// nickname is shown as "1001"; an empty headImg leaves the avatar Uri
							// null.
							if (StringUtils.isNull(userName)) {
								userName = userId;
							}
							Uri head = null;
							if (!StringUtils.isNull(imgUri)) {
								head = Uri.parse(imgUri);
							}
							UserInfo userInfo = new UserInfo(userId, userName,
									head);
							if (getResultListener != null) {
								getResultListener.onSuccess(userInfo);
							}
							// Caches the built UserInfo in the IM client after the listener has
							// received it.
							RongIMUtils.addUserInfo(userInfo);
						} else if (result == -1) {
							ToastUtils.showShot(context, "操作失败");
							if (getResultListener != null) {
								getResultListener.onFails(result);
							}
						}
					} catch (Exception e) {
						System.out.println("获取用户个人信息出错：" + e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}

				// Both failure overloads forward the HTTP status, covering error bodies that parse
				// as JSON and those that do not.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					if (getResultListener != null) {
						getResultListener.onFails(statusCode);
					}
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					if (getResultListener != null) {
						getResultListener.onFails(statusCode);
					}
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		}
		
	}
	
	/**
	 * 获取用户积分、等级、称号信息
	 **/
	public static void getUserLevel(final Context context,final GetUserLevelListener getUserLevelListener) {
		User user = MyUtils.getUser(context);
		if (user != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID());
			map.put("secretKey", user.getSecretKey());
			String parameter = JsonUtils.getJson(map);
			String url = JsonUtils.getPtxUrl(
					"ptxGetUserLevel.do", parameter);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// A nonzero code or any parse error produces no listener call, so callers must
					// not wait for one.
					try {
						int result = response.getInt("result");
						if (result == 0) {// 获取成功
							int prayMoney = response.getInt("prayMoney");
							String levelAndDesignation = response.getString("levelAndDesignation");
							int totalIntegral = response.getInt("totalIntegral");
							// 格式为 "等级|称号"
							String[] split = levelAndDesignation.split("\\|");
							int level = Integer.parseInt(split[0]);
							String designation = split[1];
							if (getUserLevelListener != null) {
								getUserLevelListener.getUserLevel(prayMoney, totalIntegral, level, designation);
							}
						}
					} catch (Exception e) {
						System.out.println("获取用户积分、等级、称号信息出错：" + e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
		
	}
	
	/**
	 * 游客身份 登录接口
	 * **/
	public static void usrVistorLogin(final Context context){
		// The login request is built only inside the IP success callback; if the IP lookup fails,
		// only a retry toast is shown.
		IPConn.getIP(context, new IPConn.OnGetIPListener() {
			
			@Override
			public void onSuccess(String IP) {
				// ANDROID_ID is sent under the IMEI key as the device identity.
				String deviceId = Settings.Secure.getString(context.getContentResolver(),
	                    Settings.Secure.ANDROID_ID);
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("IMEI", deviceId);
				map.put("loginIP", IP);
				map.put("mobileType", "1");
				String parameter=JsonUtils.getJson(map);
				String url=JsonUtils.getMemberUrl("usrVistorLogin.do", parameter);
				AsyncHttpClient client=new AsyncHttpClient();
				client.get(url, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// Success is judged by a positive vistorHuaieID, not a result field; 0
							// and negative values other than -1 show no toast.
							long vistorHuaieID = response.getLong("vistorHuaieID");
							if(vistorHuaieID>0){//登陆成功
								SharedConfig sc = new SharedConfig(context);
								SharedPreferences sp = sc.GetConfig();
								SharedPreferences.Editor editor = sp.edit();
								// The ID is saved as a string under norribexId, and isVisitorLogin
								// marks the session; commit writes before the main activity
								// starts.
								editor.putString("norribexId", String.valueOf(vistorHuaieID));
								editor.putBoolean("isVisitorLogin", true);
								editor.commit();
								
								Intent intent = new Intent(context,
										AppConfig.getMainActivityClass());
								context.startActivity(intent);
								// context must be an Activity so the login screen can be finished;
								// any other Context makes this cast throw into the catch, which
								// shows the failure toast.
								Activity activity=(Activity) context;
								activity.finish();
								ToastUtils.showShot(context, "登录成功！");
							}else if(vistorHuaieID==-1){
								ToastUtils.showShot(context, "登录失败！");
							}
						} catch (Exception e) {
							ToastUtils.showShot(context, "登录失败！");
							System.out.println("游客身份登录接口出错："+e.getMessage());
						}
						super.onSuccess(statusCode, headers, response);
					}
				});
				
			}
			
			@Override
			public void onFail() {
				ToastUtils.showShot(context, "登录失败，请稍后重试！");
			}
		});
	}
}
