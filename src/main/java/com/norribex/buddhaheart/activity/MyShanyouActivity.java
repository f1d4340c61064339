/*
 * Shows the signed-in user's own friend list one page at a time, plus a banner that counts newly
 * added friends. initViews wires the widgets and loads page 1. queryRelationSelf sends the user's
 * key, ID and pageIndex through ConnectionSend, appends each parsed reply entry to al, then posts
 * the whole list to the adapter. Both al and pageIndex are shared state: initViews and Refresh
 * reset them, and each non-empty reply advances the page. onResume checks for new friends only
 * after a caller has used setLoad(true). Pull-up loads the next page, while pull-down only ends
 * the spinner.
 */
package com.norribex.buddhaheart.activity;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.NewFriendsAdapter;
import com.norribex.buddhaheart.connection.NewFriendConn;
import com.norribex.buddhaheart.connection.NewNoticeConn;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.progress.dialog.CustomProgressDialog;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.PushUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的善友录
 * 
 */
@SuppressLint("DefaultLocale")
public class MyShanyouActivity extends Fragment implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener{
	
	/**
	 * Used to post adapter updates and toasts, and handed to NewNoticeConn.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays false until setLoad(true) is called, and while false onResume makes no new-friend
	 * query.
	 */
	private boolean isLoad = false;
	private PullableListView sortListView;
	/**
	 * Holds entries from every page loaded so far, and item clicks index into it by position.
	 */
	private ArrayList<HeShanYouLuInfo> al = new ArrayList<HeShanYouLuInfo>();
	private Activity activity;
	private User user;
	private CustomProgressDialog loadProgressDialog;
	private RelativeLayout relative_new;
	private NewFriendsAdapter adapter;
	/**
	 * Page to request next, starting at 1. It moves forward only when a reply has entries, so an
	 * empty page is asked for again on the next load-more.
	 */
	private int pageIndex = 1;
	private ImageView close;
	
	private PullToRefreshLayout refresh_view;
	private TextView tv_new_add_friends;
	
	View view;
	
	
	@Override
	public void onAttach(Activity activity) {
		// Stored for later use as the Context for dialogs, utilities and intents.
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_my_shanyou, container, false);
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLoad) {
			if(!MyUtils.isVisitorLogin(activity)){
				NewFriendConn.ptxQueryNewRelationSelf(new NewFriendConn.GetNewFriendsListener() {
					
					@Override
					public void getNewFriends(JSONObject response) {
						try{
							JSONArray data = response.getJSONArray("data");
							// A non-empty reply shows the banner with its count, so three entries
							// give "新增善友3人". An empty reply marks the notices read with type 1 and
							// hides the banner.
							if(data.length() != 0){
								relative_new.setVisibility(View.VISIBLE);
								String text = "新增善友" + data.length() + "人";
								tv_new_add_friends.setText(text);
							}else{
								NewNoticeConn conn = new NewNoticeConn(activity,handler);
								conn.ptxUptGoodTaskInfoReaded(1, new NewNoticeConn.OnReadedNewInfoListener() {
									@Override
									public void onReadNewInfo() {
									}
								});
								relative_new.setVisibility(View.GONE);
							}
							
						}catch(Exception e){
							System.out.println("获取新善友出错：" + e.getMessage());
						}
					}
				});
			}
		}
	}
	
	/**
	 * Needs the inflated view, because every widget is looked up through view.findViewById.
	 */
	private void initViews() {
		user = MyUtils.getUser(activity);
		tv_new_add_friends = (TextView) view.findViewById(R.id.tv_new_add_friends);
		relative_new = (RelativeLayout) view.findViewById(R.id.relative_new);
		close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(this);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_myshanyou);
		refresh_view.setOnRefreshListener(this);
		sortListView = (PullableListView) view.findViewById(R.id.listView);
		sortListView.setShowRefresh(false);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A position outside al is ignored, so no person page is opened.
				if (arg2 >= al.size() || arg2 < 0) {
					return;
				}
				HeShanYouLuInfo info = al.get(arg2);
				String norribexID = info.getNorribexID();
				GotoUtils.gotoPersonMainPage(activity, norribexID);
			}
		});
		adapter = new NewFriendsAdapter(activity);
		sortListView.setAdapter(adapter);
		
		//查看新善友
		relative_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,NewFriendsActivity.class);
				startActivity(intent);
				
				// Clears the same push notice id that the close button clears.
				PushUtils.cancelNoticePush(activity,65538);
			}
		});
		
		// The first load starts from an empty list at page 1.
		pageIndex = 1;
		al.clear();
		queryRelationSelf();
	}
	
	
	/**
	 * Resets paging and reloads from page 1, the same steps initViews ends with.
	 */
	public void Refresh() {
		pageIndex = 1;
		al.clear();
		queryRelationSelf();
	}
	
	
	/**
	 * 
	 * Method: queryRelationSelf 查询自己的联系人
	 */
	@SuppressLint("SimpleDateFormat")
	public void queryRelationSelf() {
		// Skips the request while the host activity is finishing.
		if (activity != null && activity.isFinishing()) {
			return;
		}
		// With no user, no dialog is shown and nothing is sent.
		if (user == null) {
			return;
		}
		loadProgressDialog = new CustomProgressDialog(activity);
		loadProgressDialog.show();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("relationNorribexID", user.getNorribexID());
		map.put("pageIndex", pageIndex + "");

		String json = JsonUtils.getJson(map);
		String methodName = "ptxQueryRelationSelf.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(activity, conn, loadProgressDialog);

		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				// The dialog is closed first, so it also goes away on a non-zero result or a parse
				// error.
				if (loadProgressDialog != null) {
					loadProgressDialog.dismiss();
				}
				try {
					int result = jsonObject.getInt("result");
					// Any result other than 0 leaves both the list and the page number unchanged.
					if (result == 0) {
						JSONArray data = jsonObject.getJSONArray("data");

						// An empty page shows a toast only past page 1, so an empty first load
						// shows no message. For example, if page 3 comes back empty, the toast
						// appears and pageIndex stays 3.
						if (data.length() == 0) {
							if (pageIndex != 1) {
								ToastUtils.handle(activity, handler, "没有更多啦");
							}
						} else {
							pageIndex += 1;
						}

						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							String norribexID = json.getString("norribexID");
							String relationType = json.getString("relationType");
							String nickName = json.getString("nickName");
							String headImg = json.getString("headImg");
							String nowAddr = json.getString("nowAddr");
							// The "birthday" field is read as an int and passed to
							// getSexAgeAddress as the age.
							int age = json.getInt("birthday");
							int integralTotal = json.getInt("integralTotal");
							String userLevelStr = json.getString("userLevel");
							int userLevel = 0;
							// An empty userLevel becomes 0.
							if (!StringUtils.isNull(userLevelStr)) {
								userLevel = Integer.parseInt(userLevelStr);
							}
							String sexStr = json.getString("sex");
							int sex;
							// An empty sex becomes 3. A non-numeric value throws into the catch
							// below, which skips the adapter update, but entries already added
							// stay in al.
							if("".equals(sexStr)){
								sex = 3;
							}else{
								sex = Integer.parseInt(sexStr);
							}
							
							HeShanYouLuInfo info = new HeShanYouLuInfo(nickName,norribexID,headImg,relationType,userLevel);
							String sexAgeAddress = CommomUtils.getSexAgeAddress(sex, age, nowAddr);
							info.setSexAgeAddress(sexAgeAddress);
							info.setIntegralTotal(integralTotal);
							al.add(info);
						}

						// The whole accumulated list goes to the adapter and the member info
						// cache, not only this page.
						handler.post(new Runnable() {
							@Override
							public void run() {
								adapter.setData(al);
								RongIMUtils.addMemberInfoCache(al);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the banner, clears the push notice and marks the notices read, matching the
		// empty-reply path in onResume.
		case R.id.close:
			relative_new.setVisibility(View.GONE);
			PushUtils.cancelNoticePush(activity,65538);
			
			NewNoticeConn conn = new NewNoticeConn(activity, handler);
			conn.ptxUptGoodTaskInfoReaded(1, new NewNoticeConn.OnReadedNewInfoListener() {
				@Override
				public void onReadNewInfo() {
				}
			});
			break;
		default:
			break;
		}
	}
	
	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}


	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Nothing is reloaded here. The spinner is only marked finished after 500 ms.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}


	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// After 500 ms this asks for the next page and marks load-more finished at once, before
		// the reply arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				queryRelationSelf();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
}
