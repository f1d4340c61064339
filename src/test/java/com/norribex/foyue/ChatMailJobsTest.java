package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.norribex.buddhaheart.activity.MailBoxActivity;
import com.norribex.buddhaheart.activity.MailBoxMessageDetails;
import com.norribex.buddhaheart.service.DownloadApkService;
import com.norribex.buddhaheart.temp.TempMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J68–J71 (chat through the IM stand-in, community notices), J82 (system mail), J83 (holiday/promotion message). */
public class ChatMailJobsTest extends AppHarness {

	@Test
	public void j82ReadAndDeleteSystemMail() {
		final long me = Long.parseLong(signUp("13800000001", "secret1"));
		backend.messages.addMail(me, "法会通知", "本周六上午举行法会");
		backend.messages.addMail(me, "升级通知", "今晚系统升级");
		Activity main = logIn("13800000001", "secret1");
		final Activity box = drawer(main, 1);
		assertEquals(MailBoxActivity.class, box.getClass());
		waitFor(box, "法会通知", true);
		final int unread = backend.messages.unreadMailCount(me);
		int listed = mails(me).length();

		// The newest mail is listed first: open it, it is marked read, then delete it there.
		Activity details = clickRow(box, R.id.content_view_mailmessage, 0);
		assertEquals(MailBoxMessageDetails.class, details.getClass());
		assertEquals("今晚系统升级", text(details, R.id.tv_message_content_detail));
		waitUntil("mail marked read", new Callable<Boolean>() {
			public Boolean call() {
				return backend.messages.unreadMailCount(me) == unread - 1;
			}
		});
		click(withText(details, "删除"));
		inDialog("确定");
		waitForToast("删除邮件成功");
		shadowOf(box).receiveResult(shadowOf(box).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(details).getResultIntent());
		waitFor(box, "升级通知", false);
		assertTrue(shows(box, "法会通知"));
		assertEquals(listed - 1, mails(me).length());

		click(withText(box, "管理"));
		inDialog("清空邮件");
		inDialog("确定");
		waitForToast("清除所有邮件成功");
		assertEquals("暂无邮件", text(box, R.id.tv_empty_message));
		assertEquals(0, mails(me).length());
	}

	@Test
	public void j83ActOnAHolidayMessage() {
		final long me = Long.parseLong(signUp("13800000001", "secret1"));
		backend.messages.addPromMessage(me, "元宵节", "元宵佳节，分享得祈福币", "http://share.example/yx?a=1",
				"http://img.example/yx.png", "1|去分享");
		final long apk = backend.messages.addPromMessage(me, "新版本", "新版本已发布", "http://files.example/app.apk",
				"http://img.example/app.png", "2|立即下载");
		final int coins = backend.users.get(me).prayMoney;

		// The newest unread message pops up on the main screen: a download button starts the download, marks it read.
		logIn("13800000001", "secret1");
		dialogView("新版本已发布");
		inDialog("立即下载");
		waitForToast("正在后台进行下载，稍后会自动安装");
		Intent download;
		do {
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!DownloadApkService.class.getName().equals(download.getComponent().getClassName()));
		assertEquals("http://files.example/app.apk", download.getStringExtra("apk_url"));
		waitUntil("message read", new Callable<Boolean>() {
			public Boolean call() {
				return !String.valueOf(apk).equals(prom(me).optString("messageID"));
			}
		});

		// Next start: the holiday message; sharing it earns the reward.
		launch(TempMainActivity.class);
		dialogView("元宵佳节，分享得祈福币");
		inDialog("去分享");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("恭喜您获得10祈福币，10修行值");
		assertEquals(coins + 10, backend.users.get(me).prayMoney);
	}

	/** Opens the drawer from the main screen's avatar and picks the grid item at this position. */
	private Activity drawer(Activity main, int position) {
		click(main, R.id.iv_icon_style2);
		GridView grid = view(main, R.id.gv_main);
		grid.performItemClick(null, position, position);
		return next(main);
	}

	private Activity clickRow(Activity a, int listId, int position) {
		ListView list = view(a, listId);
		list.performItemClick(null, position, position);
		return next(a);
	}

	/** Waits until the screen shows (or no longer shows) this text. */
	private void waitFor(final Activity a, final String text, final boolean shown) {
		waitUntil((shown ? "" : "no ") + text, new Callable<Boolean>() {
			public Boolean call() {
				return shows(a, text) == shown;
			}
		});
	}

	private static boolean shows(Activity a, String text) {
		return texts(a.getWindow().getDecorView()).contains(text);
	}

	/** Waits for a shown dialog with this text and clicks that view. */
	private void inDialog(String text) {
		click(dialogView(text));
	}

	/** Waits for a shown dialog with this text: the view showing it. */
	private View dialogView(final String text) {
		final View[] found = new View[1];
		waitUntil("a dialog showing " + text, new Callable<Boolean>() {
			public Boolean call() {
				List<Dialog> shown = ShadowDialog.getShownDialogs();
				for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
					if (shown.get(i).isShowing()) {
						found[0] = find(shown.get(i).getWindow().getDecorView(), text);
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The user's unread holiday/promotion message as the backend offers it. */
	private JSONObject prom(long user) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("projectID", "15");
		p.put("norribexID", String.valueOf(user));
		p.put("messageType", "6");
		return call("msgGetSystemPromMessgeByUserID.do", p);
	}

	/** The user's mails as the backend lists them. */
	private org.json.JSONArray mails(long user) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("projectID", "15");
		p.put("norribexID", String.valueOf(user));
		p.put("pageIndex", "1");
		return call("msgGetSystemMessgeByUserID.do", p).optJSONArray("data");
	}
}
