/*
 * Shows the name of a closed theme, taken from the "themeActName" extra, while keeping the screen
 * awake. Buttons lead to theme creation or back to the theme list, and each closes this screen.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norribex.foyue.R;

public class ThemeCloseActivity extends Activity {

	private TextView theme_close_title;
	private String themeActName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate and keeps the display on while this screen is
		// shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_close);
		initView();
		
	}


	private void initView() {
		themeActName = getIntent().getStringExtra("themeActName");
		theme_close_title = (TextView) findViewById(R.id.theme_close_title);
		theme_close_title.setText(themeActName);
	}
	
	
	public void onEstablish(View v){
		Intent intent = new Intent(this, ThemeEstablishActivity.class);
		startActivity(intent);
		finish();
	}
	public void onThemeList(View v) {
		Intent intent = new Intent(this, ThemeBeadsListActivity.class);
		// CLEAR_TOP brings forward a ThemeBeadsListActivity already in the task and closes the
		// screens above it, rather than stacking a second list.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	public void onBack(View view) {
	    finish();
    }
}
