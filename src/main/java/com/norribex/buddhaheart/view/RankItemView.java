/*
 * One row of a ranking list, filled from a Rank in setRankInfo: avatar, position, nickname, level
 * badge and practice value. The avatar loads asynchronously through the shared Universal Image
 * Loader instance. A default head photo shows while loading, on failure or for an empty URI. The
 * level parsed from the rank goes to both the badge and the load listener. Every row gets a 53 dp
 * centred avatar and the same frame background, and first place also gets a 20 sp position number.
 */
package com.norribex.buddhaheart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.interfaces.MyImageLoadListener2;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import m.framework.utils.Utils;

public class RankItemView extends RelativeLayout {
	private ImageView iv_head_icon;
	private TextView tv_position;
	private TextView tv_nick_name;
	private LevelTextAndImageView tv_level;
	private TextView tv_practice_value;
	private FrameLayout fl_head_icon;
	private Context context;

	public RankItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public RankItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RankItemView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.rank_items_view, null);
		iv_head_icon = (ImageView) view.findViewById(R.id.iv_head_icon_rank_items);
		tv_position = (TextView) view.findViewById(R.id.tv_position_rank_items);
		tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name_rank_items);
		tv_level = (LevelTextAndImageView) view.findViewById(R.id.tv_level_rank_items);
		tv_practice_value = (TextView) view.findViewById(R.id.tv_practice_value_rank_items);
		fl_head_icon = (FrameLayout) view.findViewById(R.id.fl_head_icon_rank_items);
		addView(view);
	}

	public void setRankInfo(Rank rank) {
		// getInstance returns the process-wide loader, which must be initialised before
		// displayImage is called.
		ImageLoader imageLoader = ImageLoader.getInstance();
		int defaultImageId = R.drawable.default_user_head_photo;
		// RGB_565 uses 2 bytes per pixel instead of 4. With memory caching off and disc caching
		// on, images are reloaded from disc rather than kept in RAM.
		DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(defaultImageId).showImageOnFail(defaultImageId).showImageOnLoading(defaultImageId).build();

		String headImageUrl = rank.getHeadImageUrl();
		String userLevel = rank.getUserLevel();
		int level;
		// Where StringUtils.isNull reports the level missing it becomes 0. Otherwise parseInt is
		// used, and a non-numeric string throws NumberFormatException.
		if (StringUtils.isNull(userLevel)) {
			level = 0;
		} else {
			level = Integer.parseInt(userLevel);
		}
		tv_level.setGradeText(level, rank.integralTotal);
		// Without a URL the default photo is set directly and the loader is skipped.
		if (!Utils.isNullOrEmpty(headImageUrl)) {
			imageLoader.displayImage(headImageUrl, iv_head_icon, options, new MyImageLoadListener2(level));
		} else {
			iv_head_icon.setImageResource(R.drawable.default_user_head_photo);
		}
		int userPosition = rank.getUserPosition();
		// The int becomes its decimal text, e.g. position 3 is shown as "3".
		tv_position.setText(userPosition + "");
		tv_nick_name.setText(rank.getUserNickname());
		tv_practice_value.setText(rank.getUserScore());
		// Only first place gets the 20 sp position text; the avatar layout, scale type and frame
		// background are the same in both branches.
		if (userPosition == 1) {
			// 53 dp in pixels, e.g. 106 on a density-2.0 screen; FIT_XY stretches the image to
			// exactly that square.
			int dip53 = ScreenUtil.dip2px(context, 53);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip53, dip53);
			lp.gravity = Gravity.CENTER;
			iv_head_icon.setLayoutParams(lp);
			iv_head_icon.setScaleType(ScaleType.FIT_XY);
			tv_position.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			fl_head_icon.setBackgroundResource(R.drawable.second_third_head_bg);
		} else {
			int dip53 = ScreenUtil.dip2px(context, 53);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip53, dip53);
			lp.gravity = Gravity.CENTER;
			iv_head_icon.setLayoutParams(lp);
			iv_head_icon.setScaleType(ScaleType.FIT_XY);
			fl_head_icon.setBackgroundResource(R.drawable.second_third_head_bg);
		}
	}
}
