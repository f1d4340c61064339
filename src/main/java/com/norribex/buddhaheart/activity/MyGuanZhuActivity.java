/*
 * A fragment that shows the signed-in user's followed users as a paged list, and opens a person's
 * page when a row is tapped. initViews wires the list, adapter and pull layout, then loads page 1
 * through QueryUserRelation. Each successful response appends its rows to the shared list, hands
 * the whole list to the adapter and advances pageIndex. Refresh restarts from page 1 and is called
 * by the hosting pager when this tab is selected. Pull-up calls QueryUserRelation again with the
 * current pageIndex, while pull-down only closes the refresh indicator.
 */
package com.norribex.buddhaheart.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norribex.buddhaheart.adapter.SortAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.CancelAttentionSuccessListener;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:关注好友fragment
 *
 */
public class MyGuanZhuActivity extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Posts the "no more" toast from the response callback; onDestroy empties and nulls it.
	 */
	private Handler handler = new Handler();
	private PullableListView sortListView;
	private PullToRefreshLayout refresh_view;
	/**
	 * Set in onAttach; QueryUserRelation sends no request while it is null or finishing.
	 */
	private Activity activity;
	private ArrayList<HeShanYouLuInfo> SourceDateList;
	private SortAdapter adapter;
	View view;
	/**
	 * One list holds the rows of every page loaded so far. The adapter, the row click, the
	 * cancel-follow callback and the response handler all read or change this same instance.
	 */
	private ArrayList<HeShanYouLuInfo> list;

	/** 页面刷新标志 **/
	private boolean isLoad = false;
	// 第一页
	private int pageIndex = 1;
	/** 自定义进度条 **/
	private CustomProgressDialog loadProgressDialog;
	/**
	 * Read from UserManager once in initViews; when it is null, QueryUserRelation sends nothing.
	 */
	private User user;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_guanzhu, container, false);
		initViews();
		return view;
	}

	/**
	 * Must run after view is inflated, because it looks up child views and then starts the first
	 * request.
	 */
	private void initViews() {
		list = new ArrayList<>();
		user = UserManager.getUserManager().getUser();
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_myguanzhu);
		refresh_view.setOnRefreshListener(this);

		sortListView = (PullableListView) view.findViewById(R.id.country_lvcountry);
		sortListView.setShowRefresh(false);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list view can report positions outside the data, so only positions that
				// index into list open a page.
				if (position < list.size() && position >= 0) {
					HeShanYouLuInfo info = list.get(position);
					String norribexID = info.getNorribexID();
					// 点击条目跳转到个人信息页面
					GotoUtils.gotoPersonMainPage(activity, norribexID);
				}
			}
		});
		adapter = new SortAdapter(activity);
		sortListView.setAdapter(adapter);

		// When the adapter reports a cancelled follow, that entry leaves the shared list and the
		// adapter redraws. The next page fetch still uses the unchanged pageIndex.
		adapter.setCancelSuccessListener(new CancelAttentionSuccessListener() {
			@Override
			public void cancelSuccess(HeShanYouLuInfo info) {
				list.remove(info);
				adapter.setListView(list);
			}
		});
		// 第一次页面载入
		pageIndex = 1;
		list.clear();
		// pageIndex was reset to 1 and list emptied above, so this request fills the first page.
		QueryUserRelation();
	}

	/**
	 * Unlike initViews, this can run after onDestroy nulled list, so it makes a new list in that
	 * case.
	 */
	public void Refresh() {
		pageIndex = 1;
		if (list != null) {
			list.clear();
		} else {
			list = new ArrayList<>();
		}
		QueryUserRelation();
	}

	// 获取我的关注列表
	public void QueryUserRelation() {
		// The request is skipped entirely, with no toast, when the fragment has no live activity.
		if(this.activity!=null&&!this.activity.isFinishing()){
			if (user != null) {
				// 创建加载进度提示层
				loadProgressDialog = new CustomProgressDialog(activity);
				HashMap<String, String> map = new HashMap<>();
				map.put("secretKey", user.getSecretKey());
				map.put("norribexID", user.getNorribexID());
				// pageIndex goes out as text, e.g. "2" after the first non-empty page has arrived.
				map.put("pageIndex", pageIndex + "");
				String json = JsonUtils.getJson(map);
				String methodName = "ptxQueryUserRelation.do";
				String targetUrl = JsonUtils.getPtxUrl(methodName, json);
				AsyncHttpClient client = new AsyncHttpClient();
				// The callback runs when the response arrives. By then the fragment may have been
				// destroyed, which the null check on list below accounts for.
				client.get(targetUrl, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (response != null) {
							// 关闭加载进度
							if (loadProgressDialog != null) {
								loadProgressDialog.dismiss();
							}
							try {
								int result = response.getInt("result");
								// A result other than 0 leaves list and adapter untouched.
								if (result == 0) {
									JSONArray data = response.getJSONArray("data");
									// Paging example: page 1 returns 10 rows, so pageIndex becomes
									// 2. A pull-up asks for page 2; if it comes back empty,
									// pageIndex stays 2 and the toast shows. An empty first page
									// shows no toast.
									if (data.length() == 0) { // 加载更多的时候翻页到最后
										if (pageIndex != 1) {
											ToastUtils.handle(activity, handler, "没有更多啦");
										}
									} else {
										pageIndex++;
									}
									for (int i = 0; i < data.length(); i++) {
										JSONObject json = data.getJSONObject(i);
										String relationHuaienid = json.getString("relationHuaienid");
										String relationType = json.getString("relationType");
										String nickName = json.getString("nickName");
										String headImg = json.getString("headImg");
										String nowAddr = json.getString("nowAddr");
										// 用户等级
										String userLevel = json.getString("userLevel");
										// An empty userLevel gives level 0. A non-empty one must
										// parse as an integer.
										int level = 0;
										if (!StringUtils.isNull(userLevel)) {
											level = Integer.parseInt(userLevel);
										}
										// 年龄
										int age = json.getInt("birthday");
										// 心诚币
										int integralTotal = json.getInt("integralTotal");
										// 性别
										String sexString = json.getString("sex");
										// An empty sex field falls back to 3 before it is passed
										// to getSexAgeAddress.
										int sex = 3;
										if (!StringUtils.isNull(sexString)) {
											sex = Integer.parseInt(sexString);
										}
										HeShanYouLuInfo info = new HeShanYouLuInfo(nickName, relationHuaienid, headImg, relationType,
												level);
										info.setIntegralTotal(integralTotal);
										// list is null after onDestroy, so a late response adds no
										// rows.
										if (list != null) {
											list.add(info);
										}
										String sexAgeAddress = CommomUtils.getSexAgeAddress(sex, age, nowAddr);
										info.setSexAgeAddress(sexAgeAddress);
									}
									// The adapter always receives the full accumulated list, not
									// just this page.
									adapter.setListView(list);
									// 备份用户信息
									RongIMUtils.addMemberInfoCache(list);
								}
							} catch (JSONException e) {
								System.out.println("获取某怀恩用户的关注列表异常=" + e.getMessage());
							}
							// Runs only after this response has been handled, and only for
							// non-null responses.
							super.onSuccess(statusCode, headers, response);
						}
					}
				});
			}
		}
		
	}

	/** 页面退出时回收资源 **/
	@Override
	public void onDestroy() {
		// Clearing and nulling list makes later callbacks skip adding rows. Nulling handler drops
		// the toast handler.
		super.onDestroy();

		if (SourceDateList != null) {
			SourceDateList.clear();
			SourceDateList = null;
		}
		if (list != null) {
			list.clear();
			list = null;
		}
		if (handler != null) {
			// A null token removes every pending callback and message on this handler.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

	}

	/** 提供刷新标识的访问方法 **/
	public boolean isLoad() {
		return isLoad;
	}

	/** 支持刷新标识的访问方法 **/
	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		new Handler() {
			// Pull-down reloads nothing; after 500 ms it only tells the layout that the refresh
			// succeeded.
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 上拉加载，调用刷新
	 */
	@Override
	@SuppressLint("HandlerLeak")
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		new Handler() {
			// After 500 ms this fetches the page held in pageIndex. The finish signal follows the
			// call at once, so it does not wait for the response.
			@Override
			public void handleMessage(Message msg) {
				// 刷新数据
				QueryUserRelation();
				// 千万别忘了告诉控件加载完毕了哦！
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

}
