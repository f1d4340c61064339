package com.norribex.foyue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.norribex.buddhaheart.activity.LoginActivity;
import com.norribex.buddhaheart.activity.StartActivity;
import com.norribex.buddhaheart.temp.WelcomeActivity;
import com.norribex.foyue.application.AppConfig;

import org.junit.Test;

import java.util.concurrent.Callable;

/** J01: the start shows the welcome pages and the login page on a first run, the main screen once logged in. */
public class StartJobTest extends AppHarness {

	@Test
	public void j01FirstRunShowsWelcomePagesThenLoginThenMainOnceLoggedIn() {
		String id = signUp("13800000002", "secret2");
		LoginActivity login = firstRun();
		type(login, R.id.et_username, id);
		type(login, R.id.et_pass_word, "secret2");
		click(withText(login, "登录"));
		assertEquals(AppConfig.getMainActivityClass(), next(login).getClass());
		// The next start takes the logged-in user straight to the main screen.
		assertEquals(AppConfig.getMainActivityClass(), next(launch(StartActivity.class)).getClass());
	}

	/** From the launcher to the login page through the welcome pages. */
	private LoginActivity firstRun() {
		final Activity welcome = next(launch(StartActivity.class));
		assertEquals(WelcomeActivity.class, welcome.getClass());
		waitUntil("the last welcome page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(welcome.getWindow().getDecorView()).contains("立即体验");
			}
		});
		click(withText(welcome, "立即体验"));
		return (LoginActivity) next(welcome);
	}
}
