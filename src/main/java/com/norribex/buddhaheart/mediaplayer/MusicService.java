/*
 * Runs music playback as a foreground service controlled by broadcasts. A play broadcast starts a
 * song by list index, control broadcasts from the app or the notification buttons pause, skip
 * forward or go back, and an exit broadcast stops the service. Play and control events write the
 * current song id, category and position to shared preferences so later code can find the last
 * song. While the static isStopCommit flag is false and the user is not a visitor, a handler loop
 * sends a periodic commit broadcast. This same service receives it and turns each tick into a
 * listening-time record, which goes to the server or, offline, to a local database. Receivers are
 * registered in onCreate and unregistered in onDestroy, which may start the service again.
 */
package com.norribex.buddhaheart.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.norribex.buddhaheart.broadcastreceiver.PhoneStateBroadcast;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.connection.ConnectionCreater;
import com.norribex.buddhaheart.db.TaskRecordDBHelper;
import com.norribex.buddhaheart.entiy.AutoCommit;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.foyue.R;
import com.norribex.foyue.application.AppConfig;
import com.norribex.ptx.utils.MyUtils;

import org.json.JSONObject;

public class MusicService extends Service {

	/**
	 * Process-wide and defaulting to MUSIC_PLAY; onDestroy reads it to decide whether to start the
	 * service again.
	 */
	public static int MEDIA_STATE = MusicService.MUSIC_PLAY;
	public static final String BROADCAST_NAME = "com.norribex.music.broadcast";
	public static final String START_BROADCAST_NAME = "com.norribex.music.start.broadcast";
	public static final String PAUSE_BROADCAST_NAME = "com.norribex.music.pause.broadcast";
	public static final String NEXT_BROADCAST_NAME = "com.norribex.music.next.broadcast";
	public static final String PRE_BROADCAST_NAME = "com.norribex.music.pre.broadcast";
	public static final String COMMIT_LISTEN_MUSIC_TIME = "com.norribex.commit_music_time.broadcast";
	public static final String BROADCAST_EXIT_MUSIC = "com.norribex.music.exit.broadcast";
	// 将已播放位置的广播名称提出来
	public static final String MOVE_PLAY_BROADCAST_NAME = "com.norribex.music.hasplay.broadcast";
	/**
	 * Interval in seconds between listening-time ticks. Handler delays multiply it by 1000, so a
	 * value of 60 would give 60000 ms, and each tick sends it as its beginPostion extra.
	 */
	private final static long EVERY_COMMIT_TIME = AutoCommit.every_commit_music_time;//间隔的秒数
	private MyMedioPlayer myMedioPlayer;// 播放器
	private PhoneStateBroadcast phoneBroadcast;// 电话广播接收类
	boolean mIsPlaying = false;// 是否正在播放
	private RemoteViews rv;// 通知样式
	NotificationManager mNotificationManager; // 消息管理器
	private int NOTIFICATION_ID = 1; // 消息编号
	final IBinder mBinder = new LocalBinder(); // 业务实体
	/**
	 * Created on the thread that runs onCreate, which for a service is the main thread, so
	 * commitRunnable and the toast posts run there.
	 */
	private Handler handler = new Handler();
	long userTaskID = 0;
	/**
	 * 通知控制广播
	 */
	private ControlBroadcast mConrolBroadcast;
	/**
	 * 播放广播
	 */
	private MusicPlayBroadcast mPlayBroadcast;
	// 计时广播
	private CommitBroadcast commitBroadcast;
	// 播放状态及控制标记
	public static final int MUSIC_STOP = 0x04;
	public static final int MUSIC_PLAY = 0x05;// 默认为播放
	/**
	 * FLAG values carried by the notification button intents and matched in the FLAG switch of
	 * ControlBroadcast; they are separate from MUSIC_STOP and MUSIC_PLAY.
	 */
	private static final int PAUSE_FLAG = 0x01;
	private static final int NEXT_FLAG = 0x02;
	private static final int PRE_FLAG = 0x03;
	// 服务名称
	public static final String SERVICE_NAME = "com.norribex.music.service.MediaService";
	// 用于本地传递
	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	/**
	 * 是否关闭计时器 true：是 其他：不关闭
	 */
	public static boolean isStopCommit = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;

	}

	@Override
	public void onCreate() {

		super.onCreate();
		// 初始化播放器
		myMedioPlayer = MyMedioPlayer.getMusicPlayer().createMusicPlayer(
				getApplicationContext());
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 注册控制广播
		mConrolBroadcast = new ControlBroadcast(  );
		// Only these four actions reach ControlBroadcast, which handles both notification buttons
		// and in-app senders.
		IntentFilter filer = new IntentFilter();
		filer.addAction("com.norribex.music.start.broadcast");
		filer.addAction("com.norribex.music.pause.broadcast");
		filer.addAction("com.norribex.music.next.broadcast");
		filer.addAction("com.norribex.music.pre.broadcast");
		registerReceiver(mConrolBroadcast, filer);
		// 注册播放广播
		mPlayBroadcast = new MusicPlayBroadcast(  );
		IntentFilter playFilter = new IntentFilter(BROADCAST_NAME);
		playFilter.addAction(BROADCAST_EXIT_MUSIC);
		registerReceiver(mPlayBroadcast, playFilter);

		// 注册计时播放广播
		commitBroadcast = new CommitBroadcast(  );
		IntentFilter commitFilter = new IntentFilter(COMMIT_LISTEN_MUSIC_TIME);
		registerReceiver(commitBroadcast, commitFilter);
		// 服务重启时若仍在计时，则重新开始计时
		if (!isStopCommit && !MyUtils.isVisitorLogin(this)) {
			// Resumes the tick loop when the service is created again while the static flag is
			// still false.
			sendCommitThread();
		}
		// 注册电话广播监听类
		phoneBroadcast = new PhoneStateBroadcast();
		IntentFilter phonefilter = new IntentFilter();
		phonefilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		phonefilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(phoneBroadcast, phonefilter);
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	public void setContext(Context c) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed; the intent
		// itself is ignored because commands arrive as broadcasts.
		return Service.START_STICKY;
	}

	/**
	 * 更新通知
	 * 
	 * @param songInfo
	 */
	private void updateNotification(SongEntity songInfo) {
		// 歌曲标题
		String title = songInfo.getSongName();
		String name = songInfo.getSongName();
		Bitmap bitmap = null;
		// 点击通知后跳转的Activity
		Intent actIntent = new Intent(getApplicationContext(),
				AppConfig.getMainActivityClass());
		actIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the main activity
		// and replaces its extras on each update.
		PendingIntent pIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, actIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// 通知样式
		rv = new RemoteViews(getPackageName(), R.layout.notification);
		// 实例化通知
		Notification notification = new Notification();
		notification.icon = com.facebook.R.drawable.ic_launcher;// 令通知区显示自己的图标

		notification.tickerText = title;// 显示在状态栏的文字
		notification.contentIntent = pIntent;// 设置PendingIntent
		notification.contentView = rv;
		notification.flags |= Notification.FLAG_NO_CLEAR;// 通知不能被取消
		if (bitmap != null) {
			// 专辑图像
			rv.setImageViewBitmap(R.id.image, bitmap);

		} else {
			// 默认图片
			rv.setImageViewResource(R.id.image,
					R.drawable.img_album_background);

		}

		// 音乐标题
		rv.setTextViewText(R.id.title, title);
		// 歌曲名称
		rv.setTextViewText(R.id.text, name);

		// 播放按钮点击事件
		Intent pauseIntent = new Intent(PAUSE_BROADCAST_NAME);
		// The three button PendingIntents share request code 0 but differ by action, so Android
		// keeps them apart. Because they carry a FLAG extra and no fromMain extra,
		// ControlBroadcast routes them into its FLAG switch.
		pauseIntent.putExtra("FLAG", PAUSE_FLAG);
		PendingIntent pausePIntent = PendingIntent.getBroadcast(this, 0,
				pauseIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_pause, pausePIntent);
		// 下一首
		Intent nextIntent = new Intent(NEXT_BROADCAST_NAME);
		nextIntent.putExtra("FLAG", NEXT_FLAG);
		PendingIntent nextPIntent = PendingIntent.getBroadcast(this, 0,
				nextIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_next, nextPIntent);
		// 上一首
		Intent preIntent = new Intent(PRE_BROADCAST_NAME);
		preIntent.putExtra("FLAG", PRE_FLAG);
		PendingIntent prePIntent = PendingIntent.getBroadcast(this, 0,
				preIntent, 0);
		rv.setOnClickPendingIntent(R.id.iv_previous, prePIntent);
		// 开始前台服务
		startForeground(NOTIFICATION_ID, notification);
	}

	@Override
	public void onDestroy() {

		super.onDestroy(  );
		if (mConrolBroadcast != null) {
			unregisterReceiver(mConrolBroadcast);
		}
		if (mPlayBroadcast != null) {
			unregisterReceiver(mPlayBroadcast);
		}
		if (commitBroadcast != null) {
			unregisterReceiver(commitBroadcast);
		}
		if (phoneBroadcast != null) {
			unregisterReceiver(phoneBroadcast);
		}
		// Cancels the pending tick so the Handler keeps no reference to the destroyed instance.
		handler.removeCallbacks(commitRunnable);
		// The service starts itself again unless Constans.isExit is true and MEDIA_STATE differs
		// from MUSIC_PLAY. Since MEDIA_STATE starts as MUSIC_PLAY, a restart still happens on exit
		// while it holds that value.
		if (!Constans.isExit || MEDIA_STATE == MUSIC_PLAY) {
			Intent intent = new Intent(this, MusicService.class);
			startService(intent);
		}
	}

	/**
	 * 发送广播通知更新当前播放的标题
	 * 
	 * @param currentPosition
	 */
	private void sendBroastToChangeTitle(int currentPosition) {
		Intent intent = new Intent("com.norribex.music.changetitle.broadcast");
		intent.putExtra("currentPosition", currentPosition);
		sendBroadcast(intent);
	}

	/**
	 * 开始发送计时广播
	 */
	private void sendCommitThread() {
		// Removing first keeps at most one tick pending; without it, each play or resume would add
		// another loop and multiply the commits.
		handler.removeCallbacks(commitRunnable);
		handler.postDelayed(commitRunnable, EVERY_COMMIT_TIME * 1000);
	}

	private Runnable commitRunnable = new Runnable() {

		@Override
		public void run() {
			// The loop ends itself: once isStopCommit is true, the runnable neither broadcasts nor
			// posts itself again.
			if (!isStopCommit) {
				sendCommitBroadcast();
				handler.postDelayed(this, EVERY_COMMIT_TIME * 1000);
			}
		}
	};

	private void sendCommitBroadcast() {
		Intent intent = new Intent(COMMIT_LISTEN_MUSIC_TIME);
		// Each tick carries the fixed interval as beginPostion rather than an elapsed time
		// measured from playback.
		intent.putExtra("beginPostion", EVERY_COMMIT_TIME);
		sendBroadcast(intent);
	}

	/**
	 * 提交听音乐时间
	 * 
	 */
	private void onCommitRequest(TaskRecord taskRecord) {
		// The request runs on a new plain thread, and the listener passes the service handler to
		// ToastTools. Only a positive result shows the integral and award toasts; JSON errors are
		// printed and dropped.
		ConnectionSend cs = ConnectionCreater.createTaskRecord(
				getApplicationContext(), taskRecord);
		cs.setOnjsonListener(new ConnectionSend.OnjsonListener() {
			@Override
			public void onReturnJson(JSONObject jsonObject) {

				try {
					int result = jsonObject.getInt("result");
					if (result > 0) {// 成功

						int integral = jsonObject.getInt("integral");
						int adwardIntegral = jsonObject
								.getInt("adwardIntegral");
						ToastTools.toast(getApplicationContext(), handler,
								integral);

						ToastTools.toastAdwardIntegral(getApplicationContext(),
								handler, adwardIntegral);
					}
				} catch (Exception e) {
					System.out.println("提交听音乐时间请求接口:" + e.getMessage());
				}

			}
		});
		new Thread(cs).start();

	}

	/**
	 * 播放广播
	 */
	private class MusicPlayBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (BROADCAST_NAME.equals(action)) {
				// Starting a song also starts the tick loop if it was stopped; for visitors the
				// flag is cleared but no loop is posted.
				if (isStopCommit) {//是否开启记录时间
					isStopCommit = false;
					if( !MyUtils.isVisitorLogin(context)) {
						sendCommitThread();
					}
				}
				// 得到播放的位置
				int playPostion = intent.getIntExtra("playPosition", 0);
				myMedioPlayer.playMusic(playPostion);
				// 每一次播放都将播放的位置存起
				SongEntity song = myMedioPlayer.getCurrentSongInfo();
				// The notification and saved state change only when the player reports a current
				// song.
				if (song != null) {
					updateNotification(song);
					int songCategory = song.getSongCategory();
					String songID = song.getSongId();
					SharedConfig sc = new SharedConfig(context);
					SharedPreferences preferences = sc.GetConfig();
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("lastPlayPosition",
							playPostion);
					editor.putString("songID", songID);
					editor.putInt("songCategory", songCategory);
					editor.commit();
				}
			}

			// 须要接受程序退出广播
			else if (BROADCAST_EXIT_MUSIC.equals(action)) {
				// stopSelf leads to onDestroy, which may start the service again depending on
				// Constans.isExit and MEDIA_STATE.
				stopSelf();
			}
		}

	}

	/**
	 * 通知控制的广播
	 */
	private class ControlBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Notification buttons send no fromMain extra, so they take the FLAG branch. In-app
			// senders set fromMain to true and are routed by action instead.
			boolean isMain = intent.getBooleanExtra("fromMain", false);
			int flag = -1;
			if (!isMain) {
				// 获取控制标记
				flag = intent.getIntExtra("FLAG", -1);
				switch (flag) {
				case PAUSE_FLAG:// 暂停播放
					// 若正在播放中，则停止播放，否则继续播放
					myMedioPlayer.pausePlay();
					// pausePlay toggles, so the flag follows the player afterwards. If the player
					// is now playing, the flag is cleared and the loop starts again; if it is now
					// paused, the flag is set and the pending tick ends the loop.
					isStopCommit = !myMedioPlayer.isPlay();
					if (!isStopCommit && !MyUtils.isVisitorLogin(context))
					sendCommitThread();
					break;
				case NEXT_FLAG:// 下一首
					myMedioPlayer.nextMusic();
					break;
				case PRE_FLAG:// 上一首
					myMedioPlayer.frontMusic();
					break;
				}

			} else {
				if (START_BROADCAST_NAME.equals(action)) {
					// Start also calls pausePlay to resume. The loop starts only if it was
					// stopped, so repeated starts keep the running timer.
					myMedioPlayer.pausePlay();
					if (isStopCommit) {
						isStopCommit = false;
						userTaskID = 0;
						if(!MyUtils.isVisitorLogin(context))
						sendCommitThread();
					}
				} else if (PAUSE_BROADCAST_NAME.equals(action)) {
					myMedioPlayer.pausePlay();
					isStopCommit = true;// 关闭计时广播
					// 通知音乐已停止
					Intent stopIntent = new Intent("intent.action_Music_Stop");
					sendBroadcast(stopIntent);
				} else if (NEXT_BROADCAST_NAME.equals(action)) {
					myMedioPlayer.nextMusic();
					// Tells listeners the new position after a skip.
					sendBroastToChangeTitle(myMedioPlayer.getCurrentPosition());
				} else if (PRE_BROADCAST_NAME.endsWith(action)) {
					myMedioPlayer.frontMusic();
					sendBroastToChangeTitle(myMedioPlayer.getCurrentPosition());

				}
			}
			// 保存当前播放状态
			String songID = null;
			// Values written when there is no current song: null id, category 10 and position 0.
			int songCatrgory = 10;
			int playPostion = 0;
			SongEntity song = myMedioPlayer.getCurrentSongInfo();
			if (song != null) {
				songID = song.getSongId();
				songCatrgory = song.getSongCategory();
				playPostion = myMedioPlayer.getCurrentPosition();
				// Only skips refresh the notification here, because only they change the song.
				if (NEXT_BROADCAST_NAME.equals(action) || PRE_BROADCAST_NAME.equals(action)) {
					updateNotification(song);
				}
			}

			SharedConfig sc = new SharedConfig(context);
			SharedPreferences preferences = sc.GetConfig();
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("songID", songID);
			editor.putInt("lastPlayPosition", playPostion);
			editor.putInt("songCategory", songCatrgory);
			editor.commit();
		}
	}

	/**
	 * 记录时间广播并计时
	 */
	private class CommitBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {

			String action = intent.getAction();
			if (COMMIT_LISTEN_MUSIC_TIME.equals(action)) {
				// Receives this service's own ticks; the interval arrives as a long because
				// EVERY_COMMIT_TIME is a long.
				long beginPostion = intent.getLongExtra("beginPostion", 0);
				
				User user = MyUtils.getUser(context);
				String huaienid = user.getNorribexID();
				// Without an id nothing is recorded, so the tick is dropped.
				if(huaienid == null) {
					return;
				}
				// Every tick builds the same fixed task fields, task code 600 with zero ids and
				// end position; only the user id and beginPostion come from input.
				TaskRecord taskRecord = new TaskRecord();
				taskRecord.norribexID = user.getNorribexID();
				taskRecord.userTaskID = "0";
				taskRecord.taskCode = "600";
				taskRecord.sceneType = 2;
				taskRecord.smallType = "D";
				taskRecord.buddhistTempleID = "0";
				taskRecord.bookID = "0";
				taskRecord.beginPostion = beginPostion;
				taskRecord.endPostion = 0L;
				// With a network, records go straight to the server; without one, they are saved
				// through the local task database.
				if (ConnUtils.isHasNet(context)) {
					onCommitRequest(taskRecord);
				} else {// 无网络，写进本地数据库
					TaskRecordDBHelper db = TaskRecordDBHelper
							.getInstance_2(context);
					db.saveTaskRecordEntiy(taskRecord);
					db.getAllTaskRecord(huaienid);
				}
			}
		}

	}
}
