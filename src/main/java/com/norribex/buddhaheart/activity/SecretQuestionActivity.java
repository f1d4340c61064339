/*
 * Shows a fixed secret question with fields for the answer and a new password, and lets the user
 * switch the new-password field between masked and plain text. onCreate binds the views into
 * fields that the click handlers onChangePassword, onNext and onBack use afterwards, so those
 * handlers depend on onCreate having run first. onNext checks the answer first and looks at the
 * new password only when the answer is filled in.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;

public class SecretQuestionActivity extends Activity {

	private Context context;
	private EditText et_answer;
	private EditText et_new_password;
	private ImageView iv_change_visable;
	/**
	 * Holds the mode the field is in before the next toggle; starting at false means the first
	 * click switches the field to plain text.
	 */
	private boolean passwordVisable=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StatusBarCompat.setStatusBarGrayColor(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secretquestion_findpsd);
		context=this;
		TextView tv_secret_question = (TextView) findViewById(R.id.tv_secret_question);
		tv_secret_question.setText("你的初恋是谁？");
		et_answer = (EditText) findViewById(R.id.et_answer);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		iv_change_visable = (ImageView) findViewById(R.id.iv_change_visable_secret_question);
	}

	public void onChangePassword(View v){
		if (passwordVisable) {
			iv_change_visable.setImageResource(R.drawable.password_visable);
			et_new_password.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			iv_change_visable.setImageResource(R.drawable.password_gone);
			et_new_password
				.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
		}
		// The flag is flipped only after the branch, so the branch acts on the state from before
		// this click.
		passwordVisable=!passwordVisable;
		// Skipped on empty text; otherwise the cursor goes after the last character, using the
		// text length as the index, e.g. 6 for a six-character password.
		if(!TextUtils.isEmpty(et_new_password.getText())){
			String passward=ToastUtils.getText(et_new_password);
			et_new_password.setSelection(passward.length());
		}
	}

	public void onNext(View v){
		// An empty answer gives one toast and the password is not checked; with both fields
		// filled, no toast is shown.
		if(TextUtils.isEmpty(et_answer.getText())){
			ToastUtils.showShot(context, "输入答案不能为空");
		}else{
            if(TextUtils.isEmpty(et_new_password.getText())){
				ToastUtils.showShot(context, "输入新密码不能为空");
			}
		}
	}
	public void onBack(View v){
		finish();
	}
	
}
