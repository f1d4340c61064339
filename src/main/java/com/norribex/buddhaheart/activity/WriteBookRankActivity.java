/*
 * Shows the sutra-copying ranking in a RankView, along with the user's own position, either
 * overall or for the book passed in the "book" extra. Startup first asks for the user's position,
 * and when that reply returns, successful or not, the first ranking page is requested on the main
 * thread. Later pages come from the view's load-more callback; they are appended to al and the
 * whole list is handed to the view. The isLoading and isLoadMore flags stop a page being requested
 * twice and stop requests after the server returns an empty page.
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

public class WriteBookRankActivity extends BaseActivity implements
		RankView.OnMyRefreshListener {
	private RankView rankView;
	private ArrayList<Rank> al;
	/**
	 * pageIndex is the next page to fetch; taskCode is sent with every rank and position request
	 * and passed on to the position detail screen.
	 */
	private int pageIndex = 1, taskCode = 501;
	/**
	 * Stays 0 until a successful position reply, and while it is 0 the position detail cannot be
	 * opened.
	 */
	private long userOrder;
	private Context context;
	private LoadProgressDialog progressDialog;
	private boolean isLoading;//请求中，不重复请求同一页
	private Handler handler = new Handler();
	/**
	 * Turns false after the first empty page and is never set back to true here, so every later
	 * load-more only shows the no-more toast.
	 */
	private boolean isLoadMore = true;
	private Book book;
	private String bookID;
	/**
	 * Sent only with the per-book rank and position requests; the overall requests do not take it.
	 */
	private String orderType = "T";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_rank);

		initBaseData();
		initView();
		// Only the position is requested here. The first list page is requested once the position
		// reply arrives.
		getRankPosition();
	}

	private void initBaseData() {
		al = new ArrayList<Rank>();
		context = this;
		book = (Book) getIntent().getSerializableExtra("book");
		// When the extra is missing, bookID stays null, which selects the overall ranking requests
		// everywhere below.
		if (book != null)
			bookID = book.getBookId();
	}

	private void initView() {
		TextView tv_book_rank = (TextView) findViewById(R.id.tv_book_rank);
		String middleText;
		if (book != null) {
			tv_book_rank.setText(book.getBookName() + "抄经排行");
			middleText = "抄经字数";
		} else {
			tv_book_rank.setText("抄经总排行");
			middleText = "抄经总字数";
		}

		rankView = (RankView) findViewById(R.id.rankView_book);
		rankView.setTopMiddleText(middleText);
		// Falls back to the norribexID when the user has no nickname.
		if (Utils.isNullOrEmpty(user.getNickName()))
			rankView.setNickName(user.getNorribexID());
		else
			rankView.setNickName(user.getNickName());
		rankView.setOnRefreshListener(this);
		rankView.setOnPositionListener(new RankView.OnPositionListener() {

			@Override
			public void lookPositionDetail() {
				if (userOrder != 0)
					GotoUtils.gotoRankPosition(context, userOrder, taskCode,
							book);
			}
		});
	}

	private void getRankRequest() {
		if (isFinishing() || isLoading)
			return;
		// A new dialog is made on every call, even in the no-more branch, where it is dismissed at
		// once.
		progressDialog = new LoadProgressDialog(context);
		if (!isLoadMore) {
			ToastUtils.showShot(context, "没有更多啦");
			progressDialog.dismiss();
		} else {
			ConnectionSend conn = null;
			if (bookID == null) {
				conn = ConnectionCreater.createRank(taskCode + "", pageIndex);
			} else {
				conn = ConnectionCreater.createRankBook(taskCode + "", bookID,
						orderType, pageIndex);
			}

			// isLoading becomes true only when a network is present; with no network it stays
			// false, so a later load-more can try again instead of being locked out until a reply
			// resets it.
			isLoading = ConnUtils.isHasNet(context);
			ToastUtils.startThread(context, conn, progressDialog);
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

				@Override
				public void onReturnJson(JSONObject jsonObject) {
					isLoading = false;
					if (progressDialog != null)
						progressDialog.dismiss();
					try {
						int result = jsonObject.getInt("result");
						if (result == 0) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");

							// An empty page sets isLoadMore to false, and the toast appears only
							// after page 1; an empty first page means an empty ranking and is
							// shown silently.
							if (jsonArray.length() == 0) {
								if (pageIndex != 1)
									ToastUtils.handle(context, handler,
											"没有更多啦");
								isLoadMore = false;
							} else {
								pageIndex++;
							}

							// AnalysisUtils parses the rows from the whole reply using taskCode,
							// and they are added to al, which the view receives in full each time.
							ArrayList<Rank> reCeiveDatas = AnalysisUtils
									.getRankData(jsonObject, taskCode);
							al.addAll(reCeiveDatas);
							handler.post(new Runnable() {

								@Override
								public void run() {
									rankView.setRankData(al);
								}
							});
						}
					} catch (Exception e) {
						System.out.println(e.getMessage() + "");
					}
				}
			});
		}
	}

	private void getRankPosition() {
		ConnectionSend conn = null;
		if (bookID == null) {
			conn = ConnectionCreater.createRankPosition(taskCode,
					user.getNorribexID());
		} else {
			conn = ConnectionCreater.createRankBookPosition(taskCode + "",
					bookID, orderType, user.getNorribexID());
		}
		ToastUtils.startThread(context, conn);

		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {
						// getLong throws if userOrder is missing, which leaves userOrder at 0 and
						// the position unset.
						userOrder = jsonObject.getLong("userOrder");
						handler.post(new Runnable() {

							@Override
							public void run() {
								rankView.setPosition(userOrder);
							}
						});
					}
				} catch (Exception e) {
					System.out.println("获取抄经排行位置：" + e.getMessage());
				}
				// Posted outside the try so the first list page is requested even when the
				// position request failed or returned a nonzero result.
				handler.post(new Runnable() {

					@Override
					public void run() {
						getRankRequest();
					}
				});
			}
		});
	}

	public void onBack(View v) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (al != null) {
			al.clear();
			al = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
