/*
 * Robolectric tests that drive the app from the main screen through bead counting, a simulated
 * smart beads device, the goods shop and campaigns. Each test checks both what the screens show
 * and what the in-memory backend recorded. Some tests seed backend state directly, such as a
 * campaign, a device owner or a second account, before opening screens that load it. deviceInRange
 * must run before a beads screen opens, so that its GATT interceptor is in place when the app
 * connects. The swipeTime field is carried from one pull to the next so successive swipes stay a
 * second apart.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.norribex.buddhaheart.activity.PutiBeadsActivity;
import com.norribex.ptx.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Account;
import backend.ArticleApi;
import backend.BeadsApi;
import backend.MessageApi;
import beadsdevice.SmartBeads;

/** J37–J46: bead counting, the smart beads device and bead-counting campaigns, from the main screen. */
public class BeadsJobsTest extends AppHarness {

	/** The beads screens' sounds run longer than the host's media (10 minutes). */
	@Before
	public void longMedia() {
		// Every data source reports a 600000 ms duration with no preparation delay, so no sound
		// finishes during the tests' idle periods.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(600000, 0);
			}
		});
	}

	@Test
	public void j37CountBeadsOnThePhone() {
		Activity beads = beadsScreen(loggedIn());
		assertEquals(PutiBeadsActivity.class, beads.getClass());
		idle(500);
		// Each pull is one swipe and must add exactly one bead, so twelve pulls give twelve on
		// both the session and today counters.
		for (int i = 0; i < 12; i++) {
			pull(beads, R.id.beadsView);
		}
		assertEquals("12", text(beads, R.id.tv_current_play_count));
		assertEquals("12", text(beads, R.id.tv_today_play_count));
		click(withText(beads, "返回"));
		assertTrue(dialogTexts().contains("您本次已经拨珠12次，确定停止拨珠吗？"));
		tapInDialog("确定");
		waitForToast("获得1祈福币");
		assertTrue(beads.isFinishing());
		// The backend practice record for this user and task "800" must hold exactly the twelve
		// beads committed when the screen was left.
		assertEquals(12, backend.practice.taskQty(Long.parseLong(userId()), "800", true));
	}

	@Test
	public void j38ChangeTheBeadsBackground() {
		Activity beads = beadsScreen(loggedIn());
		ViewGroup menu = view(beads, R.id.moon_menu);
		click(menu.getChildAt(0));
		click(menu.getChildAt(3));
		idle(600);
		Activity set = next(beads);
		GridView grid = view(set, R.id.gv_beads_bg);
		// Clicking position 2 (the third tile) must save 3, so the stored number is the position
		// plus one, and the screen shows beads_bg_3.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		click(withText(set, "保存"));
		assertTrue(set.isFinishing());
		// The key carries the user id, so each account keeps its own background; 0 comes back if
		// nothing was ever saved.
		assertEquals(3, sp().getInt("ptx_putibeads_bg" + userId(), 0));
		View content = view(beads, R.id.ll_content_view_putibeads);
		assertEquals(R.drawable.beads_bg_3, shadowOf(content.getBackground()).getCreatedFromResId());
	}

	@Test
	public void j39BindASmartPrayerBeadsDevice() {
		// Bluetooth LE and the switched-on device are set up before any screen opens, since the
		// app's connection attempt needs the interceptor already installed.
		deviceInRange();
		final Activity mine = myWisdomBeads(loggedIn());
		// A new account has the smart beads switched off; the user switches them on.
		assertEquals(View.GONE, view(mine, R.id.ll_bind_wb).getVisibility());
		click(mine, R.id.iv_has_wb);
		assertEquals(View.VISIBLE, view(mine, R.id.ll_bind_wb).getVisibility());
		assertEquals("绑定智能佛珠", text(mine, R.id.bt_bind_wb));
		// Saving the switch reaches the backend asynchronously, so the test polls until the flag
		// at index 6 of ctrlParameter reads 'Y'.
		waitUntil("the switch kept", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.users.get(Long.parseLong(userId())).ctrlParameter.charAt(6) == 'Y';
			}
		});
		click(mine, R.id.bt_bind_wb);
		tapInDialog("输入佛珠编号");
		// The typed number "0001" must bind the backend device keyed "8410001", which is also the
		// code the page then shows.
		typeInDialog(R.id.et_wb_device_no, "0001");
		tapInDialog("确定");
		waitForToast("绑定成功！");
		assertEquals("重新绑定智能佛珠", text(mine, R.id.bt_bind_wb));
		assertEquals("8410001", text(mine, R.id.tv_wb_code));
		assertEquals(SmartBeads.MAC, sp().getString("deviceMac", ""));
		assertEquals(Long.parseLong(userId()), backend.beads.device("8410001").owner);
	}

	@Test
	public void j40CountWithTheSmartBeadsOverBluetooth() {
		SmartBeads device = deviceInRange();
		final Activity beads = beadsScreen(ownerOfTheDevice());
		waitForText(beads, R.id.bt_wisdom_beads_state, "智能佛珠\n(点击使用)");
		click(beads, R.id.bt_wisdom_beads_state);
		waitForToast("正在开启念珠模式");
		// The 2.5 seconds of idling let the device answer the mode switch and report its battery
		// level.
		idle(2500);
		assertEquals(View.VISIBLE, view(beads, R.id.ll_use_wisdom_beads).getVisibility());
		assertEquals("电量：80%", text(beads, R.id.tv_wb_electricity));
		// The device pushes seven counts through the GATT callback it wrapped, and the screen must
		// show each of them.
		device.count(7);
		idle(500);
		assertEquals("7", text(beads, R.id.tv_current_play_count));
		click(beads, R.id.bt_stop_use_wisdom_beads);
		// Stopping commits the device's count asynchronously, so the test polls the device record
		// before checking the practice total.
		waitUntil("the device count committed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.beads.device("8410001").commitQty == 7;
			}
		});
		assertEquals(7, backend.practice.taskQty(Long.parseLong(userId()), "800", true));
		assertEquals(View.VISIBLE, view(beads, R.id.beadsView).getVisibility());
	}

	@Test
	public void j41BuyASmartPrayerBeadsDevice() {
		Activity shop = shop();
		View row = ((ListView) view(shop, R.id.beads_list)).getChildAt(0);
		assertEquals("智能佛珠", text(row, R.id.beads_item_name));
		click(row.findViewById(R.id.beads_item_checkbox));
		click(row.findViewById(R.id.beads_item_jia));
		// One tap on the plus button after checking the row makes the shop total 398.0, and the
		// order must carry that same amount.
		assertEquals("398.0", text(shop, R.id.beads_money));
		click(shop, R.id.beads_jieyuan);
		Activity order = next(shop);
		click(order, R.id.total_bt);
		tapInDialog("支付宝支付");
		// Payment fails in the test environment, yet the order must already be saved, unpaid, and
		// the order screen must stay open.
		waitForToast("购买失败");
		assertFalse(order.isFinishing());
		MessageApi.Order placed = backend.messages.orders(Long.parseLong(userId())).get(0);
		assertEquals("1|2|檀木", placed.goodsInfos);
		assertEquals(398.0, placed.amount, 0.001);
		assertFalse(placed.paid);
	}

	/** J41: the style picked for a row stays when the list draws the row again. */
	@Test
	public void aPickedStyleStaysWhenTheListRedraws() {
		Activity shop = shop();
		ListView goods = view(shop, R.id.beads_list);
		click(goods.getChildAt(0).findViewById(R.id.beads_item_checkbox));
		click(goods.getChildAt(0).findViewById(R.id.beads_item_type));
		tapInDialog("菩提（珠径15mm）");
		((BaseAdapter) goods.getAdapter()).notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("菩提", text(goods.getChildAt(0), R.id.beads_item_type));
		click(shop, R.id.beads_jieyuan);
		Activity order = next(shop);
		click(order, R.id.total_bt);
		tapInDialog("支付宝支付");
		waitForToast("购买失败");
		// The middle field is 1 here because the plus button is never tapped; in J41 one tap makes
		// it 2.
		assertEquals("1|1|菩提", backend.messages.orders(Long.parseLong(userId())).get(0).goodsInfos);
	}

	@Test
	public void j42CreateABeadCountingCampaign() {
		Activity list = campaigns(loggedIn());
		waitForText(list, "您还没有主题");
		click(withText(list, "建立第一个主题"));
		Activity create = next(list);
		type(create, R.id.theme_edit_title, "为家人祈福");
		type(create, R.id.theme_edit_content, "一起念佛");
		// Choosing a target makes the count field required, so the typed 5000 becomes the goal.
		click(create, R.id.theme_target);
		type(create, R.id.theme_edit_count, "5000");
		click(withText(create, "保存"));
		Activity done = next(create);
		assertEquals("为家人祈福", text(done, R.id.theme_success_name));
		assertEquals("5000次", text(done, R.id.theme_success_count));
		// The themes map was empty before the save, so its only value is the campaign just
		// created.
		BeadsApi.ThemeAct t = backend.beads.themes.values().iterator().next();
		assertEquals("为家人祈福", t.themeActName);
		assertEquals(5000, t.goalQty);
		assertEquals(Long.parseLong(userId()), t.creator);
	}

	@Test
	public void j43ManageMyCampaigns() {
		Activity main = loggedIn();
		// The campaign is written straight into the backend, and the list loads it when it opens.
		BeadsApi.ThemeAct t = campaign(Long.parseLong(userId()), "为家人祈福", BeadsApi.RULE_UNLIMITED);
		Activity list = campaigns(main);
		View row = campaignRow(list);
		assertEquals("为家人祈福", text(row, R.id.tv_theme_name_item));
		click(row.findViewById(R.id.tv_open_or_close_theme_beads));
		assertTrue(dialogTexts().contains("您确定要关闭主题吗？"));
		tapInDialog("确定");
		// The toggle's label changes only after the backend answers, so the test waits for it to
		// read "开启主题".
		waitForText(view(list, R.id.lv_theme_beads), R.id.tv_open_or_close_theme_beads, "开启主题");
		assertEquals(BeadsApi.CLOSED, t.status);
		// The row is looked up again because the list redraws after the status change.
		click(campaignRow(list).findViewById(R.id.tv_delete_theme_beads));
		tapInDialog("确定");
		waitForText(list, "您还没有主题");
		assertTrue(t.deleted);
	}

	@Test
	public void j44CountBeadsForACampaign() {
		Activity main = loggedIn();
		long me = Long.parseLong(userId());
		BeadsApi.ThemeAct t = campaign(me, "为家人祈福", BeadsApi.RULE_GOAL);
		// The goal is set on the live backend object after creation, so the counting screen sees
		// 1000.
		t.goalQty = 1000;
		Activity counting = openCampaign(campaigns(main));
		waitForText(counting, "为家人祈福");
		for (int i = 0; i < 3; i++) {
			pull(counting, R.id.beadsView_theme_beads);
		}
		// With no earlier commits, three pulls give "3次" for both this session and the user's
		// total.
		assertEquals("3次", text(counting, R.id.tv_theme_current_count));
		assertEquals("3次", text(counting, R.id.tv_theme_my_total_count));
		click(withText(counting, "返回"));
		assertTrue(dialogTexts().contains("您本次已经拨珠3次，确定停止拨珠吗？"));
		tapInDialog("确定");
		waitForToast("提交成功");
		assertTrue(counting.isFinishing());
		// Participants are keyed by user id; the three beads must be recorded against this user.
		assertEquals(3, t.participants.get(me).totalQty);
	}

	@Test
	public void j45SeeACampaignsParticipantsAndTheHelpersRanking() {
		Activity main = loggedIn();
		long me = Long.parseLong(userId());
		Account helper = backend.users.get(Long.parseLong(signUp("13800000005", "secret5")));
		helper.nickName = "慧明";
		BeadsApi.ThemeAct t = campaign(me, "为家人祈福", BeadsApi.RULE_UNLIMITED);
		// Commits of 30 and 50 must total 80 on the ranking, and the helper leads the helpers'
		// ranking with 50 against 30.
		backend.beads.commit(t, me, 30);
		backend.beads.commit(t, helper.id, 50);
		Activity list = campaigns(main);
		click(list, R.id.iv_rank_theme_beads);
		Activity ranking = next(list);
		View first = firstRow(view(ranking, R.id.hp_list), 0);
		assertEquals("为家人祈福", text(first, R.id.hp_item_theme_name));
		assertEquals("80", text(first, R.id.hp_totalQty));
		click(withText(ranking, "助力榜"));
		Activity helpers = next(ranking);
		assertEquals("慧明", text(firstRow(view(helpers, R.id.hp_pl_list), 0), R.id.hp_item_theme_name));

		// The campaigns list is still behind the ranking screens, so the campaign is opened from
		// it again.
		Activity counting = openCampaign(list);
		waitForText(counting, "为家人祈福");
		click(counting, R.id.ll_more_option_theme_beads);
		tapInDialog("参与人数");
		Activity people = next(counting);
		waitForText(people, "参与人（2人）");
		ListView rows = view(people, R.id.theme_beads_list);
		// Waiting for index 1 means both participants' rows are shown before the list is sorted.
		firstRow(rows, 1);
		click(people, R.id.theme_beads_paixu);
		tapInDialog("按祈福次数排序");
		waitForText(rows, R.id.theme_item_name, "慧明");
		// After sorting by count, the helper's 50 must come before the user's 30.
		assertEquals("50次", text(rows.getChildAt(0), R.id.theme_item_count));
		assertEquals("30次", text(rows.getChildAt(1), R.id.theme_item_count));
	}

	@Test
	public void j46ShareACampaign() {
		Activity main = loggedIn();
		BeadsApi.ThemeAct t = campaign(Long.parseLong(userId()), "为家人祈福", BeadsApi.RULE_UNLIMITED);
		Activity counting = openCampaign(campaigns(main));
		waitForText(counting, "为家人祈福");
		click(counting, R.id.ll_more_option_theme_beads);
		tapInDialog("分享主题");
		tapInDialog("复制链接");
		waitForToast("链接已经复制到剪贴板");
		ClipboardManager clip = (ClipboardManager) counting.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text must carry the campaign id and the user id as query values.
		assertEquals("http://share.example/putixin/fzindex.htm?tid=" + t.id + "&uid=" + userId(),
				clip.getPrimaryClip().getItemAt(0).getText().toString());
		// The share dialog closed after copying, so the menu is opened again for the second share.
		click(counting, R.id.ll_more_option_theme_beads);
		tapInDialog("分享主题");
		tapInDialog("善缘大厅");
		Activity share = next(counting);
		type(share, R.id.et_content_theme_share, "随喜共修");
		click(withText(share, "发送"));
		waitForToast("分享成功！");
		ArticleApi.Post post = backend.articles.postsBy(Long.parseLong(userId())).get(0);
		// The hall post must point back to the campaign through its id, stored as text.
		assertEquals(String.valueOf(t.id), post.parentID);
		assertEquals("随喜共修", post.content);
		assertTrue(post.inHall());
	}

	/** J39: the device number is checked by the dialog, the backend (-99) and against the bound one. */
	@Test
	public void deviceNumberChecks() {
		Activity mine = myWisdomBeads(ownerOfTheDevice());
		assertEquals("重新绑定智能佛珠", text(mine, R.id.bt_bind_wb));
		click(mine, R.id.bt_bind_wb);
		tapInDialog("输入佛珠编号");
		tapInDialog("确定");
		waitForToast("智能佛珠编号输入不能为空！");
		// Clearing the shown toasts makes the next wait need a fresh toast, even though its text
		// matches the one before.
		ShadowToast.reset();
		// Blanks alone must be rejected like an empty entry; the dialog stays open, so the next
		// number is typed into it.
		typeInDialog(R.id.et_wb_device_no, "   ");
		tapInDialog("确定");
		waitForToast("智能佛珠编号输入不能为空！");
		typeInDialog(R.id.et_wb_device_no, "9999");
		tapInDialog("确定");
		waitForToast("未找到该设备！");
		// The backend's answer closes the dialog, so it is opened again to try the bound number.
		click(mine, R.id.bt_bind_wb);
		tapInDialog("输入佛珠编号");
		typeInDialog(R.id.et_wb_device_no, "0001");
		tapInDialog("确定");
		waitForToast("该设备号已经绑定！");
		assertEquals("8410001", text(mine, R.id.tv_wb_code));
		// No Bluetooth scan may be left running after these refusals.
		assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
	}

	/** J40: a device out of reach fails to connect; the connection screen tries again once it is on. */
	@Test
	public void deviceOutOfReachThenRetried() {
		SmartBeads device = deviceInRange();
		// Switched off before the screen opens, the device never gets its delayed connection
		// notice, so the app's attempt can only time out.
		device.switchOff();
		final Activity beads = beadsScreen(ownerOfTheDevice());
		assertEquals("智能佛珠\n(连接中)", text(beads, R.id.bt_wisdom_beads_state));
		// Fifty seconds of main-looper time let the connection attempt run out and report failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals("智能佛珠\n(连接失败)", text(beads, R.id.bt_wisdom_beads_state));
		click(beads, R.id.bt_wisdom_beads_state);
		final Activity state = next(beads);
		assertEquals("连接设备【8410001】失败", text(state, R.id.tv_connection_state));
		device.switchOn(state);
		// A retry opens a new GATT connection; the interceptor runs again with the device on and
		// reports it connected 100 ms later.
		click(withText(state, "请重新尝试连接"));
		waitForText(state, "已经连接设备【8410001】");
		click(withText(state, "返回"));
		backTo(beads);
		assertEquals("智能佛珠\n(点击使用)", text(beads, R.id.bt_wisdom_beads_state));
	}

	/** J42: the campaign form's checks, and a session lost to a login elsewhere (-9). */
	@Test
	public void campaignFormChecks() {
		Activity list = campaigns(loggedIn());
		waitForText(list, "您还没有主题");
		click(withText(list, "建立第一个主题"));
		Activity create = next(list);
		click(withText(create, "保存"));
		// The save must be refused while the title is empty.
		waitForToast("请输入发愿主题");
		type(create, R.id.theme_edit_title, "为家人祈福");
		click(create, R.id.theme_target);
		click(withText(create, "保存"));
		waitForToast("请输入目标次数或将选项修改为不限");
		type(create, R.id.theme_edit_count, "999");
		click(withText(create, "保存"));
		// The goal must be between one thousand and one hundred million, so 999 is refused and
		// 1000, the smallest value accepted, is typed next.
		waitForToast("请输入目标次数在1千~1亿内");
		type(create, R.id.theme_edit_count, "1000");
		// Logging in elsewhere ends this session, so the save must be refused and nothing stored.
		logInElsewhere("13800000001", "secret1");
		click(withText(create, "保存"));
		waitForToast("非本人登录操作");
		assertTrue(dialogTexts().contains("您的账号在别的地方登录了"));
		assertTrue(backend.beads.themes.isEmpty());
	}

	/** J43/J44: a closed campaign opens its closed page; one closed while counting takes no more beads (-2). */
	@Test
	public void campaignNotRunning() {
		Activity main = loggedIn();
		long me = Long.parseLong(userId());
		BeadsApi.ThemeAct t = campaign(me, "为家人祈福", BeadsApi.RULE_UNLIMITED);
		// Closed before opening, the campaign must lead to its closed page instead of the counting
		// screen.
		t.status = BeadsApi.CLOSED;
		Activity list = campaigns(main);
		Activity closed = openCampaign(list);
		assertEquals("为家人祈福", text(closed, R.id.theme_close_title));
		// Reopening it makes the list's toggle read "关闭主题", so the next open reaches the counting
		// screen.
		t.status = BeadsApi.OPEN;
		click(withText(closed, "返回"));
		backTo(list);
		waitForText(view(list, R.id.lv_theme_beads), R.id.tv_open_or_close_theme_beads, "关闭主题");
		Activity counting = openCampaign(list);
		waitForText(counting, "为家人祈福");
		pull(counting, R.id.beadsView_theme_beads);
		// Closing it while counting makes the commit on leaving fail, so no participant is
		// recorded.
		t.status = BeadsApi.CLOSED;
		click(withText(counting, "返回"));
		tapInDialog("确定");
		waitForToast("活动不在进行中");
		assertTrue(counting.isFinishing());
		assertTrue(t.participants.isEmpty());
	}

	/** Opens the first campaign of the list. */
	private Activity openCampaign(Activity list) {
		View row = campaignRow(list);
		ListView rows = view(list, R.id.lv_theme_beads);
		// Position 1 and id 1 match the row campaignRow returns, which is child 1 of the list.
		rows.performItemClick(row, 1, 1);
		return next(list);
	}

	/** A row of a list, once shown. */
	private View firstRow(final ListView list, final int index) {
		// Rows are built after the data loads, so the test waits until the list has more than
		// index children.
		waitUntil("a row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getChildCount() > index;
			}
		});
		return list.getChildAt(index);
	}

	/** The campaigns list, opened from the counting screen. */
	private Activity campaigns(Activity main) {
		Activity beads = beadsScreen(main);
		click(beads, R.id.iv_theme_putibeads);
		return next(beads);
	}

	/** The first campaign row of the list, once shown. */
	private View campaignRow(Activity list) {
		final ListView rows = view(list, R.id.lv_theme_beads);
		waitUntil("a campaign row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Child 1 must exist and hold a campaign name view; child 0 is never checked.
				View row = rows.getChildAt(1);
				return row != null && row.findViewById(R.id.tv_theme_name_item) != null;
			}
		});
		return rows.getChildAt(1);
	}

	/** A campaign the user created (backend state, as J42 leaves it). */
	private BeadsApi.ThemeAct campaign(long creator, String name, int rule) {
		BeadsApi.ThemeAct t = new BeadsApi.ThemeAct();
		// Only the id, creator, name and rule are set; every other field keeps its default until a
		// test changes it.
		t.id = backend.newId();
		t.creator = creator;
		t.themeActName = name;
		t.actRuleType = rule;
		// Putting the campaign into the themes map makes it visible to the next list load.
		backend.beads.themes.put(t.id, t);
		return t;
	}

	/** A new account that smart beads 8410001 are bound to (switched on), logged in: answers the main screen. */
	private Activity ownerOfTheDevice() {
		Account a = backend.users.get(Long.parseLong(signUp("13800000003", "secret3")));
		a.deviceNO = "8410001";
		a.deviceMAC = SmartBeads.MAC;
		// The flag at index 6 is 'Y', the same one J39 waits for, so the smart beads start
		// switched on.
		a.ctrlParameter = "YYYNYNYYYY";
		backend.beads.device("8410001").owner = a.id;
		final Activity main = logIn("13800000003", "secret3");
		// The main screen stores the device number in preferences after login; beads screens
		// opened before that would not know the device.
		waitUntil("the main screen knows the device", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "8410001".equals(sp().getString("deviceNO", ""));
			}
		});
		return main;
	}

	/** My smart beads, opened from the drawer's settings. */
	private Activity myWisdomBeads(Activity main) {
		Activity set = set(main);
		click(set, R.id.rl_my_wb);
		return next(set);
	}

	/**
	 * The smart beads (stand-in in stubs/) switched on near a phone with Bluetooth LE on. Robolectric's Bluetooth
	 * classes connect to nothing: a connection to the device's address gets the device's services and callback, and
	 * connects when the device is on.
	 */
	private SmartBeads deviceInRange() {
		Application app = RuntimeEnvironment.getApplication();
		// Both the BLE feature and an enabled adapter are needed before the app will scan or
		// connect.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		final SmartBeads beads = new SmartBeads();
		BluetoothDevice device = adapter.getRemoteDevice(SmartBeads.MAC);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		// The interceptor runs for each new GATT connection the app opens to this device's
		// address.
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				final ShadowBluetoothGatt link = shadowOf(gatt);
				// Every device service becomes discoverable, and notification is allowed on each
				// of its characteristics, so the device can push counts.
				for (BluetoothGattService s : beads.services()) {
					link.addDiscoverableService(s);
					for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
						link.allowCharacteristicNotification(c);
					}
				}
				// The device wraps the app's callback, so it sees the app's GATT calls and answers
				// through that callback.
				link.setGattCallback(beads.attach(gatt, link.getGattCallback()));
				// The connection is reported 100 ms later on the main looper, and only if the
				// device is on and the link is still open; otherwise the app is left unconnected.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (beads.isOn() && !link.isClosed()) {
							link.notifyConnection(SmartBeads.MAC);
						}
					}
				}, 100);
			}
		});
		beads.switchOn(app);
		return beads;
	}

	/** The counting screen, opened from the main screen by a logged-in user. */
	private Activity beadsScreen(Activity main) {
		click(main, R.id.rl_nianzhu);
		return next(main);
	}

	/** The visible texts of the dialog shown last. */
	private List<String> dialogTexts() {
		// Only the most recent dialog is read, so an older dialog still showing is ignored.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Taps the view showing this text in the dialog shown last. */
	/** Opens the goods list from the smart beads page, once it has loaded. */
	private Activity shop() {
		Activity mine = myWisdomBeads(loggedIn());
		// The smart beads switch is turned on first, as in J39, before the page's button is used.
		click(mine, R.id.iv_has_wb);
		click(mine, R.id.bt_with_wb);
		Activity page = next(mine);
		click(page, R.id.sbp_bt);
		Activity shop = next(page);
		final ListView goods = view(shop, R.id.beads_list);
		// The goods load asynchronously, so the shop is returned only once at least one row is
		// shown.
		waitUntil("the goods", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return goods.getChildCount() > 0;
			}
		});
		return shop;
	}

	private void tapInDialog(String text) {
		// find returns the view in the latest dialog that shows the text, or null, which fails the
		// assertion with the dialog's texts listed.
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue("no view shows " + text + " in " + dialogTexts(), v != null);
		// A tap on a label lands on the row holding it.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** The logged-in account's id. */
	private String userId() {
		// The id is stored as text, so tests parse it into a long before querying the backend.
		return MyUtils.getUser(RuntimeEnvironment.getApplication()).getNorribexID();
	}

	/** A downward swipe over the beads, the gesture that pulls one bead. */
	private void pull(Activity a, int beads) {
		View v = view(a, beads);
		// A second apart, as a hand swipes (the detector reads only the events' own times).
		long t = swipeTime = Math.max(SystemClock.uptimeMillis(), swipeTime + 1000);
		// The swipe goes down from y=50 through 150 and 250 to 300 over 30 ms at a fixed x of 40,
		// 250 pixels in all.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 150, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 250, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 40, 300, 0));
		// Idling runs the work the gesture posted, so the counters are updated before the caller
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The field starts at 0 and only grows; it is shared by every pull within one test.
	 */
	private long swipeTime;
}
