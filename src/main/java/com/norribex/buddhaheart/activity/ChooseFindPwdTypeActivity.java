/*
 * Lets the user pick how to reset a password. The phone row is shown only when a mobile extra is
 * present, and the email row only when an email extra is present; the security-question row keeps
 * the visibility the layout gives it. A tap opens the reset screen with findType 1 for phone or 2
 * for email, plus the address, or opens the security-question screen.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;

/**
 * 选择重置密码的方式
 */
public class ChooseFindPwdTypeActivity extends Activity {

	private String mobile;
	private String email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag and status bar colour are applied before super.onCreate and
		// setContentView.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		StatusBarCompat.setStatusBarGrayColor(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosefindpwdtype);
		
		initView();
	}
	
	private void initView() {
		Intent intent = this.getIntent();
		mobile = intent.getStringExtra("mobile");
		email = intent.getStringExtra("email");
		
		RelativeLayout rl_phone_find = (RelativeLayout) findViewById(R.id.rl_phone_find);
		RelativeLayout rl_email_find = (RelativeLayout) findViewById(R.id.rl_email_find);
		
		if (!Utils.isNullString(mobile)) {
			rl_phone_find.setVisibility(View.VISIBLE);
		} else {
			rl_phone_find.setVisibility(View.GONE);
		}
		
		if (!Utils.isNullString(email)) {
			rl_email_find.setVisibility(View.VISIBLE);
		} else {
			rl_email_find.setVisibility(View.GONE);
		}
	}
	
	public void onBack(View V) {
		finish();
	}
	
	public void onFind(View v) {
		switch (v.getId()) {
		case R.id.rl_phone_find:
			// 手机找回密码
			Intent intent = new Intent(this, PhoneOrEmailFindPwdActivity.class);
			intent.putExtra("findType", 1);
			intent.putExtra("mobile", mobile);
			startActivity(intent);
			break;
		case R.id.rl_email_find:
			// 邮箱找回密码
			Intent intent2 = new Intent(this, PhoneOrEmailFindPwdActivity.class);
			intent2.putExtra("findType", 2);
			// The email is sent under the "mobile" key, the same key the phone case uses for the
			// number.
			intent2.putExtra("mobile", email);
			startActivity(intent2);
			break;
		case R.id.rl_secret_find:
			// 密保找回密码
			Intent intent3 = new Intent(this, SecretQuestionActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}


}
