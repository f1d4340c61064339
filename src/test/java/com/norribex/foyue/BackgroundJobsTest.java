/*
 * Robolectric tests that drive the app's background work: services, receivers, alarms, push
 * receivers, the Bluetooth beads library and in-app broadcasts. Each test sets up accounts on the
 * harness's `backend` and logs in through inherited helpers, then delivers Android-level events
 * such as broadcasts, fired alarms, service creation and GATT callbacks. It then checks the
 * notifications, database rows, broadcasts and backend counts that result. The field `me` is
 * shared state: `account` sets it, and `record`, the backend lookups and many wait conditions read
 * its id, so a test must call `account` or `loggedIn` before using them. `idle`, `waitUntil` and
 * `waitForText` come from `AppHarness`, and looper time is advanced with `idleFor` wherever a
 * timer must run.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import backend.Account;
import com.miravik.ble_library.SampleGattAttributes;
import com.miravik.ble_library.Util;
import imcloud.ImCloud;

import com.norribex.buddhaheart.broadcastreceiver.StopMusicReceiver;
import com.norribex.buddhaheart.calendar.AM;
import com.norribex.buddhaheart.calendar.CalendarConfig;
import com.norribex.buddhaheart.calendar.DateReceiver;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.db.DocumentDBHelper;
import com.norribex.buddhaheart.db.TaskRecordDBHelper;
import com.norribex.buddhaheart.db.UserDBHelper;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.mediaplayer.MusicService;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.service.DownloadApkService;
import com.norribex.buddhaheart.service.DownloadDocService;
import com.norribex.buddhaheart.service.DownloadFileService;
import com.norribex.buddhaheart.service.MyJobService;
import com.norribex.buddhaheart.temp.EveryDayLessonActivity;
import com.norribex.buddhaheart.temp.HelpCenterActivity;
import com.norribex.buddhaheart.temp.LiveActivity;
import com.norribex.buddhaheart.temp.TempMainActivity;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.foyue.application.AppConfig;
import com.norribex.ptx.entiy.DocumentEntiy;
import com.norribex.ptx.entiy.GroupCtrlCode;
import com.norribex.ptx.entiy.GroupFile;
import com.norribex.ptx.im.db.GroupCtrlCodeDB;
import com.norribex.ptx.im.utils.RongCloudEvent;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.wisdombeads.BeadsCommon;
import com.norribex.ptx.wisdombeads.BeadsServiceManager;
import com.norribex.ptx.wisdombeads.BlueToothBR;
import com.norribex.ptx.wisdombeads.BlueToothUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;
import io.rong.push.notification.PushMessageReceiver;

/**
 * N01–N15, the jobs that run without a screen of their own: services, receivers, alarms, the BLE library and the
 * in-app broadcasts, each started as Android or the app starts it.
 */
public class BackgroundJobsTest extends AppHarness {
	/**
	 * One Bluetooth address is used to fetch the shadow device, to build the scan receiver and to
	 * call `connectWB`, so all three refer to the same remote device.
	 */
	private static final String MAC = "C4:7C:8D:6A:11:22";
	/**
	 * Broadcasts sent through this application reach the receivers the app registered, and its
	 * shadow records started services, activities and broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until `account` or `loggedIn` runs; after that it holds the backend's copy of the
	 * signed-up user, which tests change directly to alter what the backend answers.
	 */
	private Account me;

	@Test
	public void n01AppStartUp() throws Exception {
		// The harness has already started the application once, so the launch counter in
		// preferences reads 1.
		assertEquals(1, sp().getInt("putiheartLunchCount", 0));
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(RongIM.getInstance());
		assertNotNull(RongCloudEvent.getInstance());
		// `getNextStartedService` removes the intent from the shadow's queue, so this consumes the
		// music service start made during start-up.
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Start-up has scheduled an alarm whose pending intent targets `DateReceiver`.
		assertEquals(DateReceiver.class.getName(), alarmTarget().getComponent().getClassName());

		// Started again after its data was cleared, music files left from before (and no database) are removed.
		File song = new File(MyFileUtils.creatMusicFile(app, "大悲咒", 8));
		new FileOutputStream(song).close();
		sp().edit().putInt("putiheartLunchCount", 0).commit();
		// `onCreate` is called directly to rerun start-up in the same process; with the counter
		// back at 0, the assertions expect the file deleted and the counter set to 1 again.
		app.onCreate();
		assertFalse(song.exists());
		assertEquals(1, sp().getInt("putiheartLunchCount", 0));
	}

	@Test
	public void n02KeepAlive() {
		Activity main = loggedIn();
		JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Job id 1 is the id under which the test expects the app to have scheduled its keep-alive
		// job.
		JobInfo job = js.getPendingJob(1);
		assertEquals(MyJobService.class.getName(), job.getService().getClassName());
		assertTrue(job.isRequireCharging());
		// Clearing the queue makes sure the next started service comes from `onStartJob`, not from
		// start-up or login.
		shadowOf(app).clearStartedServices();
		// Robolectric does not run the job scheduler, so the job service is built and `onStartJob`
		// is called directly, with null parameters.
		Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Screen off must bring `LiveActivity` up from the main screen; `next` returns the
		// activity the main screen started.
		Activity live = next(main);
		assertEquals(LiveActivity.class, live.getClass());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// The idle time lets the screen-on receiver run before the finishing check.
		idle(100);
		assertTrue(live.isFinishing());
	}

	@Test
	public void n03MainScreenRefresh() {
		Account a = account("13800000001", "secret1");
		// The ten-character flag string is returned by the backend at login; with this value the
		// assertions below expect the beads switch stored as on.
		a.nickName = "明心";
		a.ctrlParameter = "YYYNYNYYYY";
		// Saved with load state 1 so the row exists before login; the assertion further down
		// expects the refresh to have removed it.
		song("801", 1);
		// A last known GPS position is installed before login so the location upload checked at
		// the end has a latitude to send.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.16);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);
		Activity main = logIn("13800000001", "secret1");
		waitForText(main, R.id.tv_nickname_main_page, "明心");
		// The main screen shows the backend's prayer-money value for this new account.
		assertEquals("50", text(main, R.id.tv_praymoney_num_main));
		assertTrue(sp().getBoolean("isOpenWisdomBeads", false));
		// The refreshed nickname is written to the local user table under the user's id.
		assertEquals("明心", UserDBHelper.getInstance_2(app).getUserEntiy(String.valueOf(me.id)).getNickName());
		assertNotNull(app.getSharedPreferences("tpush_stand_in", 0).getString("token", null));
		assertNull(DbHelper.getInstance(app).searchOneMusic("801"));

		// Raising the backend value and then sending a connectivity broadcast makes the main
		// screen refresh; the wait expects 99 to appear.
		a.prayMoney = 99;
		// The geocoder must be in place before the broadcast so the location client can name the
		// place when it reports.
		geocoder(main, "浙江省", "杭州市", "西湖区");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitForText(main, R.id.tv_praymoney_num_main, "99");
		waitUntil("the position on the backend", new Callable<Boolean>() {
			public Boolean call() {
				// The backend keeps latitude as text, so a prefix match accepts forms such as
				// "30.25" or "30.250000".
				return backend.users.get(me.id).latitude.startsWith("30.25");
			}
		});
	}

	@Test
	public void n04MusicPlayback() {
		loggedIn();
		MusicService service = playing();
		assertTrue(MyMedioPlayer.getMusicPlayer().isPlay());
		Notification n = shadowOf(service).getLastForegroundNotification();
		// The foreground notification's custom layout is inflated to read its texts, which include
		// the song title.
		assertTrue(views(n.contentView).contains("佛号·南无观世音菩萨"));
		assertEquals(AppConfig.getMainActivityClass().getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Advancing the main looper's clock by 180 s runs every timer that falls due in that span,
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		waitUntil("180 s of music on the backend", new Callable<Boolean>() {
			public Boolean call() {
				// Task code "600" holds the seconds of music played; one 180-second stretch gives
				// exactly 180.
				return backend.practice.taskQty(me.id, "600", true) == 180;
			}
		});
		// Paused from the notification, no time is counted.
		playPause();
		assertFalse(MyMedioPlayer.getMusicPlayer().isPlay());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		// Extra idle time lets any late upload finish, so the unchanged 180 shows the paused 200 s
		// were not counted.
		idle(500);
		assertEquals(180, backend.practice.taskQty(me.id, "600", true));

		// Played again, paused and played within 180 s: one count, 180 s after the last play.
		playPause();
		assertTrue(MyMedioPlayer.getMusicPlayer().isPlay());
		// Worked example: playback resumes at t=0 and is paused and resumed at t=100. The stretch
		// then restarts, reaches 180 s at t=280, and falls inside the 200 s that follow, at t=300.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		playPause();
		playPause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		waitUntil("360 s of music on the backend", new Callable<Boolean>() {
			public Boolean call() {
				return backend.practice.taskQty(me.id, "600", true) >= 360;
			}
		});
		idle(500);
		// Exactly 360, 180 plus 180, shows the 100 s before the pause and resume produced no count
		// of their own.
		assertEquals(360, backend.practice.taskQty(me.id, "600", true));
	}

	@Test
	public void n05MusicDownload() {
		loggedIn();
		// With load state 0 the song is not stored in the table; the download itself creates the
		// row.
		SongEntity song = song("801", 0);
		DownLoadUtils.downLoadMusic(app, song);
		// Creates the download service from the intent the app started it with, which runs the
		// download.
		service(DownloadFileService.class);
		waitForToast("佛号·南无观世音菩萨下载完成");
		final SongEntity row = DbHelper.getInstance(app).searchOneMusic("801");
		// The row's state after the song file is stored is 2, and the file must hold data.
		assertEquals(2, row.getLoadState());
		assertTrue(new File(row.getSongPath()).length() > 0);
		// The lyric comes in its own download, which may end after the song's.
		waitUntil("the lyric file", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return new File(row.getLyricPath()).isFile();
			}
		});
		// The latest state-update broadcast carries 3, a different value from the row's 2.
		assertEquals(3, lastBroadcast("intent.action.update_song_download_state").getIntExtra("loadState", 0));
	}

	@Test
	public void n12PhoneState() {
		loggedIn();
		playing();
		// The player's shadow exposes the volumes set on the underlying MediaPlayer.
		ShadowMediaPlayer player = shadowOf(MyMedioPlayer.getMusicPlayer().getmMediaPlayer());
		// Each call sets the call state before sending the broadcast, so the receiver reads the
		// new state. Ringing must silence the player, idle must restore 0.5, and an outgoing call
		// must silence it again.
		phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertEquals(0f, player.getLeftVolume(), 0f);
		phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertEquals(0.5f, player.getLeftVolume(), 0f);
		phone(TelephonyManager.CALL_STATE_OFFHOOK, Intent.ACTION_NEW_OUTGOING_CALL);
		assertEquals(0f, player.getRightVolume(), 0f);
	}

	@Test
	public void n06LibraryDocumentDownload() {
		loggedIn();
		// Five CJK characters at three UTF-8 bytes each give 15 bytes, with UTF-8 as the default
		// charset; this matches the 15 passed to the download listener and the file length checked
		// below.
		GroupFile file = groupFile(backend.saveFile("观自在菩萨".getBytes(), "xinjing.txt", "files.example"));
		Activity help = launch(HelpCenterActivity.class,
				new Intent(app, HelpCenterActivity.class).putExtra("url", file.fileUrl).putExtra("groupFile", file));
		// The web view's download listener is invoked as a page link would invoke it, which opens
		// the download dialog.
		shadowOf((WebView) view(help, R.id.webview_help_center)).getDownloadListener().onDownloadStart(file.fileUrl,
				"", "", "text/plain", 15);
		clickInDialog("下载");
		// On a mobile network a second confirmation appears; the test follows either path.
		if (ConnUtils.isMobileNetWork(app)) {
			clickInDialog("确定");
		}
		assertTrue(help.isFinishing());
		service(DownloadDocService.class);
		waitUntil("the document downloaded", new Callable<Boolean>() {
			public Boolean call() {
				// Documents are keyed by the doc id "31" and group id "7" set in `groupFile`.
				DocumentEntiy d = DocumentDBHelper.getInstance_2(app).getDocumentEntiy("31", "7");
				return d != null && d.downloadState == 2;
			}
		});
		File doc = new File(DocumentDBHelper.getInstance_2(app).getDocumentEntiy("31", "7").docPath);
		// The stored file is named from `fileName` plus `fileFormat`, not from the URL's
		// "xinjing.txt".
		assertEquals("心经讲义.txt", doc.getName());
		assertEquals(15, doc.length());
		GroupFile sent = (GroupFile) lastBroadcast("intent.action.update_group_file_data").getSerializableExtra("groupFile");
		assertEquals(2, sent.fileLoadState);
	}

	@Test
	public void n07ApkDownload() {
		// 4096 zero bytes, so the length checked on the installed file ties it to this download.
		String url = backend.saveFile(new byte[4096], "jinian.apk", "files.example");
		account("13800000001", "secret1");
		// The last argument's label reappears as the dialog button clicked after login.
		backend.messages.addPromMessage(me.id, "新版本", "新版本已发布", url, "http://img.example/app.png", "2|立即下载");
		logIn("13800000001", "secret1");
		clickInDialog("立即下载");
		final DownloadApkService service = service(DownloadApkService.class);
		waitUntil("the installer", new Callable<Boolean>() {
			public Boolean call() {
				// `peek` leaves the intent queued until an ACTION_VIEW appears;
				// `getNextStartedActivity` below then takes it.
				Intent i = shadowOf(app).peekNextStartedActivity();
				return i != null && Intent.ACTION_VIEW.equals(i.getAction());
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(4096, new File(install.getData().getPath()).length());
		// After handing the file to the installer, the service must have stopped itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void n08RemindersAndTimedStop() throws InterruptedException {
		loggedIn();
		playing();
		Calendar now = Calendar.getInstance();
		// Past second 55, the test waits 5 s so the minute read below does not roll over before
		// the alarm fires and the receiver compares times.
		if (now.get(Calendar.SECOND) > 55) {
			Thread.sleep(5000);
			now = Calendar.getInstance();
		}
		int h = now.get(Calendar.HOUR_OF_DAY);
		int m = now.get(Calendar.MINUTE);
		CalendarConfig config = new CalendarConfig(app);
		config.saveConfig("isMorningLesson", true);
		// The two time keys are written with different colon characters, the full-width one here
		// and the ASCII one for the timing stop; both are kept exactly as written.
		config.saveConfig("morningLessonTime", h + "：" + m);
		config.saveConfig("isOpenTimingStop", true);
		config.saveConfig("isOpenTimingStopEveryDay", true);
		config.saveConfig("timingStopTimeHour", h + ":" + m);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(DateReceiver.class.getName(), alarmTarget().getComponent().getClassName());
		// Firing the next scheduled alarm delivers its pending intent to `DateReceiver` at once.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle(100);

		// 0x10004 is the notification id under which the test expects the morning-lesson reminder.
		Notification n = notification(0x10004);
		assertEquals("早课", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快来早课吧", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(EveryDayLessonActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The timed stop fired in the same alarm, so playback has stopped and the stop broadcast
		// was sent.
		assertFalse(MyMedioPlayer.getMusicPlayer().isPlay());
		lastBroadcast(StopMusicReceiver.TIME_STOP_MUSIC);
		// The receiver rescheduled itself `AM.TIME_INTERVAL` after now; the 1000 ms tolerance
		// absorbs the time between scheduling and this check.
		assertEquals(SystemClock.elapsedRealtime() + AM.TIME_INTERVAL, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
	}

	@Test
	public void n09OfflinePracticeUpload() {
		loggedIn();
		offline(true);
		playing();
		// Paused and played again from the player within the 180 s: counted once, 180 s after the last play.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		new ServiceManage(app).pause();
		new ServiceManage(app).start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(185));
		TaskRecordDBHelper db = TaskRecordDBHelper.getInstance_2(app);
		db.saveWriteTaskRecordEntiy(record("501", 0, 30));
		db.saveWriteTaskRecordEntiy(record("501", 30, 50));
		// Three rows: the music record plus the two reading records saved here.
		assertEquals(3, db.getAllTaskRecord(String.valueOf(me.id)).size());

		offline(false);
		// Back on Wi-Fi, a connectivity broadcast starts the upload of the stored records, and the
		// table must empty.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the records sent", new Callable<Boolean>() {
			public Boolean call() {
				return TaskRecordDBHelper.getInstance_2(app).getAllTaskRecord(String.valueOf(me.id)).isEmpty();
			}
		});
		assertEquals(180, backend.practice.taskQty(me.id, "600", true));
		// The reading ranges 0–30 and 30–50 together cover 50 for task "501".
		assertEquals(50, backend.practice.taskQty(me.id, "501", true));
	}

	@Test
	public void n10XgPush() {
		// With the screen off, the XG receiver is expected to take a wake lock when a notice
		// arrives.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
		xgPush(1, "{\"type\":1}");
		assertNotNull(ShadowPowerManager.getLatestWakeLock());
		xgPush(2, "{\"type\":2}");
		xgPush(3, "{\"type\":9}");
		// The notification ids 65539 and 65546 are the ones the test expects the receiver to
		// assign for pushes 2 and 3 with their custom types.
		assertEquals("法会通知2", notification(65539).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("法会通知3", notification(65546).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(R.drawable.logo90x90, notification(65546).icon);
	}

	@Test
	public void n11RongCloudIm() {
		Account friend = account("13800000002", "secret2");
		friend.nickName = "莲友";
		// This flag string differs from the one in n03; with it the app is expected to connect to
		// the IM cloud.
		account("13800000001", "secret1").ctrlParameter = "YYYYYNYYYY";
		logIn("13800000001", "secret1");
		waitUntil("connected to the IM cloud", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(me.id).equals(RongIM.getInstance().getCurrentUserId());
			}
		});
		// `ImCloud.userOf` maps the stored IM token back to a user id, tying the token to this
		// account.
		assertEquals(String.valueOf(me.id), ImCloud.userOf(sp().getString("ptx_token", "")));
		final String id = String.valueOf(friend.id);
		waitUntil("莲友's profile", new Callable<Boolean>() {
			public Boolean call() {
				UserInfo info = RongIM.getInstance().getUserInfo(id);
				return info != null && "莲友".equals(info.getName());
			}
		});
		imPush("private", id, "阿弥陀佛");
		// The IM push receiver posts its notification under the target id's `hashCode`.
		assertEquals("阿弥陀佛", notification(id.hashCode()).extras.getString(Notification.EXTRA_TEXT));
	}

	/** The IM pushes the app leaves to the SDK follow the push settings, the community notice mode and its switch. */
	@Test
	public void imPushesFollowThePushSettings() {
		Account a = account("13800000001", "secret1");
		a.ctrlParameter = "YYNYYNYYYY";
		// Hint mode 3 on the backend must reach the app as notice type 3, which the wait below
		// checks.
		a.hintMode = 3;
		logIn("13800000001", "secret1");
		waitUntil("the push settings", new Callable<Boolean>() {
			public Boolean call() {
				return GroupUtils.getNoticeType(app) == 3;
			}
		});
		GroupCtrlCode off = new GroupCtrlCode();
		off.setGroupID("7");
		off.setNorribexID(String.valueOf(me.id));
		off.setAcceptMessage(false);
		// Turning off messages for group 7 is stored locally before the pushes, so it applies to
		// them.
		GroupCtrlCodeDB.getInstance_2(app).saveGroupCtrlCode(off);
		imPush("private", "5", "私聊");
		imPush("group", "7", "群7");
		imPush("group", "8", "群8");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Under these settings the private push, keyed by "5", leaves no notification, group 7 is
		// suppressed by its control code, and only group 8 shows.
		assertNull(shadowOf(nm).getNotification("5".hashCode()));
		assertNull(shadowOf(nm).getNotification("7".hashCode()));
		assertEquals("群8", notification("8".hashCode()).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void n14BluetoothBeadsLibrary() {
		BeadsServiceManager manager = BeadsServiceManager.getManager(app);
		final List<String> heard = listen(manager);
		manager.registerBleReceiver();
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		// The device is marked LE so the library treats it as a BLE device.
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		BlueToothBR scan = new BlueToothBR(MAC, new BlueToothBR.OnGetBlueToothListener() {
			public void getBlueTooth(BluetoothDevice bd) {
				heard.add("found " + bd.getAddress());
			}
		});
		// The scan receiver is registered before the ACTION_FOUND broadcast, so it can hand the
		// device to its listener.
		BlueToothBR.register(app, scan);
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle(100);
		assertTrue(heard.contains("found " + MAC));

		assertTrue(manager.connectWB(MAC));
		// `beads` installs the bracelet service on the GATT that `connectWB` just opened; it must
		// run before `connect` so service discovery finds it.
		BluetoothGatt gatt = beads(device);
		gatt.connect();
		idle(100);
		assertEquals(BeadsCommon.STATE_CONNECT_SUCCESS, manager.connectState);
		// On connect the app writes a first frame to the beads; each frame the beads send back
		// below is answered with a new write that is checked in turn.
		assertEquals("FE 04 03 05", written(gatt));
		fromBeads(gatt, "FD 05 02 50 54");
		// The manager reports each parsed frame to its listeners as "code:object".
		assertTrue(heard.contains("5:80"));
		assertEquals("FE 05 64 02 69", written(gatt));
		fromBeads(gatt, "FD 07 01 00 04 38 41");
		assertTrue(heard.contains("9:1080"));
		assertEquals("FE 05 64 01 68", written(gatt));
		manager.ChangeMode(2);
		assertEquals("FE 05 01 02 06", written(gatt));
		manager.setTime();
		idle(100);
		assertTrue(written(gatt).startsWith("FE 08 08"));
		fromBeads(gatt, "FD 05 64 08 6E");
		manager.ChangeMode(1);
		// After `setTime` is acknowledged, the mode-1 frame is only written once 4 s of looper
		// time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("FE 05 01 01 05", written(gatt));

		manager.disConnectWB();
		idle(100);
		// Disconnecting reports code 4 with no object, and the GATT must be closed.
		assertTrue(heard.contains("4:null"));
		assertEquals(BeadsCommon.STATE_DISCONNECT, manager.connectState);
		assertTrue(shadowOf(gatt).isClosed());
	}

	@Test
	public void n15InAppBroadcastBuses() {
		Activity main = loggedIn();
		// The style broadcast switches which main-page layout is visible; style 1 and style 2 are
		// each checked in turn.
		app.sendBroadcast(new Intent("action.style.change").putExtra("appStyle", 1));
		idle(100);
		assertEquals(View.VISIBLE, view(main, R.id.fl_main_page_style1).getVisibility());
		assertEquals(View.GONE, view(main, R.id.main_style2).getVisibility());
		app.sendBroadcast(new Intent("action.style.change").putExtra("appStyle", 2));
		idle(100);
		assertEquals(View.GONE, view(main, R.id.fl_main_page_style1).getVisibility());
		assertEquals(View.VISIBLE, view(main, R.id.main_style2).getVisibility());

		// The app-wide broadcast sent by this helper must finish the main screen.
		BroadcastReceiverUtils.sendBroadCast(app);
		idle(100);
		assertTrue(main.isFinishing());
	}

	/**
	 * The beads search: refused on a phone without BLE; with Bluetooth off it asks to switch it on, and the adapter's
	 * state reaches the listener.
	 */
	@Test
	public void beadsSearchNeedsBleAndAsksForBluetoothWhenItIsOff() {
		Activity screen = launch(Activity.class);
		// Robolectric reports no BLE feature by default, so discovery is refused with a toast.
		assertFalse(BlueToothUtils.startDiscovery(screen));
		waitForToast("当前手机设备不支持ble蓝牙");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		// With BLE present but the adapter off, discovery is refused and the screen asks the user
		// to enable Bluetooth.
		assertFalse(BlueToothUtils.startDiscovery(screen));
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivityForResult().intent
				.getAction());
		final List<String> heard = new ArrayList<String>();
		// No scan listener is given; only the state listener below is set.
		BlueToothBR br = new BlueToothBR(MAC, null);
		br.setOnBlueToothStateListener(new BlueToothBR.OnBlueToothStateListener() {
			public void onOpen(int state) {
				heard.add("open");
			}

			public void onClose(int state) {
				heard.add("close");
			}
		});
		BlueToothBR.register(app, br);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// STATE_ON must reach `onOpen` alone, which the list's string form "[open]" checks.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				BluetoothAdapter.STATE_ON));
		idle(100);
		assertEquals("[open]", heard.toString());
		// With BLE and the adapter on, discovery starts and the adapter reports discovering.
		assertTrue(BlueToothUtils.startDiscovery(screen));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	/** What the beads manager hands its listeners: "code:object". */
	private List<String> listen(BeadsServiceManager manager) {
		// Listener calls are appended in order, so tests can check with `contains` what the
		// manager reported.
		final List<String> heard = new ArrayList<String>();
		manager.addOnConnectHandlerListener(new BeadsServiceManager.OnConnectHandlerListener() {
			public void handleMessage(Message msg, int code, Object object) {
				heard.add(code + ":" + object);
			}
		});
		return heard;
	}

	/**
	 * The prayer beads on the other end of the app's GATT connection, as Robolectric's Bluetooth classes hold them:
	 * the bracelet service (notify and write characteristics, the notify one switchable) and nothing else.
	 */
	private BluetoothGatt beads(BluetoothDevice device) {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		// The last GATT in the device's list is the one the most recent `connectWB` opened.
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.BRACELETSERVER_UUID),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
				UUID.fromString(SampleGattAttributes.BRACELETREAD_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		// The client configuration descriptor lets the app write the setting that enables
		// notifications on the read characteristic.
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.BRACELETWRITE_UUID),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(gatt).addDiscoverableService(service);
		// Without this, the shadow would refuse to enable notifications on this characteristic.
		shadowOf(gatt).allowCharacteristicNotification(notify);
		return gatt;
	}

	/** A frame the beads notify, given as hex. */
	private void fromBeads(BluetoothGatt gatt, String hex) {
		BluetoothGattCharacteristic notify = gatt.getService(UUID.fromString(SampleGattAttributes.BRACELETSERVER_UUID))
				.getCharacteristic(UUID.fromString(SampleGattAttributes.BRACELETREAD_UUID));
		// `hexStringToByte` takes the hex without spaces; the bytes go straight to the app's GATT
		// callback, as a notification from the beads would.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, Util.hexStringToByte(hex.replace(" ", "")));
		idle(100);
	}

	/** The last frame the app wrote to the beads, as hex. */
	private String written(BluetoothGatt gatt) {
		StringBuilder sb = new StringBuilder();
		for (byte b : shadowOf(gatt).getLatestWrittenBytes()) {
			// Each byte is printed as two upper-case hex digits and joined with single spaces,
			// matching the form `fromBeads` takes.
			sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X", b));
		}
		return sb.toString();
	}

	/**
	 * Offline, the main screen shows the user stored at the last refresh and practice is kept on the device; a
	 * backend refusing the upload (session gone, -9) leaves it there until an upload is taken.
	 */
	@Test
	public void offlineTheStoredUserShowsAndPracticeWaitsForTheBackend() {
		account("13800000001", "secret1").nickName = "明心";
		waitForText(logIn("13800000001", "secret1"), R.id.tv_nickname_main_page, "明心");
		offline(true);
		// The backend name changes while offline; the screen must still show the name stored at
		// the last refresh.
		me.nickName = "改名";
		Activity main = launch(TempMainActivity.class);
		assertEquals("明心", text(main, R.id.tv_nickname_main_page));
		waitForToast("网络断开，请检查网络");
		// The record is kept on the device; the backend later sums 600 for task "700".
		TaskRecordDBHelper.getInstance_2(app).saveTaskRecordEntiy(record("700", 600, 0));

		String key = me.secretKey;
		// With a different secret key the backend refuses the upload, so after 1.5 s the record
		// must still be stored.
		me.secretKey = "elsewhere";
		offline(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(1500);
		assertEquals(1, TaskRecordDBHelper.getInstance_2(app).getAllTaskRecord(String.valueOf(me.id)).size());
		// With the key restored, a second connectivity broadcast lets the upload succeed and the
		// table empty.
		me.secretKey = key;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil("the record sent", new Callable<Boolean>() {
			public Boolean call() {
				return TaskRecordDBHelper.getInstance_2(app).getAllTaskRecord(String.valueOf(me.id)).isEmpty();
			}
		});
		assertEquals(600, backend.practice.taskQty(me.id, "700", true));
	}

	/**
	 * Failed downloads: a song the server doesn't have stays listed as loading and says so, a song that can't be
	 * fetched at all is dropped with 下载失败！; a library file that fails goes back to not downloaded; an APK that
	 * fails starts no installer and leaves no notification.
	 */
	@Test
	public void failedDownloadsTellTheUserAndKeepNothingHalfDone() {
		loggedIn();
		// The URL points at a file the backend does not hold.
		String missing = "http://files.example:9001/files/none.mp3";
		SongEntity gone = song("801", 0);
		gone.setSongLoadUrl(missing);
		DownLoadUtils.downLoadMusic(app, gone);
		service(DownloadFileService.class);
		waitForToast("下载资源文件未找到");
		// A missing file gives state 4 in the broadcast, while the row stays at 1.
		assertEquals(4, lastBroadcast("intent.action.update_song_download_state").getIntExtra("loadState", 0));
		assertEquals(1, DbHelper.getInstance(app).searchOneMusic("801").getLoadState());
		SongEntity refused = song("901", 0);
		// Nothing is expected to answer on local port 9, so the fetch fails outright and no row is
		// kept.
		refused.setSongLoadUrl("http://127.0.0.1:9/music.mp3");
		DownLoadUtils.downLoadMusic(app, refused);
		service(DownloadFileService.class);
		waitForToast("纯乐·清心下载失败！");
		assertNull(DbHelper.getInstance(app).searchOneMusic("901"));

		// The document service is started directly with a library file whose URL is missing.
		app.startService(new Intent(app, DownloadDocService.class).putExtra("groupFile", groupFile(missing)));
		service(DownloadDocService.class);
		waitUntil("the document failed", new Callable<Boolean>() {
			public Boolean call() {
				// Both the row going back to state 0 and the service's static loading flag being
				// cleared are awaited, so the broadcast check runs after the service has finished.
				return DocumentDBHelper.getInstance_2(app).getDocumentEntiy("31", "7").downloadState == 0
						&& !DownloadDocService.isLoading;
			}
		});
		assertEquals(0, ((GroupFile) lastBroadcast("intent.action.update_group_file_data").getSerializableExtra(
				"groupFile")).fileLoadState);

		app.startService(new Intent(app, DownloadApkService.class).putExtra("apk_url", missing));
		service(DownloadApkService.class);
		idle(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
		// 65537 is the notification id the test checks for the APK download.
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(
				65537));
	}

	/** A notice the XG push service shows, of this custom content. */
	private void xgPush(long id, String custom) {
		// `setPackage` makes the broadcast explicit to this app's receivers, as the push SDK
		// delivers it.
		Intent push = new Intent(XGPushBaseReceiver.ACTION_NOTIFICATION_SHOWED).setPackage(app.getPackageName());
		push.putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, id);
		push.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "法会通知" + id);
		push.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "初一法会");
		push.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom);
		app.sendBroadcast(push);
		idle(100);
	}

	/** A push notice the IM push service delivers about a conversation. */
	private void imPush(String type, String targetId, String text) {
		Intent push = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED).setPackage(app.getPackageName());
		push.putExtra(PushMessageReceiver.EXTRA_CONVERSATION_TYPE, type);
		push.putExtra(PushMessageReceiver.EXTRA_TARGET_ID, targetId);
		push.putExtra(PushMessageReceiver.EXTRA_PUSH_CONTENT, text);
		app.sendBroadcast(push);
		idle(100);
	}

	/** A file of the community library that links to this URL, as the library lists it. */
	private GroupFile groupFile(String url) {
		GroupFile file = new GroupFile();
		file.docID = "31";
		file.groupID = "7";
		file.fileName = "心经讲义";
		file.fileFormat = ".txt";
		file.fileUrl = url;
		return file;
	}

	/** A practice record of the logged-in user as the practice screens make it (book 101). */
	private TaskRecord record(String taskCode, long begin, long end) {
		TaskRecord r = new TaskRecord();
		r.norribexID = String.valueOf(me.id);
		r.userTaskID = "0";
		r.taskCode = taskCode;
		r.sceneType = 2;
		r.smallType = "D";
		r.buddhistTempleID = "0";
		r.bookID = "101";
		r.beginPostion = begin;
		r.endPostion = end;
		return r;
	}

	/** Takes the device off the network, or puts it back on Wi-Fi. */
	private void offline(boolean off) {
		// A null active network is read as offline; otherwise a connected Wi-Fi network is set.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(off ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	private Notification notification(int id) {
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
		// Fails with the missing id in the message.
		assertNotNull("notification " + id, n);
		return n;
	}

	/** The account of this mobile (made if new), read as "me" by the tests. */
	private Account account(String mobile, String pwd) {
		// `signUp` returns the user id as text; the backend's copy of that user becomes `me`.
		me = backend.users.get(Long.parseLong(signUp(mobile, pwd)));
		return me;
	}

	@Override
	protected Activity loggedIn() {
		// Overridden so `me` is set before logging in.
		account("13800000001", "secret1");
		return logIn("13800000001", "secret1");
	}

	/** A song of the backend's catalogue as the music lists make it, kept in the song table with this load state. */
	private SongEntity song(String id, int loadState) {
		JSONObject row = backend.books.book(id);
		SongEntity song = new SongEntity();
		song.setSongId(id);
		song.setSongName(row.optString("title"));
		// The catalogue gives the category as hex text, so "8" gives 8 and "10" gives 16.
		song.setSongCategory(Integer.parseInt(row.optString("category"), 16));
		song.setSongLoadUrl(row.optString("downloadUrl_r"));
		song.setLyricLoadUrl(row.optString("downloadUrl_w"));
		// Only a positive load state stores the song, under the path the app's file helper builds
		// from its name and category.
		if (loadState > 0) {
			song.setSongPath(MyFileUtils.creatMusicFile(app, song.getSongName(), song.getSongCategory()));
			song.setLoadState(loadState);
			DbHelper.getInstance(app).saveMusic(song);
		}
		return song;
	}

	/**
	 * The music service the app started, playing a downloaded song as the music lists ask it to (the song list
	 * handed to the player, then the play broadcast).
	 */
	private MusicService playing() {
		MusicService service = service(MusicService.class);
		SongEntity song = song("801", 0);
		// Category 8 is hard-coded, matching the path used in the start-up test.
		song.setSongPath(MyFileUtils.creatMusicFile(app, song.getSongName(), 8));
		try {
			FileOutputStream out = new FileOutputStream(song.getSongPath());
			// 64 bytes give a non-empty file for the player to open.
			out.write(new byte[64]);
			out.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();
		songs.add(song);
		MyMedioPlayer.getMusicPlayer().setSongInfoAll(songs);
		// The list is set on the player before `playMusic(0)`, which plays its first entry.
		new ServiceManage(app).playMusic(0);
		idle(100);
		return service;
	}

	/** The play/pause button of the music notification. */
	private void playPause() {
		// FLAG 1 is the extra this broadcast carries, as the notification's play/pause button
		// sends it.
		app.sendBroadcast(new Intent(MusicService.PAUSE_BROADCAST_NAME).putExtra("FLAG", 1));
		idle(100);
	}

	/** The service created as Android creates it, from the intent the app started it with. */
	private <T extends Service> T service(Class<T> type) {
		Intent intent;
		// Services of other types are skipped and consumed; the assertion fails once the queue is
		// empty without a match.
		do {
			intent = shadowOf(app).getNextStartedService();
			assertNotNull("started " + type.getSimpleName(), intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		// The service is created and handed its start intent with flags 0 and start id 1.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/** The phone's call state, and the broadcast Android sends on it. */
	private void phone(int state, String action) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(action));
		idle(100);
	}

	/** The last broadcast of this action the app sent. */
	private Intent lastBroadcast(String action) {
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// The shadow keeps broadcasts in sending order, so the last match is the most recent
			// one.
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		assertNotNull("broadcast " + action, last);
		return last;
	}

	/** The texts a notification's layout shows. */
	private List<String> views(RemoteViews rv) {
		// Applying the remote views inflates the layout into a `FrameLayout` parent so `texts` can
		// read its text views.
		return texts(rv.apply(app, new FrameLayout(app)));
	}

	/**
	 * Android's Geocoder names the place of a position; Robolectric's answers nothing unless told: the main screen's
	 * location client is given one that knows this place.
	 */
	private void geocoder(Activity main, String province, String city, String district) {
		Geocoder g = new Geocoder(app);
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		shadowOf(g).setFromLocation(Collections.singletonList(address));
		// The geocoder is swapped in by reflection on the main screen's `locationClient` field and
		// that object's `geocoder` field, so both field names must stay as they are.
		ReflectionHelpers.setField(ReflectionHelpers.getField(main, "locationClient"), "geocoder", g);
	}

	/** The broadcast the next alarm sends. */
	private Intent alarmTarget() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		// The alarm's pending intent holds the intent that is delivered when the alarm fires.
		return shadowOf(alarm.operation).getSavedIntent();
	}
}
