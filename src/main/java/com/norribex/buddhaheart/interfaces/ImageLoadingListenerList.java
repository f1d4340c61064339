/*
 * Narrows the image loader's callbacks to one abstract method. Subclasses implement
 * loadingImageComplete, and the start, failure and cancel callbacks keep the library's empty
 * defaults.
 */
package com.norribex.buddhaheart.interfaces;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载监听：只需实现加载完成 loadingImageComplete，其他回调为空。
 */
public abstract class ImageLoadingListenerList extends SimpleImageLoadingListener {

	/**
	 * Forwards all three arguments unchanged.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loadingImageComplete(imageUri, view, loadedImage);
	}

	/** 图片加载完成 */
	public abstract void loadingImageComplete(String imageUri, View view, Bitmap loadedImage);
}
