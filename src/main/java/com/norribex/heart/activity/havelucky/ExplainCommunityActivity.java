/*
 * Shows one of three explanation pages, picking a title and an animated image by the "isExplain"
 * extra, and keeps the screen on while open.
 */
package com.norribex.heart.activity.havelucky;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.foyue.R;
import com.norribex.ptx.utils.StatusBarCompat;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 说明
 * 
 * @File: ExplainCommunityActivity.java
 * @Package com.norribex.heart.activity.havelucky
 */
public class ExplainCommunityActivity extends Activity {
	private TextView explain_title;
	private ImageView explain_iv;
	private int isExplain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keep-screen-on flag is added to the window before super.onCreate and setContentView.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarPurpleColor(this);
		setContentView(R.layout.activity_explain_community);
		init();
	}

	private void init() {
		explain_iv = (ImageView) findViewById(R.id.explain_iv);
		explain_title = (TextView) findViewById(R.id.explain_title);

		isExplain = getIntent().getIntExtra("isExplain", 0);
		String title = "";
		String imageUrl = "";
		// 1 is the notes before creating, 2 duties and permissions, 3 level rules; a missing extra
		// gives 0, and any unmatched value leaves both the title and the image URL empty.
		if (isExplain == 1) {
			title = "创建前您需要了解";
			imageUrl = "http://files.example/img/cjsmwz.gif";
		} else if (isExplain == 2) {
			title = "责任与权限";
			imageUrl = "http://files.example/img/sqglqx.gif";
		} else if (isExplain == 3) {
			title = "社区等级说明";
			imageUrl = "http://files.example/img/sqdjsm.gif";
		}
		explain_title.setText(title);
		ImageLoader.getInstance().displayImage(imageUrl, explain_iv);
	}

	public void onBack(View v) {
		finish();
	}
}
