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
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Account;

import com.norribex.buddhaheart.calendar.DateReceiver;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.db.UserDBHelper;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.mediaplayer.MusicService;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.mediaplayer.ServiceManage;
import com.norribex.buddhaheart.service.DownloadFileService;
import com.norribex.buddhaheart.service.MyJobService;
import com.norribex.buddhaheart.temp.LiveActivity;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.foyue.application.AppConfig;
import com.norribex.ptx.im.utils.RongCloudEvent;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

/**
 * N01–N15, the jobs that run without a screen of their own: services, receivers, alarms, the BLE library and the
 * in-app broadcasts, each started as Android or the app starts it.
 */
public class BackgroundJobsTest extends AppHarness {
	private final Application app = RuntimeEnvironment.getApplication();
	private Account me;

	/** The app's process-wide player and its commit switch start afresh, as in a new process. */
	@Before
	public void freshPlayer() {
		MyMedioPlayer.myMedioPlayer = null;
		MusicService.isStopCommit = true;
	}

	@Test
	public void n01AppStartUp() throws Exception {
		assertEquals(1, sp().getInt("putiheartLunchCount", 0));
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(RongIM.getInstance());
		assertNotNull(RongCloudEvent.getInstance());
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(DateReceiver.class.getName(), alarmTarget().getComponent().getClassName());

		// Started again after its data was cleared, music files left from before (and no database) are removed.
		File song = new File(MyFileUtils.creatMusicFile(app, "大悲咒", 8));
		new FileOutputStream(song).close();
		sp().edit().putInt("putiheartLunchCount", 0).commit();
		app.onCreate();
		assertFalse(song.exists());
		assertEquals(1, sp().getInt("putiheartLunchCount", 0));
	}

	@Test
	public void n02KeepAlive() {
		Activity main = loggedIn();
		JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		JobInfo job = js.getPendingJob(1);
		assertEquals(MyJobService.class.getName(), job.getService().getClassName());
		assertTrue(job.isRequireCharging());
		while (shadowOf(app).getNextStartedService() != null) {
		}
		Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Activity live = next(main);
		assertEquals(LiveActivity.class, live.getClass());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(100);
		assertTrue(live.isFinishing());
	}

	@Test
	public void n03MainScreenRefresh() {
		Account a = account("13800000001", "secret1");
		a.nickName = "明心";
		a.ctrlParameter = "YYYNYNYYYY";
		song("801", 1);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.16);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);
		Activity main = logIn("13800000001", "secret1");
		waitText(main, R.id.tv_nickname_main_page, "明心");
		assertEquals("50", text(main, R.id.tv_praymoney_num_main));
		assertTrue(sp().getBoolean("isOpenWisdomBeads", false));
		assertEquals("明心", UserDBHelper.getInstance_2(app).getUserEntiy(String.valueOf(me.id)).getNickName());
		assertNotNull(app.getSharedPreferences("tpush_stand_in", 0).getString("token", null));
		assertNull(DbHelper.getInstance(app).searchOneMusic("801"));

		a.prayMoney = 99;
		geocoder(main, "浙江省", "杭州市", "西湖区");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitText(main, R.id.tv_praymoney_num_main, "99");
		waitUntil("the position on the backend", new Callable<Boolean>() {
			public Boolean call() {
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
		assertTrue(views(n.contentView).contains("佛号·南无观世音菩萨"));
		assertEquals(AppConfig.getMainActivityClass().getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		waitUntil("180 s of music on the backend", new Callable<Boolean>() {
			public Boolean call() {
				return backend.practice.taskQty(me.id, "600", true) == 180;
			}
		});
		Intent pause = new Intent(MusicService.PAUSE_BROADCAST_NAME);
		pause.putExtra("FLAG", 1);
		app.sendBroadcast(pause);
		idle(100);
		assertFalse(MyMedioPlayer.getMusicPlayer().isPlay());
	}

	@Test
	public void n05MusicDownload() {
		loggedIn();
		SongEntity song = song("801", 0);
		DownLoadUtils.downLoadMusic(app, song);
		service(DownloadFileService.class);
		waitForToast("佛号·南无观世音菩萨下载完成");
		SongEntity row = DbHelper.getInstance(app).searchOneMusic("801");
		assertEquals(2, row.getLoadState());
		assertTrue(new File(row.getSongPath()).length() > 0);
		assertTrue(new File(row.getLyricPath()).isFile());
		assertEquals(3, lastBroadcast("intent.action.update_song_download_state").getIntExtra("loadState", 0));
	}

	@Test
	public void n12PhoneState() {
		loggedIn();
		playing();
		ShadowMediaPlayer player = shadowOf(MyMedioPlayer.getMusicPlayer().getmMediaPlayer());
		phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertEquals(0f, player.getLeftVolume(), 0f);
		phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		assertEquals(0.5f, player.getLeftVolume(), 0f);
		phone(TelephonyManager.CALL_STATE_OFFHOOK, Intent.ACTION_NEW_OUTGOING_CALL);
		assertEquals(0f, player.getRightVolume(), 0f);
	}

	/** The account of this mobile (made if new), read as "me" by the tests. */
	private Account account(String mobile, String pwd) {
		me = backend.users.get(Long.parseLong(signUp(mobile, pwd)));
		return me;
	}

	@Override
	protected Activity loggedIn() {
		account("13800000001", "secret1");
		return logIn("13800000001", "secret1");
	}

	/** A song of the backend's catalogue as the music lists make it, kept in the song table with this load state. */
	private SongEntity song(String id, int loadState) {
		JSONObject row = backend.books.book(id);
		SongEntity song = new SongEntity();
		song.setSongId(id);
		song.setSongName(row.optString("title"));
		song.setSongCategory(Integer.parseInt(row.optString("category"), 16));
		song.setSongLoadUrl(row.optString("downloadUrl_r"));
		song.setLyricLoadUrl(row.optString("downloadUrl_w"));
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
		song.setSongPath(MyFileUtils.creatMusicFile(app, song.getSongName(), 8));
		try {
			FileOutputStream out = new FileOutputStream(song.getSongPath());
			out.write(new byte[64]);
			out.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ArrayList<SongEntity> songs = new ArrayList<SongEntity>();
		songs.add(song);
		MyMedioPlayer.getMusicPlayer().setSongInfoAll(songs);
		new ServiceManage(app).playMusic(0);
		idle(100);
		return service;
	}

	/** The service created as Android creates it, from the intent the app started it with. */
	private <T extends Service> T service(Class<T> type) {
		Intent intent;
		do {
			intent = shadowOf(app).getNextStartedService();
			assertNotNull("started " + type.getSimpleName(), intent);
		} while (!type.getName().equals(intent.getComponent().getClassName()));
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
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		assertNotNull("broadcast " + action, last);
		return last;
	}

	/** The texts a notification's layout shows. */
	private List<String> views(RemoteViews rv) {
		return texts(rv.apply(app, new FrameLayout(app)));
	}

	private void waitText(final Activity a, final int id, final String text) {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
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
		ReflectionHelpers.setField(ReflectionHelpers.getField(main, "locationClient"), "geocoder", g);
	}

	private SharedPreferences sp() {
		return new SharedConfig(app).GetConfig();
	}

	/** The broadcast the next alarm sends. */
	private Intent alarmTarget() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		return shadowOf(alarm.operation).getSavedIntent();
	}
}
