/*
 * Applies the shared image filter to a cover image once it has finished loading.
 */
package com.norribex.buddhaheart.interfaces;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.MyViewUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 封面背景图加载监听：背景图加载完成后给 ImageView 加上滤镜（与没有背景图时的处理相同）。
 */
public class MyBgImageLoadListener extends SimpleImageLoadingListener {

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The loader can hand over any View. Only an ImageView gets the filter, and other views
		// are left as they are.
		if (view instanceof ImageView) {
			MyViewUtils.setFilter((ImageView) view);
		}
	}
}
