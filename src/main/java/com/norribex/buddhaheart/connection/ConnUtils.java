/*
 * Gets an IM token from the server, connects the RongIM client with it, and reports the device's
 * active network type. getToken sends the current user, or a visitor built from the stored ID, to
 * getToken.do. On code 200 it calls connect and saves the token under "ptx_token". If the token is
 * rejected, connect calls getToken once more, limited by the shared static flag tokenRetried. The
 * network helpers all read ConnectivityManager's active network.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.service.ServiceUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.ptx.im.utils.RongCloudEvent;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class ConnUtils {
	/**
	 * Shared by all calls in the process. It is set on the first rejected token and cleared when a
	 * connection succeeds, so each run of failures fetches a new token at most once.
	 */
	private static boolean tokenRetried = false;
	/**
	 * 获取服务器生成的融云Token
	 * @param context
	 */
	public static void getToken(final Context context){
		User user = null;
		// Visitors have no User object, so one is built from the stored "norribexId" with the
		// nickname "游客" followed by that ID.
		if(MyUtils.isVisitorLogin(context)){
			SharedPreferences share = new SharedConfig(context).GetConfig();
			String norribexId = share.getString("norribexId", "");
			user = new User();
			user.setNorribexID(norribexId);
			user.setNickName("游客"+norribexId);
		}else{
			user = UserManager.getUserManager().getUser();
		}
		// The display name falls back to the user ID when it is null or empty. A null avatar URL
		// is sent as "", so the map never holds null values.
		String userId = user.getNorribexID();
		String name = user.getNickName();
		if(StringUtils.isNull(name))
			name = userId;
		String portraitUri = user.getHeadImg();
		if(portraitUri==null)
			portraitUri = "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("name", name);
		map.put("portraitUri", portraitUri);
		String json = JsonUtils.getJson(map);
		String methodName = "getToken.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient ahc = new AsyncHttpClient();
		ahc.get(targetUrl, new JsonHttpResponseHandler() {
			private String token;
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
				try {
					int code = json.getInt("code");
					// Only code 200 carries a token. Any other code is ignored without a message.
					if(code == 200){
						token = json.getString("token");
						// connect runs before the token is saved, so "ptx_token" is written even
						// if the connection later fails.
						ConnUtils.connect(context,token);
						SharedPreferences share = new SharedConfig(context).GetConfig();
						SharedPreferences.Editor editor = share.edit();
						editor.putString("ptx_token", token);
						editor.commit();
					}
				} catch (Exception e) {
					System.out.println("获取Token出错："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, json);
			}
		});
	}
	/**
	 * 连接融云服务器，Token错误时重新获取Token
	 * @param context
	 * @param token
	 */
	public static void connect(final Context context,String token){
		try {
			// Connection is tried only when ServiceUtils.isCurrentProcess approves the current
			// process; otherwise the call does nothing.
			if (ServiceUtils.isCurrentProcess(context)) {
				RongIM.connect(token,new RongIMClient.ConnectCallback() {
					@Override
					public void onTokenIncorrect() {
						// A rejected token requests a new one once; getToken calls connect again
						// once it has one.
						if (!tokenRetried) {
							tokenRetried = true;
							getToken(context);
						}
						LogCat.print("Token错误");
					}
					@Override
					public void onSuccess(String userid) {
						// 此处处理连接成功。
						LogCat.print("连接融云成功:userid="+userid);
						// Clearing the flag after a success lets a later rejected token trigger
						// another re-fetch.
						tokenRetried = false;
						RongCloudEvent.getInstance().setOtherListener();
					}
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						// 此处处理连接错误。
						LogCat.print("连接融云失败:onError="+errorCode.getValue());
						errorCode.getValue();
					}
					
				});
			}			
		} catch (ExceptionInInitializerError e) {
			LogCat.print("融云初始化失败:"+e.getMessage());
		}
		
	}
	/**
	 * 获取当前的网络类型，-1：没有网络，其他为ConnectivityManager的网络类型
	 * @param context
	 * @return
	 */
	public static int getNetWorkType(Context context){
		ConnectivityManager cm=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni =cm.getActiveNetworkInfo();
		// Returns -1 when there is no active network. Otherwise it returns ConnectivityManager's
		// type, for example TYPE_WIFI on Wi-Fi.
		return ni!=null?ni.getType():-1;
	}
	/**
	 * 判断是否移动网络
	 * @param context
	 * @return
	 */
	public static boolean isMobileNetWork(Context context){
		// This and isWifiNetWork compare getNetWorkType with one constant, so with no network both
		// return false.
		return getNetWorkType(context)==ConnectivityManager.TYPE_MOBILE;
	}
	/**
	 * * 判断是否wifi网络
	 * @param context
	 * @return
	 */
	public static boolean isWifiNetWork(Context context){
		return getNetWorkType(context)==ConnectivityManager.TYPE_WIFI;
	}
	/**
	 * 判断网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isHasNet(Context context) {
		// Returns false for a null context or when there is no active network. Otherwise it
		// reports that network's isAvailable().
		boolean netState = false;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				netState = mNetworkInfo.isAvailable();
			}
		}
		return netState;
	}
}
