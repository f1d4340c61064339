/*
 * Sends broadcast intents as the control channel of the music player. The instance methods use the
 * Context given to the constructor and ask the playback side to play an index, go next or
 * previous, pause, start or exit. Next, previous, pause and start mark their intents with fromMain
 * set to true. The static helpers take a Context per call and tell list screens to refresh their
 * state, count or deleted songs.
 */
package com.norribex.buddhaheart.mediaplayer;

import android.content.Context;
import android.content.Intent;

import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.fragment.MusicLocalFragment;
import com.norribex.buddhaheart.fragment.MusicOnLineFragment;

public class ServiceManage {

	private Context context;

	public ServiceManage(Context context) {
		super();
		this.context = context;
	}

	/**
	 * @param currentPosition
	 *            播放选中位置的歌曲
	 */

	public void playMusic(int currentPosition) {

		// The receiver reads the song index from the "playPosition" extra.
		Intent intent = new Intent("com.norribex.music.broadcast");

		intent.putExtra("playPosition", currentPosition);

		context.sendBroadcast(intent);

	}

	public void exitMusicService() {

		Intent intent = new Intent("com.norribex.music.exit.broadcast");

		context.sendBroadcast(intent);

	}

	public void nextMusic() {

		Intent intent = new Intent("com.norribex.music.next.broadcast");
		intent.putExtra("fromMain", true);
		context.sendBroadcast(intent);

	}

	public void previousMusic() {

		Intent intent = new Intent("com.norribex.music.pre.broadcast");
		intent.putExtra("fromMain", true);
		context.sendBroadcast(intent);

	}

	public void pause() {

		Intent intent = new Intent("com.norribex.music.pause.broadcast");
		intent.putExtra("fromMain", true);
		context.sendBroadcast(intent);
	}

	public void start() {

		Intent intent = new Intent("com.norribex.music.start.broadcast");
		intent.putExtra("fromMain", true);
		context.sendBroadcast(intent);

	}

	/**
	 * 播放服务发送消息到本地音乐界面(更新列表音乐状态)
	 */
	public static void updateMusicList(Context context, int musicListType) {
		// Sends the same action as updateLocalMusicList, but with musicListType set and the song
		// extra explicitly null.
		Intent intent = new Intent();
		intent.setAction(MusicLocalFragment.MUSIC_LOCAL_GET);
		intent.putExtra("musicListType", musicListType);
		intent.putExtra("song", (SongEntity) null);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送广播删除列表音乐并更新列表
	 */
	public static void deleteMusic(Context context, int songCategory) {
		Intent intent = new Intent();
		// The category tells the receiver which list to update after a deletion.
		intent.setAction("intent.action.delete_music_to_update_musiclist");
		intent.putExtra("songCategory", songCategory);
		context.sendBroadcast(intent);
	}

	/**
	 * 播放服务发送消息到本地音乐界面(更新列表音乐总数)
	 */
	public static void updateLocalMusicList(Context context, SongEntity songInfo) {
		Intent intent = new Intent();
		intent.setAction(MusicLocalFragment.MUSIC_LOCAL_GET);
		intent.putExtra("song", songInfo);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送消息到在线音乐界面(更新列表音乐状态)
	 */

	public static void updateMusicListState(Context context, SongEntity songInfo) {
		Intent intent = new Intent();
		// Goes to the online screen's action rather than the local one, and carries the song
		// itself.
		intent.setAction(MusicOnLineFragment.MUSIC_ONLINE);
		intent.putExtra("song", songInfo);
		context.sendBroadcast(intent);
	}

}
