/*
 * Shows a paged ranking of users by help count, fetched from the server and appended to a
 * pull-to-load list. initView builds the list and adapter and requests the first page. Each
 * successful response appends its parsed entries to the shared list and hands that list to the
 * adapter. pageIndex, shared across requests, advances only when a page comes back non-empty.
 * Pulling to load more sends the next request after a short delay, and tapping a row opens that
 * user's main page by the row's norribexID.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.norribex.buddhaheart.adapter.HelpPowerAdapter;
import com.norribex.buddhaheart.entiy.HelpPowarInfo;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.HelpPowarDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpPowarActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private PullToRefreshLayout refresh_view;
	private PullableListView listView;
	private Context context;
	private HelpPowerAdapter adapter;
	private ArrayList<HelpPowarInfo> list;
	/**
	 * 1-based page number sent with each request; it rises by one per non-empty page, so it always
	 * names the next page to ask for.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_powar);
		context = this;
		initView();
	}

	private void initView() {
		list = new ArrayList<HelpPowarInfo>();
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_hp);
		refresh_view.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.hp_pl_list);
		listView.setShowRefresh(false);
		adapter = new HelpPowerAdapter(context);
		listView.setAdapter(adapter);
		// The first request goes out before the click listener is attached; rows are looked up by
		// position in list, the same list later handed to the adapter through setList.
		ptxGetThemeHelpQtyOrder();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position, used directly as an index into list.
				HelpPowarInfo helpPowarInfo = list.get(arg2);
				GotoUtils.gotoPersonMainPage(context, helpPowarInfo.norribexID
						+ "");
			}
		});
	}

	private void ptxGetThemeHelpQtyOrder() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Sent as text, e.g. pageIndex 3 becomes "3".
		map.put("pageIndex", pageIndex + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetThemeHelpQtyOrder.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() == 0) {
							// An empty first page shows nothing. An empty later page shows the "no
							// more" toast and leaves pageIndex unchanged, so the next pull asks
							// for the same page again.
							if (pageIndex != 1)
								ToastUtils.showLong(context, "没有更多啦");
						} else {
							// The page advances before the entries are parsed; an entry that fails
							// to parse is skipped and the rest of the page is still added.
							pageIndex++;
						}
						for (int i = 0; i < data.length(); i++) {
							try {
								JSONObject jsonObject = data.getJSONObject(i);
								int userOrder = jsonObject.getInt("userOrder");
								int norribexID = jsonObject.getInt("norribexID");
								int themeBeadsQty = jsonObject
										.getInt("themeBeadsQty");
								String nickName = jsonObject.getString("nickName");
								String headImg = jsonObject.getString("headImg");
								HelpPowarInfo info = new HelpPowarInfo(headImg,
										nickName, themeBeadsQty, userOrder,
										norribexID);
								list.add(info);
							} catch (JSONException e) {
								System.out.println("获取活动助力排行榜出错：" + e.getMessage());
							}
						}
						// The whole accumulated list, not just the new page, is passed to the
						// adapter on every successful page.
						adapter.setList(list);
					} else if (result == -1) {
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (JSONException e) {
					System.out.println("获取活动助力排行榜出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * The View parameter fits a click-handler binding; constructing HelpPowarDialog is the only
	 * action taken.
	 */
	public void onExplain(View v) {
		new HelpPowarDialog(context);
	}

	public void onBack(View v) {
		finish();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The Handler binds to the looper of the thread calling onLoadMore. After 500 ms it starts
		// the next page request and marks load-more finished at once, without waiting for the
		// response.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ptxGetThemeHelpQtyOrder();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// No data is requested here; the refresh indicator is simply ended after 500 ms.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

}
