/*
 * Shows a temple ranking list with two row layouts inside one item view. Ranks up to 3 show the
 * top-three block with a medal image, the score, the level, the nickname and a head image. Other
 * ranks show the normal block with a rank number, the score, the level and the nickname, coloured
 * differently when the row is the current user. setData takes a shallow copy of the caller's list,
 * and getView switches the visibility of the two blocks on each bind.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.interfaces.MyImageLoadListener;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.LevelImageUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TempleRankAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Rank> al;
	/**
	 * Medal drawables for ranks 1 to 3, indexed by userPosition - 1.
	 */
	private int[] rankImage = {R.drawable.temple_rank_1,R.drawable.temple_rank_2,R.drawable.temple_rank_3};
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public TempleRankAdapter(Context context) {
		this.context = context;
        imageLoader = ImageLoader.getInstance();
        // Head images use the shared option set from Constans.
        options = Constans.HEAD_IMAGE_OPTION;
	}

	public void setData(ArrayList<Rank> al) {
		if (al != null) {
			// Shallow copy: later changes to the caller's list appear only after another setData
			// call. A null argument is ignored without a refresh.
			this.al = (ArrayList<Rank>) al.clone();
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.buddha_rank_items, null);
			vh = new ViewHolder();

			vh.tv_position = (TextView) convertView
					.findViewById(R.id.tv_position_temple_rank);
			vh.tv_integration = (TextView) convertView
					.findViewById(R.id.tv_integration_temple_rank);
			vh.tv_level = (TextView) convertView
					.findViewById(R.id.tv_level_temple_rank);
			vh.iv_level = (ImageView) convertView
					.findViewById(R.id.iv_level_temple_rank);
			vh.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname_temple_rank);
			
			vh.tv_integration2 = (TextView) convertView
					.findViewById(R.id.tv_integration2_temple_rank);
			vh.tv_level2 = (TextView) convertView
					.findViewById(R.id.tv_level2_temple_rank);
			vh.iv_level2 = (ImageView) convertView
					.findViewById(R.id.iv_level2_temple_rank);
			vh.tv_nickname2 = (TextView) convertView
					.findViewById(R.id.tv_nickname2_temple_rank);
			vh.iv_position = (ImageView) convertView
					.findViewById(R.id.iv_position_temple_rank);
			vh.iv_head_image = (ImageView) convertView.findViewById(R.id.iv_head_image_temple_rank);
			vh.ll_normal_temple_rank = (LinearLayout) convertView.findViewById(R.id.ll_normal_temple_rank);
			vh.ll_top_three_temple_rank = (LinearLayout) convertView.findViewById(R.id.ll_top_three_temple_rank);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Rank r = al.get(position);
		int userPosition = r.getUserPosition();
		int templeIntegral = r.templeIntegral;
		// Any position of 3 or below, including 0 or negatives, takes the top-three block; the
		// guard below lets only 1 to 3 index rankImage.
		if(userPosition <=3){
			vh.ll_normal_temple_rank.setVisibility(View.GONE);
			vh.ll_top_three_temple_rank.setVisibility(View.VISIBLE);
			if(userPosition >= 1){
				// The medal is picked by rank, so rank 1 shows temple_rank_1.
				vh.iv_position.setImageResource(rankImage[userPosition - 1]);
			}
			vh.tv_integration2.setText(r.getUserScore());
			LevelImageUtils.setTempleLevel2(vh.tv_level2, vh.iv_level2, templeIntegral);
			vh.tv_nickname2.setText(r.getUserNickname());
			String headImageUrl =  r.getHeadImageUrl();
			// An empty URL sets the default photo explicitly, so a recycled view does not keep
			// another user's head image.
			if(Utils.isNullString(headImageUrl)){
				vh.iv_head_image.setImageResource(R.drawable.default_user_head_photo);
			}else{
				imageLoader.displayImage(headImageUrl, vh.iv_head_image, options,new MyImageLoadListener());
			}
		}else{
			// Text colours are set on every bind because the same view may be reused for the
			// current user's row and for other rows. Other rows get the two parsed colours, one
			// for the rank number and one for the rest.
			if (r.isMe()) {
				vh.tv_position.setTextColor(Color.RED);
				vh.tv_integration.setTextColor(Color.RED);
				vh.tv_level.setTextColor(Color.RED);
				vh.tv_nickname.setTextColor(Color.RED);
			} else {
				int color = Color.parseColor("#592d01");
				vh.tv_position.setTextColor(Color.parseColor("#ff5a00"));
				vh.tv_integration.setTextColor(color);
				vh.tv_level.setTextColor(color);
				vh.tv_nickname.setTextColor(color);
			}
			
			// Both visibilities are set each time, since a recycled view may last have shown the
			// other block.
			vh.ll_normal_temple_rank.setVisibility(View.VISIBLE);
			vh.ll_top_three_temple_rank.setVisibility(View.GONE);
			// Appending "" turns the int into a String; setText(int) would instead look up a
			// string resource with that id.
			vh.tv_position.setText(r.getUserPosition() + "");
			vh.tv_integration.setText(r.getUserScore());
			// The same level helper fills the normal block's views here and the top-three block's
			// views above, both from templeIntegral.
			LevelImageUtils.setTempleLevel2(vh.tv_level, vh.iv_level, templeIntegral);
			vh.tv_nickname.setText(r.getUserNickname());
		}
		
		return convertView;
	}

	/**
	 * Holds both layouts' views: the first group belongs to the normal block, the second group to
	 * the top-three block.
	 */
	class ViewHolder {
		TextView tv_position;
		TextView tv_integration;
		TextView tv_level;
		ImageView iv_level;
		TextView tv_nickname;
		
		TextView tv_integration2;
		TextView tv_level2;
		ImageView iv_level2;
		TextView tv_nickname2;
		ImageView iv_position;
		ImageView iv_head_image;
		
		LinearLayout ll_normal_temple_rank;
		LinearLayout ll_top_three_temple_rank;
	}
}
