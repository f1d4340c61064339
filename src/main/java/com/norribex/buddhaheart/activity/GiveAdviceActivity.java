/*
 * Collects a feedback text and an optional contact, sends them to a server method, and closes the
 * screen shortly after a positive result. onAdvice checks the input and stores it in fields.
 * giveRequest then builds a parameter map from those fields and the inherited user, wraps it into
 * a URL, and starts a ConnectionSend thread together with a progress dialog. The listener
 * dismisses that dialog and reports the outcome through the handler. onDestroy dismisses any
 * dialog still open.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.HashMap;

import org.json.JSONObject;

public class GiveAdviceActivity extends BaseActivity {
	
	private Context context;
	private EditText et_advice;
	private EditText et_advice_phonenum;
	private String adviceNum ="";
	private String advice;
	private Handler handler = new Handler();
	private LoadProgressDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.give_advice);
		context = GiveAdviceActivity.this;
		et_advice = (EditText) findViewById(R.id.et_advice);
		et_advice_phonenum = (EditText) findViewById(R.id.et_advice_phonenum);
	}
	public void onBack(View v){
		finish();
	}
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
       if(loadDialog != null){
    	   loadDialog.dismiss();
    	   loadDialog = null;
       }
    }
	
	/**
	 * Empty feedback stops here with a toast and sends nothing. The contact is optional and is
	 * reset to "" when blank, so a value from an earlier tap is not sent again.
	 */
	public void onAdvice(View v){
		if (TextUtils.isEmpty(et_advice.getText())) {
			ToastUtils.showShot(context, "反馈意见输入不能为空");
		}else{
			advice =  ToastUtils.getText(et_advice);
			if (!TextUtils.isEmpty(et_advice_phonenum.getText())) {
				adviceNum = ToastUtils.getText(et_advice_phonenum);
			}else{
				adviceNum ="";
			}
			giveRequest();
		}
	}
	
	/**
	 * Relies on advice and adviceNum having just been set by onAdvice. A new progress dialog
	 * replaces the field on each call.
	 */
	private void giveRequest() {
		loadDialog = new LoadProgressDialog(context);
		HashMap<String, String> map =new HashMap<String, String>();
		map.put("projectID", "15");
		map.put("senderID", user.getNorribexID());//发送者
		map.put("content", advice);//反馈意见
		map.put("contactWay", adviceNum);//用户联系方式
		
		String json = JsonUtils.getJson(map);//网络参数格式的封装
		String methodName ="msgAddSuggestion.do";//后台对应的方法名
		String targetUrl = JsonUtils.getMsgUrl(methodName,json);//网络接口的封装
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, loadDialog);//开启线程提交反馈意见
		
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			
			@Override
			public void onReturnJson(JSONObject json) {
				// The field is read once into a local because onDestroy may set it to null.
				LoadProgressDialog dialog = loadDialog;
				if (dialog != null) {
					dialog.dismiss();
				}
				int result;
				try {
					result = json.getInt("result");
					// Any positive result is success: the toast is posted, then the activity
					// finishes 500 ms later. Only -1 shows the failure toast, so 0 or another
					// negative value gives no message. A missing "result" key goes to the catch,
					// which shows the failure toast.
					if (result > 0) {
						ToastUtils.handle(context, handler, "提交成功，谢谢您的反馈");
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								finish();
							}
						}, 500);
					} else if (result == -1) {
						ToastUtils.handle(context, handler, "提交失败，请稍后再提交，谢谢");
					}				
				} catch (Exception e) {
					ToastUtils.handle(context, handler, "提交失败，请稍后再提交，谢谢");
					System.out.println("反馈意见出错："+ e.getMessage());
				}
				
			}
		});
		
	}

}
