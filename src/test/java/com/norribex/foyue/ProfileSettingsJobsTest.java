/*
 * Robolectric tests that drive the app's real screens for good articles, profile editing,
 * settings, recommending the app, recommended apps, the shop, web links, full-screen photos and
 * leaving the app. Each test starts from a logged-in main screen or a launched activity and acts
 * on it through the inherited harness helpers such as click, type, next, waitForText and
 * clickInDialog. It then checks three things: what the screens show, what the in-memory backend
 * recorded, and what the app wrote to shared preferences or its local databases. The private
 * helpers at the end hold the navigation and setup that several tests share. These include
 * reaching the article list, tapping a list row by its text, building a deep link, posting as
 * another user and producing a JPEG.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norribex.buddhaheart.activity.GiveAdviceActivity;
import com.norribex.buddhaheart.activity.LoginActivity;
import com.norribex.buddhaheart.activity.PersonalityCoverActivity;
import com.norribex.buddhaheart.activity.RecomAppActivity;
import com.norribex.buddhaheart.activity.SetPushNoticeActivity;
import com.norribex.buddhaheart.activity.UpdateUserInfoActivity;
import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.db.UserDBHelper;
import com.norribex.buddhaheart.entiy.CommentAppEntiy;
import com.norribex.buddhaheart.photo.activity.PhotoDetailsActivity;
import com.norribex.buddhaheart.temp.HelpCenterActivity;
import com.norribex.buddhaheart.temp.MainPageStyleActivity;
import com.norribex.buddhaheart.temp.QRCodeActivity;
import com.norribex.buddhaheart.temp.SkipActivity;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.heart.activity.havelucky.FriendPersonInfoActivity;
import com.norribex.ptx.goodarticle.GoodArticleCommentActivity;
import com.norribex.ptx.goodarticle.GoodArticleDetailsActivity;
import com.norribex.ptx.goodarticle.GoodArticleListActivity;
import com.norribex.ptx.goodarticle.GoodArticleSearchActivity;
import com.norribex.ptx.utils.SPUtils;

import backend.Account;

/**
 * J72–J74 (good articles), J84–J90 (profile and settings), J91–J96 (recommend, apps, shop, web links, photos,
 * leaving), from the main screen through the real screens.
 */
public class ProfileSettingsJobsTest extends AppHarness {
	/**
	 * The phone number of the logged-in user. profile() waits for this number on the profile
	 * screen, and j94 signs up and logs in with it.
	 */
	private static final String MOBILE = "13800000001";
	/**
	 * Text of the main screen's rating prompt, used to find that dialog among the shown dialogs.
	 */
	private static final String RATE = "给个好评，赚取佛元";
	/**
	 * One day in milliseconds (86,400,000), used to move the stored rating timestamps 3 or 10 days
	 * into the past.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void j72ReadGoodArticles() {
		// Opens the article titled 日日是好日, which the backend stores under ID 1 and which starts
		// with 3 praises and 1 share.
		Activity details = goodArticle(goodArticles(), R.id.lv_good_article_list, "日日是好日");
		waitForText(details, "善缘编辑部");
		waitForText(details, R.id.tv_praise_count_good_article, "3");
		// One praise raises the shown count from 3 to 4. Sharing to QQ then raises the share count
		// from 1 to 2.
		click(details, R.id.ll_praise_good_article);
		waitForText(details, R.id.tv_praise_count_good_article, "4");
		click(details, R.id.ll_share_good_article);
		chooseItem("QQ");
		waitForText(details, R.id.tv_share_count_good_article, "2");

		// Opening the details screen counts a click on the backend, so the seeded count ends at
		// 13.
		assertEquals(13, backend.articles.goodArticle("1").optInt("clicks"));
		assertEquals(4, backend.articles.goodArticle("1").optInt("supportYes"));
		assertEquals(2, backend.articles.goodArticle("1").optInt("shareQty"));
		// The praised IDs are kept per user as a comma-terminated list. After praising only
		// article 1, the list is "1,".
		assertEquals("1,", sp().getString("praiseArticleIDs-" + me().id, null));
	}

	@Test
	public void j73CommentOnAGoodArticle() {
		Activity details = goodArticle(goodArticles(), R.id.lv_good_article_list, "日日是好日");
		click(details, R.id.ll_comment_good_article);
		Activity comments = next(details);
		assertEquals(GoodArticleCommentActivity.class, comments.getClass());
		// The comment is typed into a dialog, and sending it shows the comment in the comment
		// list.
		click(withText(comments, "写评论"));
		typeInDialog(R.id.et_comment_content_dialog, "随喜赞叹");
		clickInDialog("发送");
		waitForText(comments, "随喜赞叹");
		// Back on the details screen with what the comment screen answers.
		returnResult(details, comments);
		// The details screen only updates its comment count after it receives the comment screen's
		// result.
		assertEquals("1", text(details, R.id.tv_comment_count_good_article));

		assertEquals(1, backend.articles.goodComments("1").size());
		assertEquals("随喜赞叹", backend.articles.goodComments("1").get(0).optString("comments"));
		// The backend stores the commenter's ID as a string, so the user's numeric ID is converted
		// before comparing.
		assertEquals(String.valueOf(me().id), backend.articles.goodComments("1").get(0).optString("norribexID"));
	}

	@Test
	public void j74SearchGoodArticles() {
		Activity list = goodArticles();
		click(withText(list, "搜索"));
		Activity search = next(list);
		assertEquals(GoodArticleSearchActivity.class, search.getClass());
		type(search, R.id.et_keyword_good_article_search, "慈悲");
		click(search, R.id.bt_sure_good_article_search);
		// The search results use a different list view from the article list, so goodArticle is
		// given that list's ID.
		Activity details = goodArticle(search, R.id.lv_good_article_list_serach, "一念慈悲");
		waitForText(details, "清心网");
		// After one search, the stored history holds just that keyword.
		assertEquals("慈悲", sp().getString("good_article_search_keywords_history", null));

		// A fresh search screen reads the history back and shows the keyword before it is cleared.
		search = launch(GoodArticleSearchActivity.class);
		waitForText(search, "慈悲");
		click(search, R.id.iv_delete_all);
		// Clearing the history asks for confirmation, and only the dialog's confirm button empties
		// it.
		clickInDialog("确定清空全部搜索历史吗？", R.id.bt_sure_normal_dialog);
		assertEquals(View.GONE, view(search, R.id.ll_search_keyword_history).getVisibility());
		assertNull(sp().getString("good_article_search_keywords_history", null));
		// Opening the article from the search results also counts a click, on article 2.
		assertEquals(9, backend.articles.goodArticle("2").optInt("clicks"));
	}

	@Test
	public void j84EditMyProfile() throws Exception {
		Activity main = main();
		Activity edit = profile(main, R.id.iv_user_photo_left);
		click(edit, R.id.tv_update_photo_comptele);
		clickInDialog("从相册选择");
		// The picker's intent is returned so the test can check that the album choice asked for
		// ACTION_PICK.
		Intent pick = pickPhoto(edit);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		waitForToast("头像上传成功！");
		type(edit, R.id.et_nick_name_user_info, "明心");
		click(edit, R.id.ll_choose_sex_user_info);
		clickInDialog("女");
		click(withText(edit, "保存"));
		waitForToast("修改成功");
		// The edit screen closes a short time after the success toast, so the test idles before
		// checking isFinishing.
		idle(400);
		assertTrue(edit.isFinishing());

		Account a = me();
		assertEquals("明心", a.nickName);
		assertEquals(2, a.sex);
		// The uploaded photo's URL must be servable: read() returns a byte (0 to 255) rather than
		// -1 only if the stream has content. The URL is used as the failure message.
		assertTrue(a.headImg, new URL(a.headImg).openStream().read() >= 0);
		backTo(main);
		waitForText(main, R.id.tv_user_nickname, "明心");
		// The nickname is also written to the app's local user database, keyed by the user's ID as
		// a string.
		assertEquals("明心", UserDBHelper.getInstance_2(main).getUserEntiy(String.valueOf(a.id)).getNickName());
	}

	@Test
	public void j85ChangeMyCoverImage() throws Exception {
		// A cover the app can load (the seed's covers name a host nothing serves).
		final String chosen = backend.saveFile(jpeg(), "cover.jpg", "img.example");
		// Replaces the URL of the second seeded cover (index 1), the one tapped below, with the
		// served JPEG.
		backend.seed.getJSONArray("userCovers").getJSONObject(1).put("materialUrl", chosen);
		final Activity main = main();
		Activity set = set(main);
		click(set, R.id.rl_user_info);
		Activity edit = next(set);
		assertEquals(UpdateUserInfoActivity.class, edit.getClass());
		click(edit, R.id.tv_update_background_comptele);
		Activity cover = next(edit);
		assertEquals(PersonalityCoverActivity.class, cover.getClass());
		// Waits until the cover grid has at least two entries, so index 1 exists before it is
		// tapped.
		AbsListView grid = rows(cover, R.id.content_view_recommend_cover, 2);
		// Position and ID are both 1, the cover whose URL was replaced above.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		click(withText(cover, "保存"));
		waitForToast("修改背景图片成功");
		assertTrue(cover.isFinishing());
		assertEquals(chosen, me().backgroundImg);
		backTo(main);
		waitUntil("the drawer showing the cover", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Drawable d = ((ImageView) main.findViewById(R.id.iv_left)).getDrawable();
				// A width of 240 matches the JPEG from jpeg(). This shows the drawer loaded the
				// chosen cover and not some other drawable.
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 240;
			}
		});
	}

	@Test
	public void j86ChooseTheMainPageStyle() {
		final Activity main = loggedIn();
		// The user starts on main style 2, which the test then switches away from.
		assertEquals(View.VISIBLE, view(main, R.id.main_style2).getVisibility());
		// The style-2 page fills the screen.
		View page = ((ViewGroup) view(main, R.id.main_style2)).getChildAt(0), screen = view(main, R.id.dl);
		// Width and height are joined into one string so that a failure shows both sizes, for
		// example 480x800 against 480x0.
		assertEquals(screen.getWidth() + "x" + screen.getHeight(), page.getWidth() + "x" + page.getHeight());
		Activity set = set(main);
		click(set, R.id.rl_main_page_style_set);
		Activity style = next(set);
		assertEquals(MainPageStyleActivity.class, style.getClass());
		// Moving the pager to page 1 selects the other style. Both the 点击选择 tap and 确定 are needed
		// before the change is saved.
		this.<ViewPager>view(style, R.id.vp_style_set).setCurrentItem(1);
		click(withText(style, "点击选择"));
		click(withText(style, "确定"));
		waitForToast("设置成功");
		assertTrue(style.isFinishing());
		idle(100);
		// Once the style screen finishes, the main screen swaps its layouts: style 1 shown, style
		// 2 gone.
		assertEquals(View.VISIBLE, view(main, R.id.fl_main_page_style1).getVisibility());
		assertEquals(View.GONE, view(main, R.id.main_style2).getVisibility());

		// The backend records style 1. The app also marks in its common config that the style
		// screen was seen.
		assertEquals(1, me().appStyle);
		assertTrue(SPUtils.getCommonConfig(main, "is_look_style_set", false));
	}

	@Test
	public void j87SetNotificationPreferences() {
		Activity set = set(main());
		click(set, R.id.rl_set_notice_push);
		Activity push = next(set);
		assertEquals(SetPushNoticeActivity.class, push.getClass());
		// One tap on the first switch turns that notice off. This changes one flag in the stored
		// parameter string.
		click(push, R.id.iv_withme_notice_push);
		waitUntil("the new setting stored", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The app saves the string asynchronously, so the test polls until the preference
				// holds the expected value.
				return "YNYNYNNYYY".equals(sp().getString("ctrlParameter", null));
			}
		});
		// The switch image is compared by the resource it was created from, which must be the off
		// state.
		assertEquals(R.drawable.switch_off, shadowOf(this.<ImageView>view(push, R.id.iv_withme_notice_push).getDrawable())
				.getCreatedFromResId());
		// The same parameter string reaches the backend account.
		assertEquals("YNYNYNNYYY", me().ctrlParameter);
	}

	@Test
	public void j88SendFeedback() {
		Activity set = set(loggedIn());
		click(set, R.id.rl_give_advice);
		Activity advice = next(set);
		assertEquals(GiveAdviceActivity.class, advice.getClass());
		type(advice, R.id.et_advice, "希望增加夜间模式");
		type(advice, R.id.et_advice_phonenum, "13800000001");
		click(withText(advice, "提交"));
		waitForToast("提交成功，谢谢您的反馈");
		// The screen finishes shortly after the success toast, hence the idle before the check.
		idle(600);
		assertTrue(advice.isFinishing());

		assertEquals(1, backend.messages.suggestions.size());
		assertEquals("希望增加夜间模式", backend.messages.suggestions.get(0).content);
		assertEquals("13800000001", backend.messages.suggestions.get(0).contactWay);
		// The suggestion carries the sender's account ID as well as the typed contact number.
		assertEquals(me().id, backend.messages.suggestions.get(0).senderID);
	}

	@Test
	public void j89UpdateTheAppAndRateIt() {
		// Makes the backend offer version 9.9 with this download URL and text, so the Set screen
		// reports an update.
		backend.messages.setUpgrade("9.9", "http://u.app.example/app/foyue.apk", false, "修复了一些问题");
		Activity set = set(main());
		waitForText(set, R.id.tv_current_version_text, "有更新");
		click(set, R.id.rl_update_version);
		// The update dialog is found by its release-notes text, and its root view must contain the
		// 立即更新 button.
		assertNotNull(find(dialogView("修复了一些问题").getRootView(), "立即更新"));
		clickInDialog("立即更新");
		// Taking the next started activity consumes it, so the market intent below is the one
		// after the download.
		Intent download = shadowOf(set).getNextStartedActivity();
		assertEquals("http://u.app.example/app/foyue.apk", download.getDataString());
		// Coins are read before rating, so the reward can be checked as a difference of exactly
		// 100.
		int coins = me().prayMoney;
		click(set, R.id.rl_good_comment);
		Intent market = shadowOf(set).getNextStartedActivity();
		assertEquals("market://details?id=" + set.getPackageName(), market.getDataString());
		// The reward is given when the Set screen comes back from the market, not when the market
		// is opened.
		backTo(set);
		waitForToast("获得100祈福币");
		assertEquals(coins + 100, me().prayMoney);
		// The local comment record is marked as rated, which stops further rating prompts.
		assertTrue(CommentAppDBHelper.getInstance_2(set).getCommentEntiy(set).isCommented);
	}

	@Test
	public void j90ReadTheHelpCenter() {
		Activity set = set(loggedIn());
		click(set, R.id.rl_help_center);
		Activity help = next(set);
		assertEquals(HelpCenterActivity.class, help.getClass());
		WebView web = view(help, R.id.webview_help_center);
		// The help page URL is fixed, including its parentid and moduleid query parameters.
		assertEquals("http://help.example/Article/index.htm?parentid=10201&moduleid=102", shadowOf(web).getLastLoadedUrl());
		// Opening the help center records in preferences that the help was read.
		assertTrue(sp().getBoolean("isReadHelp", false));
	}

	@Test
	public void j94OpenTheAppFromAWebLink() {
		// The friend signs up first, then MOBILE. The login below is as MOBILE, so the link leads
		// to another user's page.
		String friend = signUp("13900000002", "secret2");
		backend.user(friend).nickName = "妙音";
		signUp(MOBILE, "secret1");
		// A browser's VIEW of the link, resolved by the package manager.
		Activity skip = open(link("skipType=4&userID=" + friend));
		assertEquals(SkipActivity.class, skip.getClass());
		// SkipActivity sends the user to log in first.
		Activity login = next(skip);
		assertEquals(LoginActivity.class, login.getClass());
		type(login, R.id.et_username, MOBILE);
		type(login, R.id.et_pass_word, "secret1");
		click(withText(login, "登录"));
		// After login, the app returns to SkipActivity, which completes the skip type 4 jump to
		// the friend's page.
		skip = next(login);
		assertEquals(SkipActivity.class, skip.getClass());
		Activity page = next(skip);
		assertEquals(FriendPersonInfoActivity.class, page.getClass());
		assertEquals(friend, page.getIntent().getStringExtra("norribexID"));
		waitForText(page, "妙音");
	}

	@Test
	public void j95ViewPhotosFullScreen() {
		String friend = signUp("13900000002", "secret2");
		backend.user(friend).nickName = "妙音";
		// The post carries two comma-separated image URLs, which become two photos in the friend's
		// feed.
		post(friend, "今日供花", "http://img.example/p/1.jpg,http://img.example/p/2.jpg");
		// Drawer item 3 opens the ranking list, where the friend is found by nickname.
		Activity rank = drawer(main(), 3);
		tapRow(rank, R.id.content_view_rank, "妙音");
		Activity page = next(rank);
		assertEquals(FriendPersonInfoActivity.class, page.getClass());
		// Waits for at least two rows, because the post's row is index 1.
		AbsListView lv = rows(page, R.id.lv_friend_user_info, 2);
		View row = lv.getAdapter().getView(1, null, lv);
		ViewGroup grid = (ViewGroup) row.findViewById(R.id.iv_more_photo_article_items);
		// Tapping the second image (index 1) must open the photo pager on that image.
		click(grid.getChildAt(1));
		Activity photos = next(page);
		assertEquals(PhotoDetailsActivity.class, photos.getClass());
		ViewPager pager = view(photos, R.id.gallery_photo_details);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The pager can also go back to the first of the two photos.
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void j91RecommendTheApp() throws Exception {
		// Drawer item 6 opens the QR screen, whose code image is drawn after loading.
		Activity qr = drawer(loggedIn(), 6);
		assertEquals(QRCodeActivity.class, qr.getClass());
		final ImageView image = view(qr, R.id.iv_QRcode);
		waitUntil("the QR code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The promotion link embeds the user's ID as the code parameter.
		String link = "http://u.app.example/tg?appID=15&code=" + me().id;
		Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		// The bitmap's ARGB pixels feed ZXing's luminance source, and the decoded text must equal
		// the link.
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText());
		click(withText(qr, "复制链接"));
		waitForToast("链接已经复制到剪贴板");
		ClipboardManager clip = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the same link on the clipboard as the first item of the primary clip.
		assertEquals(link, String.valueOf(clip.getPrimaryClip().getItemAt(0).getText()));
	}

	@Test
	public void j92BrowseRecommendedApps() {
		Activity apps = drawer(loggedIn(), 5);
		assertEquals(RecomAppActivity.class, apps.getClass());
		// Waits for at least six rows. Rows 1 to 4 are read below and row 4's download button is
		// tapped.
		AbsListView lv = rows(apps, R.id.lv_app_recommend, 6);
		List<String> shown = new ArrayList<String>();
		// Rows 1 to 4 hold the section titles and app names, so rows 0 and 5 are skipped.
		for (int i = 1; i < 5; i++) {
			shown.addAll(texts(lv.getAdapter().getView(i, null, lv)));
		}
		// The list is used as the failure message, so a missing title shows what was shown
		// instead.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("精品应用", "念佛计数", "第三方应用", "素食菜谱")));
		View row = lv.getAdapter().getView(4, null, lv);
		click(row.findViewById(R.id.tv_download_recommend_app));
		// The download button opens the app's APK URL in a browser rather than downloading inside
		// the app.
		Intent browse = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://u.app.example/app/2.apk", browse.getDataString());
	}

	@Test
	public void j93OpenTheShop() {
		Activity main = loggedIn();
		// Drawer item 2 is the shop, which opens directly in a browser with the product parameter
		// pid=15.
		openDrawerItem(main, 2);
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://shop.example?pid=15", browse.getDataString());
	}

	@Test
	public void j96LeaveTheApp() {
		Activity main = loggedIn();
		// The main screen consumes the back key and shows an exit dialog instead of finishing.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		dialogView("退出" + main.getString(R.string.app_name));
		clickInDialog("返回桌面");
		Intent home = shadowOf(main).getNextStartedActivity();
		// 返回桌面 sends the user to the home screen through a MAIN intent with the HOME category.
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	/** Commenting on a good article: an empty comment keeps the dialog open; a session used elsewhere (-9) asks to log in again. */
	@Test
	public void goodArticleCommentRejectsEmptyTextAndAnOldSession() {
		loggedIn();
		Activity details = goodArticle(launch(GoodArticleListActivity.class), R.id.lv_good_article_list, "日日是好日");
		click(details, R.id.ll_comment_good_article);
		Activity comments = next(details);
		click(withText(comments, "写评论"));
		// Sending with no text shows a toast, and the dialog stays open.
		clickInDialog("发送");
		waitForToast("评论内容不能为空");
		dialogView("发送");
		// Logging the same account in elsewhere replaces its session. The app's next request then
		// gets the -9 answer.
		logInElsewhere(String.valueOf(me().id), "secret1");
		typeInDialog(R.id.et_comment_content_dialog, "随喜赞叹");
		clickInDialog("发送");
		dialogView("您的账号在别的地方登录了");
		// Nothing is stored, and the comment screen keeps the canceled result, so the details
		// count is not updated.
		assertTrue(backend.articles.goodComments("1").isEmpty());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(comments).getResultCode());
	}

	/** A praised good article stays praised (SP): opened again, another tap sends no second praise. */
	@Test
	public void aGoodArticleIsPraisedOnce() {
		loggedIn();
		Activity list = launch(GoodArticleListActivity.class);
		Activity details = goodArticle(list, R.id.lv_good_article_list, "日日是好日");
		click(details, R.id.ll_praise_good_article);
		waitForText(details, R.id.tv_praise_count_good_article, "4");
		// The details screen is closed so that opening the row again creates a fresh screen that
		// reads the stored praise.
		details.finish();
		details = goodArticle(list, R.id.lv_good_article_list, "日日是好日");
		waitForText(details, R.id.tv_praise_count_good_article, "4");
		// The praise icon shows the already-praised image, restored from preferences.
		assertEquals(R.drawable.good_article_has_praise, shadowOf(this.<ImageView>view(details, R.id.iv_praise_good_article)
				.getDrawable()).getCreatedFromResId());
		click(details, R.id.ll_praise_good_article);
		// Gives a second praise request time to arrive. The counts must stay at 4.
		idle(300);
		assertEquals("4", text(details, R.id.tv_praise_count_good_article));
		assertEquals(4, backend.articles.goodArticle("1").optInt("supportYes"));
	}

	/** A second tap on 赞 while the first praise is on its way sends no second praise. */
	@Test
	public void aQuickSecondTapPraisesAGoodArticleOnce() {
		loggedIn();
		Activity list = launch(GoodArticleListActivity.class);
		Activity details = goodArticle(list, R.id.lv_good_article_list, "日日是好日");
		click(details, R.id.ll_praise_good_article);
		// The second tap comes before the first request is answered. Only one praise may reach the
		// backend.
		click(details, R.id.ll_praise_good_article);
		waitForText(details, R.id.tv_praise_count_good_article, "4");
		idle(300);
		assertEquals("4", text(details, R.id.tv_praise_count_good_article));
		assertEquals(4, backend.articles.goodArticle("1").optInt("supportYes"));
	}

	/** Searching good articles: empty words are refused; words nothing matches show the no-result text. */
	@Test
	public void goodArticleSearchRefusesEmptyWordsAndTellsWhenNothingMatches() {
		loggedIn();
		Activity search = launch(GoodArticleSearchActivity.class);
		click(search, R.id.bt_sure_good_article_search);
		waitForToast("搜索内容不能为空");
		// A refused empty search adds nothing to the history.
		assertNull(sp().getString("good_article_search_keywords_history", null));
		type(search, R.id.et_keyword_good_article_search, "莲花");
		click(search, R.id.bt_sure_good_article_search);
		// The no-result text quotes the keyword, and the result list is hidden in its place.
		waitForText(search, R.id.tv_no_result, "没有找到与“莲花”相关的好文\n您可以更换或简化关键词重新搜索");
		assertEquals(View.VISIBLE, view(search, R.id.tv_no_result).getVisibility());
		assertEquals(View.GONE, view(search, R.id.good_article_list_search).getVisibility());
	}

	/**
	 * Saving the profile: nothing changed, an all-digit nickname, a nickname another user has (-3: the backend's
	 * reason shown) change nothing; a cover is saved only once one is chosen.
	 */
	@Test
	public void profileRefusesNoChangeNumericAndTakenNicknames() {
		// A second user already has the nickname 明心. Saving that name makes the backend answer -3.
		backend.user(signUp("13900000002", "secret2")).nickName = "明心";
		Activity edit = profile(main(), R.id.tv_user_nickname);
		click(withText(edit, "保存"));
		waitForToast("你并没有修改任何信息");
		type(edit, R.id.et_nick_name_user_info, "12345");
		click(withText(edit, "保存"));
		waitForToast("昵称不能是纯数字");
		type(edit, R.id.et_nick_name_user_info, "明心");
		click(withText(edit, "保存"));
		waitForToast("该昵称已被使用，请换一个");
		// None of the three refusals closes the screen, and the nickname stays 善友.
		assertTrue(!edit.isFinishing());
		assertEquals("善友", me().nickName);
		click(edit, R.id.tv_update_background_comptele);
		Activity cover = next(edit);
		click(withText(cover, "保存"));
		// Saving with no cover chosen is refused, and the account's background stays as it was.
		waitForToast("请选择一张背景图片");
		assertEquals("", me().backgroundImg);
	}

	/** The style screen: saving with no change is refused; a change left with back can be discarded. */
	@Test
	public void mainPageStyleNeedsAChangeAndCanBeDiscarded() {
		Activity main = loggedIn();
		Activity set = set(main);
		click(set, R.id.rl_main_page_style_set);
		Activity style = next(set);
		click(withText(style, "确定"));
		// With no style switched, 确定 is refused before anything is saved.
		waitForToast("您还没有切换风格");
		this.<ViewPager>view(style, R.id.vp_style_set).setCurrentItem(1);
		click(withText(style, "点击选择"));
		click(withText(style, "返回"));
		// Going back with an unsaved choice asks first. 放弃修改 closes the screen without saving.
		clickInDialog("放弃修改");
		assertTrue(style.isFinishing());
		idle(300);
		// The account keeps style 2, and the main screen still shows the style-2 layout.
		assertEquals(2, me().appStyle);
		assertEquals(View.VISIBLE, view(main, R.id.main_style2).getVisibility());
	}

	/** Feedback: an empty text is refused on the screen; a blank one the backend refuses (-1) keeps the screen open. */
	@Test
	public void feedbackRefusesEmptyAndBlankText() {
		Activity set = set(loggedIn());
		click(set, R.id.rl_give_advice);
		Activity advice = next(set);
		click(withText(advice, "提交"));
		waitForToast("反馈意见输入不能为空");
		// Spaces pass the screen's empty check, but the backend refuses them with -1.
		type(advice, R.id.et_advice, "   ");
		click(withText(advice, "提交"));
		waitForToast("提交失败，请稍后再提交，谢谢");
		idle(600);
		// After a refusal the screen stays open, and no suggestion is stored.
		assertTrue(!advice.isFinishing());
		assertTrue(backend.messages.suggestions.isEmpty());
	}

	/** Without a newer version, a browser or an app market, the Set and drawer items say so and give no reward. */
	@Test
	public void withoutUpdateBrowserOrMarketTheAppSaysSo() {
		Activity main = main();
		// Makes Robolectric check that started intents resolve to an activity. With no browser or
		// market installed, opening the shop or the market fails, and the app shows a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		openDrawerItem(main, 2);
		waitForToast("请下载浏览器打开链接！");
		Activity set = set(main);
		// With no upgrade set on the backend, the Set screen shows the latest-version text.
		waitForText(set, R.id.tv_current_version_text, "最新版");
		click(set, R.id.rl_update_version);
		waitForToast("当前已经是最新版本");
		int coins = me().prayMoney;
		click(set, R.id.rl_good_comment);
		waitForToast("您的手机上没有安装任何应用市场");
		backTo(set);
		idle(300);
		// Coming back from the failed market start gives no coins and leaves the record unrated.
		assertEquals(coins, me().prayMoney);
		assertTrue(!CommentAppDBHelper.getInstance_2(set).getCommentEntiy(set).isCommented);
	}

	/**
	 * The main screen asks for a rating three days after the first login; declined, again only ten days later; taken
	 * up, it opens the market and rewards the rating.
	 */
	@Test
	public void theMainScreenAsksForARatingAfterThreeDaysThenEveryTen() {
		Activity main = main();
		// Right after the first login, the prompt is not shown.
		assertNull(shown(RATE));
		CommentAppDBHelper db = CommentAppDBHelper.getInstance_2(main);
		CommentAppEntiy e = db.getCommentEntiy(main);
		// Moving the first login time back by 3 days, or 259,200,000 ms, makes the next return to
		// the main screen show the prompt.
		e.firstLoginTime -= 3 * DAY;
		db.updateCommentAppEntiy(e, "firstLoginTime");
		// Returning to the main screen is what runs the rating check.
		backTo(main);
		clickInDialog(RATE, R.id.bt_cancel_good_comment_dialog);
		// Declining stores the time of the decline as the last hint.
		assertEquals(MyTimeUtils.getCurrentTime(), db.getCommentEntiy(main).lastHintTime);
		backTo(main);
		idle(300);
		// One more return right after declining shows no prompt, because 10 days have not passed.
		assertNull(shown(RATE));
		e = db.getCommentEntiy(main);
		// Moving the last hint back by 10 days makes the prompt due again.
		e.lastHintTime -= 10 * DAY;
		db.updateCommentAppEntiy(e, "lastHintTime");
		int coins = me().prayMoney;
		backTo(main);
		clickInDialog(RATE, R.id.bt_sure_good_comment_dialog);
		// Accepting opens this app's market page, then pays 100 coins and marks the record rated.
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
		waitForToast("获得100祈福币");
		assertEquals(coins + 100, me().prayMoney);
		assertTrue(db.getCommentEntiy(main).isCommented);
	}

	/** Links the app can't follow keep the link screen open with the reason. */
	@Test
	public void webLinksWithBadDataShowTheReason() {
		loggedIn();
		String me = String.valueOf(me().id);
		badLink("abc=1", "跳转类型不能为null！");
		badLink("skipType=x", "跳转类型不能是字符串！");
		badLink("skipType=9", "未识别的跳转类型！");
		badLink("skipType=2&groupID=0", "社区ID不正确！");
		// A follow link to the logged-in user's own ID is refused.
		badLink("skipType=4&userID=" + me, "您不能关注自己！");
	}

	// Helpers

	/**
	 * Answers the app's photo request (album or camera) as the system picker would: a JPEG file, then the crop screen
	 * the app opens on it, confirmed. Answers the picker's request.
	 */
	private Intent pickPhoto(Activity a) throws Exception {
		// The photo is written under external storage DCIM, creating the folder first, as the
		// picker would return it.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/lotus.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), jpeg());
		// Answers the picker with this file. The app then asks for the crop screen for a result.
		Intent pick = pick(a, photo);
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("the crop screen", crop);
		// The crop screen is started from the recorded intent and confirmed. Its result is then
		// handed back to the profile screen.
		Activity clip = open(crop.intent);
		click(withText(clip, "确定"));
		returnResult(a, clip);
		return pick;
	}

	/** The good-article list: hub → 善缘大厅 → 好文推荐. */
	private Activity goodArticles() {
		// The hub screen's 好文推荐 entry opens the list.
		Activity hub = hub(main());
		click(hub, R.id.tv_good_article_shan_yuan);
		Activity list = next(hub);
		assertEquals(GoodArticleListActivity.class, list.getClass());
		return list;
	}

	/**
	 * Opens a deep link with this query and checks the link screen. It must show the reason, start
	 * no other activity and stay open.
	 */
	private void badLink(String query, String reason) {
		Activity skip = open(link(query));
		assertEquals(reason, text(skip, R.id.tv_hint_skip));
		assertNull(shadowOf(skip).getNextStartedActivity());
		assertTrue(!skip.isFinishing());
	}

	/** A link to the app (foyue://skip?…) as a browser opens it: the activity the package manager resolves it to. */
	private Intent link(String query) {
		// CATEGORY_BROWSABLE matches how a browser sends the link, so it resolves only to
		// activities that accept browser links.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("foyue://skip?" + query));
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
		// The intent is made explicit for the resolved activity, so open() starts that activity
		// directly.
		return view.setClassName(target.packageName, target.name);
	}

	/** Another user's hall post with images, made through the backend as that user's app would. */
	private void post(String id, String content, String images) {
		// Gives the poster a fresh session, so the userLoginID sent below is accepted.
		logInElsewhere(id, "secret2");
		Map<String, String> p = new HashMap<String, String>();
		p.put("userLoginID", backend.user(id).userLoginID);
		p.put("optor", id);
		// A top-level post (parentID 0) of type 02, published to group 0, with the images as its
		// attachments.
		p.put("articleType", "02");
		p.put("position", "0");
		p.put("publishGroups", "0");
		p.put("parentID", "0");
		p.put("content", content);
		p.put("articleAtt", images);
		// The backend answers with the new post's ID in result, which is positive on success.
		assertTrue(call("msgAddUserArticleGroup.do", p).optLong("result") > 0);
	}

	/** A photo: a 240 x 240 JPEG. */
	private static byte[] jpeg() throws Exception {
		// 240 x 240 is the size that j85 checks on the drawer's cover.
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.PINK);
		g.fillOval(20, 20, 200, 200);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes through ImageIO as JPEG into memory, so no file is needed unless the caller
		// writes one.
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** Waits for the list row with this title, taps it and answers the details screen it opens. */
	private Activity goodArticle(Activity list, int listId, String title) {
		// Waits for the row, since the list loads from the backend asynchronously.
		tapRow(list, listId, title);
		Activity details = next(list);
		assertEquals(GoodArticleDetailsActivity.class, details.getClass());
		// The title check makes sure the details screen loaded the tapped article.
		waitForText(details, R.id.tv_title_detail, title);
		return details;
	}

	/** Waits for a row of the list showing this text and taps it. */
	private void tapRow(Activity a, int listId, final String text) {
		final AbsListView lv = view(a, listId);
		// A one-element array lets the anonymous Callable hand back the found row's index.
		final int[] at = { -1 };
		waitUntil("a row " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Adapter ad = lv.getAdapter();
				// The adapter may still be null before the first load. In that case the loop is
				// skipped and polling continues.
				for (int i = 0; ad != null && i < ad.getCount(); i++) {
					// A fresh row view is built for each index, and all of its texts are searched
					// for an exact match.
					if (texts(ad.getView(i, null, lv)).contains(text)) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		// The tap uses the found index as both the position and the ID.
		lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
	}

	/**
	 * The profile screen, opened from the drawer's header (photo or nickname), once it shows both parts of the
	 * profile (the user's nickname is 善友).
	 */
	private Activity profile(Activity main, int header) {
		// Sets the backend nickname before the screen loads, so both waits below have a known
		// value.
		me().nickName = "善友";
		// The style-2 page's icon is tapped first, then the header view passed in.
		click(main, R.id.iv_icon_style2);
		click(main, header);
		Activity edit = next(main);
		assertEquals(UpdateUserInfoActivity.class, edit.getClass());
		// The phone number and nickname arrive separately, so both are waited for.
		waitForText(edit, R.id.tv_phone_num_user_info, MOBILE);
		waitForText(edit, R.id.et_nick_name_user_info, "善友");
		return edit;
	}

	/** The last dialog shown and still showing this text, or null. */
	private Dialog shown(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the most recent dialog back, so the newest showing match is returned.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			// Dialogs that were dismissed are skipped, so a prompt that was closed counts as not
			// shown.
			if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
				return d;
			}
		}
		return null;
	}

	/** Logged in, on the main screen once it has loaded the user's settings (ptxGetUserInfo.do). */
	private Activity main() {
		// loaded waits for the main screen to fetch the user's settings after login.
		return loaded(loggedIn());
	}

	private Account me() {
		// Looks up the backend account by the ID the app saved under norribexId after login.
		return backend.user(sp().getString("norribexId", null));
	}
}
