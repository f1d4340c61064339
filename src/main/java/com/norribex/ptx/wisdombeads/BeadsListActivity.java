/*
 * Screen that loads the goods list from the server, shows it through BeadsListAdapter, and
 * forwards the checked items to BeadsTotalActivity. initView registers a receiver, attaches the
 * adapter, starts the request, and installs the adapter listener. The adapter reports totals
 * through that listener, and the listener enables or disables the checkout button. A
 * BEADS_DEVLIVER broadcast empties the list, fetches it again and resets the total. onDestroy
 * unregisters the receiver.
 */
package com.norribex.ptx.wisdombeads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;
import com.norribex.ptx.wisdombeads.adapter.BeadsListAdapter;
import com.norribex.ptx.wisdombeads.adapter.BeadsListInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeadsListActivity extends BaseActivity {
	private ListView beads_list;
	private LinearLayout beads_jieyuan;
	private TextView beads_money;
	/**
	 * The adapter passes in the latest position-to-item map through setItemData; handleData reads
	 * it when building the checkout list.
	 */
	private HashMap<Integer, BeadsListInfo> itemMap;

	/**
	 * Gates the checkout button: true only while the adapter last reported a nonzero total.
	 */
	private boolean isOnclick = false;

	private DeliverResult dReceive;

	public static final String BEADS_DEVLIVER = "DeliverResult.action";

	private CustomProgressDialog progressDialog;

	/**
	 * Parsed items are appended here. Only DeliverResult clears the list before a refetch.
	 */
	private ArrayList<BeadsListInfo> list = new ArrayList<BeadsListInfo>();

	private BeadsListAdapter adapter;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarGrayColor(this);
		setContentView(R.layout.activity_beads_list);
		
		context=this;

		initView();
	}

	private void initView() {
		beads_list = (ListView) findViewById(R.id.beads_list);
		beads_money = (TextView) findViewById(R.id.beads_money);
		beads_jieyuan = (LinearLayout) findViewById(R.id.beads_jieyuan);

		// The receiver is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the activity.
		IntentFilter filter = new IntentFilter(BEADS_DEVLIVER);
		dReceive = new DeliverResult();
		registerReceiver(dReceive, filter);

		adapter = new BeadsListAdapter(this);
		beads_list.setAdapter(adapter);
		beads_list.setItemsCanFocus(true);

		
		beads_jieyuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while the total is zero.
				if (isOnclick) {
					ArrayList<BeadsListInfo> listMap=handleData();
					Intent intent=new Intent(context, BeadsTotalActivity.class);
					intent.putExtra("listMap", listMap);
					startActivity(intent);
				}
			}
		});

		// The request is asynchronous and its callbacks run later on this thread, so setData
		// installs the listener before any response reaches the adapter.
		bllGetGoodsList();
		setData();
	}

	public void OnBack(View v) {
		finish();
	}

	private void bllGetGoodsList() {
		// Every call creates a new dialog; the success handler and all three failure overloads
		// dismiss it.
		progressDialog = new CustomProgressDialog(context);
		progressDialog.show();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("projectID", "15");
		map.put("goodsType", BeadsCommon.INTELLIGENCE_BEADS);

		String json = JsonUtils.getJson(map);
		String methodName = "bllGetGoodsList.do";
		String url = JsonUtils.getBillUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				try {
					// "data" is read before result is checked, so a response without it throws
					// JSONException even when result is -1. Result values other than 0 and -1 are
					// silently ignored.
					int result = response.getInt("result");
					JSONArray jsonArray = response.getJSONArray("data");
					if (result == 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int goodsID = jsonObject.getInt("goodsID");
							// The server sends prices as strings, which are parsed to float here.
							float salePrice = Float.valueOf(jsonObject.getString("salePrice"));
							float discountRate = Float.valueOf(jsonObject.getString("discountRate"));
							String goodsName = jsonObject.getString("goodsName");
							String goodsDesc = jsonObject.getString("goodsDesc");
							String unitName = jsonObject.getString("unitName");
							String goodsStyle = jsonObject.getString("goodsStyle");
							String goodsAttUrl = jsonObject.getString("goodsAttUrl");

							BeadsListInfo in = new BeadsListInfo();
							// goodsStyle is pipe-separated, for example "a|b" becomes {"a","b"}.
							// The pipe is escaped because split takes a regex. An empty string
							// leaves strGoodsStyle unset.
							if (!"".equals(goodsStyle)) {
								String[] strGoodsStyle = goodsStyle.split("\\|");
								in.strGoodsStyle = strGoodsStyle;
							}

							in.goodsID = goodsID;
							in.salePrice = salePrice;
							in.discountRate = discountRate;
							in.goodsName = goodsName;
							in.goodsDesc = goodsDesc;
							in.unitName = unitName;
							in.goodsAttUrl = goodsAttUrl;

							list.add(in);
						}

						// The adapter receives the whole accumulated list, not only this
						// response's items.
						adapter.setData(list);

					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both JSON-typed failure overloads forward to the String overload, so the dialog
				// is dismissed in one place.
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void setData() {
		adapter.setTatalListener(new BeadsListAdapter.OnTotalListener() {

			@Override
			public void setTotal(HashMap<Integer, Float> setTotal) {
				// Sums values under keys 0 to size-1, so the adapter's keys must be consecutive
				// positions. For example, {0:10.5, 1:0, 2:4} gives 14.5.
				float money = 0;
				for (int i = 0; i < setTotal.size(); i++) {
					money += setTotal.get(i);
				}

				// A zero total greys the button and blocks checkout; any other total turns it
				// yellow and enables it.
				if (money == 0) {
					isOnclick = false;
					beads_jieyuan.setBackgroundColor(Color.parseColor("#999999"));
				} else {
					isOnclick = true;
					beads_jieyuan.setBackgroundColor(Color.parseColor("#ffcc00"));
				}

				beads_money.setText(Utils.MathRound(money) + "");
			}

			@Override
			public void setItemData(HashMap<Integer, BeadsListInfo> itemData, int position) {
				itemMap = itemData;
			}
		});
	}
	

	private ArrayList<BeadsListInfo> handleData() {
		ArrayList<BeadsListInfo> list = new ArrayList<BeadsListInfo>();
		// Relies on the same consecutive position keys and keeps only entries whose isChechBox is
		// true.
		for (int i = 0; i < itemMap.size(); i++) {
			BeadsListInfo beadsListInfo = itemMap.get(i);
			if (beadsListInfo.isChechBox) {
				list.add(beadsListInfo);
			}
		}

		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing the field after unregistering ensures the receiver is unregistered only once.
		if (dReceive != null) {
			unregisterReceiver(dReceive);
			dReceive = null;
		}
	}

	class DeliverResult extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The list must be cleared first, because the fetch appends to it. The remaining steps
			// restore the same zero-total state as the money == 0 branch.
			list.clear();
			bllGetGoodsList();

			adapter.cleanMap();
			isOnclick = false;
			beads_jieyuan.setBackgroundColor(Color.parseColor("#999999"));
			beads_money.setText("0");
		}
	}
}
