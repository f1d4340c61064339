/*
 * Shows a list of items, each with a label and an image resource from UnderstandInfo, and marks
 * one row as selected with a different frame background. The selected index is held in mPosition,
 * which starts at 0 so the first row is marked. setmPosition changes it and redraws; setList
 * stores the caller's list and redraws.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.UnderstandInfo;
import com.norribex.foyue.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class UnderstandGDBenefitAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<UnderstandInfo> list;
	private int mPosition = 0;

	public UnderstandGDBenefitAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void setList(ArrayList<UnderstandInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (view == null) {
			view = inflater.inflate(R.layout.understand_item, null);
			vh = new ViewHolder();

			vh.un_fl = (FrameLayout) view.findViewById(R.id.un_fl);
			vh.un_tv = (TextView) view.findViewById(R.id.un_tv);
			vh.un_iv = (ImageView) view.findViewById(R.id.un_iv);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		UnderstandInfo understandInfo = list.get(position);
		// Both backgrounds are set so that recycled rows lose an old highlight. An index outside
		// the list marks no row; for example, mPosition 5 with three items leaves all three
		// unmarked.
		if (position == mPosition) {
			vh.un_fl.setBackgroundResource(R.drawable.understand_yes_kuang);
		} else {
			vh.un_fl.setBackgroundResource(R.drawable.understand_no_kuang);
		}
		vh.un_tv.setText(understandInfo.nclikName);
		// imageIv is used as a drawable resource id, so items must carry a valid resource rather
		// than a URL.
		vh.un_iv.setImageResource(understandInfo.imageIv);
		return view;
	}

	class ViewHolder {
		public FrameLayout un_fl;
		public TextView un_tv;
		public ImageView un_iv;
	}

	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
		notifyDataSetChanged();
	}
}
