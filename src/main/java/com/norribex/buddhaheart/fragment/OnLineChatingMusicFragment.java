/*
 * Shows a paged list of online music items of one category and tracks which are being or have been
 * downloaded. Each page of JSON becomes SongEntity objects, which pass through
 * MusicUtils.musicExit and are appended to songAll; the whole list then goes to the adapter.
 * Pull-down clears the list and reloads from page 1, while pull-up asks for the next page. A
 * receiver marks matching songs as loaded when a broadcast for this category arrives.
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

import com.norribex.buddhaheart.adapter.OnLineMusicAdapter;
import com.norribex.buddhaheart.connection.BookConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.mediaplayer.MusicUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.MyViewUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineChatingMusicFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {
	private Activity activity;
	private PullToRefreshLayout refresh_view;
	private OnLineMusicAdapter musicAdapter;
	private ArrayList<SongEntity> songAll;
	private int pageIndex = 1;// 当前加载页数
	private LoadProgressDialog progressDialog;
	private boolean isLoadMore = true;// 是否还能加载更多，默认表示可以加载更多
	private Handler handler = new Handler();
	private OnlineMusicBroadcastReceiver br;
	private String musicType = "7";// 音乐类型id
	/**
	 * Stamped on every parsed song and compared with the category of broadcast songs in the
	 * receiver.
	 */
	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.online_music_child_fragment, null);
		initBaseData();
		initView(view);
		getSongData();
		return view;
	}

	private void initBaseData() {
		songAll = new ArrayList<SongEntity>();
		// Any receiver from an earlier onCreateView is unregistered first, so recreating the view
		// never leaves two receivers registered.
		if (br != null) {
			activity.unregisterReceiver(br);
		}
		br = new OnlineMusicBroadcastReceiver();
		IntentFilter filter = new IntentFilter(
				MusicOnLineFragment.MUSIC_ONLINE);
		activity.registerReceiver(br, filter);
		// Parsed as base 16, so with musicType "7" type is 7.
		type = Integer.parseInt(musicType, 16);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (br != null) {
			activity.unregisterReceiver(br);
		}
	}

	private void getSongData() {
		// As for books, page 1 needs a network, while later pages are tried either way.
		if (ConnUtils.isHasNet(activity) || pageIndex != 1) {
			progressDialog = new LoadProgressDialog(activity);
			if (!isLoadMore) {
				// 不可以读取更多了
				ToastUtils.showShot(activity, "没有更多啦");
				progressDialog.dismiss();
			} else {
				ConnectionSend conn = ConnectionCreater.createBookList(
						musicType, 2, pageIndex);
				ToastUtils.startThread(activity, conn, progressDialog);
				conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {
					@Override
					public void onReturnJson(JSONObject jsonObject) {
						progressDialog.dismiss();
						try {
							int result = jsonObject.getInt("result");
							if (result == 0) {
								JSONArray data = jsonObject
										.getJSONArray("data");
								// 更新下一页码
								if (data.length() == 0) {
									// An empty first page shows nothing, and only an empty later
									// page gets the no-more toast; either way isLoadMore then
									// blocks further requests.
									if (pageIndex != 1) {
										ToastUtils.handle(activity, handler,
												"没有更多啦");
									}
									isLoadMore = false;
								} else {
									// pageIndex advances before the items are read. If getString
									// or getLong throws for a missing key, songs already added
									// stay in songAll, and the next load asks for the following
									// page.
									pageIndex++;
								}
								for (int i = 0; i < data.length(); i++) {
									JSONObject json = data.getJSONObject(i);
									String title = json.getString("title");
									String downloadUrl_r = json
											.getString("downloadUrl_r");
									String downloadUrl_w = json
											.getString("downloadUrl_w");
									String Clicks = json.getString("clicks");
									long WordTotal = json.getLong("wordTotal");
									String bookId = json.getString("bookId");
									SongEntity song = new SongEntity();
									song.setSongId(bookId);
									song.setSongCategory(type);
									song.setSongLoadCount(Clicks);
									song.setSongSize(WordTotal);
									song.setSongName(title);
									song.setSongLoadUrl(downloadUrl_r);
									song.setLyricLoadUrl(downloadUrl_w);
									// musicExit may return a different SongEntity, and the
									// returned object is what gets stored.
									song = MusicUtils.musicExit(activity, song);
									songAll.add(song);
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										musicAdapter.setData(songAll);
									}
								});
							}
						} catch (Exception e) {
							System.out.println("" + e.getMessage());
						}
					}
				});
			}
		}
	}

	private void initView(View view) {
		musicAdapter = new OnLineMusicAdapter(activity);
		musicAdapter.setData(songAll);
		refresh_view = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view_music_online);
		refresh_view.setOnRefreshListener(this);
		PullableListView content_view = (PullableListView) view
				.findViewById(R.id.content_view_music_online);
		MyViewUtils.addHeadView(activity, content_view,
				R.drawable.music_top_bg);
		content_view.setShowRefresh(false);
		content_view.setNoItemsRefresh(false);
		content_view.setAdapter(musicAdapter);
		musicAdapter
				.setOnLoadMusicListener(new OnLineMusicAdapter.OnLoadMusicListener() {
					@Override
					public void onLoadMusic(int position) {
						// position indexes songAll directly; a null entry is skipped.
						SongEntity song = songAll.get(position);
						if (song != null) {
							BookConn.addDowloadRecord(activity, song.getSongId());
							// The row is marked LOADING and the adapter refreshed before the
							// download starts, so the new state shows at once; the receiver later
							// switches it to HAS_LOAD.
							song.setLoadState(SongEntity.LOADING);
							songAll.set(position, song);
							musicAdapter.setData(songAll);
							DownLoadUtils.downLoadMusic(activity, song);
						}
					}
				});
	}

	/**
	 * 刷新数据
	 */
	private void getFirstData() {
		// The empty list is pushed first so old rows vanish before the new first page arrives.
		// Paging is then reset so the guards in getSongData let the request through.
		songAll.clear();
		musicAdapter.setData(songAll);
		pageIndex = 1;
		isLoadMore = true;
		getSongData();
	}

	/**
	 * 下拉刷新监听
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// After 500 ms this reloads from page 1 and ends the refresh animation without waiting for
		// the response.
		new Handler() {
			public void handleMessage(Message msg) {
				getFirstData();
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 上拉加载刷新监听
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// After 500 ms this requests the next page and ends the load-more animation immediately.
		new Handler() {
			public void handleMessage(Message msg) {
				getSongData();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			};
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Accepts only the MUSIC_ONLINE action with a song whose category equals type or is -1. A
	 * missing song leaves updateType at -100, which matches neither with type 7, so song is
	 * non-null inside the loop. Each entry with the same song id is replaced by the broadcast
	 * instance marked HAS_LOAD.
	 */
	class OnlineMusicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SongEntity song = (SongEntity) intent.getSerializableExtra("song");
			int updateType = -100;
			if (song != null) {
				updateType = song.getSongCategory();
			}
			if (MusicOnLineFragment.MUSIC_ONLINE.equals(action)
					&& (updateType == type || updateType == -1)) {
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
