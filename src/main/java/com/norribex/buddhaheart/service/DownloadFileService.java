/*
 * Downloads a song and its lyric file for a SongEntity passed in the start intent, skipping either
 * file when a non-empty copy recorded in the music database already exists. A song not yet in the
 * database gets fresh paths from MyFileUtils and is saved with state LOADING before any download
 * begins. The song's callback updates a notification and broadcasts
 * "intent.action.update_song_download_state" with a loadState code: 1 on start, 2 with progress
 * and elapsed seconds, 3 when done, 4 when the file is not found, and 5 on other failures, where
 * the database record is also deleted. The lyric download only logs its result. onDestroy passes
 * the last song to DownLoadUtils.downLoadMusic.
 */
package com.norribex.buddhaheart.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/** 文件下载service 
 * */
public class DownloadFileService extends Service
{	
	
	/**
	 * Holds the latest request's song, which onDestroy reads again.
	 */
	private SongEntity song;
	public static boolean isLoading = false;
	private Context context;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
  			song = (SongEntity) intent.getSerializableExtra("song");
 		}
		else
		{
			return START_STICKY;
		}

		// A missing "song" extra ends the request without any work.
		if (song==null) {
			return START_STICKY;
		}
		// Both paths come from the song's name and category and may be null; a null song path
		// later prevents the song download.
		String songFilePath = MyFileUtils.creatMusicFile(context,song.getSongName(), song.getSongCategory());
		String lyricFilePath =  MyFileUtils.creatLyricFile(context,song.getSongName(), song.getSongCategory());
		final DbHelper db = DbHelper.getInstance(context);
		boolean isLoadSong = false;
		boolean isLoadlyric = false;
		// Looking the song up by ID decides whether existing files are checked and reused or stale
		// ones replaced.
		SongEntity dbSong = db.searchOneMusic(song.getSongId());
		if(dbSong != null){
			String songPath = dbSong.getSongPath();
			String lyricPath = dbSong.getLyricPath();
			File songFile = null;
			File lyricFile = null;
			if(songPath!=null){
				songFile = new File(songPath);
			}
			if(lyricPath != null){
				lyricFile = new File(lyricPath);
			}
			if (songFile!=null&&songFile.exists()) {
				// An empty file counts as not downloaded, so the download runs again into the
				// computed path.
				if(songFile.length()==0){
						isLoadSong = false;
					}else{
						isLoadSong = true;
						// Only the song check shows the "already downloaded" toast; a present
						// lyric is skipped silently.
						ToastUtils.showShot(context,dbSong.getSongName()+"已经下载啦");
					}
				
			}
			if(lyricFile != null && lyricFile.exists()){
				if(lyricFile.length()==0){
					isLoadlyric = false;
				}else{
					isLoadlyric = true;
				}
			}
		}else{
			// For a song not yet in the database, non-empty files already at the computed paths
			// are deleted; empty ones are left for the download to write into.
			if(songFilePath !=null){
				File songFile = new File(songFilePath);
				if(songFile.exists()){
					if(songFile.length() !=0 ){
						songFile.delete();
					}
				}
			}
			if(lyricFilePath !=null){
				File lyricFile = new File(lyricFilePath);
				if(lyricFile.exists()){
					if(lyricFile.length() !=0){
						lyricFile.delete();
					}
				}
			}
			song.setSongPath(songFilePath);
			song.setLyricPath(lyricFilePath);
			song.setLoadState(SongEntity.LOADING);
			// The record is saved before the download starts; the generic failure branch deletes
			// it again.
			db.saveMusic(song);
		}
		// Shadows the field so the callbacks keep this request's song even if a later request
		// replaces the field.
		final SongEntity song = this.song;
		final Notification notification = DownLoadUtils.initNotice(context,song.getSongName());
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmssSSS");
		// Time-of-day digits as an int, e.g. 09:30:00.500 gives 93000500; the maximum, 235959999,
		// fits in an int.
		final int noticeId = Integer.parseInt(formatter.format(System.currentTimeMillis()));
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		RequestCallBack<File> callBack = new RequestCallBack<File>()
		{
			private long startTime = 0;
			@Override
			public void onStart() {
				super.onStart();
				// Seconds since the epoch, kept to report elapsed download time.
				startTime = System.currentTimeMillis()/1000;
				Intent intent = new Intent();
				intent.setAction("intent.action.update_song_download_state");
				intent.putExtra("loadState", 1);
				intent.putExtra("song", song);
				context.sendBroadcast(intent);
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				//更新数据库中的下载状态，并发送广播
				ToastUtils.showShot(context,song.getSongName()+"下载完成");
				// Only the "loadState" column is updated, so the stored paths stay as they were.
				song.setLoadState(SongEntity.HAS_LOAD);
				db.updateMusic(song,"loadState");
				ServiceManage.updateMusicListState(context, song);
				ServiceManage.updateLocalMusicList(context,song);
				manager.cancel(noticeId);
				Intent intent = new Intent();
				intent.setAction("intent.action.update_song_download_state");
				intent.putExtra("loadState", 3);
 				context.sendBroadcast(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				LogCat.print("歌曲下载onFailure="+msg);
				// Broadcast as state 3 like a success, but the database state and music lists are
				// not updated in this case.
				if("maybe the file has downloaded completely".equals(msg))
				{
					LogCat.print("已经下载完成啦");
 					Intent intent = new Intent();
					intent.setAction("intent.action.update_song_download_state");
					intent.putExtra("loadState", 3);
	 				context.sendBroadcast(intent);
				}else if ("Not Found".equals(msg)) {
					ToastUtils.showShot(context, "下载资源文件未找到");
					Intent intent = new Intent();
					intent.setAction("intent.action.update_song_download_state");
					intent.putExtra("loadState", 4);
	 				context.sendBroadcast(intent);
				}else
				{
					Intent intent = new Intent();
					intent.setAction("intent.action.update_song_download_state");
					intent.putExtra("loadState", 5);
	 				context.sendBroadcast(intent);
					ToastUtils.showShot(context,song.getSongName()+"下载失败！");
					// Only this branch removes the database record.
					db.deleteMusic(song);
				}
				manager.cancel(noticeId);
			}
			 
			@Override
			public void onLoading(long total, long current,
					boolean isUploading)
			{
 				if (total >= current) {
					// Example: current 3,000,000 of total 12,000,000 gives 0.25, progress 25 and
					// the text "25.0".
					float baifenbi = ((float) current / (total * 1.0f));
					NumberFormat fmt = new DecimalFormat("0.0");
					float progress = baifenbi * 100;
					String progressText = fmt.format(progress);
					RemoteViews remoteViews = DownLoadUtils.getRemoteViews(context,song.getSongName(), (int) total, (int) current, progressText);
					notification.contentView = remoteViews;
					manager.notify(noticeId, notification);
					long currTime = System.currentTimeMillis()/1000;
					Intent intent = new Intent();
					intent.setAction("intent.action.update_song_download_state");
					intent.putExtra("song", song);
					intent.putExtra("loadState", 2);
					intent.putExtra("progress", progress);
					intent.putExtra("current", current);
					intent.putExtra("total", total);
					// Whole seconds since onStart, e.g. started at 1000 s and now 1012 s gives 12.
					intent.putExtra("downLoadTime", currTime - startTime);
	 				context.sendBroadcast(intent);
				}
				super.onLoading(total, current, isUploading);
			}
		};
		
		RequestCallBack<File> lyricCallBack = new RequestCallBack<File>()
		{
			
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogCat.print("歌词的路径："+ responseInfo.result.toString());
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				LogCat.print("歌词"+msg);
				if("maybe the file has downloaded completely".equals(msg))
				{
					LogCat.print("已经下载完成啦");
 				}
			}
		};
		
		// The song is fetched only when no non-empty copy was found and a path exists.
		if(!isLoadSong){
			String url = song.getSongLoadUrl();
			String fincalUrl = url.replace(" ", "%20");
			if (songFilePath !=null) {
				DownLoadUtils.downBook(fincalUrl, songFilePath,callBack);
			}
		}
		// The lyric is fetched only when Utils.isNullString rejects its URL; its path is not
		// checked for null.
		if(!isLoadlyric){
			String lyricLoadUrl = song.getLyricLoadUrl();
			if (!Utils.isNullString(lyricLoadUrl)) {
				String lyricUrl = lyricLoadUrl.replace(" ", "%20");
				DownLoadUtils.downBook(lyricUrl, lyricFilePath,lyricCallBack);
			}
		}
		return START_STICKY; 
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		System.out.println("onDestroy");
		if(song != null){
			// Runs for the last requested song whenever the service is destroyed.
			DownLoadUtils.downLoadMusic(context, song);
		}
	}
	
	
	
	
	
}
