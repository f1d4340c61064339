/*
 * Hosts the online book library as a pager holding a single OnLineBookFragment under a two-entry
 * tab bar, whose second entry opens BookShelfActivity. The back button, the hardware back key and
 * onGoto all start BookShelfActivity and finish this screen. The current user is written to the
 * saved state and put back into the UserManager singleton on recreation. That way, code reading
 * the user from there still finds it after the activity is rebuilt. The search hint views are
 * passed to GuideUtils together with their key.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.fragment.OnLineBookFragment;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.GuideUtils;

import java.util.ArrayList;

public class WisdomLibraryActivity extends BaseFragmentActivity {
	private User user;
	private Context context;
	private OnLineBookFragment onLineFragment;
	private IndexViewPager vp_wisdom_library;
	private ArrayList<ImageView> imageViews;
	private ArrayList<TextView> textViews;
	/**
	 * Index of the highlighted tab: 0 for online books and 1 for the bookshelf. onChange sets it,
	 * and setBackGroundBg reads it.
	 */
	private int currentPosition;

	/**
	 * Indexed by tab position, in parallel with imageViews and textViews. The pressed icons mark
	 * the highlighted tab, and the default icons mark the rest.
	 */
	private int[] imageChoosed = { R.drawable.online_book_press,
			R.drawable.my_bookshelf_press };
	private int[] imageDefault = { R.drawable.online_book_default,
			R.drawable.my_bookshelf_default };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wisdom_library_main);
		context = this;
		
		// A saved state means the activity is being rebuilt, so the user stored by
		// onSaveInstanceState is put back into UserManager. Otherwise the user already held there
		// is used.
		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		} else {
			user = UserManager.getUserManager().getUser();
		}
		
		initView();
	}

	private void initView() {
		vp_wisdom_library = (IndexViewPager) findViewById(R.id.vp_wisdom_library);
		ImageView iv_online_book = (ImageView) findViewById(R.id.iv_online_book);
		ImageView iv_my_bookshelf = (ImageView) findViewById(R.id.iv_my_bookshelf);
		TextView tv_online_book = (TextView) findViewById(R.id.tv_online_book);
		TextView tv_my_bookshelf = (TextView) findViewById(R.id.tv_my_bookshelf);
		// Both lists follow tab order, with online books at 0 and the bookshelf at 1, matching the
		// drawable arrays.
		imageViews = new ArrayList<ImageView>();
		imageViews.add(iv_online_book);
		imageViews.add(iv_my_bookshelf);
		textViews = new ArrayList<TextView>();
		textViews.add(tv_online_book);
		textViews.add(tv_my_bookshelf);

		onLineFragment = new OnLineBookFragment();

		// 设置viewpager
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// The pager holds only the online book page, so item 0 is its only position.
		fragments.add(onLineFragment);
		MyFragmentViewPagerAdapter myAdapter = new MyFragmentViewPagerAdapter(
				getSupportFragmentManager(), fragments);

		vp_wisdom_library.setAdapter(myAdapter);
		vp_wisdom_library.setCurrentItem(0, false);

		// 显示提示-点击图标搜索书籍
		ImageView iv_hint = (ImageView) findViewById(R.id.iv_hint_search_book);
		View view = findViewById(R.id.fl_hint_search_book);
		GuideUtils.optionView(context, iv_hint, view,
				"hint_guide_search_book");
	}

	public void onBack(View v) {
		Intent intent = new Intent(this, BookShelfActivity.class);
		startActivity(intent);
		this.finish();
	}

	/** 键盘监听退出事件 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retnValue = false;

		// The back key is consumed by returning true, so default handling does not also run, and
		// it goes to the bookshelf like onBack does. Other keys are passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, BookShelfActivity.class);
			startActivity(intent);
			this.finish();
			retnValue = true;
		} else {
			retnValue = super.onKeyDown(keyCode, event);
		}

		return retnValue;
	}

	public void onGoto(View v) {
		Intent intent = new Intent(this, BookShelfActivity.class);
		startActivity(intent);
		this.finish();
	}

	public void onSearch(View v) {
		Intent intent = new Intent(context, BookSearchActivity.class);
		startActivity(intent);
	}

	public void onChange(View v) {
		switch (v.getId()) {
		case R.id.ll_online_book:
			currentPosition = 0;
			vp_wisdom_library.setCurrentItem(0, false);
			break;

		case R.id.ll_my_bookshelf:
			// The bookshelf is a separate activity rather than a pager page. It is started without
			// finishing this screen, and the pager stays where it is.
			currentPosition = 1;
			Intent intent = new Intent(this, BookShelfActivity.class);
			startActivity(intent);
			break;
		}
		// Runs on every click. An id other than the two tabs leaves currentPosition unchanged and
		// just reapplies the highlight.
		setBackGroundBg(currentPosition);
	}

	private void setBackGroundBg(int currentPosition) {
		// Example: with currentPosition 1, tab 0 gets #888888 text and its default icon, while tab
		// 1 gets #daa324 text and its pressed icon.
		for (int i = 0; i < imageViews.size(); i++) {
			TextView tv = textViews.get(i);
			ImageView iv = imageViews.get(i);
			if (i == currentPosition) {
				tv.setTextColor(Color.parseColor("#daa324"));
				iv.setImageResource(imageChoosed[i]);
			} else {
				tv.setTextColor(Color.parseColor("#888888"));
				iv.setImageResource(imageDefault[i]);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The user is re-read from UserManager at save time, so the stored copy is the one
		// currently held there.
		user = UserManager.getUserManager().getUser();
		outState.putSerializable("user", user);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Same restore as in onCreate, putting the saved user back into UserManager.
		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		} 
	}
}
