/*
 * Shared Universal Image Loader display settings for search images, covers, general community
 * images and user avatars.
 */
package com.norribex.buddhaheart.utils;

import android.graphics.Bitmap;

import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Each of the four constants scales with IN_SAMPLE_INT, caches on disk but not in memory, decodes
 * as RGB_565 and waits 10 ms before loading. Each uses a single drawable for the loading, failed
 * and empty-URI states, and that drawable is the only thing that differs between them. They are
 * static finals built once when the class loads, so every caller shares the same instances.
 */
public class OptionsUtils {
	/*
	 * 社区搜索图片加载显示
	 */
	public static final DisplayImageOptions OPTIONS_SEARCH_IV = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.community_search_iv)
			.showImageOnFail(R.drawable.community_search_iv)
			.showImageOnLoading(R.drawable.community_search_iv)
			.delayBeforeLoading(10).build();

	/*
	 * 社区封面图片加载显示
	 */
	public static final DisplayImageOptions OPTIONS_COVER = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.community_cover_bg)
			.showImageOnFail(R.drawable.community_cover_bg)
			.showImageOnLoading(R.drawable.community_cover_bg)
			.delayBeforeLoading(10).build();

	/*
	 * 社区图片默认加载显示
	 */
	public static final DisplayImageOptions OPTIONS_DEFAULT = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.community_default)
			.showImageOnFail(R.drawable.community_default)
			.showImageOnLoading(R.drawable.community_default)
			.delayBeforeLoading(10).build();


	/*
	 * 头像加载显示
	 */
	public static final DisplayImageOptions OPTIONS_USER_IV = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.default_user_head_photo)
			.showImageOnFail(R.drawable.default_user_head_photo)
			.showImageOnLoading(R.drawable.default_user_head_photo)
			.delayBeforeLoading(10).build();
}
