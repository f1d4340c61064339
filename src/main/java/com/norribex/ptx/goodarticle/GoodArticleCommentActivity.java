/*
 * Shows the paged comment list for one article, whose ID comes from the launching intent, and lets
 * the user post a new comment. getComments requests the page held in pageIndex, appends the parsed
 * rows to the shared list al and hands that list to the adapter. A non-empty page advances
 * pageIndex. Pull-to-refresh and a successful post both reset pageIndex to 1 and clear al before
 * fetching, while load-more only fetches the next page. Each successful post raises
 * newAddCommentQty and returns it as the activity result.
 */
package com.norribex.ptx.goodarticle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.connection.MyHttpClient;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.CommentDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodArticleCommentActivity extends BaseNormalActivity implements PullToRefreshLayout.OnRefreshListener{
	private PullableListView lv_comment;
	private ArrayList<Comment> al=new ArrayList<Comment>();
	private CommentAdapter commentAdapter;
	private PullToRefreshLayout refresh_view;
	/**
	 * One-based index of the next page to request. It rises only when a page comes back non-empty,
	 * so a load-more past the end asks for the same page again.
	 */
	private int pageIndex=1;
	private String articleID;
	private Context context=this;
	/**
	 * Counts every comment posted during this visit, so the result sent back to the caller is a
	 * running total.
	 */
	private int newAddCommentQty=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_article_comment);
		articleID=getIntent().getStringExtra("articleID");
		
		refresh_view=(PullToRefreshLayout)findViewById(R.id.refresh_view_good_article_comment);
		refresh_view.setOnRefreshListener(this);
		
		lv_comment=(PullableListView)findViewById(R.id.lv_good_article_comment);
		lv_comment.setShowRefresh(true);
		commentAdapter=new CommentAdapter(this);
		lv_comment.setAdapter(commentAdapter);
		
		getComments();
		
	}
	
	public void onBack(View v){
		finish();
	}
	
	public void onComment(View v){
		new CommentDialog(this, new CommentDialog.CommentListener() {
			
			@Override
			public void commentSuccess(String commentStr) {
				ArticleConn.addArticleComment(context, articleID, commentStr,new GetResultListener() {
					
					@Override
					public void onSuccess(int result) {
						newAddCommentQty++;
						// The result is replaced on each post with the running total, so after two
						// posts the caller receives 2.
						Intent data=new Intent();
						data.putExtra("newAddCommentQty", newAddCommentQty);
						setResult(RESULT_OK,data);
						
						// reload the comment list from the first page
						pageIndex=1;
						al.clear();
						getComments();
					}
					
					@Override
					public void onGetResult(JSONObject jo) {
					}
					
					@Override
					public void onFails(int result) {
					}
				});
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The reload runs 500 ms later on this handler. refreshFinish is called as soon as the
		// request is started, before its response arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pageIndex=1;
				al.clear();
				getComments();
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Same delayed pattern as refresh, but pageIndex and al are kept, so the next page is
		// appended to what is shown.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getComments();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	
	

	private void getComments(){
		HashMap<String, String> hm=new HashMap<String, String>();
		hm.put("articleID", articleID);
		hm.put("pageIndex", String.valueOf(pageIndex));
		String json=JsonUtils.getJson(hm);
		String methodName="ptxGetGoodArticleComments.do";
		String url=JsonUtils.getPtxUrl(methodName,json);
		MyHttpClient hc=new MyHttpClient(context);
		hc.get(url, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				System.out.println("获取评论="+response);
				try {
					int result=response.getInt("result");
					if(result==0){
						JSONArray data=response.getJSONArray("data");
						if(data.length()!=0){
							// The page number advances before parsing, so a first fetch of page 1
							// that returns rows leaves pageIndex at 2 for the next load-more.
							pageIndex++;
							for(int i=0;i<data.length();i++){
								JSONObject jo=data.getJSONObject(i);
								String norribexID=jo.getString("norribexID");
								String nickName=jo.getString("nickName");
								String headImg=jo.getString("headImg");
								String userLevel=jo.getString("userLevel");
								String comments=jo.getString("comments");
								String createDate=jo.getString("createDate");
								// An empty nickname shows the norribexID instead.
								if(TextUtils.isEmpty(nickName)) nickName=norribexID;	
								// A userLevel that is not numeric falls back to level 0 instead of
								// failing the whole page.
								int ulv=0;
								try {
									ulv=Integer.parseInt(userLevel);
								} catch (Exception e) {}
								Comment comment=new Comment(headImg, norribexID, nickName, ulv, createDate, comments);
								al.add(comment);
							}
							// The adapter always receives the whole accumulated list, not just the
							// new page.
							commentAdapter.setData(al);
						}else{
							// Because pageIndex grows only on non-empty pages, a value above 1
							// means at least one page is already shown. An empty first page
							// therefore shows no toast.
							if(pageIndex!=1&&pageIndex>1){
								ToastUtils.showShot(context,"没有更多了");
							}		
						}

					}else if(result==-1){
						ToastUtils.showShot(context,"操作失败！");
					}else if(result==-99){
						// A result of -99 is handled like an empty page.
						if(pageIndex!=1&&pageIndex>1){
							ToastUtils.showShot(context,"没有更多了");
						}
					}
				} catch (Exception e) {
					// A missing field ends parsing here. Rows already added stay in al but reach
					// the adapter only on a later setData.
					System.out.println("获取评论出错："+e.getMessage());
				}
			}
		});
	}

}
