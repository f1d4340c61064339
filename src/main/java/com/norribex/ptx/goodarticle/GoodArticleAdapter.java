/*
 * Adapter that renders GoodArticle rows with cover image, video mark, title, read count and
 * publish time. All covers load through Universal Image Loader with one options object built in
 * the constructor. setData stores a shallow clone of the given list, and a null list is ignored.
 * Row views are recycled through a ViewHolder, so every bind must set each field again, including
 * the visibility of the video mark.
 */
package com.norribex.ptx.goodarticle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GoodArticleAdapter extends BaseAdapter {
	private ArrayList<GoodArticle> al;
	private Context context;
	private DisplayImageOptions options;

	public GoodArticleAdapter(Context context) {
		super();
		this.context = context;
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#e8e8e8"));
		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory.
		// With the memory cache off and the disk cache on, images are decoded again from disk when
		// rows scroll back. One flat grey drawable is shown while loading, on failure and for an
		// empty URI.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(drawable)
				.showImageOnLoading(drawable)
				.showImageForEmptyUri(drawable).build();
	}

	public void setData(ArrayList<GoodArticle> al) {
		// Cloning means later changes to the caller's list do not reach the view until setData is
		// called again.
		if (al != null) {
			this.al =  (ArrayList<GoodArticle>) al.clone();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.good_ariticle_item, null);
			vh = new ViewHolder();

			vh.iv_article_image = (ImageView) convertView.findViewById(R.id.iv_article_image);
			vh.iv_vedio_flag = (ImageView) convertView.findViewById(R.id.iv_vedio_flag);
			vh.tv_article_title = (TextView) convertView.findViewById(R.id.tv_article_title);
			vh.tv_read_count = (TextView) convertView.findViewById(R.id.tv_read_count);
			vh.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time_article_recommend);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		GoodArticle article = al.get(position);
		
		MyImageUtils.displayImage(vh.iv_article_image, article.articleIcon, options);
		// Set in both directions because a recycled row may still show the mark from a video
		// article. GONE also frees the mark's space.
		vh.iv_vedio_flag.setVisibility(article.isVedio? View.VISIBLE : View.GONE);	
		
		vh.tv_article_title.setText(article.title);
		String readCountFormat = context.getString(R.string.good_article_read_count);
		// The resource string is used as a format pattern with readCount as its only argument, so
		// it must contain one placeholder that accepts an int.
		vh.tv_read_count.setText(String.format(readCountFormat, article.readCount));
		vh.tv_publish_time.setText(article.publishDate);

		return convertView;
	}

	class ViewHolder {
		ImageView iv_article_image;
		ImageView iv_vedio_flag;
		TextView tv_article_title;
		TextView tv_read_count;
		TextView tv_publish_time;
	}
}
