/*
 * Shows a paged list of items related to the current user under two tabs of a HallCommunityView.
 * Tab 0 loads from ptxQueryRelationSelfList.do and tab 1 from ptxQueryGroupRelationSelfList.do.
 * Both tabs share one list (withMeAll), one page counter (pageIndex) and one isLoadMore flag, so
 * switching tabs resets all three before page 1 is fetched again. A response appends rows and
 * advances pageIndex only if it still matches the tab and page it was requested for. Red-dot flags
 * for both tabs come from a new-notice query when the view is created, and they are cleared
 * through NewNoticeConn.
 */
package com.norribex.ptx.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norribex.buddhaheart.adapter.WithMeAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.entiy.WithMe;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.CommunityArticleDetailsActivity;
import com.norribex.heart.activity.havelucky.TopicdetailActivity;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.HallCommunityView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 和我相关的消息列表fragment
 */
@SuppressLint("HandlerLeak")
public class WithMeFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Stored in onAttach and used as the Context for connections, the adapter, intents and toasts.
	 */
	private Activity activity;
	private View rootView;
	private User user;

	public HallCommunityView hcv;
	private PullToRefreshLayout refresh_view;
	/**
	 * Becomes false when a page comes back empty; loadNextPageData then shows a toast instead of
	 * sending a request.
	 */
	private boolean isLoadMore = true;
	private PullableListView lv_with_me;
	private WithMeAdapter withMeAdapter;
	private ArrayList<WithMe> withMeAll = new ArrayList<WithMe>();
	/**
	 * Next page to request, starting at 1. It is incremented only after a non-empty page arrives,
	 * so after pages 1 and 2 both return rows it is 3.
	 */
	private int pageIndex = 1;
	/**
	 * Selected tab: 0 for the hall list, 1 for the group list. It defaults to 0, which makes the
	 * first load in onCreateView the hall list.
	 */
	private int currentPage;
	private NewNoticeConn conn;
	private boolean isHallRed, isCommunityRed;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must run before the loads below, because getHallData reads user.getNorribexID().
		initBaseData();
		rootView = inflater.inflate(R.layout.withme_fragment, null);
		initView();
		getNewNotice();
		getHallData();
		return rootView;
	}

	private void initBaseData() {
		user = UserManager.getUserManager().getUser();
		// The Handler is created on the thread running onCreateView.
		conn = new NewNoticeConn(activity, new Handler());
	}

	private void initView() {
		hcv = (HallCommunityView) rootView.findViewById(R.id.hcv_withme);

		refresh_view = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_view_with_me_fragment);
		refresh_view.setOnRefreshListener(this);
		
		lv_with_me = (PullableListView) rootView.findViewById(R.id.lv_with_me_fragment);

		lv_with_me.setShowRefresh(false);
		lv_with_me.setNoItemsRefresh(false);
		withMeAdapter = new WithMeAdapter(activity);
		lv_with_me.setAdapter(withMeAdapter);
		lv_with_me.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions with no matching entry in withMeAll are ignored, so such a click does
				// nothing.
				if(position < 0 || position >= withMeAll.size()){
					return;
				}
				WithMe withMe = withMeAll.get(position);
				String primeArticleID = withMe.getPrimeArticleID();
				int groupID = withMe.getGroupID();
				String groupName = withMe.getGroupName();
				// Builds a minimal Article carrying only the article ID and the group. It is
				// passed with isLoad=false to the detail screen.
				Article article = new Article();
				article.setUserArticleID(primeArticleID);
				article.setGroupID(groupID+"");
				article.setGroupName(groupName);
				
				Intent intent = null;
				// The selected tab picks the target: tab 0 opens TopicdetailActivity and tab 1
				// opens CommunityArticleDetailsActivity.
				if (currentPage == 0) {
					intent = new Intent(activity,
							TopicdetailActivity.class);
						
				} else if (currentPage == 1) {
					intent = new Intent(activity,
							CommunityArticleDetailsActivity.class);
				}
				intent.putExtra("isLoad", false);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});

		hcv.setOnItemsClickListener(new HallCommunityView.OnItemsClickListener() {
			@Override
			public void onItemsClick(int position) {
				// Resets the shared paging state so the new tab starts at page 1 with an empty
				// list. The adapter is not updated until that tab's response arrives.
				currentPage = position;
				withMeAll.clear();
				isLoadMore = true;
				pageIndex = 1;
				lv_with_me.setSelection(0);
				if (currentPage == 0) {
					getHallData();
					// Only hides the hall dot on screen; the server-side read for the hall is sent
					// in setHallNoticeRead.
					hcv.setRedLeft(false);
				} else if (currentPage == 1) {
					setNoticeRead();
					getGroupData();
				}
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-to-refresh does not reload any data; it only ends the refresh animation after 500
		// ms.
		new Handler(){
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// After 500 ms, requests the next page and ends the load-more animation at once, without
		// waiting for the response.
		new Handler() {
			public void handleMessage(Message msg) {
				loadNextPageData();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 500);

	}
	
	private void loadNextPageData() {
		if (isLoadMore) {
			if (currentPage == 0) {
				getHallData();
			} else if (currentPage == 1) {
				getGroupData();
			}
		} else {
			ToastUtils.showShot(activity, "没有更多数据啦");
		}
	}

	private void getHallData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex + "");
		// Captured so the callback can tell whether pageIndex or the tab changed while the request
		// was in flight.
		final int reqPage = pageIndex;
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryRelationSelfList.do";
		String ptxUrl = JsonUtils.getPtxUrl(methodName, json);
		MyHttpClient client = new MyHttpClient(activity);
		client.get(ptxUrl, new MyHttpClient.JsonHttpResponse() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					// A response for another tab or an already loaded page is dropped.
					if (currentPage != 0 || reqPage != pageIndex) {
						return;
					}
					// Only result 0 is handled; any other result leaves the list unchanged.
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						// An empty page ends paging. On page 1 the cleared withMeAll is still
						// passed to the adapter, so the list view gets the tab's empty state.
						if (data.length() == 0) {
							isLoadMore = false;
							if (pageIndex == 1) {// 没有数据
								withMeAdapter.setData(withMeAll);
							} else {
								ToastUtils.showShot(activity, "没有更多数据啦");
							}
						} else {
							// Example: page 1 returns 10 rows, so pageIndex becomes 2, withMeAll
							// holds 10 entries and the whole list is handed to the adapter again.
							pageIndex += 1;
							isLoadMore = true;
							ArrayList<WithMe> al = AnalysisUtils.getWithMeAl(data);
							withMeAll.addAll(al);
							withMeAdapter.setData(withMeAll);
						}
					}
				} catch (Exception e) {
					// Parse errors are only logged, and the list stays as it was.
					System.out.println("获取与我相关的信息列表出错：" + e.getMessage());
				}
			}
		});
	}

	/**
	 * Same flow as getHallData but for tab 1, using the group endpoint.
	 */
	private void getGroupData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex + "");
		final int reqPage = pageIndex;
		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryGroupRelationSelfList.do";
		String ptxUrl = JsonUtils.getPtxUrl(methodName, json);
		MyHttpClient client = new MyHttpClient(activity);
		client.get(ptxUrl, new MyHttpClient.JsonHttpResponse() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					// Drops the response if the user left tab 1 or another response already
					// advanced the page.
					if (currentPage != 1 || reqPage != pageIndex) {
						return;
					}
					if (result == 0) {
						JSONArray data = response.getJSONArray("data");
						if (data.length() == 0) {
							isLoadMore = false;
							if (pageIndex == 1) {// 没有数据
								withMeAdapter.setData(withMeAll);
							} else {
								ToastUtils.showShot(activity, "没有更多数据啦");
							}
						} else {
							pageIndex += 1;
							isLoadMore = true;
							ArrayList<WithMe> al = AnalysisUtils.getWithMeAl(data);
							withMeAll.addAll(al);
							withMeAdapter.setData(withMeAll);
						}
					}
				} catch (Exception e) {
					System.out.println("获取社区与我相关出错：" + e.getMessage());
				}
			}
		});
	}

	/**
	 * The static query returns one flag value, which MyUtils splits into the hall and group
	 * booleans. The hall notice is then marked read because tab 0 is the tab shown first.
	 */
	private void getNewNotice() {
		NewNoticeConn.ptxJudgeNewGoodTaskInfoGroup(new NewNoticeConn.OnGetNewInfoListener() {
			@Override
			public void returnNewInfo(int isShowFlag) {
				isHallRed = MyUtils.getNewWithMeHall(isShowFlag);
				isCommunityRed = MyUtils.getNewWithMeGroup(isShowFlag);
				hcv.setRedVisiable(isHallRed, isCommunityRed);
				setHallNoticeRead();
			}
		});
	}

	/**
	 * Called when tab 1 is opened. The group dot is cleared only after the server confirms read
	 * type 4, but the hall dot is hidden locally right away.
	 */
	private void setNoticeRead() {
		if (isCommunityRed) {
			conn.ptxUptGoodTaskInfoReaded(4,
					new NewNoticeConn.OnReadedNewInfoListener() {
						@Override
						public void onReadNewInfo() {
							isCommunityRed = false;
							hcv.setRedRight(isCommunityRed);
						}
					});
		}
		
		// Both branches leave isHallRed false and the left dot hidden.
		if (isHallRed) {
			isHallRed = false;
			hcv.setRedLeft(isHallRed);
		} else {
			hcv.setRedLeft(isHallRed);
		}
	}

	/**
	 * Sends read type 2 for the hall. The callback resets only the flag; the dot on screen changes
	 * only through setRedVisiable or setRedLeft.
	 */
	private void setHallNoticeRead() {
		if (isHallRed) {
			conn.ptxUptGoodTaskInfoReaded(2,
					new NewNoticeConn.OnReadedNewInfoListener() {
						@Override
						public void onReadNewInfo() {
							isHallRed = false;
						}
					});
		}
	}
}
