/*
 * Robolectric tests that drive the app's community, library, follow, user-page and blacklist
 * screens against an in-process backend, using helpers inherited from AppHarness. Each test seeds
 * backend state directly, signs up and logs in as user 13800000001, walks from the hub to a
 * screen, acts on its views, then asserts on the backend's objects or on what the screen shows.
 * The fields me, group and hub hold the user, community and hub of the current test. myCommunity
 * sets all three, and the tests that don't use it set me and hub themselves, so a test must set
 * them before document(), block() or blackList() reads them.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.ArticleApi;
import backend.BackendServer;
import backend.GroupApi;
import backend.Store;

import com.norribex.buddhaheart.activity.HeGuanZhuActivity;
import com.norribex.buddhaheart.activity.MyShanYouLuActivity;
import com.norribex.buddhaheart.activity.NewFriendsActivity;
import com.norribex.buddhaheart.db.DocumentDBHelper;
import com.norribex.heart.activity.havelucky.BlackListActivity;
import com.norribex.heart.activity.havelucky.CommunityArticleActivity;
import com.norribex.heart.activity.havelucky.CommunityDissolution;
import com.norribex.heart.activity.havelucky.CommunityUpgradeActivity;
import com.norribex.heart.activity.havelucky.EditCommunityDataActivity;
import com.norribex.heart.activity.havelucky.FriendPersonInfoActivity;
import com.norribex.heart.activity.havelucky.GroupLibraryActivity;
import com.norribex.heart.activity.havelucky.ReleaseInformationActivity;
import com.norribex.heart.activity.havelucky.SMSVerificationActivity;
import com.norribex.heart.activity.havelucky.TurnCommunityActivity;
import com.norribex.ptx.entiy.DocumentEntiy;
import com.norribex.ptx.utils.SPUtils;

/** J58–J67: community management, files, follows, user pages and the blacklist, from the main screen. */
public class CommunityManageJobsTest extends AppHarness {
	/**
	 * Id of the logged-in user. myCommunity sets it, and so does the first line of every test that
	 * signs up directly.
	 */
	private long me;
	/**
	 * The community 莲花社 that myCommunity created. Tests change its fields to stage backend state
	 * and read them back to check what the app sent.
	 */
	private GroupApi.Group group;
	/** The hub (善缘) the last test opened. */
	private Activity hub;

	@Test
	public void j58EditAndUpgradeACommunity() {
		Activity community = myCommunity(GroupApi.OWNER);
		// Set before the edit screen opens, so the upgrade screen reached later finds the owner at
		// 2500 points.
		backend.user(String.valueOf(me)).totalIntegral = 2500;
		menu(community, "编辑社区");
		Activity edit = next(community);
		assertEquals(EditCommunityDataActivity.class, edit.getClass());
		waitForText(edit, "莲花社");
		type(edit, R.id.edit_com_data_name, "莲花净社");
		type(edit, R.id.edit_com_data_edit_label, "lotus");
		// The typed label reaches groupLabel only through this add button. The exchange click that
		// follows changes the control code that the assertion after the toast checks.
		click(edit, R.id.edit_com_data_add_label);
		click(edit, R.id.edit_com_data_exchange);
		click(withText(edit, "保存"));
		waitForToast("修改社区成功");
		assertEquals("莲花净社", group.groupName);
		assertEquals("lotus", group.groupLabel);
		assertEquals("NYYYY", group.ctrlCode);
		// Besides the backend change, a successful save also writes this flag to the app's
		// SharedPreferences through SPUtils.
		assertTrue(SPUtils.getCommonConfig(edit, "is_has_edit_group_info", false));

		// The owner's practice value lifts the community to Lv2: the upgrade screen shows the notice once.
		click(edit, R.id.edit_data_com_upgrue);
		Activity upgrade = next(edit);
		assertEquals(CommunityUpgradeActivity.class, upgrade.getClass());
		assertEquals("莲花净社", text(upgrade, R.id.upgrade_name));
		waitForText(upgrade, "社区由Lv1升级为Lv2，成员上限100人");
		assertTrue(texts(upgrade.getWindow().getDecorView()).contains("Lv2"));
		click(withText(upgrade, "知道了"));
		// Once the notice is dismissed, the screen shows its empty message, which proves the
		// notice appears only once.
		waitForText(upgrade, "暂无升级信息");
	}

	@Test
	public void anIntroImageLookedAtAndKeptStaysOnce() {
		Activity community = myCommunity(GroupApi.OWNER);
		// Set on the backend before the edit screen loads, so the intro screen starts with this
		// one image.
		group.groupIntroAtt = "http://img.example/g/1.jpg";
		menu(community, "编辑社区");
		Activity edit = next(community);
		waitForText(edit, "莲花社");
		click(edit, R.id.edit_com_data_introduce);
		Activity intro = next(edit);
		GridView grid = view(intro, R.id.gv_introduce);
		// With the one image from groupIntroAtt, the grid has two cells.
		assertEquals(2, grid.getAdapter().getCount());
		click(grid.getAdapter().getView(0, null, grid));
		Activity preview = next(intro);
		// Opening the preview, backing out and handing its result to the intro screen must not add
		// the image a second time, so the count stays at 2.
		preview.onBackPressed();
		returnResult(intro, preview);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void j59ManageCommunityMembers() {
		Activity community = myCommunity(GroupApi.OWNER);
		final long a = Long.parseLong(other("13800000003", "净心"));
		long b = Long.parseLong(other("13800000004", "明远"));
		// Two plain members, so the header reads 普通成员（2人）.
		backend.groups.addMember(group, a);
		backend.groups.addMember(group, b);
		click(community, R.id.tv_group_member_count);
		Activity members = next(community);
		waitForText(members, "普通成员（2人）");

		// A member's card: gag his posts, then make him an admin.
		click(inRow(withText(members, "净心"), R.id.com_member_item));
		Activity card = next(members);
		waitForText(card, "净心");
		click(card, R.id.family_data_shanyan_push);
		// No toast confirms the mute, so the test polls the backend until the member's control
		// code starts with YNY.
		waitUntil("posts muted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return group.members.get(a).ctrlCode.startsWith("YNY");
			}
		});
		click(card, R.id.family_data_administration_push);
		waitForToast("设置管理员成功");
		assertEquals(GroupApi.ADMIN, group.members.get(a).roleType);

		// Remove the other one from the list.
		click(members, R.id.com_member_delete);
		click(inRow(withText(members, "明远"), R.id.com_member_item_delete));
		clickInDialog("确定");
		waitForText(members, "普通成员（1人）");
		assertFalse(group.members.containsKey(b));
	}

	@Test
	public void theNotVisitedTabClosesItsProgressWhenTheCallFails() {
		Activity community = myCommunity(GroupApi.OWNER);
		click(community, R.id.tv_group_member_count);
		Activity members = next(community);
		// Reaches the running server's private endpoint map by reflection, so that one endpoint
		// can be replaced by a handler that answers not-found.
		Map<String, BackendServer.Api> apis = ReflectionHelpers.getField(BackendServer.start(), "apis");
		// The original handler is kept so the finally block can put it back, even when the wait
		// fails.
		BackendServer.Api given = apis.get("ptxQueryNotAccessGrpMember.do");
		apis.put("ptxQueryNotAccessGrpMember.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) {
				return BackendServer.Reply.notFound();
			}
		});
		try {
			click(members, R.id.iv_today_no_visit);
			waitUntil("the progress closed", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Assumes the latest dialog is the progress dialog the tab opened. The test
					// passes only if the failure path dismisses it.
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			});
		} finally {
			apis.put("ptxQueryNotAccessGrpMember.do", given);
		}
	}

	@Test
	public void j60LeaveACommunity() {
		Activity community = myCommunity(GroupApi.MEMBER);
		menu(community, "退出社区");
		clickInDialog("确定");
		waitForToast("退出社区成功！");
		// A successful leave both closes the community screen and removes me from the backend's
		// member map.
		assertTrue(community.isFinishing());
		assertFalse(group.members.containsKey(me));
	}

	@Test
	public void j61TransferOrDissolveMyCommunity() {
		Activity community = myCommunity(GroupApi.OWNER);
		// A post in the community plus a with-me notice about it, so a notice naming 莲花社 still
		// exists after the community is gone.
		ArticleApi.Post post = backend.articles.addPost(me, "共修一座", String.valueOf(group.id));
		backend.messages.addWithMe(me, 1, Long.parseLong(other("13800000003", "慧明")), "随喜", String.valueOf(post.id), me,
				"共修一座", String.valueOf(group.id), "莲花社");
		menu(community, "解散社区");
		clickInDialog("确定");
		Activity sms = next(community);
		assertEquals(SMSVerificationActivity.class, sms.getClass());
		// The SMS screen shows the owner's number masked.
		assertEquals("138****0001", text(sms, R.id.sms_verification_edit_phone));
		// smsCode asks for a code and reads the one the backend issued.
		type(sms, R.id.sms_verification_edit_code, smsCode(sms));
		click(withText(sms, "确定"));
		waitForToast("社区成功解散！");
		assertTrue(sms.isFinishing());
		assertTrue(community.isFinishing());
		assertFalse(backend.groups.groups.containsKey(group.id));

		// A notice from the community now leads to the dissolution page.
		click(hub, R.id.tv_tab_mine_shan_yuan);
		click(hub, R.id.rl_with_me);
		click(view(hub, R.id.hcv_withme).findViewById(R.id.ll_mine_community));
		View notices = view(hub, R.id.lv_with_me_fragment);
		waitForText(notices, "莲花社");
		tap(find(notices, "莲花社"));
		assertEquals(CommunityDissolution.class, next(hub).getClass());
	}

	@Test
	public void j62PublishAFileOrLinkToTheCommunityLibrary() throws Exception {
		Activity library = library(myCommunity(GroupApi.OWNER));
		Activity release = addFile(library, "修行笔记.txt", 2048);
		click(withText(release, "发布"));
		// The release screen must finish and hand its result back before the library reloads and
		// shows the new file.
		finished(release, library);
		waitForText(library, "修行笔记.txt");
		GroupApi.Document d = group.documents.get(0);
		assertEquals("修行笔记.txt", d.name);
		assertEquals(2048, d.fileSize);
		assertEquals(me, d.creator);
	}

	@Test
	public void j63OpenOrDownloadALibraryFile() {
		Activity community = myCommunity(GroupApi.MEMBER);
		// sourceType 1 is a file stored through the backend, and document() gives it a fileSize of
		// 15.
		GroupApi.Document lecture = document("心经讲义", backend.saveFile("观自在菩萨".getBytes(), "jiangyi.pdf", "files.example"), 1);
		// sourceType 2 is a plain link, so document() gives it a fileSize of 0.
		document("法会视频", "http://video.example/fahui", 2);
		final Activity library = library(community);
		waitForText(library, "心经讲义");
		// A plain member gets no add-file button.
		assertEquals(View.GONE, library.findViewById(R.id.fl_add_file_group_library).getVisibility());
		click(inRow(withText(library, "心经讲义"), R.id.tv_option_file));
		clickInDialog("确定"); // not on WiFi: download anyway
		waitUntil("the download", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The download runs asynchronously. The test polls until the row's action label
				// turns into 查看.
				return "查看".equals(((TextView) row(withText(library, "心经讲义")).findViewById(R.id.tv_option_file)).getText());
			}
		});
		DocumentEntiy e = DocumentDBHelper.getInstance_2(library).getDocumentEntiy(String.valueOf(lecture.id), String.valueOf(group.id));
		// The local download table records this document in state 2, with a path that exists on
		// disk.
		assertEquals(2, e.downloadState);
		assertTrue(new File(e.docPath).exists());
		// The backend counted exactly one download.
		assertEquals(1, lecture.downloadQty);
		click(inRow(withText(library, "心经讲义"), R.id.tv_option_file));
		// Once the file is downloaded, the same button opens the local file with ACTION_VIEW
		// instead of downloading it again.
		Intent open = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(e.docPath)), open.getData());

		click(inRow(withText(library, "法会视频"), R.id.tv_option_file));
		// A link document opens its URL directly and is never downloaded.
		assertEquals(Uri.parse("http://video.example/fahui"), shadowOf(library).getNextStartedActivity().getData());
	}

	@Test
	public void j64FollowPeopleSeeMyFollowsFriendsAndNewFollowers() {
		me = Long.parseLong(signUp("13800000001", "secret1"));
		long a = Long.parseLong(other("13800000003", "慧明"));
		final long b = Long.parseLong(other("13800000004", "净心"));
		// 净心 follows me before login, so he shows up as a friend and as the one new follower.
		backend.groups.follow(b, me);
		hub = hub(logIn("13800000001", "secret1"));
		click(hub, R.id.tv_tab_mine_shan_yuan);
		click(hub, R.id.ll_my_friends);
		Activity lu = next(hub);
		assertEquals(MyShanYouLuActivity.class, lu.getClass());
		waitForText(lu, "净心");
		waitForText(lu, "新增善友1人");
		click(lu, R.id.relative_new);
		Activity newFriends = next(lu);
		assertEquals(NewFriendsActivity.class, newFriends.getClass());
		waitForText(newFriends, "净心");

		click(lu, R.id.input);
		Activity search = next(lu);
		type(search, R.id.so_input, String.valueOf(a));
		// The cancel button runs the search with the typed id.
		click(search, R.id.cancel);
		waitForText(search, "慧明");
		click(inRow(withText(search, "慧明"), R.id.search_guanzhu));
		waitForToast("关注成功！");
		assertTrue(backend.groups.follows(me, a));
		// Switching to the my-follows tab shows the user just followed.
		click(lu, R.id.my_guanzhu);
		waitForText(lu, "慧明");

		// A new follower is followed back from his row.
		click(inRow(withText(newFriends, "净心"), R.id.my_guanzhu));
		waitUntil("净心 followed back", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.groups.follows(me, b);
			}
		});
	}

	@Test
	public void j64FollowSomeoneAfterTurningTheScreenAndSeeMyFollows() {
		me = Long.parseLong(signUp("13800000001", "secret1"));
		long a = Long.parseLong(other("13800000003", "慧明"));
		hub = hub(logIn("13800000001", "secret1"));
		click(hub, R.id.tv_tab_mine_shan_yuan);
		click(hub, R.id.ll_my_friends);
		// Built from the intent the hub started, not through next(), so the controller can
		// recreate the activity the way a rotation does.
		ActivityController<MyShanYouLuActivity> turned = Robolectric
				.buildActivity(MyShanYouLuActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
		// Lets the first loads finish before the recreate.
		idle(1000);
		// The follow flow below must work on the new instance that the recreate produces.
		turned.recreate();
		Activity lu = turned.get();
		click(lu, R.id.input);
		Activity search = next(lu);
		type(search, R.id.so_input, String.valueOf(a));
		click(search, R.id.cancel);
		waitForText(search, "慧明");
		click(inRow(withText(search, "慧明"), R.id.search_guanzhu));
		waitForToast("关注成功！");
		click(lu, R.id.my_guanzhu);
		waitForText(lu, "慧明");
	}

	@Test
	public void j65ViewAnotherUsersPage() {
		me = Long.parseLong(signUp("13800000001", "secret1"));
		long a = Long.parseLong(other("13800000003", "慧明"));
		backend.groups.follow(Long.parseLong(other("13800000004", "净心")), a);
		backend.articles.addPost(a, "今日诵经一部", "0");
		hub = hub(logIn("13800000001", "secret1"));
		waitForText(hub, "今日诵经一部");
		// Tapping the author's nickname in a feed row opens that user's page.
		click(inRow(withText(hub, "今日诵经一部"), R.id.tv_nickname_article_items));
		Activity page = next(hub);
		assertEquals(FriendPersonInfoActivity.class, page.getClass());
		waitForText(page, "善友  1");
		// His posts sit below the page's tall header, so the list must be scrolled before the post
		// text exists.
		scrollDownTo(page, R.id.lv_friend_user_info, "今日诵经一部");
		// Uses tap because the button's text view may not be clickable itself.
		tap(withText(page, "加关注"));
		waitForText(page, "已关注");
		assertTrue(backend.groups.follows(me, a));
		assertEquals("善友  2", text(page, R.id.tv_friend_num_friend_user_info));

		click(withText(page, "更多"));
		clickInDialog("加入黑名单");
		clickInDialog("确定");
		waitForToast("成功加入黑名单！");
		assertTrue(backend.members.isBlocked(me, a));

		// His friends (善友): the users following him.
		click(page, R.id.tv_friend_num_friend_user_info);
		Activity friends = next(page);
		assertEquals(HeGuanZhuActivity.class, friends.getClass());
		waitForText(friends, "净心");
	}

	@Test
	public void j66ManageMyBlacklist() {
		me = Long.parseLong(signUp("13800000001", "secret1"));
		long a = Long.parseLong(other("13800000003", "慧明"));
		long b = Long.parseLong(other("13800000004", "净心"));
		// Both users are blocked through the app's endpoint before login, so the list loads with
		// two rows.
		block(a);
		block(b);
		hub = hub(logIn("13800000001", "secret1"));
		Activity black = blackList();
		waitForText(black, "慧明");
		waitForText(black, "净心");
		click(inRow(withText(black, "慧明"), R.id.ll_remove_black_list));
		clickInDialog("确定");
		waitForToast("移出黑名单成功！");
		// find returns null once the row is gone from the view tree.
		assertNull(find(black.getWindow().getDecorView(), "慧明"));
		assertFalse(backend.members.isBlocked(me, a));
		assertTrue(backend.members.isBlocked(me, b));

		click(withText(black, "全部移除"));
		clickInDialog("确定");
		waitForToast("全部移出成功！");
		assertNull(find(black.getWindow().getDecorView(), "净心"));
		assertTrue(backend.members.blackList(me).isEmpty());
	}

	@Test
	public void j67SeeMyOwnPostsCollectionsAndWithMeNotices() {
		me = Long.parseLong(signUp("13800000001", "secret1"));
		long a = Long.parseLong(other("13800000003", "慧明"));
		ArticleApi.Post mine = backend.articles.addPost(me, "晨起礼佛", "0");
		ArticleApi.Post his = backend.articles.addPost(a, "随喜功德", "0");
		// Collects his post through the app's collect endpoint with optType C. A result of 0 means
		// the backend accepted it.
		Map<String, String> p = new HashMap<String, String>();
		p.put("norribexID", String.valueOf(me));
		p.put("userArticleID", String.valueOf(his.id));
		p.put("optType", "C");
		assertEquals(0, call("msgUserArticleCollect.do", p).optInt("result"));
		// A with-me comment notice on my own post, shown as 慧明评论：随喜赞叹.
		backend.messages.addWithMe(me, 1, a, "随喜赞叹", String.valueOf(mine.id), me, "晨起礼佛", "", "");
		hub = hub(logIn("13800000001", "secret1"));
		click(hub, R.id.tv_tab_mine_shan_yuan);
		waitForText(view(hub, R.id.lv_my_shanyan), "晨起礼佛");
		click(hub, R.id.rl_with_me);
		waitForText(view(hub, R.id.lv_with_me_fragment), "慧明评论：随喜赞叹");
		click(hub, R.id.rl_my_collect);
		waitForText(view(hub, R.id.lv_collect), "随喜功德");
		// After the with-me list has been viewed, bit value 2 of my notice flags must be clear.
		assertEquals(0, backend.messages.noticeFlags(me) & 2);
	}

	/** Editing checks the name; the backend refuses a taken name and an editor who lost the admin role. */
	@Test
	public void editingChecksTheNameAndTheEditorsRole() {
		Activity community = myCommunity(GroupApi.ADMIN);
		backend.groups.addGroup(Long.parseLong(other("13800000003", "净心")), "禅心社");
		menu(community, "编辑社区");
		Activity edit = next(community);
		waitForText(edit, "莲花社");
		// Each pair is a name and the toast expected on save. They run in order in the same edit
		// screen, and each one replaces the previously typed name.
		String[][] cases = { { "", "社区名称不能为空" }, { "123", "社区名称不能以数字开头" }, { "禅心社", "社区名称重复" } };
		for (String[] c : cases) {
			type(edit, R.id.edit_com_data_name, c[0]);
			click(withText(edit, "保存"));
			waitForToast(c[1]);
		}
		// The label field is still empty here, so adding fails.
		click(edit, R.id.edit_com_data_add_label);
		waitForToast("标签不能为空");
		// Demoted on the backend only. The screen still treats me as an admin, so the refusal must
		// come from the server.
		group.members.get(me).roleType = GroupApi.MEMBER;
		type(edit, R.id.edit_com_data_name, "莲花净社");
		click(withText(edit, "保存"));
		waitForToast("无权限操作");
		// The refused save leaves the name unchanged and keeps the editor open.
		assertEquals("莲花社", group.groupName);
		assertFalse(edit.isFinishing());
	}

	/** A manager can't name another admin past the level's limit, nor remove an admin. */
	@Test
	public void memberRolesKeepTheirLimits() {
		Activity community = myCommunity(GroupApi.OWNER);
		// Users 13800000003 to 13800000005 become admins, so with the owner the managers header
		// reads 4.
		for (int i = 3; i <= 5; i++) {
			backend.groups.addMember(group, Long.parseLong(other("1380000000" + i, "管理" + i))).roleType = GroupApi.ADMIN;
		}
		final long a = Long.parseLong(other("13800000006", "净心"));
		backend.groups.addMember(group, a);
		click(community, R.id.tv_group_member_count);
		Activity members = next(community);
		waitForText(members, "社长、管理、顾问（4人）");
		click(members, R.id.com_member_delete);
		// In delete mode an admin row has no delete button, while a plain member row has one.
		assertEquals(View.GONE, row(withText(members, "管理3")).findViewById(R.id.com_member_item_delete).getVisibility());
		assertEquals(View.VISIBLE, row(withText(members, "净心")).findViewById(R.id.com_member_item_delete).getVisibility());
		click(inRow(withText(members, "净心"), R.id.com_member_item));
		Activity card = next(members);
		waitForText(card, "净心");
		click(card, R.id.family_data_administration_push);
		// With three admins already, the backend refuses a fourth and 净心 stays a member.
		waitForToast("管理员数量超过上限！");
		assertEquals(GroupApi.MEMBER, group.members.get(a).roleType);
	}

	/** A member found through the member search shows his merit flags, even with only one of the three. */
	@Test
	public void aMemberFoundBySearchShowsHisMeritFlag() {
		Activity community = myCommunity(GroupApi.OWNER);
		String a = other("13800000003", "净心");
		backend.groups.addMember(group, Long.parseLong(a));
		// Only the lamp merit flag is set, one of the three flags.
		backend.user(a).lampMeritFlag = "Y";
		click(community, R.id.tv_group_member_count);
		Activity members = next(community);
		waitForText(members, "普通成员（1人）");
		click(members, R.id.com_member_so);
		Activity search = next(members);
		type(search, R.id.search_com_member_input, "净心");
		click(search, R.id.search_com_member_so);
		View list = view(search, R.id.search_com_member_listview);
		waitForText(list, "净心");
		View row = row(find(list, "净心"));
		// Both merit views show for a row where only one of the three flags is set.
		assertEquals(View.VISIBLE, row.findViewById(R.id.com_member_item_hua1).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.com_member_item_hua).getVisibility());
	}

	/** Leaving a community I was removed from meanwhile: the backend says so and the screen closes. */
	@Test
	public void leavingACommunityIWasRemovedFrom() {
		Activity community = myCommunity(GroupApi.MEMBER);
		// Removed on the backend only, so the screen still offers 退出社区.
		group.members.remove(me);
		menu(community, "退出社区");
		clickInDialog("确定");
		waitForToast("已经退出该社区！");
		assertTrue(community.isFinishing());
	}

	/** Publishing checks the title and the link; a file larger than the free space is refused. */
	@Test
	public void publishingChecksTitleLinkAndSpace() throws Exception {
		Activity community = myCommunity(GroupApi.OWNER);
		// An existing file sized 52428800 minus 1000 bytes, so adding the 2048-byte file is
		// refused for lack of space.
		document("旧资料", "http://files.example/old.zip", 1).fileSize = 52428800 - 1000;
		Activity library = library(community);
		Activity release = addFile(library, "修行笔记.txt", 2048);
		click(withText(release, "发布"));
		waitForToast("剩余空间不足，不能上传。");
		// Switches the release screen to link mode. Its title and link fields start empty.
		click(release, R.id.release_video);
		click(withText(release, "发布"));
		waitForToast("标题不能为空");
		type(release, R.id.release_video_name, "法会视频");
		type(release, R.id.release_video_link, "www.video.example/fahui");
		click(withText(release, "发布"));
		waitForToast("链接格式不正确");
		// None of the refused attempts created a document. Only 旧资料 is there.
		assertEquals(1, group.documents.size());
		type(release, R.id.release_video_link, "http://video.example/fahui");
		click(withText(release, "发布"));
		finished(release, library);
		waitForText(library, "法会视频");
		// The link was saved as sourceType 2.
		assertEquals(2, group.documents.get(1).sourceType);
	}

	/** Following is refused for a user I blocked and past the follow limit; an unknown user isn't found. */
	@Test
	public void followingIsRefusedForBlockedUsersAndPastTheLimit() {
		me = Long.parseLong(signUp("13800000001", "secret1"));
		long a = Long.parseLong(other("13800000003", "慧明"));
		long b = Long.parseLong(other("13800000004", "净心"));
		block(a);
		hub = hub(logIn("13800000001", "secret1"));
		click(hub, R.id.tv_tab_mine_shan_yuan);
		// The attention entry opens the same follow screen that holds the search box.
		click(hub, R.id.ll_my_attention);
		Activity lu = next(hub);
		click(lu, R.id.input);
		Activity search = next(lu);
		type(search, R.id.so_input, "无此人");
		click(search, R.id.cancel);
		waitForToast("没有找到此用户");
		type(search, R.id.so_input, String.valueOf(a));
		click(search, R.id.cancel);
		waitForText(search, "慧明");
		click(inRow(withText(search, "慧明"), R.id.search_guanzhu));
		waitForToast("您已经把他加入黑名单喽！");
		// A limit of 0 makes any further follow exceed the limit.
		backend.groups.maxFollows = 0;
		type(search, R.id.so_input, String.valueOf(b));
		click(search, R.id.cancel);
		waitForText(search, "净心");
		click(inRow(withText(search, "净心"), R.id.search_guanzhu));
		waitForToast("关注人达到上限");
		// Neither attempt recorded a follow.
		assertTrue(backend.groups.following(me).isEmpty());
	}

	/** The transfer goes only to an admin or consultant who owns no community, and only after the right SMS code. */
	@Test
	public void transferNeedsAFreeAdminAndTheRightSmsCode() {
		Activity community = myCommunity(GroupApi.OWNER);
		long admin = Long.parseLong(other("13800000003", "净心"));
		backend.groups.addMember(group, admin).roleType = GroupApi.ADMIN;
		long owner = Long.parseLong(other("13800000005", "慧明"));
		// A consultant who already owns 禅心社 is listed as a candidate, but the backend refuses him.
		backend.groups.addMember(group, owner).consultant = true;
		backend.groups.addGroup(owner, "禅心社");
		// A plain member isn't offered as a transfer target.
		backend.groups.addMember(group, Long.parseLong(other("13800000004", "明远")));
		menu(community, "转让社区");
		Activity turn = next(community);
		assertEquals(TurnCommunityActivity.class, turn.getClass());
		waitForText(turn, "净心");
		waitForText(turn, "慧明");
		assertNull(find(turn.getWindow().getDecorView(), "明远"));
		click(inRow(withText(turn, "慧明"), R.id.turn_item_button));
		clickInDialog("确定");
		waitForToast("该成员已担任其他社区的社长");
		// After the refusal, no SMS screen is started.
		assertNull(shadowOf(turn).getNextStartedActivity());

		click(inRow(withText(turn, "净心"), R.id.turn_item_button));
		clickInDialog("确定");
		final Activity sms = next(turn);
		// Submitting with an empty code field must ask for the code.
		click(withText(sms, "确定"));
		waitForToast("请输入短信验证码！");
		// The real code is fetched first, then a wrong one is tried before the real one.
		String code = smsCode(sms);
		type(sms, R.id.sms_verification_edit_code, "000000");
		click(withText(sms, "确定"));
		waitForToast("验证码错误！");
		// A wrong code leaves the ownership unchanged.
		assertEquals(me, group.owner());
		type(sms, R.id.sms_verification_edit_code, code);
		click(withText(sms, "确定"));
		waitUntil("the transfer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sms.isFinishing();
			}
		});
		// The transfer closes the SMS, turn and community screens, and it makes the admin the
		// owner.
		assertEquals(admin, group.owner());
		assertTrue(turn.isFinishing());
		assertTrue(community.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** The community's library (资料库), its space shown. */
	private Activity library(Activity community) {
		click(community, R.id.ll_group_library);
		final Activity library = next(community);
		assertEquals(GroupLibraryActivity.class, library.getClass());
		waitUntil("the library space", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The size label reads "0" until the library's space reply has arrived.
				return !"0".equals(text(library, R.id.tv_group_library_all_size));
			}
		});
		return library;
	}

	/** A document in the community's library, uploaded by its owner. */
	private GroupApi.Document document(String name, String url, int sourceType) {
		// Built straight into group.documents without going through the app, so myCommunity must
		// have run first. Example: sourceType 1 gives a fileSize of 15, while 2 gives 0.
		GroupApi.Document d = new GroupApi.Document();
		d.id = backend.newId();
		d.groupId = group.id;
		d.creator = group.owner();
		d.name = name;
		d.url = url;
		d.sourceType = sourceType;
		d.fileSize = sourceType == 1 ? 15 : 0;
		group.documents.add(d);
		return d;
	}

	/** The library's ＋ → the release screen in file mode, with a file of this size chosen in the system picker. */
	private Activity addFile(Activity library, String name, int size) throws Exception {
		click(library, R.id.fl_add_file_group_library);
		Activity release = next(library);
		assertEquals(ReleaseInformationActivity.class, release.getClass());
		click(release, R.id.release_file);
		click(release, R.id.release_choice_file);
		// A file of size zero bytes in the app's cache directory. pick answers the release
		// screen's chooser with it.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(f.toPath(), new byte[size]);
		assertEquals(Intent.ACTION_CHOOSER, pick(release, f).getAction());
		// The release screen shows the chosen file's name.
		assertEquals(name, text(release, R.id.release_file_name));
		return release;
	}

	/** Waits until the screen finished and hands its result to the one that started it. */
	private void finished(final Activity a, Activity from) {
		// Polls until the screen is finishing, then delivers its result to the screen that started
		// it, just as the framework would.
		waitUntil(a.getClass().getSimpleName() + " finished", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
		returnResult(from, a);
	}

	/** A user signed up with a nickname; answers its id. */
	private String other(String mobile, String nickName) {
		// Every other user gets the password secret9 and keeps the nickname set here.
		String id = signUp(mobile, "secret9");
		backend.user(id).nickName = nickName;
		return id;
	}

	/** Logs in as a user who has the role in the community 莲花社 and opens it: Main → 善缘 → 社区 → its row. */
	private Activity myCommunity(int role) {
		me = Long.parseLong(signUp("13800000001", "secret1"));
		if (role == GroupApi.OWNER) {
			group = backend.groups.addGroup(me, "莲花社");
		} else {
			group = backend.groups.addGroup(Long.parseLong(other("13800000002", "慧明")), "莲花社");
			backend.groups.addMember(group, me).roleType = role;
		}
		hub = hub(logIn("13800000001", "secret1"));
		click(hub, R.id.tv_tab_community_shan_yuan);
		waitForText(hub, "莲花社");
		clickRow(withText(hub, "莲花社"));
		Activity c = next(hub);
		assertEquals(CommunityArticleActivity.class, c.getClass());
		// The level label LV1 shows once the community's details have loaded.
		waitForText(c, "LV1");
		return c;
	}

	/** I put the user on my blacklist (userRelationBlackList.do as the app calls it). */
	private void block(long other) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("norribexID", String.valueOf(me));
		p.put("relationNorribexID", String.valueOf(other));
		// optType A adds the user to my blacklist. A result of 0 means success.
		p.put("optType", "A");
		assertEquals(0, call("userRelationBlackList.do", p).optInt("result"));
	}

	/** Hub → 我的 → 关注 → 黑名单. */
	private Activity blackList() {
		click(hub, R.id.tv_tab_mine_shan_yuan);
		click(hub, R.id.ll_my_attention);
		Activity lu = next(hub);
		click(withText(lu, "黑名单"));
		Activity black = next(lu);
		assertEquals(BlackListActivity.class, black.getClass());
		return black;
	}

	/** Opens the community's right menu and picks the item. */
	private void menu(Activity community, String item) {
		// Uses tap because the menu icon may sit inside a clickable parent.
		tap(view(community, R.id.iv_right_menu));
		clickInDialog(item);
	}

	/** Asks the SMS screen for a code: answers the code the backend sent, once the screen holds its id. */
	private String smsCode(final Activity sms) {
		click(sms, R.id.sms_verification_code);
		waitUntil("the SMS code's id", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The screen stores the id from the backend's reply in mVerificationID, so a
				// non-null value means the code was sent.
				return ReflectionHelpers.getField(sms, "mVerificationID") != null;
			}
		});
		// Reads the last code sent to my fixed number, so this works only for the logged-in user
		// 13800000001.
		return backend.members.lastSmsCode("13800000001");
	}

	/** Taps the view: the click lands on it or on the nearest clickable view holding it. */
	private void tap(View v) {
		// Climbs parents until one of them takes clicks.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** Scrolls the list to its end until this text shows, as a user does to see rows below a tall header. */
	private void scrollDownTo(final Activity a, int listId, final String text) {
		final ListView lv = view(a, listId);
		waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll scrolls to the current last row again, because rows may still be
				// loading and the count can grow between polls.
				lv.setSelection(lv.getCount() - 1);
				return find(a.getWindow().getDecorView(), text) != null;
			}
		});
	}

	/** The list row holding this view. */
	private static View row(View v) {
		// Climbs until the parent is the list itself. The view returned is the row item.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
