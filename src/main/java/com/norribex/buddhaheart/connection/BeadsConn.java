/*
 * Talks to the merit service about the smart prayer-bead device. It submits a bead count for a
 * theme activity, uploads the app's control-parameter string, and looks up a device's MAC and
 * submitted count by its device number. Each method builds a JSON parameter map, embeds it in a
 * GET URL via JsonUtils.getPtxUrl and branches on the result code in the response callback. A
 * positive submission result is the new userTaskID; negative codes produce toasts, and -9 opens
 * the re-login prompt.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class BeadsConn {

	/**
	 * 获取设备信息回调
	 */
	public interface OnGetBeadsDeviceInfoListener{

		/**
		 * 
		 * @param deviceMAC 设备码
		 * @param commitQty 提交颗数
		 */
		abstract void onGetMacAndQty(String deviceMAC,int commitQty);
	}
	
	
	/**
	 * 智能佛珠拨珠提交
	 * @param context
	 * @param themeActID
	 * @param userTaskID
	 * @param taskQty
	 * @param listener
	 */
	public static void addUserBeadsDeviceTask(final Context context,String themeActID,String userTaskID,int taskQty,final OnGetResultListener<String> listener){
		User user=MyUtils.getUser(context);
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("userLoginID", user.getUserLoginID());
		// deviceNo is read straight from the stored user, so that device is the one the server
		// checks; a mismatch comes back as -4.
		map.put("deviceNO", user.deviceNo);
		map.put("userTaskID", userTaskID);
		map.put("themeActID", themeActID);
		map.put("taskQty", String.valueOf(taskQty));
		String json=JsonUtils.getJson(map);
		String method="ptxAddUserBeadsDeviceTask.do";
		String url=JsonUtils.getPtxUrl(method, json);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				System.out.println("智能佛珠拨珠记录提交="+response);
				try {
					// result is read as a long because a positive value is a task ID; failure
					// codes are cast back to int for onFail, which keeps the small negatives
					// handled here unchanged.
					long result = response.getLong("result");
					if(result>0){											//返回userTaskID
						int integral = response.getInt("integral");			//用户获得功德
						int adwardIntegral=response.getInt("adwardIntegral");//活动获得功德
						ToastTools.toast(context,integral);
						ToastTools.toastAdwardIntegral(context,adwardIntegral);
						// The new task ID shadows the userTaskID argument and reaches the listener
						// as a string, so 1234 becomes "1234".
						String userTaskID=String.valueOf(result);
						if(listener!=null){
							listener.onSuccess(userTaskID);
						}
					}else if(result==-1){
						ToastUtils.showShot(context, "操作失败！");	
						if(listener!=null){
							listener.onFail((int)result);
						}
					}else if(result ==-2){												
						ToastUtils.showShot(context,"活动不在进行中！");				
						if(listener!=null){
							listener.onFail((int)result);
						}
					}else if(result==-3){		
						// -3 still goes to onFail, even though the toast says the count was
						// submitted before the activity ended.
						ToastUtils.showShot(context,"提交成功，活动结束！");							
						if(listener!=null){
							listener.onFail((int)result);
						}
					}else if(result==-4){		
						ToastUtils.showShot(context,"用户绑定的佛珠不匹配！");							
						if(listener!=null){
							listener.onFail((int)result);
						}
					}else if(result==-9){
						GotoUtils.popReLogin(context, new Handler());
						ToastUtils.showOtherLogin(context);
						if(listener!=null){
							listener.onFail((int)result);
						}
					}
				} catch (Exception e) {
					// A missing field such as integral makes getInt throw, which is reported as
					// 100 with no toast.
					if(listener!=null){
						listener.onFail(100);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
			
		});
	}
	
	/**
	 * 设置app系统控制参数
	 * @param context
	 * @param cp  不足10位时以Y补足
	 */
	public static void setupCtrlParameter(final Context context,String cp){
		// cp must not be null; the builder starts with it and grows only when it is shorter than
		// 10 characters.
		final StringBuilder builder=new StringBuilder(cp);
		int len=cp.length();
		if(len<10){
			// Pads with Y up to 10 characters: "NY" (length 2) gets eight Y appended, giving
			// "NYYYYYYYYY"; a string of 10 or more is left unpadded.
			for(int i=0;i<10-len;i++){
				builder.append("Y");
			}
		}
		// trim runs after padding, so " N" becomes " NYYYYYYYY" and then "NYYYYYYYY", which is
		// only 9 characters.
		final String ctrlParameter=builder.toString().trim();
		System.out.println("ctrlParameter="+ctrlParameter);
		User user=MyUtils.getUser(context);
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("userLoginID", userLoginID);
		map.put("norribexID", user.getNorribexID());
		map.put("ctrlParameter", ctrlParameter);
		String json=JsonUtils.getJson(map);
		String method="ptxSetupCtrlParameter.do";
		String url=JsonUtils.getPtxUrl(method, json);
		MyHttpClient client=new MyHttpClient(context);
		client.get(url, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result==0){								//0设置成功
						// The push config is saved locally only after the server accepts the
						// string, so a rejected string is never stored.
						PushUtils.savePushConfig(context, ctrlParameter);
					}else if(result==-1){
						ToastUtils.showShot(context, "设置失败");
					}else if(result==-9){	//其它人登陆
						GotoUtils.popReLogin(context, new Handler());
						ToastUtils.showShot(context,"非本人登录操作");
					}
				} catch (Exception e) {
					System.out.println("设置app系统控制参数出错："+e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 通过设备编号，获取唯一设备码(Mac地址)和提交颗数
	 */
	public static void getBeadsDeviceInfoByNO(final Context context,String deviceNO,final OnGetBeadsDeviceInfoListener listener){
		// Only the device number is sent; no user identity is attached to this lookup.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("deviceNO", deviceNO);
	
		String json=JsonUtils.getJson(map);	
		String method="ptxGetBeadsDeviceMacByNO.do";			
		String url=JsonUtils.getPtxUrl(method, json);				
		MyHttpClient client=new MyHttpClient(context);
		client.get(url, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				System.out.println("依据智能佛珠编号获取MAC地址="+response);
				try {
					int result = response.getInt("result");
					if(result==0){
						String deviceMAC = response.getString("deviceMAC");//设备唯一码
						int commitQty = response.getInt("commitQty");//设备提交颗数
						if(listener!=null){
							listener.onGetMacAndQty(deviceMAC, commitQty);
						}
					}else if(result==-1){
						ToastUtils.showShot(context, "操作失败，请稍后重试！");
					}else if(result==-99){//没有查询到该设备
						ToastUtils.showShot(context, "未找到该设备！");
					}
				} catch (Exception e) {
					System.out.println("绑定智能佛珠出错："+e.getMessage());
				}
			}
		});
	}
	
}
