/*
 * Supplies a grid of pictures from an array of URLs; the tiles are sized in the constructor so
 * three fit across the screen. setString swaps in the array and refreshes the grid. getView loads
 * each URL through the shared ImageLoader and reports taps by position through
 * AddQueryCommunityItemsClick.
 */
package com.norribex.ptx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看社区介绍时的图片宫格（一行三张正方形），点击一张回调其位置。
 */
public class QueryCommunityGridAdapter extends BaseAdapter {
	private Context context;
	private String[] urls;
	private int itemWidth;
	private AddQueryCommunityItemsClick addItemsClick;

	public QueryCommunityGridAdapter(Context context) {
		this.context = context;
		// Computed once from the display metrics, so later size changes do not resize the tiles.
		float density = context.getResources().getDisplayMetrics().density;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 三列，左右共留30dp
		itemWidth = (screenWidth - (int) (30 * density)) / 3 - 3;
	}

	/** 图片地址，可为null */
	public void setString(String[] urls) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	public void setAddItemsClick(AddQueryCommunityItemsClick addItemsClick) {
		this.addItemsClick = addItemsClick;
	}

	@Override
	public int getCount() {
		// A null array shows no tiles.
		return urls == null ? 0 : urls.length;
	}

	@Override
	public Object getItem(int position) {
		return urls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.query_community_grid_adapter_item, parent, false);
			vh.iv_image = (ImageView) convertView.findViewById(R.id.iv_query_community_grid_adapter_item);
			// The square size is applied only when a row is first inflated; recycled rows keep it
			// because itemWidth never changes.
			ViewGroup.LayoutParams lp = vh.iv_image.getLayoutParams();
			lp.width = itemWidth;
			lp.height = itemWidth;
			vh.iv_image.setLayoutParams(lp);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Every bind reloads the URL into the reused ImageView, replacing what a recycled view
		// showed.
		ImageLoader.getInstance().displayImage(urls[position], vh.iv_image, OptionsUtils.OPTIONS_DEFAULT);
		// position is final so the listener reports this tile's index. The listener is replaced on
		// every bind, so a recycled view reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addItemsClick != null) {
					addItemsClick.onItemsClick(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * 点击图片的回调
	 */
	public interface AddQueryCommunityItemsClick {
		void onItemsClick(int position);
	}

	class ViewHolder {
		ImageView iv_image;
	}
}
