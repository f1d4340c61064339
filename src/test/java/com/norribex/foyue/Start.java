package com.norribex.foyue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * The start: runs the program in its host, Robolectric. Starts the backend replacement, lets Robolectric create
 * the application (ShanyuanApp), launches the launcher activity the manifest names and follows the screens it
 * opens, printing each screen's class and visible texts. Where a screen waits for the user to go on (the welcome
 * pages' start button), it presses that button, as a user would. README: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		BackendServer.start();
		Application app = RuntimeEnvironment.getApplication();
		AppHarness.host(app);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launcher);
		for (int i = 0; i < 10 && screen != null; i++) {
			Intent next = waitForNext(screen);
			if (next == null) {
				View go = AppHarness.find(screen.getWindow().getDecorView(), "立即体验");
				if (go == null) {
					break;
				}
				go.performClick();
				next = waitForNext(screen);
			}
			screen = next == null ? null : open(next);
		}
	}

	private Activity open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print(a);
		return a;
	}

	/** Waits up to 20 s (the app's clock runs with it) for the screen to open another one. */
	private Intent waitForNext(Activity screen) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private static void print(Activity a) {
		List<String> texts = AppHarness.texts(a.getWindow().getDecorView());
		System.out.println("== " + a.getClass().getName());
		System.out.println("   " + texts);
	}
}
