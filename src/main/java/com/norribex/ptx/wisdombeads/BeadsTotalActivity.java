/*
 * Shows the bead items passed in by the previous screen with a computed total, then runs a
 * checkout: a tap opens a payment-choice sheet, bllPurchaseOrder asks the server for an order, and
 * on success onStartPay branches to Alipay or WeChat. Alipay runs on a worker thread and reports
 * back through mHandler. WeChat first fetches the client IP, requests a prepay order on a worker
 * thread, then hands a signed request to the WeChat app, whose result arrives as a broadcast at
 * WeiXinPayLightResult. Either success path opens DeliveryAddressActivity with address data filled
 * in from the order response, while the isPaying flag blocks a second payment during one in
 * flight.
 */
package com.norribex.ptx.wisdombeads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.alipay.PayResult;
import com.norribex.buddhaheart.alipay.PayUtils;
import com.norribex.buddhaheart.connection.IPConn;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyHttpUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.norribex.ptx.wisdombeads.adapter.BeadsListInfo;
import com.norribex.ptx.wisdombeads.adapter.BeadsTotalAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import org.json.JSONObject;

/**
 * 类描述：	佛珠结算列表
 */

public class BeadsTotalActivity extends BaseActivity {
	private Context context;
	private ArrayList<BeadsListInfo> list;
	private View view;
	/***支付*/
	private LinearLayout total_bt;
	private IWXAPI wxapi;
	private ListView listView;
	/***是否正在支付中*/
	private boolean isPaying = false;

	private WeiXinPayLightResult wxReceive;

	/** 结算总金额 */
	private float totalPrice;
	/**
	 * Order number returned by the purchase-order call; it stays 0 until a call succeeds, and
	 * aliPayFor does nothing while it is 0.
	 */
	private int trade_no = 0;

	/**
	 * Posts toasts from worker threads and the delayed isPaying reset; onDestroy clears and nulls
	 * it, which is why the receiver checks it for null.
	 */
	private Handler handler = new Handler();
	/**
	 * "g" is set by the Alipay sheet item and "h" by the WeChat one; it is sent as the order
	 * channel and picks the branch in onStartPay.
	 */
	private String payType = "g";
	/**
	 * Both maps are keyed by the WeChat prepay id and are filled after a prepay request is sent,
	 * pairing it with the trade number and the formatted amount.
	 */
	private HashMap<String, Integer> orderMap = new HashMap<String, Integer>();
	private HashMap<String, String> orderPriceMap = new HashMap<String, String>();

	/***交易金额*/
	private String actualPayMoney;
	/***商品简单描述*/
	private String goodsDetails;
	/**
	 * Rebuilt by setData as comma-separated goodsID|beadNumber|seleteStyle entries.
	 */
	private String orderData = "";
	/***购买类型*/
	private String purchaseType = "";
	/***地址订单ID*/
	private int orderMstID;
	/***收货地址*/
	private String addr;
	/***购买者名称*/
	private String purchaserName;
	/***手机号*/
	private String mobile;
	/*** 商品名称 */
	private String goodsName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarGrayColor(this);
		setContentView(R.layout.activity_beads_total);
		context = this;
		// Only broadcasts with the action below reach WeiXinPayLightResult; the receiver is
		// unregistered in onDestroy.
		wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
		wxReceive = new WeiXinPayLightResult();
		IntentFilter filter = new IntentFilter(
				"intent.ptx.action.weixin_pay_light_result");
		registerReceiver(wxReceive, filter);
		initView();
	}

	private void initView() {
		total_bt = (LinearLayout) findViewById(R.id.total_bt);
		listView = (ListView) findViewById(R.id.total_list);
		// May be null if the extra is missing; setData then yields a total of 0 and an empty
		// orderData.
		list = (ArrayList<BeadsListInfo>) getIntent().getSerializableExtra("listMap");
		// The footer is added before the adapter is set, since older ListView versions reject
		// addFooterView after setAdapter.
		setView();
		BeadsTotalAdapter adapter = new BeadsTotalAdapter(this);
		listView.setAdapter(adapter);
		adapter.setData(list);
		total_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popPayTypeDialog();
			}
		});
	}
	/***底部显示总金额*/
	private void setView(){
		view= LayoutInflater.from(this).inflate(R.layout.beads_toatal_view, null);
		TextView view_money=(TextView)view.findViewById(R.id.view_money);
		totalPrice=setData();
		// Shown as Float's string form, so 12.5 appears as "12.5", not with two decimals.
		view_money.setText(totalPrice+"");
		listView.addFooterView(view);
	}
	/**
	 * 计算价格
	 * @return
	 */
	private float setData() {
		// Marks that an entry has been written, so a comma goes before every later entry but not
		// the first.
		boolean isTrue = false;
		float total = 0;
		orderData = "";
		if (list != null) {
			for (int j = 0; j < list.size(); j++) {
				if (isTrue) {
					orderData += ",";
				}
				BeadsListInfo value = list.get(j);
				// Line price is count times unit price times discount: 2 × 99.0 × 0.8 = 158.4, and
				// goods 12 in style 3 is written as "12|2|3". Each line price goes through
				// Utils.MathRound before summing, and the sum goes through it again on return.
				float price=value.beadNumber*value.salePrice*value.discountRate;
				orderData += value.goodsID + "|"+value.beadNumber
						+"|"+value.seleteStyle;

				total += Utils.MathRound(price);
				// 逗号隔开，发送至后台：商品ID|数量|款式
				isTrue = true;
			}
		}

		goodsDetails = "示例商城-购买智能佛珠";
		return Utils.MathRound(total);
	}
	/**
	 * 返回按钮
	 */
	public void onBack(View v) {
		finish();
	}
	/***
	 * 完成后新建地址页面
	 */
	private void startDeliveryActivity(){
		// Passes the address fields stored from the purchase-order response, then broadcasts
		// DeliverResult.action and closes this screen.
		Intent intent = new Intent(this.context,DeliveryAddressActivity.class);
		intent.putExtra("addr",addr);
		intent.putExtra("purchaserName",purchaserName);
		intent.putExtra("mobile",mobile);
		intent.putExtra("orderMstID",orderMstID);
		startActivity(intent);
		//数据更新广播
		Intent i = new Intent("DeliverResult.action");
		sendBroadcast(i);
		finish();
	}
	/***
	 * 支付类型弹出框
	 */
	private void popPayTypeDialog() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(false)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("支付宝支付", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								payType = "g";
								bllPurchaseOrder();
							}
						})
				.addSheetItem("微信支付", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								payType = "h";
								// 是否支持微信支付
								boolean isPaySupported = true;
								// Compares the installed WeChat's supported API level with a fixed
								// minimum; below it, no order is created.
								isPaySupported = wxapi.getWXAppSupportAPI() >= 0x22000001;
								if (isPaySupported) {
									bllPurchaseOrder();
								} else {
									ToastUtils
											.showShot(context,
													"该微信版本不支持支付功能，请下载微信最新版本或者选择其他方式支付");
								}
							}
						}).setOnDialogDismiss(new ActionSheetDialog.OnDialogDismiss() {
					@Override
					public void onDissmiss() {
					}
				}).show();
	}
	/**
	 * 按所选支付方式发起支付
	 */
	private void onStartPay() {
		// Only one payment starts at a time; the flag is cleared by the result handlers, the
		// failure paths or the five-minute timer.
		if (!isPaying) {
			isPaying = true;
			// 支付宝
			if("g".equals(payType)){
				goodsName = "智能佛珠";
				aliPayFor();
			}else if("h".equals(payType)){
				// 微信，金额单位为分
				int price = (int)(totalPrice*100);
				goodsName = purchaseType;
				DecimalFormat dm = new DecimalFormat("0.00");
				actualPayMoney = dm.format((double)price/100);
				weixinPayFor(price);
			}
		}
	}
	/***
	 * 支付宝支付
	 */
	private  void aliPayFor(){

		// Needs both the order number and the purchase type set by bllPurchaseOrder; otherwise no
		// payment request is built.
		if(trade_no>0 && !"".equals(purchaseType)){
			String notifyUrl = "http://app.example:9001/bllAliPayResultNotify.do";
			float money = totalPrice*1;
			DecimalFormat dm = new DecimalFormat("0.00");
			actualPayMoney = dm.format(money);
			final String payInfo = PayUtils.getPayBeadsInfo(goodsName, goodsDetails, purchaseType,trade_no+"", money,  notifyUrl);
			// PayTask.pay blocks until the user finishes in the Alipay screen, so it runs on a new
			// thread and posts the raw result string to mHandler as what 1.
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					if (payInfo != null) {
						// 构造PayTask 对象
						PayTask alipay = new PayTask(BeadsTotalActivity.this);
						// 调用支付接口，获取支付结果
						String result = alipay.pay(payInfo, true);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			};
			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}
	/** 支付宝支付回调handler */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						ToastUtils.showLong(context, "购买成功");
						isPaying = false;
						startDeliveryActivity();
					} else if(TextUtils.equals(resultStatus, "8000")) {
						// 该笔订单可能正在支付中，最终交易状态以交易查询接口或异步通知为准。
						ToastUtils.showLong(context, "购买进行中");
						// Status "8000" keeps isPaying true, so further taps cannot start a second
						// payment while this one is still pending.
						isPaying = true;
					}else{
						ToastUtils.showLong(context, "购买失败");
						isPaying = false;
					}
					break;
				}
				case 2: {
					// Shows whatever object a what-2 message carries.
					Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	};
	/**
	 * 微信支付：先获取IP，再下预支付订单
	 */
	private void weixinPayFor(final int price) {

		// The IP found here feeds the prepay request; on failure the flag is released so the user
		// can retry.
		IPConn.getIP(this, new IPConn.OnGetIPListener() {
			@Override
			public void onSuccess(final String loginIP) {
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
	 * 	下微信预支付订单
	 * @param price 支付金额，单位为分
	 * @param loginIP 用户的IP地址
	 */
	private void weixinDownOrder(final int price, final String loginIP) {
		// Everything in the runnable below runs on a worker thread, so its toasts go through
		// handler rather than direct UI calls.
		ToastUtils.handle(context, handler, "获取订单中，请稍后...");
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					String url = String
							.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
					String entity = PayUtils.genProductArgs(goodsName,
							goodsDetails, price, loginIP,
							trade_no+"","http://app.example:9001/bllWxPayResultNotify.do");

					byte[] buf = MyHttpUtils.httpPost(url, entity);
					if (buf != null && buf.length > 0) {
						String content = new String(buf);
						// The XML reply is flattened to a key-value map and wrapped in a
						// JSONObject; getString throws if a key is absent, which lands in the
						// catch below.
						Map<String, String> xml = PayUtils.decodeXml(content);
						JSONObject result = new JSONObject(xml);
						String result_code = result.getString("result_code");
						if("SUCCESS".equals(result_code)){
							String prepayid = result.getString("prepay_id");
							PayReq req = new PayReq();
							req.appId = "WX_APP_ID_PLACEHOLDER";

							req.partnerId = "WX_MCH_ID_PLACEHOLDER";
							req.prepayId = prepayid;

							req.nonceStr = result.getString("nonce_str");
							req.packageValue = "Sign=WXPay";

							req.timeStamp = String.valueOf(PayUtils.getTimeStamp());

							// The signed fields are listed in ascending key order (appid,
							// noncestr, package, partnerid, prepayid, timestamp), and req.sign is
							// computed from them before sendReq.
							List<NameValuePair> signParams = new LinkedList<NameValuePair>();
							signParams.add(new BasicNameValuePair("appid",
									req.appId));
							signParams.add(new BasicNameValuePair("noncestr",
									req.nonceStr));
							signParams.add(new BasicNameValuePair("package",
									req.packageValue));
							signParams.add(new BasicNameValuePair("partnerid",
									req.partnerId));
							signParams.add(new BasicNameValuePair("prepayid",
									req.prepayId));
							signParams.add(new BasicNameValuePair("timestamp",
									req.timeStamp));

							req.sign = PayUtils.genPackageSign(signParams);
							wxapi.sendReq(req);

							orderMap.put(prepayid, trade_no);
							orderPriceMap.put(prepayid, actualPayMoney);
							// 5分钟后允许再次发起支付
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									isPaying = false;
								}
							}, 300000L);
						}else{
							String err_code_des =  result.getString("err_code_des");
							isPaying = false;
							ToastUtils.handle(context, handler, err_code_des + "，1分钟后请重新获取订单！");
						}
					} else {
						isPaying = false;
						ToastUtils.handle(context, handler, "获取支付订单失败，1分钟后请重新获取订单！");
					}
				} catch (Exception e) {
					isPaying = false;
					ToastUtils.handle(context, handler, "获取支付订单失败，1分钟后请重新获取订单！");
					System.out.println("拉起微信支付错误：" + e.getMessage());
				}

			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (wxReceive != null) {
			unregisterReceiver(wxReceive);
			wxReceive = null;
		}

		// Removing pending callbacks also cancels the five-minute reset and queued toasts; the
		// nulled field is what the receiver checks.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/** 微信支付结果接收器 */
	class WeiXinPayLightResult extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("intent.ptx.action.weixin_pay_light_result".equals(action)) {
				// errCode 0 is success, -1 failure and -2 user cancel; a missing extra counts as
				// -1, and any other code shows nothing but still releases isPaying.
				int errCode = intent.getIntExtra("errCode", -1);
				switch (errCode) {
					case 0:
						ToastUtils.showLong(BeadsTotalActivity.this, "支付成功");
						startDeliveryActivity();
						break;
					case -1:
						ToastUtils.showLong(BeadsTotalActivity.this, "支付失败");
						break;
					case -2:
						ToastUtils.showLong(BeadsTotalActivity.this, "用户取消");
						break;
				}
				isPaying = false;
				// Cancels the pending five-minute reset now that a result has arrived.
				if (!isFinishing() && handler != null) {
					handler.removeCallbacksAndMessages(null);
				}
			}
		}
	}

	/**
	 * 购买下单接口
	 */
	private void bllPurchaseOrder(){
		// user is inherited from BaseActivity and is refreshed here before each order.
		user = MyUtils.getUser(this);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("goodsInfos", orderData);
		map.put("channel", payType + "");
		AsyncHttpClient client = new AsyncHttpClient();
		String targetUrl = "http://app.example:9001/bllPurchaseOrder.do";
		// All fields go as one "params" value holding the JSON of the map.
		RequestParams params = new RequestParams("params",
				JsonUtils.getJSONObject(map));
		client.post(targetUrl, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				try {
					// A positive result is the new trade number; -1, -2 and -3 show messages, and
					// zero or other negatives do nothing. Any exception, such as a missing key, is
					// only printed, so payment does not start.
					int result = response.getInt("result");
					if (result > 0) {

						trade_no = result;
						addr=response.getString("addr");
						//新建地址需要的order 数据
						orderMstID=response.getInt("orderMstID");
						//购买者名字
						purchaserName=response.getString("purchaserName");
						//手机号
						mobile=response.getString("mobile");
						purchaseType=response.getString("purchaseType");

						onStartPay();
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败,请1分钟后重试！");
					} else if (result == -2) {
						ToastUtils.showShot(context, "已经购买");
					} else if (result == -3) {
						ToastUtils.showShot(context, "数据错误");
					}
				} catch (Exception e) {
					System.out.println("点灯支付订单前置接口出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}
}
