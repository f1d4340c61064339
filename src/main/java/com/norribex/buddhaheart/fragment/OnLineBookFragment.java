/*
 * Shows a paged list of online books from the server and keeps each row's load state current.
 * onCreateView resets paging, registers a receiver, builds the list and requests the first page.
 * Later pull-up loads reuse that request, which appends each page to bookAll and hands the whole
 * list to the adapter. The receiver swaps in updated Book objects by id, and bookAll, pageIndex
 * and isLoadMore are shared by every path.
 */
package com.norribex.buddhaheart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.buddhaheart.adapter.OnLineBookAdapter;
import com.norribex.buddhaheart.connection.BookConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.MyViewUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineBookFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * The same string registers the receiver and is checked in onReceive, so only broadcasts
	 * carrying exactly this action update rows.
	 */
	public static String BOOK_ONLINE = "intent.action.update.onlinebook";
	private Activity activity;
	private BookBroadcastReceiver br;
	private Handler handler = new Handler();
	private PullToRefreshLayout refresh_view;
	private OnLineBookAdapter bookAdapter;
	private ArrayList<Book> bookAll;
	private int pageIndex = 1;// 当前加载页数
	private LoadProgressDialog progressDialog;
	private boolean isLoadMore = true;// 是否还能加载更多，默认表示可以加载更多

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.online_book_fragment, null);
		// Order matters: initBaseData creates bookAll before the listener set up in initView and
		// the first getBookRequest use it.
		initBaseData();
		initView(view);
		getBookRequest();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// br is nulled after unregistering so that onDestroy, which checks it again, does not
		// unregister the same receiver twice; each onCreateView registers a fresh one.
		if (br != null) {
			activity.unregisterReceiver(br);
			br = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * Starting from page 1 with a new empty list means a recreated view reloads rather than
	 * appending to old rows.
	 */
	private void initBaseData() {
		pageIndex = 1;
		isLoadMore = true;
		bookAll = new ArrayList<Book>();
		br = new BookBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BOOK_ONLINE);
		activity.registerReceiver(br, filter);
	}

	private void initView(View view) {
		refresh_view = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view_book_online);
		refresh_view.setOnRefreshListener(this);
		PullableListView content_view = (PullableListView) view
				.findViewById(R.id.content_view_book_online);
		MyViewUtils.addHeadView(activity, content_view,
				R.drawable.classical_music_top_bg);
		content_view.setShowRefresh(false);
		content_view.setNoItemsRefresh(false);
		bookAdapter = new OnLineBookAdapter(activity);
		content_view.setAdapter(bookAdapter);
		bookAdapter
				.setOnDownLoadListener(new OnLineBookAdapter.OnDownLoadListener() {
					@Override
					public void onDownLoad(int position) {
						// position indexes bookAll directly, so it must be an index into the same
						// list last given to the adapter.
						Book book = bookAll.get(position);
						// When isVisitorLogin is true the book goes straight to DownLoadUtils;
						// otherwise it is added to the collection and a download record is sent by
						// id.
						if (MyUtils.isVisitorLogin(activity)) {
							DownLoadUtils.onLoadBook(activity, book);
						} else {
							BookConn.addBookCollect(activity, book);
							BookConn.addDowloadRecord(activity, book.getBookId());
						}
					}
				});
	}

	/**
	 * 下拉刷新监听
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down reloads no data; it only ends the refresh animation after 500 ms.
		new Handler() {
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 上拉加载更多监听
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// After 500 ms this starts the next page request and ends the load-more animation at once,
		// without waiting for the response.
		new Handler() {
			public void handleMessage(Message msg) {
				getBookRequest();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	private void getBookRequest() {
		// The first page is requested only when a network is available, and later pages are tried
		// regardless; offline on page 1, nothing happens and no message is shown.
		if (ConnUtils.isHasNet(activity) || pageIndex != 1) {
			progressDialog = new LoadProgressDialog(activity);
			// Once an empty page has been seen, every further load only shows the no-more toast.
			if (!isLoadMore) {
				// 不可以读取更多了
				ToastUtils.showShot(activity, "没有更多啦");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			} else {
				// Example: page 1 returns 10 books, so pageIndex becomes 2; page 2 returns none,
				// so isLoadMore turns false and later pull-ups stop at the check above.
				ConnectionSend conn = ConnectionCreater.createBookList("0", 1,
						pageIndex);
				ToastUtils.startThread(activity, conn, progressDialog);
				conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
					@Override
					public void onReturnJson(JSONObject jsonObject) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						try {
							int result = jsonObject.getInt("result");
							if (result == 0) {
								JSONArray data = jsonObject
										.getJSONArray("data");
								ArrayList<Book> bookList = AnalysisUtils
										.getBookList(activity, data);
								// Rows are appended before the empty check, and this method never
								// clears bookAll, so the list grows across pages.
								bookAll.addAll(bookList);
								// 更新下一页码
								if (data.length() == 0) {
									if (pageIndex == 1) {
										ToastUtils.handle(activity, handler,
												"还没有经书呢");
									} else {
										ToastUtils.handle(activity, handler,
												"没有更多啦");
									}
									isLoadMore = false;
								} else {
									pageIndex++;
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										bookAdapter.setData(bookAll);
									}
								});
							}
						} catch (Exception e) {
							// Any parse error drops the page before pageIndex advances, so the
							// next load asks for the same page again.
							System.out.println("佛经出错：" + e.getMessage());
						}
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (br != null) {
			activity.unregisterReceiver(br);
		}
	}

	/**
	 * Replaces every bookAll entry whose bookId matches the broadcast book with that book
	 * instance, after setting its load state from the loadState extra (0 if absent), then
	 * refreshes the whole list; intents without a book or with another action are ignored.
	 */
	class BookBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Book book = (Book) intent.getSerializableExtra("book");
			int loadState = intent.getIntExtra("loadState", 0);
			if (book != null && BOOK_ONLINE.equals(action)) {
				for (int i = 0; i < bookAll.size(); i++) {
					Book book2 = bookAll.get(i);
					if (book2.getBookId().equals(book.getBookId())) {
						book.setLoadState(loadState);
						bookAll.set(i, book);
					}
				}
				bookAdapter.setData(bookAll);
			}
		}
	}
}
