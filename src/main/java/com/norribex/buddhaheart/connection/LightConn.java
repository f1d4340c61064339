/*
 * Sends the lamp calls for the current user held by UserManager: updating a lamp's wish text and
 * loading the user's lamp list. Both methods do nothing, not even a callback, when no user is set.
 * The update uses AsyncHttpClient with a POST, while the list call uses MyHttpClient with the JSON
 * inside a getPtxUrl GET URL. Each reports the raw response through onGetResult first, then a
 * parsed outcome.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetLampListListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点灯获取的conn
 */
public class LightConn {
	
	/**
	 * 修改用户点灯祈愿内容
	 */
	public static void ptxUptLampWishContent(final Context context,final String userLampID,final String wishContent,final GetResultListener listener){
		User user = UserManager.getUserManager().getUser();
		if(user != null){
			String userLoginID = MyUtils.getUserLoginID(context);
			String norribexID = user.getNorribexID();
			
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("userLoginID",userLoginID);
			paramsMap.put("norribexID",norribexID);
			paramsMap.put("userLampID",userLampID);
			paramsMap.put("wishContent", wishContent);
			AsyncHttpClient client = new AsyncHttpClient();
			// This URL is fixed here rather than built with getPtxUrl. The JSON comes from
			// JsonUtils.getJSONObject and travels in the single "params" form field of the POST
			// body.
			String url = "http://a.ptx.example:9001/ptxUptLampWishContent.do";
			
			String json = JsonUtils.getJSONObject(paramsMap);
			RequestParams params = new RequestParams("params", json);
			client.post(url, params,new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					
					if(listener != null){
						listener.onGetResult(response);
					}
					
					try {
						int result = response.getInt("result");
						// Only result 0 reaches onSuccess. -1 shows a toast, -9 prompts re-login
						// and other codes reach only onGetResult. Because Exception is caught, a
						// reply missing result is only logged.
						if(result == 0){
							if(listener != null){
								listener.onSuccess(result);
							}
							
						}else if(result == -1){
							ToastUtils.showShot(context, "操作失败");
						}else if(result == -9){
							GotoUtils.popReLogin(context, new Handler());
						}
					} catch (Exception e) {
						System.out.println("用户修改点灯祈愿内容出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}
	
	/**
	 * 获取当前用户的灯列表
	 */
	public static void ptxGetLampListByUserID(final Context context,final GetLampListListener listener){
		
		User user = UserManager.getUserManager().getUser();
		if(user != null){
			
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("norribexID",user.getNorribexID());
			
			String json = JsonUtils.getJson(paramsMap);
			String methodName = "ptxGetLampListByUserID.do";
			String url = JsonUtils.getPtxUrl(methodName, json);
			
			MyHttpClient client = new MyHttpClient(context);
			client.get(url, new MyHttpClient.JsonHttpResponse() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					if(listener != null){
						listener.onGetResult(response);
					}
					
					try {
						int result = response.getInt("result");
						//查询成功
						if(result == 0){
							
							ArrayList<Light> lights = new ArrayList<Light>();
							JSONArray data = response.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								JSONObject dataJSON = data.getJSONObject(i);
								
								String userLampID = dataJSON.getString("userLampID");
								String lampCode = dataJSON.getString("lampCode");	//灯唯一CODE
								String wishContent = dataJSON.getString("wishContent");//祈愿内容
								long remainSeconds = dataJSON.getLong("remainSeconds");//灯点亮的剩余时间，单位（秒）
								String beginDate = dataJSON.getString("beginDate");
								
								// beginDate is reformatted by MyTimeUtils.formatCreateDate before
								// the Light is built; remainSeconds is stored as received.
								beginDate = MyTimeUtils.formatCreateDate(beginDate);
								
								Light light = new Light(userLampID, lampCode, beginDate, remainSeconds, wishContent);
								lights.add(light);
							}
							
							//把灯列表数据回调出去
							if(listener != null){
								listener.onSuccess(lights);
							}
							
						}else if(result == -1){
							ToastUtils.showShot(context, "操作失败");
							
							if(listener != null){
								listener.onFails(result);
							}
							
						}else if(result == -99){
							// -99 is reported as success with a null list, so onSuccess
							// implementations must handle null.
							if(listener != null){
								listener.onSuccess(null);
							}
						}
					} catch (Exception e) {
						// A parse error, even one partway through the array, drops the lights
						// collected so far and reports onFails(-1), the same code as a server -1.
						System.out.println("点灯列表出错："+e.getMessage());
						if(listener != null){
							listener.onFails(-1);
						}
					}
				}
			});
		}
	}
}
