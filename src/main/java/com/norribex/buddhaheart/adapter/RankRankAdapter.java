/*
 * Binds leaderboard rows with position, avatar, nickname, level badge and score from Rank objects,
 * tinting the current user's row red. The constructor keeps the singleton ImageLoader and the
 * shared Constans.HEAD_IMAGE_OPTION options for loading avatars. setData installs a shallow copy
 * of the list, setShowThree stores a flag and redraws, and getView binds each row with a view
 * holder.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 排行榜排名界面的Adapter
 */
public class RankRankAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Rank> al;
	private ImageLoader imageLoader;
	/**
	 * 是否在列表上方单独显示前三名
	 */
	private boolean isShowThree;
	
	/**
	 * Shared with every other user of Constans.HEAD_IMAGE_OPTION, so changing that constant
	 * changes avatar loading here too.
	 */
	private DisplayImageOptions options;
	
	public RankRankAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = Constans.HEAD_IMAGE_OPTION;
	}

	/**
	 * 在不改变内部item顺序的情况下传入list
	 * @param al
	 */
	public void setData(ArrayList<Rank> al) {
		if(al != null){
			// The shallow copy keeps the adapter's order and size independent of later changes to
			// the caller's list. A null argument is ignored and no refresh happens.
			this.al = (ArrayList<Rank>) al.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Returns 0 until a non-null list has been set.
		return al == null ? 0 : al.size();
	}
	
	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The setter refreshes all rows.
	 */
	public boolean isShowThree() {
		return isShowThree;
	}

	public void setShowThree(boolean isShowThree) {
		// The flag is read in getView, so the redraw that follows applies the new value to the
		// visible rows.
		this.isShowThree = isShowThree;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_rank_items, null);
			vh = new ViewHolder();
			vh.tv_position = (TextView) convertView.findViewById(R.id.tv_rank_position_adapter);
			vh.tv_nickname= (TextView) convertView.findViewById(R.id.tv_rank_nickname_adapter);
			vh.tv_level = (LevelTextAndImageView) convertView.findViewById(R.id.tv_rank_level_adapter);
			vh.tv_value= (TextView) convertView.findViewById(R.id.tv_rank_value_adapter);
			vh.civ_head_image= (CircleImageView) convertView.findViewById(R.id.civ_rank_head_image_adapter);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Rank rank = al.get(position);
		//判断是否是自己   
		if(rank.isMe()){
			// Both branches set all three colors, so a reused row does not stay red. Other rows
			// use a separate color for each column.
			vh.tv_position.setTextColor(Color.RED);
			vh.tv_nickname.setTextColor(Color.RED);
			vh.tv_value.setTextColor(Color.RED);
		}else{
			vh.tv_position.setTextColor(Color.parseColor("#daa324"));
			vh.tv_nickname.setTextColor(Color.parseColor("#000000"));
			vh.tv_value.setTextColor(Color.parseColor("#666666"));
		}
		if(isShowThree){
			vh.tv_position.setText(""+rank.getUserPosition());
		}else{	
			//设置排名
			vh.tv_position.setText(rank.getUserPosition()+"");
		}
		//设置昵称
		vh.tv_nickname.setText(rank.getUserNickname());
		//如果没等级 设成0级
		String userScore = rank.getUserScore();
		String userLevel = rank.getUserLevel();
		// When StringUtils.isNull reports the level as missing, it becomes 0; otherwise it is
		// parsed, so "12" gives 12. Text that is not a number makes Integer.parseInt throw
		// NumberFormatException. The result feeds both the badge and the avatar below.
		int level = StringUtils.isNull(userLevel)?0:Integer.parseInt(userLevel);
		vh.tv_level.setGradeText(level,rank.integralTotal);
		//设置动态
		vh.tv_value.setText(userScore);
		String headImageUrl = rank.getHeadImageUrl();
		vh.civ_head_image.setLevel(level);
		// The avatar's level and border are set again on every bind, so a reused row does not keep
		// the previous user's values.
		vh.civ_head_image.setBorderWidth(2.5f);
		imageLoader.displayImage(headImageUrl, vh.civ_head_image,options);
		return convertView;
	}

	
	class ViewHolder {
		//位置
		TextView tv_position;
		//头像
		CircleImageView civ_head_image;
		//昵称
		TextView tv_nickname;
		//等级
		LevelTextAndImageView tv_level;
		//动态
		TextView tv_value;
	}

}
