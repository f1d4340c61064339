/*
 * A two-tab screen with a ViewPager: tab 0 holds the followed-users fragment, tab 1 holds
 * MyShanyouActivity. The "Myconcern" extra picks the opening tab. Tapping a header switches tabs
 * through changeView, and a real page change then fires onPageSelected, which recolours the
 * headers and calls the tab's Refresh. The user is saved in instance state and put back into
 * UserManager on recreation. A search box and a blacklist button open other screens.
 */
package com.norribex.buddhaheart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.BlackListActivity;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class MyShanYouLuActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ViewPager viewpager;
	private List<Fragment> fragmentList;

	private EditText input;
	private LinearLayout my_guanzhu;
	private LinearLayout my_shanyou;
	private TextView text_my_shanyou;
	private TextView xian_my_shanyou;
	private TextView text_my_guanzhu;
	private TextView xian_my_guanzhu;
	/**
	 * True opens the followed-users tab, false opens the other tab.
	 */
	private boolean Myconcern;

	/**
	 * Kept as fields so the page listener and tab clicks can call setLoad and Refresh on the
	 * instances shown in the pager.
	 */
	private MyGuanZhuActivity guanzhu;
	private MyShanyouActivity shanyou;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shan_you_lu);
		// After recreation the saved user goes back into UserManager, because the followed-users
		// fragment reads its user from there.
		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		} else {
			user = MyUtils.getUser(this);
		}
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent; the tabs and Myconcern are not reread.
		this.setIntent(intent);
	}

	private void init() {
		// The launching intent must carry extras. If "Myconcern" is absent, getBoolean returns
		// false and the second tab opens.
		Myconcern = getIntent().getExtras().getBoolean("Myconcern");
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		my_guanzhu=(LinearLayout) findViewById(R.id.my_guanzhu);
		my_shanyou=(LinearLayout) findViewById(R.id.my_shanyou);
		text_my_shanyou=(TextView) findViewById(R.id.text_my_shanyou);
		xian_my_shanyou=(TextView) findViewById(R.id.xian_my_shanyou);
		text_my_guanzhu=(TextView) findViewById(R.id.text_my_guanzhu);
		xian_my_guanzhu=(TextView) findViewById(R.id.xian_my_guanzhu);
		input=(EditText) findViewById(R.id.input);
		input.setOnClickListener(this);
		my_guanzhu.setOnClickListener(this);
		my_shanyou.setOnClickListener(this);
		fragmentList = new ArrayList<Fragment>();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
		// Looking them up reuses fragments restored by the manager instead of making duplicates
		// the pager would ignore.
		Fragment oldGuanzhu = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewpager.getId() + ":0");
		Fragment oldShanyou = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewpager.getId() + ":1");
		guanzhu = oldGuanzhu != null ? (MyGuanZhuActivity) oldGuanzhu : new MyGuanZhuActivity();
		shanyou = oldShanyou != null ? (MyShanyouActivity) oldShanyou : new MyShanyouActivity();
		fragmentList.add(guanzhu);
		fragmentList.add(shanyou);
		viewpager.setAdapter(new MyFrageStatePagerAdapter(getSupportFragmentManager()));
		// This runs before the page listener is attached, so the opening tab is not refreshed
		// here; its first load comes from its own view setup.
		if (Myconcern) {
			guanzhu();
			/** 变更视图 **/
			changeView(0);
			guanzhu.setLoad(true);
		} else {
			// 1.点击按钮的选中效果
			shanyou();
			shanyou.setLoad(true);
			/** 变更视图 **/
			changeView(1);
		}
		/**设置viewpager的滑动监听**/
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Fires only when the page actually changes, from a swipe or from changeView.
			// Re-selecting the current tab triggers no refresh.
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					guanzhu.setLoad(true);
					text_my_guanzhu.setTextColor(getResources().getColor(R.color.he_guanzhu));
					xian_my_guanzhu.setBackgroundColor(getResources().getColor(R.color.he_guanzhu));
					text_my_shanyou.setTextColor(getResources().getColor(R.color.black));
					xian_my_shanyou.setBackgroundColor(getResources().getColor(R.color.white));
					// Restarts the followed list at page 1, discarding rows loaded earlier.
					guanzhu.Refresh();
					break;
				case 1:
					shanyou.setLoad(true);
					text_my_guanzhu.setTextColor(getResources().getColor(R.color.black));
					xian_my_guanzhu.setBackgroundColor(getResources().getColor(R.color.white));
					text_my_shanyou.setTextColor(getResources().getColor(R.color.he_guanzhu));
					xian_my_shanyou.setBackgroundColor(getResources().getColor(R.color.he_guanzhu));
					shanyou.Refresh();
					break;

				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	// 点击返回按钮时执行的事件
	public void shanyoulureturn(View view) {
		this.finish();
	}
	//黑名单点击事件
	public void onBlackList(View view){
		Intent intent=new Intent(this,BlackListActivity.class);
		startActivity(intent);
	}

	//改变文字和线的颜色
	private void guanzhu() {
		// Highlights the first header and resets the second; shanyou does the reverse, and
		// onPageSelected repeats the same colours.
		text_my_guanzhu.setTextColor(getResources().getColor(R.color.he_guanzhu));
		xian_my_guanzhu.setBackgroundColor(getResources().getColor(R.color.he_guanzhu));
		text_my_shanyou.setTextColor(getResources().getColor(R.color.black));
		xian_my_shanyou.setBackgroundColor(getResources().getColor(R.color.white));
	}
	private void shanyou(){
		text_my_guanzhu.setTextColor(getResources().getColor(R.color.black));
		xian_my_guanzhu.setBackgroundColor(getResources().getColor(R.color.white));
		text_my_shanyou.setTextColor(getResources().getColor(R.color.he_guanzhu));
		xian_my_shanyou.setBackgroundColor(getResources().getColor(R.color.he_guanzhu));
	}

	@Override
	public void onClick(View v) {
		// Tab clicks recolour at once. The refresh follows through onPageSelected only if the page
		// actually changes.
		switch (v.getId()) {
		case R.id.input:
			Intent intent = new Intent(this,SearchShanYouLuActivity.class);
			startActivity(intent);
			break;
		case R.id.my_guanzhu:
			guanzhu();
			changeView(0);
			guanzhu.setLoad(true);
			break;
		case R.id.my_shanyou:
			shanyou();
			changeView(1);
			shanyou.setLoad(true);
			break;

		default:
			break;
		}
	}


	/**
	 * 切换视图
	 * @param desTab 目标页
	 */
	private void changeView(int desTab){
		// false switches without animation; the change still reaches onPageSelected.
		viewpager.setCurrentItem(desTab, false);
	}
	/**
	 * Serves the two prebuilt fragments, so getCount is always 2 and position maps straight onto
	 * fragmentList.
	 */
	class MyFrageStatePagerAdapter  extends FragmentPagerAdapter{

		public MyFrageStatePagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Defers to the base class; no titles are defined here.
			return super.getPageTitle(position);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the user currently in UserManager, not the field set in onCreate.
		super.onSaveInstanceState(outState);
		user = UserManager.getUserManager().getUser();
		outState.putSerializable("user", user);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Repeats the restore from onCreate so that UserManager holds the saved user.
		if (savedInstanceState != null) {
			user = (User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		}
	}

}
