/*
 * Shows the meditation-time leaderboard in a RankView, with the user's own place and a paged list
 * of ranked entries. onCreate first asks for the user's position; that reply, or a failure to
 * parse it, triggers the first page request, and further pages come from RankView's load-more
 * callback. isLoading keeps one list request in flight at a time, pageIndex and isLoadMore track
 * paging, and al accumulates every page. onDestroy drops pending handler work and clears the
 * shared fields.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.RankView;
import com.norribex.foyue.R;

import java.util.ArrayList;

import m.framework.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Title:MeditationRankActivity.java
 * Description:禅修时间排行榜
 * */
public class MeditationRankActivity extends BaseActivity implements RankView.OnMyRefreshListener{
	private RankView rankView;
	private Context context;
	private Handler handler=new Handler();
	private ArrayList<Rank> al;
	private boolean isLoadMore = true;
	private int pageIndex = 1;
	/**
	 * Passed to AnalysisUtils when parsing rows; the requests themselves pass 700 directly.
	 */
	private int taskCode = 700;// 禅修时间排行
	/**
	 * Stays 0 until a position reply with result 0 arrives; while it is 0, tapping the position
	 * does nothing.
	 */
	private long userOrder;//用户排名位置
	private LoadProgressDialog progressDialog;//Dialog
	private boolean isLoading;//请求中，不重复请求同一页
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meditation_rank);
		context=this;
		al=new ArrayList<>();
		initView();
		getRankPosition();
	}
	/**
	 * 向服务器请求 排行榜数据
	 * */
	private void getRankRequest(){
		if(isLoading){
			return;
		}
			// A new dialog is built on every call past the guard; when paging is over, it is
			// dismissed straight away.
			progressDialog=new LoadProgressDialog(context);
		if(!isLoadMore){//如果不更多直接返回
			ToastUtils.showShot(context, "没有更多啦");
			progressDialog.dismiss();
			return;
		}
		ConnectionSend conn=ConnectionCreater.createRank("700", pageIndex);
		//开启线程
		isLoading = ConnUtils.isHasNet(context);
		ToastUtils.startThread(context, conn,progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				// Cleared before parsing, so any reply, including a non-zero result or one that
				// throws, reopens the guard.
				isLoading = false;
				progressDialog.dismiss();
				try {
					int result=jsonObject.getInt("result");
					if(result==0){
						JSONArray data=jsonObject.getJSONArray("data");
						if(data.length()==0){//没有数据，不再加载更多
							if(pageIndex!=1)
							ToastUtils.handle(context, handler, "没有更多啦");	
							isLoadMore=false;
						}else{
							pageIndex++;
						}
						// Rows are parsed from the whole reply using taskCode and appended to al,
						// which is then handed to the view in full; an empty page adds nothing.
						ArrayList<Rank> rankData = AnalysisUtils.getRankData(jsonObject,taskCode);
						al.addAll(rankData);
						handler.post(new Runnable() {
							@Override
							public void run() {
								rankView.setRankData(al);	
							}
						});
					}
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
				}
			}
		});
	}
	/**
	 * 获取用户坐禅时间排行位置
	 * */
	private void getRankPosition() {
		ConnectionSend conn=ConnectionCreater.createRankPosition(700,user.getNorribexID());
		ToastUtils.startThread(context, conn);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					int result=jsonObject.getInt("result");
					// A non-zero result requests no list page, so the list stays empty until
					// load-more calls getRankRequest.
					if(result==0){
						userOrder = jsonObject.getLong("userOrder");
						handler.post(new Runnable() {
							@Override
							public void run() {
								rankView.setPosition(userOrder);
								// The first list page is requested after a successful position
								// reply, or after one that fails to parse.
								getRankRequest();
							}
						});
					}
				} catch (Exception e) {
					System.out.println("获取坐禅时间排行位置:"+e.getMessage());
					// handler is null only after onDestroy, so a failing reply that arrives after
					// the screen closes sends no list request.
					if(handler!=null){
						getRankRequest();
					}
				}
			}
		});
	}
	/**
	 * 初始化控件
	 * */
	private void initView() {
		rankView=(RankView) findViewById(R.id.rankView_meditation);
		rankView.setTopMiddleText("禅修时间");
		// Falls back to the user ID when the nickname is null or empty.
		if(Utils.isNullOrEmpty(user.getNickName())){
			rankView.setNickName(user.getNorribexID());	
		}else{
			rankView.setNickName(user.getNickName());
		}
		
		rankView.setOnRefreshListener(this);
		rankView.setOnPositionListener(new RankView.OnPositionListener() {
			@Override
			public void lookPositionDetail() {//个人排名点击事件
				if(userOrder!=0){
					GotoUtils.gotoRankPosition(context,userOrder,700);	
				}
			}
		});
	}
	public void onBack(View v) {
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		if(al!=null){
			al.clear();
			al=null;
		}
		if(handler!=null){
			// Removes posted runnables, such as the one that would call getRankRequest after the
			// screen is gone.
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		if(context!=null){
			context=null;
		}
	}
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		getRankRequest();
	}
}
