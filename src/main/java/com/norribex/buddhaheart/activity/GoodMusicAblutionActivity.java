/*
 * Hosts a two-page pager of local and online music lists under a three-entry tab bar, whose third
 * entry opens the player screen instead of a page. onChange, and a broadcast for
 * "intent.action.change.music.interface", switch pages, restyle the tabs through setBackGroundBg,
 * and carry a list position from one fragment to the other, offset by one. The user comes from the
 * saved-state bundle when one exists, otherwise from UserManager, and is saved again in
 * onSaveInstanceState. Two image buttons switch the local fragment between two modes through
 * setChange. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.norribex.buddhaheart.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.fragment.MusicLocalFragment;
import com.norribex.buddhaheart.fragment.MusicOnLineFragment;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.GuideUtils;

import java.util.ArrayList;

/**
 * 好听的音乐沐浴
 */
public class GoodMusicAblutionActivity extends BaseFragmentActivity {

	private IndexViewPager vp_music;
	private TextView tv_title;
	private ImageView iv_has_load;
	private ImageView iv_loading;
	//当前的位置
	private int currentPosition = 0;
	private MusicOnLineFragment onLineFragment;
	private MusicLocalFragment localFragment;
	private MyFragmentViewPagerAdapter myAdapter;
	private ArrayList<ImageView> imageViews;
	private ArrayList<TextView> textViews;
	/**
	 * Both arrays are indexed with imageViews and textViews in the same order: 0 local, 1 online,
	 * 2 playing. setBackGroundBg reads all four with one index, so they must keep the same order
	 * and length.
	 */
	private int[] imageChoosed = new int[] { R.drawable.music_local_press,R.drawable.music_online_press, R.drawable.music_playing_press};
	private int[] imageDefault = new int[] { R.drawable.music_local_default,R.drawable.music_online_default, R.drawable.music_playing_default };

	private LinearLayout ll_title;
	
	private ChangeBroadcastReceiver br;
	private String actionChange;
    private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.good_music_ablution);
		// After a process restart the user is read from the bundle and put back into UserManager
		// before initView runs.
		if (savedInstanceState != null)
		{
			user = (User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);
		}else{
			user =UserManager.getUserManager().getUser();
		}
		
		initView();
		//注册切换到在线音乐界面的通知
        br = new ChangeBroadcastReceiver();
		actionChange = "intent.action.change.music.interface";
		IntentFilter filter = new IntentFilter(actionChange);
		registerReceiver(br, filter);
	}
	
	/**
	 * 初始化组件
	 */
	private void initView()
	{
		vp_music = (IndexViewPager) findViewById(R.id.vp_music);
		ll_title = (LinearLayout) findViewById(R.id.ll_title_good_music);
		tv_title = (TextView) findViewById(R.id.tv_title_good_music);
		iv_has_load = (ImageView) findViewById(R.id.iv_has_load_good_music);
		iv_loading = (ImageView) findViewById(R.id.iv_loading_good_music);
		
		ImageView iv_local_music = (ImageView) findViewById(R.id.iv_local_music);
		ImageView iv_online_music = (ImageView) findViewById(R.id.iv_online_music);
		ImageView iv_playing_music = (ImageView) findViewById(R.id.iv_playing_music);

		TextView tv_local_music = (TextView) findViewById(R.id.tv_local_music);
		TextView tv_online_music = (TextView) findViewById(R.id.tv_online_music);
		TextView tv_playing_music = (TextView) findViewById(R.id.tv_playing_music);

		imageViews = new ArrayList<ImageView>();
		imageViews.add(iv_local_music);
		imageViews.add(iv_online_music);
		imageViews.add(iv_playing_music);
		textViews = new ArrayList<TextView>();
		textViews.add(tv_local_music);
		textViews.add(tv_online_music);
		textViews.add(tv_playing_music);
		
		localFragment = new MusicLocalFragment();
		onLineFragment = new MusicOnLineFragment();
		// The adapter holds only two fragments, so pager indexes are 0 and 1, while the tab lists
		// hold three entries.
		ArrayList<Fragment> views = new ArrayList<Fragment>();
		views.add(localFragment);
		views.add(onLineFragment);
		myAdapter = new MyFragmentViewPagerAdapter(getSupportFragmentManager(), views);
		vp_music.setAdapter(myAdapter);
		vp_music.setCurrentItem(0,false);
		
		if(!ConnUtils.isHasNet(this)){
			ToastUtils.showShotNoInet(this);
		}
		
		
		// The two buttons act as a pair: each shows itself as chosen and the other as normal, then
		// passes true or false to the local fragment.
		iv_has_load.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				iv_has_load.setImageResource(R.drawable.good_music_has_load_choosed);
				iv_loading.setImageResource(R.drawable.good_music_loading_normal);
				if(localFragment != null){
					localFragment.setChange(true);
				}
			}
		});
		
		iv_loading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				iv_has_load.setImageResource(R.drawable.good_music_has_load_normal);
				iv_loading.setImageResource(R.drawable.good_music_loading_choosed);
				if(localFragment != null){
					localFragment.setChange(false);
				}
			}
		});
		
		ImageView iv_hint = (ImageView) findViewById(R.id.iv_hint_option_delete_music);
		View view = findViewById(R.id.fl_hint_option_delete_music);
		GuideUtils.optionView(this, iv_hint, view, "hint_guide_delete_music_option");
	}
	
	/**
	 *功能按钮的点击方法 
	 */
	public void onBack(View v)
	{
		finish();
	}

	/**
	 * 进入到搜索界面
	 */
	public void onSearch(View v)
	{
		Intent intent = new Intent(this, MusicSearchActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 点击按钮发生变化的显示方法
	 */
	public void onChange(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_local_music:
			currentPosition = 0;
			vp_music.setCurrentItem(currentPosition,false);
			setBackGroundBg(currentPosition);
			// Switching to local takes the online fragment's position plus one: online 3 gives
			// local 4.
			if(localFragment!=null && onLineFragment != null){
				int localPosition = onLineFragment.getCurrentPosition();
				localPosition+=1;
				localFragment.setCurrentPosition(localPosition);
			}
		
			break;
		case R.id.ll_online_music:
			currentPosition = 1;
			vp_music.setCurrentItem(currentPosition,false);
			setBackGroundBg(currentPosition);
			if(localFragment!=null && onLineFragment != null)
			{
				int onlinePosition = localFragment.getCurrentPosition();
				// Switching to online subtracts one only when the local position is above 0: local
				// 4 gives online 3, and local 0 leaves the online position as it was.
				if(onlinePosition>0){
					onlinePosition -=1;
					onLineFragment.setCurrentPosition(onlinePosition);
				}
			}
			
			break;
		case R.id.ll_playing_music:
			Intent intent = new Intent(GoodMusicAblutionActivity.this, MusicPlayActivity.class);
			startActivity(intent);
			// Highlights index 2 without changing currentPosition or the pager. The title area is
			// left as it was.
			setBackGroundBg(2);
			break;
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		setBackGroundBg(currentPosition);
	}

	/**
	 * The parameter shadows the field. Position 0 shows ll_title and 1 shows tv_title, while 2
	 * changes only the tab colours and images.
	 */
	private void setBackGroundBg(int currentPosition)
	{
		
		for (int i = 0; i < imageViews.size(); i++)
		{
			TextView tv = textViews.get(i);
			ImageView iv = imageViews.get(i);
			if (i == currentPosition)
			{
				tv.setTextColor(Color.parseColor("#daa324"));
				iv.setImageResource(imageChoosed[i]);
			} else
			{
				tv.setTextColor(Color.parseColor("#888888"));
				iv.setImageResource(imageDefault[i]);
			}
		}
		if(currentPosition==0){
			ll_title.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
		}else if(currentPosition==1){
			ll_title.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
		}
	}
	
	class ChangeBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//收到通知后切换到在线音乐界面
			if(actionChange.equals(action)){
				currentPosition = 1;
				vp_music.setCurrentItem(currentPosition,false);
				setBackGroundBg(currentPosition);
				// Unlike onChange, a local position of 0 or less resets the online position to 0.
				// For example, local 1 gives online 0.
				int localPosition = localFragment.getCurrentPosition();	
				if(localPosition>0){
					onLineFragment.setCurrentPosition(--localPosition);
				}else{
					onLineFragment.setCurrentPosition(0);
				}
			}
			
		}
	}
	
	@Override
    protected void onDestroy()
    {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if(br!=null)
			unregisterReceiver(br);
		// After this, setBackGroundBg must not run, because it reads both lists.
		if (textViews != null)
		{
			textViews.clear();
			textViews = null;
		}
		if (imageViews != null)
		{
			imageViews.clear();
			imageViews = null;
		}
		System.gc();
   
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Reads the user again from UserManager rather than using the field, so the bundle holds
		// the current user.
		user = UserManager.getUserManager().getUser();
		outState.putSerializable("user", user);

	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Does the same restore as onCreate.
		if (savedInstanceState != null)
		{
			user = (User) savedInstanceState.getSerializable("user");
			UserManager.getUserManager().setUser(user);

		}
	}
}
