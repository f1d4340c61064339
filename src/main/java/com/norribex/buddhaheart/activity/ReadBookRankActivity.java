/*
 * Shows a reading-time leaderboard with a RankView, either overall or for one book passed in the
 * intent. onCreate reads the book, builds the header and view, then requests the user's own
 * position and the first page of ranks. Both replies are posted to the handler before the view is
 * touched. Each page is appended to a shared list; pageIndex advances only on a non-empty page, an
 * empty page clears isLoadMore, and isLoading blocks another request until the reply comes. Later
 * pages are requested only through onLoadMore.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.entiy.Book;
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
 * 读经排行榜
 */
public class ReadBookRankActivity extends BaseActivity implements RankView.OnMyRefreshListener{
	private RankView rankView;
	private Context context;
	private ArrayList<Rank> al;
	/**
	 * Starts at 1 and advances only after a non-empty successful page, so a failed reply leaves
	 * the same page to be requested again.
	 */
	private int pageIndex = 1;
	private Handler handler = new Handler();
	private Book book;
	private String bookID;
	/**
	 * Stays 0 until the position reply arrives, and lookPositionDetail ignores taps while it is 0.
	 */
	private long userOrder;
	private boolean isLoadMore = true;
	private String orderType = "T";//默认总排行
	private LoadProgressDialog progressDialog;
	private boolean isLoading;//请求中，不重复请求同一页
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_rank);
		initBaseData();
		initView();
		getRankPosition();
		getRankRequest();
	}
	private void initBaseData(){
		al = new ArrayList<Rank>();
		context = this;
		// With no book extra, bookID stays null, which selects the overall-rank requests instead
		// of the per-book ones.
		book = (Book) getIntent().getSerializableExtra("book");
		if(book!=null){
			bookID = book.getBookId();
		}
	}
	/**
	 * 请求排行榜
	 */
	private void getRankRequest(){
		if(!isFinishing()){
			if(isLoading){
				return;
			}
			// A new dialog is made on each call; on the no-more path it is dismissed at once.
			progressDialog = new LoadProgressDialog(context);
			if(!isLoadMore){
				ToastUtils.showShot(context, "没有更多啦");
				progressDialog.dismiss();
				return;
			}
			ConnectionSend connectionSend;
			if(bookID == null){
				connectionSend = ConnectionCreater.createRank("500", pageIndex);
			}else{
				connectionSend = ConnectionCreater.createRankBook("500", bookID, orderType, pageIndex);
			}
			// Without a network no thread is started and no reply comes, so nothing is pending.
			isLoading = ConnUtils.isHasNet(context);
			ToastUtils.startThread(context, connectionSend,progressDialog);
			connectionSend.setOnjsonListener(new ConnectionSend.OnjsonListener() {
				
				@Override
				public void onReturnJson(JSONObject json) {
					isLoading = false;
					progressDialog.dismiss();
					try {
						int result = json.getInt("result");
						if(result==0){
							JSONArray dataArray = json.getJSONArray("data");
							// An empty page ends paging. On page 1 it just means an empty board;
							// on later pages the user is told. Example: pages 1 and 2 are full and
							// page 3 is empty, so pageIndex stays 3 and the next onLoadMore only
							// shows the toast.
							if(dataArray.length()==0){
								if(pageIndex!=1){
									ToastUtils.handle(context, handler, "没有更多啦");
								}
								isLoadMore = false;
							}else{
								pageIndex++;
							}
							// al accumulates every page loaded so far, and the whole list is
							// handed to the view each time.
							ArrayList<Rank> newData = AnalysisUtils.getRankData(json,500);
							al.addAll(newData);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									rankView.setRankData(al);
								}
							});
						}
					} catch (Exception e) {
						// Parse errors are only printed; isLoading was already cleared, so a later
						// load-more can retry.
						System.out.println("获取读经排行列表出错："+e.getMessage());
						
					}
				}
			});
		}
	}
	/**
	 * 获取读经所在位置
	 */
	private void getRankPosition(){
		ConnectionSend connectionSend;
		if(bookID == null){
			// Uses the same book-or-overall split and orderType as the list, so the position
			// belongs to the ranking being shown.
			connectionSend = ConnectionCreater.createRankPosition(500, user.getNorribexID());
		}else{
			connectionSend = ConnectionCreater.createRankBookPosition("500",bookID, orderType, user.getNorribexID());
		}
		ToastUtils.startThread(context, connectionSend);
		connectionSend.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			
			@Override
			public void onReturnJson(JSONObject json) {
				try {
					int result = json.getInt("result");
					if(result==0){
						userOrder = json.getLong("userOrder");
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								rankView.setPosition(userOrder);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("读取读经所在位置出错："+e.getMessage());
				}
			}
		});
	}
	private void initView() {
		String topMiddleText;
		/**
		 * 头部
		 */
		TextView book_titleName=(TextView)findViewById(R.id.tv_book_rank);
		if(book!=null){
			book_titleName.setText(book.getBookName()+"读经排行");
			topMiddleText = "读经时间";
		}else{
			book_titleName.setText("读经总排行");
			topMiddleText = "读经总时间";
		}
		/**
		 * RankView
		 */
		rankView = (RankView) findViewById(R.id.rankView_book);
		rankView.setTopMiddleText(topMiddleText);
		// Falls back to the user's ID when there is no nickname.
		if(Utils.isNullOrEmpty(user.getNickName())){
			rankView.setNickName(user.getNorribexID());
		}else{
			rankView.setNickName(user.getNickName());
		}
		rankView.setOnRefreshListener(this);
		rankView.setOnPositionListener(new RankView.OnPositionListener() {
			
			@Override
			public void lookPositionDetail() {
				if(userOrder!=0){
					GotoUtils.gotoRankPosition(context, userOrder, 500, book);
				}
			}
		});
	}
	public void onBack(View view){
		finish();
	}
	@Override
	public void onRefresh() {
		System.out.println("执行onRefresh");
	}
	@Override
	public void onLoadMore() {
		getRankRequest();
	}
}
