/*
 * Shows leaderboard rows from Rank objects in left, middle and right columns. Ranks 1 to 3 get a
 * medal image in the right column instead of a number, and the current user's row is tinted red.
 * setData installs a copy of the list and getView binds each row with a view holder.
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

import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 排行榜排名界面的Adapter
 */
public class RankAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Rank> al;
	//前三名对应显示的图片
	private int[] rankImage = { R.drawable.rank_one, R.drawable.rank_two,R.drawable.rank_three };
	
	public RankAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 在不改变内部item顺序的情况下传入list
	 * @param al
	 */
	public void setData(ArrayList<Rank> al) {
		if(al != null){
			// The shallow clone means later adds or removes on the caller's list do not affect
			// this adapter, although the Rank objects themselves are shared. A null argument is
			// ignored and no refresh happens.
			this.al = (ArrayList<Rank>) al.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Returns 0 until setData has been given a non-null list.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// Inflation and the lookups happen only for new rows. Reused rows get the holder from
			// their tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_items, null);
			vh = new ViewHolder();
			vh.tv_rank_left = (TextView) convertView.findViewById(R.id.tv_rank_left);
			vh.tv_rank_middle= (TextView) convertView.findViewById(R.id.tv_rank_middle);
			vh.tv_rank_right= (TextView) convertView.findViewById(R.id.tv_rank_right);
			vh.iv_rank_right= (ImageView) convertView.findViewById(R.id.iv_rank_right);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		//设置排名
		Rank rank = al.get(position);
		// The medal image is picked by rank, not by list index, so ranks 1 to 3 may sit
		// anywhere in the list.
		if(rank.getUserPosition() >= 1 && rank.getUserPosition() <= 3){
			//前三名调用图片
			vh.tv_rank_right.setVisibility(View.GONE);
			vh.iv_rank_right.setVisibility(View.VISIBLE);
			vh.iv_rank_right.setImageResource(rankImage[rank.getUserPosition() - 1]);
		}else{
			// Any other rank, including 0 or a negative value, is shown as plain text. The image
			// is hidden so that a reused medal row does not keep its icon.
			vh.tv_rank_right.setVisibility(View.VISIBLE);
			vh.iv_rank_right.setVisibility(View.GONE);
			vh.tv_rank_right.setText(rank.getUserPosition()+"");
		}
		//判断是否是自己,是,显示红色.不是,显示土黄色
		if(rank.isMe()){
			// Both branches set all three colors, because a reused row would otherwise keep the
			// red of a previous row for the current user.
			vh.tv_rank_left.setTextColor(Color.RED);
			vh.tv_rank_middle.setTextColor(Color.RED);
			vh.tv_rank_right.setTextColor(Color.RED);
		}else{
			vh.tv_rank_left.setTextColor(Color.parseColor("#daa324"));
			vh.tv_rank_middle.setTextColor(Color.parseColor("#daa324"));
			vh.tv_rank_right.setTextColor(Color.parseColor("#daa324"));
		}
		// The nickname and score are set on every bind, after the column colors, so no text from a
		// previous row remains.
		vh.tv_rank_left.setText(rank.getUserNickname());
		vh.tv_rank_middle.setText(rank.getUserScore());
		return convertView;
	}

	
	class ViewHolder {
		//左
		TextView tv_rank_left;
		//中
		TextView tv_rank_middle;
		//右
		TextView tv_rank_right;
		//排名图片
		ImageView iv_rank_right;
	}

}
