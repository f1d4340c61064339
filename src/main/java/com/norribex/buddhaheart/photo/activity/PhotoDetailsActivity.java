/*
 * Full-screen gallery that receives a list of ArticleImage objects, a start index and a URL type
 * through its Intent, and pages through them with an ImagePagerAdapter. The type is handed to the
 * adapter before the adapter is attached, so the first pages already use it.
 */
package com.norribex.buddhaheart.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.photo.utils.ViewPagerFixed;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class PhotoDetailsActivity extends Activity {
	private Context context;
	private ArrayList<ArticleImage> imageAll;
	private ViewPagerFixed pager;
	private int position;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screen stays on while the gallery is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_details);
		context = this;
		Intent intent = getIntent();
		// Missing extras fall back to position 0 and type 0; a missing list reaches the adapter as
		// null, which it counts as zero pages.
		imageAll = (ArrayList<ArticleImage>) intent.getSerializableExtra("imageAll");
		position = intent.getIntExtra("position", 0);
		type = intent.getIntExtra("type", 0);
		pager = (ViewPagerFixed) findViewById(R.id.gallery_photo_details);
		pager.setOnPageChangeListener(pageChangeListener);
		ImagePagerAdapter adapter = new ImagePagerAdapter(context, imageAll);
		adapter.setType(type);
		pager.setAdapter(adapter);
		pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
		// The start index is applied after the adapter is set, so it refers to pages the pager can
		// build.
		pager.setCurrentItem(position);
	}

	/**
	 * Every callback is empty; page changes need no handling here.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
		}

		public void onPageScrollStateChanged(int state) {
		}

	};

	public void onBack(View v) {
		finish();
	}

}
