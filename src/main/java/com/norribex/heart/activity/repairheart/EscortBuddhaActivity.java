/*
 * Shows the name of the Buddha passed in the launching intent under the extra "buddha", and on
 * confirm sends a ptxDelTemple.do request with the user's secret key, login ID, norribex ID and
 * the Buddha's ID. The reply's integer result picks the outcome: 0 toasts success, sets RESULT_OK
 * and closes; -1 and -2 toast their own messages; -9 opens the re-login prompt; any other code
 * does nothing. Cancel and onBack only close the screen.
 */
package com.norribex.heart.activity.repairheart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class EscortBuddhaActivity extends BaseActivity {
	private Buddha buddha;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * reply listener run on the UI thread; it is also handed to ToastUtils and GotoUtils.
	 */
	private Handler handler = new Handler();
	private Context context;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.escort_buddha);
		context = this;
		// Null when the extra is absent, in which case initView leaves the name text as laid out.
		buddha = (Buddha) getIntent().getSerializableExtra("buddha");

		initView();
	}

	private void initView() {
		TextView tv_buddha_name = (TextView) findViewById(R.id.tv_buddha_name_escort_buddha);
		Button bt_cancel = (Button) findViewById(R.id.bt_cancel_escort_buddha);
		Button bt_sure = (Button) findViewById(R.id.bt_sure_escort_buddha);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				escortBuddhaRequest();
			}
		});

		if (buddha != null) {
			tv_buddha_name.setText(buddha.getBuddhaName());
		}
	}

	public void onBack(View view) {
		finish();
	}

	private void escortBuddhaRequest() {
		// A fresh dialog is made for each request and kept in the field so the reply listener can
		// dismiss it.
		progressDialog = new ProgressDialog(context);
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("userLoginID", userLoginID);
		map.put("norribexID", user.getNorribexID());
		map.put("taskCode", buddha.getBuddhaId());//神佛ID
		String json = JsonUtils.getJson(map);
		String methodName = "ptxDelTemple.do";
		// The target URL is built from the method name together with the JSON body made from the
		// map above.
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				// Dismissed before the result is read, so the dialog closes for every code and
				// also when parsing throws.
				progressDialog.dismiss();
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {
						ToastUtils.handle(context, handler, "恭送成功");
						// RESULT_OK tells the caller to refresh; finish is posted to the handler
						// made with the activity.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							}
						});
					}
					else if (result == -1) {
						ToastUtils.handle(context, handler, "恭送失败");
					}
					else if (result == -2 ) {
						ToastUtils.handle(context, handler, "该神佛已恭送");
					}
					else if (result == -9) {
						GotoUtils.popReLogin(context, handler);
					}
				}
				catch (Exception e) {
					System.out.println("用户恭送佛像接口：" + e.getMessage());
				}
			}
		});
	}
}
