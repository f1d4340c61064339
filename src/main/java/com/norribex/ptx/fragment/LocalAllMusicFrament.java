/*
 * Shows the songs stored in the local database as a swipe list, lets the user play, pause or
 * delete them, and keeps each song's playing flag in step with the shared media player.
 * onCreateView registers two broadcast receivers and binds the adapter to songAll, a list this
 * fragment owns and refills in place; onResume then reloads it from the database through initData
 * and getMusicList. A row tap either toggles the current song or starts another, then records this
 * list's type (musicType, 100) under the "musicListType" preference. A download broadcast inserts
 * the new song at the front and shifts the playing index, and deletion goes through a confirmation
 * dialog.
 */
package com.norribex.ptx.fragment;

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
import com.norribex.buddhaheart.fragment.MusicLocalFragment;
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

public class LocalAllMusicFrament extends Fragment {

	private DownloadMusicAdapter loadAdapter;
	private SwipeMenuListView lv_music;
	private ArrayList<SongEntity> songAll;
	private LinearLayout ll_empty_message_music;
	private TextView tv_empty_message;
	/**
	 * Index into songAll of the song marked as playing; it is 0 before the first load and set to
	 * -1 when the player is idle or the playing song is deleted.
	 */
	private int playingPosition;// 记录播放的位置
	private ServiceManage serviceManage;
	private MyMedioPlayer myMedioPlayer;
	private Activity activity;
	private LocalMusicBR localMusicBr;
	private DbHelper dbHelper;
	/**
	 * Identifies this list; comparing it with musicListType tells whether the player's current
	 * list is this one, and because 100 is also the preference default, an unset preference counts
	 * as this list.
	 */
	private int musicType = 100;// 记录最后播放的音乐类型
	private SharedPreferences shared;
	/**
	 * Holds the value last read from the "musicListType" preference, or the category of a song
	 * received by LocalMusicBR.
	 */
	private int musicListType;// 得到播放的音乐类型
	private DeleteMusicBR deleteMusicBR;

	/**
	 * Both receivers registered here are unregistered in onDestroy, or here before new ones are
	 * registered when the view is recreated.
	 */
	private void initBaseData() {
		// Unregistering the previous receivers first keeps a second onCreateView on the same
		// instance from leaving duplicate registrations behind.
		if (localMusicBr != null)
			activity.unregisterReceiver(localMusicBr);
		if (deleteMusicBR != null)
			activity.unregisterReceiver(deleteMusicBR);
		dbHelper = DbHelper.getInstance(activity);
		// A fresh list is created on every view creation, and the new adapter below is bound to
		// this same instance, so later code must refill it in place rather than replace it.
		songAll = new ArrayList<SongEntity>();
		localMusicBr = new LocalMusicBR();
		IntentFilter filter = new IntentFilter(
				MusicLocalFragment.MUSIC_LOCAL_GET);
		activity.registerReceiver(localMusicBr, filter);// 注册广播

		serviceManage = new ServiceManage(activity);
		myMedioPlayer = MyMedioPlayer.getMusicPlayer().createMusicPlayer(
				activity);

		// 注册更新音乐列表的广播
		deleteMusicBR = new DeleteMusicBR(1,
				new DeleteMusicBR.UpdateMusicListListener() {
					@Override
					public void updateMusicList(int songCategory) {
						getMusicList(true);
					}
				});
		IntentFilter filter2 = new IntentFilter(
				"intent.action.delete_music_to_update_musiclist");
		activity.registerReceiver(deleteMusicBR, filter2);

	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before onCreateView runs, so initBaseData can register receivers and build
		// helpers against it.
		this.activity = activity;
		super.onAttach(activity);
	}

	@SuppressLint({ "InflateParams", "InlinedApi" })
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.classical_music_fragment, null);

		initBaseData();

		ll_empty_message_music = (LinearLayout) view
				.findViewById(R.id.ll_empty_message_music);
		tv_empty_message = (TextView) view
				.findViewById(R.id.tv_empty_message_classical_music);
		tv_empty_message.setText("您还没有下载任何妙音，请点击下载");
		ImageView iv_empty_message_music = (ImageView) view
				.findViewById(R.id.iv_empty_message_music);
		iv_empty_message_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BroadcastReceiverUtils.sendChangeToBroadCast(activity);
			}
		});

		lv_music = (SwipeMenuListView) view
				.findViewById(R.id.lv_classical_music);

		loadAdapter = new DownloadMusicAdapter(activity);
		loadAdapter.setData(songAll);

		// musicListType is still the value from the last initData; on the first creation onResume
		// has not run yet, so it is 0, differs from 100, and the player is not handed this list
		// here.
		if (musicListType == musicType) {
			myMedioPlayer.setSongInfoAll(songAll);
		}
		
		lv_music.setAdapter(loadAdapter);

		loadAdapter
				.setOnItemClickListener(new DownloadMusicAdapter.OnItemClickListener() {
					@Override
					public void onPlayOrStopMusic(int position) {
						// Tapping the row already at playingPosition toggles it, and any other row
						// starts that song from this list.
						if (position == playingPosition) {
							updatePlayStateTo();

						} else {
							playMusic(position);
						}
						// The old preference is read before it is overwritten, so musicListType
						// ends up holding the list type that was active before this tap while the
						// preference now names this list.
						musicListType = shared.getInt(
								"musicListType",
								100);
						SharedPreferences.Editor editor = shared.edit();
						editor.putInt("musicListType", musicType);
						editor.commit();
						ServiceManage
								.updateMusicList(activity, musicType);

					}

					@Override
					public void onDelete(int position) {
						popDeleteMusic(position);
					}
				});

		return view;
	}

	/**
	 * 切换播放和暂停
	 */
	private void updatePlayStateTo() {
		// 切换为暂停图标
		serviceManage.pause();
		// Only the row at playingPosition has its flag flipped; with playingPosition at -1 no row
		// matches and nothing changes.
		if (playingPosition < songAll.size()) {// 修改数据源的播放状态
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
	 * 播放点击的音乐
	 * 
	 * @param position
	 */
	private void playMusic(int position) {
		// The player receives this list before the service plays the index, so position refers to
		// a row of songAll.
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
	 * 根据播放的position更新播放状态
	 */
	private void updatePlayState() {
		// When in range, exactly one row ends up marked as playing: with playingPosition 2 of 5
		// rows, rows 0, 1, 3 and 4 are cleared; with -1 every row is cleared; with an index at or
		// past the size the flags are left untouched.
		if (playingPosition < songAll.size()) {// 修改数据源的播放状态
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
	public void onResume() {
		super.onResume();
		// Re-reads the preferences and reloads the list each time the fragment becomes visible.
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks cover a fragment destroyed before its view, and so its receivers, were
		// ever created.
		if (localMusicBr != null && activity != null)
			activity.unregisterReceiver(localMusicBr);
		if (deleteMusicBR != null && activity != null)
			activity.unregisterReceiver(deleteMusicBR);
	}

	/**
	 * 下载完成的广播更新数据
	 */
	class LocalMusicBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			SongEntity song = (SongEntity) intent.getSerializableExtra("song");
			if(song!=null)
				musicListType=song.getSongCategory();
			
			if (MusicLocalFragment.MUSIC_LOCAL_GET.equals(action)) {
				// A broadcast on this action means the download has finished, so the service's
				// static loading flag is cleared.
				DownloadFileService.isLoading = false;
				if (song == null) {
					initData();

				} else {
					// Inserting at the front shifts every index by one, so a playing index moves
					// with it (3 becomes 4) and, when this list is the active one, the saved
					// "lastPlayPosition" is updated to match.
					songAll.add(0, song);
					if (myMedioPlayer.isPlay()) {
						playingPosition++;
						// This local copy is used only for the comparison; the field musicListType
						// keeps the song category set above.
						int musicListType=shared
								.getInt("musicListType",100);
						if(musicType==musicListType){
							SharedPreferences.Editor edit = shared.edit();
							edit.putInt("lastPlayPosition", playingPosition);
							edit.commit();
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

	private void initData() {
		// shared stays null until the first onResume, so the tap listener and LocalMusicBR depend
		// on this having run.
		shared = new SharedConfig(activity).GetConfig();
		musicListType=shared.getInt("musicListType", 100);
		getMusicList(true);
	}

	/**
	 * 检测音乐列表是否为空，设定相关显示
	 */
	private void getMusicList(boolean isIgoreMusicList) {
		// dbHelper is only set in initBaseData, so nothing happens if this runs before the view is
		// created.
		if (dbHelper != null) {
			List<SongEntity> songEntities = dbHelper.getAllMusic();
			songAll.clear();
			if (songEntities != null) {
				songAll.addAll(songEntities);
				// Both callers in this class pass true, so a playing song's index is always
				// recomputed by MusicUtils.getPlayingPosition over the refreshed list.
				if (myMedioPlayer.isPlay()) {
					if (isIgoreMusicList) {
						playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
					} else {
						if (musicListType == musicType) {
							playingPosition = myMedioPlayer
									.getCurrentPosition();// 得到当前的播放位置
						} else {
							playingPosition = MusicUtils.getPlayingPosition(activity, songAll);
						}
					}
				} else {
					// Setting -1 makes updatePlayState clear the flag on every row.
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
	}

	/**
	 * 弹出删除歌曲对话框
	 * 
	 * @param position
	 */
	private void popDeleteMusic(final int position) {
		// The song object is captured now so the dialog's callback removes that song even though
		// its position is fixed at the time the dialog opened.
		final SongEntity song = songAll.get(position);
		String message = "确定删除“" + song.getSongName() + "”这首歌吗？";
		final NormalDialog normalDialog = new NormalDialog(activity);
		normalDialog.setSureText("删除");
		normalDialog.setTitleText(message);
		normalDialog.setOnCallBack(new OnNormalCallBack() {

			@Override
			public void onSure() {
				boolean isDeleteSucceed = dbHelper.deleteMusic(song);
				if (isDeleteSucceed) {
					songAll.remove(song);
					loadAdapter.setData(songAll);
					if (myMedioPlayer.isPlay()) {
						if (songAll.size() == 0) {// 删除后的集合为空
							myMedioPlayer.setSongInfoAll(songAll);
							playingPosition = -1;
							lv_music.setVisibility(View.GONE);
							ll_empty_message_music.setVisibility(View.VISIBLE);
							serviceManage.pause();
						} else {
							// The deleted row was the playing one and the player is using this
							// list, so playback stops, the index is cleared and the saved "songID"
							// is emptied.
							if (playingPosition == position
									&& musicListType == musicType) {// 删除的是当前正在播放的音乐
								serviceManage.pause();
								playingPosition = -1;
								
								myMedioPlayer.setCurrentPosition(playingPosition);
								myMedioPlayer.setSongInfoAll(songAll);
								loadAdapter.setData(songAll);
								
								SharedPreferences.Editor editor = shared.edit();
								editor.putString("songID", "");
								editor.commit();

							} else {// 删除的是其他音乐
								// Removing another row can shift the playing song's index, so it
								// is found again by its flag.
								deleteUpdateData();
							}
						}
					} else {
						// With the player idle, the list is simply reloaded from the database.
						initData();
					}
					// Runs only after the database row was deleted, after the list and player have
					// been updated.
					ServiceManage.deleteMusic(activity,
							song.getSongCategory());
					MyFileUtils.deleteSong(song);
				}
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 删除后更新数据
	 */
	private void deleteUpdateData() {
		// Takes the first row whose flag is set; if none is, playingPosition keeps its old value.
		for (int i = 0; i < songAll.size(); i++) {
			SongEntity songEntity = songAll.get(i);
			boolean playing = songEntity.isPlaying();// 得到当前播放的歌曲
			// 如果找到需要播放的歌曲
			if (playing) {
				playingPosition = i;
				break;
			}
		}

		myMedioPlayer.setSongInfoAll(songAll);
		loadAdapter.setData(songAll);
	}

}
