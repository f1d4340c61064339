/*
 * Shows a list of Meditation entries, one row each, with meditionTitle in one TextView and
 * meditionContent in another. Rows are recycled through a ViewHolder stored in the row's tag, so
 * each row looks up its views only once.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Meditation;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 禅修准备功夫列表：每行一个标题和说明。
 */
public class MeditationReadyAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Meditation> al;

	public MeditationReadyAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list reference and redraws; null gives an empty list, because getCount treats
	 * it as 0.
	 */
	public void setData(ArrayList<Meditation> al) {
		this.al = al;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return al == null ? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads the list directly, so positions must stay below getCount.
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
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.meditation_ready_adapter_item, parent, false);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title_meditation_ready_adapter_item);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content_meditation_ready_adapter_item);
			// Tagging the holder lets a recycled row skip both findViewById lookups.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Meditation meditation = al.get(position);
		vh.tv_title.setText(meditation.meditionTitle);
		vh.tv_content.setText(meditation.meditionContent);
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_content;
	}
}
