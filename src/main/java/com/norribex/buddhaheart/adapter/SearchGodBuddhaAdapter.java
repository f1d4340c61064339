/*
 * Shows an array of keyword strings as grid cells, one TextView each, and reuses cells through a
 * ViewHolder kept in the view's tag.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.foyue.R;

/**
 * 搜索神佛页的推荐标签宫格。
 */
public class SearchGodBuddhaAdapter extends BaseAdapter {
	private Context context;
	private String[] keyWords;

	public SearchGodBuddhaAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the array as given and redraws; null empties the grid, because getCount treats it as
	 * 0.
	 */
	public void setData(String[] keyWords) {
		this.keyWords = keyWords;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return keyWords == null ? 0 : keyWords.length;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the array directly, so it is valid only below getCount.
		return keyWords[position];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.search_god_buddha_adapter_item, parent, false);
			vh.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword_search_god_buddha_adapter_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv_keyword.setText(keyWords[position]);
		return convertView;
	}

	class ViewHolder {
		TextView tv_keyword;
	}
}
