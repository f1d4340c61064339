package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.miravik.ble_library.BeadsBleService;
import com.norribex.buddhaheart.activity.LoginActivity;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.foyue.application.AppConfig;

import backend.BackendServer;
import backend.Store;
import imcloud.ImCloud;

/**
 * Runs the app as a user does: the backend replacement in-process (fresh state for each test), screens launched
 * from the intents the app starts, clicks and typing on their views, and the main looper idled (with its clock
 * moving on) while the app's background requests come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/** The app's singletons that hold a database, a context or the current user, with the static field naming each. */
	private static final String[][] SINGLETONS = { { "buddhaheart.db.UserDaoUtils", "userDaoUtils" },
			{ "buddhaheart.application.UserManager", "userManager" }, { "buddhaheart.db.DbHelper", "dbHelper" },
			{ "buddhaheart.db.TaskRecordDBHelper", "dbHelper" }, { "buddhaheart.db.DocumentDBHelper", "dbHelper" },
			{ "buddhaheart.db.CommentAppDBHelper", "dbHelper" }, { "buddhaheart.db.ArticleDBHelper", "dbHelper" },
			{ "buddhaheart.db.UserDBHelper", "dbHelper" }, { "ptx.im.db.GroupCtrlCodeDB", "groupCtrlCodeDB" },
			{ "ptx.im.db.BlackUserDB", "blackDb" }, { "ptx.im.db.GroupDB", "groupDB" },
			{ "ptx.im.activity.DemoContext", "mDemoContext" }, { "ptx.im.utils.RongCloudEvent", "mRongCloudInstance" },
			{ "ptx.wisdombeads.BeadsServiceManager", "manager" } };

	protected Store backend;

	/**
	 * Robolectric keeps the app's static singletons from one test to the next, where Android starts the app in a new
	 * process with its own data: they are dropped after each test, the external storage emptied (before Robolectric creates the next test's
	 * application), so no test sees another's stored user.
	 */
	@After
	public void dropSingletons() throws ClassNotFoundException {
		for (String[] s : SINGLETONS) {
			ReflectionHelpers.setStaticField(Class.forName("com.norribex." + s[0]), s[1], null);
		}
		ShadowSdCard.clear();
	}

	@Before
	public void startBackend() {
		BackendServer server = BackendServer.start();
		server.reset();
		backend = server.store();
		ImCloud.reset();
		host(RuntimeEnvironment.getApplication());
	}

	/**
	 * What Android does for the app and Robolectric leaves out: activities as their context's outer context
	 * (ShadowOuterContext), a device id (ANDROID_ID), the sticky connectivity broadcast a receiver gets when it
	 * registers, a media decoder that knows every file's length, and bindService creating the bound service (the
	 * app binds BeadsBleService).
	 */
	static void host(Application app) {
		ShadowOuterContext.follow(app);
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b9d8e7f60");
		Intent ble = new Intent(app, BeadsBleService.class);
		BeadsBleService service = Robolectric.buildService(BeadsBleService.class, ble).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(ble, ble.getComponent(), service.onBind(ble));
	}

	/** Lifecycle callbacks with nothing to do but what a subclass overrides. */
	static class SimpleLifecycle implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity a, Bundle b) {
		}

		@Override
		public void onActivityStarted(Activity a) {
		}

		@Override
		public void onActivityResumed(Activity a) {
		}

		@Override
		public void onActivityPaused(Activity a) {
		}

		@Override
		public void onActivityStopped(Activity a) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}

		@Override
		public void onActivityDestroyed(Activity a) {
		}
	}

	/** Creates the activity as Android would and brings it to the resumed state. */
	protected <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the screen starts another one and opens it. */
	protected Activity next(final Activity from) {
		final Intent[] started = new Intent[1];
		waitUntil("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return open(started[0]);
	}

	/** Opens the screen an intent names. */
	@SuppressWarnings("unchecked")
	protected Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper, moving its clock on, until the condition holds (15 s at most). */
	protected void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting for " + what);
	}

	/** Idles the main looper for this long, moving its clock on. */
	protected void idle(long millis) {
		waitUntilTime(System.currentTimeMillis() + millis);
	}

	private void waitUntilTime(final long end) {
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until a toast with this text was shown. */
	protected void waitForToast(final String text) {
		waitUntil("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected <V extends View> V view(Activity a, int id) {
		V v = (V) a.findViewById(id);
		assertNotNull("view " + a.getResources().getResourceEntryName(id), v);
		return v;
	}

	protected void click(Activity a, int id) {
		click(view(a, id));
	}

	protected void click(View v) {
		shadowOf(Looper.getMainLooper()).idle();
		if (!v.performClick()) {
			fail("nothing handles a click on " + v);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void type(Activity a, int id, String text) {
		EditText e = view(a, id);
		e.setText(text);
	}

	protected String text(Activity a, int id) {
		return String.valueOf(((TextView) view(a, id)).getText());
	}

	/** The visible texts of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The first visible view with this text, searched in the screen. */
	protected View withText(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		return v;
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * An account made on the backend replacement the way the register screens make it (SMS code, then
	 * usrAddUser.do); answers its norribexID.
	 */
	protected String signUp(String mobile, String password) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("mobile", mobile);
		p.put("smsUsage", "1");
		String verificationID = String.valueOf(call("usrSendMobileVerCodeNew.do", p).optLong("result"));
		p.clear();
		p.put("loginName", mobile);
		p.put("loginPwd", MD5Utils.addCode(password));
		p.put("verCode", backend.members.lastSmsCode(mobile));
		p.put("verificationID", verificationID);
		long id = call("usrAddUser.do", p).optLong("result");
		assertTrue("registered", id > 0);
		return String.valueOf(id);
	}

	/** Logs in through the login screen and answers the main screen it opens. */
	protected Activity logIn(String loginName, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_username, loginName);
		type(login, R.id.et_pass_word, password);
		click(withText(login, "登录"));
		Activity main = next(login);
		assertEquals(AppConfig.getMainActivityClass(), main.getClass());
		return main;
	}

	/** A new account, logged in: answers the main screen. */
	protected Activity loggedIn() {
		signUp("13800000001", "secret1");
		return logIn("13800000001", "secret1");
	}

	/** Calls the backend replacement as the app's requests do (test setup only). */
	protected JSONObject call(String method, Map<String, String> params) {
		try {
			String json = new JSONObject(params).toString();
			URL url = new URL("http://api.example:9001/" + method + "?params=" + URLEncoder.encode(json, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			InputStream in = c.getInputStream();
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String body = s.hasNext() ? s.next() : "";
			in.close();
			return new JSONObject(body);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
