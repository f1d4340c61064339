package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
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
import com.norribex.buddhaheart.activity.SetActivity;
import com.norribex.buddhaheart.activity.UpdatePasswordActivity;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.foyue.application.AppConfig;

/** J02–J09, the account jobs: register, log in (also as visitor), recover, change and bind, log out, log in again. */
public class AccountJobsTest extends AppHarness {
	private static final String MOBILE = "13800000001";

	@Test
	public void j02RegisterAnAccount() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_register);
		Activity sms = registerScreen(next(login), "13900000002", "secret2");
		assertEquals(ReceiveSMSCodeActivity.class, sms.getClass());
		type(sms, R.id.et_mobVail, smsCode("13900000002", null));
		click(withText(sms, "提交"));
		waitForToast("注册成功");
		Activity success = next(sms);
		assertEquals(RegisterSuccessActivity.class, success.getClass());
		click(withText(success, "确定"));
		Activity improve = next(success);
		assertEquals(ImproveUserInfoActivity.class, improve.getClass());
		click(withText(improve, "跳过"));
		assertEquals(AppConfig.getMainActivityClass(), next(improve).getClass());

		Account a = account("13900000002");
		assertEquals(MD5Utils.addCode("secret2"), a.pwd);
		assertEquals(String.valueOf(a.id), sp().getString("norribexId", null));
		assertEquals(a.secretKey, sp().getString("secretKey", null));
		assertTrue(sp().getBoolean("isLogin", false));
		assertEquals(1, current().getLoginState());
	}

	@Test
	public void j03LogIn() {
		String id = signUp(MOBILE, "secret1");
		logIn(MOBILE, "secret1");
		waitForToast("登录成功");
		Account a = backend.user(id);
		assertEquals(id, sp().getString("norribexId", null));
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
		waitForToast("登录成功！");
		String id = sp().getString("norribexId", null);
		assertTrue(backend.user(id).visitor);
		assertTrue(sp().getBoolean("isVisitorLogin", false));
		click(main, R.id.iv_icon_style2);
		shows(main, "游客" + id);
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
		type(find, R.id.et_mobVail_findpassword, picCode());
		click(withText(find, "下一步"));
		Activity reset = next(find);
		assertEquals(PhoneOrEmailFindPwdActivity.class, reset.getClass());
		String old = backend.members.lastSmsCode(MOBILE);
		click(withText(reset, "发送验证码"));
		type(reset, R.id.et_mobVail_findCode, smsCode(MOBILE, old));
		type(reset, R.id.et_pass_word_find, "newpass1");
		click(withText(reset, "确定"));
		assertEquals(LoginActivity.class, next(reset).getClass());

		assertEquals(MD5Utils.addCode("newpass1"), account(MOBILE).pwd);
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

		assertEquals(MD5Utils.addCode("newpass1"), account(MOBILE).pwd);
		assertEquals("", sp().getString("password", null));
		assertFalse(sp().getBoolean("isLogin", true));
		logIn(MOBILE, "newpass1");
	}

	@Test
	public void j07ChangeTheBoundMobileNumber() {
		Activity set = set(loggedIn());
		click(set, R.id.rl_binding_mobile);
		Activity verify = next(set);
		assertEquals(BindingMobileActivity.class, verify.getClass());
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
		assertEquals("13900000007", backend.user(sp().getString("norribexId", null)).mobile);

		logIn("13900000007", "secret1");
	}

	@Test
	public void j08LogOut() {
		Activity set = set(loggedIn());
		click(set, R.id.rl_exit_login);
		clickInDialog("确定退出登录吗？", R.id.bt_sure_normal_dialog);
		assertEquals(LoginActivity.class, next(set).getClass());
		assertTrue(set.isFinishing());
		assertFalse(sp().getBoolean("isLogin", true));
		assertEquals("", sp().getString("password", null));
		assertEquals(0, current().getLoginState());
	}

	@Test
	public void j09LogInAgainAfterTheAccountWasUsedElsewhere() {
		Activity main = loggedIn();
		String oldKey = sp().getString("secretKey", null);
		elsewhere(MOBILE, "secret1");
		ShadowToast.reset();
		click(main, R.id.ll_sign_style2);
		clickInDialog("您的账号在别的地方登录了", R.id.bt_sure_normal_dialog);
		waitForToast("登录成功");
		Account a = account(MOBILE);
		assertEquals(a.secretKey, sp().getString("secretKey", null));
		assertFalse(oldKey.equals(a.secretKey));
		assertEquals(1, current().getLoginState());
	}

	// Helpers

	/** The register screen filled in and confirmed: answers the screen it opens. */
	private Activity registerScreen(Activity reg, String mobile, String password) {
		assertEquals(RegisterActivity.class, reg.getClass());
		type(reg, R.id.et_phonenum, mobile);
		type(reg, R.id.et_pass_word_register, password);
		click(withText(reg, "注册"));
		clickInDialog("确认手机号码", R.id.bt_sure);
		return next(reg);
	}

	/** The Set screen, through the main screen's drawer (position 7). */
	private Activity set(Activity main) {
		click(main, R.id.iv_icon_style2);
		GridView grid = view(main, R.id.gv_main);
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
		Activity set = next(main);
		assertEquals(SetActivity.class, set.getClass());
		return set;
	}

	/** Logs the account in on another device: a new session on the backend. */
	private void elsewhere(String mobile, String password) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("loginName", mobile);
		p.put("loginNameType", "2");
		p.put("loginPwd", MD5Utils.addCode(password));
		String id = String.valueOf(call("usrAddLogin.do", p).optLong("result"));
		p.clear();
		p.put("NorribexID", id);
		assertEquals(0, call("ptxUserLogin.do", p).optInt("result", -1));
	}

	/** Waits until a shown dialog shows this text, then clicks its view with this id. */
	private void clickInDialog(final String text, int id) {
		final Dialog[] found = new Dialog[1];
		waitUntil("a dialog showing " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Dialog> shown = ShadowDialog.getShownDialogs();
				for (int i = shown.size() - 1; i >= 0; i--) {
					Dialog d = shown.get(i);
					if (d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
						found[0] = d;
						return true;
					}
				}
				return false;
			}
		});
		View v = found[0].findViewById(id);
		assertNotNull(v);
		click(v);
	}

	/** Waits until the screen shows this text. */
	private void shows(final Activity a, final String text) {
		waitUntil("the screen showing " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(a.getWindow().getDecorView(), text) != null;
			}
		});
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
				return code != null && !code.equals(old);
			}
		});
		idle(300);
		return backend.members.lastSmsCode(mobile);
	}

	/** Waits for the picture captcha the backend handed out. */
	private String picCode() {
		waitUntil("a picture code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend.members.lastPicCode() != null;
			}
		});
		return backend.members.lastPicCode();
	}

	private Account account(String mobile) {
		for (Account a : backend.users.values()) {
			if (mobile.equals(a.mobile)) {
				return a;
			}
		}
		fail("no account with mobile " + mobile);
		return null;
	}

	private SharedPreferences sp() {
		return new SharedConfig(RuntimeEnvironment.getApplication()).GetConfig();
	}

	private CurrentUser current() {
		CurrentUser u = UserDaoUtils.getInstance(RuntimeEnvironment.getApplication()).getLastCurrentUser();
		assertNotNull("a stored user", u);
		return u;
	}
}
