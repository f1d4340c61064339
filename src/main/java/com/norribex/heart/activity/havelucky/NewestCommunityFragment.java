/*
 * Shows the newest community groups, fetched page by page from the remote method
 * ptxGetNewGroupList.do and appended to two in-memory lists: every group, and the subset that is
 * not full. The isHide flag chooses which list the adapter shows, and item taps read from that
 * same list. Load-more fetches the next page after a 500 ms delay, while pull-down refresh only
 * closes its indicator; a real reload goes through RefreshAndOne, which clears both lists and
 * resets the page to 1. onCreateView must run before setHideFull, because that method uses the
 * adapter without a null check.
 */
package com.norribex.heart.activity.havelucky;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norribex.buddhaheart.adapter.MyCommunityFagementAdapter;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//fragment:最新结缘页面
@SuppressLint("HandlerLeak")
public class NewestCommunityFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener{

	private View view;
	private PullToRefreshLayout refresh_view;
	private PullableListView listView;

	/**
	 * Saved in onAttach and used as the context for the adapter, the user lookup, intents and
	 * toasts.
	 */
	private Activity activity;
	//个人结缘的适配器
	private MyCommunityFagementAdapter adapter;

	//上拉加载页数
	private int pageIndex = 1;

	private ArrayList<GroupInfo> list;  //全部列表集合
	/**
	 * Holds the same GroupInfo objects as list, in the same order, because both are filled in one
	 * loop.
	 */
	private ArrayList<GroupInfo> notFullList;  //未满员列表集合

	/**
	 * Passed to ToastUtils.handle so the "no more" toast can be posted from the response callback.
	 */
	private Handler handler = new Handler();
	//是否隐藏己满员
	private boolean isHide=false;

	@Override
	public void onAttach(Activity activity) {
		this.activity=activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.activity_newest_community_fragment, null);
		initView();
		return view;
	}

	private void initView() {
		list=new ArrayList<GroupInfo>();
		notFullList=new ArrayList<GroupInfo>();

		refresh_view=(PullToRefreshLayout) view.findViewById(R.id.refresh_view_merits_newest_com);
		refresh_view.setOnRefreshListener(this);
		listView=(PullableListView) view.findViewById(R.id.newest_com_fragment_list);
		listView.setShowRefresh(false);
		adapter=new MyCommunityFagementAdapter(activity);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is looked up in whichever list the adapter currently shows, so
				// isHide must match what was last passed to setList; an out-of-range position
				// leaves info null and the tap does nothing.
				GroupInfo info=null;
				if (isHide) {
					if (position>=0&&position<notFullList.size()) {
						info=notFullList.get(position);
					}
				}else {
					if (position>=0&&position<list.size()) {
						info=list.get(position);
					}
				}
				if (info!=null) {
					//进入道心版,我的结缘
					if (info.getRoleType()==1||info.getRoleType()==2||info.getRoleType()==9||info.isConsultant()) {
						// Role types 1, 2 and 9, or a consultant, open CommunityArticleActivity
						// with the whole GroupInfo; every other group opens CommunityDataActivity
						// with only its ID.
						String groupID = info.getGroupID();
						Intent intent = new Intent(activity,CommunityArticleActivity.class);
						intent.putExtra("groupID", groupID);
						intent.putExtra("groupInfo", info);
						intent.putExtra("isGetData", true);
						startActivity(intent);
					}else {
						//其他界面,最新结缘
						Intent intent = new Intent(activity,CommunityDataActivity.class);
						intent.putExtra("groupID", info.getGroupID());
						activity.startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 *功德菩提社区最新结缘
	 */
	private void ptxGetGroupList() {
		// Sends the user's norribexID and the current pageIndex as JSON built into the request
		// URL.
		final User user = MyUtils.getUser(activity);
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex+"");
		String json=JsonUtils.getJson(map);
		String methodName="ptxGetNewGroupList.do";
		String url=JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client=new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result=response.getInt("result");
					// Any result other than 0 is dropped silently, with no toast and no adapter
					// update.
					if (result==0) {
						JSONArray array=response.getJSONArray("data");
						// The page counter advances only when data comes back, so an empty page is
						// requested again next time. For example, pageIndex 2 returning 10 items
						// becomes 3, while an empty reply leaves it at 2 and shows "没有更多啦"; on
						// page 1 an empty reply shows nothing.
						if(array.length()==0){
							if(pageIndex!=1){
								ToastUtils.handle(activity, handler, "没有更多啦");
							}
						}else{
							pageIndex+=1;
						}

						for (int i = 0; i < array.length(); i++) {
							JSONObject object=array.getJSONObject(i);
							String groupName=object.getString("groupName");
							String groupIntro=object.getString("groupIntro");
							String label=object.getString("groupLabel");
							String groupImgUrl=object.getString("groupImgUrl");
							String groudID=object.getString("groupID");
							int totalIntegral=object.getInt("totalIntegral");
							String grouplevel=object.getString("groupLevel");
							int maxmemberqty=object.getInt("maxMemberQty");
							int memberqty=object.getInt("memberQty");
							String type=object.getString("roleType");
							String Consultant=object.getString("isConsultant");
							boolean isConsultant=StringUtils.YToTrue(Consultant);
							int roleType=0;
							if (!StringUtils.isNull(type)) {
								roleType=Integer.parseInt(type);
							}
							GroupInfo info=new GroupInfo(groupName, groupIntro, 
									label, groupImgUrl, "3", totalIntegral, 
									grouplevel, maxmemberqty, memberqty, groudID,roleType,isConsultant);
							// Only groups whose member count differs from the maximum go into
							// notFullList. For example, maxMemberQty 50 with memberQty 50 stays in
							// list only, so it is hidden when isHide is set.
							if (maxmemberqty!=memberqty) {
								if (notFullList==null) {
									notFullList=new ArrayList<GroupInfo>();
								}
								notFullList.add(info);
							}

							if (list==null) {
								list=new ArrayList<GroupInfo>();
							}
							list.add(info);
						}
						// Each page hands the adapter the whole accumulated list, not just the new
						// items.
						if (adapter!=null) {
							if (isHide) {
								adapter.setList(notFullList);
							}else {
								adapter.setList(list);
							}
						}
					}
				} catch (JSONException e) {
					// On a parse error, items added before the failing one stay in both lists and
					// pageIndex has already moved on, but the adapter is not given the updated
					// list.
					System.out.println("获取最新社区列表出错："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	//隐藏已满员时只显示未满员列表,否则显示全部
	public void setHideFull(boolean isHide){
		this.isHide = isHide;
		if (isHide) {
			adapter.setList(notFullList);
		}else {
			adapter.setList(list);
		}
	}

	/**
	 * 新界面重新赋值
	 */
	public void RefreshAndOne(){
		if (notFullList!=null) {
			notFullList.clear();
		}
		if (list!=null) {
			list.clear();
		}
		// Clearing both lists and starting again from page 1 keeps a fresh load from appending
		// duplicates to the earlier pages.
		pageIndex=1;
		ptxGetGroupList();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Only ends the pull-down indicator after 500 ms; no data is fetched here.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The request is asynchronous, so loadmoreFinish runs right away, before the
				// response arrives and the list grows.
				ptxGetGroupList();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

}
