/*
 * Shows an offering leaderboard in which each row takes one of two layouts by rank. Ranks up to 3
 * use the top layout with a medal, avatar, points and name; other ranks use a plain line of rank,
 * points and name. The signed-in user is read once in the constructor, and that user's plain row
 * is drawn in red. setList swaps in a shallow copy and redraws, and getView recycles rows through
 * a ViewHolder and hides whichever layout the rank does not use.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.entiy.WorshipRankInfo;
import com.norribex.buddhaheart.interfaces.MyImageLoadListener;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 供奉排行
 * 
 */

public class WorshipRankAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Indexed by rank minus one: rank 1 uses element 0 and rank 3 uses element 2.
	 */
	private int[] rankImage = { R.drawable.temple_rank_1, R.drawable.temple_rank_2, R.drawable.temple_rank_3 };// 排行榜中图片资源
	private ArrayList<WorshipRankInfo> lists; // 数据源
	private ImageLoader imageLoader;
	private DisplayImageOptions options;// 头像
	/**
	 * Read only in the constructor; it must be non-null for the plain-row comparison.
	 */
	private User user;

	static class ViewHolder {
		private LinearLayout worship_ranknormal;// 普通排行榜
		private LinearLayout top;// 前三名排行
		private TextView userOrder;// 普通排行名次
		private TextView templeIntegral;// 普通排行积分
		private TextView nickName;// 普通排行昵称
		private TextView worship_rank_templeIntegral;// 前三名排行积分
		private TextView worship_rank_nickname;// 前三名排行名字
		private ImageView worship_rank_own;// 前三名图标
		private ImageView worship_rank_image;// 前三名头像
	}

	public WorshipRankAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = Constans.HEAD_IMAGE_OPTION;
		user = UserManager.getUserManager().getUser();
		lists = new ArrayList<WorshipRankInfo>();
	}

	// 设置数据源
	@SuppressWarnings("unchecked")
	public void setList(ArrayList<WorshipRankInfo> list) {
		// The argument must be non-null, since clone is called on it directly.
		this.lists = (ArrayList<WorshipRankInfo>) list.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}
	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.worship_rank_item, null);
			viewHolder = new ViewHolder();

			viewHolder.userOrder = (TextView) convertView.findViewById(R.id.userOrder);
			viewHolder.templeIntegral = (TextView) convertView.findViewById(R.id.templeIntegral);
			viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			viewHolder.worship_rank_templeIntegral = (TextView) convertView.findViewById(R.id.worship_rank_templeIntegral);
			viewHolder.worship_rank_nickname = (TextView) convertView.findViewById(R.id.worship_rank_nickname);
			viewHolder.worship_rank_own = (ImageView) convertView.findViewById(R.id.worship_rank_own);
			viewHolder.worship_rank_image = (ImageView) convertView.findViewById(R.id.worship_rank_image);
			viewHolder.worship_ranknormal = (LinearLayout) convertView.findViewById(R.id.worship_ranknormal);
			viewHolder.top = (LinearLayout) convertView.findViewById(R.id.top);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		WorshipRankInfo info = lists.get(position);
		int userPosition = info.getUserOrder();// 获取某个用户积分排名
		// The choice goes by the item's rank value, not its list position, so a rank of 0 or below
		// also takes the top layout.
		if (userPosition <= 3) {// 如果排名小于或等于3
			viewHolder.worship_ranknormal.setVisibility(View.GONE); // 普通排行榜不显示
			viewHolder.top.setVisibility(View.VISIBLE); // 前三名排行显示
			// The medal is picked by rank, not by list index; rank 0 gets none.
			if (userPosition >= 1) {
				viewHolder.worship_rank_own.setImageResource(rankImage[userPosition - 1]);
			}
			viewHolder.worship_rank_templeIntegral.setText(info.getTempleIntegral());
			if ("".equals(info.getNickName())) {
				viewHolder.worship_rank_nickname.setText(info.getNorribexID());
			} else {
				viewHolder.worship_rank_nickname.setText(info.getNickName());
			}
			
			String headImageUrl = info.getHeadImg();
			// An empty head URL skips the loader and sets the default photo directly. Other URLs
			// load with the shared head-image options and MyImageLoadListener.
			if (Utils.isNullString(headImageUrl)) {
				viewHolder.worship_rank_image.setImageResource(R.drawable.default_user_head_photo);
			} else {
				imageLoader.displayImage(info.getHeadImg(), viewHolder.worship_rank_image, options, new MyImageLoadListener());
			}
		} else {
			// Compares IDs with the user read in the constructor. Both branches set all three
			// colors, so a recycled row does not keep red from another user. In other users' rows,
			// the rank uses the userOrder color resource and the points and name use opaque black.
			if (info.getNorribexID().equals(user.getNorribexID())) {
				int color = 0xffff0000;
				viewHolder.userOrder.setTextColor(color);// 当前用户信息为红色
				viewHolder.templeIntegral.setTextColor(color);
				viewHolder.nickName.setTextColor(color);
			} else {
				int color = 0xff000000;
				viewHolder.userOrder.setTextColor(context.getResources().getColor(R.color.userOrder));
				viewHolder.templeIntegral.setTextColor(color);
				viewHolder.nickName.setTextColor(color);
			}

			viewHolder.worship_ranknormal.setVisibility(View.VISIBLE); // 普通排行榜显示
			viewHolder.top.setVisibility(View.GONE); // 前三名排行不显示
			// Wrapping the int in a StringBuilder passes a CharSequence; setText(int) would
			// instead look the number up as a string resource ID.
			viewHolder.userOrder.setText(new StringBuilder().append(info.getUserOrder()));
			viewHolder.templeIntegral.setText(info.getTempleIntegral());
			// Only an empty nickname falls back to the ID, the same as in the top layout.
			if ("".equals(info.getNickName())) {
				viewHolder.nickName.setText(info.getNorribexID());
			} else {
				viewHolder.nickName.setText(info.getNickName());
			}
		}
		return convertView;
	}

}
