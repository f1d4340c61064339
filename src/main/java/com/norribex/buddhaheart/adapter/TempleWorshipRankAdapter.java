/*
 * Fills a ranked list of worshippers for a temple, binding each row from a WorshipRankInfo. The
 * rank number picks the layout: ranks up to 3 use a top layout with a medal and a head photo, and
 * higher ranks use a plain row with rank, score and name. setList keeps its own shallow copy of
 * the rows and refreshes the view, and getView reads rows from that copy. The signed-in user is
 * read once in the constructor, and plain rows whose ID matches that user's ID are drawn in red.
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
 * 香客排行榜
 */
public class TempleWorshipRankAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WorshipRankInfo> al;
	// 排行
	private int[] rankImage = { R.drawable.temple_rank_1,
			R.drawable.temple_rank_2, R.drawable.temple_rank_3 };
	private ImageLoader imageLoader;
	/**
	 * Read once here; getView compares every plain row's ID against this object's ID.
	 */
	private User user;
	private DisplayImageOptions options;

	public TempleWorshipRankAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		user = UserManager.getUserManager().getUser();

		options = Constans.HEAD_IMAGE_OPTION;

	}

	public void setList(ArrayList<WorshipRankInfo> list) {
		if (list != null) {
			// clone makes a shallow copy, so a caller who later adds or removes items does not
			// change the rows shown. A null list is ignored and the previous rows stay.
			this.al = (ArrayList<WorshipRankInfo>) list.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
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
		// A recycled row already holds its ViewHolder in the tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_item_temple_worship_rank, null);
			vh = new ViewHolder();
			vh.userOrder = (TextView) convertView
					.findViewById(R.id.temple_userOrder);
			vh.templeIntegral = (TextView) convertView
					.findViewById(R.id.templeIntegral);
			vh.nickName = (TextView) convertView
					.findViewById(R.id.temple_nickName);
			vh.worship_rank_templeIntegral = (TextView) convertView
					.findViewById(R.id.temple_worship_rank_Integral);
			vh.worship_rank_nickname = (TextView) convertView
					.findViewById(R.id.temple_worship_rank_nickname);
			vh.worship_rank_own = (ImageView) convertView
					.findViewById(R.id.temple_worship_rank_own);
			vh.worship_rank_image = (ImageView) convertView
					.findViewById(R.id.temple_worship_rank_image);
			vh.worship_ranknormal = (LinearLayout) convertView
					.findViewById(R.id.worship_ranknormal);
			vh.top = (LinearLayout) convertView.findViewById(R.id.temple_top);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		WorshipRankInfo info = al.get(position);
		int userPosition = info.getUserOrder();
		// Ranks up to 3 show the top layout and hide the plain one. For example, rank 2 shows
		// rankImage[1], and rank 5 falls through to the plain row; ranks of 0 or below also land
		// here.
		if (userPosition <= 3) {
			vh.worship_ranknormal.setVisibility(View.GONE);
			vh.top.setVisibility(View.VISIBLE);
			// The medal is chosen by rank, not by list position; rank 0 gets none.
			if (userPosition >= 1) {
				vh.worship_rank_own
						.setImageResource(rankImage[userPosition - 1]);
			}
			vh.worship_rank_templeIntegral
					.setText(info.getTempleIntegral());// 香客值
			// Only the exact empty string switches to the ID; a null nickname is passed on to
			// setText unchanged.
			if ("".equals(info.getNickName())) {
				vh.worship_rank_nickname.setText(info.getNorribexID());
			} else {
				vh.worship_rank_nickname.setText(info.getNickName());
			}
			String headImageUrl = info.getHeadImg();
			// With no head URL the default photo is set directly, which also replaces a photo left
			// on a recycled row.
			if (Utils.isNullString(headImageUrl)) {
				vh.worship_rank_image
						.setImageResource(R.drawable.default_user_head_photo);
			} else {
				imageLoader.displayImage(headImageUrl,
						vh.worship_rank_image, options,
						new MyImageLoadListener());
			}

		} else {
			// Colours are set on both branches because rows are recycled; without the black reset,
			// a row once used for the current user would stay red.
			if (info.getNorribexID().equals(user.getNorribexID())) {
				vh.userOrder
						.setTextColor(0xffff0000);
				vh.templeIntegral
						.setTextColor(0xffff0000);
				vh.nickName
						.setTextColor(0xffff0000);
			} else {
				vh.userOrder.setTextColor(context.getResources()
						.getColor(R.color.userOrder));
				vh.templeIntegral
						.setTextColor(0xff000000);
				vh.nickName
						.setTextColor(0xff000000);
			}

			vh.worship_ranknormal.setVisibility(View.VISIBLE);
			vh.top.setVisibility(View.GONE);
			vh.userOrder
					.setText(info.getUserOrder() + "");
			vh.templeIntegral.setText(info.getTempleIntegral());
			if ("".equals(info.getNickName())) {
				vh.nickName.setText(info.getNorribexID());
			} else {
				vh.nickName.setText(info.getNickName());
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView templeIntegral, nickName, userOrder;
		private TextView worship_rank_templeIntegral, worship_rank_nickname;
		private ImageView worship_rank_own, worship_rank_image;
		private LinearLayout worship_ranknormal, top;

	}

}
