/*
 * Drives the account screens end to end through AppHarness: each test seeds accounts on the
 * in-process backend with signUp, launches a screen, types and clicks on it, and follows each
 * screen it starts with next. Results are checked in three places: the toasts shown, the backend's
 * Account records (looked up by mobile), and the app's settings from sp() together with the last
 * user stored by UserDaoUtils. SMS and picture codes are read back from the backend's members
 * store. Because a number may already have received a code, smsCode waits for one that differs
 * from the old value, so that value must be read before the click that sends the new code.
 */
package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Account;

import com.norribex.buddhaheart.activity.BindingActivity;
import com.norribex.buddhaheart.activity.BindingMobileActivity;
import com.norribex.buddhaheart.activity.FindPasswordActivity;
import com.norribex.buddhaheart.activity.ImproveUserInfoActivity;
import com.norribex.buddhaheart.activity.LoginActivity;
import com.norribex.buddhaheart.activity.PhoneOrEmailFindPwdActivity;
import com.norribex.buddhaheart.activity.ReceiveSMSCodeActivity;
import com.norribex.buddhaheart.activity.RegisterActivity;
import com.norribex.buddhaheart.activity.RegisterSuccessActivity;
import com.norribex.buddhaheart.activity.UpdatePasswordActivity;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.foyue.application.AppConfig;

/** J02–J09, the account jobs: register, log in (also as visitor), recover, change and bind, log out, log in again. */
public class AccountJobsTest extends AppHarness {
	/**
	 * Same number loggedIn() in AppHarness signs up with, so tests that start from loggedIn() can
	 * look the account up by MOBILE.
	 */
	private static final String MOBILE = "13800000001";
	@Test
	public void j02RegisterAnAccount() {
		// The first account's norribexID, typed later as the recommender, is expected back as the
		// new account's appPromCode.
		String promoter = signUp(MOBILE, "secret1");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_register);
		Activity sms = registerScreen(next(login), "13900000002", "secret2");
		assertEquals(ReceiveSMSCodeActivity.class, sms.getClass());
		// No code has been sent to this number before, so null stands for the old code and the
		// first code sent is taken.
		type(sms, R.id.et_mobVail, smsCode("13900000002", null));
		click(withText(sms, "提交"));
		waitForToast("注册成功");
		Activity success = next(sms);
		assertEquals(RegisterSuccessActivity.class, success.getClass());
		type(success, R.id.et_recommender, promoter);
		click(withText(success, "确定"));
		Activity improve = next(success);
		assertEquals(ImproveUserInfoActivity.class, improve.getClass());
		type(improve, R.id.et_nick_name_user_info, "明心");
		click(withText(improve, "保存"));
		waitForToast("修改成功");
		assertEquals(AppConfig.getMainActivityClass(), next(improve).getClass());

		Account a = account("13900000002");
		assertEquals(MD5Utils.addCode("secret2"), a.pwd);
		assertEquals(promoter, a.appPromCode);
		assertEquals("明心", a.nickName);
		// The settings keep the norribexID as the decimal text of the backend's numeric account
		// id.
		assertEquals(String.valueOf(a.id), sp().getString("norribexId", null));
		assertEquals(a.secretKey, sp().getString("secretKey", null));
		assertTrue(sp().getBoolean("isLogin", false));
		// current() reads the last user UserDaoUtils stored; a login state of 1 shows the new
		// account was stored as logged in.
		assertEquals(1, current().getLoginState());
	}

	@Test
	public void j02SaveASignatureOfFortyCharacters() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_register);
		Activity sms = registerScreen(next(login), "13900000002", "secret2");
		type(sms, R.id.et_mobVail, smsCode("13900000002", null));
		click(withText(sms, "提交"));
		Activity success = next(sms);
		click(withText(success, "确定"));
		Activity improve = next(success);
		String sign = "一心念佛一心念佛一心念佛一心念佛一心念佛一心念佛一心念佛一心念佛一心念佛一心念佛";
		// Guards the literal: the test is about a signature of exactly forty characters.
		assertEquals(40, sign.length());
		type(improve, R.id.et_self_sign_user_info, sign);
		click(withText(improve, "保存"));
		waitForToast("修改成功");
		assertEquals(sign, account("13900000002").signature);
	}

	@Test
	public void j03LogIn() {
		String id = signUp(MOBILE, "secret1");
		Account a = backend.user(id);
		// Set on the backend before logging in; the login reply is expected to carry it into the
		// per-user setting main_page_style_<id>.
		a.appStyle = 1;
		logIn(MOBILE, "secret1");
		waitForToast("登录成功");
		assertEquals(id, sp().getString("norribexId", null));
		assertEquals(MOBILE, sp().getString("loginName", null));
		assertEquals(1, sp().getInt("main_page_style_" + id, -1));
		assertEquals(a.userLoginID, sp().getString("userLoginID", null));
		assertEquals(a.secretKey, sp().getString("secretKey", null));
		assertEquals(1, current().getLoginState());
	}

	@Test
	public void j04LogInAsVisitor() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_visitor_login);
		Activity main = next(login);
		assertEquals(AppConfig.getMainActivityClass(), main.getClass());
		// The visitor login's toast ends in a full-width exclamation mark, which differs from the
		// plain login toast.
		waitForToast("登录成功！");
		String id = sp().getString("norribexId", null);
		assertTrue(backend.user(id).visitor);
		assertTrue(sp().getBoolean("isVisitorLogin", false));
		click(main, R.id.iv_icon_style2);
		// Opening the drawer from the avatar shows the visitor's name as 游客 followed by the
		// visitor's norribexID.
		waitForText(main, "游客" + id);
		click(main, R.id.ll_sign_style2);
		clickInDialog("您当前是访客身份，注册后可使用全部功能", R.id.bt_sure_visitor_dialog);
		assertEquals(RegisterActivity.class, next(main).getClass());
	}

	@Test
	public void j05RecoverThePasswordBySms() {
		signUp(MOBILE, "secret1");
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_forget_psd);
		Activity find = next(login);
		assertEquals(FindPasswordActivity.class, find.getClass());
		type(find, R.id.et_user_flag, MOBILE);
		type(find, R.id.et_mobVail_findpassword, picCode(find, null));
		click(withText(find, "下一步"));
		Activity reset = next(find);
		assertEquals(PhoneOrEmailFindPwdActivity.class, reset.getClass());
		// signUp already sent MOBILE a code, so the old one is read before the click; otherwise
		// smsCode could return the earlier code at once.
		String old = backend.members.lastSmsCode(MOBILE);
		click(withText(reset, "发送验证码"));
		type(reset, R.id.et_mobVail_findCode, smsCode(MOBILE, old));
		type(reset, R.id.et_pass_word_find, "newpass1");
		click(withText(reset, "确定"));
		assertEquals(LoginActivity.class, next(reset).getClass());

		assertEquals(MD5Utils.addCode("newpass1"), account(MOBILE).pwd);
		// logIn asserts that the main screen opens, so this confirms the new password works end to
		// end.
		logIn(MOBILE, "newpass1");
	}

	@Test
	public void j06ChangeThePassword() {
		Activity set = set(loggedIn());
		click(set, R.id.rl_update_password);
		Activity update = next(set);
		assertEquals(UpdatePasswordActivity.class, update.getClass());
		type(update, R.id.et_old_password_update, "secret1");
		type(update, R.id.et_new_password_update, "newpass1");
		click(withText(update, "确定"));
		waitForToast("修改成功");
		assertEquals(LoginActivity.class, next(update).getClass());
		assertTrue(set.isFinishing());

		assertEquals(MD5Utils.addCode("newpass1"), account(MOBILE).pwd);
		// Changing the password clears the stored password and the logged-in flag, which is why
		// the next screen is the login screen.
		assertEquals("", sp().getString("password", null));
		assertFalse(sp().getBoolean("isLogin", true));
		logIn(MOBILE, "newpass1");
	}

	@Test
	public void j07BindOrChangeTheMobileNumber() {
		Activity set = set(loggedIn());
		changeMobile(set);
		Activity verify = next(set);
		assertEquals(BindingMobileActivity.class, verify.getClass());
		// Same reason as in J05: loggedIn() sent MOBILE a code through signUp, so the code from
		// before the click is kept as old.
		String old = backend.members.lastSmsCode(MOBILE);
		click(verify, R.id.binding_mobile_code_bt);
		type(verify, R.id.binding_mobile_code, smsCode(MOBILE, old));
		click(verify, R.id.binding_mobile_bt);
		Activity bind = next(verify);
		assertEquals(BindingActivity.class, bind.getClass());
		type(bind, R.id.edit_binding, "13900000007");
		click(bind, R.id.binding_code_bt);
		type(bind, R.id.binding_code, smsCode("13900000007", null));
		click(bind, R.id.tv_sure_bind);
		waitForToast("绑定成功！");
		assertTrue(bind.isFinishing());
		// The norribexID in the settings identifies the logged-in account, whose backend record
		// must now hold the new number.
		assertEquals("13900000007", backend.user(sp().getString("norribexId", null)).mobile);

		// The new number works as a login name with the unchanged password.
		logIn("13900000007", "secret1");
	}

	@Test
	public void j08LogOut() {
		Activity main = loggedIn();
		Activity set = set(main);
		click(set, R.id.rl_exit_login);
		// Logging out goes through a confirmation dialog, and only its confirm button is clicked.
		clickInDialog("确定退出登录吗？", R.id.bt_sure_normal_dialog);
		assertEquals(LoginActivity.class, next(set).getClass());
		assertTrue(set.isFinishing());
		// Both the Set screen and the main screen below it are finished, so the login screen is
		// the only one left.
		assertTrue(main.isFinishing());
		assertFalse(sp().getBoolean("isLogin", true));
		assertEquals("", sp().getString("password", null));
		assertEquals(0, current().getLoginState());
	}

	@Test
	public void j09LogInAgainAfterTheAccountWasUsedElsewhere() {
		Activity main = loggedIn();
		String oldKey = sp().getString("secretKey", null);
		// A second session for the same account; the app's own session is now stale on the
		// backend.
		logInElsewhere(MOBILE, "secret1");
		// Clears the 登录成功 toast that loggedIn() already showed, so the wait below only passes on
		// the toast from the re-login.
		ShadowToast.reset();
		click(main, R.id.ll_sign_style2);
		clickInDialog("您的账号在别的地方登录了", R.id.bt_sure_normal_dialog);
		waitForToast("登录成功");
		Account a = account(MOBILE);
		assertEquals(a.secretKey, sp().getString("secretKey", null));
		// The re-login must have fetched a fresh key, not kept the one from before the other
		// login.
		assertFalse(oldKey.equals(a.secretKey));
		assertEquals(1, current().getLoginState());
	}

	/** The register screens' checks: empty or malformed numbers and passwords, a taken number, a wrong SMS code. */
	@Test
	public void registerRejectsBadInputTakenNumbersAndWrongCodes() {
		signUp(MOBILE, "secret1");
		RegisterActivity reg = launch(RegisterActivity.class);
		// Each case types both fields, clicks 注册 and waits for its toast; the screen stays a
		// RegisterActivity, which registerScreen asserts before the last case.
		register(reg, "", "secret2", "手机号码输入不能为空");
		register(reg, "12345", "secret2", "手机号码格式不正确");
		register(reg, "13900000002", "", "密码输入不能为空");
		register(reg, "13900000002", "abc", "密码在6-16位之间");
		// Unlike the checks before it, this refusal needs the backend: MOBILE was registered by
		// signUp at the start of the test.
		register(reg, MOBILE, "secret2", "该手机号码已经注册过了");
		Activity sms = registerScreen(reg, "13900000002", "secret2");
		// Fetched first so that wrong(code) has a real code of the same length to alter.
		String code = smsCode("13900000002", null);
		// The code field is still empty here, which gives the empty-code toast.
		click(withText(sms, "提交"));
		waitForToast("验证码输入不能为空");
		type(sms, R.id.et_mobVail, wrong(code));
		click(withText(sms, "提交"));
		waitForToast("验证码输入错误");
		// Neither refusal created an account or logged anyone in.
		assertNull(find("13900000002"));
		assertFalse(sp().getBoolean("isLogin", false));
	}

	/** The login screen's checks and the backend's refusals: empty fields, a wrong password, an unknown account. */
	@Test
	public void logInRejectsEmptyFieldsWrongPasswordsAndUnknownAccounts() {
		signUp(MOBILE, "secret1");
		LoginActivity login = launch(LoginActivity.class);
		logInWith(login, "", "secret1", "手机号或者用户ID不能为空");
		logInWith(login, MOBILE, "", "密码输入不能为空");
		logInWith(login, MOBILE, "wrong11", "用户名或密码错误");
		logInWith(login, "13900000009", "secret1", "该账号不存在");
		// Gives any late reply time to arrive before asserting that no screen was started and no
		// session key was stored.
		idle(300);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(sp().getString("secretKey", null));
	}

	/** An account without a mobile binds one when it logs in (J03's BindingActivity type 0), then opens the main screen. */
	@Test
	public void logInWithoutMobileBindsOneFirst() {
		String id = signUp(MOBILE, "secret1");
		// Clearing the mobile on the backend makes this account log in by its norribexID, typed as
		// the user name.
		backend.user(id).mobile = "";
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_username, id);
		type(login, R.id.et_pass_word, "secret1");
		click(withText(login, "登录"));
		Activity bind = next(login);
		assertEquals(BindingActivity.class, bind.getClass());
		type(bind, R.id.edit_binding, "13900000007");
		click(bind, R.id.binding_code_bt);
		type(bind, R.id.binding_code, smsCode("13900000007", null));
		click(bind, R.id.tv_sure_bind);
		waitForToast("绑定成功！");
		// After binding, this path continues to the main screen rather than just finishing as it
		// does from the Set screen.
		assertEquals(AppConfig.getMainActivityClass(), next(bind).getClass());
		assertEquals("13900000007", backend.user(id).mobile);
	}

	/** Recovering: an empty or unknown account, one without a mobile, a wrong picture code, a wrong SMS code. */
	@Test
	public void recoverPasswordRejectsUnknownAccountsAndWrongCodes() {
		signUp(MOBILE, "secret1");
		String unbound = signUp("13900000003", "secret3");
		backend.user(unbound).mobile = "";
		Activity find = launch(FindPasswordActivity.class);
		// The first picture code; the empty-account click below does not change the picture.
		String pic = picCode(find, null);
		click(withText(find, "下一步"));
		waitForToast("账号输入不能为空");
		// After a wrong picture code the screen loads a new picture itself (reloads true). After
		// the two account refusals it does not, so findAccount taps 换一张. Each call returns the
		// code that the next one uses.
		pic = findAccount(find, MOBILE, wrong(pic), "验证码错误！", true);
		pic = findAccount(find, "13900000009", pic, "您输入的手机号码尚未注册！", false);
		pic = findAccount(find, unbound, pic, "您还没有绑定手机，请联系客服！", false);
		type(find, R.id.et_user_flag, MOBILE);
		type(find, R.id.et_mobVail_findpassword, pic);
		click(withText(find, "下一步"));
		Activity reset = next(find);
		String old = backend.members.lastSmsCode(MOBILE);
		click(withText(reset, "发送验证码"));
		// A code changed from the one actually sent, to reach the backend's refusal.
		type(reset, R.id.et_mobVail_findCode, wrong(smsCode(MOBILE, old)));
		type(reset, R.id.et_pass_word_find, "newpass1");
		click(withText(reset, "确定"));
		waitForToast("验证码错误");
		// Every refusal left the stored digest of the first password unchanged.
		assertEquals(MD5Utils.addCode("secret1"), account(MOBILE).pwd);
	}

	/** Changing the password: empty fields, a short new one, a wrong old one leave it as it was. */
	@Test
	public void changePasswordRejectsEmptyShortAndWrongOldPasswords() {
		Activity set = set(loggedIn());
		click(set, R.id.rl_update_password);
		Activity update = next(set);
		// All four cases reuse the same screen, since none of them leaves it.
		changePassword(update, "", "newpass1", "原密码输入不能为空");
		changePassword(update, "secret1", "", "新密码输入不能为空");
		changePassword(update, "secret1", "abc", "密码在6-16位之间");
		changePassword(update, "wrong11", "newpass1", "原密码错误");
		assertEquals(MD5Utils.addCode("secret1"), account(MOBILE).pwd);
		// A refused change keeps the user logged in, unlike a successful one in J06.
		assertEquals(1, current().getLoginState());
	}

	/** Changing the mobile: a wrong code for the old number, the same number again, a number of another account. */
	@Test
	public void bindingRejectsWrongCodesTheSameNumberAndTakenNumbers() {
		// A second account holds 13900000008, so binding that number to MOBILE's account is
		// refused.
		signUp("13900000008", "secret8");
		Activity set = set(loggedIn());
		changeMobile(set);
		Activity verify = next(set);
		String old = backend.members.lastSmsCode(MOBILE);
		click(verify, R.id.binding_mobile_code_bt);
		String code = smsCode(MOBILE, old);
		type(verify, R.id.binding_mobile_code, wrong(code));
		click(verify, R.id.binding_mobile_bt);
		waitForToast("验证码错误！");
		type(verify, R.id.binding_mobile_code, code);
		click(verify, R.id.binding_mobile_bt);
		Activity bind = next(verify);
		type(bind, R.id.edit_binding, MOBILE);
		click(bind, R.id.binding_code_bt);
		// The same-number check fires on the send-code click, before any code is sent.
		waitForToast("新手机号不能与原手机号相同！");
		type(bind, R.id.edit_binding, "13900000008");
		// Read before the click so smsCode waits for the code this click sends, not the one signUp
		// sent.
		old = backend.members.lastSmsCode("13900000008");
		click(bind, R.id.binding_code_bt);
		type(bind, R.id.binding_code, smsCode("13900000008", old));
		click(bind, R.id.tv_sure_bind);
		waitForToast("该手机号已经绑定其他账号！");
		// The refused binding leaves the screen open and the account's mobile as it was.
		assertFalse(bind.isFinishing());
		assertEquals(MOBILE, backend.user(sp().getString("norribexId", null)).mobile);
	}

	/** J09 when the password changed elsewhere: 重新登录 fails, and 更换账号 leads to the login screen. */
	@Test
	public void reLoginFailsAfterAPasswordChangeElsewhereThenChangeAccount() {
		Activity main = loggedIn();
		logInElsewhere(MOBILE, "secret1");
		Map<String, String> p = new HashMap<String, String>();
		p.put("norribexID", sp().getString("norribexId", null));
		p.put("oldPwd", MD5Utils.addCode("secret1"));
		p.put("newPwd", MD5Utils.addCode("newpass1"));
		// Changes the password on the backend directly, as another device would; the test expects
		// result 0 from this call.
		assertEquals(0, call("usrUptUserPwd.do", p).optInt("result", -1));
		click(main, R.id.ll_sign_style2);
		clickInDialog("您的账号在别的地方登录了", R.id.bt_sure_normal_dialog);
		// The dialog's confirm button tries to log in again and, with the password changed, gets
		// the backend's refusal.
		waitForToast("用户名或密码错误");
		click(main, R.id.ll_sign_style2);
		// The cancel button, 更换账号, logs the user out and opens the login screen.
		clickInDialog("您的账号在别的地方登录了", R.id.bt_cancel_normal_dialog);
		assertEquals(LoginActivity.class, next(main).getClass());
		assertFalse(sp().getBoolean("isLogin", true));
		assertEquals(0, current().getLoginState());
	}

	// Helpers

	private void register(Activity reg, String mobile, String password, String toast) {
		type(reg, R.id.et_phonenum, mobile);
		type(reg, R.id.et_pass_word_register, password);
		click(withText(reg, "注册"));
		waitForToast(toast);
	}

	private void logInWith(Activity login, String name, String password, String toast) {
		type(login, R.id.et_username, name);
		type(login, R.id.et_pass_word, password);
		click(withText(login, "登录"));
		waitForToast(toast);
	}

	private void changePassword(Activity update, String old, String password, String toast) {
		type(update, R.id.et_old_password_update, old);
		type(update, R.id.et_new_password_update, password);
		click(withText(update, "确定"));
		waitForToast(toast);
	}

	/**
	 * Asks for the account's mobile with this picture code and waits for the toast; then answers the code of the next
	 * picture, which the screen loads itself (reloads) or on 换一张.
	 */
	private String findAccount(Activity find, String account, String code, String toast, boolean reloads) {
		// Kept before submitting so that picCode waits for a picture other than this one.
		Drawable shown = this.<ImageView>view(find, R.id.iv_identify_code).getDrawable();
		type(find, R.id.et_user_flag, account);
		type(find, R.id.et_mobVail_findpassword, code);
		click(withText(find, "下一步"));
		waitForToast(toast);
		// When the screen keeps its picture after a refusal, a new one has to be asked for before
		// a new code exists.
		if (!reloads) {
			click(withText(find, "看不清？换一张"));
		}
		return picCode(find, shown);
	}

	/** Another digit in front: a code that is wrong. */
	private static String wrong(String code) {
		// Replaces only the first digit, with 9 or with 0 if it already was 9: "123456" becomes
		// "923456" and "912345" becomes "012345". The length stays the same and the result always
		// differs from the code. The code must not be empty.
		return (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);
	}

	/**
	 * Taps the Set screen's mobile row once the screen knows the bound number: it learns it from the query it sends
	 * on resume, and only then leads to the old number's check rather than to binding a first one.
	 */
	private void changeMobile(Activity set) {
		// The row's label reads 修改绑定手机号 only after the query reply, so clicking earlier could lead
		// to the first-binding flow.
		waitForText(set, R.id.binding_mobile, "修改绑定手机号");
		click(set, R.id.rl_binding_mobile);
	}

	/** The register screen filled in and confirmed: answers the screen it opens. */
	private Activity registerScreen(Activity reg, String mobile, String password) {
		assertEquals(RegisterActivity.class, reg.getClass());
		type(reg, R.id.et_phonenum, mobile);
		type(reg, R.id.et_pass_word_register, password);
		click(withText(reg, "注册"));
		// Registering asks for confirmation of the number in a dialog, and its 确定 button is
		// bt_sure.
		clickInDialog("确认手机号码", R.id.bt_sure);
		return next(reg);
	}

	/**
	 * Waits for a new SMS code the backend sent to this mobile (the last one was old), and a moment more for its
	 * reply (the verificationID) to reach the screen.
	 */
	private String smsCode(final String mobile, final String old) {
		waitUntil("an SMS code to " + mobile, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String code = backend.members.lastSmsCode(mobile);
				// With old null, any code sent to this mobile counts; otherwise only one that
				// differs from it.
				return code != null && !code.equals(old);
			}
		});
		// The backend records the code before the app receives its reply, so waiting a little
		// longer lets the screen keep the verificationID that goes with it.
		idle(300);
		return backend.members.lastSmsCode(mobile);
	}

	/** Waits until the screen shows a picture captcha other than the one it showed, and answers its code. */
	private String picCode(Activity find, final Drawable old) {
		final ImageView picture = view(find, R.id.iv_identify_code);
		waitUntil("a new picture code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares object identity: a newly loaded picture is a new drawable even if it
				// looks the same.
				return picture.getDrawable() != null && picture.getDrawable() != old;
			}
		});
		// The backend keeps only its last picture code, which is taken to be the picture now
		// shown.
		return backend.members.lastPicCode();
	}

	private Account account(String mobile) {
		Account a = find(mobile);
		assertNotNull("an account with mobile " + mobile, a);
		return a;
	}

	private Account find(String mobile) {
		// Linear search over all backend accounts; the first one whose mobile matches is returned,
		// and accounts with an empty mobile never match a real number.
		for (Account a : backend.users.values()) {
			if (mobile.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	private CurrentUser current() {
		// getInstance returns the shared store; AppHarness drops it after each test, so each test
		// reads its own stored users.
		CurrentUser u = UserDaoUtils.getInstance(RuntimeEnvironment.getApplication()).getLastCurrentUser();
		assertNotNull("a stored user", u);
		return u;
	}
}
