/*
 * Loads remote images into ImageViews with Picasso, falling back to a fixed drawable; the two
 * methods differ only in which drawable they use.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norribex.foyue.R;
import com.squareup.picasso.Picasso;

public class PicassoUtils {
	/*
	 * 加载用户头像
	 */
	public static void loadHeadImage(Context context, String headImg,
									 ImageView iv) {
		int defaultImageID = R.drawable.default_user_head_photo;
		// With a URL, Picasso shows the default while loading and on error, scaling it to fit and
		// center-cropping to the view's size.
		if (!StringUtils.isNull(headImg)) {
			Picasso.with(context).load(headImg)
					.placeholder(defaultImageID).fit()
					.centerCrop().error(defaultImageID)
					.config(Bitmap.Config.RGB_565).into(iv);
		} else {
			// With no URL, the default is set directly and no request is made.
			iv.setImageResource(defaultImageID);
		}
	}

	/*
	 * 圈子的头像图片
	 */
	public static void loadGroupHeadImage(Context context, String headImg,
									 ImageView iv) {
		int defaultImageID = R.drawable.community_search_iv;
		// Same request as loadHeadImage, but with the group drawable as the placeholder and error
		// image.
		if (!StringUtils.isNull(headImg)) {
			Picasso.with(context).load(headImg)
					.placeholder(defaultImageID).fit()
					.centerCrop().error(defaultImageID)
					.config(Bitmap.Config.RGB_565).into(iv);
		} else {
			iv.setImageResource(defaultImageID);
		}
	}
}
