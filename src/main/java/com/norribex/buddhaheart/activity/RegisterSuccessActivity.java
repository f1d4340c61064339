/*
 * Follows a successful registration and takes an optional recommender code. With an empty field,
 * onSure goes straight to ImproveUserInfoActivity. Otherwise addPromCode sends the code together
 * with the user's norribexID, and the screen moves on only when the server returns 0. context and
 * user come from BaseActivity.
 */
package com.norribex.buddhaheart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity {
	private EditText et_recommender;//输入的推荐人
	private String appPromCode;//推荐人代码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarGrayColor(this);
		setContentView(R.layout.register_success);
		et_recommender = (EditText)findViewById(R.id.et_recommender);
	}
	public void onSure(View v){//确定
		if(TextUtils.isEmpty(et_recommender.getText())){
			gotoImproveActivity();
		}else{
			appPromCode = ToastUtils.getText(et_recommender);
			addPromCode();
		}
	}
	//跳转到完善个人信息
	private void gotoImproveActivity(){
		Intent intent = new Intent(context,ImproveUserInfoActivity.class);
		startActivity(intent);
		// This screen is finished after the next one starts, so Back does not return to it.
		finish();
	}
	/**
	 * 填写推荐人
	 */
	private void addPromCode(){
		// Without a user nothing is sent and the screen stays open, with no message.
		if(user==null)return;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appID", "15");
		map.put("norribexID", user.getNorribexID());
		map.put("appPromCode", appPromCode);
		String json = JsonUtils.getJson(map);
		String methodName = "usrAddPromUserByNewCode.do";
		String targetUrl =JsonUtils.getMemberUrl(methodName, json);
		MyHttpClient client = new MyHttpClient(context);
		client.get(targetUrl, new MyHttpClient.JsonHttpResponse() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					// Only 0 moves on and -1 shows a toast; other codes leave the user on this
					// screen silently, and parse errors are only logged.
					if(result==0){
						gotoImproveActivity();
					}else if(result==-1){
						ToastUtils.showShot(context, "操作失败！");
					}
				} catch (Exception e) {
					System.out.println("添加推荐人出错："+e.getMessage());
				}
			}
		});
	}
}
