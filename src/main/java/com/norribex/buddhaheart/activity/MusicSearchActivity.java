/*
 * Searches online music by keyword and lists the results with per-song download actions, keeping
 * keyword history in a HistoryKeywordView. One text view toggles between search and cancel through
 * isSearch, and any edit to the search box returns it to search mode. Results from ConnectionSend
 * are parsed into songAll, and adapter updates are posted through handler. A receiver registered
 * in initBaseData and unregistered in onDestroy marks listed songs as downloaded when a
 * MUSIC_ONLINE broadcast names them.
 */
package com.norribex.buddhaheart.activity;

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

import com.norribex.buddhaheart.adapter.OnLineMusicAdapter;
import com.norribex.buddhaheart.connection.BookConn;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.fragment.MusicOnLineFragment;
import com.norribex.buddhaheart.mediaplayer.MusicUtils;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;
import com.norribex.ptx.view.HistoryKeywordView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicSearchActivity extends BaseNormalActivity implements
		TextWatcher {

	private EditText et_search_keyword;// 搜索框
	private ListView lv;
	private Context context;
	private LoadProgressDialog progressDialog;

	private OnLineMusicAdapter musicAdapter;
	/**
	 * This list is shared with the adapter through setData. Search, the download callback and the
	 * receiver all mutate it in place and then refresh the adapter.
	 */
	private ArrayList<SongEntity> songAll;

	private OnlineMusicBroadcastReceiver br;
	private HistoryKeywordView hkv;

	private TextView tv_search_or_cancel;

	/**
	 * True means the next doClick performs a search, and false means it cancels.
	 */
	private boolean isSearch = true;// 是否是搜索状态
	/**
	 * The Handler is created while the activity is constructed, so posted runnables run on that
	 * thread's looper.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_search);

		initBaseData();
		initView();
	}

	private void initBaseData() {
		context = this;
		songAll = new ArrayList<SongEntity>();

		br = new OnlineMusicBroadcastReceiver();
		IntentFilter filter = new IntentFilter(MusicOnLineFragment.MUSIC_ONLINE);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(br, filter);
	}

	private void initView() {
		lv = (ListView) findViewById(R.id.lv_music_search);
		et_search_keyword = (EditText) findViewById(R.id.et_search_music_key);
		tv_search_or_cancel = (TextView) findViewById(R.id.tv_search_or_cancel);

		et_search_keyword.addTextChangedListener(this);

		musicAdapter = new OnLineMusicAdapter(this);
		musicAdapter.setData(songAll);
		lv.setAdapter(musicAdapter);
		musicAdapter
				.setOnLoadMusicListener(new OnLineMusicAdapter.OnLoadMusicListener() {

					@Override
					public void onLoadMusic(int index) {
						final SongEntity song = songAll.get(index);
						try {
							if (songAll != null && song != null) {
								// If downLoadMusic throws, the song's state is left unchanged and
								// only the failure toast appears. Otherwise the song is marked
								// LOADING, written back, the list is refreshed and a download
								// record is added.
								DownLoadUtils.downLoadMusic(context, song);
								song.setLoadState(SongEntity.LOADING);
								songAll.set(index, song);
								musicAdapter.setData(songAll);
								BookConn.addDowloadRecord(context,
										song.getSongId());
							}
						} catch (Exception e) {
							ToastUtils.showShot(context, "下载失败");
						}
					}
				});

		hkv = (HistoryKeywordView) findViewById(R.id.hkv_music_search);
		hkv.setKeyWordType(1);
		hkv.setOnKeywordChooseListener(new HistoryKeywordView.OnKeywordChooseListener() {

			@Override
			public void onKeywordChoose(String item) {
				// setText fires onTextChanged, which switches to search mode. The next lines then
				// override that and switch to cancel mode, so this order matters.
				et_search_keyword.setText(item);
				songAll.clear();
				isSearch = false;
				tv_search_or_cancel.setText("取消");
				getSongRequest(item);
			}
		});
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The receiver is unregistered before songAll is nulled below, so onReceive cannot run
		// against a null list.
		if (br != null)
			unregisterReceiver(br);

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (songAll != null) {
			songAll.clear();
			songAll = null;
		}
	}

	public void doClick(View v) {
		if (isSearch) {
			if (TextUtils.isEmpty(et_search_keyword.getText())) {
				ToastUtils.showShot(context, "输入关键词");
				return;
			}
			String keywords = ToastUtils.getText(et_search_keyword);

			// Keywords longer than 10 characters are rejected. An 11-character entry only shows
			// the toast, and the mode does not flip because of the early return.
			if (keywords.length() > 10) {
				ToastUtils.showShot(context, "输入关键词10个以内");
				return;
			}
			songAll.clear();
			tv_search_or_cancel.setText("取消");

			getSongRequest(keywords);
		} else {
			tv_search_or_cancel.setText("搜索");
			songAll.clear();
			et_search_keyword.setText("");
			musicAdapter.setData(songAll);
			lv.setVisibility(View.GONE);
			hkv.reset();
		}
		// Reached only after a search request or a cancel. The early returns above leave the mode
		// untouched.
		isSearch = !isSearch;
	}

	private void getSongRequest(final String keywords) {
		// No request is made once the activity is finishing.
		if (!isFinishing()) {
			// The keyword enters history before the response. setResult later reports whether it
			// found songs.
			hkv.addKeyword(keywords);

			progressDialog = new LoadProgressDialog(context);

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("bookType", "2");
			map.put("keywords", keywords);

			final String json = JsonUtils.getJson(map);
			String methodName = "ptxGetBookListByKeywords.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);

			ConnectionSend conn = new ConnectionSend(targetUrl);
			ToastUtils.startThread(context, conn, progressDialog);
			conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

				@Override
				public void onReturnJson(JSONObject jsonObject) {
					// The dialog is dismissed on every response. Only result 0 changes the list,
					// and other codes leave it as it was.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					try {
						int result = jsonObject.getInt("result");
						if (result == 0) {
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
									String category = json
											.getString("category");
									String bookId = json.getString("bookId");

									// 分类以十六进制字符串返回
									int categoryInt = Integer.parseInt(category,
											16);

									// The category was parsed base 16 just above, so "1A" becomes
									// 26. A non-hex value throws, the catch below abandons the
									// remaining items, and no UI refresh is posted.
									SongEntity song = new SongEntity();
									song.setSongId(bookId);
									song.setSongCategory(categoryInt);
									song.setSongLoadCount(Clicks);
									song.setSongSize(WordTotal);
									song.setSongName(title);
									song.setSongLoadUrl(downloadUrl_r);
									song.setLyricLoadUrl(downloadUrl_w);
									// The entity returned by MusicUtils.musicExit is what gets
									// stored.
									song = MusicUtils.musicExit(context, song);
									songAll.add(song);
								}

								// Adapter and view changes are posted through handler rather than
								// made directly in this callback.
								handler.post(new Runnable() {

									@Override
									public void run() {
										musicAdapter.setData(songAll);
										lv.setVisibility(View.VISIBLE);
										hkv.setResult(keywords, true);
										CommomUtils
												.hideKeyboard(et_search_keyword);
									}
								});

							} else {

								// An empty result hides the list and records the keyword with a
								// false result.
								handler.post(new Runnable() {

									public void run() {
										musicAdapter.setData(songAll);
										lv.setVisibility(View.GONE);
										hkv.setResult(keywords, false);
										CommomUtils
												.hideKeyboard(et_search_keyword);
									}
								});
							}

						}
					} catch (Exception e) {
						System.out.println("获取搜索音乐列表接口："
								+ e.getMessage());
					}
				}
			});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit to the search box restores search mode and its label.
		tv_search_or_cancel.setText("搜索");
		isSearch = true;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	class OnlineMusicBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SongEntity song = (SongEntity) intent
					.getSerializableExtra("song");
			// Every listed song whose id matches the broadcast song is replaced by that broadcast
			// entity, marked HAS_LOAD. The adapter is then refreshed once.
			if (MusicOnLineFragment.MUSIC_ONLINE.equals(action)) {
				for (int i = 0; i < songAll.size(); i++) {
					SongEntity songEntity = songAll.get(i);
					if (songEntity.getSongId().equals(song.getSongId())) {
						song.setLoadState(SongEntity.HAS_LOAD);
						songAll.set(i, song);
					}
				}
				musicAdapter.setData(songAll);
			}
		}
	}

}
