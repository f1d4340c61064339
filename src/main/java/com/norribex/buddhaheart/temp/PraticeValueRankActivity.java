/*
 * Shows a ranking of practice values for one of four order types, D, W, M or T, where D is the
 * daily ranking. Loading runs in two steps: getRankPosition fetches the user's own place, integral
 * and orderMaxValue, and its callback then calls getRankRequest, which fetches the ranking list
 * one page at a time. On the first page the top three entries go into separate header views and
 * the rest into the list adapter; later pages are appended, and pageIndex advances on the UI
 * thread after each non-empty page. Choosing another type resets paging and both lists before
 * reloading. Tapping a list row or a header view opens that person's page.
 */
package com.norribex.buddhaheart.temp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseActivity;
import com.norribex.buddhaheart.activity.PersonalDetailsActivity;
import com.norribex.buddhaheart.adapter.RankRankAdapter;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.view.RankItemView;
import com.norribex.buddhaheart.view.RankTypeView;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraticeValueRankActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * Index into orderTypeAll, set by the type selector.
	 */
	private int rankType = 0;
	/**
	 * Starts at -1, so the first choice from the type view reloads even when it is type 0, which
	 * onCreate has already loaded.
	 */
	private int lastRankType = -1;
	private PullToRefreshLayout refresh_view;
	private PullableListView content_view;
	private RankRankAdapter rankAdapter;
	/**
	 * Turns false once the server returns an empty page; reset only when the type changes.
	 */
	private boolean isLoadMore = true;
	/**
	 * One-based page to request next; incremented only after a non-empty page has been applied.
	 */
	private int pageIndex = 1;
	/**
	 * List rows; on the first page it excludes the three entries shown in the header.
	 */
	private ArrayList<Rank> al;
	private String orderType = "D";
	private String[] orderTypeAll = { "D", "W", "M", "T" };
	private Handler handler = new Handler();
	private CustomProgressDialog progressDialog;
	private Context context;
	private TextView tv_nick_name, tv_rank_position, tv_ming, details;
	private RankItemView riv_first_rank, riv_second_rank, riv_third_rank;
	private LinearLayout ll_three_rank, ll_top_three;
	private ArrayList<Rank> topThreeAll;
	/**
	 * 0 means the user is not ranked, as shown by setRankPosition.
	 */
	private long userOrder;
	private int myIntegral = 0;
	/**
	 * Used until the server returns its own value.
	 */
	private int orderMaxValue = 500;
	/**
	 * True while applying the first page, telling the posted runnable to re-lay out the header.
	 */
	private boolean change = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practive_value_rank_rank);

		al = new ArrayList<Rank>();
		topThreeAll = new ArrayList<Rank>();
		context = this;
		initView();
		// Initial load uses orderType "D".
		getRankPosition();
	}

	public void onBack(View v) {
		finish();
	}

	private void initView() {
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name_rank);
		tv_rank_position = (TextView) findViewById(R.id.tv_rank_position_ranking);
		tv_ming = (TextView) findViewById(R.id.tv_ming_ranking);
		details = (TextView) findViewById(R.id.details);
		ll_three_rank = (LinearLayout) findViewById(R.id.ll_three_rank);
		ll_top_three = (LinearLayout) findViewById(R.id.ll_top_three);
		ll_three_rank.setVisibility(View.VISIBLE);
		riv_first_rank = (RankItemView) findViewById(R.id.riv_first_rank);
		riv_second_rank = (RankItemView) findViewById(R.id.riv_second_rank);
		riv_third_rank = (RankItemView) findViewById(R.id.riv_third_rank);
		RankTypeView rtv = (RankTypeView) findViewById(R.id.rtv_practice_rank);
		LinearLayout ll_rank_position = (LinearLayout) findViewById(R.id.ll_rank_position);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_rank);
		refresh_view.setOnRefreshListener(this);
		content_view = (PullableListView) findViewById(R.id.content_view_rank);
		content_view.setShowRefresh(false);
		content_view.setNoItemsRefresh(false);
		rankAdapter = new RankRankAdapter(context);
		content_view.setAdapter(rankAdapter);

		riv_first_rank.setOnClickListener(this);
		riv_second_rank.setOnClickListener(this);
		riv_third_rank.setOnClickListener(this);

		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < al.size() && position >= 0) {
					Rank rank = al.get(position);
					GotoUtils.gotoPersonMainPage(PraticeValueRankActivity.this, rank.getNorribexID());
				}
			}
		});
		rtv.setOnChooseRankTypeListener(new RankTypeView.OnChooseRankTypeListener() {

			@Override
			public void onChooseRankType(int position) {
				rankType = position;
				// The position must be between 0 and 3 to index orderTypeAll.
				orderType = orderTypeAll[position];
				if ("D".equals(orderType)) {
					details.setVisibility(View.VISIBLE);
				} else {
					details.setVisibility(View.GONE);
				}
				chooseRankType();
			}
		});
		ll_rank_position.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("D".equals(orderType)) {// 只有日排行才能进入
					Intent intent = new Intent(context,
							PersonalDetailsActivity.class);
					intent.putExtra("userOrder", userOrder);
					intent.putExtra("myIntegral", myIntegral);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 选择排行类型
	 */
	private void chooseRankType() {
		// Clearing both lists and resetting pageIndex and isLoadMore before reloading keeps the
		// new type's pages from being appended to the old ones.
		if (lastRankType != rankType) {// 如果点击的是同一个类型就不继续执行
			pageIndex = 1;
			isLoadMore = true;
			al.clear();
			topThreeAll.clear();
			lastRankType = rankType;
			getRankPosition();
			content_view.setSelection(0);// 设置listView滚动到顶部
		}
	}

	/**
	 * 获取修行值Ta的排行
	 */
	private void getRankPosition() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("secretKey", user.getSecretKey());
		map.put("orderType", orderType);

		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetIntegralOrderByID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(final JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					// Result -99 is shown as not ranked; with any other non-zero result the list
					// is not requested at all.
					if (result == 0) {
						myIntegral = jsonObject.getInt("integral");
						orderMaxValue = jsonObject.getInt("orderMaxValue");
						userOrder = jsonObject.getLong("userOrder");// 我的排行
						// Views are updated through the handler created with the activity, so the
						// work runs on the main thread.
						handler.post(new Runnable() {

							@Override
							public void run() {
								tv_nick_name.setText(myIntegral + "");
								setRankPosition(userOrder);
								getRankRequest();
							}
						});
					} else if (result == -99) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								userOrder = 0;
								setRankPosition(userOrder);
								getRankRequest();
							}
						});
					}
				} catch (Exception e) {
					System.out.println("获取修行值排行位置：" + e.getMessage());
				}
			}
		});
	}

	/**
	 * 设置排行位置
	 */
	private void setRankPosition(long rankPosition) {
		if (rankPosition == 0) {
			tv_rank_position.setText("未进入排行");
			tv_ming.setVisibility(View.GONE);
		} else {
			tv_rank_position.setText(rankPosition + "");
			tv_ming.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取修行值排行列表
	 */
	private void getRankRequest() {

		// Skips the request and its progress dialog once the activity is closing.
		if (this.isFinishing())
			return;

		progressDialog = new CustomProgressDialog(context);
		progressDialog.show();

		// The dialog is shown before this check and dismissed at once when no pages are left.
		if (!isLoadMore) {
			ToastUtils.showShot(context, "没有更多啦");
			progressDialog.dismiss();
			return;
		}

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

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {

						JSONArray data = jsonObject.getJSONArray("data");
						// An empty first page collapses the header to 120 dp and hides the
						// three-entry block; an empty later page only shows a toast. In both cases
						// further loading stops.
						if (data.length() == 0) {// 当前页没有数据了
							if (pageIndex != 1) {
								ToastUtils.handle(context, handler, "没有更多啦");
							} else {
								handler.post(new Runnable() {

									@Override
									public void run() {
										int height = ScreenUtil.dip2px(context, 120);
										ll_top_three.setLayoutParams(new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT, height));
										rankAdapter.setShowThree(false);
										ll_three_rank.setVisibility(View.GONE);
										rankAdapter.setData(al);
									}
								});
							}
							isLoadMore = false;
						} else {
							ArrayList<Rank> rankData = AnalysisUtils
									.getPracticeData(jsonObject);
							setData(rankData);
						}
					}

				} catch (Exception e) {
					System.out.println("获取修行值排行列表出错：" + e.getMessage());
				}
			}

		});
	}

	/**
	 * 设置数据
	 */
		private void setData(final ArrayList<Rank> rankData) {
			// Later pages are appended as they are. On the first page, more than three entries
			// puts the first three into topThreeAll and the rest into al; three or fewer all go to
			// al and the header is hidden. Example: a first page of 10 gives 3 header entries and
			// 7 list rows.
			if (pageIndex != 1 || rankData == null) {// 说明不是第一项
				change = false;
				al.addAll(rankData);
			} else {
				change = true;
				if (rankData.size() > 3) {// 排前面3名
					for (int i = 0; i < rankData.size(); i++) {
						Rank rank = rankData.get(i);
						if (i < 3) {
							topThreeAll.add(rank);
						} else {
							al.add(rank);
						}
					}
				} else {
					al.addAll(rankData);
				}
			}

			// The header layout and the adapter are updated on the main thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (change) {
						// 270 dp leaves room for the three header views; 120 dp is the height
						// without them.
						if (rankData.size() > 3) {
							int height = ScreenUtil
									.dip2px(context, 270);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, height);
							ll_top_three.setLayoutParams(lp);
							setTopThree();
							rankAdapter.setShowThree(true);
							ll_three_rank.setVisibility(View.VISIBLE);
						} else {
							int height = ScreenUtil
									.dip2px(context, 120);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, height);
							ll_top_three.setLayoutParams(lp);
							rankAdapter.setShowThree(false);
							ll_three_rank.setVisibility(View.GONE);
						}
					}
					rankAdapter.setData(al);
					// Incremented here, after the data is shown, so the next request asks for the
					// following page.
					pageIndex++;
				}
			});
		}

	/**
	 * 设置顶部前三名
	 */
	private void setTopThree() {
		// Called inside setData's posted runnable before pageIndex is incremented, so pageIndex is
		// still 1 here.
		if (pageIndex == 1 && topThreeAll.size() == 3) {
			Rank rank0 = topThreeAll.get(0);
			Rank rank1 = topThreeAll.get(1);
			Rank rank2 = topThreeAll.get(2);
			// Header entries get fixed places 1 to 3.
			rank0.setUserPosition(1);
			rank1.setUserPosition(2);
			rank2.setUserPosition(3);
			riv_first_rank.setRankInfo(rank0);
			riv_second_rank.setRankInfo(rank1);
			riv_third_rank.setRankInfo(rank2);
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-to-refresh does not reload; it only ends the refresh animation after 500 ms.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// After a 500 ms delay this requests the next page and ends the load-more animation at
		// once, without waiting for the response.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getRankRequest();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.riv_second_rank:
			// Each header view checks that topThreeAll holds its entry, since it can be empty
			// before loading or after a type change.
			if (topThreeAll != null && topThreeAll.size() > 1) {
				Rank rank1 = topThreeAll.get(1);
				GotoUtils.gotoPersonMainPage(this, rank1.getNorribexID());
			}
			break;
		case R.id.riv_first_rank:
			if (topThreeAll != null && topThreeAll.size() > 0) {
				Rank rank = topThreeAll.get(0);
				GotoUtils.gotoPersonMainPage(this, rank.getNorribexID());
			}
			break;
		case R.id.riv_third_rank:
			if (topThreeAll != null && topThreeAll.size() > 2) {
				Rank rank2 = topThreeAll.get(2);
				GotoUtils.gotoPersonMainPage(this, rank2.getNorribexID());
			}
			break;
		}
	}
	
	/**
	 * 查看详情
	 */
	public void onDetails(View v){
		// Unlike the rank-position row, this also passes orderMaxValue and works for every order
		// type.
		Intent intent = new Intent(context, PersonalDetailsActivity.class);
		intent.putExtra("userOrder", userOrder);
		intent.putExtra("myIntegral", myIntegral);
		intent.putExtra("orderMaxValue", orderMaxValue);
		startActivity(intent);
	}
}
