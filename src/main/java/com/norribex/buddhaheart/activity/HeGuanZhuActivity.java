/*
 * Fetches pages of another user's relation list from a server method and shows them in a list
 * whose rows open that person's main page. queryRelationSelf sends the current user's secret key
 * and ID, the target ID from the intent, and shanyoupageIndex. Its callback parses each item into
 * a HeShanYouLuInfo, appends it to shanyoulist and posts the list to the adapter through the
 * handler. Each pull-up runs the query again after 500 ms, so pages pile up in one list. Follow
 * changes reported by the adapter replace the entry at the same position.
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

import com.norribex.buddhaheart.adapter.HeShanYouluAdapter;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.VerifyUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the paged relation list of the user passed as the "norribexID" extra. Pull-down only closes
 * the indicator. Pull-up loads the next page.
 */
public class HeGuanZhuActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
	
	private Context context;
	private ArrayList<HeShanYouLuInfo> shanyoulist = new ArrayList<HeShanYouLuInfo>();
	private HeShanYouluAdapter adapter;
	/**
	 * This is the 1-based page to request next. It advances only when a page returns items, so an
	 * empty page is asked for again on the next pull-up.
	 */
	private int shanyoupageIndex = 1;

	private Handler handler = new Handler();
	private PullableListView listview;

	private String relationNorribexID;
	private LoadProgressDialog loadProgressDialog;
	private PullToRefreshLayout refresh_view;
	/**
	 * Set on the first pull-up. The "no more" toast needs this flag and a page index other than 1,
	 * so an empty first load stays silent.
	 */
	private boolean hasLoadedMore =false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_he_guan_zhu);
		context = HeGuanZhuActivity.this;
		init();
		initview();
	}


	private void init() {
		relationNorribexID = getIntent().getStringExtra("norribexID");
		
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_mailmessage);
		refresh_view.setOnRefreshListener(this);
		
		listview = (PullableListView) findViewById(R.id.he_guanzhu_list);
		listview.setShowRefresh(false);
		// The first page is requested as soon as the views are found.
		queryRelationSelf();
	}

	private void initview() {
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside shanyoulist are ignored.
				if(position >= 0 && position< shanyoulist.size()){
					HeShanYouLuInfo info = shanyoulist.get(position);
					String norribexID = info.getNorribexID();
					GotoUtils.gotoPersonMainPage(context,norribexID);
				}
			}
		});
		
		adapter = new HeShanYouluAdapter(this);
		listview.setAdapter(adapter);
        
		adapter.setOnAttentionListener(new HeShanYouluAdapter.OnAttentionListener()
        {

			// Replacing the item in place and resetting the list keeps shanyoulist and the adapter
			// in step. Out-of-range positions are dropped.
			public void cancelSuccess(HeShanYouLuInfo heShanYouLuInfo,int position)
			{
				if(position >=0&&position < shanyoulist.size()){
					shanyoulist.set(position, heShanYouLuInfo);
					adapter.setList(shanyoulist);
				}
				
			}
			public void addSuccess(HeShanYouLuInfo heShanYouLuInfo,int position)
			{
				if(position >=0&&position < shanyoulist.size()){
					shanyoulist.set(position, heShanYouLuInfo);
					adapter.setList(shanyoulist);
				}
			}
        });
	}
	
	public void onBack(View v) {
		Intent intent = new Intent();
		setResult(RESULT_OK,intent);
		finish();
	}
	
	private void queryRelationSelf() {
		// Skips the request once the activity is finishing, for example when a delayed load-more
		// fires after the back button.
		if(!isFinishing()){
			loadProgressDialog = new LoadProgressDialog(context);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("secretKey", user.getSecretKey());//秘钥
			map.put("norribexID", user.getNorribexID());//华恩ID=自己的ID
			map.put("relationNorribexID", relationNorribexID);//对方的华恩ID
			map.put("pageIndex", shanyoupageIndex + "");//页数
			
			String json = JsonUtils.getJson(map);
			String methodName = "ptxQueryRelationByID.do";// 后台对应的方法名
			String targetUrl = JsonUtils.getPtxUrl(methodName,json);// 网络接口的封装
			
			ConnectionSend conn = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn, loadProgressDialog);// 开启线程查询关注列表
			
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				
				@Override
				public void onReturnJson(JSONObject json) {
					if(loadProgressDialog != null){
						loadProgressDialog.dismiss();	
					}
					
					int result =-1;
					try {
						result = json.getInt("result");
						
						// Only result 0 is handled. Any other value leaves the list unchanged and
						// shows no message.
						if (result == 0) {
							JSONArray data = json.getJSONArray("data");
							if(data.length() == 0){
								if(hasLoadedMore && shanyoupageIndex != 1){
									ToastUtils.handle(context, handler,"没有更多啦");
								}
							}else{
								shanyoupageIndex ++;
							}
							
							// An item that fails to parse is skipped, and the rest of the page
							// is still added. The page index has already advanced.
							for (int i = 0; i < data.length(); i++) {
								try {
								JSONObject json1 = data.getJSONObject(i);

								String norribexID = json1.getString("norribexID");// 华恩ID
								//对方为你，你对他的关系的标签
								String relationType = json1.getString("relationType");
								//对方的昵称
								String nickName = json1.getString("nickName");
								//对方的头像
								String headImg = json1.getString("headImg");
								//对方的头衔
								String userLevel = json1.getString("userLevel");
								int level = 0;
								// A null or non-numeric userLevel keeps level 0: "3" gives 3 and
								// "abc" gives 0. The sex field below follows the same rule.
								if (!StringUtils.isNull(userLevel)&& VerifyUtils.isNumeric(userLevel)) {
									level = Integer.parseInt(userLevel);
								}
								
								//当前地址
								String nowAddr = json1.getString("nowAddr");
								
								//年龄
								int age = json1.getInt("birthday");
								//功德
								int integralTotal = json1.getInt("integralTotal");
								//性别
								int sex = 0;
								String sex_str = json1.getString("sex");
								if (!StringUtils.isNull(sex_str)&& VerifyUtils.isNumeric(sex_str)) {
									sex = Integer.parseInt(sex_str);
								}
								HeShanYouLuInfo heShanYouLuInfo = new HeShanYouLuInfo(nickName, norribexID,headImg, relationType, level);
								
								String sexAgeAddress = CommomUtils.getSexAgeAddress(sex, age,nowAddr);
								
								heShanYouLuInfo.setSexAgeAddress(sexAgeAddress);
								heShanYouLuInfo.setIntegralTotal(integralTotal);

								shanyoulist.add(heShanYouLuInfo);
								} catch (Exception e) {
									System.out.println("" + e.getMessage());
								}
							}
							// The adapter is updated through the handler, even when every item on
							// the page failed to parse.
							handler.post(new Runnable() {

								@Override
								public void run() {
									// 更新数据列表
									adapter.setList(shanyoulist);
								}
							});
						}
					} catch (Exception e) {
						System.out.println("" + e.getMessage());
					}
				}
			});
			
		}
	}
	
	@Override
	@SuppressLint("HandlerLeak")
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// loadmoreFinish runs right after the request starts, not when it returns, so the
				// indicator closes before the new page appears.
				hasLoadedMore=true;
				queryRelationSelf();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
      // Removing pending callbacks drops any queued adapter update from a response that is still
      // in flight.
      if(handler != null){
    	  handler.removeCallbacksAndMessages(null);
    	  handler =null;
      }
      if(loadProgressDialog != null){
    	  loadProgressDialog.dismiss();
    	  loadProgressDialog = null;
      }
      if(shanyoulist != null){
    	  shanyoulist.clear();
    	  shanyoulist = null;
      }
    }

}
