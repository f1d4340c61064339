/*
 * Drives the chat, community-notice, system-mail and promotion screens end to end and checks both
 * what the screens show and what the backend objects and ImCloud hold afterwards. Each test seeds
 * accounts with signUp and direct edits to backend objects, logs in, walks the screens with the
 * inherited click, next and dialog helpers, and plays the other side with ImCloud.send.
 * privateChat or community fill the shared fields friend, me and room, so one of them must run
 * before the anonymous Callables or helpers read those fields. Anything that shows up later is
 * awaited through waitUntil with a Callable condition rather than asserted at once.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norribex.buddhaheart.activity.MailBoxActivity;
import com.norribex.buddhaheart.activity.MailBoxMessageDetails;
import com.norribex.buddhaheart.service.DownloadApkService;
import com.norribex.buddhaheart.temp.TempMainActivity;
import com.norribex.heart.activity.havelucky.CommunityMessageActivity;
import com.norribex.heart.activity.havelucky.FamilyDataActivity;
import com.norribex.ptx.im.activity.ConversationActivity;
import com.norribex.ptx.im.db.GroupCtrlCodeDB;

import backend.GroupApi;
import imcloud.ImCloud;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J68–J71 (chat through the IM stand-in, community notices), J82 (system mail), J83 (holiday/promotion message). */
public class ChatMailJobsTest extends AppHarness {

	/** The other user (莲友), the logged-in user, and the community both belong to (莲花社, 莲友 owns it). */
	private String friend;
	/**
	 * Both ids are decimal strings as signUp returns them: backend calls get them through
	 * Long.parseLong, while the IM calls take them as they are.
	 */
	private String me;
	/**
	 * The community's numeric id as a string; it is also the target id of the GROUP conversation.
	 */
	private String room;

	@Test
	public void j68ChatPrivatelyWithAUser() {
		Activity chat = privateChat();
		assertEquals(ConversationActivity.class, chat.getClass());
		assertEquals("莲友", text(chat, R.id.tv_title_conversation));
		say(chat, "阿弥陀佛");
		// Reads the friend's copy of the conversation with me, so the check passes only once the
		// message was delivered, not merely shown on this screen.
		waitUntil("the message reaches the friend", new Callable<Boolean>() {
			public Boolean call() {
				return texts(ImCloud.messagesOf(friend, Conversation.ConversationType.PRIVATE, me)).contains("阿弥陀佛");
			}
		});
		// Message.obtain takes the target id first: for a private message sent by the friend, that
		// target is me.
		ImCloud.send(friend, Message.obtain(me, Conversation.ConversationType.PRIVATE, TextMessage.obtain("随喜赞叹")));
		// The row shows the sender's nickname, set to 莲友 in privateChat, before the text.
		waitForText(chat, "莲友：随喜赞叹");
	}

	@Test
	public void privateChatSendsNoBlankMessageAndBlacklistRefusesTheSenderUntilRemoved() {
		Activity chat = privateChat();
		say(chat, "   ");
		// A refused send leaves nothing to wait for, so the test idles for a fixed time before
		// checking that the friend's inbox is still empty.
		idle(300);
		assertTrue(ImCloud.messagesOf(friend, Conversation.ConversationType.PRIVATE, me).isEmpty());

		click(chat, R.id.fl_right_menu_conversation);
		clickInDialog("加入黑名单");
		clickInDialog("确定");
		waitForToast("成功加入黑名单！");
		assertTrue(backend.members.isBlocked(Long.parseLong(me), Long.parseLong(friend)));
		idle(300);
		// ImCloud.send returns the send's error code, so the refusal is checked where it was sent;
		// the idle afterwards gives the screen time before checking the text never appeared.
		assertEquals(RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST, ImCloud.send(friend,
				Message.obtain(me, Conversation.ConversationType.PRIVATE, TextMessage.obtain("在吗"))));
		idle(300);
		assertFalse(shows(chat, "莲友：在吗"));

		click(chat, R.id.fl_right_menu_conversation);
		clickInDialog("移除黑名单");
		clickInDialog("确定");
		waitForToast("成功移除黑名单！");
		assertFalse(backend.members.isBlocked(Long.parseLong(me), Long.parseLong(friend)));
		idle(300);
		// The same text that was refused above must now arrive, which shows the removal took
		// effect on both sides.
		ImCloud.send(friend, Message.obtain(me, Conversation.ConversationType.PRIVATE, TextMessage.obtain("在吗")));
		waitForText(chat, "莲友：在吗");
	}

	@Test
	public void j69ChatInACommunityRoom() {
		Activity chat = openRoom();
		assertEquals("莲花社交流室", text(chat, R.id.tv_title_conversation));
		say(chat, "阿弥陀佛");
		waitUntil("the message reaches the room", new Callable<Boolean>() {
			public Boolean call() {
				// The friend's view of the room, keyed by the room id, shows that the group
				// message reached the other members.
				return texts(ImCloud.messagesOf(friend, Conversation.ConversationType.GROUP, room)).contains("阿弥陀佛");
			}
		});
		ImCloud.send(friend, Message.obtain(room, Conversation.ConversationType.GROUP, TextMessage.obtain("欢迎同修")));
		waitForText(chat, "莲友：欢迎同修");

		// A member's portrait opens the member's page in the community.
		click(((ViewGroup) withText(chat, "莲友：欢迎同修").getParent()).getChildAt(0));
		Activity member = next(chat);
		assertEquals(FamilyDataActivity.class, member.getClass());
		assertEquals(friend, member.getIntent().getStringExtra("norribexID"));
	}

	@Test
	public void j70SetACommunityChatsNoticesAndClearItsHistory() {
		// A user whose notices may push (hintMode 3) turns the room's push off on the community's data page ...
		Activity page = communityPage();
		click(page, R.id.tv_group_name_group_headview);
		Activity data = next(page);
		waitForText(data, "莲花社");
		click(data, R.id.exchange_room_push);
		// Final, so the Callable below can read it; the member entry is live, so its ctrlCode
		// changes as the app's calls reach the backend.
		final GroupApi.Member member = backend.groups.group(room).members.get(Long.parseLong(me));
		waitUntil("push off", new Callable<Boolean>() {
			public Boolean call() {
				return "YYYNY".equals(member.ctrlCode);
			}
		});

		// ... then, from the room, turns its red dots off too and clears the room's history.
		click(page, R.id.ll_group_meeting);
		// The room screen is opened through an intent that may have no component, which nextScreen
		// resolves.
		Activity chat = nextScreen(page);
		ImCloud.send(friend, Message.obtain(room, Conversation.ConversationType.GROUP, TextMessage.obtain("欢迎同修")));
		waitForText(chat, "莲友：欢迎同修");
		click(chat, R.id.fl_group_set_conversation);
		Activity set = next(chat);
		waitForText(set, "不推送，仅红点提示");
		click(set, R.id.rl_hinttype_choose);
		clickInDialog("无提示");
		waitForToast("设置成功！");
		assertEquals("无提示", text(set, R.id.tv_now_hinttype));
		// The setting is checked twice: in the local GroupCtrlCodeDB and in the member's ctrlCode
		// on the backend.
		assertFalse(GroupCtrlCodeDB.getInstance_2(set).getGroupCtrlCode(room, me).isAcceptMessage());
		assertEquals("YYYNN", member.ctrlCode);

		click(set, R.id.tv_clear_message_group_set);
		clickInDialog("删除");
		waitForToast("清除成功！");
		// Clearing works on me's copy of the room, so the friend's copy is not looked at.
		assertTrue(ImCloud.messagesOf(me, Conversation.ConversationType.GROUP, room).isEmpty());
		gone(chat, "莲友：欢迎同修");
	}

	@Test
	public void j71SeeMyConversationsAndCommunityNotices() {
		community();
		ImCloud.send(friend, Message.obtain(me, Conversation.ConversationType.PRIVATE, TextMessage.obtain("你好")));
		ImCloud.send(friend, Message.obtain(room, Conversation.ConversationType.GROUP, TextMessage.obtain("欢迎同修")));
		// Both messages are sent before login, so they are waiting when the hub loads.
		final Activity hub = imHub(logIn("13800000001", "secret1"));
		click(hub, R.id.tv_tab_dialog_shan_yuan);
		waitForText(hub, "你好");
		assertEquals(View.VISIBLE, view(hub, R.id.v_new_im_message_shan_yuan).getVisibility());
		waitUntil("the community notice dot", new Callable<Boolean>() {
			public Boolean call() {
				return view(hub, R.id.iv_has_new_group_message).getVisibility() == View.VISIBLE;
			}
		});

		// 社区群发消息: the community rooms with new messages; reading one clears the notice.
		click(hub, R.id.rl_new_group_message);
		// Built through an ActivityController rather than next, so the test can stop the list and
		// restart it to see the list refresh.
		ActivityController<CommunityMessageActivity> list = Robolectric.buildActivity(CommunityMessageActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup();
		final Activity rooms = list.get();
		assertEquals(View.VISIBLE, view(rooms, R.id.tv_new_message_community_message).getVisibility());
		waitForText(rooms, "欢迎同修");
		clickRow(withText(rooms, "欢迎同修"));
		// Stopping the list before opening the room and restarting it afterwards, as leaving and
		// coming back would, lets the notice be read again on return.
		list.pause().stop();
		Activity chat = nextScreen(rooms);
		waitForText(chat, "莲友：欢迎同修");
		list.restart().start().resume();
		waitUntil("no community notice", new Callable<Boolean>() {
			public Boolean call() {
				return view(rooms, R.id.tv_new_message_community_message).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void roomNoticeSettingIsRefusedToANonMemberAndToAStaleSession() {
		Activity chat = openRoom();
		click(chat, R.id.fl_group_set_conversation);
		Activity set = next(chat);
		waitForText(set, "推送和红点提示");

		// Removed from the community meanwhile (-2).
		GroupApi.Group group = backend.groups.group(room);
		// The member is removed straight on the backend, so the settings screen still believes me
		// is a member.
		group.members.remove(Long.parseLong(me));
		click(set, R.id.rl_hinttype_choose);
		clickInDialog("无提示");
		waitForToast("无权限操作！");
		// A refused setting must leave no local control code behind.
		assertNull(GroupCtrlCodeDB.getInstance_2(set).getGroupCtrlCode(room, me));

		// Back in it, but logged in on another device since (-9): asked to log in again.
		backend.groups.addMember(group, Long.parseLong(me));
		// The user is a member again, so the refusal this time comes from the stale session alone.
		logInElsewhere("13800000001", "secret1");
		click(set, R.id.rl_hinttype_choose);
		clickInDialog("无提示");
		dialogView("您的账号在别的地方登录了");
		assertNull(GroupCtrlCodeDB.getInstance_2(set).getGroupCtrlCode(room, me));
		// The backend's code stays at its starting value, so the refused change was not applied
		// there either.
		assertEquals("YYYYY", group.members.get(Long.parseLong(me)).ctrlCode);
	}

	@Test
	public void j82ReadAndDeleteSystemMail() {
		final long user = Long.parseLong(signUp("13800000001", "secret1"));
		backend.messages.addMail(user, "法会通知", "本周六上午举行法会");
		backend.messages.addMail(user, "升级通知", "今晚系统升级");
		Activity main = logIn("13800000001", "secret1");
		final Activity box = drawer(main, 1);
		assertEquals(MailBoxActivity.class, box.getClass());
		waitForText(box, "法会通知");
		// The unread count and the listed count are taken before any mail is opened, so the later
		// checks compare against them.
		final int unread = backend.messages.unreadMailCount(user);
		int listed = mails(user).length();

		// Opening a mail marks it read; it is deleted from its page, then the mailbox is emptied.
		clickRow(withText(box, "升级通知"));
		Activity details = next(box);
		assertEquals(MailBoxMessageDetails.class, details.getClass());
		assertEquals("今晚系统升级", text(details, R.id.tv_message_content_detail));
		waitUntil("mail marked read", new Callable<Boolean>() {
			public Boolean call() {
				return backend.messages.unreadMailCount(user) == unread - 1;
			}
		});
		click(withText(details, "删除"));
		clickInDialog("确定");
		waitForToast("删除邮件成功");
		// Hands the details screen's result back to the mailbox, which is what makes the mailbox
		// drop the deleted row.
		returnResult(box, details);
		gone(box, "升级通知");
		assertTrue(shows(box, "法会通知"));
		assertEquals(listed - 1, mails(user).length());

		click(withText(box, "管理"));
		clickInDialog("清空邮件");
		clickInDialog("确定");
		waitForToast("清除所有邮件成功");
		assertEquals("暂无邮件", text(box, R.id.tv_empty_message));
		assertEquals(0, mails(user).length());
	}

	@Test
	public void j83ActOnAHolidayMessage() {
		final long user = Long.parseLong(signUp("13800000001", "secret1"));
		// The text after the bar in the last argument is the dialog button the test later taps.
		backend.messages.addPromMessage(user, "元宵节", "元宵佳节，分享得祈福币", "http://share.example/yx?a=1",
				"http://img.example/yx.png", "1|去分享");
		final long apk = backend.messages.addPromMessage(user, "新版本", "新版本已发布", "http://files.example/app.apk",
				"http://img.example/app.png", "2|立即下载");
		final int coins = backend.users.get(user).prayMoney;

		// The newest unread message pops up on the main screen: a download button starts the download, marks it read.
		logIn("13800000001", "secret1");
		dialogView("新版本已发布");
		clickInDialog("立即下载");
		waitForToast("正在后台进行下载，稍后会自动安装");
		Intent download;
		// Services started earlier are skipped: each call takes the next started service in order
		// until the download service turns up.
		do {
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!DownloadApkService.class.getName().equals(download.getComponent().getClassName()));
		assertEquals("http://files.example/app.apk", download.getStringExtra("apk_url"));
		waitUntil("message read", new Callable<Boolean>() {
			public Boolean call() {
				// prom offers the user's unread promotion message; once the download message is
				// read, the message it offers has another id.
				return !String.valueOf(apk).equals(prom(user).optString("messageID"));
			}
		});

		// Next start: the holiday message; sharing it earns the reward.
		launch(TempMainActivity.class);
		dialogView("元宵佳节，分享得祈福币");
		clickInDialog("去分享");
		chooseItem("QQ");
		waitForToast("恭喜您获得10祈福币，10修行值");
		// The reward is checked on the backend account against the balance read before login:
		// coins plus 10.
		assertEquals(coins + 10, backend.users.get(user).prayMoney);
	}

	/** Logs in a user following 莲友 and opens the private chat with 莲友: hub → 我的 → 关注 → the row's message button. */
	private Activity privateChat() {
		friend = signUp("13800000002", "secret2");
		backend.users.get(Long.parseLong(friend)).nickName = "莲友";
		me = signUp("13800000001", "secret1");
		backend.groups.follow(Long.parseLong(me), Long.parseLong(friend));
		Activity hub = imHub(logIn("13800000001", "secret1"));
		click(hub, R.id.tv_tab_mine_shan_yuan);
		click(hub, R.id.ll_my_attention);
		Activity following = next(hub);
		waitForText(following, "莲友");
		click(inRow(withText(following, "莲友"), R.id.iv_send_message_attention));
		return nextScreen(following);
	}

	/** Logs in a member of 莲花社 and opens its 交流室: hub → 社区 → the community → 交流室. */
	private Activity openRoom() {
		Activity page = communityPage();
		click(page, R.id.ll_group_meeting);
		return nextScreen(page);
	}

	/** Logs in a member of 莲花社 and opens the community's page: hub → 社区 → the community. */
	private Activity communityPage() {
		community();
		Activity hub = imHub(logIn("13800000001", "secret1"));
		click(hub, R.id.tv_tab_community_shan_yuan);
		waitForText(hub, "莲花社");
		clickRow(withText(hub, "莲花社"));
		return next(hub);
	}

	/**
	 * Makes the pair of accounts and a community 莲花社 owned by the friend with me as a member, and
	 * sets room to its id.
	 */
	private void community() {
		friend = signUp("13800000002", "secret2");
		backend.users.get(Long.parseLong(friend)).nickName = "莲友";
		me = signUp("13800000001", "secret1");
		backend.users.get(Long.parseLong(me)).hintMode = 3;
		GroupApi.Group group = backend.groups.addGroup(Long.parseLong(friend), "莲花社");
		backend.groups.addMember(group, Long.parseLong(me));
		room = String.valueOf(group.id);
	}

	/** Waits until the main screen connected to the IM cloud, then opens the 善缘 hub from its button. */
	private Activity imHub(Activity main) {
		waitUntil("IM connected", new Callable<Boolean>() {
			public Boolean call() {
				return RongIM.getInstance().getCurrentUserId() != null;
			}
		});
		return hub(main);
	}

	/** Opens the screen started from this one, also when it was started by an address (rong://…). */
	private Activity nextScreen(final Activity from) {
		// A one-element array, so the Callable can hand the started intent back out.
		final Intent[] started = new Intent[1];
		waitUntil("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// An intent started by address has no component, so it is resolved through the package
		// manager and given the class found there before it is opened.
		if (started[0].getComponent() == null) {
			ActivityInfo info = from.getPackageManager().resolveActivity(started[0], 0).activityInfo;
			started[0].setClassName(info.packageName, info.name);
		}
		return open(started[0]);
	}

	/** Types a message in the conversation screen and sends it. */
	private void say(Activity chat, String message) {
		// The first EditText in the window, found depth-first, is taken to be the message input.
		EditText input = (EditText) firstOf(chat.getWindow().getDecorView(), EditText.class);
		input.setText(message);
		click(withText(chat, "发送"));
	}

	/**
	 * Depth-first, parent before children and children in order; null when no view of the type is
	 * found.
	 */
	private static View firstOf(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = firstOf(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Every message must hold a TextMessage, as each content is cast without a check.
	 */
	private static List<String> texts(List<Message> messages) {
		List<String> out = new ArrayList<String>();
		for (Message m : messages) {
			out.add(((TextMessage) m.getContent()).getContent());
		}
		return out;
	}

	/** Waits until the screen no longer shows this text. */
	private void gone(final Activity a, final String text) {
		waitUntil("no " + text, new Callable<Boolean>() {
			public Boolean call() {
				return !shows(a, text);
			}
		});
	}

	private static boolean shows(Activity a, String text) {
		// The text must equal a shown text in full; a partial match does not count.
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/** The user's unread holiday/promotion message as the backend offers it. */
	private JSONObject prom(long user) {
		// Sends the same parameters as prom's endpoint expects and returns the JSON object that
		// call gives back; messageID in it names the message on offer.
		Map<String, String> p = new HashMap<String, String>();
		p.put("projectID", "15");
		p.put("norribexID", String.valueOf(user));
		p.put("messageType", "6");
		return call("msgGetSystemPromMessgeByUserID.do", p);
	}

	/** The user's mails as the backend lists them. */
	private JSONArray mails(long user) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("projectID", "15");
		p.put("norribexID", String.valueOf(user));
		p.put("pageIndex", "1");
		// Only the first page is read, so counts from here hold only while the mailbox fits on one
		// page.
		return call("msgGetSystemMessgeByUserID.do", p).optJSONArray("data");
	}
}
