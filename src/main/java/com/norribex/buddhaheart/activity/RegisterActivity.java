/*
 * Collects a phone number and password, checks them on the device, then asks the member service
 * whether the number is already registered. Only a "free" answer leads on, through a confirmation
 * dialog, to ReceiveSMSCodeActivity. onRegister stores the input in the mobile and password fields
 * and calls sendCheckMobel, whose reply handler posts popSendMessageDialog through the handler;
 * the dialog's confirm button then reads those same fields. A receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.norribex.buddhaheart.broadcastreceiver.FinishBroadcastReceiver;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.utils.VerifyUtils;
import com.norribex.buddhaheart.view.MyAlertDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private Context context;//上下文环境
	private String mobile = "";//输入的手机号码
	private String password = "";//输入的密码
	private boolean passwordVisable=false;//密码是否可视化
	private EditText et_phonenum, et_pass_word;//输入的手机号、密码
	private ImageView iv_change_visable;//改变可视性的眼睛
	private FinishBroadcastReceiver finishBr;
	private Handler handler = new Handler();
	private LoadProgressDialog loadProgressDialog;//进度条加载框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//防锁屏
		StatusBarCompat.setStatusBarGrayColor(this);//设置状态栏灰色填充
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		context = this;
		et_phonenum = (EditText) findViewById(R.id.et_phonenum);
		et_pass_word = (EditText) findViewById(R.id.et_pass_word_register);
		iv_change_visable = (ImageView)findViewById(R.id.iv_change_visable);
		// The receiver is kept in a field so onDestroy can unregister it; onDestroy skips that
		// step when this is null.
		finishBr = BroadcastReceiverUtils.register(context);
	}
	public void onBack(View v){//返回
		finish();
	}
	//销毁响应的广播
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(finishBr!=null){
	    	unregisterReceiver(finishBr);
	    }
	}
	//是否隐藏密码
	public void onChangePassword(View v){
		// The flag is flipped first, so the eye icon and the transformation method below always
		// match its new value.
		passwordVisable = !passwordVisable;
		if(passwordVisable){//显示密码
			iv_change_visable.setImageResource(R.drawable.password_visable);
			et_pass_word.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{//隐藏
			iv_change_visable.setImageResource(R.drawable.password_gone);
			et_pass_word.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// Swapping the transformation method rewrites the displayed text, so the caret is put back
		// after the last character; it is set explicitly only when the field holds text.
		ToastUtils.setSelectEnd(et_pass_word);
	    if(!TextUtils.isEmpty(et_pass_word.getText())){//表示编辑框里含有内容
	    	String passward = ToastUtils.getText(et_pass_word);
	    	et_pass_word.setSelection(passward.length());
	    }
	}
	/**
	 * 注册时的确定
	 */
	public void onRegister(View v) {
		// The checks run in order and stop at the first failure with a toast, so sendCheckMobel
		// runs only with a number that passes VerifyUtils.phoneIsOk and a password of allowed
		// length.
		if (TextUtils.isEmpty(et_phonenum.getText())) {
			ToastUtils.showShot(context, "手机号码输入不能为空");
			return;
		}
		mobile = ToastUtils.getText(et_phonenum);
		if (!VerifyUtils.phoneIsOk(mobile)) {
			ToastUtils.showShot(context, "手机号码格式不正确");
			return;
		}
		if (TextUtils.isEmpty(et_pass_word.getText())) {
			ToastUtils.showShot(context, "密码输入不能为空");
			return;
		}
		password = ToastUtils.getText(et_pass_word);
		// The bounds are inclusive: 5 characters are rejected, 6 and 16 are accepted, and 17 is
		// rejected.
		if (password.length()<6||password.length()>16) {
			ToastUtils.showShot(context, "密码在6-16位之间");
			return;
		}
		sendCheckMobel();
	}
	/**
	 * 发送手机号请求
	 */
	private void sendCheckMobel() {
		// Each request creates a new dialog and overwrites the field; the reply handler dismisses
		// whichever dialog is stored here.
		loadProgressDialog = new LoadProgressDialog(context);//显示滚动条
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		String json = JsonUtils.getJson(map);
		String methodName = "usrJudgeMobileIfExists.do";
		String targetUrl =JsonUtils.getMemberUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, loadProgressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				loadProgressDialog.dismiss();
				try {
					// Only 0 opens the SMS dialog and -2 shows a toast; -1 and any other code show
					// nothing, and a missing key ends up in the catch, where it is only logged.
					int result = jsonObject.getInt("result");
					if (result == 0) {// 手机号码没有注册
						// The dialog is built inside a Runnable posted to the handler created with
						// this activity, not directly in the network callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								popSendMessageDialog();
							}
						});
					} else if (result == -1) {// 操作失败！
						
					} else if (result == -2) {// 号码已经存在
						ToastUtils.handle(context,handler,"该手机号码已经注册过了");
					}
				} catch (Exception e) {
					System.out.println("验证注册手机是否已经被使用："+e.getMessage());
				}
			}
		});
	}
	/**
	 * 弹出发送短信提示框
	 */
	private void popSendMessageDialog() {
		// The reply can arrive after the user has left, so no dialog is built for an activity that
		// is closing.
		if(isFinishing())return;//如果当前的Activity正要退出，则直接返回
		MyAlertDialog myDialog = new MyAlertDialog(context);
		myDialog.setTitle1Text("确认手机号码");
		String title = "我们将发送验证码短信到这个手机号码:\n"
				+ Utils.formatPhoneNumber(mobile);
		myDialog.setTitle2Text(title);
		myDialog.setCancelText("取消");
		myDialog.setSureText("好");
		// Confirm passes the stored number and password as the extras "mobile" and "password";
		// cancel does nothing.
		myDialog.setOnCallBack(new MyAlertDialog.OnCallBack() {
			@Override
			public void onSure() {
				Intent intent = new Intent(context,ReceiveSMSCodeActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("password",password);
				startActivity(intent);
			}
			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * 跳转到怀恩服务与注册条例
	 * @param v
	 */
	public void onRegisterRule(View v){
		Intent intent = new Intent(this,RegisterRuleActivity.class);
		startActivity(intent);
	}
}
