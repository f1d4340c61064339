/*
 * Builds the local-music screen: six category tabs over a pager of child fragments, plus a
 * downloading panel fed by broadcasts. initView looks up the views, fills two parallel lists of
 * tab labels and indicator bars, attaches click listeners, builds the pager, then registers the
 * receiver. Tab clicks and setCurrentPosition both store currentPosition, move the pager without
 * animation and recolor the tabs through setChangeBg. setChange swaps between the downloaded list
 * and the downloading panel. The receiver redraws that panel for each loadState and clears
 * DownloadFileService.isLoading when a download ends. The receiver is unregistered in
 * onDestroyView.
 */
package com.norribex.buddhaheart.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.MyFragmentViewPagerAdapter;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.service.DownloadFileService;
import com.norribex.buddhaheart.view.IndexViewPager;
import com.norribex.foyue.R;
import com.norribex.ptx.fragment.LocalAllMusicFrament;
import com.norribex.ptx.view.EmptyView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MusicLocalFragment extends Fragment {
	/**
	 * Set in onAttach and used only to register and unregister the receiver, so both calls use the
	 * same Context.
	 */
	Activity activity;
	private RelativeLayout rl_loading_song_items,rl_loading_music;
	private UpdateSongDownloadState downloadState;//更新音乐下载状态的广播
	private ProgressBar pb;
	private TextView tv_music_type,tv_song_name,tv_loading_speed,tv_loading_rate;

	private EmptyView emptyData;

	public static String MUSIC_LOCAL_GET="intent.action.getlocalmusic";//ActionMusic

	private LinearLayout ll_has_load_music;//已下载
	private IndexViewPager vp_local_music;
	/**
	 * Page index from 0 to 5, shared by the pager, textViewsAll and viewAll. It is a field, so a
	 * rebuilt view reopens on the last chosen page.
	 */
	private int currentPosition=0;
	/**
	 * Parallel to viewAll: index i in both lists is the same tab, in the same order as the pages
	 * in initViewPager.
	 */
	private ArrayList<TextView> textViewsAll;
	private ArrayList<View> viewAll;

	private LocalClassMusicFragment fanyin;
	private LocalChatingMusicFragment songjing;
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent ignores the root's layout_* attributes. The result is kept
		// in the field because initViewPager reads it.
		view = inflater.inflate(R.layout.local_music_fragment,null);
		initView(view);
		return view;
	}
	/**
	 * Must be assigned before initView runs, since initViewPager looks up the pager through this
	 * field.
	 */
	private View view;
	private void initView(View view){
		RelativeLayout rl_all=(RelativeLayout) view.findViewById(R.id.rl_all_music_local);
		RelativeLayout rl_shuqing=(RelativeLayout) view.findViewById(R.id.rl_shuqing_music_local);
		RelativeLayout rl_chunyue=(RelativeLayout) view.findViewById(R.id.rl_chunyue_music_local);
		RelativeLayout rl_fanyin=(RelativeLayout) view.findViewById(R.id.rl_fanyin_music_local);
		RelativeLayout rl_fohao=(RelativeLayout) view.findViewById(R.id.rl_fohao_music_local);
		RelativeLayout rl_songjing=(RelativeLayout) view.findViewById(R.id.rl_songjing_music_local);
		ll_has_load_music=(LinearLayout) view.findViewById(R.id.ll_has_load_music);
		rl_loading_music=(RelativeLayout) view.findViewById(R.id.rl_loading_music);
		rl_loading_song_items=(RelativeLayout) view.findViewById(R.id.rl_loading_song_items);

		emptyData = (EmptyView) view.findViewById(R.id.ev_loading_song);
		// This empty view shows whenever no download is active. The receiver toggles it against
		// rl_loading_song_items.
		emptyData.setData("您没有下载中的妙音", R.drawable.no_downloading_music);

		tv_music_type=(TextView) view.findViewById(R.id.tv_music_type_downloading);
		tv_song_name=(TextView) view.findViewById(R.id.tv_song_name_loading);
		tv_loading_speed=(TextView) view.findViewById(R.id.tv_song_loading_speed);
		tv_loading_rate=(TextView) view.findViewById(R.id.tv_song_loading_rate);
		pb=(ProgressBar) view.findViewById(R.id.pb_song_download);
		//按钮选用
		TextView tv_all=(TextView) view.findViewById(R.id.tv_all_music_local);
		TextView tv_shuqing=(TextView) view.findViewById(R.id.tv_shuqing_music_local);
		TextView tv_chunyue=(TextView) view.findViewById(R.id.tv_chunyue_music_local);
		TextView tv_fanyin=(TextView) view.findViewById(R.id.tv_fanyin_music_local);
		TextView tv_fohao=(TextView) view.findViewById(R.id.tv_fohao_music_local);
		TextView tv_songjing=(TextView) view.findViewById(R.id.tv_songjing_music_local);


		//选中指示条
		View view_all=view.findViewById(R.id.view_all_music_local);
		View view_shuqing=view.findViewById(R.id.view_shuqing_music_local);
		View view_chunyue=view.findViewById(R.id.view_chunyue_music_local);
		View view_fanyin=view.findViewById(R.id.view_fanyin_music_local);
		View view_fohao=view.findViewById(R.id.view_fohao_music_local);
		View view_songjing=view.findViewById(R.id.view_songjing_music_local);
		// The add order must match the page order in initViewPager and the ids in
		// OnChangeListener, or a click would light the wrong tab.
		textViewsAll=new ArrayList<TextView>();
		textViewsAll.add(tv_all);
		textViewsAll.add(tv_shuqing);
		textViewsAll.add(tv_chunyue);
		textViewsAll.add(tv_fanyin);
		textViewsAll.add(tv_fohao);
		textViewsAll.add(tv_songjing);

		viewAll=new ArrayList<View>();
		viewAll.add(view_all);
		viewAll.add(view_shuqing);
		viewAll.add(view_chunyue);
		viewAll.add(view_fanyin);
		viewAll.add(view_fohao);
		viewAll.add(view_songjing);
		


		//按钮切换页面
		
				rl_all.setOnClickListener(new OnChangeListener());
				rl_shuqing.setOnClickListener(new OnChangeListener());
				rl_chunyue.setOnClickListener(new OnChangeListener());
				rl_fanyin.setOnClickListener(new OnChangeListener());
				rl_fohao.setOnClickListener(new OnChangeListener());
				rl_songjing.setOnClickListener(new OnChangeListener());
				// Runs after both lists are filled, because initViewPager calls setChangeBg, which
				// reads them.
				initViewPager();
				//注册更新音乐下载状态的广播
				downloadState=new UpdateSongDownloadState();
				IntentFilter filter=new IntentFilter(UpdateSongDownloadState.UPDATE_SONG_DOWNLOAD_STATE);
				// Registers only once onAttach has stored the activity; onDestroyView unregisters
				// under the same condition, so both sides stay paired.
				if(activity!=null)
					activity.registerReceiver(downloadState, filter);
				
		
	}
	@Override
	public void onAttach(Activity activity) {
		this.activity=activity;
		super.onAttach(activity);
	}
	/**
	 * 初始化viewPager
	 */
	
	private void initViewPager(){
		vp_local_music=(IndexViewPager) view.findViewById(R.id.vp_local_music);
		LocalAllMusicFrament all=new LocalAllMusicFrament();
		LocaShuqingMusicFragment shuqing=new LocaShuqingMusicFragment();
		LocaChunyueMusicFragment chunyue=new LocaChunyueMusicFragment();
		fanyin=new LocalClassMusicFragment();
		LocaFohaoMusicFragment fohao=new LocaFohaoMusicFragment();
		songjing=new LocalChatingMusicFragment();
		ArrayList<Fragment> views=new ArrayList<Fragment>();
		views.add(all);views.add(shuqing);views.add(chunyue);views.add(fanyin);
		views.add(fohao);views.add(songjing);
		MyFragmentViewPagerAdapter myAdapter=new MyFragmentViewPagerAdapter(getChildFragmentManager(), views);
		vp_local_music.setAdapter(myAdapter);
		// Applies the stored position without animation, then highlights the matching tab.
		vp_local_music.setCurrentItem(currentPosition, false);
		setChangeBg(currentPosition);
		// A limit of 6 with only 6 pages keeps every page alive once created.
		vp_local_music.setOffscreenPageLimit(6);

	}
	/**
	 * Example: position 2 turns index 2 gold and shows its bar, while the other five turn gray and
	 * their bars go GONE. A value outside 0 to 5 leaves every tab gray.
	 */
	private void setChangeBg(int currentPosition){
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
	
	/**
	 * The position is stored first. If the pager does not exist yet, the exception is discarded,
	 * and initViewPager later opens on that page.
	 */
	public void setCurrentPosition(int currentPosition){
		try{
		this.currentPosition=currentPosition;	
		vp_local_music.setCurrentItem(currentPosition, false);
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
			// Each tab's id maps to its page index. An unknown id keeps the old position but still
			// reapplies it.
			switch (v.getId()) {
			case R.id.rl_all_music_local:
				currentPosition=0;
				break;
			case R.id.rl_shuqing_music_local:
				currentPosition=1;
				break;
			case R.id.rl_chunyue_music_local:
				currentPosition=2;
				break;
			case R.id.rl_fanyin_music_local:
				currentPosition=3;
				break;
			case R.id.rl_fohao_music_local:
				currentPosition=4;
				break;
			case R.id.rl_songjing_music_local:
				currentPosition=5;
				break;
			default:
				break;
			}
			vp_local_music.setCurrentItem(currentPosition, false);
			setChangeBg(currentPosition);
		}
		
	}

	/**
	 * 切换正在下载和已下载
	 * @param isLeft true 已下载 false 正在下载
	 */
	public void setChange(boolean isLeft){
		// Before onCreateView has run, both fields are null and the call does nothing.
		if(ll_has_load_music!=null&&rl_loading_music!=null){
			if(isLeft){//已下载
				ll_has_load_music.setVisibility(View.VISIBLE);
				rl_loading_music.setVisibility(View.GONE);
			}else{
				ll_has_load_music.setVisibility(View.GONE);
				rl_loading_music.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 更新音乐下载状态的广播
	 *
	 */
	public class UpdateSongDownloadState extends BroadcastReceiver{
		public static final String UPDATE_SONG_DOWNLOAD_STATE="intent.action.update_song_download_state";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			// The filter admits only this action; the check also guards direct calls with another
			// intent.
			if(UPDATE_SONG_DOWNLOAD_STATE.equals(action)){
				//更新音乐状态
				int loadState = intent.getIntExtra("loadState", 0 );
				if(loadState == 1){
					rl_loading_song_items.setVisibility(View.VISIBLE);
					emptyData.setVisibility(View.GONE);
					SongEntity song= (SongEntity) intent.getSerializableExtra("song");
					if(song!=null){
						int songCategory=song.getSongCategory();
						String songName=song.getSongName();
						// Category codes 6 to 10 each get a label. Any other code leaves the
						// previous label on screen.
						if(songCategory==6){
							tv_music_type.setText("梵音");
						}else if(songCategory==7){
							tv_music_type.setText("诵经");
						}else if(songCategory==8){
							tv_music_type.setText("佛号");
						}else if(songCategory==9){
							tv_music_type.setText("纯乐");
						}else if(songCategory==10){
							tv_music_type.setText("抒情");
						}
						// The concatenation always hands setText a String; a null name shows as
						// the text null.
						tv_song_name.setText(songName+"");
					}
					
				}else if(loadState == 2){//在更新状态
					rl_loading_song_items.setVisibility(View.VISIBLE);
					emptyData.setVisibility(View.GONE);
					SongEntity song= (SongEntity) intent.getSerializableExtra("song");
					if(song!=null){
						int songCategory=song.getSongCategory();
						String songName=song.getSongName();
						if(songCategory==6){
							tv_music_type.setText("梵音");
						}else if(songCategory==7){
							tv_music_type.setText("诵经");
						}else if(songCategory==8){
							tv_music_type.setText("佛号");
						}else if(songCategory==9){
							tv_music_type.setText("纯乐");
						}else if(songCategory==10){
							tv_music_type.setText("抒情");
						}
						tv_song_name.setText(songName+"");
					}
					//下载进度
					float progress = intent.getFloatExtra("progress", 0);
					//已下载的字节数
					long current = intent.getLongExtra("current", 0);
					//得到全部字节数
					long total = intent.getLongExtra("total", 0);
					// 得到 下载总时间
					long downLoadTime = intent.getLongExtra("downLoadTime", 0);

					//得到已经下载的M为单位
					float hasLoadSize=current/(1024.0f*1024);
					//得到总共M为单位
					float totalSize=total/(1024.0f*1024);
					DecimalFormat df1 = new DecimalFormat("0.00"); // 格式化小数，不足的补0 传入小数点
					// 下载速度
					String loadSpeed = "0K/S";
					// With a zero or missing time the speed stays "0K/S", which avoids dividing by
					// zero.
					if(downLoadTime>0){
						DecimalFormat df2 = new DecimalFormat("0.0"); // 格式化小数，不足的补0 传入小数点
						// Example: current 3,145,728 and downLoadTime 2 give 1,572,864. That
						// divided by 1,048,576 is 1.5, which is at least 1, so the text is
						// "1.5M/S"; below 1 it would be shown in K.
						float currentD=current*1.0f/ downLoadTime; //得到速度值
						if( (currentD/(1024.0f*1024)) >= 1 ){//是M为单位
							String format = df2.format(currentD/(1024.0f*1024));
							loadSpeed = format+"M/S";
						}else{
							String format = df2.format(currentD/ 1024.0f);
							loadSpeed = format+"K/S";
						}
					}
					// The cast truncates, so 42.9 becomes 42.
					pb.setProgress((int) progress);
					tv_loading_speed.setText(loadSpeed);//加载的速度
					// With the sizes above the text reads "3.00M/5.00M", since the 0.00 pattern
					// pads to two decimals.
					tv_loading_rate.setText(df1.format(hasLoadSize)+"M/"+df1.format(totalSize)+"M");//加载到的大小
					
				}else if(loadState == 3){//加载完成
					rl_loading_song_items.setVisibility(View.GONE);
					emptyData.setVisibility(View.VISIBLE);
					// Clearing the static flag on completion lets DownloadFileService see that no
					// download is running.
					DownloadFileService.isLoading=false;
				}else{
					// Any other state, including a missing loadState, is also treated as finished.
					DownloadFileService.isLoading=false;
					rl_loading_song_items.setVisibility(View.GONE);
					emptyData.setVisibility(View.VISIBLE);

				}
			}
		}
		
	}
		

	@Override
	public void onDestroyView() {
		// Nulling the field after unregistering makes onDestroy skip a second unregister. Android
		// throws IllegalArgumentException for a receiver that is not registered.
		if(downloadState!=null&&activity!=null){
			activity.unregisterReceiver(downloadState);
			downloadState=null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This branch runs only if onDestroyView did not already unregister and clear the
		// receiver.
		if(downloadState!=null&&activity!=null){
			activity.unregisterReceiver(downloadState);
		}
	}
}
