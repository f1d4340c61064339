/*
 * Runs password recovery in three chained requests. On open, the screen loads an image captcha and
 * keeps the JSESSIONID the server returns with it. onSure checks the account and the typed code,
 * then sends the code together with that JSESSIONID. If the check passes, getFindMethod looks up
 * the mobile number bound to the account and opens PhoneOrEmailFindPwdActivity with it. queryParm,
 * imageCode and JSESSIONID are shared between these steps through fields.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class FindPasswordActivity extends Activity {
	
	private Context context;
	private AsyncHttpClient client;
	private EditText et_user_flag,et_mobVail;
	private ImageView iv_code;
	private String queryParm;
	private String imageCode;
	private String JSESSIONID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarCompat.setStatusBarGrayColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword);
		context = this;
		client = new AsyncHttpClient();
		et_user_flag = (EditText) findViewById(R.id.et_user_flag);
		et_mobVail = (EditText) findViewById(R.id.et_mobVail_findpassword);
		iv_code = (ImageView) findViewById(R.id.iv_identify_code);
		
		// Loads a captcha straight away so one is on screen before the user presses next.
		getImageCode();
	}
	
	/** 返回 */
	public void onBack(View view){
		finish();
	}
	
	/** 下一步 */
	public void onSure(View view){
		if(TextUtils.isEmpty(et_user_flag.getText())){
			ToastUtils.showShot(context, "账号输入不能为空");
			return;
		}
		String account = ToastUtils.getText(et_user_flag);
		// An empty type means the account matches no accepted login format.
		String accountType = Utils.getLoginNameType(account);
		if(StringUtils.isNull(accountType)) {
			ToastUtils.showShot(context, "非法的账号格式，请重新输入账号！");
			return;
		}
		if(TextUtils.isEmpty(et_mobVail.getText())){
			ToastUtils.showShot(context, "验证码输入不能为空");
			return;
		}
		// The spaces-free account is saved for getFindMethod, which runs only after the captcha
		// check passes.
		queryParm = account.replaceAll(" ", "");
		imageCode = ToastUtils.getText(et_mobVail);
		verificationCode();
	}
	
	/** 刷新图片验证码 */
	public void onNext(View v) {
		getImageCode();
	}
	
	//先获取找回密码的图片验证码
	private void getImageCode(){
		HashMap<String,String> map = new HashMap<String, String>();
		// On the first call from onCreate, queryParm has not been set yet; later refreshes send
		// the last account submitted.
		map.put("queryParm", queryParm);
	    String json = JsonUtils.getJson(map);
	    String methodName= "usrGetPicVerificationCode.do";
		String url = JsonUtils.getMemberUrl(methodName, json);
		client.get(url, new JsonHttpResponseHandler(){
			private String img;
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result== 0){
						img = response.getString("img");
						// Saved so that verificationCode checks the typed code against this
						// particular image.
						JSESSIONID = response.getString("JSESSIONID");
						Bitmap bitmap = stringtoBitmap(img);
						iv_code.setImageBitmap(bitmap);
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	//再验证图片验证码
	private void verificationCode(){
		HashMap<String,String>map = new HashMap<String, String>();
		// If the captcha request never succeeded, JSESSIONID is still null here.
		map.put("JSESSIONID", JSESSIONID);
		map.put("code", imageCode);
		String json = JsonUtils.getJson(map);
		 String methodName= "usrPicVerificationCode.do";
			String url = JsonUtils.getMemberUrl(methodName, json);
			client.get(url, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						int result = response.getInt("result");
						if(result==0){
							//开始找回密码
					        getFindMethod();
						} else if(result == -1){
							ToastUtils.showShot(context, "操作失败！");
						} else if(result == -2){
							ToastUtils.showShot(context, "已经验证过！");
							// For -2 and -3 a fresh image is loaded so a new code must be typed;
							// -1 keeps the current image.
							getImageCode();
						} else if(result == -3){
							ToastUtils.showShot(context, "验证码错误！");
							getImageCode();
						}
					} catch (Exception e) {
					}
				}
			});
	}
	
	public Bitmap stringtoBitmap(String string){
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
                byte[] bitmapArray;
                // The img field is treated as Base64 image bytes. If decoding fails, null is
                // returned and setImageBitmap(null) leaves the view empty.
                bitmapArray = Base64.decode(string, android.util.Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
                e.printStackTrace();
        }
        return bitmap;
	}
	
	/**
	 * 发送获取找回密码的方式
	 */
	private void getFindMethod() {
		// The type is worked out again from the stripped account and also chooses the -99 message.
		String queryParmType = Utils.getLoginNameType(queryParm);
		HashMap<String,String>map = new HashMap<String, String>();
		map.put("queryParm", queryParm);
		map.put("queryParmType", queryParmType);
		String json = JsonUtils.getJson(map);
        String methodName = "usrGetMobileByCondition.do";
		String url = JsonUtils.getMemberUrl(methodName, json);
		client.get(url, new JsonHttpResponseHandler() {
			private String mobile;
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == 0) {
						mobile = response.getString("mobile");
						// A found account without a bound mobile cannot continue.
						if (StringUtils.isNull(mobile)) {
							ToastUtils.showShot(context,"您还没有绑定手机，请联系客服！");
						} else {
							// 进入找回密码界面
							Intent intent = new Intent(context,PhoneOrEmailFindPwdActivity.class);
							// findType 1 marks the mobile route for the next screen.
							intent.putExtra("findType", 1);
							intent.putExtra("mobile", mobile);
							startActivity(intent);
						}
					} else if(result == -1) {
						ToastUtils.showShot(context, "操作失败，请稍后重试");
					} else if(result == -2){
						//不提示
					} else if(result == -99) {
						String tips = "您输入的账号不存在！";
						// The message matches the detected account type, with a generic message
						// when the type is none of "1", "2" or "3".
						if("1".equals(queryParmType)) {
							tips = "您输入的怀恩ID不存在！";
						} else if("2".equals(queryParmType)){
							tips = "您输入的手机号码尚未注册！";
						} else if("3".equals(queryParmType)) {
							tips = "您输入的邮箱尚未注册！";
						}
						ToastUtils.showShot(context, tips);
					}
				} catch (Exception e) {
					System.out.println("获取找回密码方式出错："+e.getMessage());
				}
			}
			// A network failure only reaches the default handler, so the user sees no message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}	
}
