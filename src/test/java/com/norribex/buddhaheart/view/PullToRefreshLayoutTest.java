package com.norribex.buddhaheart.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.norribex.foyue.R;

/** Pull-to-refresh on a short list, laid out as the good-article list screen has it, driven by touch events. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {
	private PullToRefreshLayout layout;
	private PullableListView list;
	private final int[] calls = new int[2];
	private int dist;

	@Before
	public void screen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.good_article_list);
		layout = (PullToRefreshLayout) a.findViewById(R.id.refresh_view_good_article_list);
		list = (PullableListView) a.findViewById(R.id.lv_good_article_list);
		list.setShowRefresh(true);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "一", "二", "三" }));
		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout l) {
				calls[0]++;
			}

			@Override
			public void onLoadMore(PullToRefreshLayout l) {
				calls[1]++;
			}
		});
		dist = (int) (60 * a.getResources().getDisplayMetrics().density + 0.5f);
		idle(0);
	}

	/**
	 * A drag down past the head's height refreshes, holding the list below the head until refreshFinish, after which
	 * it rests and can be pulled again; a drag up at the end of the list loads more, likewise.
	 */
	@Test
	public void longDragsRefreshAndLoadMoreUntilFinished() {
		drag(300);
		assertEquals(1, calls[0]);
		assertEquals(dist, list.getTop());
		layout.refreshFinish(PullToRefreshLayout.SUCCEED);
		idle(2000);
		assertEquals(0, list.getTop());
		drag(300);
		assertEquals(2, calls[0]);
		layout.refreshFinish(PullToRefreshLayout.SUCCEED);
		idle(2000);

		drag(-300);
		assertEquals(1, calls[1]);
		assertEquals(-dist, list.getTop());
		layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		idle(2000);
		assertEquals(0, list.getTop());
		assertEquals(2, calls[0]);
	}

	/** A short drag, or a long drag down on a list whose refresh is off, starts nothing and leaves the list at rest. */
	@Test
	public void shortDragsAndDisabledRefreshDoNothing() {
		drag(dist);
		drag(-dist);
		list.setShowRefresh(false);
		drag(300);
		assertEquals(0, calls[0] + calls[1]);
		assertEquals(0, list.getTop());
	}

	/** A finger put down mid-list, moved by dy in ten steps and lifted; then a second for the list to settle. */
	private void drag(int dy) {
		long t = SystemClock.uptimeMillis();
		float y = 200;
		touch(t, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 10; i++) {
			touch(t, MotionEvent.ACTION_MOVE, y + dy * i / 10f);
		}
		touch(t, MotionEvent.ACTION_UP, y + dy);
		idle(1000);
	}

	private void touch(long down, int action, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
		layout.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
