/*
 * Lists per-user bead counts for a theme, one row per ThemeBeadsCountInfo. Each row shows a head
 * image loaded through the shared image loader with the user image options, a name, a count with
 * the 次 suffix and an active date. setData keeps the given list reference and always refreshes; a
 * null argument leaves the previous list in place.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.ThemeBeadsCountInfo;
import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 主题念珠 adapter
 * 
 */
public class ThemeBeadsCountAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	Context context;
	private ArrayList<ThemeBeadsCountInfo> list;
	private DisplayImageOptions options;

	public ThemeBeadsCountAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		options = OptionsUtils.OPTIONS_USER_IV;
	}

	public void setData(ArrayList<ThemeBeadsCountInfo> list) {
		if (list != null) {
			this.list = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			// Inflated without a parent, so the item layout's own root parameters are not applied
			// against the list.
			convertView = mInflater.inflate(R.layout.theme_beads_count_item,
					null);
			vh = new ViewHolder();
			vh.item_iv = (CircleImageView) convertView
					.findViewById(R.id.theme_item_iv);
			vh.item_name = (TextView) convertView
					.findViewById(R.id.theme_item_name);
			vh.item_count = (TextView) convertView
					.findViewById(R.id.theme_item_count);
			vh.item_date = (TextView) convertView
					.findViewById(R.id.theme_item_date);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ThemeBeadsCountInfo info = list.get(position);
		// An empty nickname shows the ID instead; this check does not catch a null nickname.
		if ("".equals(info.nickName)) {
			vh.item_name.setText(info.norribexID);
		} else {
			vh.item_name.setText(info.nickName);
		}
		vh.item_count.setText(info.totalQty + "次");
		vh.item_date.setText(info.activeDate);
		// Called on every bind, so a recycled row is pointed at this row's headImg rather than the
		// image it showed before.
		ImageLoader.getInstance().displayImage(info.headImg, vh.item_iv,
				options);
		return convertView;
	}

	public class ViewHolder {
		public CircleImageView item_iv;
		public TextView item_name;
		public TextView item_count;
		public TextView item_date;
	}
}
