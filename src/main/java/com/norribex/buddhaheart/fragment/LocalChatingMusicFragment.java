/*
 * Lists the downloaded songs of one category (musicType 7), keeps each entry's playing flag in
 * step with the shared player, and lets the user play, pause or delete songs. Songs go from
 * DbHelper.searchAllMusic into songAll, and that same list object is handed to the adapter and to
 * the player's queue. Two receivers keep the list current: one reloads after a delete of this
 * category, the other inserts newly downloaded songs at the top. onAttach must store the activity
 * before onCreateView, and shared is first set by initData, which onResume calls, so taps on the
 * list depend on onResume having run.
 */
package com.norribex.buddhaheart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.DownloadMusicAdapter;
import com.norribex.buddhaheart.broadcastreceiver.DeleteMusicBR;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.mediaplayer.MusicUtils;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.service.DownloadFileService;
import com.norribex.buddhaheart.swipemenu.SwipeMenuListView;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;

import java.util.ArrayList;
import java.util.List;

public class LocalChatingMusicFragment extends Fragment {
	private TextView tv_empty_message;
	private LinearLayout ll_empty_message_music;
	private DbHelper dbHelper;
	private SwipeMenuListView lv_music;
	private DownloadMusicAdapter loadAdapter;

	private LocalMusicBroadcastReceiver localMusicBr;
	private ArrayList<SongEntity> songAll;
	private Activity activity;
	/**
	 * Index into songAll of the song being played, or -1 when none of this list is playing.
	 */
	private int playingPosition = -1;
	private DeleteMusicBR deleteMusicBR;
	
	private MyMedioPlayer myMedioPlayer;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.classical_music_fragment, null);
		initBaseData();
		initView(view);
		return view;
	}

	
	private ServiceManage serviceManage;
	/**
	 * Category of the list that last supplied the player's queue, read from the "musicListType"
	 * preference; before initData runs it is still 0.
	 */
	private int musicListType;
	private SharedPreferences shared;
	
	private int musicType = 7;
	private void initBaseData() {
		// 构建一个装信息的数组
		songAll = new ArrayList<>();

		dbHelper = DbHelper.getInstance(activity);
		
		serviceManage = new ServiceManage(activity);
		myMedioPlayer = MyMedioPlayer.getMusicPlayer().createMusicPlayer(activity);
		
		// initBaseData runs on every onCreateView, so a receiver left from an earlier view is
		// dropped first and only one stays registered.
		if (deleteMusicBR != null) activity.unregisterReceiver(deleteMusicBR);
		deleteMusicBR = new DeleteMusicBR(2, new DeleteMusicBR.UpdateMusicListListener() {
			
			@Override
			public void updateMusicList(int musicType) {
				// Only reloads when the deleted song's category is the one shown here.
				if(musicType == LocalChatingMusicFragment.this.musicType){
					getMusicList();
				}
			}
		});
		IntentFilter intentFilter2 = new IntentFilter(
				"intent.action.delete_music_to_update_musiclist");
		activity.registerReceiver(deleteMusicBR, intentFilter2);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	private void initView(View view) {
		ll_empty_message_music = (LinearLayout) view
				.findViewById(R.id.ll_empty_message_music);
		
		tv_empty_message = (TextView) view
				.findViewById(R.id.tv_empty_message_classical_music);
		
		tv_empty_message.setText("您还没有下载诵经妙音，请点击下载");
		
		ImageView iv_empty_message_music = (ImageView) view
				.findViewById(R.id.iv_empty_message_music);
		iv_empty_message_music.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BroadcastReceiverUtils.sendChangeToBroadCast(activity);
			}
		});

		lv_music = (SwipeMenuListView) view
				.findViewById(R.id.lv_classical_music);
		
		loadAdapter = new DownloadMusicAdapter(activity);
		loadAdapter.setData(songAll);
		// The player shares this list only when this category already owns the queue; on first
		// creation musicListType is still 0, so this is skipped.
		if(musicListType == musicType){
			myMedioPlayer.setSongInfoAll(songAll);
		}
		lv_music.setAdapter(loadAdapter);

		loadAdapter.setOnItemClickListener(new DownloadMusicAdapter.OnItemClickListener() {

			@Override
			public void onPlayOrStopMusic(int position) {
				// Tapping the current song toggles pause; tapping any other song starts it.
				if (position == playingPosition) {
					updatePlayStateTo();
				} else {
					playMusic(position);
					
				}
				// The previous owner is read before it is overwritten, and that old value is
				// passed to updateMusicList. For example, if it was 3, updateMusicList(activity,
				// 3) runs, then the preference and the field both become 7.
				musicListType = shared.getInt("musicListType", 100);
				SharedPreferences.Editor editor = shared.edit();
				editor.putInt("musicListType", musicType);
				editor.commit();
				
				SongEntity songEntity = songAll.get(position);
				if (songEntity != null) {
					ServiceManage.updateMusicList(activity, musicListType);
				}
				musicListType = musicType;
			}

			@Override
			public void onDelete(int position) {
				popDeleteMusic(position);
			}
		});
		
		
		// Same re-registration guard as in initBaseData.
		if (localMusicBr != null) activity.unregisterReceiver(localMusicBr);
		localMusicBr = new LocalMusicBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(MusicLocalFragment.MUSIC_LOCAL_GET);
		activity.registerReceiver(localMusicBr, intentFilter);
		
		
	}
	

	/**
	 * Pauses the service and flips only the flag at playingPosition. With -1, no entry matches and
	 * the flags stay as they are.
	 */
	private void updatePlayStateTo(){
		serviceManage.pause();
		if (playingPosition < songAll.size()) {
			for (int i = 0; i < songAll.size(); i++) {
				SongEntity song = songAll.get(i);
				if (playingPosition == i) {
					boolean isPlaying = song.isPlaying();
					song.setPlaying(!isPlaying);
				}
				songAll.set(i, song);
			}
		}
		loadAdapter.setData(songAll);
	}

	/**
	 * 读取配置并刷新音乐列表
	 */
	private void initData() {
		shared = new SharedConfig(activity).GetConfig();
		// The default here is 10, while the click handler uses 100.
		musicListType = shared.getInt("musicListType", 10);
		
		getMusicList();
	}


	/**
	 * A null result is handled like an empty one. playingPosition is looked up only while the
	 * player is playing; otherwise it is reset to -1 before the flags are redrawn.
	 */
	private void getMusicList() {
		List<SongEntity> songs = dbHelper.searchAllMusic(musicType);
		songAll.clear();
		if (songs != null) {
			songAll.addAll(songs);
			
			if(myMedioPlayer.isPlay()) {
				playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
			} else {
				playingPosition = -1;
			}
			
			updatePlayState();
			
			if(songAll.size() == 0){
				lv_music.setVisibility(View.GONE);
				ll_empty_message_music.setVisibility(View.VISIBLE);
			}else{
				
				lv_music.setVisibility(View.VISIBLE);
				ll_empty_message_music.setVisibility(View.GONE);
			}
		} else {
			lv_music.setVisibility(View.GONE);
			ll_empty_message_music.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * The whole list is set as the queue before playback starts, so the player's indexes match
	 * this list.
	 */
	private void playMusic(int position) {
		myMedioPlayer.setSongInfoAll(songAll);
		if(songAll.size()!=0){
			serviceManage.playMusic(position);
			playingPosition = position;
			
			myMedioPlayer.setCurrentPosition(playingPosition);
			
			updatePlayState();
		}else{
			serviceManage.pause();//不能播放，暂停等待操作。
		}
	}

	private void popDeleteMusic(final int position) {
		// The song is captured here so the dialog callback removes this object even if indexes
		// shift meanwhile.
		final SongEntity song = songAll.get(position);
		final String songName = song.getSongName();
		String titleText = "确定删除“" + songName + "”这首歌吗？";
		NormalDialog normalDialog = new NormalDialog(activity);
		normalDialog.setSureText("删除");
		normalDialog.setTitleText(titleText);
		normalDialog.setOnCallBack(new OnNormalCallBack() {
			@Override
			public void onSure() {
				// The list, views and player change only after the database row is removed; the
				// file is deleted last.
				boolean isDeleteSucceed = dbHelper.deleteMusic(song);
				if (isDeleteSucceed) {
					songAll.remove(song);
					loadAdapter.setData(songAll);
					
					if(myMedioPlayer.isPlay()){//正在播放
						if(songAll.size()==0){//没音乐
							
							myMedioPlayer.setSongInfoAll(songAll);//设置所有音乐
							
							playingPosition = -1;
							lv_music.setVisibility(View.GONE);
							ll_empty_message_music.setVisibility(View.VISIBLE);
							
							if(musicListType==musicType){
								serviceManage.pause();
							}
						}else{//有音乐
							// The playing song itself was removed while this category owns the
							// queue, so playback stops and the position is cleared.
							if(playingPosition==position && musicListType==musicType){//删除正在播放的音乐
								
								serviceManage.pause();
								playingPosition = -1;
								
								myMedioPlayer.setCurrentPosition(playingPosition);
								myMedioPlayer.setSongInfoAll(songAll);//设置所有音乐
								
								loadAdapter.setData(songAll);
							}else{//删除已停止播放的音乐
								// Another song was removed, so the playing entry may have shifted;
								// deleteUpdateData finds it again by its flag.
								deleteUpdateData();
							}
						}
					}else{
						// Nothing is playing, so a plain reload from the database is enough.
						initData();
					}
					
					ServiceManage.deleteMusic(activity, song.getSongCategory());
					MyFileUtils.deleteSong(song);
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Sets playingPosition to the first entry still flagged as playing. For example, if index 3
	 * was playing and index 1 was deleted, the flagged entry is now at index 2. If no entry is
	 * flagged, the old value is kept.
	 */
	private void deleteUpdateData() {
		
		for(int i=0;i<songAll.size();i++){
			SongEntity songEntity = songAll.get(i);
			boolean isPlaying = songEntity.isPlaying();
			if(isPlaying){
				playingPosition = i;
				break;
			}
		}
		
		myMedioPlayer.setSongInfoAll(songAll);
		if(musicListType==musicType){
			myMedioPlayer.setCurrentPosition(playingPosition);
		}
		loadAdapter.setData(songAll);
	}

	class LocalMusicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The category comes from the extra, defaulting to -100, but a song carried in the
			// intent overrides it with its own category.
			int musicType = intent.getIntExtra("musicListType", -100);
			SongEntity song = (SongEntity) intent.getSerializableExtra("song");
			if(song!=null){
				musicType = song.getSongCategory();
			}
			if (MusicLocalFragment.MUSIC_LOCAL_GET.equals(action)) {
				// The loading flag is cleared for every such broadcast, whatever its category.
				DownloadFileService.isLoading = false;
				if(musicType==LocalChatingMusicFragment.this.musicType 
						|| musicType==-1 || musicType==100){//当前，所有、空
					if(song == null) {
						initData();
					}else {
						// Inserting at index 0 shifts every existing index by one, so a playing
						// position of 2 becomes 3 below.
						songAll.add(0,song);
						
						if(myMedioPlayer.isPlay()){//更新音乐列表，当前所播放的位置自加1
							
							int playingMusicType = shared.getInt("songCategory", 10);//正在播放音乐类型
							if(LocalChatingMusicFragment.this.musicType==playingMusicType){//播放的音乐是当前的音乐类型

								playingPosition +=1;
								
								// This local shadows the field, so the field keeps its value.
								int musicListType = shared.getInt("musicListType", 100);//当前音乐列表类型
								if(LocalChatingMusicFragment.this.musicType==musicListType){//当前音乐类型是播放改变的音乐类型
									SharedPreferences.Editor edit = shared.edit();
									// The shifted position is saved only when this category owns
									// the queue.
									edit.putInt("lastPlayPosition", playingPosition);
									edit.commit();
								}
								
							}
						}
						
						if(songAll.size()==0){
							lv_music.setVisibility(View.GONE);
							ll_empty_message_music.setVisibility(View.VISIBLE);
						}else{
							lv_music.setVisibility(View.VISIBLE);
							ll_empty_message_music.setVisibility(View.GONE);
						}
						updatePlayState();
					}
				}
			}
		}
	}

	/**
	 * Public way for callers to force a reload from the database.
	 */
	public void setData(){
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Both receivers were registered on the activity in onCreateView, so they are released
		// here.
		activity.unregisterReceiver(localMusicBr);
		if(deleteMusicBR!=null&&activity!=null){
			activity.unregisterReceiver(deleteMusicBR);
		}
	}

	private void updatePlayState() {
		// Flags exactly one entry when playingPosition is in range and clears all of them at -1.
		// When the position is past the end, the flags are left as they were, but the adapter is
		// still refreshed.
		if(playingPosition<songAll.size()){
			for (int i = 0; i < songAll.size(); i++) {
				SongEntity song = songAll.get(i);
				if (playingPosition == i) {
					song.setPlaying(true);
				} else {
					song.setPlaying(false);
				}
				songAll.set(i, song);
			}
		}
		loadAdapter.setData(songAll);
	}
	
}
