/*
 * Builds Universal Image Loader display options and shows images in ImageViews. Both option sets
 * decode with in-sample scaling and RGB_565 (2 bytes per pixel) and cache on disk but not in
 * memory. The shared OPTIONS shows transparent while loading, while getOptions uses one drawable
 * for loading and for empty URLs. displayImage skips the load when the view's tag already equals
 * the URL and sets the tag only after a load completes.
 */
package com.norribex.ptx.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.norribex.buddhaheart.interfaces.ImageLoadingListenerList;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyImageUtils {
	
	public final static DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.showImageOnLoading(android.R.color.transparent)
	.cacheInMemory(false)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.delayBeforeLoading(0)
	.build();
	
	public static DisplayImageOptions getOptions(int defaultImageID) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.showImageOnLoading(defaultImageID)
		.showImageForEmptyUri(defaultImageID) //设置图片URL为空时的显示
		.showImageOnLoading(defaultImageID) //设置图片正在下载中的显示
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
	
	public static DisplayImageOptions getHeadImageOptions() {
    	// The default head photo is shown while loading and when the URL is empty.
    	return getOptions(R.drawable.default_user_head_photo);
	}
	
	
	public static void displayImage(final ImageView iv,final String imageUrl,DisplayImageOptions options) {
		// The tag must be a String or null; any other tag type makes this cast throw.
		String tag = (String) iv.getTag();
		if(options == null) {
			options = OPTIONS;
		}
		// Example: a recycled row already tagged with URL A is not reloaded for A, but a call with
		// B loads B. The tag changes only in loadingImageComplete, so a load that never completes
		// is tried again on the next call.
		if(tag == null || !tag.equals(imageUrl)) {
			ImageLoader.getInstance().displayImage(imageUrl, iv, options, new ImageLoadingListenerList() {
				@Override
				public void loadingImageComplete(String imageUri, View view, Bitmap loadedImage) {
					iv.setTag(imageUrl);
				}
			});
		}
	}
}
