/*
 * Shows a paged list of articles fetched from the server, one page per request, with
 * pull-to-refresh and load-more. The list al and the counter pageIndex carry state between calls.
 * getData asks for page pageIndex, appends each returned article to al, and advances pageIndex
 * only when the page is not empty, so the counter names the next page to fetch. Refresh resets
 * both before fetching, while load-more fetches with them as they stand. Tapping an article opens
 * its details screen and reports a read to the server.
 */
package com.norribex.ptx.goodarticle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodArticleListActivity extends BaseNormalActivity implements
PullToRefreshLayout.OnRefreshListener{
	
	private PullableListView lv_article;
	private PullToRefreshLayout refresh_view;
	private GoodArticleAdapter articleAdapter;
	/**
	 * Holds every article loaded so far across pages, in arrival order; list-view positions index
	 * straight into it.
	 */
	private ArrayList<GoodArticle> al = new ArrayList<>();
	private Context context = this;
	/**
	 * Next page to request, starting at 1; only getData advances it and only refresh resets it.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_article_list);
		refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view_good_article_list);
		refresh_view.setOnRefreshListener(this);
		
		lv_article = (PullableListView) findViewById(R.id.lv_good_article_list);
		lv_article.setShowRefresh(true);
		articleAdapter = new GoodArticleAdapter(this);
		lv_article.setAdapter(articleAdapter);
		lv_article.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions outside the loaded articles are ignored.
				if(position >= 0 && position < al.size()){
					final GoodArticle article = al.get(position);
					// The read count is bumped and redrawn locally at once, before the server is
					// told, and it stays bumped whatever the server call returns, since all three
					// callbacks do nothing.
					article.readCount = article.readCount + 1;
					articleAdapter.notifyDataSetChanged();
					Intent intent = new Intent(context, GoodArticleDetailsActivity.class);
					intent.putExtra("articleID", article.articleID);
					startActivity(intent);
					
					ArticleConn.uptArticleExtend(context, article.articleID, ArticleConn.OptType.READ, new GetResultListener() {
						
						@Override
						public void onSuccess(int result) {
						}
						
						@Override
						public void onGetResult(JSONObject jo) {
						}
						
						@Override
						public void onFails(int result) {
						}
					});
					
				}
		}});
		// Loads page 1 when the screen opens.
		getData();
	}
	
	public void onBack(View view){
		finish();
	}
	
	public void onSearch(View view){
		Intent intent = new Intent(this, GoodArticleSearchActivity.class);
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The work runs after a 500 ms delay on a Handler bound to the thread calling onRefresh.
		new Handler(){
		    @Override  
		    public void handleMessage(Message msg) {  
		    	// Resetting pageIndex and emptying al before getData makes the reply replace the
		    	// list rather than append to it; the refresh indicator is closed right after the
		    	// request is sent, not when the reply arrives.
		    	pageIndex = 1;
		    	al.clear();
		    	articleAdapter.setData(al);
		    	getData();
		        // 千万别忘了告诉控件刷新完毕了哦！  
		    	refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);  
		    }  
		}.sendEmptyMessageDelayed(0, 500);  
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		new Handler(){
		    @Override  
		    public void handleMessage(Message msg) {  
		    	// Requests whatever page pageIndex names now, so once pages 1 and 2 have loaded
		    	// this fetches page 3.
		    	getData();
		        // 千万别忘了告诉控件刷新完毕了哦！  
		    	refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		    }  
		}.sendEmptyMessageDelayed(0, 500); 
	}
	
	private void getData(){
		HashMap<String, String> map = new HashMap<>();
		map.put("pageIndex", String.valueOf(pageIndex));
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGoodArticleList.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		MyHttpClient client = new MyHttpClient(context);
		client.get(targetUrl, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					// Only result 0 with a non-empty data array changes the list; the other codes
					// only decide whether to show a toast.
					if(result == 0){
						JSONArray jArray = response.getJSONArray("data");
						if(jArray.length() != 0){
							// pageIndex is advanced before the items are parsed, so a parse error
							// caught below still leaves it advanced.
							pageIndex ++;
							for(int i = 0; i < jArray.length(); i++){
								JSONObject jo = jArray.getJSONObject(i);
								String articleID = jo.getString("articleID");
								String isVideo = jo.getString("isVideo");
								String title = jo.getString("title");
								String articleIcon = jo.getString("imageUrl");
								String publishDate = jo.getString("createDate");
								int readCount = jo.getInt("clicks");
								GoodArticle article = new GoodArticle(articleID, title, articleIcon, readCount, publishDate);
								article.setVedio(isVideo);
								al.add(article);
							}
							// The adapter is handed the same growing list on every page.
							articleAdapter.setData(al);
						}else{
							// An empty first page shows nothing, and an empty later page shows a
							// short toast; for example, after three full pages pageIndex is 4 and
							// an empty reply toasts.
							if(pageIndex == 1){
								
							}else if(pageIndex > 1){
								ToastUtils.showShot(context, "没有更多了");
							}
						}
						
					}else if(result == -1){
						
					}else if(result == -99){
						// -99 is handled like an empty data array.
						if(pageIndex == 1){
							
						}else if(pageIndex > 1){
							ToastUtils.showShot(context, "没有更多了");
						}
					}
				} catch (Exception e) {
					// Any missing field or parse error ends up here and is only printed.
					System.out.println("获取好文列表出错：" + e.getMessage());
				}
			}
		});
		
	}

}
