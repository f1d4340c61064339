package com.norribex.buddhaheart.temp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.norribex.foyue.R;

/**
 * 保活界面：灭屏时由主界面启动，窗口只有左上角1个像素；亮屏或解锁时自行关闭。
 */
public class LiveActivity extends Activity {

	private ScreenListener screenListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_activity);

		// 窗口缩成左上角的1个像素
		Window window = getWindow();
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = 0;
		params.y = 0;
		params.width = 1;
		params.height = 1;
		window.setAttributes(params);

		screenListener = new ScreenListener(this);
		screenListener.begin(new SimpleScreenStateListener() {

			@Override
			public void onScreenOn() {
				finish();
			}

			@Override
			public void onUserPresent() {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (screenListener != null) {
			screenListener.unregisterListener();
		}
		super.onDestroy();
	}
}
