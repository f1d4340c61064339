/*
 * Shows the downloaded songs of category musicType (10) in a swipe list, and lets the user play,
 * pause or delete them through the shared player and service. onAttach stores the Activity that
 * initBaseData needs in onCreateView, where the broadcast receivers, player and service wrapper
 * are created. onResume then loads the SharedPreferences and the song list. The list,
 * playingPosition and each song's playing flag are shared state that the click handler, the delete
 * dialog and both receivers keep in step by calling updatePlayState or updatePlayStateTo and then
 * handing songAll back to the adapter.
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

/**
 * 
 * 本地抒情音乐
 * 
 */
public class LocaShuqingMusicFragment extends Fragment {
	private Activity activity;
	private ArrayList<SongEntity> songAll;
	private LinearLayout ll_empty_message_music;
	private TextView tv_empty_message;
	private DbHelper dbHelper;
	private DownloadMusicAdapter loadAdapter;
	private SwipeMenuListView lv_music;
	private LocalMusicBroadcastReceiver localMusicBr;
	private ServiceManage serviceManage;
	private MyMedioPlayer myMedioPlayer;
	private DeleteMusicBR deleteMusicBR;
	private SharedPreferences shared;
	private int playingPosition = -1;
	/**
	 * Category of songs this fragment lists; database queries, delete broadcasts and incoming
	 * downloads are all matched against it.
	 */
	private int musicType = 10;
	/**
	 * Which list the player last took its songs from, as stored under "musicListType" in the
	 * preferences; initData refreshes it and a click sets it to musicType.
	 */
	private int musicListType; // 音乐列表的类型

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.classical_music_fragment, null);
		initBaseData();
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Unregisters any receivers left from an earlier view before registering new ones, so a
	 * rebuilt view does not leave two copies of each listening.
	 */
	private void initBaseData() {
		dbHelper = DbHelper.getInstance(activity);
		songAll = new ArrayList<SongEntity>();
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
		// Reloads the list only when the deleted song's category equals musicType; deletions from
		// other lists are ignored.
		deleteMusicBR = new DeleteMusicBR(2, new DeleteMusicBR.UpdateMusicListListener() {
			@Override
			public void updateMusicList(int songCategory) {
				if (songCategory == musicType) {
					getMusicList();
				}
			}
		});
		IntentFilter filter2 = new IntentFilter("intent.action.delete_music_to_update_musiclist");
		activity.registerReceiver(deleteMusicBR, filter2);
	}

	/**
	 * Stores the Activity before onCreateView runs, because initBaseData registers receivers on
	 * it.
	 */
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	private void initView(View view) {
		ll_empty_message_music = (LinearLayout) view.findViewById(R.id.ll_empty_message_music);
		tv_empty_message = (TextView) view.findViewById(R.id.tv_empty_message_classical_music);
		tv_empty_message.setText("您还没有下载抒情妙音，请点击下载");
		ImageView iv_empty_message_music = (ImageView) view.findViewById(R.id.iv_empty_message_music);
		iv_empty_message_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BroadcastReceiverUtils.sendChangeToBroadCast(activity);
			}
		});
		lv_music = (SwipeMenuListView) view.findViewById(R.id.lv_classical_music);
		loadAdapter = new DownloadMusicAdapter(activity);
		loadAdapter.setData(songAll);

		// On the first view creation musicListType is still 0, so this only runs when the view is
		// rebuilt after initData has read the stored type.
		if (musicListType == musicType) {
			myMedioPlayer.setSongInfoAll(songAll); // 更新播放列表
		}

		lv_music.setAdapter(loadAdapter);
		loadAdapter.setOnItemClickListener(new DownloadMusicAdapter.OnItemClickListener() {
			@Override
			public void onPlayOrStopMusic(int position) {
				if (position == playingPosition) {
					updatePlayStateTo();
				} else {
					playMusic(position);
				}
				// Reads the list type that was playing before this click, records musicType as the
				// new one, and passes the old value to the service before the field takes the new
				// value.
				musicListType = shared.getInt("musicListType", 100);  // 此时播放音乐的音乐列表类型
				SharedPreferences.Editor editor = shared.edit();
				editor.putInt("musicListType", musicType);
				editor.commit();
				SongEntity song = songAll.get(position);
				if (song != null) {
					ServiceManage.updateMusicList(activity, musicListType); // 更新播放列表
				}
				musicListType = musicType;
			}

			@Override
			public void onDelete(int position) {
				popDeleteMusic(position);
			}
		});
	}

	/**
	 * 播放音乐
	 *
	 * @param position 歌曲在列表中的位置
	 */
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
	 * Asks for confirmation; on sure, the song is removed from the database first, and the list,
	 * player, file and service are only updated if that succeeds.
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
				boolean isDeleteSucceed = dbHelper.deleteMusic(song);
				if (isDeleteSucceed) {
					// Removes by object rather than index, so the song is found even if the list
					// changed while the dialog was open.
					songAll.remove(song);
					loadAdapter.setData(songAll);
					if (myMedioPlayer.isPlay()) {
						// Empty list: clears the marker and shows the empty message; playback is
						// paused only if the player was using this list.
						if (songAll.size() == 0) {
							myMedioPlayer.setSongInfoAll(songAll);
							playingPosition = -1;
							lv_music.setVisibility(View.GONE);
							ll_empty_message_music.setVisibility(View.VISIBLE);
							if (musicListType == musicType) {
								serviceManage.pause();
							}
						} else if (playingPosition == position && musicListType == musicType) {
							serviceManage.pause();
							playingPosition = -1;
							myMedioPlayer.setCurrentPosition(playingPosition);
							myMedioPlayer.setSongInfoAll(songAll);
							loadAdapter.setData(songAll);

							SharedPreferences.Editor editor = shared.edit();
							editor.putString("songID", ""); // 清除记录的歌曲ID
							editor.commit();
						} else {
							deleteUpdateData();
						}
					} else {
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
	 * Re-reads the preferences on each call so that musicListType reflects changes made while
	 * another list was in use.
	 */
	private void initData() {
		shared = new SharedConfig(activity).GetConfig();
		musicListType = shared.getInt("musicListType", 100);  // 此时播放音乐的音乐列表类型
		getMusicList();
	}

	private void getMusicList() {
		List<SongEntity> songs = dbHelper.searchAllMusic(musicType);
		songAll.clear();
		// A null result from the database is treated like an empty list and shows the empty
		// message.
		if (songs != null) {
			songAll.addAll(songs);

			// 正在播放时找出播放的歌曲在当前列表中的位置，否则不标记任何歌曲
			if (myMedioPlayer.isPlay()) {
				playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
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

	/**
	 * 删除更新播放列表和播放位置
	 */
	private void deleteUpdateData() {
		// Picks the first song still flagged as playing; if none is flagged, playingPosition keeps
		// its old value.
		for (int i = 0; i < songAll.size(); i++) {
			SongEntity song = songAll.get(i);
			boolean playing = song.isPlaying();
			if (playing) {
				playingPosition = i;
				break;
			}
		}
		myMedioPlayer.setSongInfoAll(songAll); // 更新播放列表
		loadAdapter.setData(songAll);
	}

	/**
	 * 设置播放状态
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
	 * 更新播放状态
	 */
	private void updatePlayState() {
		// Marks exactly the row at playingPosition as playing. With playingPosition -1 every flag
		// is cleared; if it is at or past the size, the flags are left as they are.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receivers that onCreateView registered last are released here.
		activity.unregisterReceiver(localMusicBr);
		if (deleteMusicBR != null && activity != null) {
			activity.unregisterReceiver(deleteMusicBR);
		}
	}

	class LocalMusicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A song attached to the intent overrides the extra, so its own category decides
			// whether this list accepts it.
			int musicListType = intent.getIntExtra("musicListType", -100);
			SongEntity song = (SongEntity) intent.getSerializableExtra("song");
			if (song != null) {
				musicListType = song.getSongCategory();
			}
			if (MusicLocalFragment.MUSIC_LOCAL_GET.equals(action)) {
				DownloadFileService.isLoading = false;
				// Accepts broadcasts for this category and for -1 and 100; 100 is also the default
				// used when no list type has been stored.
				if (musicListType == musicType || musicListType == -1 || musicListType == 100) {
					if (song == null) {
						// No song attached means a full reload from the database.
						initData();
					} else {
						// New songs go to the top, so the playing song moves down one row; for
						// example, a song playing at index 2 is now at 3.
						songAll.add(0, song);
						if (myMedioPlayer.isPlay()) {
							int songCategory = shared.getInt("songCategory", 10);
							if (musicType == songCategory) {
								playingPosition += 1;
								int myMusicListType = shared.getInt("musicListType", 100); // 此时播放音乐的音乐列表类型
								if (musicType == myMusicListType) {
									SharedPreferences.Editor edit = shared.edit();
									// Saved only when the player is using this list, so the stored
									// resume position follows the shifted row.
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
}
