/*
 * A text watcher switches the single button label between cancel and confirm, and onClick reads
 * that label to either close the screen or run QueryUserInfoByID. The query sends the user's
 * secretKey and norribexID with the trimmed input, rebuilds the shared list from the reply and
 * hands it to the adapter through the handler. Tapping a row opens that user's page, and the
 * adapter's cancel callback removes the entry from the same list. onDestroy dismisses the dialog,
 * drops pending handler work and nulls the handler and the list.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.SearchShanYouLUAdapter;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.interfaces.CancelAttentionSuccessListener;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches users by Norribex ID or nickname. One text view doubles as the cancel and confirm button.
 */
public class SearchShanYouLuActivity extends BaseActivity implements View.OnClickListener {
	private EditText so_input;
	private ListView listview;
	private TextView cancel;
	private SearchShanYouLUAdapter adapter;
	private Context context;
	private LoadProgressDialog loadProgressDialog;
	private String termsValue;// 搜索关键字
	private ArrayList<HeShanYouLuInfo> list = new ArrayList<HeShanYouLuInfo>();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarGrayColor(this);
		setContentView(R.layout.activity_search_shan_you_lu);
		context = this;
		init();
	}

	private void init() {
		so_input = (EditText) findViewById(R.id.so_input);
		cancel = (TextView) findViewById(R.id.cancel);
		listview = (ListView) findViewById(R.id.so_list);

		cancel.setOnClickListener(this);
		so_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入为空时按钮为取消，否则为确定
				if ("".equals(s.toString().trim())) {
					cancel.setText("取消");
				} else {
					cancel.setText("确定");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions past the end of the list are ignored, since the list can be cleared or
				// shortened before the adapter is refreshed.
				if (arg2 < list.size()) {
					HeShanYouLuInfo info = list.get(arg2);
					String norribexID = info.getNorribexID();
					GotoUtils.gotoPersonMainPage(context, norribexID);
				}
			}
		});

		adapter = new SearchShanYouLUAdapter(context);
		listview.setAdapter(adapter);

		adapter.setCancelSuccessListener(new CancelAttentionSuccessListener() {
			@Override
			public void cancelSuccess(HeShanYouLuInfo info) {
				// The entry is removed by equals from the shared list, and the adapter is given
				// the updated list.
				list.remove(info);
				adapter.setLists(list); 
			}
		});
	}

	private void QueryUserInfoByID() {
		// Nothing is sent once the activity is closing.
		if(this.isFinishing())return;
		loadProgressDialog = new LoadProgressDialog(context);//显示滚动条
		// The trimmed text is stored, so leading and trailing spaces never reach the server.
		termsValue = so_input.getText().toString().trim();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("norribexID", user.getNorribexID());
		map.put("termsValue", termsValue);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryUserInfoByID.do";
		String targetUrl =JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, loadProgressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				loadProgressDialog.dismiss();
				try {
					// The list is cleared at the start of every reply, so results never pile up
					// across searches, even when the reply is a failure.
					list.clear();
					int result = jsonObject.getInt("result");
					// data is read only when result is 0; other codes are reported to the user.
					if (result == 0) {
						JSONArray data = jsonObject.getJSONArray("data");
						// With empty data a toast is shown, but the empty list is still posted
						// below, so earlier results disappear from view.
						if (data.length() != 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject json = data.getJSONObject(i);
								String norribexID = json.getString("norribexID");// 被关注者的怀恩ID
								String isRelation = json.getString("isRelation");// Y:表示互相关注；
								String isRelationed = json.getString("isRelationed");// 是否被该用户关注；Y表示互相关注；N表示未被该用户关注
								String nickName = json.getString("nickName");// 被关注者的昵称
								String headImg = json.getString("headImg");// 被关注者头像URL
								String nowAddr = json.getString("nowAddr");// 被关注者的居住地址
								int userLevel = json.getInt("userLevel");// 用户等级
								int sex = json.getInt("sex");// 被关注者的性别
								// The "birthday" field is read as an int and passed to
								// getSexAgeAddress as the age, together with sex and nowAddr.
								int age = json.getInt("birthday");//被关注者的年龄
								int integralTotal = json.getInt("integralTotal");//用户累计积分

								HeShanYouLuInfo info = new HeShanYouLuInfo(nickName, norribexID, headImg,
										isRelation,userLevel,isRelationed);
								String sexAgeAddress = CommomUtils.getSexAgeAddress(sex, age, nowAddr);
								info.setSexAgeAddress(sexAgeAddress);
								info.setIntegralTotal(integralTotal);
								list.add(info);
							}
						} else {
							ToastUtils.handle(context,handler,"没有找到此用户");
						}
						// The adapter is updated in a Runnable posted to the handler rather than
						// from inside the network callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapter.setLists(list);
							}
						});
					} else {
						ToastUtils.handle(context,handler,"搜索失败");
					}
				} catch (Exception e) {
					System.out.println("依据怀恩ID或昵称搜索用户失败："+e.getMessage());
					// onDestroy sets the handler to null, so for a reply that arrives late this
					// toast is skipped.
					if (handler != null) {
						ToastUtils.handle(context,handler,"搜索失败");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// The choice depends on the label text, so these strings must stay identical to the
			// ones the text watcher sets.
			if (cancel.getText().toString().trim().equals("确定")) {
				QueryUserInfoByID();
			} else if (cancel.getText().toString().trim().equals("取消")) {
				// 关闭软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is closed before finishing so it does not stay over the
				// previous screen.
				imm.hideSoftInputFromWindow(cancel.getWindowToken(), 0);
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadProgressDialog != null) {
			loadProgressDialog.dismiss();
			loadProgressDialog = null;
		}
		if(handler!=null){
			// Passing null removes every pending Runnable and message, so queued toasts and
			// adapter updates do not run after destruction.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(list!=null){
			list.clear();
			list = null;
		}
	}

}
