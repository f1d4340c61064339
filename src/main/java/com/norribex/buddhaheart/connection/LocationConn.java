/*
 * Resolves the user's region through two chained requests and saves GPS coordinates.
 * getPositionByIP first asks IPConn for the public IP and, only if that succeeds, sends it to
 * usrGetPositionByIP on the member URL, passing the region string to onSuccess. usrUptGPSPosition
 * sends the coordinates and ignores the reply except for logging.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;

import com.norribex.buddhaheart.interfaces.BaseResultListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.ptx.utils.MyUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取用户地理位置的conn
 */
public class LocationConn {

	/**
	 * 根据IP换取用户地理区域
	 */
	public static void getPositionByIP(final Context context,final BaseResultListener listener){
		IPConn.getIP(context, new IPConn.OnGetIPListener() {
			@Override
			public void onSuccess(String IP) {
				//调用获取地理位置的conn
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("IPAddr",IP);
				
				String json = JsonUtils.getJson(paramsMap);
				String methodName = "usrGetPositionByIP.do";
				String url = JsonUtils.getMemberUrl(methodName, json);
				
				MyHttpClient client = new MyHttpClient(context);
				client.get(url, new MyHttpClient.JsonHttpResponse() {
					
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						
						if(listener != null){
							listener.onGetResult(response);
						}
						
						try {
							int result = response.getInt("result");
							// Server codes -1 and -99 go straight to onFails. Code 100 is used
							// both for a failed IP lookup and for a parse error, so callers cannot
							// tell those two apart.
							if(result == 0){
								String region = response.getString("region");
								if(listener != null){
									listener.onSuccess(region);
								}
								
							}else if(result == -1){
								if(listener != null){
									listener.onFails(result);
								}
								
							}else if(result == -99){
								if(listener != null){
									listener.onFails(result);
								}
							}
							
						} catch (Exception e) {
							if(listener != null){
								listener.onFails(100);
							}
							System.out.println("依据IP获取地理位置出错："+e.getMessage());
						}
						
					}
				});
				
			}
			
			@Override
			public void onFail() {
				if(listener != null){
					listener.onFails(100);
				}
				
			}
		});
	}
	
	/**
	 * 保存用户GPS定位的经纬度
	 */
	public static void usrUptGPSPosition(final Context context,double longitude,double latitude){
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("norribexID",MyUtils.getUser(context).getNorribexID());
		// Coordinates are sent as Java's default double text, e.g. 121.5 becomes "121.5".
		paramsMap.put("longitude", longitude+"");
		paramsMap.put("latitude", latitude+"");
		
		String json = JsonUtils.getJson(paramsMap);
		String methodName = "usrUptGPSPosition.do";
		String url = JsonUtils.getMemberUrl(methodName, json);
		
		MyHttpClient client = new MyHttpClient(context);
		client.get(url, new MyHttpClient.JsonHttpResponse() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				
				try {
					// result is read only so that a reply without it gets logged; its value is not
					// acted on.
					response.getInt("result");
				} catch (Exception e) {
					System.out.println("保存用户GPS定位的经纬度出错："+e.getMessage());
				}
				
			}
		});
		
	}
}
