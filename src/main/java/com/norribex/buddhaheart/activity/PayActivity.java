/*
 * Lets the user buy a prayer-coin package. On creation it loads the package list from the billing
 * service; the user taps a row, picks Alipay or WeChat, and onSurePay places a server order whose
 * positive result becomes trade_no. onStartPay then runs the matching payment flow, and the result
 * reaches showPayState through mHandler for Alipay or through the WeiXinPayResult broadcast for
 * WeChat. The isPaying flag is shared by all these steps: it is set when an order is placed and
 * cleared when a step fails or a result arrives, and while it is set no second order is placed.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.norribex.buddhaheart.alipay.PayResult;
import com.norribex.buddhaheart.alipay.PayUtils;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.IPConn;
import com.norribex.buddhaheart.entiy.QiFuBiPackage;
import com.norribex.buddhaheart.interfaces.OnMyDismissListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyHttpUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.PayDialog;
import com.norribex.foyue.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 祈福币充值：列出祈福币套餐（计费服务的商品列表），选好套餐和支付方式（支付宝/微信）后下单并拉起支付，
 * 支付结果用 PayDialog 提示；支付成功后关闭本界面，祈福币余额由服务器到账后在主界面刷新。
 */
public class PayActivity extends BaseActivity {

	/** 祈福币套餐在计费服务商品列表中的商品类型 */
	private static final String GOODS_TYPE_PRAY_MONEY = "b0";
	/**
	 * The IWXAPI is created and registered with WEIXIN_APP_ID, and each WeChat PayReq carries the
	 * same id together with WEIXIN_PARTNER_ID.
	 */
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String WEIXIN_PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";

	private TextView tv_empty;
	private ArrayList<QiFuBiPackage> packageAll = new ArrayList<QiFuBiPackage>();
	private PackageAdapter adapter;
	/** 选中的套餐，-1为未选 */
	private int choosedPosition = -1;

	private String payType = "g";	//支付方式 g--支付宝 h--微信
	private boolean isPaying = false;//支付中不再重复下单
	private int trade_no = 0;		//服务器返回的订单号
	/**
	 * Main-thread handler that holds the five-minute isPaying reset and is passed to
	 * ToastUtils.handle from the WeChat worker thread; onDestroy clears it.
	 */
	private Handler handler = new Handler();
	private IWXAPI wxapi;
	private WeiXinPayResult wxReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity);
		wxapi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
		wxapi.registerApp(WEIXIN_APP_ID);
		wxReceive = new WeiXinPayResult();
		// Receives the WeChat payment result under this action; the receiver stays registered
		// until onDestroy.
		registerReceiver(wxReceive, new IntentFilter("intent.ptx.action.weixin_pay_light_result"));
		initView();
		getPackageList();
	}

	private void initView() {
		TextView tv_pray_money = (TextView) findViewById(R.id.tv_pray_money_pay);
		tv_empty = (TextView) findViewById(R.id.tv_empty_pay);
		ListView lv_package = (ListView) findViewById(R.id.lv_package_pay);
		RadioGroup rg_pay_type = (RadioGroup) findViewById(R.id.rg_pay_type_pay);

		// The balance line is filled only when a user is present.
		if (user != null) {
			tv_pray_money.setText("当前祈福币：" + user.getPrayMoney());
		}
		adapter = new PackageAdapter();
		lv_package.setAdapter(adapter);
		lv_package.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is an index into packageAll, and PackageAdapter compares each
				// row's position with it, so refreshing the list repaints the highlight.
				choosedPosition = position;
				adapter.notifyDataSetChanged();
			}
		});
		rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any button other than rb_weixin_pay selects Alipay ("g"), which is also the
				// default.
				if (checkedId == R.id.rb_weixin_pay) {
					payType = "h";
				} else {
					payType = "g";
				}
			}
		});
	}

	/**
	 * 返回
	 */
	public void onBack(View v) {
		finish();
	}

	/**
	 * 获取祈福币套餐
	 */
	private void getPackageList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("projectID", "15");
		map.put("goodsType", GOODS_TYPE_PRAY_MONEY);
		String json = JsonUtils.getJson(map);
		String url = JsonUtils.getBillUrl("bllGetGoodsList.do", json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == 0) {
						JSONArray array = response.getJSONArray("data");
						// The list is emptied only when result is 0, so a failed reload keeps the
						// packages already shown.
						packageAll.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							String goodsID = item.getString("goodsID");
							// The amount charged and shown is salePrice times discountRate,
							// rounded to a whole number; for example 30 and 0.9 give 27.
							float salePrice = Float.valueOf(item.getString("salePrice"));
							float discountRate = Float.valueOf(item.getString("discountRate"));
							String goodsName = item.getString("goodsName");
							String goodsDesc = item.getString("goodsDesc");
							// For example, name "A" with desc "B" gives "A（B）"; an empty desc
							// leaves only the name.
							String remark = StringUtils.isNull(goodsDesc) ? goodsName : goodsName + "（" + goodsDesc + "）";
							// 每单买一份套餐
							packageAll.add(new QiFuBiPackage(goodsID, "Y", Math.round(salePrice * discountRate), 1, 0, remark));
						}
						adapter.notifyDataSetChanged();
					} else {
						ToastUtils.showShot(context, "获取祈福币套餐失败");
					}
				} catch (Exception e) {
					System.out.println("获取祈福币套餐出错：" + e.getMessage());
				}
				// Runs after the success, error and exception paths alike, so the empty hint
				// always matches what packageAll holds.
				tv_empty.setVisibility(packageAll.size() == 0 ? View.VISIBLE : View.GONE);
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * 确认支付
	 */
	public void onSurePay(View v) {
		// The range check also catches a selection left over from a longer list.
		if (choosedPosition < 0 || choosedPosition >= packageAll.size()) {
			ToastUtils.showShot(context, "请选择充值套餐");
			return;
		}
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
			return;
		}
		// A tap while an order or payment is still open is ignored without a message.
		if (isPaying) {
			return;
		}
		// The installed WeChat's reported API level must reach this threshold; below it no order
		// is placed.
		if ("h".equals(payType) && wxapi.getWXAppSupportAPI() < 570425345) {
			// 微信支付所需的最低版本
			ToastUtils.showShot(context, "该微信版本不支持支付功能，请下载微信最新版本或者选择其他方式支付");
			return;
		}
		bllPurchaseOrder(packageAll.get(choosedPosition));
	}

	/**
	 * 下单，成功后拉起支付；支付结束前不能再次下单
	 */
	private void bllPurchaseOrder(final QiFuBiPackage qiFuBiPackage) {
		// Set before the request so that taps during the round trip are ignored; each branch below
		// except a positive result clears it again.
		isPaying = true;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		// 商品ID|数量|款式
		map.put("goodsInfos", qiFuBiPackage.packageCode + "|" + qiFuBiPackage.purchaseGoodsQty + "|");
		map.put("channel", payType);
		AsyncHttpClient client = new AsyncHttpClient();
		String targetUrl = "http://app.example:9001/bllPurchaseOrder.do";
		RequestParams params = new RequestParams("params", JsonUtils.getJSONObject(map));
		client.post(targetUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int result = response.getInt("result");
					// A positive result is the order number, and payment starts with isPaying
					// still set; 0 and negatives other than -1 to -3 clear the flag without a
					// message.
					if (result > 0) {
						trade_no = result;
						onStartPay(qiFuBiPackage);
						return;
					}
					isPaying = false;
					if (result == -1) {
						ToastUtils.showShot(context, "操作失败,请1分钟后重试！");
					} else if (result == -2) {
						ToastUtils.showShot(context, "已经购买");
					} else if (result == -3) {
						ToastUtils.showShot(context, "数据错误");
					}
				} catch (Exception e) {
					isPaying = false;
					System.out.println("祈福币下单出错：" + e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				isPaying = false;
				ToastUtils.showShot(context, "网络出错，请稍后重试！");
			}
		});
	}

	/**
	 * 按所选支付方式支付
	 */
	private void onStartPay(QiFuBiPackage qiFuBiPackage) {
		// Only "h" selects WeChat; any other value pays through Alipay.
		if ("h".equals(payType)) {
			weixinPayFor(qiFuBiPackage);
		} else {
			aliPayFor(qiFuBiPackage);
		}
	}

	/**
	 * 支付宝支付
	 */
	private void aliPayFor(QiFuBiPackage qiFuBiPackage) {
		String notifyUrl = "http://app.example:9001/bllAliPayResultNotify.do";
		// Alipay gets the amount in yuan as a float (27 becomes 27.0) and trade_no as the order
		// number.
		final String payInfo = PayUtils.getPayInfo("祈福币", qiFuBiPackage.remark, trade_no + "",
				qiFuBiPackage.payNorribexPoint * 1F, notifyUrl);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// pay blocks until the Alipay screen returns, so it runs on a worker thread, and
				// its result text goes to mHandler as what=1 to be handled on the main thread.
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		new Thread(payRunnable).start();
	}

	/** 支付宝支付结果 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				isPaying = false;
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 9000支付成功，8000处理中，其余为未支付
				if (TextUtils.equals(resultStatus, "9000")) {
					// 9000 shows state 8 (success), 8000 shows 6 (processing) and any other status
					// shows 7 (failure).
					showPayState(8);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					showPayState(6);
				} else {
					showPayState(7);
				}
			}
		}
	};

	/**
	 * 微信支付：先获取IP，再下预支付订单（金额单位为分）
	 */
	private void weixinPayFor(final QiFuBiPackage qiFuBiPackage) {
		// The client IP from IPConn goes into the prepay order; if it cannot be fetched, the
		// payment attempt ends.
		IPConn.getIP(context, new IPConn.OnGetIPListener() {
			@Override
			public void onSuccess(String loginIP) {
				weixinDownOrder(qiFuBiPackage, loginIP);
			}

			@Override
			public void onFail() {
				isPaying = false;
				ToastUtils.showShot(context, "网络出错，请稍后重试！");
			}
		});
	}

	private void weixinDownOrder(final QiFuBiPackage qiFuBiPackage, final String loginIP) {
		ToastUtils.handle(context, handler, "获取订单中，请稍后...");
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
					// WeChat takes the amount in fen, so 27 becomes 2700; trade_no is sent as the
					// order number.
					String entity = PayUtils.genProductArgs("祈福币", qiFuBiPackage.remark, qiFuBiPackage.payNorribexPoint * 100,
							loginIP, trade_no + "", "http://app.example:9001/bllWxPayResultNotify.do");
					byte[] buf = MyHttpUtils.httpPost(url, entity);
					if (buf != null && buf.length > 0) {
						// The XML reply is flattened into a map and wrapped as JSON so fields can
						// be read with optString and has.
						Map<String, String> xml = PayUtils.decodeXml(new String(buf));
						JSONObject json = new JSONObject(xml);
						// Without return_code SUCCESS and a prepay_id, control falls through to
						// the failure toast below.
						if ("SUCCESS".equals(json.optString("return_code")) && json.has("prepay_id")) {
							PayReq req = new PayReq();
							req.appId = WEIXIN_APP_ID;
							req.partnerId = WEIXIN_PARTNER_ID;
							req.prepayId = json.getString("prepay_id");
							req.nonceStr = json.getString("nonce_str");
							req.packageValue = "Sign=WXPay";
							req.timeStamp = String.valueOf(PayUtils.getTimeStamp());
							// The signed fields are listed in ascending key order, with the same
							// values set on req.
							List<NameValuePair> signParams = new LinkedList<NameValuePair>();
							signParams.add(new BasicNameValuePair("appid", req.appId));
							signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
							signParams.add(new BasicNameValuePair("package", req.packageValue));
							signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
							signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
							signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
							req.sign = PayUtils.genPackageSign(signParams);
							// Once sendReq hands the request to WeChat, isPaying stays set until
							// the result broadcast arrives or the five-minute timer clears it.
							if (wxapi.sendReq(req)) {
								// 五分钟内没有结果就解除支付中状态
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										isPaying = false;
									}
								}, 5 * 60 * 1000);
							} else {
								isPaying = false;
							}
							// Returning here skips the failure toast for both outcomes of sendReq.
							return;
						}
					}
					isPaying = false;
					ToastUtils.handle(context, handler, "获取支付订单失败");
				} catch (Exception e) {
					isPaying = false;
					System.out.println("拉起微信支付错误：" + e.getMessage());
				}
			}
		};
		new Thread(payRunnable).start();
	}

	/**
	 * 提示支付结果，支付成功时关闭本界面
	 * @param status 8成功 6处理中 7失败
	 */
	private void showPayState(final int status) {
		// A result that arrives while the screen is finishing shows no dialog.
		if (isFinishing()) {
			return;
		}
		PayDialog payDialog = new PayDialog(context);
		payDialog.setTitle("温馨提示");
		payDialog.setSureText("确定");
		payDialog.setPayState(status);
		payDialog.setDismissListener(new OnMyDismissListener() {
			@Override
			public void onDismiss() {
				// Only success (8) closes the screen on dismiss; after processing or failure it
				// stays open so the user can retry.
				if (status == 8) {
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (wxReceive != null) {
			unregisterReceiver(wxReceive);
			wxReceive = null;
		}
		// Removes the pending five-minute reset and any queued Alipay result so that neither runs
		// after destroy.
		handler.removeCallbacksAndMessages(null);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 微信支付结果广播
	 */
	class WeiXinPayResult extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("intent.ptx.action.weixin_pay_light_result".equals(intent.getAction())) {
				// A missing errCode defaults to -1 and counts as failure; only 0 means success.
				int errCode = intent.getIntExtra("errCode", -1);
				isPaying = false;
				showPayState(errCode == 0 ? 8 : 7);
			}
		}
	}

	/**
	 * 套餐列表，选中的一行换底色
	 */
	class PackageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return packageAll.size();
		}

		@Override
		public Object getItem(int position) {
			return packageAll.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused without a holder, so both views are looked up on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pay_activity_item, parent, false);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name_pay_item);
			TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price_pay_item);
			QiFuBiPackage qiFuBiPackage = packageAll.get(position);
			tv_name.setText(qiFuBiPackage.remark);
			tv_price.setText("￥" + qiFuBiPackage.payNorribexPoint);
			// Both branches set a colour because a reused row keeps the background of the item it
			// showed before.
			if (position == choosedPosition) {
				convertView.setBackgroundColor(Color.parseColor("#f5e6cc"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			return convertView;
		}
	}
}
