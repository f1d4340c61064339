package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norribex.buddhaheart.calendar.CalendarConfig;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.db.TaskRecordDBHelper;
import com.norribex.buddhaheart.entiy.BookEntity;
import com.norribex.buddhaheart.entiy.ReadSetEntiy;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.entiy.TaskRecordEntiy;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.fragment.LocaChunyueMusicFragment;
import com.norribex.buddhaheart.fragment.LocaShuqingMusicFragment;
import com.norribex.buddhaheart.fragment.MusicLocalFragment;
import com.norribex.buddhaheart.lrcview.LrcRow;
import com.norribex.buddhaheart.lrcview.LrcView;
import com.norribex.buddhaheart.lrcview.LrcViewUtils;
import com.norribex.buddhaheart.mediaplayer.MusicService;
import com.norribex.buddhaheart.mediaplayer.MyMedioPlayer;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.ptx.utils.MyUtils;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.ArticleApi;
import backend.PracticeApi;

/**
 * J26–J36: music (online list, search, play, delete, timed stop) and sutra books (shelf, online library, search,
 * read, copy, error report), then the checks and error paths they rest on and the lyric timing.
 */
public class MusicBookJobsTest extends AppHarness {
	private final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	/** The songs the host's media decoder has read, with their lengths. */
	private final Map<DataSource, MediaInfo> decoded = new HashMap<DataSource, MediaInfo>();

	/** The host's media decoder knows the songs the app downloaded (Robolectric's MediaPlayer needs to be told). */
	@Before
	public void mediaDecoder() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public MediaInfo get(DataSource source) {
				return decoded.get(source);
			}
		});
	}

	@Test
	public void j26BrowseAndDownloadOnlineMusic() {
		Activity music = musicScreen();
		click(music, R.id.ll_online_music);
		download(music, "抒情·莲花开");
		SongEntity song = DbHelper.getInstance(music).searchOneMusic("1001");
		assertEquals(2, song.getLoadState());
		assertEquals(new File(song.getSongPath()).length(), backend.books.book("1001").optLong("wordTotal"));
		assertTrue(new File(song.getLyricPath()).length() > 0);
		assertEquals(8, backend.books.book("1001").optInt("clicks"));
		click(music, R.id.ll_local_music);
		rowView(music, "抒情·莲花开", R.id.ll_left_part);
	}

	@Test
	public void j27SearchMusic() {
		Activity music = musicScreen();
		click(withText(music, "搜索"));
		Activity search = next(music);
		type(search, R.id.et_search_music_key, "观世音");
		click(search, R.id.tv_search_or_cancel);
		download(search, "佛号·南无观世音菩萨");
		assertEquals(2, DbHelper.getInstance(search).searchOneMusic("801").getLoadState());
		assertEquals(16, backend.books.book("801").optInt("clicks"));
	}

	@Test
	public void j28PlayMusic() {
		Activity music = playSong();
		TextView name = (TextView) find(music.getWindow().getDecorView(), "抒情·莲花开");
		assertEquals(Color.parseColor("#daa324"), name.getCurrentTextColor());
		assertEquals("1001", sp().getString("songID", null));
		assertEquals(10, sp().getInt("songCategory", 0));
		assertEquals(100, sp().getInt("musicListType", 0));
		// Three minutes of listening are a practice record (TR 600) with its reward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		waitForPractice("600", 180);
		click(music, R.id.ll_online_music);
		click(music, R.id.rl_miaoyin_music_online);
		download(music, "纯乐·清心");

		click(music, R.id.ll_playing_music);
		Activity player = next(music);
		assertEquals("抒情·莲花开", text(player, R.id.tv_title_music_player));
		assertEquals("00:04", text(player, R.id.tv_music_total_time));
		seek(player, 2500);
		assertEquals("00:02", text(player, R.id.tv_current_play_time));
		assertEquals("一叶一菩提", highlighted(view(player, R.id.lrcView)));
		seek(player, 1200);
		assertEquals("一花一世界", highlighted(view(player, R.id.lrcView)));

		click(player, R.id.iv_playing_music);
		assertTrue(!MyMedioPlayer.getMusicPlayer().isPlay());
		assertEquals(R.drawable.playing_music, image(player, R.id.iv_playing_music));
		int kept = sp().getInt("ptx_music_last_paly_progress", 0);
		assertTrue(kept + "", kept >= 1200 && kept < 1600);

		// Next from the player: the next song plays and the music notification names it.
		click(player, R.id.iv_next_music);
		idle(100);
		Service service = services.get(MusicService.class.getName()).get();
		assertTrue(texts(shadowOf(service).getLastForegroundNotification().contentView.apply(player,
				new FrameLayout(player))).contains("纯乐·清心"));
	}

	@Test
	public void j29DeleteDownloadedSongs() {
		Activity music = musicScreen();
		click(music, R.id.ll_online_music);
		download(music, "抒情·莲花开");
		SongEntity song = DbHelper.getInstance(music).searchOneMusic("1001");
		click(music, R.id.ll_local_music);
		click(music, R.id.rl_shuqing_music_local);
		click(rowView(music, "抒情·莲花开", R.id.ll_option_menu));
		clickInDialog("删除");
		sure("确定删除“抒情·莲花开”这首歌吗？");
		assertNull(DbHelper.getInstance(music).searchOneMusic("1001"));
		assertTrue(!new File(song.getSongPath()).exists() && !new File(song.getLyricPath()).exists());
		// Both lists that held it (its category's and all songs) show they are empty.
		withText(music, "您还没有下载抒情妙音，请点击下载");
		click(music, R.id.rl_all_music_local);
		withText(music, "您还没有下载任何妙音，请点击下载");
	}

	/** Downloads a lyric song and a pure-music song, then shows the local lists. */
	private void downloadTwoSongsAndShowLocal(Activity music) {
		click(music, R.id.ll_online_music);
		download(music, "抒情·莲花开");
		click(music, R.id.rl_miaoyin_music_online);
		download(music, "纯乐·清心");
		click(music, R.id.ll_local_music);
	}

	@Test
	public void deletingTheSongJustChosenInASecondListStopsIt() {
		Activity music = musicScreen();
		downloadTwoSongsAndShowLocal(music);
		click(music, R.id.rl_chunyue_music_local);
		click(inRow(find(localPage(music, LocaChunyueMusicFragment.class), "纯乐·清心"), R.id.ll_left_part));
		click(music, R.id.rl_shuqing_music_local);
		View shuqing = localPage(music, LocaShuqingMusicFragment.class);
		click(inRow(find(shuqing, "抒情·莲花开"), R.id.ll_left_part));
		assertTrue(MyMedioPlayer.getMusicPlayer().isPlay());
		click(inRow(find(shuqing, "抒情·莲花开"), R.id.ll_option_menu));
		clickInDialog("删除");
		sure("确定删除“抒情·莲花开”这首歌吗？");
		assertTrue(!MyMedioPlayer.getMusicPlayer().isPlay());
	}

	@Test
	public void aSongWhoseFileIsGonePlaysTheNextOne() {
		Activity music = musicScreen();
		downloadTwoSongsAndShowLocal(music);
		View row = rowView(music, "纯乐·清心", R.id.ll_left_part);
		// The file is removed from the card while its row is shown.
		String path = DbHelper.getInstance(music).searchOneMusic("901").getSongPath();
		assertTrue(new File(path).delete());
		decoded.remove(DataSource.toDataSource(path));
		click(row);
		assertTrue(MyMedioPlayer.getMusicPlayer().isPlay());
		assertEquals("1001", sp().getString("songID", null));
	}

	@Test
	public void j30SetATimerThatStopsMusic() {
		Activity music = playSong();
		click(music, R.id.ll_playing_music);
		Activity player = next(music);
		click(player, R.id.iv_timing_state);
		Activity timer = next(player);
		click(timer, R.id.iv_timing_stop);
		// The stop time is the one the picker starts at: this minute of the wall clock (the app reads it through
		// Calendar, which Robolectric does not fake), with a few seconds of it left when the alarm comes.
		while (Calendar.getInstance().get(Calendar.SECOND) > 54) {
			idle(500);
		}
		Calendar at = Calendar.getInstance();
		click(timer, R.id.rl_edit_time);
		clickInDialog("确定");
		String hm = at.get(Calendar.HOUR_OF_DAY) + String.format(":%02d", at.get(Calendar.MINUTE));
		assertEquals(hm, text(timer, R.id.tv_time_every_day));
		CalendarConfig config = new CalendarConfig(timer);
		assertEquals(hm, config.getConfig("timingStopTimeHour", ""));
		assertTrue(config.getConfig("isOpenTimingStop"));
		click(withText(timer, "返回"));
		returnResult(player, timer);
		assertEquals(R.drawable.music_time_stop_open_state, image(player, R.id.iv_timing_state));

		// The reminder alarm of that minute stops the music, once.
		aMinutePasses();
		assertTrue(!MyMedioPlayer.getMusicPlayer().isPlay());
		assertTrue(!config.getConfig("isOpenTimingStop"));
		assertEquals(R.drawable.playing_music, image(player, R.id.iv_playing_music));
		assertEquals(R.drawable.music_time_stop_close_state, image(player, R.id.iv_timing_state));
	}

	@Test
	public void j31KeepMySutraBookshelf() {
		// The shelf holds what the server keeps for the user (put there from another phone) and what this phone
		// downloaded.
		Activity shelf = shelfWith("101");
		cell(shelf, "阿弥陀佛圣号");
		assertNotNull(DbHelper.getInstance(shelf).searchOneBook("101"));
		click(withText(shelf, "在线书库"));
		Activity library = next(shelf);
		loadBook(library, "七佛通偈", "104");
		click(withText(library, "书架"));
		final Activity again = next(library);
		assertEquals(Arrays.asList("", "七佛通偈", "阿弥陀佛圣号"), shelfTitles(again));
		BookEntity book = DbHelper.getInstance(again).searchOneBook("104");

		clickRow(cell(again, "七佛通偈"));
		clickInDialog("删除");
		sure("确定删除七佛通偈这本书吗？");
		waitUntil("the book gone from the shelf", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DbHelper.getInstance(again).searchOneBook("104") == null;
			}
		});
		assertTrue(!new File(book.getBookPathRead()).exists() && !new File(book.getBookPathWrite()).exists());
		assertEquals(Arrays.asList("101"), backend.books.shelf(userId(again)));
		assertEquals(Arrays.asList("", "阿弥陀佛圣号"), shelfTitles(again));
	}

	@Test
	public void j32DownloadSutrasFromTheOnlineLibrary() {
		Activity library = library();
		loadBook(library, "心经首句", "102");
		assertEquals(22, backend.books.book("102").optInt("clicks"));
		click(withText(library, "书架"));
		assertEquals(Arrays.asList("", "心经首句"), shelfTitles(next(library)));
	}

	@Test
	public void j33SearchSutras() {
		Activity library = library();
		click(withText(library, "搜索"));
		Activity search = next(library);
		type(search, R.id.et_search_book_key, "七佛");
		click(search, R.id.tv_search_or_cancel_book);
		loadBook(search, "七佛通偈", "104");
	}

	@Test
	public void j34ReadASutra() {
		Activity shelf = shelfWith("101");
		Activity reader = openBook(shelf, "阿弥陀佛圣号", "读经");
		// Page by page to the end: the pages hold the whole text once, in order.
		List<List<String>> pages = new ArrayList<List<String>>();
		pages.add(page(reader));
		while (true) {
			turn(reader, true);
			if (ShadowToast.showedToast("已经是最后一页啦")) {
				break;
			}
			pages.add(page(reader));
			assertTrue(pages.size() < 40);
		}
		StringBuilder joined = new StringBuilder();
		for (List<String> page : pages) {
			for (String line : page) {
				joined.append(line);
			}
		}
		String text = read(DbHelper.getInstance(reader).searchOneBook("101").getBookPathRead());
		assertEquals(text.replace("\r", "").replace("\n", ""), joined.toString());
		assertTrue(texts(drawn(pageWidget(reader), null)).contains("100.0%"));
		turn(reader, false);
		List<String> kept = pages.get(pages.size() - 2);
		assertEquals(kept, page(reader));
		// Night mode and the biggest type, chosen on the settings panel, are kept (ReadSetEntiy).
		click(reader, R.id.fl_center_set_read_book);
		click(reader, R.id.ll_day_night_model);
		click(reader, R.id.ll_font_set);
		click(reader, R.id.tv_font_size_biggest_read_book);
		click(reader, R.id.fl_center_set_read_book);
		ReadSetEntiy set = DbHelper.getInstance(reader).getReadSetEntiy("huaienputixin");
		assertEquals(2, set.getMode());
		assertEquals(0, set.getFontPosition());

		// Three minutes of reading are a practice record (TR 500) with its reward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		waitForPractice("500", 180);
		// Leaving asks, commits the time and keeps the place: the book opens there again, in the bigger type (fewer
		// lines) on the night page.
		back(reader);
		sure("您本次已经读经3分钟啦，确定停止读经吗？");
		waitForToast("提交成功");
		assertTrue(reader.isFinishing());
		reader = openBook(shelf, "阿弥陀佛圣号", "读经");
		assertEquals(kept.get(0), page(reader).get(0));
		assertTrue(page(reader).size() < kept.size());
		assertEquals(Color.parseColor("#0a0c0f"), ((ColorDrawable) pageWidget(reader).getBackground()).getColor());
	}

	@Test
	public void j35CopyASutraCharacterByCharacter() {
		Activity shelf = shelfWith("102");
		Activity writer = openBook(shelf, "心经首句", "抄经");
		waitUntil("the copy page", pad(writer));
		assertTrue(text(writer, R.id.tv_current_page).startsWith("1/"));
		// The pad offers the text's characters in order; a hundred of them turn the page and commit (TR 501).
		StringBuilder copied = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			copied.append(copyNext(writer));
		}
		String text = read(DbHelper.getInstance(writer).searchOneBook("102").getBookPathWrite());
		assertEquals(text.substring(0, 100), copied.toString());
		assertEquals("本次抄经：100字", text(writer, R.id.tv_write_book_count_current));
		assertEquals("今日抄经：100字", text(writer, R.id.tv_write_book_count_today));
		assertEquals("累计抄经：100字", text(writer, R.id.tv_write_book_count_total));
		assertTrue(text(writer, R.id.tv_current_page).startsWith("2/"));
		waitForPractice("501", 0);
		assertEquals(100, last(backend.practice.records).endPostion);

		back(writer);
		sure("您本次已经抄经100字啦，确定停止抄经吗？");
		waitForToast("提交成功");
		assertTrue(writer.isFinishing());
		// Opened again, copying goes on where it stopped.
		writer = openBook(shelf, "心经首句", "抄经");
		waitUntil("the copy page", pad(writer));
		assertEquals("今日抄经：100字", text(writer, R.id.tv_write_book_count_today));
		assertEquals(text.substring(100, 101), copyNext(writer));
	}

	@Test
	public void j36ReportAnErrorInASutraText() throws IOException {
		Activity reader = openBook(shelfWith("101"), "阿弥陀佛圣号", "读经");
		click(reader, R.id.fl_center_set_read_book);
		click(reader, R.id.fl_error_recovery_readbook);
		Activity report = next(reader);
		assertEquals("阿弥陀佛圣号", text(report, R.id.error_name));
		String remarks = "错误文字：南无大势至菩\n正确文字：南无大势至菩萨";
		type(report, R.id.error_tv, remarks);
		// A photo of the page, chosen in the phone's gallery.
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "page.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		AdapterView<?> photos = view(report, R.id.error_group);
		click(photos.getChildAt(0).findViewById(R.id.item_grida_image));
		Activity picker = next(report);
		assertEquals(Intent.ACTION_CHOOSER, pick(picker, photo).getAction());
		returnResult(report, picker);
		assertEquals(2, photos.getCount());

		click(withText(report, "提交"));
		waitForToast("提交成功！");
		assertTrue(report.isFinishing());
		ArticleApi.Report rep = last(backend.articles.reports());
		assertEquals(4, rep.objectType);
		assertEquals("101", rep.objectID);
		assertEquals(remarks, rep.remarks);
		assertTrue(rep.groupAtt, rep.groupAtt.matches("http://\\S+\\.jpg"));
	}

	@Test
	public void searchesCheckTheirKeywordsAndTellWhenNothingIsFound() {
		Activity main = loggedIn();
		click(main, R.id.rl_tingyin);
		Activity music = next(main);
		click(withText(music, "搜索"));
		checkSearch(next(music), R.id.et_search_music_key, R.id.tv_search_or_cancel, "妙音");
		click(main, R.id.rl_readbook);
		Activity shelf = next(main);
		click(withText(shelf, "在线书库"));
		Activity library = next(shelf);
		click(withText(library, "搜索"));
		checkSearch(next(library), R.id.et_search_book_key, R.id.tv_search_or_cancel_book, "书籍");
	}

	@Test
	public void failedMusicDownloadsSayWhyAndLetTheNextOneStart() throws JSONException {
		// The song's file is gone from the server; the other song's server refuses the connection.
		backend.books.book("1001").put("downloadUrl_r", "http://files.example:9001/files/none.mp3");
		backend.books.book("601").put("downloadUrl_r", "http://127.0.0.1:1/none.mp3");
		Activity music = musicScreen();
		click(music, R.id.ll_online_music);
		click(rowView(music, "抒情·莲花开", R.id.ll_load_online_music));
		sure("您当前网络不是WiFi环境，确定下载“抒情·莲花开”吗？");
		click(music, R.id.rl_classical_music_online);
		View fanyin = rowView(music, "梵音·南无阿弥陀佛", R.id.ll_load_online_music);
		click(fanyin);
		waitForToast("已经有音乐正在下载啦，请稍后点击下载！");
		runStartedServices();
		waitForToast("下载资源文件未找到");

		click(fanyin);
		sure("您当前网络不是WiFi环境，确定下载“梵音·南无阿弥陀佛”吗？");
		runStartedServices();
		waitForToast("梵音·南无阿弥陀佛下载失败！");
		assertNull(DbHelper.getInstance(music).searchOneMusic("601"));
		assertEquals(0, DbHelper.getInstance(music).getAllMusic().size());
		click(music, R.id.ll_local_music);
		withText(music, "您还没有下载任何妙音，请点击下载");
	}

	@Test
	public void bookCallsAnsweredWithAnErrorAreShown() {
		Activity library = library();
		View load = rowView(library, "阿弥陀佛圣号", R.id.ll_load_online_book);
		// Put on the server shelf from another phone meanwhile (-2): nothing is downloaded.
		Map<String, String> p = session(library);
		p.put("objectID", "101");
		p.put("objectType", "1");
		assertEquals(0, call("ptxAddCollect.do", p).optInt("result"));
		click(load);
		waitForToast("已经添加！");
		assertNull(DbHelper.getInstance(library).searchOneBook("101"));
		// Logged in on another phone since (-9): the user is asked to log in again.
		logInElsewhere("13800000001", "secret1");
		click(rowView(library, "七佛通偈", R.id.ll_load_online_book));
		dialogView("您的账号在别的地方登录了");
		assertNull(DbHelper.getInstance(library).searchOneBook("104"));
	}

	@Test
	public void readingOfflineKeepsThePracticeRecordOnThePhone() {
		Activity reader = openBook(shelfWith("101"), "阿弥陀佛圣号", "读经");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		back(reader);
		sure("您本次已经读经5秒啦，确定停止读经吗？");
		dialogView("离线数据将缓存到本地，连线后会自动同步。");
		clickInDialog("离开");
		assertTrue(reader.isFinishing());
		List<TaskRecordEntiy> kept = TaskRecordDBHelper.getInstance_2(reader).getAllTaskRecord(String.valueOf(userId(reader)));
		assertEquals(1, kept.size());
		assertEquals("500", kept.get(0).taskCode);
		assertEquals("101", kept.get(0).bookID);
		assertEquals(5, kept.get(0).beginPostion);
	}

	/**
	 * Lyrics as the player screen takes them (LrcViewUtils.getLrcRows of the downloaded file, LrcView.seekTo the
	 * play time): a GBK file, lines out of order, two times on one line, tags that are no times.
	 */
	@Test
	public void lyricLinesFollowThePlayTime() throws IOException {
		File lrc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.lrc");
		Files.write(lrc.toPath(), ("[ti:莲花开]\r\n[00:03.5][00:01]一花一世界\r\n[offset:500]\r\n[00:02.25]一叶一菩提\r\n"
				+ "[01:00.100]南无阿弥陀佛\r\n").getBytes("GBK"));
		List<LrcRow> rows = LrcViewUtils.getLrcRows(lrc.getPath());
		assertEquals(4, rows.size());
		LrcView view = new LrcView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 200);
		view.setLrcRows(rows);
		int[] at = { 1000, 2249, 2250, 3499, 3500, 60099, 60100 };
		String[] shown = { "一花一世界", "一花一世界", "一叶一菩提", "一叶一菩提", "一花一世界", "一花一世界", "南无阿弥陀佛" };
		for (int i = 0; i < at.length; i++) {
			view.seekTo(at[i], true, false);
			assertEquals(at[i] + " ms", shown[i], highlighted(view));
		}
	}

	// ---- the way to the screens

	/** The main screen of a new logged-in user, its services running, then its music screen (rl_tingyin). */
	private Activity musicScreen() {
		Activity main = loggedIn();
		runStartedServices();
		click(main, R.id.rl_tingyin);
		return next(main);
	}

	/** Downloads a song and plays it from the local list: answers the music screen. */
	private Activity playSong() {
		Activity music = musicScreen();
		click(music, R.id.ll_online_music);
		download(music, "抒情·莲花开");
		click(music, R.id.ll_local_music);
		click(rowView(music, "抒情·莲花开", R.id.ll_left_part));
		assertTrue(MyMedioPlayer.getMusicPlayer().isPlay());
		return music;
	}

	/**
	 * Downloads the song of this row of an online list: the load button, the mobile-network question, the download
	 * service; then the host's media decoder knows the files (32 kbit/s: 4 bytes a millisecond).
	 */
	private void download(Activity a, String title) {
		click(rowView(a, title, R.id.ll_load_online_music));
		sure("您当前网络不是WiFi环境，确定下载“" + title + "”吗？");
		runStartedServices();
		waitForToast(title + "下载完成");
		final List<SongEntity> songs = DbHelper.getInstance(a).getAllMusic();
		// Each lyric comes in its own download, which may end after the song's.
		waitUntil("the lyric files", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (SongEntity song : songs) {
					if (new File(song.getLyricPath()).length() == 0) {
						return false;
					}
				}
				return true;
			}
		});
		for (SongEntity song : songs) {
			int ms = (int) (new File(song.getSongPath()).length() / 4);
			decoded.put(DataSource.toDataSource(song.getSongPath()), new MediaInfo(ms, 0));
		}
	}

	/** A new logged-in user's online sutra library (main screen, shelf, 在线书库). */
	private Activity library() {
		Activity main = loggedIn();
		click(main, R.id.rl_readbook);
		Activity shelf = next(main);
		click(withText(shelf, "在线书库"));
		return next(shelf);
	}

	/** A new logged-in user whose server shelf holds this book (put there from another phone): the shelf screen. */
	private Activity shelfWith(String bookId) {
		Activity main = loggedIn();
		Map<String, String> p = session(main);
		p.put("objectID", bookId);
		p.put("objectType", "1");
		assertEquals(0, call("ptxAddCollect.do", p).optInt("result"));
		click(main, R.id.rl_readbook);
		return next(main);
	}

	/** Taps the book on the shelf and this option of its dialog (读经/抄经): the screen it opens, after any download. */
	private Activity openBook(Activity shelf, String title, String option) {
		clickRow(cell(shelf, title));
		clickInDialog(option);
		return next(shelf);
	}

	/**
	 * Taps the download button of this book's row: the book goes on the user's server shelf, the files its use
	 * needs (read, copy or both) are downloaded into a DbHelper book, and the row shows it downloaded.
	 */
	private void loadBook(final Activity a, String title, final String bookId) {
		final TextView state = (TextView) rowView(a, title, R.id.tv_load_online_book);
		click((View) state.getParent());
		waitUntil("book " + bookId + " downloaded", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				BookEntity b = DbHelper.getInstance(a).searchOneBook(bookId);
				return b != null && MyFileUtils.bookReadExist(b) == !"W".equals(b.getUseType())
						&& MyFileUtils.bookWriteExist(b) == !"R".equals(b.getUseType()) && state.getBackground() != null
						&& shadowOf(state.getBackground()).getCreatedFromResId() == R.drawable.has_download;
			}
		});
		assertTrue(backend.books.shelf(userId(a)).contains(bookId));
	}

	private void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	// ---- what the screens show

	/** Waits for a list row showing this text (scrolling the screen's lists to it) and answers its view with this id. */
	private View rowView(final Activity a, final String text, int id) {
		final View[] found = new View[1];
		waitUntil("a row " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found[0] = scrollTo(a.getWindow().getDecorView(), text);
				return found[0] != null;
			}
		});
		return inRow(found[0], id);
	}

	/** The view of this page of the music screen's downloaded songs. */
	private View localPage(Activity music, Class<?> page) {
		for (Fragment f : ((FragmentActivity) music).getSupportFragmentManager().getFragments()) {
			if (f instanceof MusicLocalFragment) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (page.isInstance(c)) {
						return c.getView();
					}
				}
			}
		}
		return null;
	}

	/** The view showing this text, scrolling the visible lists row by row as a user does until one shows it. */
	private View scrollTo(View root, String text) {
		View v = find(root, text);
		if (v != null || !(root instanceof ViewGroup) || root.getVisibility() != View.VISIBLE) {
			return v;
		}
		if (root instanceof AbsListView) {
			AbsListView list = (AbsListView) root;
			for (int i = 0; i < list.getCount() && v == null; i++) {
				list.setSelection(i);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				v = find(list, text);
			}
			return v;
		}
		ViewGroup g = (ViewGroup) root;
		for (int i = 0; i < g.getChildCount() && v == null; i++) {
			v = scrollTo(g.getChildAt(i), text);
		}
		return v;
	}

	/** The titles on the bookshelf grid once it has loaded (its first cell is the empty one to the library). */
	private List<String> shelfTitles(Activity shelf) {
		final AdapterView<?> grid = view(shelf, R.id.gv_book_book_shelf);
		waitUntil("the shelf", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getChildCount() > 0 && grid.getChildCount() == grid.getCount();
			}
		});
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			out.add(join(texts(drawn(grid.getChildAt(i), null))));
		}
		return out;
	}

	/** Waits for the bookshelf cell showing this title (a book spine draws its title a character at a time). */
	private View cell(Activity shelf, final String title) {
		final AdapterView<?> grid = view(shelf, R.id.gv_book_book_shelf);
		final View[] found = new View[1];
		waitUntil("a shelf cell " + title, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (int i = 0; i < grid.getChildCount(); i++) {
					if (title.equals(join(texts(drawn(grid.getChildAt(i), null))))) {
						found[0] = grid.getChildAt(i);
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The reading screen's page view. */
	private View pageWidget(Activity reader) {
		return ((ViewGroup) view(reader, R.id.rl_read_book_main)).getChildAt(0);
	}

	/** Taps the right (next) or left (previous) half of the page and lets the turn play to its end. */
	private void turn(Activity reader, boolean forward) {
		View v = pageWidget(reader);
		float x = v.getWidth() * (forward ? 0.8f : 0.2f);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
		// The screen's frames, each drawing the window (which moves the page's animation on).
		View root = reader.getWindow().getDecorView();
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** The lines of the page shown: those its text view lays out (not the book name, time and percent). */
	private List<String> page(Activity reader) {
		List<String> out = new ArrayList<String>();
		for (String[] t : drawn(pageWidget(reader), null)) {
			if (t[1] != null) {
				out.add(t[0]);
			}
		}
		return out;
	}

	/** The lyric line a lyric view draws in its highlight colour. */
	private static String highlighted(View lrc) {
		List<String> t = texts(drawn(lrc, Color.parseColor("#ffd37a")));
		return t.isEmpty() ? null : t.get(0);
	}

	/**
	 * The texts a view draws, in order (only those of this paint colour unless null), each with a second element
	 * that is not null for lines a text view laid out (drawn from a character sequence, not a plain string).
	 */
	private static List<String[]> drawn(View v, final Integer colour) {
		final List<String[]> out = new ArrayList<String[]>();
		v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				add(text, null, paint);
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				add(text.subSequence(start, end).toString(), "", paint);
			}

			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				add(new String(text, index, count), "", paint);
			}

			private void add(String text, String laidOut, Paint paint) {
				if (colour == null || paint.getColor() == colour) {
					out.add(new String[] { text, laidOut });
				}
			}
		});
		return out;
	}

	private static List<String> texts(List<String[]> drawn) {
		List<String> out = new ArrayList<String>();
		for (String[] t : drawn) {
			out.add(t[0]);
		}
		return out;
	}

	private static String join(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			sb.append(p);
		}
		return sb.toString();
	}

	/** The drawable resource an image view shows. */
	private int image(Activity a, int id) {
		return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
	}

	/** Drags the player's seek bar to this time (ms), as a finger does; the screen follows at its next update. */
	private void seek(Activity player, int ms) {
		ReflectionHelpers.callInstanceMethod(view(player, R.id.seekbar_music_play), "setProgressInternal",
				ClassParameter.from(int.class, ms), ClassParameter.from(boolean.class, true),
				ClassParameter.from(boolean.class, false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Whether the copy pad offers a character. */
	private Callable<Boolean> pad(final Activity writer) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return offered(writer) != null;
			}
		};
	}

	/** The pad's tile showing the character to copy next (the other three show none), or null. */
	private TextView offered(Activity writer) {
		int[] tiles = { R.id.tv1_tableinput_view, R.id.tv2_tableinput_view, R.id.tv3_tableinput_view,
				R.id.tv4_tableinput_view };
		for (int id : tiles) {
			TextView tv = view(writer, id);
			if (tv.getText().length() > 0) {
				return tv;
			}
		}
		return null;
	}

	/** Taps the pad's tile offering the next character: answers that character. */
	private String copyNext(Activity writer) {
		TextView tv = offered(writer);
		String c = String.valueOf(tv.getText());
		click((View) tv.getParent());
		return c;
	}

	/** An empty and a too long keyword are refused on the spot; a keyword nothing matches says so. */
	private void checkSearch(Activity search, int field, int button, String what) {
		click(search, button);
		waitForToast("输入关键词");
		type(search, field, "南无阿弥陀佛南无观世音");
		click(search, button);
		waitForToast("输入关键词10个以内");
		type(search, field, "地藏");
		click(search, button);
		waitForText(search, "没有找到与“地藏”相关的" + what + "\n您可以更换或简化关键词重新搜索");
	}

	// ---- dialogs, toasts, the host and the backend

	/** Taps the sure button of the NormalDialog asking this question. */
	private void sure(String question) {
		clickInDialog(question, R.id.bt_sure_normal_dialog);
	}

	/** Waits for the practice record of this task and amount, and the toast of the practice value it gave. */
	private void waitForPractice(final String taskCode, long amount) {
		waitUntil("practice " + taskCode, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.practice.credits.size() > 0;
			}
		});
		waitForViewToast("修行值", "+" + last(backend.practice.credits).integral);
		PracticeApi.Record rec = last(backend.practice.records);
		assertEquals(taskCode, rec.taskCode);
		assertEquals(amount, rec.beginPostion);
	}

	/**
	 * What Android does with the services the app started: creates each one once and hands it every intent sent to
	 * it.
	 */
	@SuppressWarnings("unchecked")
	private void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<?> s = services.get(name);
			if (s == null) {
				try {
					s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				services.put(name, s);
			}
			s.withIntent(intent).startCommand(0, 1);
		}
	}

	/** A minute passes on the phone's clock; the alarms due go off. */
	private void aMinutePasses() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(alarms.getScheduledAlarms())) {
			if (a.triggerAtTime <= SystemClock.elapsedRealtime()) {
				alarms.fireAlarm(a);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A text file the app downloaded, without its BOM. */
	private static String read(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").replace("\uFEFF", "");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The logged-in user's session keys, as the app sends them. */
	private static Map<String, String> session(Activity a) {
		User u = MyUtils.getUser(a);
		Map<String, String> p = new HashMap<String, String>();
		p.put("norribexID", u.getNorribexID());
		p.put("secretKey", u.getSecretKey());
		p.put("userLoginID", MyUtils.getUserLoginID(a));
		return p;
	}

	private static long userId(Activity a) {
		return Long.parseLong(MyUtils.getUser(a).getNorribexID());
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
