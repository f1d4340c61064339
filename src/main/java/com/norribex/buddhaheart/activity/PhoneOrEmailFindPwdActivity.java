/*
 * Resets a password using a code sent to a phone (findType 1) or an email address (findType 2),
 * both taken from the "mobile" extra. onSendCode makes the first code request, and later requests
 * go through the resend text, which accepts taps only after the 60-second TimeCount has finished.
 * sendIdentifyCode starts the countdown and stores the verificationID returned by the SMS
 * callback. onNext checks the code and the 6–16 character password, then getFindPassword sends
 * them with verificationID and opens the login screen 300 ms after success.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.SMSConn;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhoneOrEmailFindPwdActivity extends Activity {

	private TextView tv_resend_code;
	private EditText et_pass_word;
	private EditText et_mobVail_findCode;
	private ImageView iv_change_visable;
	/**
	 * Set false on every countdown tick and true when the countdown finishes; the resend listener
	 * checks it.
	 */
	private boolean isCanSend=false;//是否可以点击发送验证码，默认false
	private TimeCount timeCount;
	/**
	 * Also changes the countdown text: the first send shows the full seconds left, and later sends
	 * show one second less.
	 */
	private boolean isFirstSendCode=true; //判断是否是第一次发验证吗
	private boolean passwordVisable=false;
	private Context context;
	private CustomProgressDialog progressDialog;
	private String mobile="";
	private String newPwd="";
	private String mobVail="";
	private Handler handler=new Handler();
	/**
	 * Stays empty until the send callback supplies it; the reset request sends whatever value it
	 * holds.
	 */
	private String verificationID="";
	/**
	 * 1 is phone and 2 is email. Any other value, including the default 0, leaves the labels and
	 * "uptWay" unset.
	 */
	private int findType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag and status bar colour are applied before super.onCreate.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarCompat.setStatusBarGrayColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneoremail_findpsd);
		context=this;
		initView();
	}

	private void initView() {
		Intent intent=getIntent();
		findType=intent.getIntExtra("findType", 0);
		mobile=intent.getStringExtra("mobile");
		
		TextView tv_find_type=(TextView) findViewById(R.id.tv_find_type);
		TextView tv_find_type_text=(TextView) findViewById(R.id.tv_find_type_text);
		TextView tv_phone_num_findcode=(TextView) findViewById(R.id.tv_phone_num_findcode);
		tv_resend_code=(TextView) findViewById(R.id.tv_resend_code_findCode);
		et_pass_word=(EditText) findViewById(R.id.et_pass_word_find);
		et_mobVail_findCode=(EditText) findViewById(R.id.et_mobVail_findCode);
		iv_change_visable=(ImageView) findViewById(R.id.iv_change_visable_find);
		switch (findType) {
		case 1:
			tv_find_type.setText("使用手机找回密码");
			tv_find_type_text.setText("手机号");
			tv_phone_num_findcode.setText(Utils.formatPhoneNumber(mobile));
			break;
		case 2:
			tv_find_type.setText("使用邮箱找回密码");
			tv_find_type_text.setText("邮箱");
			tv_phone_num_findcode.setText(mobile);
			break;

		default:
			break;
		}
		
		// 60000 ms in total with a tick every 1000 ms, so the text counts down for about a minute
		// before resend is allowed.
		timeCount=new TimeCount(60000, 1000);//构造CountDownTimer对象
		tv_resend_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while the countdown runs, because isCanSend is only true after
				// onFinish.
				if(isCanSend){//如果能发送验证码就执行下面
					isFirstSendCode=false;//不在是第一次发送验证码了
					sendIdentifyCode();
				}
			}
		});
	}
	
	
	public void onBack(View v){
		finish();
	}
	
	//发送验证码
	public void onSendCode(View v){
		// Only the first tap does anything; every later send goes through tv_resend_code after the
		// countdown.
		if (isFirstSendCode) {
			isFirstSendCode=false;
			if(findType==1){ //发送验证码给手机
				sendIdentifyCode();
			}else if (findType==2) { //发送验证码给邮箱
				System.out.println("发送验证码给邮箱");
			}
			
		}
	}
	
	//下一步
	public void onNext(View v){
		if (TextUtils.isEmpty(et_mobVail_findCode.getText())) {
			ToastUtils.showShot(context, "验证码输入不能为空");
		}else {
			mobVail=ToastUtils.getText(et_mobVail_findCode);
			if (TextUtils.isEmpty(et_pass_word.getText())) {
				ToastUtils.showShot(context, "新密码输入不能为空");
			}else {
				newPwd=ToastUtils.getText(et_pass_word);
				// Lengths from 6 to 16 pass: "abc12" (5) and a 17-character entry are rejected,
				// while "abc123" (6) is accepted.
				if (newPwd.length()<6||newPwd.length()>16) {
					ToastUtils.showShot(context, "密码在6-16位之间");
				}else {
					onUpdatePasswordRequest(); //修改
				}
			}
		}
		
	}
	//显示密码
	public void onChangePassword(View v){
		// Switches between showing and masking the password and swaps the icon to match, then puts
		// the cursor after the last character.
		passwordVisable=!passwordVisable;
		if (passwordVisable) {
			iv_change_visable.setImageResource(R.drawable.password_visable);
			et_pass_word.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else {
			iv_change_visable.setImageResource(R.drawable.password_gone);
			et_pass_word.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		ToastUtils.setSelectEnd(et_pass_word);
		if (!TextUtils.isEmpty(et_pass_word.getText())) {
			String passward=ToastUtils.getText(et_pass_word);
			et_pass_word.setSelection(passward.length());
		}
	}
	/** 计时器 */
	public class TimeCount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to {@link #start()} until the
		 *            countdown is done and {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive {@link #onTick(long)} callbacks.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 第一个参数表示总时间，第二个参数表示间隔时间。

		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Example: at 59000 ms left, the first send shows 59 seconds and a resend shows 58.
			if (isFirstSendCode) {
				tv_resend_code.setText("接收短信大约需要" + millisUntilFinished / 1000 + "秒");
			}else {
				tv_resend_code.setText("接收短信大约需要" + (millisUntilFinished / 1000 - 1) + "秒");
			}
			// Reset on every tick, so no resend is possible while the countdown is running.
			isCanSend=false;
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			tv_resend_code.setText("收不到短信验证码,点击重新发送");
			isCanSend=true;
		}
	}

	/** 发送验证码 */
	private void sendIdentifyCode() {
		// The countdown starts before the request is made and runs whatever the request's outcome.
		timeCount.start(); // 开始倒计时
		SMSConn.usrSendMobileVerCodeNew(context, mobile, 2, new SMSConn.OnSendMobileVerCodeListener() {
			@Override
			public void mSendMobileVerCode(String verificationID) {
				PhoneOrEmailFindPwdActivity.this.verificationID=verificationID;
			}
		});
	}
	
	//找回密码更新
	private void onUpdatePasswordRequest() {
		getFindPassword();
	}
	
	private void getFindPassword(){
		// The new password goes through MD5Utils.addCode before it is sent; the raw text is not
		// put into the map.
		String loginPwd=MD5Utils.addCode(newPwd);
		progressDialog=new CustomProgressDialog(context);
		progressDialog.show();
		HashMap<String, String> map=new HashMap<String, String>();
		// "uptWay" is "M" for phone and "E" for email, while the "mobile" key carries the phone
		// number or the email address.
		if(findType==1){
			map.put("uptWay", "M");
		}else if (findType==2) {
			map.put("uptWay", "E");
		};
		map.put("mobile", mobile);
		map.put("verificationID", verificationID);
		map.put("verCode", mobVail);
		map.put("newPwd", loginPwd);
		String json=JsonUtils.getJson(map);
		String methodName="uptUserPwdByOtherWay.do";
		String targetUrl=JsonUtils.getMemberUrl(methodName, json);
		AsyncHttpClient client=new AsyncHttpClient();
		// The JSON parameters are carried inside the GET URL built by getMemberUrl.
		client.get(targetUrl, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Dismissed before the result is parsed, so the spinner also closes when
					// parsing throws.
					progressDialog.dismiss();
					int result=response.getInt("result");
					// Result 0 opens the login screen after 300 ms and closes this one; -1 shows
					// "operation failed" and -3 shows "wrong code".
					if (result==0) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent intent=new Intent(context,LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}, 300);
					}else if (result==-1) {
						ToastUtils.handle(context, handler, "操作失败");
					}else if (result==-2) {
					}else if (result==-3) {
						ToastUtils.handle(context, handler, "验证码错误");
					}
				} catch (Exception e) {
					System.out.println("找回密码："+e.getMessage());
				}
			}

			// Both failure overloads close the dialog and show the same network-error toast,
			// whether the error body came back as JSON or as plain text.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				progressDialog.dismiss();
				ToastUtils.handle(context, handler, "网络错误，请稍后重试");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				progressDialog.dismiss();
				ToastUtils.handle(context, handler, "网络错误，请稍后重试");
			}
			
		});
	}

}
