/*
 * Shows a ranking of theme activities in one of three modes, chosen by three tab TextViews, and
 * opens the theme behind a tapped row. Each tab restyles all three tabs, sets orderType to "D",
 * "M" or "T", and calls ptxGetThemeQtyOrder. That method sends orderType with the user's secret
 * key and, on result 0, replaces the contents of list and hands it to the adapter. Tapping a row
 * reads themeActID from list and passes it to startTheme, which fetches the theme's info and
 * chooses a screen from its status and rule type. onHelpList opens HelpPowarActivity.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.HelpPowerListAdapter;
import com.norribex.buddhaheart.connection.ThemebeadsConn;
import com.norribex.buddhaheart.entiy.HelpPowarInfo;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpPowerListActivity extends BaseActivity {
	private Context context;
	private TextView hp_today;
	private TextView hp_day_number;
	private TextView hp_total;
	private ListView hp_list;
	/**
	 * Defaults to "D", so the first request in initView uses the same mode as tapping hp_today.
	 */
	private String orderType = "D";
	private HelpPowerListAdapter adapter;
	private ArrayList<HelpPowarInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_power_list);
		context = this;
		initView();
	}

	private void initView() {
		list = new ArrayList<HelpPowarInfo>();
		hp_today = (TextView) findViewById(R.id.hp_today);
		hp_day_number = (TextView) findViewById(R.id.hp_day_number);
		hp_total = (TextView) findViewById(R.id.hp_total);
		hp_list = (ListView) findViewById(R.id.hp_list);
		adapter = new HelpPowerListAdapter(context);
		hp_list.setAdapter(adapter);
		hp_today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every tab handler sets all three tabs: white text and the _bg drawable on the
				// chosen one, grey text and the _kuang drawables on the others. A new tab must
				// update all of them in the same way.
				hp_today.setTextColor(Color.parseColor("#ffffff"));
				hp_day_number.setTextColor(Color.parseColor("#666666"));
				hp_total.setTextColor(Color.parseColor("#666666"));
				hp_today
						.setBackgroundResource(R.drawable.hp_list_title_zuo_bg);
				hp_day_number
						.setBackgroundResource(R.drawable.hp_list_title_zhong_kuang);
				hp_total
						.setBackgroundResource(R.drawable.hp_list_title_you_kuang);
				orderType = "D";
				ptxGetThemeQtyOrder();
			}
		});
		hp_day_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hp_today.setTextColor(Color.parseColor("#666666"));
				hp_day_number.setTextColor(Color.parseColor("#ffffff"));
				hp_total.setTextColor(Color.parseColor("#666666"));
				hp_today
						.setBackgroundResource(R.drawable.hp_list_title_zuo_kuang);
				hp_day_number
						.setBackgroundResource(R.drawable.hp_list_title_zhong_bg);
				hp_total
						.setBackgroundResource(R.drawable.hp_list_title_you_kuang);
				orderType = "M";
				ptxGetThemeQtyOrder();
			}
		});
		hp_total.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hp_today.setTextColor(Color.parseColor("#666666"));
				hp_day_number.setTextColor(Color.parseColor("#666666"));
				hp_total.setTextColor(Color.parseColor("#ffffff"));
				hp_today
						.setBackgroundResource(R.drawable.hp_list_title_zuo_kuang);
				hp_day_number
						.setBackgroundResource(R.drawable.hp_list_title_zhong_kuang);
				hp_total.setBackgroundResource(R.drawable.hp_list_title_you_bg);
				orderType = "T";
				ptxGetThemeQtyOrder();
			}
		});
		hp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes list. Since list is cleared and refilled on each successful
				// response, a tap reads whichever mode's rows were loaded last.
				HelpPowarInfo helpPowarInfo = list.get(arg2);
				startTheme(helpPowarInfo.themeActID + "");
			}
		});
		// Initial load, in the default "D" mode.
		ptxGetThemeQtyOrder();
	}

	private void ptxGetThemeQtyOrder() {
		HashMap<String, String> map = new HashMap<String, String>();
		// user is not declared here and comes from BaseActivity; its secret key goes with every
		// request.
		map.put("secretKey", user.getSecretKey());
		map.put("orderType", orderType);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetThemeQtyOrder.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == 0) {
						// list is cleared only on result 0. On a non-zero result, the previous
						// mode's rows stay while the tab styling already shows the new mode.
						list.clear();
						JSONArray data = response.getJSONArray("data");
						// Entries have no per-item try. A malformed entry throws to the outer
						// catch after list was cleared and partly refilled, and setList is not
						// called for that response.
						for (int i = 0; i < data.length(); i++) {
							JSONObject jo = data.getJSONObject(i);
							int userOrder = jo.getInt("userOrder");
							int themeActID = jo.getInt("themeActID");
							int userQty = jo.getInt("userQty");
							int activeQty = jo.getInt("activeQty");
							String themeActName = jo.getString("themeActName");
							HelpPowarInfo hpi = new HelpPowarInfo(
									themeActName, userQty, activeQty, userOrder);
							// themeActID is not a constructor argument in this form, so it is set
							// afterwards; the row click depends on it.
							hpi.themeActID = themeActID;
							list.add(hpi);
						}
						adapter.setList(list);
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					} else if (result == -2) {
						ToastUtils.showShot(context, "设定的目标数量错误");
					} else if (result == -3) {
						ToastUtils.showShot(context, "设定的时间限制错误");
					} else if (result == -9) {
						// -9 opens the re-login prompt with a Handler bound to the current thread,
						// then shows the not-logged-in-by-self toast.
						GotoUtils.popReLogin(context, new Handler());
						ToastUtils.showShot(context, "非本人登录操作");
					}
				} catch (JSONException e) {
					System.out.println("获取活动（总/月/日）数量排行列表出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * 进入主题
	 */
	private void startTheme(String themeActID) {
		ThemebeadsConn.getThemeActInfo(context, themeActID,
				new OnGetResultListener<ThemeBeads>() {
					@Override
					public void onSuccess(ThemeBeads themeBeads) {
						Intent intent = new Intent();
						// The checks run in order, so status 7 wins over rule type: a closed theme
						// always goes to ThemeCloseActivity.
						if (themeBeads.status == 7) {
							intent.setClass(context, ThemeCloseActivity.class);
							intent.putExtra("themeActName",
									themeBeads.themeActName);
							startActivity(intent);
						} else if (themeBeads.actRuleType == 2) {
							GotoUtils.compareDateTime(context, themeBeads);
						} else if (themeBeads.actRuleType == 1
								&& themeBeads.totalQty >= themeBeads.goalQty) {
							intent.setClass(context,
									ThemeCompleteActivity.class);
							intent.putExtra("themeBeads", themeBeads);
							intent.putExtra("isComplete", true);
							startActivity(intent);
						} else {
							// Every other case, including rule type 1 short of its goal and any
							// other rule type, opens ThemeBeadsActivity with only the ID.
							intent.setClass(context, ThemeBeadsActivity.class);
							intent.putExtra("themeActID", themeBeads.themeActID);
							startActivity(intent);
						}
					}

					@Override
					public void onFail(int result) {
						// Any failure code is reported as the theme being deleted; result is not
						// examined.
						ToastUtils.showLong(context, "该主题已被删除");
					}
				});
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Opens the paged per-user help ranking screen.
	 */
	public void onHelpList(View v) {
		Intent intent = new Intent(context, HelpPowarActivity.class);
		startActivity(intent);
	}
}
