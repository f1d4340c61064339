/*
 * Fetches the device's public IP with a GET from the xUtils HttpUtils client to a fixed page, and
 * passes the whole response body to the listener as the IP text. Transport failures are logged and
 * reported through onFail.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;

import com.norribex.buddhaheart.utils.LogCat;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 获取手机的公网IP地址conn
 */
public class IPConn {

	public interface OnGetIPListener{
		public void onSuccess(String IP);
		public void onFail();
	}
	
	public static void getIP(Context context,final OnGetIPListener listener){
		//获取ip
		String url = "http://a.app.example:9001/invisiblePage.jsp"; 
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				LogCat.print("获取登录IP地址失败原因="+msg);
				if(listener != null){
					listener.onFail();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				if(listener != null){
					// The body is passed on as-is, with no trimming or check that it is an
					// address.
					listener.onSuccess(info.result);
				}
			}
		});
	}
}
