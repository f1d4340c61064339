/*
 * Wraps the lamp-lighting order calls on the billing service: fetching the monthly unit price and
 * creating an order before payment. getSingPrice shows a progress dialog and stores the price in
 * the static Constans.LIGHT_EVERY_MONTH_PRICE, then passes it to its listener. bllbuyPtxLampPrior
 * posts its JSON parameters as a single form field. It routes a positive result to onSuccess, and
 * -1, -2 or -3 to onFail together with a toast.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetSinglePriceListener;
import com.norribex.buddhaheart.interfaces.LightPayListener;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 点灯订单接口类
 */
public class BillCon {

	/**
	 * 参数新点或继续点灯，1、新点，2、继续点
	 */
	public static final int NEW_LIGHT=1,CONTINUE_LIGHT=2;
		
	/**
	 * 获取点灯单价，成功后设置Constans.LIGHT_EVERY_MONTH_PRICE
	 */
	public static void getSingPrice(final Context context,final GetSinglePriceListener listener){
		final CustomProgressDialog progressDialog=new CustomProgressDialog(context);
		progressDialog.setCancel(true);
		// The dialog is dismissed only in the onSuccess callback below.
		progressDialog.show();
		String method="bllGetPtxLampPrice.do";
		// No parameters are sent; the method name is appended directly to the base address.
		String url="http://a.bll.example:9001/"+method;
		MyHttpClient client=new MyHttpClient(context);
		client.get(url, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				try {
					int result=response.getInt("result");
					if(result==0){
						int singlePrice=response.getInt("singlePrice");
						// The static price is set before the listener runs, so code that reads
						// Constans.LIGHT_EVERY_MONTH_PRICE inside the callback sees the new value.
						Constans.LIGHT_EVERY_MONTH_PRICE=singlePrice;
						if(listener!=null){
							listener.getSinglePrice(singlePrice);
						}
					}else if(result==-1){
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (Exception e) {
					System.out.println("点灯单价出错："+e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 创建点灯订单
	 * @param context
	 * @param optType 参数新点或继续点灯，1、新点，2、继续点
	 * @param lampQty 数量
	 * @param lampCodes 灯编码
	 * @param timeLength 时长
	 * @param wishContent 自定义愿望
	 * @param channel 渠道号
	 * @param listener
	 */
	public static void bllbuyPtxLampPrior(final Context context,int optType,int lampQty,String lampCodes,int timeLength,String wishContent,String channel,final LightPayListener listener){

		User user=MyUtils.getUser(context);
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		// Numbers are sent as strings: optType 2, lampQty 3 and timeLength 12 become "2", "3" and
		// "12".
		map.put("optType", optType+"");//1:新点；2：继续点
		map.put("lampQty", lampQty+"");
		map.put("lampCodes", lampCodes);
		map.put("timeLength", timeLength+"");
		/*wishContent是愿望！*/
		map.put("wishContent", wishContent);
		map.put("channel", channel);
		AsyncHttpClient client=new AsyncHttpClient();
		String url="http://a.bll.example:9001/bllbuyPtxLampPrior.do";
		// Unlike the other calls, the JSON is built with JsonUtils.getJSONObject and goes into a
		// POST body as the form field params instead of being embedded in the URL.
		String json=JsonUtils.getJSONObject(map);
		RequestParams params=new RequestParams("params", json);
		client.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result=response.getInt("result");
					// Any positive result counts as success and is handed to onSuccess unchanged;
					// 0 and unlisted negatives reach neither callback.
					if(result>0){
						if(listener!=null){
							listener.onSuccess(result);
						}
					}else if(result==-1){
						if(listener!=null){
							listener.onFail(result);
						}
						ToastUtils.showShot(context, "操作失败,请1分钟后重试！");
					}else if(result==-2){
						if(listener!=null){
							listener.onFail(result);
						}
						ToastUtils.showShot(context, "已经购买");
					}else if(result==-3){
						if(listener!=null){
							listener.onFail(result);
						}
						ToastUtils.showShot(context, "数据错误");
					}
					
				} catch (Exception e) {
					// A response without a result field is only logged, and the listener is not
					// told.
					System.out.println("点灯支付订单前置接口出错："+e.getMessage());
				}	
			super.onSuccess(statusCode, headers, response);
			}
		});
		
	}
	
}
