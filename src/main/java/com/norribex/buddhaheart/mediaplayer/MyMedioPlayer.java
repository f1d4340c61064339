/*
 * Wraps one Android MediaPlayer in a process-wide instance that plays songs from a list by index.
 * Callers get it from getMusicPlayer, then call createMusicPlayer to supply the Context and create
 * the MediaPlayer, and setSongInfoAll before any index-based call. nextMusic moves currentPosition
 * according to playModel and calls playMusic(int), which prepares synchronously, starts, and
 * registers a completion callback that calls nextMusic again, so playback chains through the list.
 * changeAllState then broadcasts the title and saves the index, category and id. playMusic(int)
 * resumes from a saved progress when the saved id and category match the song.
 */
package com.norribex.buddhaheart.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.ptx.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MyMedioPlayer {

	/**
	 * Created on the first getMusicPlayer call; pausePlay reads its progress through this field
	 * rather than through this.
	 */
	public static MyMedioPlayer myMedioPlayer = null;

	private MediaPlayer mp;

	/**
	 * Index into songInfoAll that nextMusic and frontMusic move; playMusic(int) plays its argument
	 * without storing it here.
	 */
	private int currentPosition = 0;
	/**
	 * Last known playback time in milliseconds, set by movePlay and pausePlay; getCurrent returns
	 * it whenever the player is not playing.
	 */
	private int currentTime = 0;

	/** Consecutive missing or empty songs skipped by playMusic(int). */
	private int badSongCount = 0;

	private Context context;

	private ArrayList<SongEntity> songInfoAll;

	private SongEntity currentSongInfo;

	/** 准备完成监听器 */
	private OnPreparedListener onPreparedListener;

	/** 播放完成监听器 */
	private OnCompletionListener onCompletionListener;

	/** 持续播放同一首歌 */
	public static final int PLAY_MODEL_SINGLE_ONE = 2;
	/** 循环列表里的歌曲 */
	public static final int PLAY_MODEL_ALL_ORDER = 1;
	/** 随机播放 */
	public static final int PLAY_MODEL_ALL_RANDOM = 3;

	/** 播放模式 */
	private int playModel = PLAY_MODEL_ALL_ORDER;

	private MyMedioPlayer() {

	}

	public interface OnCompletionListener {

		public void onCompletion(MediaPlayer mediaPlayer);
	}

	public interface OnPreparedListener

	{

		public void onPrepared(MediaPlayer mp);

	}

	class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int focusChange) {

		}

	}

	/**
	 * The returned instance has no MediaPlayer until createMusicPlayer runs.
	 */
	public static MyMedioPlayer getMusicPlayer() {

		if (myMedioPlayer == null) {

			myMedioPlayer = new MyMedioPlayer();

		}

		return myMedioPlayer;

	}

	/**
	 * Repeated calls only replace the context and keep the existing MediaPlayer; after release()
	 * has set mp to null, this creates a fresh one.
	 */
	public MyMedioPlayer createMusicPlayer(Context context) {

		this.context = context;

		if (mp == null) {

			mp = new MediaPlayer();

		}

		return this;
	}

	/**
	 * @param leftVolume
	 *            左边声道的音量
	 * @param rightVolume
	 *            右边声道的音量 设置音量
	 */
	public void setVolume(float leftVolume, float rightVolume) {

		if (mp != null)

			mp.setVolume(leftVolume, rightVolume);

	}

	/**
	 * Also records the target in currentTime, so a paused player reports the sought position from
	 * getCurrent.
	 */
	public void movePlay(int move) {

		mp.seekTo(move);
		currentTime = move;

	}

	/**
	 * @param path
	 *            设置播放路径
	 */

	public void playMusic(String path) {

		// Used by frontMusic. Its completion callback calls nextMusic without notifying
		// onCompletionListener, and an IOException from setDataSource or prepare is dropped,
		// leaving the player reset and silent.
		try {

			mp.reset();

			mp.setDataSource(path);

			mp.prepare();

			mp.start();

			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					nextMusic();

				}

			});

		} catch (IOException e) {

		}

	}

	/**
	 * Returns with a log line for an empty list or an index at or past the end. A negative index
	 * makes get throw, which the outer catch logs.
	 */
	public void playMusic(int position) {

		try {

			if (songInfoAll == null || songInfoAll.size() == 0) {

				LogCat.print("音乐集合为空");
				return;
			}

			if (position >= songInfoAll.size()) {

				LogCat.print("播放位置越界");
				return;
			}

			sendBroastToChangeTitle(currentPosition);

			SongEntity songInfo = songInfoAll.get(position);

			String path = songInfo.getSongPath();

			try {

				// A missing or zero-length file is skipped through nextMusic, at most once per song
				// in the list.
				if (path != null) {
					File f = new File(path);
					if (!f.exists()) {
						skipBadSong();
						return;
					} else if (f.length() == 0) {
						skipBadSong();
						return;
					}
				}

				mp.reset();

				try {
					mp.setDataSource(path);

					mp.prepare();

					mp.start();
					// A song that started breaks the run of bad files, so skipBadSong counts from
					// zero again next time.
					badSongCount = 0;

					SharedPreferences sharedPreferences = SPUtils
							.getShared(context);
					String _lastSongId = sharedPreferences.getString("songID",
							null);
					int songCategory = sharedPreferences.getInt("songCategory",
							0);
					// Resumes only when both the saved id and the category match. For example, a
					// saved progress of 90000 on a 240000 ms track seeks to 1:30, while a saved
					// value longer than the duration is ignored and play starts at 0.
					if (_lastSongId != null
							&& _lastSongId.equals(songInfo.getSongId())
							&& songCategory == songInfo.getSongCategory()) {
						// 记忆播放
						int lastProgress = sharedPreferences.getInt(
								"ptx_music_last_paly_progress", 0);
						if (lastProgress >= 0 && lastProgress <= mp.getDuration()) {
							mp.seekTo(lastProgress);
						}

					}

					// The external listener is told first, then nextMusic picks and plays the
					// following song.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (onCompletionListener != null) {

								onCompletionListener.onCompletion(mp);
							}
							nextMusic();
						}
					});

					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {

							if (onPreparedListener != null) {

								onPreparedListener.onPrepared(mp);

							}

						}
					});

				} catch (java.lang.IllegalStateException e) {
					LogCat.print("播放失败: " + e);
				}

			} catch (Exception e) {
				LogCat.print("播放失败: " + e);
			}

		} catch (Exception e) {
			LogCat.print("播放失败: " + e);
		}

	}

	/**
	 * Bounds the recursion through nextMusic. With three songs all missing, the third skip brings
	 * the count to 3, equal to the size, so the counter resets and playback stops instead of
	 * looping forever.
	 */
	private void skipBadSong() {
		if (++badSongCount >= songInfoAll.size()) {
			badSongCount = 0;
			return;
		}
		nextMusic();
	}

	/**
	 * Same checks and setup as playMusic(int), but it only prepares, without starting or resuming
	 * saved progress. A missing or empty file still goes to nextMusic, which does start the next
	 * song. All exceptions are dropped.
	 */
	public void initMusic(int position) {

		try {

			if (songInfoAll == null || songInfoAll.size() == 0) {

				LogCat.print("音乐集合为空");
				return;
			}

			if (position >= songInfoAll.size()) {

				LogCat.print("播放位置越界");
				return;
			}

			SongEntity songInfo = songInfoAll.get(position);

			String path = songInfo.getSongPath();

			try {

				if (path != null) {
					File f = new File(path);
					if (!f.exists()) {
						nextMusic();
						return;
					} else if (f.length() == 0) {
						nextMusic();
						return;
					}
				}

				mp.reset();

				try {
					mp.setDataSource(path);

					mp.prepare();

					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (onCompletionListener != null) {

								onCompletionListener.onCompletion(mp);
							}
							nextMusic();

						}

					});

					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {

							if (onPreparedListener != null) {

								onPreparedListener.onPrepared(mp);

							}

						}

					});

				} catch (java.lang.IllegalStateException e) {

				}

			} catch (Exception e) {
			}

		} catch (Exception e) {

		}

	}

	/**
	 * Order mode wraps, e.g. size 5 at index 4 goes to 0. Random mode can pick the current index
	 * again. Single mode keeps the index and sets looping.
	 */
	public void nextMusic() {

		if (songInfoAll == null || songInfoAll.size() <= 0) {

			return;

		} else {

			if (playModel == PLAY_MODEL_ALL_ORDER) {

				currentPosition = currentPosition + 1;

				if (currentPosition >= songInfoAll.size()) {

					currentPosition = 0;

				}

				mp.setLooping(false);

			} else if (playModel == PLAY_MODEL_ALL_RANDOM) {

				Random random = new Random();

				currentPosition = random.nextInt(songInfoAll.size());

				mp.setLooping(false);

			} else if (playModel == PLAY_MODEL_SINGLE_ONE) {

				mp.setLooping(true);

			}

			playMusic(currentPosition);

			// Runs after playMusic, so the broadcast and the saved index, category and id describe
			// the newly chosen song.
			changeAllState();
		}
	}

	/**
	 * 发送广播更新音乐列表，并保存当前播放的歌曲信息
	 */
	private void changeAllState() {

		// The index check guards get for a position that was set out of range through
		// setCurrentPosition.
		if (currentPosition < songInfoAll.size()) {

			SongEntity songInfo = songInfoAll.get(currentPosition);

			sendBroastToChangeTitle(currentPosition);

			int songCategory = songInfo.getSongCategory();

			String songID = songInfo.getSongId();

			ServiceManage.updateMusicList(context, songInfo.getSongCategory());

			SharedConfig sharedConfig = new SharedConfig(context);

			SharedPreferences sharedPreferences = sharedConfig.GetConfig();

			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putInt("lastPlayPosition", currentPosition);

			editor.putInt("songCategory", songCategory);

			editor.putString("songID", songID);

			editor.commit();

		}

	}

	/**
	 * @param position
	 *            需要改变标题的位置 发送广播刷新播放界面
	 */

	private void sendBroastToChangeTitle(int position) {

		// skipBadSong bounds the calls between playMusic and nextMusic over missing or empty
		// files. Should the stack still overflow, playback stops here instead of crashing.
		try {
			// Receivers of this action read the index from the "currentPosition" extra.
			Intent intent = new Intent("com.norribex.music.changetitle.broadcast");

			intent.putExtra("currentPosition", position);

			context.sendBroadcast(intent);
		} catch (StackOverflowError e) {
			this.stop();
		}

	}

	/**
	 * Steps back and wraps index 0 to size-1. It plays through the path overload, so it skips none
	 * of the bad-file checks of playMusic(int), resumes nothing and calls no changeAllState.
	 */
	public void frontMusic() {

		if (songInfoAll == null || songInfoAll.size() <= 0) {

			return;

		} else {

			// An index already out of range, such as -1 from setCurrentPosition, makes this a
			// no-op.
			if (currentPosition < 0 || currentPosition >= songInfoAll.size()) {

				return;

			} else {

				if (playModel == PLAY_MODEL_ALL_ORDER) {

					currentPosition = currentPosition - 1;

					if (currentPosition < 0) {

						currentPosition = songInfoAll.size() - 1;

					}
					mp.setLooping(false);
				} else if (playModel == PLAY_MODEL_ALL_RANDOM) {
					Random random = new Random();
					currentPosition = random.nextInt(songInfoAll.size());
					mp.setLooping(false);
				} else if (playModel == PLAY_MODEL_SINGLE_ONE) {

					mp.setLooping(true);

				}

				SongEntity songInfo = songInfoAll.get(currentPosition);

				playMusic(songInfo.getSongPath());

			}

		}

	}

	public boolean isPlay() {

		if (mp == null) {

			return false;

		} else {

			return mp.isPlaying();

		}

	}

	/**
	 * 暂停
	 */
	public void pausePlay() {

		// Toggles playback: pausing keeps the position in currentTime and persists it as the
		// resume progress, otherwise start() continues.
		if (mp.isPlaying()) {
			currentTime = mp.getCurrentPosition();
			mp.pause();

			// getCurrent now returns currentTime, because isPlaying is already false after
			// pause().
			int position = myMedioPlayer.getCurrent();
			SPUtils.setKeyValue(context, "ptx_music_last_paly_progress",
					position);
		} else {

			mp.start();

		}

	}

	/**
	 * 停止播放
	 */
	public void stop() {

		if (mp != null) {

			/**
			 * 停止播放
			 */
			mp.stop();
			mp.reset();
		}

	}

	/**
	 * 停止播放并释放资源
	 */
	public void release() {

		// Afterwards mp is null, so createMusicPlayer must run again before movePlay, pausePlay,
		// getDuration or getCurrent, which use mp unchecked.
		if (mp != null) {

			mp.reset();
			/**
			 * 停止播放
			 */
			mp.stop();

			/**
			 * 释放资源
			 */
			mp.release();

			mp = null;
		}

	}

	public int getDuration() {

		return mp.getDuration();

	}

	public ArrayList<SongEntity> getSongInfoAll() {

		return songInfoAll;

	}

	public void setSongInfoAll(ArrayList<SongEntity> songInfoAll) {
		this.songInfoAll = songInfoAll;
	}

	/**
	 * Reads the live position while playing, and otherwise the value last stored by movePlay or
	 * pausePlay.
	 */
	public int getCurrent() {

		int time = 0;

		if (mp.isPlaying()) {

			time = mp.getCurrentPosition();

		} else {

			time = currentTime;

		}

		return time;
	}

	public MediaPlayer getmMediaPlayer() {
		return mp;
	}

	public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
		this.mp = mMediaPlayer;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getPlayModel() {
		return playModel;
	}

	public void setPlayModel(int playModel) {
		this.playModel = playModel;
	}

	/**
	 * Returns null for a missing, empty or out-of-range list, and otherwise also caches the song
	 * in currentSongInfo.
	 */
	public SongEntity getCurrentSongInfo() {

		if (songInfoAll == null || songInfoAll.size() == 0
				|| currentPosition >= songInfoAll.size() || currentPosition < 0) {

			return null;

		}

		currentSongInfo = songInfoAll.get(currentPosition);

		return currentSongInfo;
	}

	public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
		this.onCompletionListener = onCompletionListener;
	}

}
