/*
 * Introduces community creation and lets the user continue only while the server reports remaining
 * creation quota. Each onResume posts the user's ID to msgGetRemainGroupQty, whose reply sets
 * isButton and restyles the button through setBt. The click handler then either opens
 * EstablishCommunityActivity or shows a limit toast, and a second entry opens
 * ExplainCommunityActivity with isExplain set to 1.
 */
package com.norribex.heart.activity.havelucky;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建社区介绍界面
 * @File: EstablishFrontActivity.java 
 * @Package com.norribex.heart.activity.havelucky 
 */
public class EstablishFrontActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout understand_establish;
	/**
	 * True only after a reply with result 0 and a positive remainQty; it starts false, so a tap
	 * before any reply shows the limit message.
	 */
	private boolean isButton = false;
	private Button bt_establish;
	private ImageView iv_establish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarGrayColor(this);
		setContentView(R.layout.activity_establish_front);
		initView();
	}
	
	@Override
	protected void onResume() {
		// Refreshed on every resume so the quota is current after returning from other screens,
		// such as the explanation page.
		super.onResume();
		msgGetRemainGroupQty();
	}

	private void initView() {
		bt_establish = (Button) findViewById(R.id.bt_establish_front);
		understand_establish = (LinearLayout) findViewById(R.id.understand_establish_front);
		iv_establish = (ImageView) findViewById(R.id.iv_establish_front);
		
		bt_establish.setOnClickListener(this);
		understand_establish.setOnClickListener(this);
		ImageLoader.getInstance().displayImage("http://files.example/img/cjym.gif", iv_establish);
	}

	public void onBack(View v) {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.understand_establish_front:
			Intent intent = new Intent(this, ExplainCommunityActivity.class);
			intent.putExtra("isExplain", 1);//1代表“创建前需要了解”
			startActivity(intent);
			break;
		case R.id.bt_establish_front:
			//有可创建数量时或可创建社区数量达到上限时
			if(isButton){
				Intent intent2 = new Intent(this,EstablishCommunityActivity.class);
				startActivity(intent2);
				// This screen is closed once creation starts, so going back from the creation
				// screen skips it.
				finish();
			}else{
				ToastUtils.showLong(this, "您创建的社区数量已达到上限");
			}
			break;
		default:
			break;
		}
	}
	//更改按钮的样式
	private void setBt(){
		// Only the look changes here; whether a tap proceeds is decided by isButton in onClick.
		if(isButton){	//还有可创建数量时
			bt_establish.setTextColor(Color.parseColor("#ffffff"));
			bt_establish.setText("确定，创建社区");
			bt_establish.setBackgroundResource(R.drawable.login_press_selector);
		}else{ //可创建数量达到上限时
			bt_establish.setTextColor(Color.parseColor("#aaaaaa"));
			bt_establish.setText("可创建社区数量达到上限");
			bt_establish.setBackgroundResource(R.drawable.login_press_selector_gray);
		}
	}
	
	// ********** 获取剩余可创建社区数量 **********
	public void msgGetRemainGroupQty() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		
		String json = JsonUtils.getJSONObject(map);
		String targetUrl = "http://api.example:9001/msgGetRemainGroupQty.do";
		AsyncHttpClient client = new AsyncHttpClient();
		// The JSON map is sent as one form field named "params" in a POST body.
		RequestParams params = new RequestParams("params", json);
		client.post(targetUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("获取剩余的可创建社区数量"+response);
				try {
					int result = response.getInt("result");
					if (result == 0) {
						int remainQty = response.getInt("remainQty");//剩余可创建社区数量
						// A remainQty of 2 enables creation; 0 or a negative number disables it.
						if(remainQty>0){
							isButton = true;
						}else{
							isButton = false;
						}
						setBt();
					} else if (result == -1) {
						ToastUtils.showLong(context, "操作失败");
					}
				} catch (JSONException e) {
					System.out.println("创建社区群组出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
