/*
 * Shows the locally downloaded songs whose category equals musicType, and lets the user play,
 * pause or delete them. onAttach stores the activity. onCreateView then registers two broadcast
 * receivers and binds the adapter to the shared songAll list, and onResume reloads that list from
 * the database through initData and getMusicList. The index playingPosition ties the list to the
 * player: updatePlayState marks only that entry as playing. The preference "musicListType" records
 * which list the player is using.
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

public class LocaChunyueMusicFragment extends Fragment {

	private Activity activity;
	private ArrayList<SongEntity> songAll;
	private SwipeMenuListView lv_music;
	private DownloadMusicAdapter loadAdapter;
	private LinearLayout ll_empty_message_music;
	private TextView tv_empty_message;
	private ServiceManage serviceManage;
	private MyMedioPlayer myMedioPlayer;
	/**
	 * Index of the playing song in songAll, where -1 means none; with -1, updatePlayState clears
	 * every playing flag.
	 */
	private int playingPosition = -1;
	private DbHelper dbHelper;
	private int musicListType;
	private LocalMusicBroadcastReceiver localMusicBr;
	private SharedPreferences shared;
	private DeleteMusicBR deleteMusicBR;
	/**
	 * Category value used for the database query and compared against song categories and the
	 * "musicListType" preference.
	 */
	private int musicType = 9;

	@Override
	@SuppressLint("InflateParams") @Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.classical_music_fragment,null);
		// Relies on activity having been set in onAttach, which runs before onCreateView.
		initBaseData();
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initBaseData() {
		dbHelper = DbHelper.getInstance(activity);
		songAll = new ArrayList<>();
		// If the view is rebuilt on the same fragment instance, the old receivers are unregistered
		// first so they are not registered twice.
		if (localMusicBr != null) {
			activity.unregisterReceiver(localMusicBr);
		}
		if (deleteMusicBR != null) {
			activity.unregisterReceiver(deleteMusicBR);
		}
		localMusicBr = new LocalMusicBroadcastReceiver();
		IntentFilter filter = new IntentFilter(MusicLocalFragment.MUSIC_LOCAL_GET);
		activity.registerReceiver(localMusicBr, filter);
		serviceManage = new ServiceManage(activity);
		myMedioPlayer = MyMedioPlayer.getMusicPlayer().createMusicPlayer(activity);
		// Reloads the list only when the deleted song's category matches this fragment's
		// musicType.
		deleteMusicBR = new DeleteMusicBR(2, new DeleteMusicBR.UpdateMusicListListener() {
			@Override
			public void updateMusicList(int songCategory) {
				if (songCategory == musicType) {
					getMusicList(true);
				}
			}
		});
		IntentFilter filter2 = new IntentFilter("intent.action.delete_music_to_update_musiclist");
		activity.registerReceiver(deleteMusicBR,filter2 );
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	private void initView(View view) {
		ll_empty_message_music = (LinearLayout) view.findViewById(R.id.ll_empty_message_music);
		tv_empty_message = (TextView) view.findViewById(R.id.tv_empty_message_classical_music);
		tv_empty_message.setText("您还没有下载纯乐妙音，请点击下载");
		ImageView iv_empty_message_music = (ImageView) view.findViewById(R.id.iv_empty_message_music);
		iv_empty_message_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BroadcastReceiverUtils.sendChangeToBroadCast(activity);
			}
		});

		lv_music = (SwipeMenuListView) view.findViewById(R.id.lv_classical_music);
		loadAdapter = new DownloadMusicAdapter(activity);
		loadAdapter.setData(songAll);
		// On first creation musicListType still holds its default 0 because initData runs later in
		// onResume, so this only takes effect when the view is rebuilt.
		if(musicListType == musicType){
			myMedioPlayer.setSongInfoAll(songAll);
		}
		lv_music.setAdapter(loadAdapter);

		loadAdapter.setOnItemClickListener(new DownloadMusicAdapter.OnItemClickListener() {
			@Override
			public void onPlayOrStopMusic(int position) {

				// Tapping the playing row toggles pause; tapping any other row starts that song.
				if (position == playingPosition) {
					updatePlayStateTo();
				} else {
					playMusic(position);
				}

				// Reads the previous list type before overwriting it, so updateMusicList receives
				// the old value; for example, a previous value of 10 sends 10 while the preference
				// becomes musicType. shared is only set in initData, so this relies on onResume
				// having run.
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
	}

	private void playMusic(int position) {
		myMedioPlayer.setSongInfoAll(songAll);
		if (songAll.size() != 0) {
			serviceManage.playMusic(position);
			playingPosition = position;
			myMedioPlayer.setCurrentPosition(playingPosition);
			updatePlayState();
		} else {
			serviceManage.pause();
		}
	}

	/**
	 * Pauses the service and flips the playing flag of the current entry; an index of -1 or out of
	 * range leaves every flag unchanged.
	 */
	private void updatePlayStateTo() {
		serviceManage.pause();
		if (playingPosition < songAll.size()) {
			for (int i = 0; i < songAll.size(); i++) {
				SongEntity song = songAll.get(i);
				if (playingPosition == i) {
					boolean playing = song.isPlaying();
					song.setPlaying(!playing);
				}
				songAll.set(i, song);
			}
		}
		loadAdapter.setData(songAll);
	}
	/**
	 * position is captured when the dialog opens, so it must still index the same song when onSure
	 * runs.
	 */
	private void popDeleteMusic(final int position) {
		final SongEntity song = songAll.get(position);
		String message = "确定删除“" + song.getSongName() + "”这首歌吗？";
		NormalDialog normalDialog = new NormalDialog(activity);
		normalDialog.setSureText("删除");
		normalDialog.setTitleText(message);
		normalDialog.setOnCallBack(new OnNormalCallBack() {
			@Override
			public void onSure() {
				// The list, the service and the file are only touched after the database delete
				// succeeds.
				boolean isDeleteSucceed = dbHelper.deleteMusic(song);
				if (isDeleteSucceed) {
					songAll.remove(song);
					loadAdapter.setData(songAll);
					// While the player runs, there are three cases: an emptied list shows the
					// empty message, deleting the playing song of this list pauses playback, and
					// any other deletion recomputes the index. When the player is stopped, the
					// list is simply reloaded.
					if (myMedioPlayer.isPlay()) {
						if (songAll.size() == 0) {
							myMedioPlayer.setSongInfoAll(songAll);
							playingPosition = -1;
							lv_music.setVisibility(View.GONE);
							ll_empty_message_music.setVisibility(View.VISIBLE);
							if (musicListType == musicType) {
								serviceManage.pause();
							}
						} else {
							// 删除音乐列表中的正在播放的歌曲
							if (playingPosition == position && musicListType == musicType) {
								serviceManage.pause();
								playingPosition = -1;
								myMedioPlayer.setCurrentPosition(playingPosition);
								myMedioPlayer.setSongInfoAll(songAll);
								loadAdapter.setData(songAll);
							} else {
								deleteUpdateData();
							}
						}
					} else {
						initData();
					}
					// Tells the service about the deleted category, then removes the song's file.
					ServiceManage.deleteMusic(activity,song.getSongCategory());
					MyFileUtils.deleteSong(song);
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	// 删除的时候更新相应的数据
	private void deleteUpdateData() {
		// Removal shifts indices, so the playing index is re-found from the first entry flagged as
		// playing; for example, with the song at 3 playing, deleting index 1 moves the flagged
		// entry to 2. If no entry is flagged, playingPosition keeps its old value.
		for (int i = 0; i < songAll.size(); i++) {
			SongEntity songEntity = songAll.get(i);
			boolean playing = songEntity.isPlaying();
			if (playing) {
				playingPosition = i;
				break;
			}
		}
		myMedioPlayer.setSongInfoAll(songAll);
		loadAdapter.setData(songAll);
	}

	private void initData() {
		// Creates shared here, so code that reads shared needs at least one onResume first.
		shared = new SharedConfig(activity).GetConfig();
		musicListType = shared
				.getInt("musicListType", 10);
		getMusicList(true);
	}
	/**
	 * When isIgoreMusicList is true, the playing index always comes from MusicUtils; otherwise the
	 * player's own index is used only if its list type is musicType.
	 */
	private void getMusicList(boolean isIgoreMusicList) {
		List<SongEntity> songEntities = dbHelper.searchAllMusic(musicType);
		songAll.clear();
		// A null query result leaves songAll empty and shows the empty message.
		if (songEntities != null) {
			songAll.addAll(songEntities);
			if (myMedioPlayer.isPlay()) {
				if (isIgoreMusicList) {
					playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
				} else if (musicListType == musicType) {
					playingPosition = myMedioPlayer.getCurrentPosition();
				} else {
					playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
				}
			} else {
				playingPosition = -1;
			}
			updatePlayState();
			if (songAll.size() == 0) {
				lv_music.setVisibility(View.GONE);
				ll_empty_message_music.setVisibility(View.VISIBLE);
			} else {
				lv_music.setVisibility(View.VISIBLE);
				ll_empty_message_music.setVisibility(View.GONE);
			}
		} else {
			lv_music.setVisibility(View.GONE);
			ll_empty_message_music.setVisibility(View.VISIBLE);
		}
	}

	private void updatePlayState() {
		// Sets the flag on the entry at playingPosition and clears all the others; an index at or
		// beyond the size skips the loop, so the flags stay as they were.
		if (playingPosition < songAll.size()) {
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

	/**
	 * Reacts to download-complete broadcasts; the song extra's category overrides the
	 * "musicListType" extra, which defaults to -100 when absent.
	 */
	class LocalMusicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			int musicListType = intent.getIntExtra("musicListType", -100);
			SongEntity song = (SongEntity) intent.getSerializableExtra("song");
			if (song != null) {
				musicListType = song.getSongCategory();
			}
			// 下载完成之后更新正在播放歌曲的位置信息
			if (MusicLocalFragment.MUSIC_LOCAL_GET.equals(action)) {
				DownloadFileService.isLoading = false;
				// Accepts musicType, -1 or 100. Without a song the whole list is reloaded; with a
				// song, it is inserted at the top.
				if (musicListType == musicType || musicListType == -1 || musicListType == 100) {
					if (song == null) {
						initData();
					} else {
						songAll.add(0, song);
						if (myMedioPlayer.isPlay()) {
							int songCategory = shared.getInt("songCategory", 10);
							if (musicType == songCategory) {
								// Inserting at index 0 pushes the playing song down one place, for
								// example from 2 to 3. The new index is saved as lastPlayPosition
								// only when the player's list type is musicType.
								playingPosition++;
								int myMusicListType = shared.getInt("musicListType", 100);
								if (musicType == myMusicListType) {
									SharedPreferences.Editor edit = shared.edit();
									edit.putInt("lastPlayPosition", playingPosition);
									edit.commit();
								}
							}
						}
						if (songAll.size() == 0) {
							lv_music.setVisibility(View.GONE);
							ll_empty_message_music.setVisibility(View.VISIBLE);
						} else {
							lv_music.setVisibility(View.VISIBLE);
							ll_empty_message_music.setVisibility(View.GONE);
						}
						updatePlayState();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both receivers registered in initBaseData so they do not outlive the fragment.
		activity.unregisterReceiver(localMusicBr);
		if (deleteMusicBR != null && activity != null) {
			activity.unregisterReceiver(deleteMusicBR);
		}
	}
}
