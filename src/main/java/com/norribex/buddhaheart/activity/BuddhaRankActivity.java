/*
 * Shows one Buddha's temple-points leaderboard. The Buddha passed in the intent supplies the title
 * and task code, and the signed-in user's nickname or ID is shown on the screen. initView calls
 * getRankPosition first, and only a reply of result 0 or -99 fills the user's own rank, points and
 * level through setRankPosition and then requests the first list page. getRankRequest pages
 * through the list, appending rows to rankAl and handing the whole list to the adapter, while
 * isLoadMore and isLoading block exhausted or overlapping requests. Pull-up load-more asks for the
 * next page; pull-down only closes the refresh header.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.TempleRankAdapter;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LevelImageUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import m.framework.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") 
public class BuddhaRankActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	private Context context;
	private TextView tv_position,tv_templeIntegral,tv_level,tv_nickname;
	private ImageView iv_level;
	private PullableListView content_view;
	private PullToRefreshLayout refresh_view;
	/**
	 * Created with the activity, so its runnables run on the main thread; the reply callbacks post
	 * every view update through it.
	 */
	private Handler handler = new Handler();
	private TempleRankAdapter templeRankAdapter;
	/**
	 * Turned off once a page comes back empty, and nothing in this class turns it back on.
	 */
	private boolean isLoadMore = true;//是否可以加载更多
	/**
	 * Next page to request, starting at 1; it advances only when a page returns rows.
	 */
	private int pageIndex = 1;
	/**
	 * The reply callback clears it, and volatile makes that write visible to whichever thread next
	 * calls getRankRequest.
	 */
	private volatile boolean isLoading = false;//是否正在请求排行列表
	/**
	 * Holds every row loaded so far in page order, so list positions index straight into it.
	 */
	private ArrayList<Rank> rankAl;
	/**
	 * The user's place from the server, or 0 after a -99 reply; onLookDetail opens details only
	 * above 3.
	 */
	private long userOrder;
	private Buddha buddha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buddha_rank);
		context = this;
		rankAl = new ArrayList<Rank>();
		initView();
	}
	
	/** 返回*/
	public void onBack(View view){
		finish();
	}
	
	/** 初始化界面*/
	private void initView() {
		buddha = (Buddha) getIntent().getSerializableExtra("buddha");
		
		TextView tv_title = (TextView) findViewById(R.id.tv_title_buddha_rank);
		tv_title.setText(buddha.getBuddhaName());
		
		tv_position = (TextView) findViewById(R.id.tv_position_buddha_rank);
		tv_templeIntegral = (TextView) findViewById(R.id.tv_templeIntegral_buddha_rank);
		tv_level = (TextView) findViewById(R.id.tv_level_buddha_rank);
		iv_level = (ImageView) findViewById(R.id.iv_level_buddha_rank);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname_buddha_rank);
		
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_buddha_rank);
		refresh_view.setOnRefreshListener(this);
		content_view = (PullableListView) findViewById(R.id.content_view_buddha_rank);
		content_view.setShowRefresh(false);
		content_view.setNoItemsRefresh(false);
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// rankAl is the same list passed to setData, so the row position arg2 indexes it.
				Rank info = rankAl.get(arg2);
				GotoUtils.gotoPersonMainPage(BuddhaRankActivity.this, info.getNorribexID());
			}
		});
		templeRankAdapter = new TempleRankAdapter(context);
		content_view.setAdapter(templeRankAdapter);

		// The Norribex ID is shown when the user has no nickname.
		if(Utils.isNullOrEmpty(user.getNickName())){
			tv_nickname.setText(user.getNorribexID());
		}else{
			tv_nickname.setText(user.getNickName());
		}
		
		getRankPosition();
	}

	/** 查看详细排名*/
	public void onLookDetail(View v){
		// Places 1 to 3, and the no-rank value 0, open nothing.
		if(userOrder > 3){
			Intent intent = new Intent(context, TempleRankDetailActivity.class);
			// With 20 rows a page, place 45 gives (44 / 20) + 1 = 3 and place 40 gives (39 / 20) +
			// 1 = 2, so the detail screen opens on the page holding the user.
			int myPager = (int) ((userOrder - 1) / 20 + 1);
			intent.putExtra("pageIndex", myPager);
			intent.putExtra("taskCode", buddha.getBuddhaId());
			intent.putExtra("title", buddha.getBuddhaName());
			startActivity(intent);
		}
	}
	
	/** 获取个人排名*/
	private void getRankPosition(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("secretKey", user.getSecretKey());
		map.put("taskCode", buddha.getBuddhaId());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetTempleIntegralOrderByID.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			
			// Stays 0 unless a result-0 reply sets it, so the -99 branch passes 0.
			private int templeIntegral = 0;
			
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					// The list is requested only from inside these posted runnables, so a reply of
					// -1 or any other code leaves it empty.
					if (result == 0) {
						templeIntegral  = jsonObject.getInt("templeIntegral");
						userOrder  = jsonObject.getLong("userOrder");
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The rank panel is filled before the first page is requested.
								setRankPosition(userOrder,templeIntegral);
								getRankRequest();
							}
						});
					}else if(result == -1){
						//未知错误
					}else if(result == -99){
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Zeroing the place makes setRankPosition show zeros and keeps
								// onLookDetail from opening.
								userOrder = 0;
								setRankPosition(userOrder,templeIntegral);
								getRankRequest();
							}
						});
					}
				} catch (Exception e) {
					System.out.println("获取修行值排行位置："+ e.getMessage());
				}
			}
		});
	}
	
	/** 获取排行列表*/
	private void getRankRequest(){
		// Does nothing while a request is in flight or after the list has run out.
		if (isLoadMore && !isLoading) {
			// Without a network no request starts and no reply will clear the flag.
			isLoading = ConnUtils.isHasNet(context);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("secretKey", user.getSecretKey());
			map.put("pageIndex", pageIndex+"");
			map.put("taskCode", buddha.getBuddhaId());
			String json = JsonUtils.getJson(map);
			String methodName = "ptxGetTempleOrder.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			ConnectionSend conn = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn);
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				@Override
				public void onReturnJson(JSONObject jsonObject) {
					try {
						int result = jsonObject.getInt("result");
						if (result == 0) {
							//判断是否有更多数据
							JSONArray data = jsonObject.getJSONArray("data");
							// An empty first page ends loading silently; an empty later page also
							// tells the user there is no more.
							if(data.length() == 0){
								if (pageIndex != 1) {
									ToastUtils.handle(context, handler, "没有更多啦");
								}
								isLoadMore = false;
							}else{
								pageIndex = pageIndex +1;
								ArrayList<Rank> rankData = AnalysisUtils.getBuddhaRankData(context, jsonObject);
								// Rows are appended inside the callback, while handing the list to
								// the adapter is posted to the handler.
								rankAl.addAll(rankData);
								handler.post(new Runnable() {
									@Override
									public void run() {
										templeRankAdapter.setData(rankAl);
									}
								});
							}
						}
					} catch (Exception e) {
						System.out.println("获取佛堂排行列表出错："+e.getMessage());
					} finally {
						// Cleared however the reply ends, including non-zero results and parse
						// errors, so the next load-more can run.
						isLoading = false;
					}
				}
			});
		}
	}
	
	/** 
	 * 初始化当前级别，修行值等排名信息
	 * 
	 */
	private void setRankPosition(long position,int templeIntegral){
		// Zero means no rank: all three labels read 0 and the given points are ignored.
		if (position == 0) {
			tv_position.setText("0");
			tv_templeIntegral.setText("0");
			tv_level.setText("0级");
		}else {
			tv_position.setText(position+"");
			tv_templeIntegral.setText(templeIntegral + "");
			// At 15000 points or more the level is an image from LevelImageUtils and the text is
			// hidden. Below that, a numbered level from getTempleLevel is shown and the image is
			// hidden. For example, 14999 points shows text.
			if(templeIntegral >= 15000.0F){
				//图片级别
				int levelImageView = LevelImageUtils.getLevelImageView(templeIntegral, 15000.0F);
				iv_level.setImageResource(levelImageView);
				tv_level.setVisibility(View.GONE);
				iv_level.setVisibility(View.VISIBLE);
			}else{
				//数字级别
				iv_level.setImageResource(R.drawable.offer_level_icon);
				int templeLevel = com.norribex.buddhaheart.utils.Utils.getTempleLevel(context, templeIntegral);
				tv_level.setText(templeLevel+"级");
				tv_level.setVisibility(View.VISIBLE);
				iv_level.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Nothing is reloaded on pull-down; the header just closes after 500 ms.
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
				// The load-more footer closes as soon as the request starts, not when its reply
				// arrives.
				getRankRequest();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared row list and drops the references once the screen is gone.
		if(rankAl != null){
			rankAl.clear();
			rankAl = null;
		}
		
		if(handler != null){
			// Removes runnables still queued on this handler, such as pending rank or list
			// updates, before releasing it.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		if(context != null){
			context = null;
		}
	}
	
	
}
