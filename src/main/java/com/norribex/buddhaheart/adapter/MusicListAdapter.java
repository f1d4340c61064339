/*
 * Shows songs in a pop-up choice list, one name per row, and marks any song whose isPlaying is
 * true with an icon and a coloured name. setData shallow-copies the list and refreshes. getView
 * reuses rows through a ViewHolder kept in the view tag.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.foyue.R;

import java.util.ArrayList;

/** 
 * @Description 声音列表适配器
 */
public class MusicListAdapter extends BaseAdapter{
	private ArrayList<SongEntity> al;
	private Context context;
	public MusicListAdapter(Context context) {
		this.context = context;
	}
	//设置数据源
	public void setData(ArrayList<SongEntity> al){
		// Null input is ignored with no refresh, so the rows already shown remain.
		if(al!=null){
			this.al = (ArrayList<SongEntity>) al.clone();
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return al == null?0:al.size();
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
			// With a null parent, the layout params of the inflated root are dropped; the lint
			// suppression above accepts this.
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_choose_music_itmes, null);
			vh = new ViewHolder();
			vh.iv_playing_now = (ImageView) convertView.findViewById(R.id.iv_playing_now);
			vh.tv_popmusic_name = (TextView) convertView.findViewById(R.id.tv_popmusic_list_items);
			convertView.setTag(vh);
		}else{
			vh =  (ViewHolder) convertView.getTag();
		}
		SongEntity music = al.get(position);
		vh.tv_popmusic_name.setText(music.getSongName());
		// Both branches set icon visibility and text colour, because a recycled row may have
		// belonged to the playing song. isPlaying is read at bind time, so a change only shows
		// after a refresh.
		if(music.isPlaying()){
			vh.iv_playing_now.setVisibility(View.VISIBLE);
			vh.tv_popmusic_name.setTextColor(Color.parseColor("#daa324"));
		}else{
			vh.iv_playing_now.setVisibility(View.GONE);
			vh.tv_popmusic_name.setTextColor(Color.WHITE);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_popmusic_name;
		ImageView iv_playing_now;
	}

}
