/*
 * Handles the SMS-code step of phone-number registration and then signs the new account in. On
 * creation it reads the mobile number and password from the launching Intent, requests an SMS code
 * at once and starts a 60-second countdown that controls when a resend is allowed. Submitting the
 * code starts an asynchronous chain: fetch the client IP, post the registration with the typed
 * code and the verification ID returned by the SMS request, log in to the member service, log in
 * to a second service with the profile from that login, then open RegisterSuccessActivity. Each
 * step runs from the previous step's callback and reads fields (loginIP, verificationID, mobVail)
 * and the User held by UserManager that earlier steps filled. Login results are written to
 * SharedPreferences and to the local CurrentUser record.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.broadcastreceiver.FinishBroadcastReceiver;
import com.norribex.buddhaheart.connection.IPConn;
import com.norribex.buddhaheart.connection.SMSConn;
import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入短信息验证码
 * 
 */
public class ReceiveSMSCodeActivity extends Activity {

	/**
	 * Created in loginRequest; dismissed by its failure branches or by the loginPutiHeart
	 * response.
	 */
	private LoadProgressDialog progressDialog;
	private FinishBroadcastReceiver finishBr;
	/**
	 * Created in getLoginIP; dismissed when the IP lookup fails or when the registration response
	 * arrives.
	 */
	private LoadProgressDialog loadProgressDialog;
	/**
	 * Static, so the value is shared across instances; set by the IP callback and sent in both the
	 * registration and the member login.
	 */
	private static String loginIP = "";
	private Context context;
	private TextView tv_resend_code;// 发送验证码
	private TimeCount timeCount;
	/**
	 * Stays null until the SMS callback delivers it; registerRequest sends whatever value it holds
	 * at that moment.
	 */
	private String verificationID;// 验证码id
	private String mobile = "";
	private String password = "";
	private EditText et_mobVail;
	private String mobVail = "";// 要提交的验证码
	/**
	 * False while the countdown runs (every onTick resets it) and true after onFinish, so resend
	 * clicks only work once the countdown has finished.
	 */
	private boolean isCanSend = false;
	/**
	 * Cleared on the first manual resend; onTick uses it to choose how the remaining seconds are
	 * shown.
	 */
	private boolean isFirstSendCode = true;
	/**
	 * Used to post toasts, the login call and navigation from network callbacks.
	 */
	private Handler handler = new Handler();
	private CurrentUser currentUser;
	private UserDaoUtils userDaoUtils;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarCompat.setStatusBarGrayColor(this);// 设置沉浸式状态栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receivesmscode);
		// Must run before initView, which shows the mobile number and sends the first code.
		initBaseData();
		initView();
	}

	/**
	 * 初始化开始数据
	 */
	private void initBaseData() {
		context = this;
		userDaoUtils = UserDaoUtils.getInstance(context);
		// Reuses the last saved CurrentUser or starts an empty one; login later fills it and
		// loginPutiHeart saves it.
		currentUser = userDaoUtils.getLastCurrentUser();
		if (currentUser == null) {
			currentUser = new CurrentUser();
		}
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		password = intent.getStringExtra("password");
		// Unregistered in onDestroy.
		finishBr = BroadcastReceiverUtils.register(context);// 添加广播信息关闭程序
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		TextView tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
		tv_resend_code = (TextView) findViewById(R.id.tv_resend_code);

		tv_phone_number.setText(Utils.formatPhoneNumber(mobile));
		// Created before sendIdentifyCode, which calls timeCount.start().
		timeCount = new TimeCount(60000, 1000);// 构造TimeCount对象。总时长60s,间隔1s
		// 初始化进来就发送验证码
		sendIdentifyCode();
		et_mobVail = (EditText) findViewById(R.id.et_mobVail);
		tv_resend_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored during the countdown.
				if (isCanSend) {
					isFirstSendCode = false;
					sendIdentifyCode();
				}
			}
		});
	}

	/**
	 * Rejects an empty field with a toast; otherwise stores the code in mobVail and starts the IP,
	 * register and login chain.
	 */
	public void onCommit(View v) {
		if (TextUtils.isEmpty(et_mobVail.getText())) {
			ToastUtils.showShot(context, "验证码输入不能为空");
			return;
		}
		mobVail = ToastUtils.getText(et_mobVail);
		getLoginIP();// 请求注册逻辑
	}

	/***
	 * 获取登录ip
	 */
	private void getLoginIP() {
		loadProgressDialog = new LoadProgressDialog(context);
		IPConn.getIP(context, new IPConn.OnGetIPListener() {

			@Override
			public void onSuccess(String IP) {
				// Stored before registerRequest, which reads it into the request.
				loginIP = IP;
				registerRequest();
			}

			@Override
			public void onFail() {
				ToastUtils.showShot(context, "获取IP失败");
				loadProgressDialog.dismiss();
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from updating the view after the activity is gone.
		if (timeCount != null) {
			timeCount.cancel();
		}
		if (finishBr != null) {
			unregisterReceiver(finishBr);
		}
	}

	/**
	 * 发送验证码
	 */
	private void sendIdentifyCode() {
		// Each send restarts the countdown, and the resend link stays disabled until it ends.
		timeCount.start();
		SMSConn.usrSendMobileVerCodeNew(context, mobile, 1,
				new SMSConn.OnSendMobileVerCodeListener() {

					@Override
					public void mSendMobileVerCode(String result) {
						// The returned ID is paired with the typed code in the registration
						// request.
						verificationID = result;
					}
				});
	}

	/**
	 * 注册请求
	 */
	private void registerRequest() {
		// The same MD5Utils.addCode transform is applied again in loginRequest.
		String loginPwd = MD5Utils.addCode(password);
		// The Android ID is sent under the "IMEI" key.
		String androidId = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String mobileOSDesc = Utils.getMobileOSDesc();
		String versionName = Utils.getVerName(context);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("regMode", "1");
		map.put("userType", "1");
		map.put("loginName", mobile);
		map.put("loginPwd", loginPwd);
		map.put("appID", "15");
		map.put("loginIP", loginIP);
		map.put("loginWay", "a");
		map.put("mobileOSDesc", mobileOSDesc);
		map.put("OSType", "1");
		map.put("IMEI", androidId);
		map.put("version", versionName);
		map.put("verCode", mobVail);
		map.put("verificationID", verificationID);
		map.put("appStoreCode", "13");
		String json = JsonUtils.getJson(map);
		String methodName = "usrAddUser.do";
		String targetUrl = JsonUtils.getMemberUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				loadProgressDialog.dismiss();
				try {
					// A positive result is the new account's ID; -1, -2 and -5 each show a
					// message, and any other non-positive value shows nothing.
					int result = jsonObject.getInt("result");

					if (result > 0) {// 注册成功
						// For example, a result of 10234 becomes the ID string "10234".
						String norribexID = "" + result;
						User user = new User();
						user.setNorribexID(norribexID);
						// A fresh User is placed in UserManager so that loginRequest and
						// loginPutiHeart read and fill this same object.
						UserManager.getUserManager().setUser(user);
						// 回到主线程
						ToastUtils.handle(context, handler, "注册成功");
						// Posted through handler so that loginRequest, which builds a dialog, runs
						// on the handler's thread.
						handler.post(new Runnable() {

							@Override
							public void run() {
								// 发起登录请求
								loginRequest();
							}
						});

					} else {
						if (result == -1) {
							ToastUtils.handle(context, handler, "注册失败");
						} else if (result == -2) {
							ToastUtils.handle(context, handler, "手机号码已被注册");
						} else if (result == -5) {
							// 弹出提示验证码错误
							ToastUtils.handle(context, handler, "验证码输入错误");
						}
					}
				} catch (Exception e) {
					// Covers a missing "result" field or any other exception with a generic
					// failure toast.
					ToastUtils.handle(context, handler, "注册失败");
					System.out.println("注册失败：" + e.getMessage());
				}

			}
		});
	}

	/**
	 * 登录
	 */
	private void loginRequest() {
		progressDialog = new LoadProgressDialog(context);
		// The loginNameType field is derived from the mobile number by Utils.
		String loginNameType = Utils.getLoginNameType(mobile);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginName", mobile);
		map.put("loginNameType", loginNameType);
		String loginPwd = MD5Utils.addCode(password);
		map.put("loginPwd", loginPwd);
		map.put("appID", "15");
		map.put("loginIP", loginIP);
		map.put("loginWay", "a");
		map.put("OSName", Utils.getOSName(context));
		String json = JsonUtils.getJson(map);
		String methodName = "usrAddLogin.do";
		String targetUrl = JsonUtils.getMemberUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl, true);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			private String message;

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					long result = jsonObject.getLong("result");
					// Default text, shown by the -9 branch, which does not read "desc".
					message = "登录失败";
					// Any missing profile field throws into the catch below, which dismisses the
					// dialog and shows a generic failure.
					if (result > 0) {
						String norribexID = "" + result;
						// 以下得到的数据用于请求，生成用户信息
						String birthday = jsonObject.getString("birthday");
						int sex = jsonObject.getInt("sex");
						String constellation = jsonObject
								.getString("constellation");
						// Stored as ints; loginPutiHeart converts them back with
						// Utils.getNumToString.
						int constellationInt = AnalysisUtils
								.dealStringToInt(constellation);
						String animalSign = jsonObject.getString("animalSign");
						int animalSignInt = AnalysisUtils
								.dealStringToInt(animalSign);
						String birthdayType = jsonObject
								.getString("birthdayType");
						String nowCity = jsonObject.getString("nowCity");
						String nowAddr = jsonObject.getString("nowAddr");
						String realName = jsonObject.getString("realName");
						String headImg = jsonObject.getString("HeadImg");

						// This is the User set by registerRequest, now filled with the login
						// profile.
						User user = UserManager.getUserManager().getUser();
						user.setNorribexID(norribexID);
						user.setMobileTel(mobile);
						user.setBirthday(birthday);
						user.setSex(sex);
						user.setAddress(nowAddr);
						user.setUserName(realName);
						user.setHeadImg(headImg);
						user.setBirthdayType(birthdayType);
						user.setNowCity(nowCity);
						user.setConstellation(constellationInt);
						user.setNatureAnimal(animalSignInt);

						// 保存登陆成功信息
						SharedConfig sharedConfig = new SharedConfig(context);
						SharedPreferences mShared = sharedConfig.GetConfig();
						SharedPreferences.Editor mEdit = mShared.edit();
						mEdit.putString("norribexId", norribexID);
						mEdit.putBoolean("isVisitorLogin", false);
						mEdit.putString("loginName", mobile);
						mEdit.putString("password", password);
						mEdit.commit();

						// Updated in memory only here; it is persisted in loginPutiHeart's success
						// branch together with the session keys.
						currentUser.setNorribexID(norribexID);
						currentUser.setLoginName(mobile);
						currentUser.setPassword(password);
						// The progress dialog stays open; loginPutiHeart's response dismisses it.
						loginPutiHeart();
					} else if (result == 0) {
						progressDialog.dismiss();
						message = jsonObject.getString("desc");
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(context, message);
							}
						});
					} else if (result == -1) {
						progressDialog.dismiss();
						message = jsonObject.getString("desc");
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(context, message);
							}
						});
					} else if (result == -9) {
						progressDialog.dismiss();
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(context, message);
							}
						});

					}
				} catch (Exception e) {
					progressDialog.dismiss();
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showShot(context,
									"登录失败，请稍后再试");
						}
					});
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 登录菩提心系统
	 */
	private void loginPutiHeart() {
		HashMap<String, String> map = new HashMap<String, String>();
		user = UserManager.getUserManager().getUser();
		// Returns without a request when no User is held.
		if (user == null) {
			return;
		}
		map.put("NorribexID", user.getNorribexID());
		// nickName and signature are sent as empty strings.
		map.put("nickName", "");
		map.put("sex", user.getSex() + "");
		map.put("signature", "");
		map.put("birthdayType", user.getBirthdayType());
		map.put("birthday", user.getBirthday());
		map.put("constellation",
				Utils.getNumToString(user.getConstellation()));
		map.put("animalSign",
				Utils.getNumToString(user.getNatureAnimal()));
		map.put("nowCity", user.getNowCity());
		map.put("nowAddr", user.getAddress());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxUserLogin.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			private String message;

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				// Dismissed on every response; a null response then does nothing more.
				progressDialog.dismiss();
				if (jsonObject != null) {
					try {
						message = "登录失败";
						int result = jsonObject.getInt("result");
						// Here a result of 0 means success, whereas the member login uses positive
						// values.
						if (result == 0) {
							message = "登录成功";
							// 跳转至登录成功页面
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(
											context,
											RegisterSuccessActivity.class);
									startActivity(intent);
									finish();
									// Errors from saving the comment-app entry are ignored, so
									// navigation is not affected.
									try{
										CommentAppDBHelper dbHelper = CommentAppDBHelper
												.getInstance_2(context);
										if (dbHelper != null) {
											dbHelper.saveCommentAppEntiy(context);
										}
									}catch(Exception e){
									}
								}
							}, 500);

							String userLoginID = jsonObject
									.getString("userLoginID");
							String secretKey = jsonObject.getString("secretKey");
							String isVIP = jsonObject.getString("isVIP");
							user.setVip(isVIP);
							int prayMoney = jsonObject.getInt("prayMoney");
							int totalIntegral = jsonObject.getInt("totalIntegral");
							String levelAndDesignation = jsonObject
									.getString("levelAndDesignation");
							// An empty value gives grade 0 and the default designation; otherwise
							// "level|designation" is split on a literal pipe (escaped because
							// split takes a regex), so "3|abc" gives grade 3 and designation
							// "abc".
							if (Utils.isNullString(levelAndDesignation)) {
								user.setGrade(0);
								user.setDesignation("善士");
							} else {
								String[] str = levelAndDesignation.split("\\|");
								int level = Integer.parseInt(str[0]);
								String designation = str[1];
								user.setGrade(level);
								user.setDesignation(designation);
							}

							user.setUserLoginID(userLoginID);
							user.setSecretKey(secretKey);
							user.setTotalIntegral(totalIntegral);
							user.setPrayMoney(prayMoney);
							// 保存userLoginID和secretKey,登陆状态
							SharedConfig sharedConfig = new SharedConfig(context);
							SharedPreferences mShared = sharedConfig.GetConfig();
							SharedPreferences.Editor mEdit = mShared.edit();
							// The session keys and the isLogin flag are stored next to the
							// credentials saved in loginRequest.
							mEdit.putString("userLoginID", userLoginID);
							mEdit.putString("secretKey", secretKey);
							mEdit.putBoolean("isLogin", true);
							mEdit.commit();

							currentUser.setUserLoginID(userLoginID);
							currentUser.setSecretKey(secretKey);
							currentUser.setLoginState(1);
							// Persists the record under the account's NorribexID.
							userDaoUtils.saveCurrentUser(currentUser,
									user.getNorribexID());
						}
						// Shows "登录成功" on result 0 and the default failure text for any other
						// result.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(context, message);
							}
						});
					} catch (JSONException e) {
						// Shows whatever message was set before the parse failed.
						handler.post(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showShot(context, message);
							}
						});
						System.out.println("登录菩提心系统出错：" + e.getMessage());
						e.printStackTrace();
					}
				}
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	public class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Turns the countdown label into a resend prompt and enables resending.
			tv_resend_code.setText("收不到短信验证码,点击重新发送");
			isCanSend = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The first countdown shows whole seconds left, e.g. 59,500 ms shows 59; after a
			// resend one second is subtracted, so the same tick shows 58.
			if (isFirstSendCode) {
				tv_resend_code.setText("接收短信大约需要"
						+ millisUntilFinished / 1000 + "秒");
			} else {
				tv_resend_code.setText("接收短信大约需要"
						+ (millisUntilFinished / 1000 - 1) + "秒");
			}
			isCanSend = false;
		}
	}

}
