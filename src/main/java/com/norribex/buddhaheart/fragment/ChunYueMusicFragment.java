/*
 * Shows a paged, pull-to-refresh list of downloadable songs for one category, fetched page by page
 * as JSON, and marks rows as downloaded when a broadcast reports a finished download. onCreateView
 * calls initBaseData, initView and getSongData in that order, so the receiver and adapter exist
 * before the first page's response updates the list. songAll is the one list shared by the network
 * callback, the row download listener and the receiver. pageIndex and isLoadMore carry paging
 * state across load-more calls, and getFirstData resets both on a pull-down refresh.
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
import com.norribex.buddhaheart.adapter.OnLineMusicAdapter.OnLoadMusicListener;
import com.norribex.buddhaheart.connection.BookConn;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.mediaplayer.MusicUtils;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.ConnectionSend.OnjsonListener;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.MyViewUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullToRefreshLayout.OnRefreshListener;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.buddhaheart.widget.LoadProgressDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChunYueMusicFragment extends Fragment implements OnRefreshListener{

	/**
	 * Backing list for the adapter; each path changes it and then hands it back to
	 * musicAdapter.setData to redraw.
	 */
	private ArrayList<SongEntity> songAll;

	private OnLineMusicAdapter musicAdapter;

	private LoadProgressDialog progressDialog;

	private PullToRefreshLayout refresh_view;
	private Activity activity;
	private OnlineMusicBroadcastReceiver br;
	/**
	 * Next page to request; starts at 1 and advances only after a non-empty page arrives.
	 */
	private int pageIndex=1;
	/**
	 * Becomes false once the server returns an empty page, so later load-more calls stop before
	 * any request; only getFirstData sets it back to true.
	 */
	private boolean isLoadMore = true;
	/**
	 * The no-argument constructor binds it to the looper of the thread that creates the fragment,
	 * and the JSON callback posts adapter updates through it.
	 */
	private Handler handler = new Handler();

	private int type;
	/**
	 * Category code sent with each list request and also parsed into type.
	 */
	private String musicType = "9";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.online_music_child_fragment,null);

		initBaseData();

		initView(view);

		getSongData();

		return view;
	}


	private void initBaseData() {
		songAll = new ArrayList<SongEntity>();
		br = new OnlineMusicBroadcastReceiver();
		IntentFilter filter = new IntentFilter(MusicOnLineFragment.MUSIC_ONLINE);
		// Depends on onAttach having stored activity; onDestroyView unregisters this receiver.
		activity.registerReceiver(br, filter);

		// Parsed in base 16, so "9" yields 9; this value is stamped on each parsed entity and
		// compared with the category of broadcast songs.
		type = Integer.parseInt(musicType,16);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Setting br to null after unregistering makes onDestroy skip a second unregister of the
		// same receiver.
		if(br!=null){
			activity.unregisterReceiver(br);
			br = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(br!=null){
			activity.unregisterReceiver(br);
		}
	}

	private void getSongData(){

		// Without network only the first page is skipped silently; a load-more call still goes on
		// to the request.
		if(!ConnUtils.isHasNet(activity)&&pageIndex==1){
			return;
		}
		
		progressDialog = new LoadProgressDialog(activity);
		
		// The dialog created just above is dismissed at once on this branch.
		if(!isLoadMore){
			ToastUtils.showShot(activity, "没有更多啦");
			progressDialog.dismiss();
			return;
		}

		ConnectionSend conn = ConnectionCreater.createBookList(musicType,2,pageIndex);
		
		ToastUtils.startThread(activity, conn, progressDialog);

		conn.setOnjsonListener(new OnjsonListener() {

			@Override
			public void onReturnJson(JSONObject jsonObject) {
				// Dismissed before parsing, so the dialog closes even when result is non-zero or
				// parsing throws.
				progressDialog.dismiss();
				try {
					int result = jsonObject.getInt("result");
					if (result == 0) {// 成功
						JSONArray data = jsonObject.getJSONArray("data");
						// An empty page ends paging; the toast is skipped on page 1. Example:
						// pages 1 and 2 return items and page 3 returns none, leaving pageIndex at
						// 3 and isLoadMore false.
						if(data.length()==0){
							if(pageIndex != 1){
								ToastUtils.handle(activity, handler, "没有更多啦");
							}
							isLoadMore = false;
						}else{
							pageIndex++;
						}
						// A missing key throws and skips the rest of the page; entities already
						// added stay in songAll.
						for(int i=0;i<data.length();i++){
							JSONObject json = data.getJSONObject(i);
							String title = json.getString("title");
							String downloadUrl_r = json.getString("downloadUrl_r");
							String downloadUrl_w = json.getString("downloadUrl_w");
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
							// The entity returned by MusicUtils.musicExit is what the list stores.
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
					System.out.println(""+e.getMessage());
				}
			}
		});
		
	}

	private void initView(View view) {
		musicAdapter = new OnLineMusicAdapter(activity);
		musicAdapter.setData(songAll);

		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_music_online);
		refresh_view.setOnRefreshListener(this);
		PullableListView content_view = (PullableListView)view.findViewById(R.id.content_view_music_online);
		MyViewUtils.addHeadView(activity, content_view, R.drawable.music_top_bg);
		content_view.setShowRefresh(false);
		content_view.setNoItemsRefresh(false);
		content_view.setAdapter(musicAdapter);

		musicAdapter.setOnLoadMusicListener(new OnLoadMusicListener() {

			@Override
			public void onLoadMusic(final int position) {
				// position indexes songAll directly, so it must equal the adapter row for the same
				// list.
				SongEntity song = songAll.get(position);
				if(song!=null){
					BookConn.addDowloadRecord(activity, song.getSongId());
					// The row shows as loading before the download starts; the receiver later
					// switches matching rows to HAS_LOAD.
					song.setLoadState(SongEntity.LOADING);
					songAll.set(position, song);
					musicAdapter.setData(songAll);
					DownLoadUtils.downLoadMusic(activity,song);
				}
			}

		});
	}
	
	private void getFirstData(){
		songAll.clear();
		musicAdapter.setData(songAll);
		pageIndex=1;
		isLoadMore = true;
		getSongData();
		
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Runs 500 ms later; refreshFinish is called right after the request starts, not when its
		// reply arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getFirstData();
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				getSongData();
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	//接收下载回调
	class OnlineMusicBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SongEntity song = (SongEntity) intent.getSerializableExtra("song");
			
			// -100 matches neither type nor -1, so an intent without a song returns before the
			// loop that reads song.
			int updateType = -100;
			if(song!=null){
				updateType = song.getSongCategory();
			}

			if(MusicOnLineFragment.MUSIC_ONLINE.equals(action)){

				// Broadcasts for another category are ignored; category -1 passes in every
				// fragment.
				if(updateType!=type&&updateType!=-1){
					return;
				}

				// Every row with a matching songId is replaced by the broadcast entity, so
				// duplicate rows are all updated.
				for(int i=0;i<songAll.size();i++){
					SongEntity songEntity = songAll.get(i);
					if (songEntity.getSongId().equals(song.getSongId())) {
						song.setLoadState(SongEntity.HAS_LOAD);
						songAll.set(i,song);
					}
				}
				musicAdapter.setData(songAll);
			}
		}
	}

}
