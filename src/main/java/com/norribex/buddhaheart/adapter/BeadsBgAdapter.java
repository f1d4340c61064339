/*
 * Grid adapter over BeadsBg items supplied through setData; each cell shows the item's small image
 * and a frame drawable chosen by isChoosed. Until setData is called the grid has no cells.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norribex.buddhaheart.entiy.BeadsBg;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 念珠背景选择的宫格：每格显示背景小图，选中的一格加框。
 */
public class BeadsBgAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BeadsBg> al;

	public BeadsBgAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is kept by reference, so later edits to it appear only after another
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<BeadsBg> al) {
		this.al = al;
		notifyDataSetChanged();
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
		// A new cell is inflated once and its child views are cached in a ViewHolder tag; a
		// recycled cell reuses that holder, so findViewById runs only on inflation.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.beads_bg_adapter_item, parent, false);
			vh.fl_beads_bg = (FrameLayout) convertView.findViewById(R.id.fl_beads_bg_adapter_item);
			vh.iv_beads_bg = (ImageView) convertView.findViewById(R.id.iv_beads_bg_adapter_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BeadsBg beadsBg = al.get(position);
		// xImageID是背景的小图
		vh.iv_beads_bg.setImageResource(beadsBg.xImageID);
		// Both branches set the frame because a recycled cell keeps the frame of the item it
		// showed before.
		if (beadsBg.isChoosed) {
			vh.fl_beads_bg.setBackgroundResource(R.drawable.meditation_bg_items_choosed);
		} else {
			vh.fl_beads_bg.setBackgroundResource(R.drawable.meditation_bg_items_no_choosed);
		}
		return convertView;
	}

	class ViewHolder {
		FrameLayout fl_beads_bg;
		ImageView iv_beads_bg;
	}
}
