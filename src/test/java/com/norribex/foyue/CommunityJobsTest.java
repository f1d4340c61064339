/*
 * Drives the 善缘 hub, the hall, posts, searches and communities through the app's screens and
 * checks both what they show and the backend objects behind them. Before each test two accounts
 * exist, other (nickname 莲友) and me; tests seed posts, comments and groups directly on backend
 * objects, then log in as me and act. Most actions go tap → shows, which waits for the text →
 * tapIn, which finds the view → tapView, which climbs to a click handler or list row. Screen
 * helpers such as hub, community, applyFromSearch, establish, post and found each take a screen
 * and return the next one, so a test chains them.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import backend.Account;
import backend.ArticleApi;
import backend.GroupApi;

import com.norribex.heart.activity.havelucky.CommunityArticleActivity;
import com.norribex.heart.activity.havelucky.CommunityDataActivity;
import com.norribex.heart.activity.havelucky.EstablishBackActivity;
import com.norribex.heart.activity.havelucky.ShanYuanActivity;

/**
 * J47–J57: the 善缘 hub, the public hall, posts, searches and communities, from the main screen's 善缘 button on.
 * "Me" (13800000001) logs in; "莲友" is another account whose posts and communities the tests make on the backend.
 */
public class CommunityJobsTest extends AppHarness {
	/**
	 * Backend ids of the logged-in account and the other account.
	 */
	private long me;
	private long other;

	@Before
	public void accounts() {
		// The other account's nickname is the name that reply hints and search results show.
		other = Long.parseLong(signUp("13800000009", "other9"));
		backend.users.get(other).nickName = "莲友";
		me = Long.parseLong(signUp("13800000001", "secret1"));
	}

	@Test
	public void j47OpenTheShanyuanHub() {
		backend.articles.addPost(other, "今日随喜功德", "0");
		Activity hub = hub();
		assertEquals(ShanYuanActivity.class, hub.getClass());
		// Waits until the post is shown before anything is clicked.
		shows(hub, "今日随喜功德");
		assertEquals("善缘", text(hub, R.id.tv_title_shan_yuan));
		click(hub, R.id.tv_tab_community_shan_yuan);
		assertEquals("社区", text(hub, R.id.tv_title_shan_yuan));
		assertEquals(View.VISIBLE, view(hub, R.id.ll_community_bar_shan_yuan).getVisibility());
		click(hub, R.id.tv_tab_mine_shan_yuan);
		assertEquals("我的", text(hub, R.id.tv_title_shan_yuan));
		assertEquals(View.GONE, view(hub, R.id.ll_community_bar_shan_yuan).getVisibility());
	}

	@Test
	public void j48BrowseTheHallLikeCommentReply() {
		ArticleApi.Post p = backend.articles.addPost(other, "今日随喜功德", "0");
		ArticleApi.Comment c = comment(p, other, "自己先评一句");
		final Activity hub = hub();
		shows(hub, "今日随喜功德");
		click(row(hub, "今日随喜功德").findViewById(R.id.ll_praise_article_items));
		// The count on the row is re-read on each try, because the list may rebuild its rows.
		waitUntil("praise count 1", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView n = row(hub, "今日随喜功德").findViewById(R.id.tv_praise_num_article_items);
				return "1".equals(n.getText().toString());
			}
		});
		assertTrue(backend.articles.praised(p.id, me));

		click(row(hub, "今日随喜功德").findViewById(R.id.ll_comment_article_items));
		send(hub, R.id.et_message_shan_yuan, "随喜赞叹", R.id.tv_send_message_shan_yuan);
		shows(hub, "随喜赞叹");
		// Tapping a comment by 莲友 turns the box into a reply to it, which the hint shows.
		tap(hub, "自己先评一句");
		assertEquals("回复莲友：", String.valueOf(((EditText) view(hub, R.id.et_message_shan_yuan)).getHint()));
		send(hub, R.id.et_message_shan_yuan, "感恩回复", R.id.tv_send_message_shan_yuan);
		shows(hub, "感恩回复");
		// Three comments: the seeded one, the one sent to the post, and the reply; the reply
		// points to the seeded comment as its parent and has articleType 0, where the seeded one
		// has 1.
		assertEquals(3, p.comments.size());
		assertEquals(String.valueOf(c.id), p.comments.get(2).parentID);
		assertEquals(0, p.comments.get(2).articleType);

		tap(hub, "随喜赞叹");
		choose("删除");
		waitForToast("删除成功");
		assertEquals(2, p.comments.size());
		// Deleting the comment must take it off the screen as well as off the backend.
		gone(hub, "随喜赞叹");
	}

	@Test
	public void j49SearchPeopleAndPosts() {
		backend.articles.addPost(other, "念佛一句功德无量", "0");
		Activity hub = hub();
		tap(hub, "搜索善友、善言");
		Activity query = next(hub);
		type(query, R.id.et_search, "无此人");
		click(query, R.id.query);
		waitForToast("没有找到此用户");
		type(query, R.id.et_search, "莲友");
		click(query, R.id.query);
		// A found user is listed with his id.
		shows(query, String.valueOf(other));
		click(view(query, R.id.iv_guanzhu));
		waitUntil("following", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.groups.follows(me, other);
			}
		});
		// The mode switch is the dialog behind the 找人 label; picking 找文 searches posts instead of
		// people.
		tap(query, "找人");
		choose("找文");
		type(query, R.id.et_search, "功德");
		click(query, R.id.query);
		shows(query, "念佛一句功德无量");
	}

	@Test
	public void j50PostATopic() throws IOException {
		// me belongs to 莲友社, so it appears in the publish screen's list of communities.
		GroupApi.Group g = group(other, "莲友社", me);
		Activity hub = hub();
		click(hub, R.id.tv_publish_shan_yuan);
		Activity publish = next(hub);
		type(publish, R.id.et_topic_content_new_publish, "今天读经有所悟");
		// A photo chosen, looked at in the preview and deleted there, then chosen again.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lotus.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		addPhoto(publish, photo);
		// With one photo chosen, cell 0 is that photo, and tapping it opens the preview.
		photoCell(publish, 0);
		Activity preview = next(publish);
		assertEquals("1/1", text(preview, R.id.tv_position_delete_photo));
		click(preview, R.id.tv_delete_delete_photo);
		clickInDialog("要删除这张图片吗？", R.id.bt_sure_normal_dialog);
		returnResult(publish, preview);
		// After the delete only the add cell is left, hence a count of 1.
		assertEquals(1, ((AdapterView<?>) view(publish, R.id.gv_upload_image_new_publish)).getCount());
		addPhoto(publish, photo);
		// To the hall and to 莲友社, chosen in the list of one's communities.
		tap(publish, "同步到大厅（限");
		click(publish, R.id.iv_arrow_synchro_to_community);
		tap(publish, "莲友社");
		tap(publish, "发布");
		waitForToast("发布成功！");
		assertTrue(publish.isFinishing());
		ArticleApi.Post p = backend.articles.postsBy(me).get(0);
		assertEquals("今天读经有所悟", p.content);
		assertTrue(p.inHall() && p.inGroup(String.valueOf(g.id)));
		// The attachment must be an uploaded .jpg address; the message shows the actual value when
		// it differs.
		assertTrue(p.articleAtt, p.articleAtt.matches("http://upload\\.example:9001/files/[^,]+\\.jpg"));
		final View hall = view(hub, R.id.lv_good_hall);
		waitUntil("the post in the hall", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findPart(hall, "今天读经有所悟") != null;
			}
		});
	}

	@Test
	public void j51OpenAPostAndInteract() {
		final ArticleApi.Post p = backend.articles.addPost(other, "今日随喜功德", "0");
		ArticleApi.Post mine = backend.articles.addPost(me, "我的早课心得", "0");
		final Activity hub = hub();
		Activity detail = post(hub, "我的早课心得");
		// The first post is me's own, so its menu offers delete.
		tap(detail, "更多");
		choose("删除");
		click(dialogView(R.id.bt_sure_message_hint_dialog));
		waitForToast("删除成功");
		assertNull(backend.articles.post(mine.id));
		gone(hub, "我的早课心得");

		detail = post(hub, "今日随喜功德");
		// The count label is tapped through tapView, which clicks the nearest view that handles
		// clicks.
		tapView(view(detail, R.id.tv_praise_num_topic_details));
		waitForText(detail, R.id.tv_praise_num_topic_details, "1");
		assertTrue(backend.articles.praised(p.id, me));
		tap(detail, "评论");
		send(detail, R.id.et_message_topic_details, "随喜赞叹", R.id.tv_send_message_topic_details);
		shows(detail, "随喜赞叹");
		assertEquals("随喜赞叹", p.comments.get(0).content);
		tap(detail, "更多");
		choose("收藏");
		waitForToast("收藏成功");
		assertTrue(backend.articles.collected(me, p.id));
		tapView(view(detail, R.id.tv_share_num_topic_details));
		choose("QQ");
		waitUntil("share counted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return p.shareQty == 1;
			}
		});
	}

	@Test
	public void j52ModerateCommunityPosts() {
		// me owns the community and other is a member, so me gets the moderation entries in the
		// menu.
		GroupApi.Group g = group(me, "念佛堂", other);
		ArticleApi.Post p = backend.articles.addPost(other, "请大家早课", String.valueOf(g.id));
		Activity com = community(hub(), "念佛堂");
		shows(com, "请大家早课");
		click(row(com, "请大家早课").findViewById(R.id.tv_createdate_article_items));
		Activity detail = next(com);
		visible(detail, R.id.rl_message_topic_details); // the member's role is known
		tap(detail, "更多");
		choose("置顶");
		click(dialogView(R.id.bt_sure_normal_dialog));
		tap(detail, "更多");
		choose("设为精华");
		click(dialogView(R.id.bt_sure_normal_dialog));
		visible(detail, R.id.iv_essense_community_article_details);
		visible(com, R.id.ll_top_part_community_article);
		assertTrue(p.top);
		assertTrue(p.essence);
		assertFalse(p.announcement);
	}

	@Test
	public void j53ReportAPost() {
		ArticleApi.Post p = backend.articles.addPost(other, "今日随喜功德", "0");
		Activity detail = post(hub(), "今日随喜功德");
		tap(detail, "更多");
		choose("举报");
		Activity report = next(detail);
		assertEquals("举报善文", text(report, R.id.name_report_prove));
		tap(report, "广告行为");
		tap(report, "提交");
		waitForToast("举报成功，正在进行审核！");
		assertTrue(backend.articles.reported(1, String.valueOf(p.id), me));
		assertEquals("5", backend.articles.reports().get(0).reportType);
		// After the report screen returns, the menu on the same post shows that it was reported.
		returnResult(detail, report);
		tap(detail, "更多");
		dialogWith("已举报");
	}

	@Test
	public void j54FindACommunityAndApplyToJoin() {
		GroupApi.Group g = group(other, "莲友社");
		Activity hub = hub();
		Activity apply = applyFromSearch(hub, "莲友社");
		// The community search records the keyword once on the backend.
		assertEquals(1, backend.articles.keyWordCount("莲友社"));
		type(apply, R.id.et_apply_join_reason, "想一起念佛");
		tap(apply, "发送");
		waitForToast("申请成功！");
		assertTrue(apply.isFinishing());
		// With room in the community the applicant is a member at once: found again, it opens as his.
		assertEquals(GroupApi.MEMBER, g.roleOf(me));
		// No application is left pending, as the applicant became a member at once.
		assertTrue(g.applications.isEmpty());
		Activity com = found(hub, "莲友社");
		assertEquals(CommunityArticleActivity.class, com.getClass());
		shows(com, "发帖");
	}

	@Test
	public void j55CreateACommunity() {
		Activity create = establish(hub());
		type(create, R.id.community_name, "念佛堂");
		click(create, R.id.community_image_agreement);
		click(create, R.id.onCreatecomplete);
		Activity done = next(create);
		assertEquals(EstablishBackActivity.class, done.getClass());
		assertTrue(texts(done.getWindow().getDecorView()).contains("念佛堂"));
		GroupApi.Group g = backend.groups.groupsOf(me).get(0);
		assertEquals("念佛堂", g.groupName);
		assertEquals(me, g.owner());
	}

	@Test
	public void j56EnterACommunityAndReadItsPosts() {
		GroupApi.Group g = group(other, "莲友社", me);
		backend.articles.addPost(other, "社区里的第一帖", String.valueOf(g.id));
		// The community gets 31 posts: the first post, then 社区第2帖 to 社区第31帖, plus one post in the
		// hall only.
		for (int i = 2; i <= 31; i++) {
			backend.articles.addPost(other, "社区第" + i + "帖", String.valueOf(g.id));
		}
		backend.articles.addPost(other, "大厅里的帖子", "0");
		Activity com = community(hub(), "莲友社");
		shows(com, "社区第31帖");
		assertEquals("莲友社", text(com, R.id.tv_group_name_group_article));
		assertEquals("2", text(com, R.id.tv_group_member_count));
		assertEquals("LV1", text(com, R.id.tv_group_level_group_headview));
		assertNull(findPart(com.getWindow().getDecorView(), "大厅里的帖子"));
		assertTrue(g.accessToday.contains(me));
		// The timeline's two more pages of ten, then the older post from the history.
		pullUp(com);
		pullUp(com);
		shows(com, "社区第2帖");
		assertNull(findPart(com.getWindow().getDecorView(), "社区里的第一帖"));
		pullUp(com);
		shows(com, "社区里的第一帖");
		// It came as the history's first page: the next pull asks for its second.
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(com, "historyPage"));
	}

	@Test
	public void j57SearchPostsInsideACommunity() {
		GroupApi.Group g = group(other, "莲友社", me);
		backend.articles.addPost(other, "早课念佛一千声", String.valueOf(g.id));
		backend.articles.addPost(other, "晚课读经", String.valueOf(g.id));
		backend.articles.addPost(other, "大厅里念佛", "0");
		Activity com = community(hub(), "莲友社");
		tap(com, "搜索本社区善言");
		Activity search = next(com);
		type(search, R.id.et_search_cenwiner, "念佛");
		click(search, R.id.query_cenwiner);
		shows(search, "早课念佛一千声");
		assertNull(findPart(search.getWindow().getDecorView(), "晚课读经"));
		assertNull(findPart(search.getWindow().getDecorView(), "大厅里念佛"));
		// A new search shows only its own results, one with no match none.
		type(search, R.id.et_search_cenwiner, "读经");
		click(search, R.id.query_cenwiner);
		shows(search, "晚课读经");
		assertNull(findPart(search.getWindow().getDecorView(), "早课念佛一千声"));
		type(search, R.id.et_search_cenwiner, "无此句");
		click(search, R.id.query_cenwiner);
		gone(search, "晚课读经");
		// The empty result has nothing to wait for, so the test idles before reading the list's
		// count.
		idle(1000);
		assertEquals(0, ((AdapterView<?>) view(search, R.id.list_cenwiner)).getCount());
	}

	// ---- the checks and error paths the jobs rest on ----

	@Test
	public void anEmptyPostOrCommentIsRefused() {
		ArticleApi.Post p = backend.articles.addPost(other, "今日随喜功德", "0");
		group(other, "莲友社", me);
		Activity hub = hub();
		shows(hub, "今日随喜功德");
		click(row(hub, "今日随喜功德").findViewById(R.id.ll_comment_article_items));
		// Both an empty and a whitespace-only comment are refused with the same toast.
		send(hub, R.id.et_message_shan_yuan, "", R.id.tv_send_message_shan_yuan);
		waitForToast("输入内容不能为空");
		// Cleared, so the next wait must see a fresh toast rather than the one already shown.
		ShadowToast.reset();
		send(hub, R.id.et_message_shan_yuan, "   ", R.id.tv_send_message_shan_yuan);
		waitForToast("输入内容不能为空");
		Activity com = community(hub, "莲友社");
		tap(com, "发帖");
		Activity publish = next(com);
		tap(publish, "发布");
		waitForToast("修行心得不能为空");
		assertFalse(publish.isFinishing());
		assertTrue(p.comments.isEmpty());
		assertTrue(backend.articles.postsBy(me).isEmpty());
	}

	@Test
	public void aCommentCanBeSentAfterAnEmptyTry() {
		ArticleApi.Post p = backend.articles.addPost(other, "今日随喜功德", "0");
		Activity detail = post(hub(), "今日随喜功德");
		tap(detail, "评论");
		// A real touch sequence instead of performClick, which shows the send button still answers
		// touch after the empty try.
		press(view(detail, R.id.tv_send_message_topic_details));
		waitForToast("输入内容不能为空");
		type(detail, R.id.et_message_topic_details, "随喜赞叹");
		press(view(detail, R.id.tv_send_message_topic_details));
		shows(detail, "随喜赞叹");
		assertEquals("随喜赞叹", p.comments.get(0).content);
	}

	@Test
	public void applyingTwiceIsRefusedAndAFullCommunityCanBeHiddenOrWaitedFor() {
		group(other, "莲友社");
		GroupApi.Group full = group(other, "满员社");
		// 49 accounts join besides the owner, making 50 members, which the app treats as full.
		for (int i = 1; i < 50; i++) {
			Account a = new Account();
			a.id = backend.newId();
			backend.users.put(a.id, a);
			backend.groups.addMember(full, a.id);
		}
		Activity hub = hub();
		click(hub, R.id.tv_tab_community_shan_yuan);
		shows(hub, "满员社");
		// The hide-full box hides 满员社 but not 莲友社; clicking it again shows 满员社 again.
		view(hub, R.id.cb_hide_full_shan_yuan).performClick();
		gone(hub, "满员社");
		shows(hub, "莲友社");
		view(hub, R.id.cb_hide_full_shan_yuan).performClick();
		tap(hub, "满员社");
		Activity data = next(hub);
		assertEquals(CommunityDataActivity.class, data.getClass());
		shows(data, "满员社");
		click(data, R.id.com_data_apply);
		dialogWith("该社区已满员，是否继续申请并等待？");
		click(dialogView(R.id.bt_sure_normal_dialog));
		Activity apply = next(data);
		ShadowToast.reset();
		tap(apply, "发送");
		waitForToast("申请成功！");
		// The application is stored as pending, and me is not a member.
		assertTrue(full.applications.containsKey(me));
		assertFalse(full.members.containsKey(me));
		click(data, R.id.com_data_apply);
		click(dialogView(R.id.bt_sure_normal_dialog));
		apply = next(data);
		tap(apply, "发送");
		waitForToast("已经申请，请等待管理员的审核！");
		// The second try is refused and does not add a second application.
		assertEquals(1, full.applications.size());
	}

	@Test
	public void creatingACommunityNeedsTheAgreementAFreeNameAndRoomUnderTheLimit() {
		group(other, "莲友社");
		Activity hub = hub();
		Activity create = establish(hub);
		type(create, R.id.community_name, "莲友社");
		click(create, R.id.onCreatecomplete);
		// Without the agreement the name is not checked at all; with it, the name taken by 莲友社 is
		// refused.
		waitForToast("请确认同意善缘使用协议");
		click(create, R.id.community_image_agreement);
		click(create, R.id.onCreatecomplete);
		waitForToast("社区名称重复！");
		assertTrue(backend.groups.groupsOf(me).isEmpty());
		type(create, R.id.community_name, "念佛堂");
		click(create, R.id.onCreatecomplete);
		next(create);
		// One owned community is the limit here, so the next try below is refused.
		assertEquals(1, backend.groups.ownedCount(me));

		tap(hub, "创建社区");
		Activity front = next(hub);
		shows(front, "可创建社区数量达到上限");
		ShadowToast.reset();
		tap(front, "可创建社区数量达到上限");
		waitForToast("您创建的社区数量已达到上限");
		// The refusal starts no screen.
		assertNull(shadowOf(front).getNextStartedActivity());
	}

	@Test
	public void offlineOrLoggedInElsewhereTheHubRefusesToAct() {
		ArticleApi.Post p = backend.articles.addPost(other, "今日随喜功德", "0");
		Activity main = logIn("13800000001", "secret1");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network stands for no connection; the saved info is restored right after,
		// so the later steps run online.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(main, R.id.fl_shanyuan_style2);
		waitForToast("网络断开，连接网络后点击进入善缘！");
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(net);

		Activity hub = hub(main);
		shows(hub, "今日随喜功德");
		Account a = backend.users.get(me);
		// Changing the account's session fields on the backend makes the app's own session stale,
		// so the next action is refused.
		a.secretKey = "elsewhere";
		a.userLoginID = "elsewhere";
		click(row(hub, "今日随喜功德").findViewById(R.id.ll_praise_article_items));
		dialogWith("您的账号在别的地方登录了");
		assertTrue(p.praisers.isEmpty());
	}

	// ---- helpers ----

	/** Logs in and opens the hub from the main screen's 善缘 button. */
	private Activity hub() {
		return hub(logIn("13800000001", "secret1"));
	}

	/** A community of this owner (with these further members). */
	private GroupApi.Group group(long owner, String name, long... members) {
		// Every community made here gets the intro 一起念佛, which applyFromSearch waits for on the
		// data page.
		GroupApi.Group g = backend.groups.addGroup(owner, name);
		g.groupIntro = "一起念佛";
		for (long m : members) {
			backend.groups.addMember(g, m);
		}
		return g;
	}

	/**
	 * Adds a comment straight to the post: articleType 1 and the post's id as parentID, from this
	 * creator to the post's creator.
	 */
	private ArticleApi.Comment comment(ArticleApi.Post p, long creator, String content) {
		ArticleApi.Comment c = new ArticleApi.Comment();
		c.id = backend.newId();
		c.postId = p.id;
		c.articleType = 1;
		c.creator = creator;
		c.commented = p.creator;
		c.parentID = String.valueOf(p.id);
		c.content = content;
		p.comments.add(c);
		return c;
	}

	/** The hub's 社区 page, then the community a member opens there. */
	private Activity community(Activity hub, String name) {
		click(hub, R.id.tv_tab_community_shan_yuan);
		shows(hub, name);
		// Tapped once the name shows; the community opens as a member's screen, which the class
		// check below asserts.
		tap(hub, name);
		Activity com = next(hub);
		assertEquals(CommunityArticleActivity.class, com.getClass());
		return com;
	}

	/** 搜索社区 by keyword, the community's data page, 申请加入: answers the application screen. */
	private Activity applyFromSearch(Activity hub, String name) {
		click(hub, R.id.tv_tab_community_shan_yuan);
		tap(hub, "搜索社区");
		Activity search = next(hub);
		type(search, R.id.search_community_input, name);
		click(search, R.id.button_edit);
		shows(search, name);
		tap(search, name);
		Activity data = next(search);
		shows(data, "一起念佛");
		click(data, R.id.com_data_apply);
		return next(data);
	}

	/** 创建社区 in the hub and its confirmation: answers the creation screen. */
	private Activity establish(Activity hub) {
		click(hub, R.id.tv_tab_community_shan_yuan);
		tap(hub, "创建社区");
		final Activity front = next(hub);
		// The button is tapped over and over until it starts a screen, as it does nothing until
		// the remaining count has arrived.
		waitUntil("the count of communities left (msgGetRemainGroupQty.do) letting the button through", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				tap(front, "确定，创建社区");
				// Only peeked, so the started intent is still there for next(front) to take.
				return shadowOf(front).peekNextStartedActivity() != null;
			}
		});
		return next(front);
	}

	/** Opens a hall post's detail screen from the hub (tap on its date). */
	private Activity post(Activity hub, String content) {
		shows(hub, content);
		click(row(hub, content).findViewById(R.id.tv_createdate_article_items));
		Activity detail = next(hub);
		shows(detail, content);
		return detail;
	}

	/** Taps the publish screen's photo cell at this position (the add cell follows the photos). */
	private void photoCell(Activity publish, int position) {
		AdapterView<?> grid = view(publish, R.id.gv_upload_image_new_publish);
		click(grid.getChildAt(position).findViewById(R.id.item_grida_image));
	}

	/** Chooses this photo through the publish screen's add cell (the only cell) and the system picker. */
	private void addPhoto(Activity publish, File photo) {
		photoCell(publish, 0);
		Activity selector = next(publish);
		pick(selector, photo);
		returnResult(publish, selector);
	}

	private void send(Activity a, int field, String text, int button) {
		type(a, field, text);
		click(a, button);
	}

	private void visible(final Activity a, final int id) {
		waitUntil(a.getResources().getResourceEntryName(id) + " shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view(a, id).getVisibility() == View.VISIBLE;
			}
		});
	}

	private void gone(final Activity a, final String text) {
		waitUntil(text + " gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findPart(a.getWindow().getDecorView(), text) == null;
			}
		});
	}

	private void shows(final Activity a, final String text) {
		waitUntil(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return findPart(a.getWindow().getDecorView(), text) != null;
			}
		});
	}

	/** Taps what shows this text (exactly, else in part), once it shows. */
	private void tap(Activity a, String text) {
		shows(a, text);
		tapIn(a.getWindow().getDecorView(), text);
	}

	private void tapIn(View root, String text) {
		View v = find(root, text);
		// The exact match is preferred unless it is an EditText, whose text is typed input;
		// otherwise the first partial match is used.
		tapView(v != null && !(v instanceof EditText) ? v : findPart(root, text));
	}

	/** Chooses an item of the dialog showing it. */
	private void choose(String text) {
		tapIn(dialogWith(text), text);
	}

	/** Clicks the nearest view that handles clicks, or the list row holding the view. */
	private void tapView(View v) {
		assertNotNull(v);
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (c.hasOnClickListeners()) {
				click(c);
				return;
			}
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("nothing handles a tap on " + v);
	}

	/** A finger's tap (down, up), which a view that is not clickable ignores. */
	private void press(View v) {
		// Both events share the down time; the up comes 50 ms later at the same point, and the
		// idle lets the click run.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(100);
	}

	/** The list row showing this text. */
	private View row(Activity a, String text) {
		View v = findPart(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		// Climbs from the text's view until its parent is a list, so the view returned is the
		// whole row.
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Shows the community's last post and drags the list up from there (load more): waits for more posts. */
	private void pullUp(Activity com) {
		final View layout = view(com, R.id.refresh_view_community_article);
		// The last load's result shows for a while before the layout takes a new pull.
		waitUntil("the list at rest", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// State 0 is taken as rest; a pull made before that is not taken.
				return ReflectionHelpers.<Integer>getField(layout, "state") == 0;
			}
		});
		final AdapterView<?> lv = view(com, R.id.lv_community_article);
		final int count = lv.getCount();
		lv.setSelection(count - 1);
		idle(300);
		long t = SystemClock.uptimeMillis();
		// Eleven events from y 400 up to 100 in steps of 30: down at i 0, moves at 1 to 9, up at i
		// 10, a drag of 300 pixels toward the top.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 100, 400 - 30 * i, 0);
			layout.dispatchTouchEvent(e);
			e.recycle();
		}
		waitUntil("more posts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getCount() > count;
			}
		});
		// The new last post is selected so the next pull starts from the end again.
		lv.setSelection(lv.getCount() - 1);
	}

	/** 搜索社区 by keyword and the community tapped there: answers the screen it opens. */
	private Activity found(Activity hub, String name) {
		// Unlike applyFromSearch, the hub must already show its 社区 tab, as no tab is clicked here.
		tap(hub, "搜索社区");
		Activity search = next(hub);
		type(search, R.id.search_community_input, name);
		click(search, R.id.button_edit);
		tap(search, name);
		return next(search);
	}
}
