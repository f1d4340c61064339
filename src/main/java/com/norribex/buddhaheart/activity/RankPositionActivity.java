/*
 * Shows one page of a ranking list in a RankPositionView and selects the current user's entry.
 * initView reads taskCode and pageIndex from the Intent, loads an optional Book for codes 500 and
 * 501, and sets the view's top middle text from the code and from whether a book was given.
 * getRankRequest then uses the per-book request when a book is present and the general rank
 * request otherwise. Its listener appends the parsed entries to al and posts the view update
 * through the handler.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.buddhaheart.widget.RankPositionView;
import com.norribex.foyue.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 排行定位
 */
public class RankPositionActivity extends BaseActivity {
	
	private Context context;
	private RankPositionView rankView;
	/**
	 * Read from the Intent with 0 as the default; it chooses the label and is passed to both the
	 * request and the parser.
	 */
	private int taskCode;
	private int pageIndex;
	private LoadProgressDialog progressDialog;
	private ArrayList<Rank> al;
	private Handler handler = new Handler();
	private int myIndex = -1;
	/**
	 * Set only for codes 500 and 501; when non-null it switches the request to the per-book one.
	 */
	private Book book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_position_activity);
		context = this;
		al = new ArrayList<Rank>();
		initView();
		getRankRequest();
	}
	
	public void onBack(View v) {
		finish();
	}
	
	private void initView() {
		Intent intent = getIntent();
		taskCode = intent.getIntExtra("taskCode", 0);
		pageIndex = intent.getIntExtra("pageIndex", 1);
		rankView = (RankPositionView) findViewById(R.id.rankView_position);
		
		
		// Stays empty for 600 and for any code not listed below.
		String middleText = "";
		if(taskCode == 500) {
			book = (Book) intent.getSerializableExtra("book");
			// A missing book extra gives the total label; a present book gives the per-book label.
			if (book == null) {
				middleText = "读经总时间";
			} else {
				middleText = "读经时间";
			}
		} else if (taskCode == 501) {
			book = (Book) intent.getSerializableExtra("book");
			if (book == null) {
				middleText = "抄经总字数";
			} else {
				middleText = "抄经字数";
			}
		} else if (taskCode == 600) {
			// 无中间标题
		} else if (taskCode == 700) {
			middleText = "禅修时间";
		} else if (taskCode == 800) {
			middleText = "总念珠次数";
		}
		
		rankView.setTopMiddleText(middleText);
	}
	
	private void getRankRequest() {
		progressDialog = new LoadProgressDialog(context);
		ConnectionSend conn = null; 
		
		// A book can only exist for 500 or 501, so every other code uses createRank; code 500 with
		// a book calls createRankBook("500", its book ID, "T", pageIndex).
		if (book != null) {
			conn = ConnectionCreater.createRankBook(taskCode + "", book.getBookId(), "T", pageIndex);
		} else {
			conn = ConnectionCreater.createRank(taskCode + "", pageIndex);
		}
		
		ToastUtils.startThread(context, conn, progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			
			public void onReturnJson(JSONObject jsonObject) {
				progressDialog.dismiss();
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {
						// taskCode is passed to the parser along with the reply.
						ArrayList<Rank> rankData = AnalysisUtils.getRankData(jsonObject, taskCode);
						al.addAll(rankData);
						// The last flagged entry wins, and its index counts within this reply's
						// rankData; a flag on the first entry selects position 0.
						for (int i = 0; i < rankData.size(); i++) {
							if(rankData.get(i).isMe()) {
								myIndex = i;
							}
						}
						// The view update goes through the handler created with the activity, so
						// it runs on that thread.
						handler.post(new Runnable() {
							
							public void run() {
								rankView.setRankData(al);
								if (myIndex != -1) {
									rankView.setSelect(myIndex);
								}
							}
						});
						// Only a result of 0 fills the view; any other result, or a parse
						// exception, leaves it empty.
						return;
					}
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
				}
			}
		});
	}
}
