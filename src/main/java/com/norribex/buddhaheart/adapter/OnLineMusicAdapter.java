/*
 * Lists downloadable songs with a category label, name, size in megabytes, download count and a
 * download button. A tap on the button passes several checks in order: a listener must be set, the
 * song must still be NO_LOAD, the device must have network, and DownloadFileService must not
 * already be downloading. On a mobile network the listener is called only from a confirmation
 * dialog's sure callback; on any other connection it is called directly.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.ConnUtils;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.service.DownloadFileService;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OnLineMusicAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<SongEntity> al;
	private OnLoadMusicListener onLoadMusicListener;
	/**
	 * Always two decimals, e.g. 3.5 is formatted as "3.50".
	 */
	private DecimalFormat df;
	public OnLineMusicAdapter(Context context){
		this.context = context;
		df = new DecimalFormat("0.00");
	}
	public void setData(ArrayList<SongEntity> tempAl){
		if(tempAl != null){
			// A shallow copy: list changes by the caller are not seen until the next setData,
			// while changes to the shared SongEntity objects are. A null list is ignored.
			this.al = (ArrayList<SongEntity>) tempAl.clone();
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return al == null? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.online_music_items, null);
			vh = new ViewHolder();
			vh.tv_music_type = (TextView)convertView.findViewById(R.id.tv_music_type);
			vh.tv_music_name = (TextView)convertView.findViewById(R.id.tv_online_music_name);
			vh.tv_music_size = (TextView)convertView.findViewById(R.id.tv_online_music_size);
			vh.tv_music_load_num = (TextView)convertView.findViewById(R.id.tv_online_music_load_num);
			vh.tv_load = (TextView)convertView.findViewById(R.id.tv_load_online_music);
			vh.rl_music_online_items = (RelativeLayout)convertView.findViewById(R.id.rl_music_online_items);
			vh.ll_load = (LinearLayout)convertView.findViewById(R.id.ll_load_online_music);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		SongEntity song = al.get(position);
		vh.tv_music_name.setText(song.getSongName());
		// Converts bytes to megabytes as a float, e.g. 5,767,168 / 1,048,576 = 5.5, shown as
		// "共5.50M".
		float size = song.getSongSize() * 1.0f / (1024 * 1024);
		vh.tv_music_size.setText("共" + df.format(size)+"M");
		vh.tv_music_load_num.setText("下载"+song.getSongLoadCount()+"次");
		// 下载状态：0 未下载，1 下载中，2 已下载
		int load_state = song.getLoadState();
		if (load_state == SongEntity.HAS_LOAD) {
			vh.tv_load.setBackgroundResource(R.drawable.has_download);
			vh.tv_load.setText("");
		} else if (load_state == SongEntity.NO_LOAD) {
			vh.tv_load.setBackgroundResource(R.drawable.no_download);
			vh.tv_load.setText("");
		}else if (load_state == SongEntity.LOADING) {
			vh.tv_load.setBackgroundDrawable(null);
			vh.tv_load.setText("下载中");
		}
		// 音乐种类：6：梵音佛乐；7：颂经；8：圣号；9：纯乐；10：疏情
		int songCategory = song.getSongCategory();
		// Categories outside 6..10 set no text, so a recycled row keeps the previous song's label.
		if(songCategory == 6){
			vh.tv_music_type.setText(R.string.fanyin);
		}else if(songCategory == 7){
			vh.tv_music_type.setText(R.string.songjing);
		}else if(songCategory == 8){
			vh.tv_music_type.setText(R.string.shenghao);
		}else if(songCategory == 9){
			vh.tv_music_type.setText(R.string.chunyue);
		}else if(songCategory == 10){
			vh.tv_music_type.setText(R.string.shuqing);
		}
		
		final int currentPosition = position;
		View.OnClickListener onClickLister = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回调下载接口
				if(onLoadMusicListener != null){
					// Re-read at tap time, so a song that is already loading or loaded is ignored.
					int load_state = al.get(currentPosition).getLoadState();
					if (load_state == SongEntity.NO_LOAD) {// 未下载
						if(ConnUtils.isHasNet(context)){
							onLoadMusic(currentPosition);
						}else{
							ToastUtils.showShotNoInet(context);
						}
					}
				}
			}
		};
		
		vh.ll_load.setOnClickListener(onClickLister);
		
		
		return convertView;
	}

	class ViewHolder{
		TextView tv_music_name;
		TextView tv_music_size;
		TextView tv_load;
		TextView tv_music_load_num;
		TextView tv_music_type;
		RelativeLayout rl_music_online_items;
		LinearLayout ll_load;
	}
	
	//----------------------------------------------
	
	public interface OnLoadMusicListener{
		public void onLoadMusic(int position);
	}
	
	public void setOnLoadMusicListener(OnLoadMusicListener onLoadMusicListener){
		this.onLoadMusicListener = onLoadMusicListener;
	}
	
	/**
	 * 下载音乐
	 * @param position
	 */
	private void onLoadMusic(int position) {
		System.out.println("是否正在下载："+DownloadFileService.isLoading);
		// Only one download runs at a time: a static flag on the service decides, and the user is
		// asked to try again later.
		if(DownloadFileService.isLoading){// 已经有音乐在后台下载了
			ToastUtils.showShot(context,"已经有音乐正在下载啦，请稍后点击下载！");
		}else{// 弹出是否下载对话框
			popMessageDialog(position);
		}
	}

	/**
	 * 显示提示对话框
	 */
	private void popMessageDialog(final int position) {
	    //如果当前是移动网络，则弹框提示用户是否确定下载
		if(ConnUtils.isMobileNetWork(context)){
			// On a mobile network the listener is called only from onSure; cancelling does
			// nothing.
			SongEntity song = al.get(position);
			String songName = song.getSongName();
			String message = "您当前网络不是WiFi环境，确定下载“"+songName+"”吗？";
			NormalDialog normalDialog = new NormalDialog(context);
			normalDialog.setTitleText(message);
			normalDialog.setOnCallBack(new OnNormalCallBack() {
				@Override
				public void onSure() {
					onLoadMusicListener.onLoadMusic(position);
				}
				@Override
				public void onCancel() {
				}
			});
		}else{
			// A connection that is not mobile downloads without asking.
			onLoadMusicListener.onLoadMusic(position);
		}
	}
}
