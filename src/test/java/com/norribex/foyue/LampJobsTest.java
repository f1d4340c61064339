/*
 * Robolectric tests that drive the app's temple, wish, offering and lamp screens by clicks, typed
 * text and touches, then check both what the screens show and the in-memory backend state the
 * screens wrote to. Each test signs up or logs in through the inherited harness, walks from the
 * main screen to the screen under test, and asserts on backend.temples, backend.messages,
 * backend.practice or the signed-in Account. The helpers at the end do the shared navigation, such
 * as opening a public hall, opening the user's own hall after inviting Buddhas through the backend
 * API, and opening the lamp list. They also build the Callable conditions the harness's waitUntil
 * checks.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.PayActivity;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.OfferEntity;
import com.norribex.heart.activity.bless.BuddhaHallActivity;
import com.norribex.heart.activity.bless.GodBuddhaActivity;
import com.norribex.heart.activity.repairheart.BuddhaFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Account;
import backend.MessageApi;
import backend.Store;
import backend.TempleApi;

/** J10-J21: lamps, Buddha halls, offerings and wishes, from the main screen through the real screens. */
public class LampJobsTest extends AppHarness {

	/**
	 * Default loggedIn() leaves 50 coins, so the 40 asserted here means one fruit offering costs
	 * 10. The offering is also written to the local database under the user's id, and the
	 * first-visit flag in shared preferences is cleared.
	 */
	@Test
	public void j10WorshipABuddhaInAPublicHallWithOfferings() {
		Activity hall = publicHall(loggedIn(), 1);
		assertEquals("观世音菩萨", text(hall, R.id.tv_title_buddha_hall));
		offer(hall, R.id.iv_fruit_left, "鲜果");
		waitForViewToast("修行值", "+5");
		TempleApi.Temple t = backend.temples.publicTemple("e02");
		assertEquals("g04", t.slot[2]);
		assertEquals(40, me().prayMoney);
		OfferEntity saved = (OfferEntity) DbHelper.getInstance(hall).searchOne(OfferEntity.class, "norribexID",
				String.valueOf(me().id));
		assertEquals("g04", saved.getOfferId());
		assertFalse(sp().getBoolean("isFirstGodBuddha", true));
	}

	/**
	 * The three wish fields are joined with "|" into one assertion, so a failure shows all three
	 * at once. After the wish, 50 coins minus 10 leaves 40.
	 */
	@Test
	public void j11MakeAWish() {
		Activity hall = publicHall(loggedIn(), 1);
		makeWish(hall, "张三", "愿家人平安");
		waitForToast("许愿成功，消耗10祈福币");
		waitUntil("the wish card", shown(hall, R.id.ll_make_wish_card));
		TempleApi.Wish w = backend.temples.wishes.get(0);
		assertEquals("张三|愿家人平安|e02", w.forObject + "|" + w.content + "|" + w.templeCode);
		assertEquals(40, me().prayMoney);
	}

	/**
	 * Starts with 200 coins: the wish costs 10 and the blessing 100, so the account ends at 200 -
	 * 10 - 100 = 90. The wish dialog must show today's date: the dash form from Store.today() is
	 * turned into the 年/月/日 form by the three regex groups.
	 */
	@Test
	public void j12ViewBlessOrRevokeAWish() {
		Activity hall = publicHall(loggedIn(200), 1);
		makeWish(hall, "张三", "愿家人平安");
		waitUntil("the wish card", shown(hall, R.id.ll_make_wish_card));

		click(hall, R.id.tv_blessing_buddha_hall);
		typeInDialog(R.id.et_num_blessing_dialog, "100");
		click(dialogView(R.id.bt_sure_blessing_dialog));
		assertEquals("加持消耗100祈福币，确定加持吗？", ((TextView) dialogView(R.id.tv_message_hint_dialog))
				.getText().toString());
		click(dialogView(R.id.bt_sure_message_hint_dialog));
		waitForViewToast("修行值", "+10");
		assertEquals(200 - 10 - 100, me().prayMoney);

		click(hall, R.id.iv_make_wish_card);
		View wish = dialogView("张三").getRootView();
		assertTrue(texts(wish).toString(), texts(wish).contains(Store.today().replaceFirst("(\\d+)-(\\d+)-(\\d+)", "$1年$2月$3日")));
		click(dialogView(R.id.bt_sure_wish_dialog));
		click(dialogView(R.id.bt_sure_message_hint_dialog));
		waitForToast("撤销成功");
		assertEquals(View.GONE, view(hall, R.id.ll_make_wish_card).getVisibility());
		assertTrue(backend.temples.wishes.get(0).cancelled);
	}

	/**
	 * After one fruit offering and one wish, the ranking is expected to show the user's id with a
	 * value of 15 and rank 1. Both kinds of record are then checked on their own screens.
	 */
	@Test
	public void j13SeeAPublicHallsWorshipRankingAndRecords() {
		Activity hall = publicHall(loggedIn(), 1);
		offer(hall, R.id.iv_fruit_left, "鲜果");
		waitForViewToast("修行值", "+5");
		makeWish(hall, "张三", "愿家人平安");
		waitForToast("许愿成功，消耗10祈福币");
		String me = String.valueOf(me().id);

		Activity rank = choose(hall, "供奉排行");
		waitForTexts(rank, me, "15");
		waitForText(rank, R.id.worship_value, "15");
		assertEquals("1", text(rank, R.id.woship_rank));
		waitForTexts(choose(hall, "供奉记录"), "供奉鲜果，获神佛庇护。", "供奉祈愿，获神佛庇护。");
		waitForTexts(choose(hall, "祈愿记录"), "愿家人平安");
	}

	/**
	 * invite() opens the Buddha list for a result and returns it to the hall. The list item at
	 * position 1 is the one stored under code e02, so that private temple must now exist.
	 */
	@Test
	public void j14InviteABuddhaIntoMyOwnHall() {
		Activity hall = ownHall(loggedIn());
		assertEquals("恭敬礼佛", text(hall, R.id.tv_title_top_worship_buddha));
		invite(hall, 1, true);
		waitForViewToast("修行值", "+10");
		waitUntil("the new Buddha's page", title(hall, "观世音菩萨"));
		assertNotNull(backend.temples.privateTemple(me().id, "e02"));
	}

	@Test
	public void j15WorshipInMyOwnHall() {
		Activity hall = ownHall(loggedIn(), "e02");
		click(page(hall).findViewById(R.id.iv_fruit_left));
		tap(dialogView("鲜果"));
		click(dialogView(R.id.bt_sure_offer_dialog));
		waitForViewToast("修行值", "+5");
		TempleApi.Temple t = backend.temples.privateTemple(me().id, "e02");
		assertEquals("g04|10", t.slot[2] + "|" + t.templeIntegral);
		assertEquals(40, me().prayMoney);
		ViewPager vp = view(hall, R.id.vp_buddha);
		BuddhaFragment shown = (BuddhaFragment) ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
		assertEquals(10, shown.getBuddha().getTempleIntegral());
		waitUntil("the share of today's offering", shown(hall, R.id.fl_share_worship));
	}

	/**
	 * A second user's temple for the same Buddha is added straight to the backend with integral
	 * 30. The user's own temple is set to 10, so the ranking puts the user at position 2.
	 */
	@Test
	public void j16SeeMyBuddhasTempleRanking() {
		String other = signUp("13800000009", "secret9");
		TempleApi.Temple theirs = new TempleApi.Temple();
		theirs.id = backend.newId();
		theirs.owner = Long.parseLong(other);
		theirs.taskCode = "e02";
		theirs.templeIntegral = 30;
		backend.temples.temples.add(theirs);
		Activity hall = ownHall(loggedIn(), "e02");
		backend.temples.privateTemple(me().id, "e02").templeIntegral = 10;

		buddhaDetail(hall, R.id.bt_rank_huddha_detail);
		Activity rank = next(hall);
		waitForTexts(rank, other, "30", String.valueOf(me().id));
		assertEquals("2|10", text(rank, R.id.tv_position_buddha_rank) + "|" + text(rank, R.id.tv_templeIntegral_buddha_rank));
	}

	/**
	 * Nine other temples have integrals 100 to 108. The user's fresh temple, with no integral set
	 * by the test, ranks 10th. Opening the full list with ten rows must scroll so the last row,
	 * index 9, is visible, which is the user's own row.
	 */
	@Test
	public void theTempleRankDetailOpensAtMyRow() {
		for (int i = 0; i < 9; i++) {
			TempleApi.Temple theirs = new TempleApi.Temple();
			theirs.id = backend.newId();
			theirs.owner = 900000 + i;
			theirs.taskCode = "e02";
			theirs.templeIntegral = 100 + i;
			backend.temples.temples.add(theirs);
		}
		Activity hall = ownHall(loggedIn(), "e02");
		buddhaDetail(hall, R.id.bt_rank_huddha_detail);
		Activity rank = next(hall);
		waitForText(rank, R.id.tv_position_buddha_rank, "10");
		click((View) view(rank, R.id.tv_position_buddha_rank).getParent());
		AdapterView<?> list = rows(next(rank), R.id.lv_buddha_rank, 10);
		idle(200);
		assertEquals(9, list.getLastVisiblePosition());
	}

	/**
	 * Sending the Buddha away runs as an activity for result. The test opens the escort screen
	 * from the recorded intent, then feeds its result back to the hall, which must return to the
	 * empty-hall title.
	 */
	@Test
	public void j17SendABuddhaAway() {
		Activity hall = ownHall(loggedIn(), "e02");
		buddhaDetail(hall, R.id.bt_escort_huddha_detail);
		ShadowActivity.IntentForResult asked = shadowOf(hall).getNextStartedActivityForResult();
		Activity escort = open(asked.intent);
		assertEquals("观世音菩萨", text(escort, R.id.tv_buddha_name_escort_buddha));
		click(escort, R.id.bt_sure_escort_buddha);
		waitForToast("恭送成功");
		assertTrue(escort.isFinishing());
		returnResult(hall, escort);
		waitUntil("the empty hall", title(hall, "恭敬礼佛"));
		assertNull(backend.temples.privateTemple(me().id, "e02"));
	}

	/**
	 * Choosing one year gives a price of 120 and an order for 12 months with optType 1. Paying
	 * fails, so the order stays unpaid and no lamp is counted for the user.
	 */
	@Test
	public void j18LightALampForSomeone() {
		Activity main = loggedIn();
		click(main, R.id.rl_light);
		Activity temples = next(main);
		click(withText(temples, "点灯还愿"));
		final Activity light = next(temples);
		click(light, R.id.ll_year_choose);
		clickInDialog("1年(推荐)");
		type(light, R.id.et_wish_content_light, "愿父母安康");
		waitForText(light, R.id.tv_money_choose, "120");
		click(light, R.id.bt_light_up);
		Activity confirm = next(light);
		assertEquals("确认供灯|1|1年|￥120", text(confirm, R.id.tv_title_sure_light) + "|"
				+ text(confirm, R.id.tv_light_num_sure_light) + "|" + text(confirm, R.id.tv_light_time_sure_light) + "|"
				+ text(confirm, R.id.tv_light_total_price));
		MessageApi.Order o = payUnpaid(confirm);
		assertEquals("lamp|1|1|12|愿父母安康|g", o.kind + "|" + o.optType + "|" + o.lampQty + "|" + o.timeLength + "|"
				+ o.wishContent + "|" + o.channel);
		assertEquals(0, backend.temples.lampQty(me().id));
	}

	/**
	 * The edit label switches to 完成 while editing. It switches back to 编辑 only once the saved wish
	 * comes back, so the test waits for that before reading the backend lamp. A share through the
	 * dialog's first listed target is then logged with the lamp's id as the accepter.
	 */
	@Test
	public void j19LookAfterMyLamps() {
		Activity mine = myLamps(lampOwner());
		final View page = page(mine, R.id.vp_my_light);
		assertEquals("001|　　愿父母安康|359", ((TextView) page.findViewById(R.id.tv_light_id)).getText() + "|"
				+ ((TextView) page.findViewById(R.id.et_edit_wish_content_light)).getText() + "|"
				+ ((TextView) page.findViewById(R.id.tv_light_time_day)).getText());
		click(page.findViewById(R.id.ll_edit_wish_content_light));
		assertEquals("完成", ((TextView) page.findViewById(R.id.tv_edit_wish_content_light)).getText().toString());
		type(page, R.id.et_edit_wish_content_light, "愿家人安康");
		click(page.findViewById(R.id.ll_edit_wish_content_light));
		waitUntil("编辑", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "编辑".equals(((TextView) page.findViewById(R.id.tv_edit_wish_content_light)).getText().toString());
			}
		});
		TempleApi.Lamp lamp = backend.temples.lamps.get(0);
		assertEquals("愿家人安康", lamp.wishContent);

		click(mine, R.id.fl_share_my_light);
		clickRow(dialogView("QQ"));
		waitUntil("the share logged", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.practice.shares.size() == 1;
			}
		});
		assertEquals("z04|" + lamp.userLampID, backend.practice.shares.get(0).taskCode + "|"
				+ backend.practice.shares.get(0).accepter);
	}

	/**
	 * A renewal is optType 2 and names the existing lamp code 001 rather than a quantity. The
	 * renewal dialog's count defaults to 1.
	 */
	@Test
	public void j20RenewLamps() {
		Activity mine = myLamps(lampOwner());
		click(page(mine, R.id.vp_my_light).findViewById(R.id.bt_light_up));
		assertEquals("1", ((TextView) dialogView(R.id.tv_choose_num_continue_light_dialog)).getText().toString());
		click(dialogView(R.id.bt_sure_continue_light_dialog));
		Activity confirm = next(mine);
		assertEquals("确认续灯|1|1年|￥120", text(confirm, R.id.tv_title_sure_light) + "|"
				+ text(confirm, R.id.tv_light_num_sure_light) + "|" + text(confirm, R.id.tv_light_time_sure_light) + "|"
				+ text(confirm, R.id.tv_light_total_price));
		MessageApi.Order o = payUnpaid(confirm);
		assertEquals("2|001|12", o.optType + "|" + o.lampCodes + "|" + o.timeLength);
	}

	/**
	 * The benefits grid's item at position 1 must show the sign-in bonus text. The 查看我的灯 link
	 * leads to the same lamp list that myLamps reaches from the main screen.
	 */
	@Test
	public void j21LearnTheLampBenefits() {
		final Activity main = lampOwner();
		waitUntil("the lamp counter", shown(main, R.id.lightView_style2));
		click(main, R.id.lightView_style2);
		Activity benefits = next(main);
		assertEquals(View.VISIBLE, view(benefits, R.id.yes_gongdeng).getVisibility());
		clickItem(benefits, R.id.gridview, 1);
		assertEquals("签到|您每多有一盏点亮的光明灯，当天签到时可在原来基础上多获得10点祈福币。",
				text(benefits, R.id.un_name_iv) + "|" + text(benefits, R.id.un_content_iv));
		click(withText(benefits, "查看我的灯"));
		Activity mine = next(benefits);
		assertEquals("001", ((TextView) page(mine, R.id.vp_my_light).findViewById(R.id.tv_light_id)).getText().toString());
	}

	// ---- the checks and error paths these jobs rest on

	@Test
	public void aWishNeedsANameAndContentAndThreeADayAtMost() {
		Activity hall = publicHall(loggedIn(), 1);
		makeWish(hall, "张三", "");
		waitForToast("愿望内容不能为空");
		typeInDialog(R.id.et_wish_name_dialog, "");
		typeInDialog(R.id.et_wish_content_dialog, "愿望1");
		click(dialogView(R.id.bt_sure_make_wish));
		waitForToast("姓名不能为空");
		assertTrue(backend.temples.wishes.isEmpty());
		typeInDialog(R.id.et_wish_name_dialog, "张三");
		click(dialogView(R.id.bt_sure_make_wish));
		for (int i = 1; i <= 3; i++) {
			if (i > 1) {
				makeWish(hall, "张三", "愿望" + i);
			}
			waitUntil("wish " + i, wishes(i));
			waitUntil("the wish's animation", noDialog());
		}
		makeWish(hall, "张三", "愿望4");
		waitForToast("一天最多许愿三次");
		assertEquals(3, backend.temples.wishes.size());
		assertEquals(50 - 30, me().prayMoney);
	}

	@Test
	public void withoutEnoughCoinsOfferingsWishesAndBlessingsOpenTheRechargeDialog() {
		Activity hall = publicHall(loggedIn(5), 1);
		offer(hall, R.id.iv_fruit_left, "鲜果");
		recharge(hall);
		makeWish(hall, "张三", "愿家人平安");
		recharge(hall);

		click(hall, R.id.tv_blessing_buddha_hall);
		click(dialogView(R.id.bt_sure_blessing_dialog));
		waitForToast("祈福币输入不能为空");
		typeInDialog(R.id.et_num_blessing_dialog, "50");
		click(dialogView(R.id.bt_sure_blessing_dialog));
		waitForToast("最少输入100祈福币！");
		typeInDialog(R.id.et_num_blessing_dialog, "100");
		click(dialogView(R.id.bt_sure_blessing_dialog));
		recharge(hall);
		assertEquals(5, me().prayMoney);
		assertTrue(backend.temples.wishes.isEmpty() && backend.temples.gifts.isEmpty());
	}

	@Test
	public void ownHallErrorsFromTheBackend() {
		Activity hall = ownHall(loggedIn(), "e02");
		((ViewPager) view(hall, R.id.vp_buddha)).setCurrentItem(1);
		idle(100);
		invite(hall, 1, false);
		waitForToast("你已经请过这尊佛啦");
		((ViewPager) view(hall, R.id.vp_buddha)).setCurrentItem(0);
		idle(100);

		backend.temples.privateTemple(me().id, "e02").removed = true;
		buddhaDetail(hall, R.id.bt_escort_huddha_detail);
		Activity escort = next(hall);
		click(escort, R.id.bt_sure_escort_buddha);
		waitForToast("该神佛已恭送");
		assertFalse(escort.isFinishing());

		// Logged in on another device: the session's keys change and the hall's calls answer -9.
		me().secretKey = "elsewhere";
		me().userLoginID = "elsewhere";
		click(page(hall).findViewById(R.id.tv_wish_something));
		typeInDialog(R.id.et_wish_name_dialog, "张三");
		typeInDialog(R.id.et_wish_content_dialog, "愿家人平安");
		click(dialogView(R.id.bt_sure_make_wish));
		dialogView("您的账号在别的地方登录了");
		assertTrue(backend.temples.wishes.isEmpty());
	}

	@Test
	public void aLampNeedsItsTimeAndWechatPayIsNotThere() {
		Activity main = loggedIn();
		click(main, R.id.rl_light);
		Activity temples = next(main);
		click(withText(temples, "点灯还愿"));
		Activity light = next(temples);
		click(light, R.id.bt_light_up);
		waitForToast("请选择供灯时间！");
		click(light, R.id.ll_year_choose);
		clickInDialog("3年");
		click(light, R.id.bt_light_up);
		Activity confirm = next(light);
		click((View) withText(confirm, "微信支付").getParent());
		click(withText(confirm, "确认支付"));
		waitForToast("该微信版本不支持支付功能，请下载微信最新版本或者选择其他方式支付");
		MessageApi.Order o = backend.messages.orders(me().id).get(0);
		assertEquals("h|36|false", o.channel + "|" + o.timeLength + "|" + o.paid);
		assertEquals(0, backend.temples.lampQty(me().id));
	}

	// ---- helpers

	/** Waits for the dialog that asks to recharge, taps 充值 and answers the recharge screen it opens. */
	private void recharge(Activity from) {
		// Blocks until the recharge text appears in a dialog, then takes its confirm button. The
		// screen started next must be the pay screen.
		dialogView("您的祈福币已不足以完成本次操作");
		click(dialogView(R.id.bt_sure_message_hint_dialog));
		assertEquals(PayActivity.class, next(from).getClass());
	}

	/**
	 * True when no dialog shown so far is still showing, and also when none was ever shown.
	 */
	private Callable<Boolean> noDialog() {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		};
	}

	/**
	 * Compares the stored wish count with n exactly, so extra wishes also make it false.
	 */
	private Callable<Boolean> wishes(final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.temples.wishes.size() == n;
			}
		};
	}

	/**
	 * A user with one lamp (wish 愿父母安康), logged in: answers the main screen. The lamp comes from a lamp order
	 * (bllbuyPtxLampPrior.do) marked paid in the backend's state, as the payment that can't happen here would.
	 */
	private Activity lampOwner() {
		// The order is placed through the backend call with the user's id and no session keys. Its
		// result is read as the order id, and the order is marked paid before login so the lamp
		// list has one lamp.
		Map<String, String> p = new HashMap<String, String>();
		p.put("norribexID", signUp("13800000001", "secret1"));
		p.put("optType", "1");
		p.put("lampQty", "1");
		p.put("lampCodes", "");
		p.put("timeLength", "12");
		p.put("wishContent", "愿父母安康");
		p.put("channel", "g");
		backend.messages.order(call("bllbuyPtxLampPrior.do", p).optLong("result")).paid = true;
		return logIn("13800000001", "secret1");
	}

	/** Main → 神佛殿 → 我的灯: the lamps' screen. */
	private Activity myLamps(Activity main) {
		// The lamp screen fills its pager later, so this waits until page() finds a current page
		// instead of null.
		click(main, R.id.rl_light);
		Activity temples = next(main);
		click(withText(temples, "我的灯"));
		final Activity mine = next(temples);
		waitUntil("the lamp's page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page(mine, R.id.vp_my_light) != null;
			}
		});
		return mine;
	}

	/** Pays the order on the confirm screen with Alipay, which answers unpaid: the app shows the failed payment. */
	private MessageApi.Order payUnpaid(Activity confirm) {
		// The user's orders are read in list order, and the last one is taken as the order this
		// payment just made. It must still be unpaid.
		click(withText(confirm, "确认支付"));
		dialogView("很遗憾,支付失败!");
		List<MessageApi.Order> orders = backend.messages.orders(me().id);
		MessageApi.Order o = orders.get(orders.size() - 1);
		assertFalse(o.paid);
		return o;
	}

	/** Main → 我的佛堂 (rl_futian), after these Buddhas were invited as the app does it (ptxAddTemple.do). */
	private Activity ownHall(Activity main, String... buddhas) {
		// Each code is added through the backend call with the logged-in user's session keys. A
		// result of 0 or less fails the test before the hall is opened.
		for (String code : buddhas) {
			Map<String, String> p = new HashMap<String, String>();
			p.put("norribexID", String.valueOf(me().id));
			p.put("secretKey", me().secretKey);
			p.put("userLoginID", me().userLoginID);
			p.put("taskCode", code);
			assertTrue(call("ptxAddTemple.do", p).optLong("result") > 0);
		}
		click(main, R.id.rl_futian);
		final Activity hall = next(main);
		// The hall counts as ready only when the current page exists and its view has R.id.bv
		// inside it.
		waitUntil("the hall's pages", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return page(hall) != null && page(hall).findViewById(R.id.bv) != null;
			}
		});
		return hall;
	}

	/** The view of the hall's current page (BuddhaFragment). */
	private View page(Activity hall) {
		return page(hall, R.id.vp_buddha);
	}

	/** The view of the current page of a pager of fragments. */
	private View page(Activity a, int pager) {
		// Returns null while the pager has no adapter or no pages. Otherwise it returns the view
		// of the fragment that the adapter's getItem gives for the current index.
		ViewPager vp = view(a, pager);
		if (vp.getAdapter() == null || vp.getAdapter().getCount() == 0) {
			return null;
		}
		return ((FragmentStatePagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
	}

	/** Taps the empty place of the hall, picks the Buddha at this place of the list and (ask) asks it in (恭请). */
	private void invite(Activity hall, int position, boolean ask) {
		// The empty hall's page starts the Buddha list for a result. With ask false, the test
		// stops on the list after picking an item, so that the app's answer to the pick can be
		// checked.
		click(page(hall).findViewById(R.id.ll_worship_buddha));
		ShadowActivity.IntentForResult asked = shadowOf(hall).getNextStartedActivityForResult();
		Activity list = open(asked.intent);
		clickItem(list, R.id.gv_buddha_list, position);
		if (!ask) {
			return;
		}
		dialogView("恭请");
		click(dialogView(R.id.bt_please_huddha_detail));
		assertTrue(list.isFinishing());
		returnResult(hall, list);
	}

	/** Taps the Buddha of the hall's current page and a button of its detail dialog. */
	private void buddhaDetail(Activity hall, int button) {
		// The detail dialog is found by the Buddha's name, so this helper only works while the
		// current page shows 观世音菩萨.
		click(page(hall).findViewById(R.id.iv_buddha_image));
		dialogView("观世音菩萨");
		click(dialogView(button));
	}

	/** Waits for the list's rows and clicks the one at this place. */
	private void clickItem(Activity a, final int list, int position) {
		// Waits for the first rows to be laid out, then clicks through performItemClick. The
		// position doubles as the id and must be below the child count, since getChildAt only sees
		// laid-out rows.
		final AdapterView<?> v = view(a, list);
		waitUntil("the rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return v.getChildCount() > 0;
			}
		});
		v.performItemClick(v.getChildAt(position), position, position);
		idle(100);
	}

	/**
	 * Reads the top title of the own-hall screen, which shows 恭敬礼佛 when empty and the Buddha's
	 * name when one is present.
	 */
	private Callable<Boolean> title(final Activity a, final String title) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return title.equals(text(a, R.id.tv_title_top_worship_buddha));
			}
		};
	}

	/** Offers the offering of this name at the altar place (fruit dish, vase, censer, cup), as J10. */
	private void offer(Activity hall, int place, String name) {
		// The offering is picked in the dialog by a touch, not a click, and then confirmed.
		click(hall, place);
		tap(dialogView(name));
		click(dialogView(R.id.bt_sure_offer_dialog));
	}

	/** The hall's 更多 sheet: the screen one of its items opens. */
	private Activity choose(Activity hall, String item) {
		// Opens the hall's 更多 sheet and picks an item by its text. The screen that item starts is
		// returned.
		click(withText(hall, "更多"));
		clickInDialog(item);
		return next(hall);
	}

	/** Waits until the screen shows all these texts. */
	private void waitForTexts(final Activity a, final String... parts) {
		// waitUntil reports a timeout as an AssertionError. This rethrows it with every text the
		// screen shows, so a failure tells what was on screen.
		try {
			waitUntil(Arrays.toString(parts), new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return texts(a.getWindow().getDecorView()).containsAll(Arrays.asList(parts));
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; " + a.getClass().getSimpleName() + " shows "
					+ texts(a.getWindow().getDecorView()));
		}
	}

	/** Makes a wish through the hall's 祈愿 option. */
	private void makeWish(Activity hall, String name, String content) {
		// The name and content are typed into the dialog fields and sent as given. Empty strings
		// are allowed, so the validation tests can use the same helper.
		click(hall, R.id.tv_wish_something_buddha_hall);
		typeInDialog(R.id.et_wish_name_dialog, name);
		typeInDialog(R.id.et_wish_content_dialog, content);
		click(dialogView(R.id.bt_sure_make_wish));
	}

	/**
	 * Checks visibility on the activity's view of this id, and fails as soon as it is anything but
	 * VISIBLE.
	 */
	private Callable<Boolean> shown(final Activity a, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	/** A new account with these coins, logged in: answers the main screen. */
	private Activity loggedIn(int coins) {
		// The signed-up account's balance is set on the backend before login, so the screens start
		// with this many coins.
		backend.user(signUp("13800000001", "secret1")).prayMoney = coins;
		return logIn("13800000001", "secret1");
	}

	/** The logged-in user's account on the backend. */
	private Account me() {
		// Finds the account by the fixed number that loggedIn and lampOwner sign up with. The
		// second user in j16 uses another number and is never returned here.
		for (Account a : backend.users.values()) {
			if ("13800000001".equals(a.mobile)) {
				return a;
			}
		}
		throw new AssertionError("no account");
	}

	/** Logged in, Main → 神佛殿 (rl_light) → the Buddha at this place of the first page: its public hall. */
	private Activity publicHall(Activity main, int position) {
		click(main, R.id.rl_light);
		// Waits until the grid of Buddhas has rows before clicking. The screen opened from the
		// pick must be the public hall activity.
		final GodBuddhaActivity temples = (GodBuddhaActivity) next(main);
		waitUntil("the Buddhas", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AdapterView<?> grid = (AdapterView<?>) temples.findViewById(R.id.gv_god_buddha_list);
				return grid != null && grid.getChildCount() > 0;
			}
		});
		clickItem(temples, R.id.gv_god_buddha_list, position);
		final Activity hall = next(temples);
		assertEquals(BuddhaHallActivity.class, hall.getClass());
		idle(500);
		return hall;
	}

	/** A finger's tap (down, up) on a view that reads touches rather than clicks. */
	private void tap(View v) {
		// Climbs to the row view directly inside an AdapterView, since the row is the part that
		// reads the touch. The view must sit inside an AdapterView.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		// Down and up share the same down time and land at (1,1), with the up event 50 ms later,
		// so together they form one tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(100);
	}

	/**
	 * Sets the EditText's text directly, with no key events, on a view found under the given root
	 * rather than an activity.
	 */
	private void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}
}
