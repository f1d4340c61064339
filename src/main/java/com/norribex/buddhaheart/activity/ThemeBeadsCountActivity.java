/*
 * Lists the participants of a themed bead activity and their counts. initView reads themeBeads
 * from the intent, wires the views and starts ptxGetActUserQty. That response sets the header
 * count, switches between the list and the share layout when the count is zero, and stores the
 * server time in DBDatetime. Only then does it call ptxGetActUserList. The list request pages
 * through participants by orderByType and pageIndex, turning each activeDate into a relative label
 * against DBDatetime. The sort sheet, pull-to-load and pull-to-refresh all re-enter
 * ptxGetActUserList and share the list, pageIndex and orderByType fields.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.ThemeBeadsCountAdapter;
import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.entiy.ThemeBeadsCountInfo;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.ThemeShareDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与人、拨珠数量（有分享按钮）
 *
 */
@SuppressLint("SimpleDateFormat")
public class ThemeBeadsCountActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	private Context context;
	private TextView theme_beads_title;
	private LinearLayout theme_beads_paixu;
	private LinearLayout theme_beads_share;
	private TextView theme_count_share;
	
	private ThemeBeadsCountAdapter adapter;
	private PullableListView listView;
	private PullToRefreshLayout refresh_view;
	/**
	 * Sent as the sort rule. Per the request comment, 1 sorts by date and 2 by quantity; the two
	 * sort-sheet items set it.
	 */
	private int orderByType = 1;
	/**
	 * Pages accumulate here. Only the sort-sheet choices clear it.
	 */
	private ArrayList<ThemeBeadsCountInfo> list = new ArrayList<ThemeBeadsCountInfo>();
	/**
	 * The next page to request. It advances after any page that returns rows.
	 */
	private int pageIndex = 1; 
	private String themeActID;
	private ThemeBeads themeBeads;
	/**
	 * The server's current time from the count response. It is the baseline for every relative
	 * label produced by setDateTime.
	 */
	private String DBDatetime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_beads_count);
		context = this;
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// If the extra is absent, themeActID stays null and is put into both request maps as null.
		themeBeads = (ThemeBeads) getIntent().getSerializableExtra("themeBeads");
		if(themeBeads != null) {
			themeActID = themeBeads.themeActID;
		}
		theme_beads_title = (TextView) findViewById(R.id.theme_beads_title);
		theme_beads_paixu = (LinearLayout) findViewById(R.id.theme_beads_paixu);
		theme_beads_share = (LinearLayout) findViewById(R.id.theme_beads_share);
		theme_count_share = (TextView) findViewById(R.id.theme_count_share);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_theme_beads);
		refresh_view.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.theme_beads_list);
		listView.setShowRefresh(false);
		adapter = new ThemeBeadsCountAdapter(context);
		// Attached empty; ptxGetActUserList later hands it the filled list through setData.
		listView.setAdapter(adapter);
		
		ptxGetActUserQty();
		theme_beads_paixu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionSheetDialog dialog = new ActionSheetDialog(context)
				.builder();
				dialog.addSheetItem("按最近时间倒序排序", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// Clearing and restarting at page 1 keeps rows in the new order
								// from being appended after rows in the old one.
								list.clear();
								pageIndex = 1;
								orderByType = 1;
								ptxGetActUserList();
							}
						});
				dialog.addSheetItem("按祈福次数排序", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								list.clear();
								pageIndex = 1;
								orderByType = 2;
								ptxGetActUserList();
							}
						});
				dialog.show();
			}
		});
		
		theme_count_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ThemeShareDialog(context,themeBeads);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row position indexes list directly, because the adapter is given this same
				// list.
				ThemeBeadsCountInfo info = list.get(arg2);
				GotoUtils.gotoPersonMainPage(context, info.norribexID);
			}
		});
	}
	
	/**
	 * 获取某主题活动的参与人数
	 */
	private void ptxGetActUserQty() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("themeActID", themeActID);// 主题活动ID
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetActUserQty.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("获取某主题活动的参与人数 :" + response);
				try {
					int result = response.getInt("result");
					if (result == 0) {
						JSONArray jsonArray = response.getJSONArray("data");
						// Each entry overwrites DBDatetime and the title, so if several entries
						// come back, the last one wins.
						for(int i = 0;i < jsonArray.length();i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int userQty = jsonObject.getInt("userQty");
							DBDatetime = jsonObject.getString("DBDatetime");
							// With zero participants, the sort control and list are hidden and the
							// share layout is shown instead.
							if(userQty == 0){
								theme_beads_paixu.setVisibility(View.GONE);
								refresh_view.setVisibility(View.GONE);
								theme_beads_share.setVisibility(View.VISIBLE);
							}else{
								theme_beads_paixu.setVisibility(View.VISIBLE);
								refresh_view.setVisibility(View.VISIBLE);
								theme_beads_share.setVisibility(View.GONE);
							}
							theme_beads_title.setText("参与人（"+ userQty +"人）");
						}
						// The list request starts only after DBDatetime has been stored. It runs
						// on any zero result, even when data is empty.
						ptxGetActUserList();
					} else if(result == -1){
						ToastUtils.showShot(context, "操作失败");
					} else if(result == -99){
						ToastUtils.showShot(context, "目前还没有人参与该主题拨珠");
					}
				} catch (JSONException e) {
					System.out.println("获取某主题活动的参与人数出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}
	
	/**
	 *  获取某主题活动的参与人数列表
	 */
	private void ptxGetActUserList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("themeActID", themeActID);// 主题活动ID
		map.put("orderByType", orderByType+""); //排序规则 ：1 按日期排序  2 按数量排序
		map.put("pageIndex", pageIndex+"");//分页：数据需求偏移量，如要从第4页开始拿数据，则填写 4即可
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetActUserList.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("获取某主题活动的参与人数列表 :" + response);
				try {
					int result = response.getInt("result");
					// data is read before result is checked. pageIndex therefore moves on the page
					// contents whatever the result code. For example, page 2 with rows becomes 3,
					// while an empty page 3 toasts "no more" and stays at 3.
					JSONArray jsonArray = response.getJSONArray("data");
					if(jsonArray.length() == 0) {
						if(pageIndex != 1) {
							ToastUtils.handle(context, new Handler(), "没有更多啦");
						}
					} else {
						pageIndex++;
					}
					if (result == 0) { 
						for(int i = 0;i < jsonArray.length();i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String norribexID = jsonObject.getString("norribexID");
							String nickName = jsonObject.getString("nickName");
							String headImg = jsonObject.getString("headImg");
							String activeDate = jsonObject.getString("activeDate");
							int totalQty = jsonObject.getInt("totalQty");
							
							String dateTime = setDateTime(activeDate);
							ThemeBeadsCountInfo info = new ThemeBeadsCountInfo();
							info.norribexID = norribexID;
							info.nickName = nickName;
							info.headImg = headImg;
							info.activeDate = dateTime;
							info.totalQty = totalQty;
							list.add(info);
						}
						// The adapter receives the whole accumulated list, not just the new page.
						adapter.setData(list);
					} else if(result == -1){
						ToastUtils.showShot(context, "操作失败");
					} else if(result == -99){
						ToastUtils.showShot(context, "目前还没有人参与该主题拨珠");
					}
				} catch (JSONException e) {
					System.out.println("获取某主题活动的参与人数列表出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * 按服务器时间把活动时间换算成“几分钟前”之类的描述
	 */
	private String setDateTime(String mActiveDate) {
		// Stays empty if either date fails to parse, or if the difference is negative, since no
		// branch matches below zero.
		String activeDate = "";
		long minutes = 0;
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date DBDate = sdf.parse(DBDatetime);
			Date AcDate = sdf.parse(mActiveDate);
			// Integer division truncates toward zero. A 59-second gap gives 0 minutes, which is
			// "刚刚". A 150-minute gap shows 150/60 = 2 hours.
			minutes = (DBDate.getTime() - AcDate.getTime())/(1000*60);
			if(minutes == 0){
				activeDate = "刚刚";
			}else if (minutes >= 1 && minutes < 60) {
				activeDate = minutes + "分钟前";
			} else if (minutes >= 60 && minutes <24 * 60) {
				activeDate = (minutes / 60) + "小时前";
			}else if (minutes >= 24 * 60 && minutes <2*24 * 60) {
				activeDate = "一天前";
			}else if (minutes >= 2*24 * 60 && minutes <3*24 * 60) {
				activeDate = "二天前";
			}else if (minutes >= 3*24 * 60 && minutes <7*24 * 60) {
				// Days 3 through 6 all share this label. For example, 4 days is 5760 minutes,
				// which lies between 4320 and 10080.
				activeDate = "三天前";
			}else if (minutes >= 7*24 * 60 && minutes < 30*24 * 60) {
				// Covers 10080 up to 43200 minutes. For example, 10 days is 14400 minutes.
				activeDate = "一周前";
			}else if (minutes >= 30*24 * 60) {
				activeDate = "一个月前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return activeDate;
	}
	
	public void onBack(View v) {
		finish();
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The list request runs 500 ms later, through a handler created on the thread that calls
		// onLoadMore.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ptxGetActUserList();
				// Load-more is reported finished as soon as the request is dispatched, before its
				// response arrives.
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The request map reads pageIndex when it is built here. The reset to 1 on the
				// next line only affects later requests, and list is not cleared in this path.
				ptxGetActUserList();
				pageIndex = 1;
				// Like load-more, the refresh is marked finished right after dispatch, without
				// waiting for the response.
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	
}
