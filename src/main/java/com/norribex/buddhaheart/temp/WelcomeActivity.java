/*
 * Shows a five-page guide that pages itself forward and then exits according to the gotoType
 * extra. initView inflates the pages, hands them to BasePagerAdapter and creates
 * AutoScrollHelperForViewPager. The helper advances one page every 3000 ms up to the last page,
 * pauses while a finger is down and follows manual swipes. The last page's button and onGoto both
 * go through gotoOther, and onDestroy stops the pending page step.
 */
package com.norribex.buddhaheart.temp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norribex.buddhaheart.activity.LoginActivity;
import com.norribex.buddhaheart.adapter.BasePagerAdapter;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 描述：引导页
 */
public class WelcomeActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ArrayList<View> views;
	private BasePagerAdapter pagerAdapter;
	private String gotoType;
	private Handler handler = new Handler();
	private AutoScrollHelperForViewPager autoScrollHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the content so the screen stays on while the guide plays unattended.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);

		initView();
	}

	private void initView() {
		gotoType = getIntent().getStringExtra("gotoType");

		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.guide1, null);
		View view2 = inflater.inflate(R.layout.guide2, null);
		View view3 = inflater.inflate(R.layout.guide3, null);
		View view4 = inflater.inflate(R.layout.guide4, null);
		View view5 = inflater.inflate(R.layout.guide5, null);
		// Only the fifth page has the start button.
		Button bt_start_feel = (Button) view5.findViewById(R.id.bt_start_feel);
		bt_start_feel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoOther();
			}
		});
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		views.add(view4);
		views.add(view5);
		pagerAdapter = new BasePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		// ViewPager holds one such listener, and the helper created next sets its own, so page
		// changes reach the helper rather than these empty callbacks.
		viewPager.setOnPageChangeListener(this);
		//自动轮播
		autoScrollHelper = new AutoScrollHelperForViewPager(viewPager, views.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void onGoto(View v) {
		gotoOther();
	}

	/**
	 * "login" replaces the guide with LoginActivity and "set" just closes it; any other value,
	 * including a missing extra, leaves the guide open.
	 */
	private void gotoOther() {
		if ("login".equals(gotoType)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		} else if ("set".equals(gotoType)) {
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// Drops the helper's pending step so its handler stops moving the pager after destroy.
		autoScrollHelper.onPause();
	}
	
	private class AutoScrollHelperForViewPager {
		
		/**
		 * Milliseconds between automatic steps, and before resuming after a touch.
		 */
		private long duration = 3000;
		private Handler handler = new Handler();
		private Runnable autoRunnable;
		/**
		 * Next page to show; the selection listener overwrites it when the user swipes.
		 */
		private int currentPage;

		/**
		 * 构造函数 
		 * @param vp
		 * @param maxcount
		 */
		public AutoScrollHelperForViewPager(final ViewPager vp, final int maxcount) {
			
			autoRunnable = new Runnable() {
				@Override
				public void run() {
					// Example with maxcount 5: the first run shows page 0 and sets currentPage to
					// 1. Each later run shows the next page, and after page 4 currentPage reaches
					// 5, so the run stops without reposting.
					if (currentPage >= maxcount) {
						handler.removeCallbacks(this);
					} else {
						vp.setCurrentItem(currentPage, true);
						currentPage++;
						handler.postDelayed(this, duration);
					}
				}
			};
			
			//点击viewpager时候让自动播放失效
			vp.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					// A finger down drops the pending step; lifting it schedules the next step a
					// full duration later.
					case MotionEvent.ACTION_DOWN:
						onPause();
						break;
					case MotionEvent.ACTION_UP:
						onResume();
						break;
					}
					// Returning false leaves the touch to the ViewPager, so swiping still works.
					return false;
				}
			});
			
			//滑动停下来获取viewpager的当前item
			vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int positon) {
					// After a manual swipe to page 2, the next step re-selects page 2 and counts
					// on from there.
					currentPage = positon;
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			// Posted without delay, so page 0 is set on the first run.
			handler.post(autoRunnable);
		}
		
		/**
		 * 开启轮播
		 */
		private void onResume() {
			handler.postDelayed(autoRunnable, duration);
		}
		
		/**
		 * 暂停轮播 
		 */
		public void onPause() {
			handler.removeCallbacks(autoRunnable);
		}
	}
}
