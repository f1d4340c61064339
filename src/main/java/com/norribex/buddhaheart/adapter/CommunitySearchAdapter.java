/*
 * Feeds a list of keyword strings into an AdapterView, one TextView cell per keyword, and reuses
 * recycled cells through a ViewHolder kept in each cell's tag.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 搜索社区页的热门关键字宫格。
 */
public class CommunitySearchAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> gridList;

	public CommunitySearchAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Swaps in the new list reference and redraws the grid; passing null makes getCount return 0,
	 * so the grid shows nothing.
	 */
	public void setGridList(ArrayList<String> gridList) {
		this.gridList = gridList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return gridList == null ? 0 : gridList.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes the list directly, so it relies on setGridList having supplied a list that holds
		// this position.
		return gridList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.community_search_adapter_item, parent, false);
			vh.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword_community_search_adapter_item);
			// Storing the holder in the tag lets a recycled cell skip findViewById on later calls.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_keyword.setText(gridList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_keyword;
	}
}
