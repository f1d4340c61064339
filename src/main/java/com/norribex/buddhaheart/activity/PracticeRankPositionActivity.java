/*
 * Shows one page of a ranking list from the ptxGetIntegralOrder.do request and scrolls to the
 * current user's row. initView reads the page index and order type from the launching Intent and
 * sets up the list and adapter. getRankRequest then sends the request with a progress dialog, and
 * its listener appends the parsed Rank entries to al and posts the adapter update through the
 * handler. Tapping a row opens that entry's personal page, and onDestroy drops pending handler
 * work and dismisses the dialog.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norribex.buddhaheart.adapter.RankRankAdapter;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 排行定位
 */
public class PracticeRankPositionActivity extends BaseActivity {

	private Context context;
	private ListView lv_rank_position;

	private RankRankAdapter rankAdapter;
	private int pageIndex = 1;
	/**
	 * The adapter data and the click handler both use al, so a clicked row position indexes
	 * straight into it.
	 */
	private ArrayList<Rank> al;
	private LoadProgressDialog progressDialog;
	private Handler handler = new Handler();
	/**
	 * -1 means no row in the reply was flagged isMe; any other value is a position passed to
	 * setSelection.
	 */
	private int myIndex = -1;
	/**
	 * initView replaces this default with the Intent extra, which is null when the extra is
	 * absent.
	 */
	private String orderType = "T";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_rank_position_activity);
		context = this;
		al = new ArrayList<Rank>();
		initView();
		// initView must run first: it sets pageIndex and orderType for the request and creates
		// rankAdapter, which the reply callback uses.
		getRankRequest();
	}

	public void onBack(View v) {
		finish();
	}

	private void initView() {
		Intent intent = getIntent();
		pageIndex = intent.getIntExtra("pageIndex", 1);
		orderType = intent.getStringExtra("orderType");
		lv_rank_position = (ListView) findViewById(R.id.lv_rank_position);

		lv_rank_position.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position; this relies on al holding the same items, in the
				// same order, that were given to the adapter.
				Rank rank = al.get(arg2);
				GotoUtils.gotoPersonMainPage(PracticeRankPositionActivity.this,
						rank.getNorribexID());
			}
		});
		rankAdapter = new RankRankAdapter(context);
		lv_rank_position.setAdapter(rankAdapter);
	}

	private void getRankRequest() {
		// No dialog or request is started for a screen that is already closing.
		if (!this.isFinishing()) {
			progressDialog = new LoadProgressDialog(context);
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("secretKey", user.getSecretKey());
			map.put("pageIndex", pageIndex + "");
			map.put("orderType", orderType);

			String json = JsonUtils.getJson(map);
			String methodName = "ptxGetIntegralOrder.do";

			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			ConnectionSend conn = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn, progressDialog);

			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

				public void onReturnJson(JSONObject jsonObject) {
					// The dialog is dismissed before parsing, so it closes on failed replies too.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					try {
						int result = jsonObject.getInt("result");
						if (result == 0) {
							
							ArrayList<Rank> rankData = AnalysisUtils
									.getPracticeData(jsonObject);
							al.addAll(rankData);
							// The last flagged row wins, and the index counts within this reply's
							// rankData; if the third item is flagged, myIndex becomes 2 and the
							// list scrolls to position 2.
							for (int i = 0; i < rankData.size(); i++) {
								if (rankData.get(i).isMe()) {
									myIndex = i;
								}
							}
							// The handler was created with the activity, so the adapter and
							// ListView changes run on that thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									rankAdapter.setData(al);
									if (myIndex != -1) {
										lv_rank_position.setSelection(myIndex);
									}
								}
							});
							// Only a result of 0 updates the list; any other result, or a parse
							// exception, leaves the screen unchanged.
							return;
						}
					} catch (Exception e) {
						System.out.println("" + e.getMessage());
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Passing null removes every pending Runnable, so a queued list update does not run
			// after the screen is destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
