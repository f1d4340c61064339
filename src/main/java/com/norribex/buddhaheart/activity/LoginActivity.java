/*
 * Sign-in screen that prefills the last stored login name and offers register, forgot-password and
 * visitor sign-in. The login button runs validation, then an IP lookup, then the login request, in
 * that order, and the request needs the IP from IPConn. lastCurrentUser is handed to LoginConn. On
 * success it forwards a launch URI to SkipActivity, syncs data for accounts with a bound mobile,
 * or sends the user to bind one, then stores comments. The broadcast receiver registered in
 * onCreate and the progress dialog are released in onDestroy.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.buddhaheart.broadcastreceiver.FinishBroadcastReceiver;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.IPConn;
import com.norribex.buddhaheart.connection.LoginConn;
import com.norribex.buddhaheart.connection.PtxConn;
import com.norribex.buddhaheart.connection.UserConn;
import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.temp.SkipActivity;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginActivity extends Activity {
	private Context context;
	private EditText et_username;
	private EditText et_pass_word;
	private String loginName = "";
	private String password = "";
	private LoadProgressDialog progressDialog;
	private UserDaoUtils userDaoUtils;
	private CurrentUser lastCurrentUser;
	private IWXAPI api;
	/**
	 * Cleared and nulled in onDestroy so no queued callbacks run after the page is gone.
	 */
	private Handler handler =new Handler();
	/**弹出关闭登录*/
	private FinishBroadcastReceiver finishBr;
	
	private TextView tv_visitor_login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarCompat.setStatusBarGrayColor(LoginActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		
		initView();

		// The returned receiver is kept so onDestroy can unregister it.
		finishBr = BroadcastReceiverUtils.register(context);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		//注册
		TextView tv_register = (TextView)findViewById(R.id.tv_register);
		//忘记密码
		TextView tv_forget_psd = (TextView)findViewById(R.id.tv_forget_psd);
		//游客登录
		tv_visitor_login = (TextView)findViewById(R.id.tv_visitor_login);
		
		//注册
		tv_register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,RegisterActivity.class);
				startActivity(intent);
				
			}
		});
		
		//忘记密码
		tv_forget_psd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,FindPasswordActivity.class);
				startActivity(intent);
				
			}
		});
		
		//游客登录
		tv_visitor_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Visitor sign-in needs a network; when offline it only shows the no-network
				// toast.
				if (ConnUtils.isHasNet(context)) {
					UserConn.usrVistorLogin(context);
				}else {
					ToastUtils.showShotNoInet(context);
				}
			}
		});
		
		et_username = (EditText)findViewById(R.id.et_username);
		et_pass_word = (EditText)findViewById(R.id.et_pass_word);
		//自动填写曾今登录过的用户名
		userDaoUtils = UserDaoUtils.getInstance(context);
		lastCurrentUser = userDaoUtils.getLastCurrentUser();
		// With no stored user the field stays empty and an empty CurrentUser is made, so
		// loginRequest always passes a non-null user to LoginConn.
		if (lastCurrentUser != null) {
			if (lastCurrentUser.getLoginName() != null) {
				loginName = lastCurrentUser.getLoginName();
			}
		}else {
			lastCurrentUser = new CurrentUser();
		}
		//设置用户名具有默认输入能力
		et_username.setText(loginName);
		//将光标移动到当前位置
		Editable etext = et_username.getText();
		// Puts the cursor after the prefilled name; for an empty name it sits at 0.
		Selection.setSelection(etext, loginName.length());
		
		//是否显示游客登录
		SharedPreferences configSp = new SharedConfig(this).GetConfig();
		// Visitor sign-in is shown unless the stored config sets isShowVisitorLogin to false; a
		// missing key counts as true.
		boolean isShowVisitorLogin = configSp.getBoolean("isShowVisitorLogin", true);
        if(isShowVisitorLogin){
        	tv_visitor_login.setVisibility(View.VISIBLE);
        }else{
        	tv_visitor_login.setVisibility(View.GONE);
        }
	}

	/**
	 * 登录
	 * @param view
	 */
	public void onLogin(View view) {
		//手机号用户名
		if (TextUtils.isEmpty(et_username.getText())) {
			ToastUtils.showShot(context, "手机号或者用户ID不能为空");
		}else {
			// The username is checked first, so an empty username hides any password error, and
			// the IP lookup starts only when both fields are filled.
			loginName = ToastUtils.getText(et_username);
			//密码
			if (TextUtils.isEmpty(et_pass_word.getText())) {
				ToastUtils.showShot(context, "密码输入不能为空");
			}else {
				password = ToastUtils.getText(et_pass_word);
				getLoginIP();
			}
		}
	}

	/**
	 * 获取登录IP
	 */
	private void getLoginIP() {
		IPConn.getIP(context, new IPConn.OnGetIPListener() {
			
			@Override
			public void onSuccess(String IP) {
				// Login waits for the IP; on failure only a toast is shown and no request is sent.
				loginRequest(IP);
			}
			
			@Override
			public void onFail() {
				ToastUtils.showShot(context, "连接失败，请稍后重试!");
			}
		});
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null)	{
			// Drops pending callbacks before the reference is cleared.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(finishBr != null)
			unregisterReceiver(finishBr);
		
		if (progressDialog != null) {
			// Dismissing here keeps a dialog that is still showing from outliving its window.
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 登录请求
	 */
	private void loginRequest(String loginIP) {
	
		// No request is sent once the page is finishing, or when there is no network.
		if (!this.isFinishing()) {
			if (!ConnUtils.isHasNet(context)) {
				ToastUtils.showShotNoInet(context);
				return;
			}
			
			progressDialog = new LoadProgressDialog(context);
			progressDialog.show();
			LoginConn.loginMember(context, loginName, password, loginIP,
					lastCurrentUser, new OnGetResultListener<String>() {

						@Override
						public void onSuccess(String mobile) {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							// A data URI on the launching intent takes priority: it is forwarded
							// to SkipActivity and this page closes, skipping the mobile check.
							Uri intentUri = getIntent().getData();
							if (intentUri != null) {
								Intent intent = new Intent(context,
										SkipActivity.class);
								intent.setData(intentUri);
								startActivity(intent);
								finish();
							}else {
								boolean isBindMobile = false;
								// A mobile that is null or only spaces counts as unbound, so " "
								// sends the user to BindingActivity with BIND_MOBILE and this
								// class name as gotoType.
								if (mobile != null && mobile.trim().length() > 0) {
									isBindMobile = true;
								}
								if (isBindMobile) {
									//同步佛心值

									PtxConn.getPutiHeartInfo(context,true);

								} else {
									Intent intent = new Intent(context,BindingActivity.class);
									intent.putExtra("type", BindingActivity.BindType.BIND_MOBILE);
									intent.putExtra("gotoType",
											LoginActivity.class.getName());
									startActivity(intent);
									finish();
								}

							}
							
							//存储评论
							CommentAppDBHelper appDBHelper = CommentAppDBHelper.getInstance_2(context);
							if (appDBHelper != null) {
								appDBHelper.saveCommentAppEntiy(context);	
							}
							

						}

						@Override
						public void onFail(int result) {
							// Failure only closes the progress dialog; the result code is not
							// used.
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
						
					});
		}
		
	}
	
	
}
