/*
 * Ranks the users of one temple by integral, either weekly (W) or in total (T), in a
 * pull-to-refresh list, and shows the signed-in user's own integral and place above it.
 * getRankRequest fetches one page and appends it to list, posting the adapter update through
 * handler. GetIntegralOrderByID fetches the user's own score and place and passes them to
 * userRankHandler as strings. orderType and pageIndex are shared by both requests, the tab clicks
 * and refresh, which reset them before reloading. Tapping a row opens that user's page, and
 * onLookDetail opens TempleWorshipRankActivity at the page holding the user's place.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.WorshipRankAdapter;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.WorshipRankInfo;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionSend.OnjsonListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullToRefreshLayout.OnRefreshListener;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class WorshipRankActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener {
	private PullableListView worship_rank_list;
	private WorshipRankAdapter adapter;
	private TextView worship_week_rank;
	private TextView worship_total_rank;
	private TextView worship_name;
	private TextView worship_value;
	private TextView woship_rank;
	private Buddha buddha;
	/**
	 * Sent as orderType by both requests and forwarded to the detail screen; the week tab sets W
	 * and the total tab T.
	 */
	private String orderType = "W";
	private ArrayList<WorshipRankInfo> list = new ArrayList<WorshipRankInfo>();
	private Handler handler = new Handler();
	/**
	 * Next rank page to fetch; rises by one only after a non-empty page, and is reset to 1 by tab
	 * clicks and refresh.
	 */
	private int pageIndex = 1;
	private Context context;
	/**
	 * The user's place from the last own-rank response, 0 until one arrives; onLookDetail reads
	 * it.
	 */
	private int userOrder = 0;
	private PullToRefreshLayout refresh_view;
	private LoadProgressDialog loadProgressDialog;
	private TextView tv_title_worship_rank;

	/**
	 * Receives the user's integral and place as strings in the message Bundle and writes them into
	 * the header views; it is created on the main thread, so those view writes happen there.
	 */
	public Handler userRankHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			String integral = data.getString("integral");
			String userOrder = data.getString("userOrder");
			worship_value.setText(integral);
			woship_rank.setText(userOrder);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worship_rank);
		context = this;
		
		init();
		GetIntegralOrderByID();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The launching intent must carry a Serializable Buddha under the key buddha; this field
		// copy is what onLookDetail forwards.
		buddha = (Buddha) this.getIntent().getExtras().getSerializable("buddha");
		tv_title_worship_rank = (TextView) findViewById(R.id.tv_title_worship_rank);
		// An empty name leaves the layout's own title text in place.
		if(!"".equals(buddha.getBuddhaName())) {
			tv_title_worship_rank.setText(buddha.getBuddhaName());
		}
		//上拉加载更多
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_buddha_rank);
		refresh_view.setOnRefreshListener(this);


		worship_rank_list = (PullableListView) findViewById(R.id.worship_rank_list);

		worship_week_rank = (TextView) findViewById(R.id.worship_week_rank); // 周排行
		worship_week_rank.setOnClickListener(this);

		worship_total_rank = (TextView) findViewById(R.id.worship_total_rank);// 总排行
		worship_total_rank.setOnClickListener(this);

		worship_name = (TextView) findViewById(R.id.worship_name);
		worship_rank_list.setShowRefresh(false);
		//删除不再更新
		worship_rank_list.setNoItemsRefresh(false);
		// Users with an empty nickname are shown by their norribexID.
		if("".equals(user.getNickName())) {
			worship_name.setText(user.getNorribexID());
			}else {
				worship_name.setText(user.getNickName());
			}
		worship_value = (TextView) findViewById(R.id.worship_value);
		woship_rank = (TextView) findViewById(R.id.woship_rank);
		this.worship_rank_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is used directly as an index into list, the same list last given to the
				// adapter.
				WorshipRankInfo info=list.get(position);
				GotoUtils.gotoPersonMainPage(WorshipRankActivity.this,info.getNorribexID());
			}
		});
		adapter = new WorshipRankAdapter(this);
		worship_rank_list.setAdapter(adapter);
		// The first page is requested here, before onCreate asks for the user's own place.
		getRankRequest();
	}

	/**
	 * 返回的执行事件
	 */
	public void onBackWorshipRank(View v) {
		finish();
	}

	/**
	 * 查看更多 更多排行榜
	 */
	public void onLookDetail(View v) {
		// Only users placed below the top three can open the full ranking.
		if (this.userOrder > 3) {
			Intent intent = new Intent(context,
					TempleWorshipRankActivity.class);

			// Twenty entries per page: place 20 gives 19/20+1 = 1, place 21 gives 2, place 45
			// gives 44/20+1 = 3.
			int myPager = (userOrder - 1) / 20 + 1;// 计算用户所在页码
			Bundle bd = new Bundle();
			bd.putInt("pageIndex", myPager);
			bd.putString("orderType", orderType);
			bd.putSerializable("buddha", buddha);
			intent.putExtras(bd);
			startActivity(intent);
		}

	}

	/**
	 * 获取佛堂排行列表
	 */
	private void getRankRequest() {
		// A new dialog is made for each request and passed to startThread; the callback dismisses
		// it before parsing, so it closes even when result is not 0.
		loadProgressDialog = new LoadProgressDialog(context);
		Buddha buddha = (Buddha) this.getIntent().getExtras()
				.getSerializable("buddha");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("orderType", orderType);
		map.put("taskCode", buddha.getBuddhaId());
		map.put("pageIndex", this.pageIndex + "");

		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetTempleIntegralOrder.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, loadProgressDialog);
		conn.setOnjsonListener(new OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonobject) {
			    loadProgressDialog.dismiss();
				try {
					int result = jsonobject.getInt("result");
					if (result == 0) {
						JSONArray data = jsonobject.getJSONArray("data");
						// Example: pages 1 and 2 return rows, leaving pageIndex at 3; an empty
						// page 3 shows the no-more toast and keeps 3. An empty first page shows no
						// toast.
						if (data.length() == 0) {
							if (pageIndex != 1) {
								ToastUtils.handle(context, handler, "没有更多啦");
							}
						} else {
							pageIndex = pageIndex + 1;
						}
						// Rows are appended, so each load-more extends list and the adapter is
						// given the whole list.
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							String norribexID = json.getString("norribexID");
							String templeIntegral = json
									.getString("templeIntegral");
							
							int userOrder = json.getInt("userOrder");
							String headImg = json.getString("headImg");
							String nickName = json.getString("nickName");
							WorshipRankInfo info = new WorshipRankInfo(norribexID, templeIntegral, userOrder,headImg,nickName);
							list.add(info);
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapter.setList(list);
							}
						});
					}
				} catch (JSONException e) {
					System.out.println("获取排行失败：" + e.getMessage());
				}
			}
		});
	}

	// 获取该用户当前排行位置
	private void GetIntegralOrderByID() {
		// This also empties the shared rank list that getRankRequest appends to.
		this.list.clear();
		Buddha buddha = (Buddha) this.getIntent().getExtras()
				.getSerializable("buddha");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("orderType", orderType);
		map.put("taskCode", buddha.getBuddhaId());
		map.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetTempleIntegralByID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonobject) {
				try {
					int result = jsonobject.getInt("result");
					if (result == 0) {
						// Without an integral field nothing is sent, so the header keeps its
						// previous values and userOrder keeps its last number.
						if (jsonobject.has("integral")) {
							int integral = jsonobject.getInt("integral");
							// This sets the field, not a local, so onLookDetail sees the new
							// place.
							userOrder = jsonobject.getInt("userOrder");
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("integral", integral + "");
							data.putString("userOrder", userOrder + "");
							msg.setData(data);
							userRankHandler.sendMessage(msg);
						}
					}

				} catch (JSONException e) {
					System.out.println("获取该用户佛堂排行：" + e.getMessage());
				}
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both tabs clear the list, restart at page 1, set orderType and refetch both the page and
		// the user's place. The tapped tab always takes the drawable named worship_week_rank and
		// the other the one named worship_total_rank, so those two act as the selected and
		// unselected looks.
		case R.id.worship_week_rank: // 周排行
			this.list.clear();
			pageIndex = 1;
			worship_week_rank.setBackgroundResource(R.drawable.worship_week_rank);
			worship_total_rank.setBackgroundResource(R.drawable.worship_total_rank);
			orderType = "W";
			getRankRequest();
			GetIntegralOrderByID();
			break;
		case R.id.worship_total_rank: // 总排行
			this.list.clear();
			pageIndex = 1;
			worship_total_rank.setBackgroundResource(R.drawable.worship_week_rank);
			worship_week_rank.setBackgroundResource(R.drawable.worship_total_rank);
			orderType = "T";
			getRankRequest();
			GetIntegralOrderByID();
			break;

		}

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Asks for the next page after 500 ms, since pageIndex already points past the last
		// non-empty page. loadmoreFinish runs right after the request starts, not when the rows
		// arrive.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//获取佛堂排行
				getRankRequest();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Unlike a tab click, refresh does not refetch the user's own place.
				pageIndex = 1;
				list.clear();
				// Refresh restarts at page 1 and keeps the order type of the selected tab.
				getRankRequest();
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);

	}
}
