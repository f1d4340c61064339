/*
 * Robolectric tests that drive the app's meditation, daily lesson, calendar, sign-in, ranking,
 * merit and payment screens against an in-process backend, checking both on-screen text and the
 * backend's stored state. Each test first calls main(), which creates and logs in a fresh account
 * and stores its id in myId, which me() then reads. Data is seeded by posting practice records and
 * follows straight to backend endpoints through record, practice and goodWork. Timed screens are
 * driven by advancing the main looper's clock. Error paths replace the account's secretKey with
 * "elsewhere" to simulate a lost session, then restore it.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.norribex.buddhaheart.calendar.CalendarViewCell;
import com.norribex.buddhaheart.calendar.MyCalendarView;
import com.norribex.ptx.utils.SPUtils;

import backend.Account;

/** Meditation, daily lessons, calendar, sign-in, ranks, merits and prayer coins (J22–J25, J75–J81). */
public class PracticeJobsTest extends AppHarness {
	/**
	 * Set only by main(), so every test must call main() before me() or any helper that posts as
	 * this account.
	 */
	private String myId;

	@Test
	public void j22MeditateWithATimer() {
		Activity main = main();
		click(main, R.id.rl_chanxiu);
		final Activity med = next(main);
		// The click is repeated inside the wait, so the scene dialog is reopened until it shows
		// its list view.
		waitUntil("the scenes", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				click(med, R.id.ll_scene);
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.lv_meditation_bg_dialog) != null;
			}
		});
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_meditation_bg_dialog)).performItemClick(null, 2, 2);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_meditation_bg_dialog));
		assertEquals("http://img.example/meditation/bg3.jpg", sp().getString("default_meditation_bg", ""));
		click(med, R.id.ll_timing_meditation);
		View d = dialogWith("限时");
		click(d.findViewById(R.id.ll_limit_time));
		((TextView) d.findViewById(R.id.et_input_meditation_time)).setText("6");
		click(d.findViewById(R.id.tv_sure_meditation_time_dialog));
		// 300 seconds brings the 6-minute session to 5:00; tick then absorbs any late timer ticks
		// before the practice-value toast is awaited.
		clock(300);
		tick(med, "00:05:00");
		waitForViewToast("修行值");
		clock(60);
		tick(med, "00:06:00");
		String end = texts(dialogWith("写感悟")).toString();
		assertTrue(end, end.contains("本次坐禅6分钟，获得1修行值。"));
		// 6 minutes are stored as 6 × 60 = 360 seconds under task code 700.
		assertEquals(360, backend.practice.taskQty(me().id, "700", true));
		assertEquals(11, me().totalIntegral);
	}

	@Test
	public void j23ReadMyMeditationRecordAndTheGuides() {
		Activity main = main();
		// Two 600-second sessions give the expected row: 2 sessions and 1200 / 60 = 20 minutes,
		// with a day count of 1 because both fall on the same day.
		practice("700", 600);
		practice("700", 600);
		click(main, R.id.rl_chanxiu);
		Activity med = next(main);
		click(withText(med, "更多"));
		click(find(dialogWith("坐禅记录"), "坐禅记录"));
		Activity note = next(med);
		assertEquals("[" + backend.practice.records.get(0).day + ", 2, 20分钟]",
				texts(row(note, R.id.content_view_medition_note, 0)).toString());
		waitForText(note, R.id.tv_meditationDateQty, "1");
		assertEquals("20", text(note, R.id.tv_meditationTimeLen));
		click(withText(med, "更多"));
		click(find(dialogWith("为何坐禅"), "为何坐禅"));
		assertTrue(text(next(med), R.id.tv_meditation_reason).contains("坐禅"));
	}

	@Test
	public void j24DoTheDailyLessonsAndClaimTheReward() {
		Activity main = main();
		click(main, R.id.ll_everyday_lesson);
		Activity lessons = next(main);
		waitForText(lessons, R.id.tv_today_finish_lesson_count, "0/6");
		// Row index 4 is the fifth lesson, the meditation one.
		View meditation = row(lessons, R.id.lv_lesson, 4);
		assertEquals("禅修10分钟|静坐禅修", text(meditation, R.id.tv_require_every_lesson_items) + "|"
				+ text(meditation, R.id.tv_meaning_every_lesson_items));
		click(find(meditation, "前往"));
		assertEquals("com.norribex.buddhaheart.activity.NewMeditationActivity",
				shadowOf(lessons).getNextStartedActivity().getComponent().getClassName());
		// Five lessons plus 108 beads under code 800 complete all six, so the counter reads 6/6.
		fiveLessons();
		practice("800", 108);
		int before = me().totalIntegral;
		click(main, R.id.ll_everyday_lesson);
		lessons = next(main);
		waitForText(lessons, R.id.tv_today_finish_lesson_count, "6/6");
		click(lessons, R.id.bt_get_reward);
		waitForViewToast("+60");
		assertEquals("已经领取", text(lessons, R.id.bt_get_reward));
		assertEquals(before + 70, me().totalIntegral);
	}

	@Test
	public void j25UseTheBuddhistCalendarAndSetReminders() {
		Activity main = main();
		Activity cal = drawer(main, 4);
		// Android's ViewFlipper shows the page added at index 0 (the displayed index wraps to it); Robolectric's
		// shadow leaves the index past the end and the page hidden.
		((ViewFlipper) view(cal, R.id.viewflipper)).setDisplayedChild(0);
		click(cal, R.id.tv_time_calendar);
		View picker = dialogWith("选择时间");
		// pickers collects the wheels depth-first, so index 0 is the year wheel and index 1 the
		// month wheel.
		List<NumberPicker> wheels = pickers(picker, new ArrayList<NumberPicker>());
		wheels.get(0).setValue(2024);
		wheels.get(1).setValue(5);
		click(find(picker, "确定"));
		assertEquals("2024年5月", text(cal, R.id.tv_time_calendar));
		tap(cal, 2024, 5, 15);
		assertEquals("[15, 农历四月初八\n释迦牟尼佛圣诞, 确定]", texts(dialogWith("农历四月初八")).toString());
		click(cal, R.id.iv_foday_wake);
		click(cal, R.id.rl_morning_lesson);
		View time = dialogWith("选择时间");
		wheels = pickers(time, new ArrayList<NumberPicker>());
		wheels.get(0).setValue(7);
		wheels.get(1).setValue(30);
		click(find(time, "确定"));
		assertEquals("7：30", text(cal, R.id.tv_time_morning_lesson));
		SharedPreferences sp = SPUtils.getShared(cal);
		// Reminder preferences are stored under keys suffixed with the account id, so each account
		// keeps its own settings.
		assertTrue(sp.getBoolean("isFoDay_" + myId, false));
		assertEquals("7：30", sp.getString("morningLessonTime_" + myId, ""));
	}

	@Test
	public void j75SignInDaily() {
		Activity main = main();
		click(main, R.id.ll_sign_style2);
		waitForToast("签到成功，获得20祈福币，5修行值");
		assertEquals("已签到", text(main, R.id.tv_sign_state));
		// A fresh account holds 50 coins (see j81), so 50 + 20 = 70.
		assertEquals(70, me().prayMoney);
	}

	@Test
	public void j81BuyPrayerCoins() {
		Activity main = main();
		Activity pay = drawer(main, 0);
		// Waits for the three package rows before any is selected.
		ListView list = rows(pay, R.id.lv_package_pay, 3);
		assertEquals("当前祈福币：50", text(pay, R.id.tv_pray_money_pay));
		list.performItemClick(null, 1, 1);
		click(pay, R.id.tv_sure_pay);
		// The payment fails, yet one unpaid order is still recorded, the balance stays at 50 and
		// the pay screen stays open.
		dialogWith("很遗憾,支付失败!");
		assertEquals("50", text(main, R.id.tv_praymoney_num_main));
		assertEquals(1, backend.messages.orders(me().id).size());
		assertTrue(!backend.messages.orders(me().id).get(0).paid);
		assertEquals(50, me().prayMoney);
		assertTrue(!pay.isFinishing());
	}

	@Test
	public void j76SeeThePracticeValueRankingAndTodaysDetail() {
		Activity main = main();
		// Three other accounts post practice, and this account posts 300 seconds of meditation, so
		// its position is asserted as 4.
		record(other("慧明"), "800", "2", "0", 300);
		record(other("慧净"), "700", "2", "0", 1200);
		record(other("慧心"), "500", "2", "0", 600);
		practice("700", 300);
		final Activity rank = drawer(main, 3);
		waitForText(rank, R.id.tv_rank_position_ranking, "4");
		assertEquals("10", text(rank, R.id.tv_nick_name_rank));
		waitUntil("the top three", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(view(rank, R.id.riv_first_rank)).contains("慧明");
			}
		});
		assertTrue(texts(row(rank, R.id.content_view_rank, 0)).contains("静心"));
		click(rank, R.id.ll_rank_position);
		Activity detail = next(rank);
		// 300 seconds of meditation show as 5 minutes earning 5 practice value.
		assertEquals("[禅定5分钟，获得, 5, 修行值（佛缘5）]", texts(row(detail, R.id.personal_list, 0)).toString());
		waitForText(detail, R.id.personal_lower_ranking, "3");
		assertEquals("15", text(detail, R.id.personal_lower_value));
	}

	@Test
	public void j77SeeReadingCopyingAndBeadsRanks() {
		Activity main = main();
		// Each of the 11 others reads for 600 + i seconds, more than this account's 300, which
		// puts it 12th; its row is therefore index 11.
		for (int i = 0; i < 11; i++) {
			record(other("同修" + i), "500", "2", "0", 600 + i);
		}
		practice("500", 300);
		click(main, R.id.rl_readbook);
		Activity shelf = next(main);
		click(withText(shelf, "排行"));
		click(find(dialogWith("读经总排行"), "读经总排行"));
		Activity rank = next(shelf);
		waitForText(rank, R.id.tv_rank_position_ranking, "12");
		click(rank, R.id.ll_rank_position);
		Activity position = next(rank);
		assertTrue(texts(row(position, R.id.list_view_ranking, 11)).contains("静心"));
	}

	@Test
	public void j78ViewMyMeritMembership() {
		Activity main = main();
		// This account follows one user and makes one z06 share, and the tabs then show 0, 1 and 1
		// for the three merit kinds.
		goodWork(me(), other("慧明"));
		call("ptxAddPtxShareEx.do", map("taskCode", "z06", "accepter", "", "contents", "", "norribexID", myId,
				"shareChannel", "1"));
		click(main, R.id.ll_member_merit);
		Activity merits = next(main);
		waitForText(merits, R.id.meritsTitle, "供灯功德");
		assertEquals("0", text(merits, R.id.meritsValue));
		click(merits, R.id.meritsMenu2);
		assertEquals("推广功德", text(merits, R.id.meritsTitle));
		assertEquals("1", text(merits, R.id.meritsValue));
		click(merits, R.id.meritsMenu3);
		assertEquals("弘法功德", text(merits, R.id.meritsTitle));
		assertEquals("1", text(merits, R.id.meritsValue));
		click(merits, R.id.meritsMenu2);
		// Returning to the promotion tab before tapping the lighting button is what makes it open
		// the QR code screen.
		click(merits, R.id.myLighting);
		assertEquals("com.norribex.buddhaheart.temp.QRCodeActivity",
				shadowOf(merits).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j79BrowseTheMeritList() {
		Activity main = main();
		goodWork(me(), other("慧明"));
		// Each of 11 others follows this account twice, and this account follows one user, giving
		// the asserted order 12 with 同修0 in the first row.
		for (int i = 0; i < 11; i++) {
			Account a = other("同修" + i);
			goodWork(a, me());
			goodWork(a, me());
		}
		click(main, R.id.ll_member_merit);
		Activity merits = next(main);
		click(withText(merits, "修心路"));
		Activity list = next(merits);
		waitForText(list, R.id.merits_list_my_userorder, "12");
		assertTrue(texts(row(list, R.id.listView_merits_list, 0)).contains("同修0"));
		click(list, R.id.merits_list_oneself);
		Activity mine = next(list);
		assertTrue(texts(row(mine, R.id.merits_listView, 11)).contains("静心"));
	}

	@Test
	public void j80ViewMyPracticeRecordAndDedicateTheMerit() {
		Activity main = main();
		practice("700", 600);
		click(main, R.id.ll_xiuxinglu);
		View record = dialogWith("今日已完成：");
		waitForText(record, R.id.tv_meditation_time_merit_list_dialog, "10");
		click(record.findViewById(R.id.iv_merit_list_type));
		waitForText(record, R.id.tv_practice_value_merit_dialog, "15");
		assertEquals("1", text(record, R.id.tv_practice_day_merit_dialog));
		// WeChat isn't installed: that share fails and is neither confirmed nor rewarded; the one to QQ is.
		for (String to : new String[] { "微信好友", "QQ" }) {
			// Checked at the start of both rounds, so the second round proves the failed WeChat
			// share left the merit count at 0.
			assertEquals(0, backend.practice.meritQty(me().id));
			click(record.findViewById(R.id.iv_share_merit_dialog));
			View share = dialogWith("诚心修行");
			((TextView) share.findViewById(R.id.et_share_dialog)).setText("父母");
			((TextView) share.findViewById(R.id.et_share_content_dialog)).setText("愿父母身体健康");
			click(share.findViewById(R.id.bt_sure_share_dialog));
			chooseItem(to);
			// Gives the share result time to come back before the next round or the toast wait.
			idle(500);
		}
		waitForViewToast("+5（佛缘）");
		assertEquals("父母", sp().getString("shareWho", ""));
		assertEquals("愿父母身体健康", sp().getString("wishContent", ""));
		assertEquals(25, me().totalIntegral);
		assertEquals(1, backend.practice.meritQty(me().id));
	}

	// ---- the rules and error paths these jobs rest on ----

	@Test
	public void signingInTwiceADayOrWithASessionLostElsewhere() {
		Activity main = main();
		String key = me().secretKey;
		// With the key changed, the sign-in request is answered as a session lost elsewhere, and
		// the state stays unsigned.
		me().secretKey = "elsewhere";
		click(main, R.id.ll_sign_style2);
		dialogWith("您的账号在别的地方登录了");
		assertEquals("签到", text(main, R.id.tv_sign_state));
		me().secretKey = key;
		click(main, R.id.ll_sign_style2);
		waitForToast("签到成功，获得20祈福币，5修行值");
		// The second button is refused as already signed in, so the coins rise only once: 50 + 20
		// = 70.
		click(main, R.id.iv_sign_in);
		waitForToast("您已经签到过了");
		assertEquals(70, me().prayMoney);
	}

	@Test
	public void signingInWithALitLampShowsTheLampCoinsInTheBalance() {
		Activity main = main();
		// With a lamp lit, sign-in adds 10 more coins, so 50 + 20 + 10 = 80, and the main screen
		// shows the same figure.
		backend.temples.lightLamps(me(), 1, 1, null, 12, "愿父母安康");
		click(main, R.id.iv_sign_in);
		waitForToast("签到成功，获得20+10（光明灯）祈福币，5修行值");
		assertEquals(80, me().prayMoney);
		assertEquals("80", text(main, R.id.tv_praymoney_num_main));
	}

	@Test
	public void meditationTimeMustBeFiveMinutesToADay() {
		Activity main = main();
		click(main, R.id.rl_chanxiu);
		Activity med = next(main);
		click(med, R.id.ll_timing_meditation);
		View d = dialogWith("限时");
		click(d.findViewById(R.id.ll_limit_time));
		// Inputs and expected toasts are index-aligned: empty, below 5 and above 1440 minutes are
		// each rejected.
		String[] input = {"", "4", "1441"};
		String[] toast = {"坐禅时间输入不能为空!", "坐禅时间不能小于5分钟", "坐禅时间不能超过1440分钟"};
		for (int i = 0; i < input.length; i++) {
			((TextView) d.findViewById(R.id.et_input_meditation_time)).setText(input[i]);
			click(d.findViewById(R.id.tv_sure_meditation_time_dialog));
			waitForToast(toast[i]);
		}
		// Since no session started, a minute later the timer still reads zero and no limit was
		// saved.
		clock(60);
		assertEquals("00:00:00", text(med, R.id.tv_sit_meditation_time));
		assertEquals(0, sp().getInt("meditation_limit_time", 0));
	}

	@Test
	public void meditationPastTheDailyCapOrWithASessionLostElsewhere() {
		Activity main = main();
		// 6000 seconds are already recorded, so the later sessions fall past the daily cap and
		// earn nothing.
		practice("700", 6000);
		int integral = me().totalIntegral;
		int coins = me().prayMoney;
		click(main, R.id.rl_chanxiu);
		Activity med = next(main);
		for (int session = 0; session < 2; session++) {
			click(med, R.id.ll_timing_meditation);
			View d = dialogWith("限时");
			click(d.findViewById(R.id.ll_limit_time));
			((TextView) d.findViewById(R.id.et_input_meditation_time)).setText("5");
			click(d.findViewById(R.id.tv_sure_meditation_time_dialog));
			clock(300);
			tick(med, "00:05:00");
			if (session == 0) {
				String end = texts(dialogWith("写感悟")).toString();
				assertTrue(end, end.contains("本次坐禅5分钟，结束坐禅"));
				// Changing the key after the first session makes the second session's upload fail
				// with the session-lost dialog.
				me().secretKey = "elsewhere";
			}
		}
		dialogWith("您的账号在别的地方登录了");
		// 6000 + 300 from the first session only; the second session is not recorded.
		assertEquals(6300, backend.practice.taskQty(me().id, "700", true));
		assertEquals(integral, me().totalIntegral);
		assertEquals(coins, me().prayMoney);
	}

	@Test
	public void lessonRewardNeedsAllSixLessonsAndIsTakenOnce() {
		Activity main = main();
		fiveLessons();
		click(main, R.id.ll_everyday_lesson);
		Activity lessons = next(main);
		waitForText(lessons, R.id.tv_today_finish_lesson_count, "5/6");
		click(lessons, R.id.bt_get_reward);
		// The reward cannot be claimed at 5/6, yet no failure toast is shown.
		idle(300);
		assertTrue(!ShadowToast.showedToast("领取失败"));
		practice("800", 108);
		String key = me().secretKey;
		me().secretKey = "elsewhere";
		click(main, R.id.ll_everyday_lesson);
		lessons = next(main);
		waitForText(lessons, R.id.tv_today_finish_lesson_count, "6/6");
		click(lessons, R.id.bt_get_reward);
		dialogWith("您的账号在别的地方登录了");
		me().secretKey = key;
		int before = me().totalIntegral;
		// Retried with the key restored; before is taken here, so the later +70 covers only this
		// claim.
		click(lessons, R.id.bt_get_reward);
		waitForViewToast("+60");
		click(main, R.id.ll_everyday_lesson);
		lessons = next(main);
		waitForText(lessons, R.id.bt_get_reward, "已经领取");
		// A second claim after reopening leaves the total unchanged.
		click(lessons, R.id.bt_get_reward);
		idle(300);
		assertEquals(before + 70, me().totalIntegral);
	}

	@Test
	public void ranksOfAUserWithNoPracticeOrMeritYet() {
		Activity main = main();
		// Others have practice and merit but this account has none, so neither ranking lists it
		// and tapping its own merit entry starts nothing.
		record(other("慧明"), "800", "2", "0", 300);
		goodWork(other("慧净"), me());
		Activity rank = drawer(main, 3);
		waitForText(rank, R.id.tv_rank_position_ranking, "未进入排行");
		click(rank, R.id.ll_rank_position);
		assertEquals("您暂时还未进入排行", text(next(rank), R.id.personal_zhi));
		click(main, R.id.ll_member_merit);
		Activity merits = next(main);
		click(withText(merits, "修心路"));
		Activity list = next(merits);
		waitForText(list, R.id.merits_list_my_userorder, "您还未进入功德名录");
		click(list, R.id.merits_list_oneself);
		assertEquals(null, shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void dedicationNeedsAShortNameAndPaymentAPackageAndAPayApp() {
		Activity main = main();
		click(main, R.id.ll_xiuxinglu);
		click(dialogWith("今日已完成：").findViewById(R.id.iv_share_merit_dialog));
		View share = dialogWith("诚心修行");
		click(share.findViewById(R.id.bt_sure_share_dialog));
		waitForToast("某人姓名不能为空");
		((TextView) share.findViewById(R.id.et_share_dialog)).setText("一二三四五六七");
		click(share.findViewById(R.id.bt_sure_share_dialog));
		// Seven characters exceed the 6-character limit; neither rejected attempt saves a name or
		// records a share.
		waitForToast("最多输入6个字");
		assertEquals("", sp().getString("shareWho", ""));
		assertEquals(0, backend.practice.shares.size());
		Activity pay = drawer(main, 0);
		rows(pay, R.id.lv_package_pay, 3);
		click(pay, R.id.tv_sure_pay);
		waitForToast("请选择充值套餐");
		((ListView) view(pay, R.id.lv_package_pay)).performItemClick(null, 0, 0);
		// With a package chosen and WeChat selected, payment is refused before any order is
		// created.
		view(pay, R.id.rb_weixin_pay).performClick();
		click(pay, R.id.tv_sure_pay);
		waitForToast("该微信版本不支持支付功能，请下载微信最新版本或者选择其他方式支付");
		assertEquals(0, backend.messages.orders(me().id).size());
	}

	// ---- helpers ----

	/** A new account logged in, on the main screen once its data came in. */
	private Activity main() {
		// The nickname is set before logging in so the loaded screens and ranking rows show "静心".
		myId = signUp("13800000001", "secret1");
		me().nickName = "静心";
		return loaded(logIn("13800000001", "secret1"));
	}

	private Account me() {
		// Looks the account up on every call, so tests that change secretKey through it change the
		// backend's account.
		return backend.user(myId);
	}

	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		// Arguments are key, value pairs; an odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A practice record of mine as the practice screens commit it. */
	private JSONObject practice(String code, long qty) {
		// Scene type "2" and temple "0" are used for all of this account's practice records.
		return record(me(), code, "2", "0", qty);
	}

	/** Another account, logged in on its own phone. */
	private Account other(String nickName) {
		Account a = new Account();
		a.id = backend.newId();
		a.nickName = nickName;
		// The key and login id are derived from the new id, so record and goodWork calls for this
		// account are authenticated as it.
		a.secretKey = "key" + a.id;
		a.userLoginID = "login" + a.id;
		backend.users.put(a.id, a);
		return a;
	}

	/** A follows b, as the follow button reports it (a good work, d05). */
	private void goodWork(Account a, Account b) {
		// The followed account's id is sent both as bookID and as norribexID_other.
		call("ptxAddGoodWorkTask.do", map("norribexID", String.valueOf(a.id), "secretKey", a.secretKey, "userLoginID",
				a.userLoginID, "taskCode", "d05", "bookID", String.valueOf(b.id), "norribexID_other", String.valueOf(b.id),
				"ifIntegralFlag", "Y"));
	}

	/** Five of the six daily lessons done (incense, flowers, reading, listening, meditation), all but the beads. */
	private void fiveLessons() {
		// The temple serving task e01 is looked up so the incense and flower records name a real
		// temple.
		String temple = call("ptxGetPubTempleByTaskCode.do", map("taskCode", "e01")).optString("buddhistTempleID");
		record(me(), "g01", "1", temple, 1);
		record(me(), "g05", "1", temple, 1);
		practice("500", 300);
		practice("600", 300);
		// 600 seconds match the lesson's 10-minute meditation requirement; 300 seconds are used
		// for reading and listening.
		practice("700", 600);
	}

	private JSONObject record(Account a, String code, String scene, String temple, long qty) {
		// The quantity travels as beginPostion, with endPostion fixed at "0".
		return call("ptxAddUserTaskRecord.do", map("norribexID", String.valueOf(a.id), "secretKey", a.secretKey,
				"userLoginID", a.userLoginID, "userTaskID", "0", "taskCode", code, "sceneType", scene,
				"buddhistTempleID", temple, "bookID", "0", "smallType", "D", "beginPostion", String.valueOf(qty),
				"endPostion", "0"));
	}

	/** Moves the main looper's clock on by this many seconds. */
	private void clock(int seconds) {
		// idleFor runs every main-looper task that falls due within the span, which is what fires
		// the meditation timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Moves the clock on a second at a time until the timer shows this (UI work makes each tick a little late). */
	private void tick(Activity a, String time) {
		// At most 30 extra seconds are added; if the timer still differs, the assertion below
		// fails.
		for (int i = 0; i < 30 && !time.equals(text(a, R.id.tv_sit_meditation_time)); i++) {
			clock(1);
		}
		assertEquals(time, text(a, R.id.tv_sit_meditation_time));
	}

	/** Row i of a list, as its adapter draws it. */
	private View row(Activity a, int listId, int i) {
		ListView list = rows(a, listId, i + 1);
		// A null convertView makes the adapter build a fresh row view.
		return list.getAdapter().getView(i, null, list);
	}

	private static List<NumberPicker> pickers(View v, List<NumberPicker> out) {
		// Recurses through every ViewGroup child, collecting pickers in layout order.
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				pickers(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** A finger tap on a day of the shown month grid. */
	private void tap(Activity cal, int year, int month, int day) {
		MyCalendarView grid = (MyCalendarView) ((ViewGroup) view(cal, R.id.viewflipper)).getChildAt(0);
		// Runs pending main-looper work first so the cells carry their dates and positions.
		shadowOf(Looper.getMainLooper()).idle();
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup line = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < line.getChildCount(); c++) {
				CalendarViewCell cell = (CalendarViewCell) line.getChildAt(c);
				if (cell.getCustomDate().year == year && cell.getCustomDate().month == month
						&& cell.getCustomDate().day == day) {
					// Cell x is relative to its row while y is taken from the row's position in
					// the grid, giving the cell's centre in grid coordinates.
					float x = cell.getLeft() + cell.getWidth() / 2f;
					float y = line.getTop() + line.getHeight() / 2f;
					long t = SystemClock.uptimeMillis();
					grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					// A down and an up 50 ms apart at the same point form a tap, and idling
					// afterwards lets the click handler open its dialog.
					grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
					shadowOf(Looper.getMainLooper()).idle();
					return;
				}
			}
		}
		// Reached when no cell of the shown grid carries that date.
		throw new AssertionError("no cell for " + year + "-" + month + "-" + day);
	}
}
