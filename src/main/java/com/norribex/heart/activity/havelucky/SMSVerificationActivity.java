/*
 * Confirms a community transfer or dissolution with an SMS code before sending the matching
 * request. initView reads the group, the new owner, the phone number and the operation type from
 * the launching intent. Tapping the code view asks SMSConn for a code and starts a 60-second
 * countdown that blocks resends. onDetermine checks the typed code through SMSConn and, only on
 * success, calls ptxTransferGroup or ptxDissolutitonGroup, which report each result code by toast
 * or close the screen. The verification ID returned by the send callback links sending to
 * checking, so a code has to be sent before confirming.
 */
package com.norribex.heart.activity.havelucky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.connection.SMSConn;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 * 短信验证(转让社区，解散社区)
 */
public class SMSVerificationActivity extends BaseActivity {

	private Context context;
	private String groupID;
	private String newProprieter;
	/**
	 * Read in initView from the "type" extra, defaulting to 0; a code is sent only for 0 or 1,
	 * while onDetermine treats any value other than 0 as dissolution.
	 */
	private int type;// 0转让，1解散
	private TextView edit_phone;
	private TextView code;
	/**
	 * Cleared on every countdown tick and set again when the countdown ends, so taps on the code
	 * view do nothing while the timer runs.
	 */
	private boolean isCanSend = true;
	private boolean isFirstSendCode = true;
	private TimeCount timeCount;
	private String mobile;
	/**
	 * Filled asynchronously by the send callback and passed to the verification check in
	 * onDetermine; each new send replaces the earlier ID.
	 */
	private String mVerificationID;
	private EditText edit_code;
	/**
	 * Turned off when a request returns -9, after which onDetermine skips the code check and runs
	 * the operation directly.
	 */
	private boolean isNeedSMSVertify = true;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_smsverification);
		context = this;
		initView();
	}

	private void initView() {
		// 60,000 ms in 1,000 ms steps gives about sixty ticks, one label update per second.
		timeCount = new TimeCount(60 * 1000, 1000);
		code = (TextView) findViewById(R.id.sms_verification_code);
		edit_code = (EditText) findViewById(R.id.sms_verification_edit_code);
		edit_phone = (TextView) findViewById(R.id.sms_verification_edit_phone);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		newProprieter = intent.getStringExtra("mNorribexID");
		groupID = intent.getStringExtra("groupID");
		mobile = intent.getStringExtra("mobile");
		if (mobile != null) {
			// Keeps the first three characters and everything from the eighth on, hiding four
			// middle digits; for an 11-digit number, 12345678901 becomes 123****8901.
			String mobiles = mobile.substring(0, 3) + "****"
					+ mobile.substring(7, mobile.length());
			edit_phone.setText(mobiles);
		}
		code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCanSend) {
					isFirstSendCode = false;
					if (type == 0) {// 转让时，发送短信
						// Transfer sends with 4 and dissolution with 5; the ID handed back to the
						// listener is kept for the later check.
						SMSConn.usrSendMobileVerCodeNew(context, mobile, 4,
								new SMSConn.OnSendMobileVerCodeListener() {

									@Override
									public void mSendMobileVerCode(
											String mVERID) {
										mVerificationID = mVERID;
									}
								});
					} else if (type == 1) {// 解散时，发送短信
						SMSConn.usrSendMobileVerCodeNew(context, mobile, 5,
								new SMSConn.OnSendMobileVerCodeListener() {

									@Override
									public void mSendMobileVerCode(
											String mVERID) {
											mVerificationID=mVERID;
									}
								});
					}
					// The timer starts as soon as the request is issued, without waiting for the
					// send callback.
					timeCount.start();
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from writing to the code view after the screen is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}

	public void OnBack(View v) {
		finish();
	}

	/**
	 * 验证码验证
	 * 
	 * @param v
	 */
	public void onDetermine(View v) {
		// A blank entry only shows a toast; otherwise the operation runs only from the check's
		// onSuccess callback, so the screen stays open unless that callback fires.
		if (isNeedSMSVertify) {
			String data = edit_code.getText().toString().trim();
			if (StringUtils.isNull(data)) {
				ToastUtils.showLong(context, "请输入短信验证码！");
			} else {
				SMSConn.usrJudgeVerificationCode(context, mobile,
						mVerificationID, data, new SMSConn.OnVerificationCodeListener() {

							@Override
							public void onSuccess() {
								if (type == 0) {// 转让
									ptxTransferGroup();
								} else {// 解散
									ptxDissolutitonGroup();
								}
							}
						});
			}
		} else {
			if (type == 0) {// 转让
				ptxTransferGroup();
			} else {// 解散
				ptxDissolutitonGroup();
			}
		}

	}

	/**
	 * 转让社区
	 */
	private void ptxTransferGroup() {
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("userLoginID", userLoginID);
		hashMap.put("groupID", groupID);
		// The old owner is the logged-in user from BaseActivity, and the new owner is the ID
		// passed in by the launching intent.
		hashMap.put("oldProprieter", user.getNorribexID());
		hashMap.put("newProprieter", newProprieter);
		String json = JsonUtils.getJson(hashMap);
		String callBackName = "ptxTransferGroup.do";
		String url = JsonUtils.getPtxUrl(callBackName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Result 0 sends two finish broadcasts and closes the screen; -1 to -4 each
					// show a toast naming the failure; -9 disables the SMS check and hands off to
					// GotoUtils.popReLogin; any other value does nothing. A missing "result" key
					// lands in the catch and is only printed.
					int result = response.getInt("result");
					if (result == 0) {
						Intent intent = new Intent(
								"intent.action.finish_group_article");
						sendBroadcast(intent);
						Intent intent1 = new Intent(
								"intent.action.finish_turn");
						sendBroadcast(intent1);
						finish();
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败！");
					} else if (result == -2) {
						ToastUtils.showShot(context, "不是社长本人，不能转让！");
					} else if (result == -3) {
						ToastUtils.showShot(context, "接受人已经是其他社区社长！");
					} else if (result == -4) {
						ToastUtils.showShot(context, "接收人不是管理员或顾问！");
					} else if (result == -9) {
						isNeedSMSVertify = false;
						GotoUtils.popReLogin(context, handler);
					}
				} catch (Exception e) {
					System.out.println("转让社区出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			};
		});
	}

	/**
	 * 社区解散
	 */
	private void ptxDissolutitonGroup() {
		HashMap<String, String> hashMap = new HashMap<>();
		String userLoginID = MyUtils.getUserLoginID(context);
		hashMap.put("userLoginID", userLoginID);
		hashMap.put("groupID", groupID);
		hashMap.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(hashMap);
		String callBackName = "ptxDissolutitonGroup.do";
		String url = JsonUtils.getPtxUrl(callBackName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Result 0 shows a success toast, sends one finish broadcast and closes; -1
					// and -2 show toasts; -9 behaves as in the transfer request; other values do
					// nothing.
					int result = response.getInt("result");
					if (result == 0) {
						ToastUtils.showShot(context, "社区成功解散！");
						Intent intent = new Intent(
								"intent.action.finish_group_article");
						sendBroadcast(intent);
						finish();
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败！");
					} else if (result == -2) {
						ToastUtils.showShot(context, "不是社长本人，不能解散！");
					} else if (result == -9) {
						isNeedSMSVertify = false;
						GotoUtils.popReLogin(context, handler);
					}
				} catch (Exception e) {
					System.out.println("社区解散操作出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			};
		});
	}

	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			code.setText("重新发送");
			isCanSend = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The label shows whole seconds by integer division; at 42,300 ms left the first
			// branch reads 42 and the second 41.
			if (isFirstSendCode) {
				code.setText("剩下" + millisUntilFinished / 1000 + "秒");
			} else {// 第二次发送验证时
				code.setText("剩下" + (millisUntilFinished / 1000 - 1) + "秒");
			}
			isCanSend = false;
		}
	}

}
