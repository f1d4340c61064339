package com.norribex.foyue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.norribex.buddhaheart.activity.StartActivity;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void start() throws Exception {
		BackendServer.start();
		Robolectric.buildActivity(StartActivity.class).setup();
	}
}
