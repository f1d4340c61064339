package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import com.miravik.ble_library.BeadsBleService;
import com.norribex.buddhaheart.activity.LoginActivity;
import com.norribex.buddhaheart.activity.SetActivity;
import com.norribex.buddhaheart.mediaplayer.MusicService;
import com.norribex.buddhaheart.service.DownloadFileService;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.heart.activity.havelucky.ShanYuanActivity;
import com.norribex.foyue.application.AppConfig;
import com.tencent.android.tpush.XGPushManager;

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
	/**
	 * The app's singletons that hold a database, a context, the current user or the music player, with the static
	 * field naming each.
	 */
	private static final String[][] SINGLETONS = { { "buddhaheart.db.UserDaoUtils", "userDaoUtils" },
			{ "buddhaheart.application.UserManager", "userManager" }, { "buddhaheart.db.DbHelper", "dbHelper" },
			{ "buddhaheart.db.TaskRecordDBHelper", "dbHelper" }, { "buddhaheart.db.DocumentDBHelper", "dbHelper" },
			{ "buddhaheart.db.CommentAppDBHelper", "dbHelper" }, { "buddhaheart.db.ArticleDBHelper", "dbHelper" },
			{ "buddhaheart.db.UserDBHelper", "dbHelper" }, { "ptx.im.db.GroupCtrlCodeDB", "groupCtrlCodeDB" },
			{ "ptx.im.db.BlackUserDB", "blackDb" }, { "ptx.im.db.GroupDB", "groupDB" },
			{ "ptx.im.activity.DemoContext", "mDemoContext" }, { "ptx.im.utils.RongCloudEvent", "mRongCloudInstance" },
			{ "ptx.wisdombeads.BeadsServiceManager", "manager" },
			{ "buddhaheart.mediaplayer.MyMedioPlayer", "myMedioPlayer" } };

	protected Store backend;

	/**
	 * Robolectric keeps the app's static singletons from one test to the next, where Android starts the app in a new
	 * process with its own data: they are dropped after each test, the external storage emptied (before Robolectric creates the next test's
	 * application), so no test sees another's stored user.
	 */
	@After
	public void dropSingletons() throws ClassNotFoundException {
		// Replies to requests this test sent land in this test, not in the next one's app.
		BackendServer server = BackendServer.start();
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() - server.lastAnswered < 300 && System.currentTimeMillis() < end) {
			idle(50);
		}
		for (String[] s : SINGLETONS) {
			ReflectionHelpers.setStaticField(Class.forName("com.norribex." + s[0]), s[1], null);
		}
		// The switches a process starts with: no practice time counting, no download running, no push callback.
		MusicService.isStopCommit = true;
		DownloadFileService.isLoading = false;
		XGPushManager.setNotifactionCallback(null);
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

	// Helpers the job tests share.

	/** Waits until the main screen shows the user's data (the coins of its ptxGetUserInfo.do reply); answers it. */
	protected Activity loaded(final Activity main) {
		waitUntil("the main screen's data", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(main, R.id.tv_praymoney_num_main).length() > 0;
			}
		});
		return main;
	}

	/** Opens the main screen's drawer (its avatar) and taps the grid item at this position. */
	protected void openDrawerItem(Activity main, int position) {
		click(main, R.id.iv_icon_style2);
		GridView grid = view(main, R.id.gv_main);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** The screen the drawer's grid item at this position opens. */
	protected Activity drawer(Activity main, int position) {
		openDrawerItem(main, position);
		return next(main);
	}

	/** The Set screen, the drawer's item 7. */
	protected Activity set(Activity main) {
		Activity set = drawer(main, 7);
		assertEquals(SetActivity.class, set.getClass());
		return set;
	}

	/** The 善缘 hub, opened from the main screen's button. */
	protected Activity hub(Activity main) {
		click(main, R.id.fl_shanyuan_style2);
		Activity hub = next(main);
		assertEquals(ShanYuanActivity.class, hub.getClass());
		return hub;
	}

	/** The user comes back to this screen from the one it opened: it pauses and resumes. */
	protected void backTo(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		idle(100);
	}

	/** Hands a screen's result back to the screen that started it for one, as Android does when it finishes. */
	protected void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the picker the screen started for a result with this file, as a user choosing it: answers its intent. */
	protected Intent pick(Activity a, File chosen) {
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("a picker", asked);
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		return asked.intent;
	}

	/** Logs the account in on another device (a new session): the app's session is answered -9 from then on. */
	protected void logInElsewhere(String loginName, String password) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("loginName", loginName);
		p.put("loginPwd", MD5Utils.addCode(password));
		String id = String.valueOf(call("usrAddLogin.do", p).optLong("result"));
		p.clear();
		p.put("NorribexID", id);
		assertEquals(0, call("ptxUserLogin.do", p).optInt("result", -1));
	}

	/** The app's settings file (SharedConfig), as the screens read it. */
	protected static SharedPreferences sp() {
		return new SharedConfig(RuntimeEnvironment.getApplication()).GetConfig();
	}

	/** The text of the view with this id in this tree. */
	protected static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	/** Waits until the screen shows this text. */
	protected void waitForText(Activity a, String text) {
		waitForText(a.getWindow().getDecorView(), text);
	}

	/** Waits until a visible view in this tree shows this text. */
	protected void waitForText(final View root, final String text) {
		try {
			waitUntil(text, new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return find(root, text) != null;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " in " + texts(root));
		}
	}

	/** Waits until the screen's view with this id shows this text. */
	protected void waitForText(Activity a, int id, String text) {
		waitForText(a.getWindow().getDecorView(), id, text);
	}

	/** Waits until the first view with this id in this tree shows this text. */
	protected void waitForText(final View root, final int id, final String text) {
		waitUntil(text + " in " + root.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return root.findViewById(id) != null && text.equals(text(root, id));
			}
		});
	}

	/** Waits for a toast of the app's own layout (a view, not a text) showing these texts. */
	protected void waitForViewToast(final String... parts) {
		waitUntil("a toast " + Arrays.toString(parts), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
					if (t.getView() != null && texts(t.getView()).containsAll(Arrays.asList(parts))) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The view showing this text in the newest showing dialog that has one, once there is one. */
	protected View dialogView(String text) {
		return dialogView(0, text);
	}

	/** The view with this id in the newest showing dialog that has one, once there is one. */
	protected View dialogView(int id) {
		return dialogView(id, null);
	}

	private View dialogView(final int id, final String text) {
		final View[] found = new View[1];
		waitUntil("a dialog with " + (text != null ? text : RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(id)), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Dialog> shown = ShadowDialog.getShownDialogs();
				for (int i = shown.size() - 1; i >= 0; i--) {
					View root = shown.get(i).getWindow().getDecorView();
					View v = text != null ? find(root, text) : root.findViewById(id);
					if (shown.get(i).isShowing() && v != null) {
						found[0] = v;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The window of the newest showing dialog with a text containing this, once there is one. */
	protected View dialogWith(final String text) {
		final View[] found = new View[1];
		waitUntil("a dialog with " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Dialog> shown = ShadowDialog.getShownDialogs();
				for (int i = shown.size() - 1; i >= 0; i--) {
					View root = shown.get(i).getWindow().getDecorView();
					if (shown.get(i).isShowing() && findPart(root, text) != null) {
						found[0] = root;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The first visible text (not a field) containing this, in the tree. */
	protected static View findPart(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && !(v instanceof EditText) && String.valueOf(((TextView) v).getText()).contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findPart(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Clicks the view showing this text in a showing dialog, once there is one. */
	protected void clickInDialog(String text) {
		click(dialogView(text));
	}

	/** Clicks the view with this id in the dialog showing this text, once there is one. */
	protected void clickInDialog(String text, int id) {
		View v = dialogView(text).getRootView().findViewById(id);
		assertNotNull("the dialog showing " + text + " has the view", v);
		click(v);
	}

	/** Types into the field with this id of a showing dialog, once there is one. */
	protected void typeInDialog(int id, String text) {
		((EditText) dialogView(id)).setText(text);
	}

	/** Chooses an item of the newest list dialog (the share sheet), once it shows. */
	protected void chooseItem(String label) {
		waitUntil("a list dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int i = Arrays.asList(shadowOf(d).getItems()).indexOf(label);
		assertTrue("no item " + label + " in " + Arrays.toString(shadowOf(d).getItems()), i >= 0);
		shadowOf(d).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the list row holding this view. */
	protected void clickRow(View v) {
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int position = list.getPositionForView(v);
		assertTrue("a click on the row", list.performItemClick(v, position, list.getItemIdAtPosition(position)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view with this id in the list row (or the part of it) holding the given view. */
	protected static View inRow(View v, int id) {
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	/** The screen's list with this id, once its adapter has this many rows (headers and footers included). */
	protected <T extends AdapterView<?>> T rows(Activity a, int listId, final int count) {
		final T list = view(a, listId);
		waitUntil(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		});
		return list;
	}
}
