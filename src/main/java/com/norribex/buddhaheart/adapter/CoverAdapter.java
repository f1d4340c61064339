/*
 * Binds a list of cover entries to grid or list rows, showing each entry's name, a chosen marker
 * and a cover picture. Callers hand in data through setData and pick the image source with
 * setEstablish; getView reads both on each bind. While isEstablish is true the picture comes from
 * a bundled drawable picked by row position. Otherwise it is loaded from the entry's URL through
 * the shared ImageLoader.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.CoverImage;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CoverAdapter extends BaseAdapter {

	private Context context;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private ArrayList<CoverImage> al;

	/**
	 * Bundled covers indexed directly by row position while isEstablish is true: seven entries,
	 * with three resources repeating in order.
	 */
	private int[] images = { R.drawable.fozhu, R.drawable.indiafo,
			R.drawable.bluesky_fozu, R.drawable.fozhu, R.drawable.indiafo,
			R.drawable.bluesky_fozu, R.drawable.fozhu };

	/**
	 * Starts true, so bundled drawables are used until setEstablish(false) is called; setEstablish
	 * does not refresh the list itself.
	 */
	private boolean isEstablish = true;

	public CoverAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		options = Constans.IMAGE_OPTION;
	}

	public void setData(ArrayList<CoverImage> al) {
		if (al != null) {
			// A shallow copy, so later adds or removes on the caller's list do not reach the
			// adapter until setData is called again; a null argument keeps the previous data.
			this.al = (ArrayList<CoverImage>) al.clone();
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

	class ViewHolder {
		ImageView iv_cover;
		ImageView iv_cover_choosed;
		TextView tv_name;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_cover_items, null);
			vh = new ViewHolder();
			vh.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover_recommend);
			vh.iv_cover_choosed = (ImageView) convertView.findViewById(R.id.iv_cover_recommend_choosed);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name_cover_recommend);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CoverImage coverImage = al.get(position);
		// Both branches set visibility because a recycled row may still carry the marker state of
		// the entry it showed before.
		if (coverImage.isChoosed()) {
			vh.iv_cover_choosed.setVisibility(View.VISIBLE);
		} else {
			vh.iv_cover_choosed.setVisibility(View.GONE);
		}
		vh.tv_name.setText(coverImage.coverImageName);
		if (isEstablish()) {
			vh.iv_cover.setImageResource(images[position]);
		} else {
			// With no usable URL no load is started and the image view is left as it was.
			if (!Utils.isNullString(coverImage.coverImageUrl)) {
				imageLoader.displayImage(coverImage.coverImageUrl,vh.iv_cover, options);
			}
		}
		return convertView;
	}

	public boolean isEstablish() {
		return isEstablish;
	}

	public void setEstablish(boolean isEstablish) {
		this.isEstablish = isEstablish;
	}

}
