package com.norribex.foyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

import com.norribex.buddhaheart.activity.PutiBeadsActivity;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.ptx.wisdombeads.BeadsServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J37–J46: bead counting, the smart beads device and bead-counting campaigns, from the main screen. */
public class BeadsJobsTest extends AppHarness {

	@Before
	public void freshDeviceManager() {
		// One BeadsServiceManager a process (it keeps the first context); each test is a new process here.
		ReflectionHelpers.setStaticField(BeadsServiceManager.class, "manager", null);
		// Sounds play as on a phone (Robolectric knows no media of its own and gives no player).
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
	}

	@Test
	public void j37CountBeadsOnThePhone() {
		Activity main = loggedIn();
		click(main, R.id.rl_nianzhu);
		Activity beads = next(main);
		assertEquals(PutiBeadsActivity.class, beads.getClass());
		idle(500);
		for (int i = 0; i < 12; i++) {
			pull(beads);
		}
		assertEquals("12", text(beads, R.id.tv_current_play_count));
		assertEquals("12", text(beads, R.id.tv_today_play_count));
		click(withText(beads, "返回"));
		assertTrue(dialogTexts().contains("您本次已经拨珠12次，确定停止拨珠吗？"));
		tapInDialog("确定");
		waitForToast("获得1祈福币");
		assertTrue(beads.isFinishing());
		assertEquals(12, backend.practice.taskQty(Long.parseLong(userId()), "800", true));
	}

	@Test
	public void j38ChangeTheBeadsBackground() {
		Activity beads = beadsScreen();
		ViewGroup menu = view(beads, R.id.moon_menu);
		click(menu.getChildAt(0));
		click(menu.getChildAt(3));
		idle(600);
		Activity set = next(beads);
		GridView grid = view(set, R.id.gv_beads_bg);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		click(withText(set, "保存"));
		assertTrue(set.isFinishing());
		assertEquals(3, new SharedConfig(set).GetConfig().getInt("ptx_putibeads_bg" + userId(), 0));
		View content = view(beads, R.id.ll_content_view_putibeads);
		assertEquals(R.drawable.beads_bg_3, shadowOf(content.getBackground()).getCreatedFromResId());
	}

	/** The counting screen, opened from the main screen by a logged-in user. */
	private Activity beadsScreen() {
		Activity main = loggedIn();
		click(main, R.id.rl_nianzhu);
		return next(main);
	}

	/** The visible texts of the dialog shown last. */
	private List<String> dialogTexts() {
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** Taps the view showing this text in the dialog shown last. */
	private void tapInDialog(String text) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertTrue("no view shows " + text + " in " + dialogTexts(), v != null);
		click(v);
	}

	/** The logged-in account's id. */
	private String userId() {
		return com.norribex.ptx.utils.MyUtils.getUser(RuntimeEnvironment.getApplication()).getNorribexID();
	}

	/** A downward swipe over the beads, the gesture that pulls one bead. */
	private void pull(Activity a) {
		View v = view(a, R.id.beadsView);
		// A second apart, as a hand swipes (the detector reads only the events' own times).
		long t = swipeTime = Math.max(SystemClock.uptimeMillis(), swipeTime + 1000);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 150, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 250, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 40, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long swipeTime;
}
