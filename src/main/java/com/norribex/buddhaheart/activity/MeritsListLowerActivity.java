/*
 * Shows one page of the merit ranking, chosen by the caller through the "pageIndex" intent extra;
 * MeritListActivity passes the page that contains the user's own rank. onCreate reads the extra,
 * attaches the adapter and runs one ptxMeritOrder request whose rows are appended to list and
 * handed to the adapter. The page number never changes, and there is no paging or refresh.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norribex.buddhaheart.adapter.MeritsListAdapter;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.MeritsListInfo;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示用户自己排名所在那一页的功德名录
 */
public class MeritsListLowerActivity extends BaseNormalActivity{
	private ListView listView;
	private Context context;
	private ArrayList<MeritsListInfo> list = new ArrayList<MeritsListInfo>();//功德名录列表集合
	private MeritsListAdapter adapter;//功德名录列表适配器
	/**
	 * Fixed for the lifetime of the screen. It is read once from the intent and never incremented.
	 */
	private int pageIndex;//页码数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merits_list_lower);
		listView = (ListView) findViewById(R.id.merits_listView);
		context = this;
		// Falls back to 0 when the extra is missing, and 0 is then sent to the server as the page
		// number.
		pageIndex = getIntent().getIntExtra("pageIndex",0);
		adapter = new MeritsListAdapter(context);
		listView.setAdapter(adapter);
		ptxMeritOrder();
	}
	
	/**
	 * 获取指定页的功德名录并显示
	 */
	private void ptxMeritOrder() {
		// Without a network the list stays empty, and nothing retries the request.
		if (!ConnUtils.isHasNet(context)) {
			ToastUtils.showShotNoInet(context);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("pageIndex",pageIndex+"");
			String json = JsonUtils.getJson(map);
			String methodName = "ptxMeritOrder.do";//查询网址
			String targetUrl=JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient client=new AsyncHttpClient();
			client.get(targetUrl,new JsonHttpResponseHandler(){
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                	try {
    					int result=response.getInt("result");
    					if(result==0){
    						JSONArray data = response.getJSONArray("data");
    						// An empty page leaves the list blank with no message, unlike
    						// MeritListActivity, which shows "no more".
    						for(int i= 0;i<data.length();i++){
    							JSONObject jsonObject = data.getJSONObject(i);
    							int userOrder = jsonObject.getInt("userOrder");
    							String norribexID = jsonObject.getString("norribexID");
    							String nickName = jsonObject.getString("nickName");
    							String headImg = jsonObject.getString("headImg");
    							String meritFlag = jsonObject.getString("meritFlag");
    							String lampMeritFlag = jsonObject.getString("lampMeritFlag");
    							String goodWorkMeritFlag = jsonObject.getString("goodWorkMeritFlag");
    							String levelAndDesignation = jsonObject.getString("levelAndDesignation");
    							MeritsListInfo meritsListInfo = new MeritsListInfo(userOrder, norribexID, nickName, headImg, meritFlag, lampMeritFlag, goodWorkMeritFlag, levelAndDesignation);
    							list.add(meritsListInfo);
    						}
    						// Other result codes are ignored, leaving the list as it was.
    						adapter.setList(list);
    					}else if(result==-1){
    						ToastUtils.showShot(context, "操作失败");
    					}
    				} catch (JSONException e) {
    					// On a parse error, rows read before the failing one are kept in list but
    					// never passed to the adapter.
    					System.out.println("功德名录（功德排行榜）出错："+e.getMessage());
    				}
                    super.onSuccess(statusCode, headers, response);
                }
			});
		}
	}

	/**
	 * Closes this screen and returns to the activity that started it.
	 */
	public void OnBack(View view){
		finish();
	}
}
