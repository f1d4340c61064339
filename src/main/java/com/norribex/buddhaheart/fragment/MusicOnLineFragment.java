/*
 * Builds the online-music screen: five category tabs above a pager of five child fragments.
 * initView fills parallel lists of tab labels and indicator bars in page order, attaches one click
 * listener per tab, and builds the pager. Tab clicks and setCurrentPosition store currentPosition,
 * move the pager without animation and recolor the tabs through setChangeBg. currentPosition is a
 * field, so a rebuilt view reopens on the last chosen page.
 */
package com.norribex.buddhaheart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class MusicOnLineFragment extends Fragment {
	/**
	 * Stored in onAttach; no method shown here reads it.
	 */
	Activity activity;
	
	public static String MUSIC_ONLINE="intent.action.update.onlinemusic";
	private IndexViewPager vp_online_music;
	/**
	 * Page index from 0 to 4, shared by the pager, textViewsAll and viewAll.
	 */
	private int currentPosition=0;

	/**
	 * Parallel to viewAll: the same index in both lists is the same tab.
	 */
	private ArrayList<TextView> textViewsAll;
	private ArrayList<View> viewAll;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.online_music_fragment,null);
		initView(view);
		return view;
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity=activity;
		super.onAttach(activity);
	}
	private void initView(View view){
		RelativeLayout rl_classical=(RelativeLayout) view.findViewById(R.id.rl_classical_music_online);
		RelativeLayout rl_mizhou=(RelativeLayout) view.findViewById(R.id.rl_mizhou_music_online);
		RelativeLayout rl_chanting=(RelativeLayout) view.findViewById(R.id.rl_chanting_music_online);
		RelativeLayout rl_miaoyin=(RelativeLayout) view.findViewById(R.id.rl_miaoyin_music_online);
		RelativeLayout rl_shuqing=(RelativeLayout) view.findViewById(R.id.rl_shuqing_music_online);
		
		
		TextView tv_fanyin=(TextView) view.findViewById(R.id.tv_classical_music_online);
		TextView tv_fohao=(TextView) view.findViewById(R.id.tv_mizhou_music_online);
		TextView tv_songjing=(TextView) view.findViewById(R.id.tv_chanting_music_online);
		TextView tv_chunyue=(TextView) view.findViewById(R.id.tv_miaoyin_music_online);
		TextView tv_shuqing=(TextView) view.findViewById(R.id.tv_shuqing_music_online);
		
		//选中指示条
		View view_fanyin=view.findViewById(R.id.view_classical_music_online);
		View view_fohao=view.findViewById(R.id.view_mizhou_music_online);
		View view_songjing=view.findViewById(R.id.view_chanting_music_online);
		View view_chunyue=view.findViewById(R.id.view_miaoyin_music_online);
		View view_shuqing=view.findViewById(R.id.view_shuqing_music_online);
		
		// The lists are filled in page order, not in declaration order. Index 0 is shuqing, 1 is
		// miaoyin (held in tv_chunyue), 2 is classical (tv_fanyin), 3 is mizhou (tv_fohao), and 4
		// is chanting (tv_songjing). This must match the pages added below and the switch in
		// OnChangeListener.
		textViewsAll=new ArrayList<TextView>();
		textViewsAll.add(tv_shuqing);
		textViewsAll.add(tv_chunyue);
		textViewsAll.add(tv_fanyin);
		textViewsAll.add(tv_fohao);
		textViewsAll.add(tv_songjing);
			
		viewAll=new ArrayList<View>();
		viewAll.add(view_shuqing);
		viewAll.add(view_chunyue);
		viewAll.add(view_fanyin);
		viewAll.add(view_fohao);
		viewAll.add(view_songjing);
		
		// Every tab gets its own listener instance. They all write the outer currentPosition, so
		// whichever tab was clicked last decides the page.
		rl_classical.setOnClickListener(new OnChangeListener());
		rl_mizhou.setOnClickListener(new OnChangeListener());
		rl_chanting.setOnClickListener(new OnChangeListener());
		rl_miaoyin.setOnClickListener(new OnChangeListener());
		rl_shuqing.setOnClickListener(new OnChangeListener());
		
		//五类在线音乐页面
		ShuQingMusicFragment shuqing=new ShuQingMusicFragment();
		ChunYueMusicFragment chunyue=new ChunYueMusicFragment();
		OnLineClassMusicFragment fanyin=new OnLineClassMusicFragment();
		FohaoMusicFragment fohao=new FohaoMusicFragment();
		OnLineChatingMusicFragment songjing=new OnLineChatingMusicFragment();
		vp_online_music=(IndexViewPager) view.findViewById(R.id.vp_online_music);
		ArrayList<Fragment> views=new ArrayList<Fragment>();
		views.add(shuqing);views.add(chunyue);views.add(fanyin);views.add(fohao);views.add(songjing);
		MyFragmentViewPagerAdapter myAdapter=new MyFragmentViewPagerAdapter(getChildFragmentManager(), views);
		vp_online_music.setAdapter(myAdapter);
		// Only the pager position is applied here; tab colors change only when setChangeBg runs.
		vp_online_music.setCurrentItem(currentPosition, false);
		// A limit of 5 with 5 pages keeps every page alive once created.
		vp_online_music.setOffscreenPageLimit(5);
	}
	/**
	 * 设置背景
	 * @param currentPosition 选中的位置
	 */
	private void setChangeBg(int currentPosition){
		// Example: position 3 turns index 3 gold and shows its bar, while the other four turn gray
		// and their bars go GONE. A value outside 0 to 4 leaves every tab gray.
		for(int i=0;i<textViewsAll.size();i++){
			TextView textView=textViewsAll.get(i);
			View view=viewAll.get(i);
			if(currentPosition==i){
				textView.setTextColor(Color.parseColor("#daa324"));
				view.setVisibility(View.VISIBLE);
			}else{
				textView.setTextColor(Color.parseColor("#666666"));
				view.setVisibility(View.GONE);
			}
		}
	}
	
	public void setCurrentPosition(int currentPosition){
		// The position is stored first. Before onCreateView the lists are null, so setChangeBg
		// throws, and the catch discards it.
		try{
		this.currentPosition=currentPosition;
		// Skipping a null pager lets the stored position take effect when initView builds the
		// pager.
		if(vp_online_music!=null){	
			vp_online_music.setCurrentItem(currentPosition, false);
		}
		setChangeBg(currentPosition);
		}catch(Exception e){}
		
	}
	public int getCurrentPosition(){
		return currentPosition;
	}
	/**
	 * 按钮选择
	 */
	class OnChangeListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Ids map to the page indices fixed in initView; an unmatched id keeps the current
			// position.
			switch (v.getId()) {
			case R.id.rl_shuqing_music_online:
				currentPosition=0;
				break;
			case R.id.rl_miaoyin_music_online:
				currentPosition=1;
				break;
			case R.id.rl_classical_music_online:
				currentPosition=2;
				break;
			case R.id.rl_mizhou_music_online:
				currentPosition=3;
				break;
			case R.id.rl_chanting_music_online:
				currentPosition=4;
				break;

			default:
				break;
			}
			// The move has no animation, and the tab colors are refreshed even when the position
			// did not change.
			vp_online_music.setCurrentItem(currentPosition, false);
			setChangeBg(currentPosition);
		}
		
	}
}
