/*
 * Shows a list of article images as zoomable pages in a ViewPagerFixed, inflating one PhotoView
 * per page and loading it through the shared ImageLoader. The hosting activity sets type before
 * pages are built. instantiateItem then uses either the "_b" URL from replaceUrl (type 0) or the
 * plain URL (type 1). A long press on a page opens an action sheet whose only item downloads that
 * page's URL, and a tap finishes the hosting activity.
 */
package com.norribex.buddhaheart.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.photo.utils.ViewPagerFixed;
import com.norribex.buddhaheart.photozoom.PhotoView;
import com.norribex.buddhaheart.photozoom.PhotoViewAttacher;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.ActionSheetDialog;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

	private ArrayList<ArticleImage> imageAll;
	private LayoutInflater inflater;
	private Activity context;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int type;

	public ImagePagerAdapter(Context context, ArrayList<ArticleImage> imageAll) {
		// The context must be an Activity, or this cast fails; the activity is finished on tap and
		// also hosts the download dialog.
		this.context = (Activity) context;
		this.imageAll = imageAll;
		inflater = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();
		options = Constans.IMAGE_OPTION;
	}

	@Override
	public int getCount() {
		return imageAll == null ? 0 : imageAll.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPagerFixed) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View converView = inflater.inflate(R.layout.image_details_items, view, false);
		PhotoView pv = (PhotoView) converView.findViewById(R.id.pv_image_details_items);
		ArticleImage articleImage = imageAll.get(position);
		String imageUrl = articleImage.getUrl();
		// Type defaults to 0, so without setType every URL is rewritten; a type other than 0 or 1
		// keeps the plain URL taken on the line above.
		if (type == 0) {
			imageUrl = replaceUrl(articleImage.getUrl());
		} else if (type == 1) {
			imageUrl = articleImage.getUrl();
		}
		final String url = imageUrl;
		imageLoader.displayImage(url, pv, options, new SimpleImageLoadingListener());

		pv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				popDownLoadDialog(url);
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				context.finish();
			}
		});
		((ViewPagerFixed) view).addView(converView, 0);
		return converView;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages on notifyDataSetChanged,
		// so changes to the list become visible.
		return POSITION_NONE;
	}

	private void popDownLoadDialog(final String url) {
		new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem("保存到手机", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						DownLoadUtils.downLoadImage(context, url);
					}
				}).show();
	}

	// Inserts "_b" before the file extension to request the large image variant
	private String replaceUrl(String imageUrl) {
		// For example "img/a.jpg" becomes "img/a_b.jpg"; a URL that StringUtils.isNull accepts is
		// returned unchanged.
		if (!StringUtils.isNull(imageUrl)) {
			int lastIndex = imageUrl.lastIndexOf(".");
			String substring = imageUrl.substring(0, lastIndex);
			String postfix = imageUrl.substring(lastIndex, imageUrl.length());
			imageUrl = substring + "_b" + postfix;
		}
		return imageUrl;
	}

	/**
	 * Pages read type only when they are instantiated, so set it before the adapter is attached to
	 * the pager.
	 */
	public void setType(int type) {
		this.type = type;
	}

}
