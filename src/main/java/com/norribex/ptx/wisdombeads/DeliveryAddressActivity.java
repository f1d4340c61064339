/*
 * Form for editing the recipient name, address and mobile number of an order, prefilled from the
 * launching intent's extras. Pressing the button validates the fields in order and, if all pass,
 * posts them with the order id as one JSON string under the "params" key. A result of 0 shows a
 * success toast and closes the screen; -1 or a parse error shows a failure toast. The back key
 * press is consumed in onKeyDown, so this code finishes the screen only on success.
 */
package com.norribex.ptx.wisdombeads;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.VerifyUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class DeliveryAddressActivity extends BaseActivity{
	private Button	delivery_bt;
	private EditText	delivery_name,delivery_address,delivery_phone;
	/**
	 * Defaults to 0 when the intent has no orderMstID extra, and that 0 is sent to the server as
	 * is.
	 */
	private int orderMstID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarGrayColor(this);
		setContentView(R.layout.activity_delivery_address);
		initView();
	}
	private void initView() {
		delivery_bt		 = (Button) findViewById(R.id.delivery_bt);
		
		delivery_name    = (EditText) findViewById(R.id.delivery_name);
		delivery_address = (EditText) findViewById(R.id.delivery_address);
		delivery_phone   = (EditText) findViewById(R.id.delivery_phone);
		
		Intent intent = getIntent();
		orderMstID     = intent.getIntExtra("orderMstID", 0);
		String addr    = intent.getStringExtra("addr");
		String purchaserName = intent.getStringExtra("purchaserName");
		String mobile   = intent.getStringExtra("mobile");
			
		delivery_name.setText(purchaserName);
		delivery_address.setText(addr);
		delivery_phone.setText(mobile);
		
		delivery_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isData();
			}
		});
	}
	
	private void isData() {
		String send_name = delivery_name.getText().toString();
		String send_address = delivery_address.getText().toString();
		String send_phone = delivery_phone.getText().toString();

		// Checks stop at the first problem and show one toast; whitespace-only input is not empty
		// here and passes the first three checks.
		if ("".equals(send_name)) {
			ToastUtils.showLong(this, "请输入收货人姓名");
		} else if ("".equals(send_address)) {
			ToastUtils.showLong(this, "请输入收货人地址");
		} else if ("".equals(send_phone)) {
			ToastUtils.showLong(this, "请输入收货人手机号码");
		} else if (!VerifyUtils.phoneIsOk(send_phone)) {
			ToastUtils.showLong(this, "手机号格式不正确");
		}else {
			bllUptOrderPurchaseInfo();
		}
	}
	
	/**
	 * Re-reads the fields instead of taking them from isData; the values are the same because
	 * nothing runs between the two reads.
	 */
	private void bllUptOrderPurchaseInfo() {
		String name = delivery_name.getText().toString();
		String address = delivery_address.getText().toString();
		String phone = delivery_phone.getText().toString();
		
		HashMap<String,String> map = new HashMap<String,String>();
		// Every value is sent as a string, for example order 57 becomes "57".
		map.put("orderMstID", orderMstID + "");
		map.put("purchaserName", name);
		map.put("addr", address);
		map.put("mobile", phone + "");
		
		
		AsyncHttpClient client = new AsyncHttpClient();
		String targetUrl = "http://a.shop.example:9001/bllUptOrderPurchaseInfo.do";
		String json = JsonUtils.getJSONObject(map);
		// The whole map travels as a single form field named params that holds the JSON text.
		RequestParams params = new RequestParams("params", json);
		client.post(targetUrl, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A missing or non-integer result throws and lands in the catch; results other
					// than 0 and -1 show nothing and keep the screen open.
					int result = response.getInt("result");
					if (result == 0) {
						ToastUtils.showShot(context, "提交成功");
						finish();
					}else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (Exception e) {
					System.out.println("点灯支付订单前置接口出错："+e.getMessage());
					ToastUtils.showShot(context, "操作失败");
				}

				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
