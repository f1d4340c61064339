/*
 * Searches for books by keyword and lists the results with whether each one is already downloaded.
 * The search/cancel label and the isSearch flag decide what doClick does. A search clears bookAll,
 * records the keyword in the history view and sends a request. The JSON reply is parsed into Book
 * objects, and the resulting UI changes are posted through handler. A BOOK_ONLINE broadcast swaps
 * matching entries for the broadcast copy with its new load state, and any edit to the keyword
 * field returns the button to search mode.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.OnLineBookAdapter;
import com.norribex.buddhaheart.connection.BookConn;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.fragment.OnLineBookFragment;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.HistoryKeywordView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSearchActivity extends BaseNormalActivity implements
		TextWatcher {
	private TextView tv_search_or_cancel;
	private EditText et_search_keyword;
	private ArrayList<Book> bookAll;
	private OnLineBookAdapter bookAdapter;
	private ListView lv;
	/**
	 * True means the next doClick runs a search; false means it cancels. doClick flips it,
	 * onTextChanged forces it true, and choosing a history keyword forces it false.
	 */
	private boolean isSearch = true;
	private HistoryKeywordView hkv;
	private BookBroadcastReceiver br;
	private Context context;
	/**
	 * Nulled in onDestroy, which is why the reply callback checks it before posting.
	 */
	private Handler handler = new Handler();
	private LoadProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_search);
		initBaseData();
		initView();
	}

	/**
	 * The receiver registered here is unregistered in onDestroy; without that the activity would
	 * stay registered after it is gone.
	 */
	private void initBaseData() {
		context = this;
		bookAll = new ArrayList<Book>();
		br = new BookBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(OnLineBookFragment.BOOK_ONLINE);
		registerReceiver(br, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (br != null) {
			unregisterReceiver(br);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (bookAll != null) {
			bookAll.clear();
			bookAll = null;
		}
		if (handler != null) {
			// Drops any pending dismiss or result runnables so they cannot touch views after
			// destruction.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (context != null) {
			context = null;
		}
	}

	/**
	 * Appends parsed books to bookAll without clearing it, so each caller clears the list first;
	 * otherwise new results would be added after the old ones.
	 */
	private void getBookRequest(final String keywords) {
		if (isFinishing()) {
			return;
		}
		hkv.addKeyword(keywords);
		progressDialog = new LoadProgressDialog(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("bookType", "1");
		map.put("keywords", keywords);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetBookListByKeywords.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		ConnectionSend conn = new ConnectionSend(targetUrl);
		ToastUtils.startThread(context, conn, progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				if (handler != null) {
					// The dialog is dismissed 500 ms after any reply, whatever its result code.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
						}
					}, 500);
				}
				try {
					// Only result 0 is handled; any other code leaves the list and history view
					// unchanged. A missing field throws into the catch below, which stops parsing,
					// keeps the books already added and posts no UI update.
					if (jsonObject.getInt("result") == 0) {
						JSONArray data = jsonObject.getJSONArray("data");
						if (data.length() != 0) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject json = data.getJSONObject(i);
								String title = json.getString("title");
								String downloadUrl_r = json
										.getString("downloadUrl_r");
								String downloadUrl_w = json
										.getString("downloadUrl_w");
								String Clicks = json.getString("clicks");
								long WordTotal = json.getLong("wordTotal");
								int category = json.getInt("category");
								String bookId = json.getString("bookId");
								String useType = json.getString("useType");
								Book book = new Book(title, WordTotal, Clicks,
										downloadUrl_r, downloadUrl_w);
								book.setBookCategory(category);
								book.setBookId(bookId);
								book.setUseType(useType);
								// Load state comes from local storage: HAS_LOAD when the book file
								// already exists, otherwise NO_LOAD.
								boolean isExist = MyFileUtils.bookExist(
										context, book);
								// 2: already downloaded, 0: not downloaded
								if (isExist) {
									book.setLoadState(Book.HAS_LOAD);
								} else {
									book.setLoadState(Book.NO_LOAD);
								}
								bookAll.add(book);
							}

							handler.post(new Runnable() {

								@Override
								public void run() {
									bookAdapter.setData(bookAll);
									lv.setVisibility(View.VISIBLE);
									hkv.setResult(keywords, true);
									CommomUtils.hideKeyboard(et_search_keyword);
								}
							});
						} else {

							// An empty data array hides the list and marks the keyword as having
							// no result.
							handler.post(new Runnable() {

								@Override
								public void run() {
									bookAdapter.setData(bookAll);
									lv.setVisibility(View.GONE);
									hkv.setResult(keywords, false);
									CommomUtils.hideKeyboard(et_search_keyword);
								}
							});
						}
					}
				} catch (Exception e) {
					System.out.println("获取经书列表接口" + e.getMessage());
				}
			}
		});
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv_book_search);
		et_search_keyword = (EditText) findViewById(R.id.et_search_book_key);
		tv_search_or_cancel = (TextView) findViewById(R.id.tv_search_or_cancel_book);
		et_search_keyword.addTextChangedListener(this);
		bookAdapter = new OnLineBookAdapter(context);
		bookAdapter.setData(bookAll);
		lv.setAdapter(bookAdapter);
		bookAdapter
				.setOnDownLoadListener(new OnLineBookAdapter.OnDownLoadListener() {

					@Override
					public void onDownLoad(int position) {
						// Guards against a position that is stale because bookAll was cleared
						// after the row was drawn.
						if (position >= 0 && position < bookAll.size()) {
							Book book = bookAll.get(position);
							// Visitor logins download the book directly; other users get the book
							// added to their collection and a download record sent through
							// BookConn.
							if (MyUtils.isVisitorLogin(context)) {
								Activity activity = (Activity) context;
								DownLoadUtils.onLoadBook(activity, book);
							} else {
								BookConn.addBookCollect(context, book);
								BookConn.addDowloadRecord(context,
										book.getBookId());
							}
						}
					}
				});
		hkv = (HistoryKeywordView) findViewById(R.id.hkv_book_search);
		hkv.setKeyWordType(2);
		// setText fires onTextChanged, which sets isSearch to true. Setting it to false afterwards
		// makes the next click cancel, so this order matters.
		hkv.setOnKeywordChooseListener(new HistoryKeywordView.OnKeywordChooseListener() {

			@Override
			public void onKeywordChoose(final String item) {
				et_search_keyword.setText(item);
				bookAll.clear();
				isSearch = false;
				tv_search_or_cancel.setText("取消");
				getBookRequest(item);
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Shared by the search and cancel states. The early returns for empty or over-long input skip
	 * the final toggle, so isSearch stays true.
	 */
	public void doClick(View v) {
		if (isSearch) {// 搜索
			if (TextUtils.isEmpty(et_search_keyword.getText())) {
				ToastUtils.showShot(context, "输入关键词");
				return;
			}
			tv_search_or_cancel.setText("取消");
			final String keywords = ToastUtils.getText(et_search_keyword);
			// Keywords of up to 10 characters pass; an 11-character keyword is rejected with a
			// toast.
			if (keywords.length() > 10) {
				ToastUtils.showShot(context, "输入关键词10个以内");
				return;
			}
			bookAll.clear();
			getBookRequest(keywords);
		} else {// 取消
			// Cancel empties the results, the field and the history view's result state, and hides
			// the list.
			bookAll.clear();
			tv_search_or_cancel.setText("搜索");
			et_search_keyword.setText("");
			bookAdapter.setData(bookAll);
			lv.setVisibility(View.GONE);
			hkv.reset();
		}
		isSearch = !isSearch;
	}

	/**
	 * For every entry whose bookId matches the broadcast book, sets the received load state on
	 * that book and puts it in place of the entry. Without a loadState extra the state defaults to
	 * 0.
	 */
	class BookBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Book book = (Book) intent.getSerializableExtra("book");
			int loadState = intent.getIntExtra("loadState", 0);
			if (OnLineBookFragment.BOOK_ONLINE.equals(action)) {
				for (int i = 0; i < bookAll.size(); i++) {
					Book bk = bookAll.get(i);
					if (bk.getBookId().equals(book.getBookId())) {
						book.setLoadState(loadState);
						bookAll.set(i, book);
					}
				}
				bookAdapter.setData(bookAll);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit means the shown results no longer match the text, so the button goes back to
		// searching.
		tv_search_or_cancel.setText("搜索");
		isSearch = true;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
