/*
 * Fetches the Buddha list for the current user and scene from ptxGetTempleList.do and shows it in
 * a grid. sceneType comes from the intent and defaults to 2. In scene 1 the screen is a picker:
 * confirming returns the chosen Buddha to the caller. In scene 2, confirming opens
 * BuddhaHallActivity. Tapping a cell first fetches its description and then shows a detail dialog.
 * Results from the search screen replace the grid contents. user is inherited from BaseActivity.
 */
package com.norribex.heart.activity.repairheart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.SearchGodBuddhaActivity;
import com.norribex.buddhaheart.adapter.BuddhaListAdapter;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.BuddhaGridView;
import com.norribex.buddhaheart.widget.BuddhaDetailDialog;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.heart.activity.bless.BuddhaHallActivity;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuddhaListActivity extends BaseActivity {
	/**
	 * Backs the grid; click positions index into this list, so it must hold the same items, in the
	 * same order, as the adapter.
	 */
	private ArrayList<Buddha> buddhaAll;
	private BuddhaGridView gv_buddha_list;
	private Context context;
	private BuddhaListAdapter buddhaAdapter;
	private BuddhaDetailDialog buddhaDialog;
	private Handler handler = new Handler();
	private LoadProgressDialog progressDialog;
	public static final int SEARCH_BUDDHA = 1;
	private int sceneType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddha_list);
		context = this;
		// Any value other than 1 or 2 makes both the click handler and the dialog's confirm do
		// nothing.
		sceneType = getIntent().getIntExtra("sceneType", 2);
		initView();
		// initView must run first, because the list callback calls buddhaAdapter.
		getBuddhaList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops pending posts so no adapter or dialog work runs after the activity is gone.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (buddhaAll != null) {
			buddhaAll.clear();
		}
		if (context != null) {
			context = null;
		}
	}

	private void getBuddhaList() {
		progressDialog = new LoadProgressDialog(context);
		// A fresh list on each call; the callback appends to it rather than replacing it.
		buddhaAll = new ArrayList<>();
		HashMap<String, String> map = new HashMap<>();
		map.put("norribexID", user.getNorribexID());
		map.put("sceneType", sceneType + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetTempleList.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					int result = jsonObject.getInt("result");
					if (result == 0) {
						JSONArray data = jsonObject.getJSONArray("data");
						// Parses the JSON array into Buddha objects and adds them before the
						// adapter update is posted.
						ArrayList<Buddha> buddhaList = AnalysisUtils.getBuddhaList(data);
						buddhaAll.addAll(buddhaList);
						handler.post(new Runnable() {
							@Override
							public void run() {
								buddhaAdapter.setData(buddhaAll);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("获取佛像列表：" + e.getMessage());
				}
			}
		});
	}

	private void initView() {
		buddhaAdapter = new BuddhaListAdapter(context);
		buddhaAdapter.setTempTYpe(1);
		gv_buddha_list = (BuddhaGridView) findViewById(R.id.gv_buddha_list);
		gv_buddha_list.setAdapter(buddhaAdapter);
		gv_buddha_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps directly into buddhaAll; see the note on that field.
				final Buddha buddha = buddhaAll.get(position);
				buddhaAdapter.setChoosedPosition(position);
				if (sceneType == 1) {
					// In picker mode a Buddha already invited is refused with a toast instead of
					// opening its details.
					if (buddha.isHasPlease()) {
						ToastUtils.showShot(context, "你已经请过这尊佛啦");
					} else {
						popBuddhaDetailDialog(buddha);
					}
				} else if (sceneType == 2) {
					popBuddhaDetailDialog(buddha);
				}

			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	public void onSearch(View v) {
		Intent intent = new Intent();
		intent.setClass(BuddhaListActivity.this, SearchGodBuddhaActivity.class);
		startActivityForResult(intent, SEARCH_BUDDHA);
	}

	/**
	 * Uses the same detail request as the worship fragment. Only result 0 opens the dialog, and
	 * the isShowing check keeps a second tap from stacking a dialog on an open one.
	 */
	private void popBuddhaDetailDialog(final Buddha buddha) {
		progressDialog = new LoadProgressDialog(context);
		HashMap<String, String> map = new HashMap<>();
		map.put("taskCode", buddha.getBuddhaId());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetMaterailByID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {
						String taskDesc = jsonObject.getString("taskDesc");
						buddha.setBuddhaDetail(taskDesc);
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (buddhaDialog == null || !buddhaDialog.isShowing()) {
									buddhaDialog = new BuddhaDetailDialog(context);
									// The confirm label follows the scene: inviting for scene 1,
									// entering the hall for scene 2.
									if (sceneType == 1) {
										buddhaDialog.setSureText("恭请");
									} else if (sceneType == 2) {
										buddhaDialog.setSureText("进入佛堂");
									}
									buddhaDialog.setTextAll(buddha);
									buddhaDialog.setOnCallBack(new BuddhaDetailDialog.OnCallBack() {
										@Override
										public void onSure() {
											if (sceneType == 1) {
												// A visitor login gets a registration dialog instead
												// of a result, and this screen stays open.
												if (MyUtils.isVisitorLogin(context)) {
													new VisitorRegistorDialog(context);
												} else {
													Intent intent = new Intent();
													intent.putExtra("buddha", buddha);
													// The chosen Buddha goes back under the "buddha"
													// extra with RESULT_OK, which the caller reads under
													// its own request code.
													setResult(RESULT_OK, intent);
													finish();
												}
											} else if (sceneType == 2) {
												Intent intent = new Intent(context, BuddhaHallActivity.class);
												intent.putExtra("buddha", buddha);
												startActivity(intent);
											}
										}
									});
								}
							}
						});
					}
				} catch (Exception e) {
					System.out.println("获取佛详情接口：" + e.getMessage());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without RESULT_OK, such as a cancelled search, leave the grid unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SEARCH_BUDDHA:
				@SuppressWarnings("unchecked")
				ArrayList<Buddha> buddhaList = (ArrayList<Buddha>) data.getSerializableExtra("buddhaList");
				// Clearing and refilling the same list keeps click positions in line with the
				// adapter's new data.
				buddhaAll.clear();
				buddhaAll.addAll(buddhaList);
				buddhaAdapter.setData(buddhaList);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
