/*
 * Confirms an order to light new lamps or renew existing ones, shows its count, length, wish and
 * price, and takes payment through Alipay or WeChat. onSurePay asks the server for an order
 * number, then onStartPay branches on payType. Alipay pays on a worker thread and returns its
 * result through mHandler. WeChat places a unified order on a worker thread, records prepay_id
 * against the order, and learns the outcome from the WeiXinPayLightResult broadcast. Both routes
 * end in bllbuyPtxLampConfirm, which asks the server for the lowest lamp code bought and passes it
 * on toward lightSuccess.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norribex.buddhaheart.alipay.PayResult;
import com.norribex.buddhaheart.alipay.PayUtils;
import com.norribex.buddhaheart.connection.BillCon;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.IPConn;
import com.norribex.buddhaheart.entiy.Light;
import com.norribex.buddhaheart.interfaces.LightPayListener;
import com.norribex.buddhaheart.interfaces.OnMyDismissListener;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyHttpUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.PayDialog;
import com.norribex.foyue.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认供灯/续灯
 */
public class ConfirmLightingActivity extends BaseActivity {
	private TextView tv_title;			//标题栏
	private TextView tv_title_2;		//供灯/续灯

	private TextView tv_light_num;		//供灯数量
	private TextView tv_light_time;		//供灯时长
	private TextView tv_wish_content;	//心愿内容
	private TextView tv_total_price;	//共计金额
	private ImageView iv_alipay;		//支付宝
	private ImageView iv_weixin_pay;	//微信
	private LinearLayout lighting_clifford;	//图片
	private int optType;				//1--供灯 2---续灯
	private int lampQty = 1;		//要供几盏长明灯
	private String lampCodes = "";	//续灯时的灯编号
	private int timeLength = 12;	//供灯月数
	private String wishContent = "";//心愿内容

	private int totalPrice;			//支付总价格

	private String goodsName;		//商品名称
	private String goodsDetails;		//商品详情
	private String payType = "g";	//支付方式  默认支付宝 g--支付宝 h---微信
	/**
	 * Set in onStartPay; cleared on the failure branches, on any reply in bllbuyPtxLampConfirm, or
	 * by the five-minute delayed task after a WeChat request is sent.
	 */
	private boolean isPaying = false;//是否是支付中  如果是就不再重复获取 防止多点
	/**
	 * Stays 0 until the server's prior call succeeds; aliPayFor pays only when it is above 0, and
	 * bllbuyPtxLampConfirm reports 0 as a missing order.
	 */
	private int trade_no = 0;		//服务器返回订单号
	private String actualPayMoney;	//真实支付金额
	/**
	 * Built with the activity on the main thread; it carries the worker threads' toasts and the
	 * delayed reset, and onDestroy clears and nulls it.
	 */
	private Handler handler = new Handler();
	/**
	 * Keyed by prepay_id because the WeChat broadcast carries only that id; an entry is added for
	 * every request sent and none are removed here.
	 */
	private HashMap<String, Integer> orderMap = new HashMap<String, Integer>(); //微信订单KEY服务器SEQUENCE
	private HashMap<String, String> orderPriceMap = new HashMap<String, String>(); //微信订单对应的金额
	private WeiXinPayLightResult wxReceive;
	private IWXAPI wxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_lighting);
		initBaseData();
		initView();
		initSurface();
	}
	/**
	 *  初始化基础数据
	 */
	private void initBaseData() {
		// The app is registered with the WeChat API here, before onStartPay checks the supported
		// version or weixinDownOrder sends a request.
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxapi.registerApp("YOUR_WEIXIN_APP_ID");
		Intent intent = getIntent();
		optType = intent.getIntExtra("optType", 1);
		lampQty = intent.getIntExtra("lampQty", 1);
		// These extras replace the field defaults and become null when the intent does not carry
		// them.
		lampCodes = intent.getStringExtra("lampCodes");
		wishContent = intent.getStringExtra("wishContent");
		timeLength = intent.getIntExtra("monthCount", 12);

		// Price in whole currency units, e.g. 2 lamps for 24 months costs 48 times
		// LIGHT_EVERY_MONTH_PRICE; the WeChat path later multiplies this by 100.
		totalPrice = lampQty * timeLength * Constans.LIGHT_EVERY_MONTH_PRICE;

		/**	注册广播接收器 */
		wxReceive = new WeiXinPayLightResult();
		// The action must match the one the WeChat result sender broadcasts; the receiver stays
		// registered until onDestroy.
		IntentFilter filter = new IntentFilter("intent.ptx.action.weixin_pay_light_result");
		registerReceiver(wxReceive, filter);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title_sure_light);
		tv_title_2 = (TextView) findViewById(R.id.tv_title_2_light);

		tv_light_num = (TextView) findViewById(R.id.tv_light_num_sure_light);
		tv_light_time = (TextView) findViewById(R.id.tv_light_time_sure_light);
		tv_total_price = (TextView) findViewById(R.id.tv_light_total_price);
		iv_alipay = (ImageView) findViewById(R.id.iv_alipay_light_sure);
		iv_weixin_pay = (ImageView) findViewById(R.id.iv_weixin_pay_sure_light);
		lighting_clifford = (LinearLayout) findViewById(R.id.lighting_clifford);
		tv_wish_content = (TextView) findViewById(R.id.tv_light_content_sure);
	}

	/**
	 * 初始化界面
	 */
	private void initSurface() {
		String lightTimeText;
		// Under 12 months shows months, otherwise whole years by integer division, e.g. 6 gives
		// "6个月", 24 gives "2年", 18 gives "1年".
		if(timeLength < 12){
			lightTimeText = timeLength + "个月";
		}else{
			lightTimeText = (timeLength / 12) + "年";
		}
		// An optType other than 1 or 2 leaves goodsName and goodsDetails null and the titles as
		// laid out.
		if(optType == 1){//供灯
			goodsName = "供光明灯";
			goodsDetails = "供" + lampQty + "盏光明灯" + lightTimeText;

			tv_title.setText("确认供灯");
			tv_title_2.setText("您本次供灯订单如下：");
			lighting_clifford.setVisibility(View.VISIBLE);
		}else if(optType == 2){
			goodsName = "续光明灯";
			goodsDetails = "续" + lampQty + "盏光明灯" + lightTimeText;

			tv_title.setText("确认续灯");
			tv_title_2.setText("您本次续灯订单如下：");
			lighting_clifford.setVisibility(View.GONE);

		}
		tv_light_num.setText("" + lampQty);
		tv_light_time.setText(lightTimeText);
		tv_wish_content.setText("　" + wishContent);
		tv_total_price.setText("￥" + totalPrice);

	}

	/**
	 * 返回
	 */
	public void onBack(View v){
		finish();
	}

	/**
	 * 支付宝支付
	 */
	public void onAlipay(View v){
		// Only records the choice and swaps the highlight; payment starts in onSurePay.
		payType = "g";
		iv_alipay.setImageResource(R.drawable.confirm_lighting_bright);
		iv_weixin_pay.setImageResource(R.drawable.confirm_lighting_dark);
	}

	/**
	 * 微信支付
	 */
	public void onWeixinPay(View v){
		payType = "h";
		iv_alipay.setImageResource(R.drawable.confirm_lighting_dark);
		iv_weixin_pay.setImageResource(R.drawable.confirm_lighting_bright);
	}

	/**
	 * 确认去付款
	 * @param v
	 */
	public void onSurePay(View v){
		if(ConnUtils.isHasNet(context)){
			if(!isPaying){
				// The server creates the order first; onSuccess stores its number and starts
				// payment, while onFail does nothing, so the user can simply tap again.
				BillCon.bllbuyPtxLampPrior(context, optType, lampQty, lampCodes, timeLength, wishContent, payType, new LightPayListener() {
					@Override
					public void onSuccess(int orderNo) {
						trade_no = orderNo;
						onStartPay();
					}

					@Override
					public void onFail(int result) {

					}
				});
			}
		}else{
			ToastUtils.showShotNoInet(context);
		}
	}

	/**
	 * 防多点判断条件
	 * 控制支付方式
	 */
	private void onStartPay() {
		// Second guard: the server callback can arrive after another tap has already started
		// paying.
		if(!isPaying){
			isPaying = true;
			if(payType == "g"){
				aliPayFor();
			}else if(payType == "h"){
				// 微信支付所需的最低SDK版本
				boolean isPaySupported = wxapi.getWXAppSupportAPI() >= 570425345;
				if(isPaySupported){
					// WeChat takes the amount in fen, e.g. 240 becomes 24000, and actualPayMoney
					// is shown as "240.00".
					int price = totalPrice * 100;
					DecimalFormat dm = new DecimalFormat("0.00");
					actualPayMoney = dm.format(price / 100D);
					weixinPayFor(price);
				}else{
					isPaying = false;
					ToastUtils.showShot(context ,"该微信版本不支持支付功能，请下载微信最新版本或者选择其他方式支付");
				}
			}
		}
	}

	/**
	 * 支付宝开始支付
	 */
	private void aliPayFor(){
		// A missing order number means no payment is started.
		if(trade_no > 0){
			String notify_url = "http://pay.example:9001/lampBlAliPayResultNotify.do";
			float price = totalPrice * 1F;
			DecimalFormat dm = new DecimalFormat("0.00");
			actualPayMoney = dm.format(price);
			final String payInfo = PayUtils.getPayInfo(goodsName, goodsDetails, trade_no + "", price, notify_url);
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					// PayTask.pay blocks until the user finishes in Alipay, hence the worker
					// thread; the result string goes to mHandler as what 1, which runs on the main
					// thread.
					if (payInfo != null) {
						PayTask alipay = new PayTask(ConfirmLightingActivity.this);
						String result = alipay.pay(payInfo,true);

						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			};
			/**	启动线程	 */
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * 微信支付下单
	 * @param price 微信使用的是分
	 */
	private void weixinPayFor(final int price) {
		// The unified order needs the client IP, so the order is placed only after IPConn returns
		// one; on failure isPaying is cleared.
		IPConn.getIP(context, new IPConn.OnGetIPListener() {

			@Override
			public void onSuccess(String loginIP) {
				weixinDownOrder(price, loginIP);
			}

			@Override
			public void onFail() {
				ToastUtils.showShot(context, "网络出错，请稍后重试！");
				isPaying = false;
			}
		});
	}

	/**
	 * 微信根据ip下单
	 * @param loginIP 客户端IP
	 */
	private void weixinDownOrder(final int price, final String loginIP) {
		// Runs on the main thread; the worker below shows its toasts through handler because it
		// cannot touch the UI directly.
		ToastUtils.handle(context, handler, "获取订单中，请稍后...");
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
					String entity = PayUtils.genProductArgs(goodsName, goodsDetails, price, loginIP, trade_no + "", "http://pay.example:9001/lampBlWXPayResultNotify.do");
					// Blocking HTTP call, which is why the whole order runs on its own thread.
					byte[] buf = MyHttpUtils.httpPost(url, entity);
					if (buf != null && buf.length > 0) {
						String content = new String(buf);
						// The XML reply is turned into a map and then a JSONObject; getString
						// throws when a key is absent, which lands in the catch below.
						Map<String, String> decodeXml = PayUtils.decodeXml(content);
						JSONObject json = new JSONObject(decodeXml);
						String return_code = json.getString("return_code");
						/**	return_code为SUCCESS表示成功	 */
						if("SUCCESS".equals(return_code)){

							String prepay_id = json.getString("prepay_id");
							PayReq req = new PayReq();
							req.appId = "YOUR_WEIXIN_APP_ID";
							req.partnerId = "YOUR_WEIXIN_PARTNER_ID";
							req.prepayId = prepay_id;
							req.nonceStr = json.getString("nonce_str");
							req.packageValue = "Sign=WXPay";
							req.timeStamp = String.valueOf(PayUtils.getTimeStamp());
							// The sign fields are added in ascending key order, and the signature
							// is computed over this list.
							List<NameValuePair> signParams = new LinkedList<NameValuePair>();
							signParams.add(new BasicNameValuePair("appid", req.appId));
							signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
							signParams.add(new BasicNameValuePair("package", req.packageValue));
							signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
							signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
							signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

							req.sign = PayUtils.genPackageSign(signParams);
							wxapi.sendReq(req);
							// Stored after sendReq so the broadcast's prepay id can restore this
							// order's number and price in bllbuyPtxLampConfirm.
							orderMap.put(prepay_id, trade_no);
							orderPriceMap.put(prepay_id, actualPayMoney);
							//超过五分钟解除支付中状态
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									isPaying = false;
								}
							}, 5 * 60 * 1000);
						}else{
							// A reply whose return_code is not SUCCESS, or an empty reply below,
							// ends the attempt and allows a new tap.
							isPaying = false;
							ToastUtils.handle(context, handler, "获取支付订单失败");
						}
					} else {
						isPaying = false;
						ToastUtils.handle(context, handler, "获取支付订单失败");
					}
				} catch (Exception e) {
					isPaying = false;
					ToastUtils.handle(context, handler, "获取支付订单失败");
					System.out.println("拉起微信支付错误：" + e.getMessage());
				}
			}
		};
		/**	启动线程	 */
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered once and nulled so the receiver is not unregistered twice.
		if(wxReceive != null){
			unregisterReceiver(wxReceive);
			wxReceive = null;
		}
		// Clearing drops the pending five-minute reset and queued toasts; the receiver tests
		// handler for null after this.
		if(handler != null){
			/**	把所有消息清除  防止执行异步的runnable  */
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 支付确认
	 */
	private void bllbuyPtxLampConfirm(String prepayId, String resultStatus, int status){
		// For Alipay, trade_no stays as set by onSurePay; for WeChat, it is looked up by prepayId,
		// because a later order may have overwritten the field.
		if (payType == "h"){
			/** 微信下根据prepayId取订单信息 */
			Integer integer = orderMap.get(prepayId);
			if(integer != null){
				trade_no = integer;
			}else{
				trade_no = 0;
			}
			actualPayMoney = orderPriceMap.get(prepayId);
		}

		if(trade_no == 0){
			isPaying = false;
			ToastUtils.showShot(context, "订单不存在");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			// The server returns the lowest lamp code bought under this order number.
			map.put("purchaseNorribexPointID", trade_no + "");
			String json = JsonUtils.getJson(map);
			String methodName = "ptxGetMinLampCode.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(targetUrl, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// isPaying is cleared on every reply, success or failure, before the result is
					// read.
					isPaying = false;
					try {
						System.out.println("获取订单中成功购买的最小灯编号=" + response);
						int result = response.getInt("result");
						String minLampCode = response.getString("minLampCode");
						// Result 0 goes to paySuccess, -1 shows a toast, and any other value does
						// nothing further.
						if(result == 0){
							paySuccess(status, minLampCode);
						}else if(result == -1){
							ToastUtils.showShot(context, "操作失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showShot(context, "操作失败");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					isPaying = false;
					ToastUtils.showShot(context, "网络出错，请稍后重试！");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					isPaying = false;
					ToastUtils.showShot(context, "网络出错，请稍后重试！");
				}

			});
		}
	}

	/**
	 * 弹窗
	 * @param status 	支付状态
	 * @param minLampCode
	 */
	private void paySuccess(final int status, final String minLampCode) {
		// The status is handed to the dialog; its dismiss listener sends only status 8 (paid) to
		// lightSuccess, so 6 and 7 end with no navigation.
		if(!isFinishing()){
			PayDialog payDialog = new PayDialog(context);
			payDialog.setTitle("温馨提示");
			payDialog.setSureText("确定");
			payDialog.setPayState(status);
			payDialog.setDismissListener(new OnMyDismissListener() {
				@Override
				public void onDismiss() {
					switch(status){
						case 8 :										//微信支付宝成功
							lightSuccess(minLampCode);
							break;
					}
				}
			});
		}
	}

	/**
	 * 点灯成功
	 * @param minLampCode
	 */
	private void lightSuccess(String minLampCode) {
		// A new lighting opens MyLightActivity with a null lamp list and the lowest bought code,
		// then returns RESULT_OK to the caller.
		if(optType == 1){
			Intent intent = new Intent(this, MyLightActivity.class);
			intent.putExtra("lightAll", (ArrayList<Light>)null);
			intent.putExtra("light_lampCode", minLampCode);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		}else if(optType == 2){
			Intent data = new Intent();
			// A renewal returns the first three characters of lampCodes, e.g. "012,015" gives
			// "012"; a non-empty value shorter than three adds no code, and an empty one falls
			// back to minLampCode.
			if(!StringUtils.isNull(lampCodes)){
				if(lampCodes.length() >= 3){
					String lampCode = lampCodes.substring(0, 3);
					data.putExtra("light_lampCode", lampCode);
				}
			}else{
				data.putExtra("light_lampCode", minLampCode);
			}
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 微信成功失败广播
	 */
	class WeiXinPayLightResult extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();
			if("intent.ptx.action.weixin_pay_light_result".equals(action)){
				// errCode 0 maps to status 8; -1, -2, a missing extra (-1) or any other code stay
				// at 7.
				int errCode = intent.getIntExtra("errCode", -1);
				String prepayId = intent.getStringExtra("prepayId");
				int status = 7;
				switch(errCode){
					case 0 :
						status = 8;
						break;
					case -1 :										//微信支付失败
						status = 7;
						break;
					case -2 :
						status = 7;						//微信支付取消
						break;
				}
				// Pending handler work, including the five-minute reset, is dropped first because
				// the result itself now decides isPaying.
				if(!isFinishing()){
					if(handler != null){
						/**	把所有消息清除  防止执行异步的runnable  */
						handler.removeCallbacksAndMessages(null);
					}
					// With no prepayId the order cannot be found, so nothing is confirmed.
					if(prepayId != null){								//如果prepayId等于null 说明微信支付失败
						bllbuyPtxLampConfirm(prepayId, errCode + "", status);
					}
				}
			}
        }  
	}
	/**
	 * 接收支付宝支付结果
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) { 
				case 1: 			// 支付宝支付结果
					PayResult payResult = new PayResult((String) msg.obj); 
					String resultStatus = payResult.getResultStatus(); 
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if(TextUtils.equals(resultStatus, "9000")){
						// "9000" maps to status 8, "8000" to 6 and anything else to 7; the prepay
						// id is empty because only the WeChat path uses it.
						bllbuyPtxLampConfirm("", resultStatus, 8);
					}else if(TextUtils.equals(resultStatus, "8000")){
						bllbuyPtxLampConfirm("", resultStatus, 6);
					}else{
						bllbuyPtxLampConfirm("", resultStatus, 7);
					}
					break; 
				case 2 :	// 支付宝检查结果
					Toast.makeText(context, "检查结果为：" + msg.obj,Toast.LENGTH_SHORT).show();
					break;
			default:
				break; 
			} 
		};
	};

}
