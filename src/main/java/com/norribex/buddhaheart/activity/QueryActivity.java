/*
 * Searches either for users or for articles with the trimmed search-box text, depending on the
 * mode label chosen from an action sheet. The query button reads that label. In user mode it shows
 * lv_query and calls QueryUserInfoByID, which rebuilds list from MemberInfo results. In article
 * mode it shows the pull-to-refresh container, resets lists and pageIndex, and calls
 * queryUserArticleByCondKey, which appends Article items page by page. Both replies push their
 * list to an adapter through the handler; pull-down restarts the article search and pull-up
 * requests the next page, each after 500 ms.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.QueryAdapter;
import com.norribex.buddhaheart.adapter.QueryZhaoWenAdapter;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.TopicdetailActivity;
import com.norribex.ptx.entiy.MemberInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/****
 * 寻人找文
 */
public class QueryActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
	private Context context;
	private ListView lv_query;
	private QueryAdapter adapter;
	/**
	 * Holds user results; it is cleared at the start of every user reply and also of every article
	 * reply.
	 */
	private ArrayList<MemberInfo> list;
	/**
	 * Article results accumulate here across pages and are cleared only when a search restarts
	 * from page 1 (query button or pull-down).
	 */
	private ArrayList<Article> lists;
	private LoadProgressDialog loadProgressDialog;
	private Handler handler = new Handler();
	private String termsValue;
	private PullableListView listview;
	private EditText et_search;
	private RelativeLayout relative_list;
	private QueryZhaoWenAdapter adapterlist;
	private PullToRefreshLayout refresh_view;

	/**
	 * The next article page to request; it starts at 1 and advances only when a reply carries a
	 * non-empty data array.
	 */
	private int pageIndex = 1;
	private TextView zhaoren;
	private String keyword;
	private ImageView query;
	private LinearLayout linear_zhaoren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query);
		list = new ArrayList<MemberInfo>();
		lists = new ArrayList<Article>();
		context = this;
		init();
	}

	public void onBack(View view) {
		finish();
	}

	// ptxQueryUserInfoByID
	/**
	 * 根据怀恩ID或昵称搜索
	 * 
	 * 请求参数：secretKey 密钥，norribexID 查询者的怀恩ID，
	 * termsValue 查询的词值，可以是昵称、怀恩ID
	 */
	private void QueryUserInfoByID() {
		// A new dialog is made for each request, and the listener dismisses whichever dialog this
		// field holds when the reply arrives.
		loadProgressDialog = new LoadProgressDialog(context);
		termsValue = et_search.getText().toString().trim();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("norribexID", user.getNorribexID());
		map.put("termsValue", termsValue);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryUserInfoByID.do";

		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);

		ToastUtils.startThread(context, conn, loadProgressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				if (loadProgressDialog != null) {
					loadProgressDialog.dismiss();
				}
				try {
					// Clearing before parsing means a failed or empty reply ends with an empty
					// list, and that empty list is then shown.
					list.clear();
					int result = jsonObject.getInt("result");
					// Read before result is checked, so a reply without "data" throws and goes to
					// the catch.
					JSONArray data = jsonObject.getJSONArray("data");
					// Rows are built only for result 0; an empty array shows the not-found toast
					// but still posts the empty list, so old rows disappear.
					if (result == 0) {
						if (data.length() != 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject json = data.getJSONObject(i);
								// Every field is required: a missing key in any item throws, ends
								// the loop, and goes to the catch.
								String norribexID = json.getString("norribexID");// 查询到的用户怀恩ID
								String isRelation = json
										.getString("isRelation");// 是否相互关注（Y是，N否)
								String isRelationed = json
										.getString("isRelationed");// 是否被关注(Y是，N否)
								String nickName = json.getString("nickName");// 昵称
								String headImg = json.getString("headImg");// 头像地址
								String content = json.getString("content");// 个性签名
								int lastArticleID = json
										.getInt("lastArticleID");// 最新文章ID
								String userLevelDesc = json
										.getString("userLevelDesc");// 等级名称
								int userLevel = json.getInt("userLevel");// 用户等级
								int integralTotal = json.getInt("integralTotal");// 总功德

								MemberInfo info = new MemberInfo();
								info.setNorribexID(norribexID);
								info.setIsRelation(isRelation);
								info.setIsRelationed(isRelationed);
								info.setNickName(nickName);
								info.setHeadImg(headImg);
								info.content = content;
								info.lastArticleID = lastArticleID;
								info.userLevelDesc = userLevelDesc;
								info.setUserLevel(userLevel);
								info.integralTotal = integralTotal;
								list.add(info);
							}
						} else {
							ToastUtils.handle(context, handler, "没有找到此用户");
						}
						// Posted in both branches so the list view always reflects this search.
						handler.post(new Runnable() {
							public void run() {
								adapter.setListView(list);
							}
						});
					}
				} catch (Exception e) {
					// Any failure, such as a missing key or a wrong type, shows the same toast and
					// posts list as it stands, which may hold items parsed before the failing one.
					System.out.println("依据怀恩ID或昵称搜索用户失败："
							+ e.getMessage());
					ToastUtils.handle(context, handler, "没有找到此用户");
					handler.post(new Runnable() {
						public void run() {
							adapter.setListView(list);
						}
					});
				}
			}
		});
	}

	private void queryUserArticleByCondKey() {
		// keyword and termsValue are both the trimmed search text, but only keyword is sent with
		// this request.
		keyword = et_search.getText().toString().trim();
		loadProgressDialog = new LoadProgressDialog(context);
		termsValue = et_search.getText().toString().trim();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("keyword", keyword);
		map.put("pageIndex", pageIndex + "");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryUserArticleByCondKey.do";

		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, loadProgressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				if (loadProgressDialog != null) {
					loadProgressDialog.dismiss();
				}
				try {
					// Only the user list is cleared here; article paging relies on lists keeping
					// earlier pages.
					list.clear();
					int result = jsonObject.getInt("result");
					JSONArray data = jsonObject.getJSONArray("data");
					// Paging is settled before result is checked. An empty array on a later page
					// shows the no-more toast, and a non-empty one advances pageIndex, so a first
					// page of 10 items makes the next request ask for page 2.
					if (data.length() == 0) {
						if (pageIndex != 1) {
							ToastUtils.handle(context, handler, "没有更多啦");
						}
					} else {
						pageIndex++;
					}
					if (result == 0) {
						if (data.length() != 0) {
							for (int i = 0; i < data.length(); i++) {
								// The per-item try drops only a malformed item and lets the loop
								// go on with the rest.
								try {
								JSONObject json = data.getJSONObject(i);
								int creator = json.getInt("creator");// 作者
								int integralTotal = json.getInt("integralTotal");// 功德
								String nickName = json.getString("nickName");// 昵称
								String levelAndDesignation = json
										.getString("levelAndDesignation");// 等级及称号
								// The pipe is escaped because split takes a regex. The first part
								// becomes the level, so "5|x" gives 5; a non-numeric first part
								// throws and the item is dropped.
								String[] level = levelAndDesignation
										.split("\\|");
								String headImg = json.getString("headImg");
								String content = json.getString("content");
								String createDate = json.getString("createDate");
								// The key is read exactly as spelled, userAticleID.
								String userAticleID = json
										.getString("userAticleID");
								String title = json.getString("title");
								Article info = new Article();
								info.integralTotal = integralTotal;
								info.setUserArticleID(userAticleID);
								info.setCreator(creator + "");
								info.setLevel(Integer.parseInt(level[0]));

								info.setHeadImg(headImg);
								info.setContent(content);
								info.setCreateDate(createDate);
								info.setTitle(title);
								info.setNickName(nickName);

								lists.add(info);
								} catch (Exception e) {
									System.out.println("按条件搜索包含关键字的每日一善失败="
											+ e.getMessage());
								}
							}
						} else if (pageIndex == 1) {
							ToastUtils.handle(context, handler, "没有数据");
						}
					} else if (result == -9) {
						ToastUtils.handle(context, handler, "没有数据");
					}
					// Posted for every reply that parsed far enough, whatever its result, so the
					// article view shows the accumulated lists.
					handler.post(new Runnable() {
						public void run() {
							adapterlist.setListView(lists);
						}
					});
				} catch (Exception e) {
					System.out.println("按条件搜索包含关键字的每日一善失败="
							+ e.getMessage());
				}
			}
		});
	}

	private void init() {
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_mailmessage);
		refresh_view.setOnRefreshListener(QueryActivity.this);
		query = (ImageView) findViewById(R.id.query);
		et_search = (EditText) findViewById(R.id.et_search);
		lv_query = (ListView) findViewById(R.id.lv_query);
		listview = (PullableListView) findViewById(R.id.list);
		relative_list = (RelativeLayout) findViewById(R.id.relative_list);
		linear_zhaoren = (LinearLayout) findViewById(R.id.linear_zhaoren);
		zhaoren = (TextView) findViewById(R.id.zhaoren);
		query.setOnClickListener(this);
		linear_zhaoren.setOnClickListener(this);
		listview.setShowRefresh(false);
		adapterlist = new QueryZhaoWenAdapter(this);
		listview.setAdapter(adapterlist);

		adapter = new QueryAdapter(this);
		lv_query.setAdapter(adapter);
		lv_query.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				MemberInfo mi = list.get(arg2);
				String norribexID = mi.getNorribexID();
				// Tapping your own row does nothing; every other user opens their personal page.
				if (!user.getNorribexID().equals(norribexID)) {
					GotoUtils.gotoPersonMainPage(context, norribexID);
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Article article = lists.get(arg2);
				Intent intent = new Intent(context, TopicdetailActivity.class);
				// The tapped Article is handed over as an extra along with isLoad set to false.
				intent.putExtra("isLoad", false);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_zhaoren:
			popDialog();
			break;

		case R.id.query:
			// The branch depends on the label text that popDialog sets, so the strings here must
			// match the ones set there.
			if (zhaoren.getText().toString().trim().equals("找人")) {
				lv_query.setVisibility(View.VISIBLE);
				relative_list.setVisibility(View.GONE);
				QueryUserInfoByID();

			} else if (zhaoren.getText().toString().trim().equals("找文")) {
				lv_query.setVisibility(View.GONE);
				relative_list.setVisibility(View.VISIBLE);
				// Clearing and resetting before the request makes a new keyword search start from
				// an empty list at page 1.
				lists.clear();
				pageIndex = 1;
				queryUserArticleByCondKey();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				lists.clear();
				pageIndex = 1;
				queryUserArticleByCondKey();
				// 千万别忘了告诉控件刷新完毕了哦！
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Requests the current pageIndex, which the last non-empty reply already advanced;
				// nothing is cleared, so results are appended.
				queryUserArticleByCondKey();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	private void popDialog() {
		// The sheet is not shown on a finishing screen.
		if (!this.isFinishing()) {
			// The sheet cannot be dismissed with the back key but closes on a touch outside it;
			// each item sets the mode label and a matching hint.
			new ActionSheetDialog(context).builder().setCancelable(false)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("找人", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							zhaoren.setText("找人");
							et_search.setHint("请输入ID或昵称");

						}
					}).addSheetItem("找文", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							zhaoren.setText("找文");
							et_search.setHint("请输入关键字");

						}
					}).show();
		}
	}
}
