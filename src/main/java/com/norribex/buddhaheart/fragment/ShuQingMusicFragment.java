/*
 * Shows one category of online audio books as a paged, pull-to-refresh list and lets the user
 * download entries. onCreateView registers a broadcast receiver, builds the list and adapter, then
 * requests the first page. Each response appends entries to songAll and advances pageIndex, and an
 * empty page turns paging off. Pull-down restarts from page 1 through getFirstData and pull-up
 * requests the next page, both after a 500 ms delay. songAll is the one list shared by the
 * adapter, the network callback, the download tap and the receiver, which marks matching entries
 * as loaded when a MUSIC_ONLINE broadcast arrives.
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

public class ShuQingMusicFragment extends Fragment implements
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Next page to request: starts at 1 and grows only when a page returns items.
	 */
	private int pageIndex = 1;
	/**
	 * Turned off by an empty page and turned back on by getFirstData.
	 */
	private boolean isLoadMore = true;
	private Handler handler = new Handler();
	private OnLineMusicAdapter musicAdapter;
	private OnlineMusicBroadcastReceiver br;
	private PullToRefreshLayout refresh_view;
	private LoadProgressDialog progressDialog;
	/**
	 * Category code stamped on every entry and compared with the category of each broadcast entry.
	 */
	private int type;
	private ArrayList<SongEntity> songAll;
	private Activity activity;
	/**
	 * Sent as the category to createBookList and parsed as hexadecimal into type, so "a" gives 10.
	 */
	private String musicType = "a";
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.online_music_child_fragment,
				null);
		initBaseData();
		initView(view);
		getSongData();
		return view;
	}
	

	/**
	 * Any earlier receiver is unregistered before the new one is registered, so repeated
	 * onCreateView calls leave one receiver; onDestroy unregisters the last one.
	 */
	private void initBaseData() {
		songAll = new ArrayList<SongEntity>();
		if (br != null) {
			activity.unregisterReceiver(br);
		}
		br = new OnlineMusicBroadcastReceiver();
		IntentFilter filter = new IntentFilter(MusicOnLineFragment.MUSIC_ONLINE);
		activity.registerReceiver(br, filter);
		type = Integer.parseInt(musicType, 16);
	}

	/**
	 * Clearing the list and resetting paging first makes the page-1 response replace the list
	 * instead of appending to it.
	 */
	private void getFirstData() {
		songAll.clear();
		musicAdapter.setData(songAll);
		pageIndex = 1;
		isLoadMore = true;
		getSongData();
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

	/**
	 * 利用接口获取在线歌曲并显示
	 */
	private void getSongData() {
		// Without a network only the first-page request is skipped silently; later pages still go
		// through the checks below.
		if (!ConnUtils.isHasNet(activity) && pageIndex == 1) {
			return;
		}
		progressDialog = new LoadProgressDialog(activity);
		// When paging is off, a toast is shown and no request is sent.
		if (!isLoadMore) {
			ToastUtils.showShot(activity, "没有更多啦");
			progressDialog.dismiss();
			return;
		}
		ConnectionSend conn = ConnectionCreater.createBookList(musicType, 2,
				pageIndex);
		ToastUtils.startThread(activity, conn,progressDialog);
		conn.setOnjsonListener(new ConnectionSend.OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				progressDialog.dismiss();
				try {
					int result = jsonObject.getInt("result");
					// Only result 0 updates the list; an exception while parsing is printed and
					// swallowed, so entries added before it stay in songAll but the post below is
					// skipped.
					if (result == 0) {
						JSONArray data = jsonObject.getJSONArray("data");
						// Example: page 3 returns an empty array, so a toast is shown, paging
						// stops and pageIndex stays 3; an empty first page stops paging without a
						// toast.
						if (data.length() == 0) {
							if (pageIndex != 1) {
								ToastUtils.handle(activity, handler, "没有更多啦");
							}
							isLoadMore = false;
						} else {
							pageIndex++;
						}
						for (int i = 0; i < data.length(); i++) {
							JSONObject json = data.getJSONObject(i);
							String name = json.getString("title");
							String path = json.getString("downloadUrl_r");
							String lyricLoadUrl = json.getString("downloadUrl_w");
							String clicks = json.getString("clicks");
							long size = json.getLong("wordTotal");
							String id = json.getString("bookId");
							SongEntity song = new SongEntity();
							song.setSongId(id);
							song.setSongCategory(type);
							song.setSongLoadCount(clicks);
							song.setSongSize(size);
							song.setSongName(name);
							song.setSongLoadUrl(path);
							song.setLyricLoadUrl(lyricLoadUrl);
							// The entity returned by musicExit is the one stored in the list.
							song = MusicUtils.musicExit(activity, song);
							songAll.add(song);
						}
						// setData is posted through the handler instead of being called from the
						// callback directly.
						handler.post(new Runnable() {
							@Override
							public void run() {
								musicAdapter.setData(songAll);
							}
						});
					}
				} catch (Exception e) {
					System.out.println(e.getMessage() + "");
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		musicAdapter = new OnLineMusicAdapter(activity);
		musicAdapter.setData(songAll);
		refresh_view = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view_music_online);
		refresh_view.setOnRefreshListener(this);
		PullableListView content_view = (PullableListView) view
				.findViewById(R.id.content_view_music_online);
		// The header is added before setAdapter is called.
		MyViewUtils.addHeadView(activity, content_view, R.drawable.music_top_bg);
		content_view.setShowRefresh(false);
		content_view.setNoItemsRefresh(false);
		content_view.setAdapter(musicAdapter);
		musicAdapter
				.setOnLoadMusicListener(new OnLineMusicAdapter.OnLoadMusicListener() {
					@Override
					public void onLoadMusic(int position) {
						// The adapter's position is used directly as an index into songAll.
						SongEntity song = songAll.get(position);
						if (song != null) {
							BookConn.addDowloadRecord(activity,
									song.getSongId());
							// The entry is marked as loading and the adapter refreshed before the
							// download starts, after the download record is sent.
							song.setLoadState(SongEntity.LOADING);
							songAll.set(position, song);
							musicAdapter.setData(songAll);
							DownLoadUtils.downLoadMusic(activity,song);
						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// After 500 ms the first page is requested again; SUCCEED is reported right away, because
		// getSongData only starts an asynchronous request.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getFirstData();
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// After 500 ms the next page is requested and SUCCEED is reported without waiting for the
		// response.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getSongData();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * 歌曲下载完成后更新歌曲列表
	 */
	class OnlineMusicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SongEntity song = (SongEntity) intent
					.getSerializableExtra("song");
			// With no entry in the broadcast this -100 stays, and it matches neither type (10) nor
			// -1, so such a broadcast changes nothing.
			int updateType = -100;
			if (song != null) {
				updateType = song.getSongCategory();
			}
			// A category of -1 matches every category; otherwise only entries of this fragment's
			// type are updated.
			if (MusicOnLineFragment.MUSIC_ONLINE.equals(action)
					&& (updateType == type || updateType == -1)) {
				for (int i = 0; i < songAll.size(); i++) {
					SongEntity songEntity = songAll.get(i);
					// Each list entry with the same id is replaced by the broadcast entity marked
					// HAS_LOAD, and the adapter is refreshed once after the loop.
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
