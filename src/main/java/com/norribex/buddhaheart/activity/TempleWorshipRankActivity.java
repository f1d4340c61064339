/*
 * Shows a paged ranking for the buddha passed in the intent. GetIntegralOrderByID reads the
 * buddha, page index and order type from the intent extras, then sends one request through
 * JsonUtils and ConnectionSend. When the result is zero, each returned row is appended to list,
 * and the logged-in user's own row is flagged. It then posts to the handler to bind list to the
 * adapter. A tap on a row opens that user's main page, using the row position as an index into the
 * same list.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norribex.buddhaheart.adapter.TempleWorshipRankAdapter;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.WorshipRankInfo;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 敬香排行
 * 
 */
public class TempleWorshipRankActivity extends BaseActivity {

	private Context context;
	private ListView listView;
	private TempleWorshipRankAdapter adapter;
	/**
	 * Created when the activity is constructed. The JSON callback uses it both for toasts and to
	 * post the adapter binding.
	 */
	private Handler handler = new Handler();
	/**
	 * Rows accumulate here and are never cleared. Their order matches the ListView positions that
	 * the click handler uses.
	 */
	private ArrayList <WorshipRankInfo> list = new ArrayList<WorshipRankInfo>();
	/**
	 * The default "W" is always overwritten by the intent's "orderType" extra before the request
	 * is built.
	 */
	private String orderType = "W";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temple_worship_rank);
		context = this;
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes list directly, which holds because the adapter is given
				// this same list.
				WorshipRankInfo info = list.get(arg2);
				GotoUtils.gotoPersonMainPage(TempleWorshipRankActivity.this, info.getNorribexID());
			}
			
		});
		// The adapter is not attached until the first successful response posts its binding.
		adapter = new TempleWorshipRankAdapter(TempleWorshipRankActivity.this);
		
		GetIntegralOrderByID();
	}
	
	public void onBackTempleWorshipRank(View v) {
		finish();
	}
	
	/**
	 * Starts from the intent's "pageIndex" extra and goes up by one after each non-empty page.
	 */
	private int pageIndex;
	private void GetIntegralOrderByID() {
		// Requires intent extras that contain a "buddha" entry; its id is sent as taskCode.
		Buddha buddha = (Buddha) getIntent().getExtras().getSerializable("buddha");
		pageIndex = getIntent().getExtras().getInt("pageIndex");
		orderType = getIntent().getExtras().getString("orderType");
		HashMap <String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());
		map.put("orderType", orderType);
		map.put("taskCode", buddha.getBuddhaId());
		map.put("pageIndex", pageIndex + "");
		
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetTempleIntegralOrder.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					if(result == 0) {
						JSONArray data = jsonObject.getJSONArray("data");
						// An empty page shows the "no more" toast only past the first page. For
						// example, an empty pageIndex 3 toasts and stays at 3, while an empty page
						// 1 stays silent.
						if(data.length() == 0) {
							if(pageIndex != 1) {
								ToastUtils.handle(context, handler, "没有更多啦");
							}
						} else {
							pageIndex ++;
						}
						for(int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							String norribexID = json.getString("norribexID");
							String templeIntegral = json.getString("templeIntegral");
							int userOrder = json.getInt("userOrder");
							String headImg = json.getString("headImg");
							String nickName = json.getString("nickName");
							boolean isMe = false;
							// Marks the logged-in user's own row by norribexID.
							if(user.getNorribexID().equals(norribexID)) {
								isMe = true;
							}
							WorshipRankInfo info = new WorshipRankInfo(norribexID, templeIntegral, userOrder, headImg, nickName, isMe);
							list.add(info);
						}
						// The adapter is reset and reattached with the whole accumulated list on
						// each response.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.setList(list);
								listView.setAdapter(adapter);
							}
						});
					}
				} catch (JSONException e) {
					// A JSON error is logged and toasted. A non-zero result produces no message at
					// all.
					System.out.println("获取排行失败：" + e.getMessage());
					ToastUtils.handle(context, handler, "获取排行失败");
				}
			}
			
		});
	}
}
