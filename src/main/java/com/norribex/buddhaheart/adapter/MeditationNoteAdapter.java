/*
 * Feeds a list view one row per meditation note, showing its date, count and time length. setData
 * stores a shallow copy and refreshes. getView inflates each row once, keeps its text views in a
 * ViewHolder set as the view's tag, and rebinds that holder when the row is recycled.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.MeditationNote;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * @Description 冥想笔记适配器
 */
public class MeditationNoteAdapter extends BaseAdapter{
	/**
	 * Stays null until the first non-null setData, which getCount reports as zero rows.
	 */
	private ArrayList<MeditationNote> al;
	private Context context;
	
	public MeditationNoteAdapter(Context context) {
		this.context = context;
	}
	
	//设置数据源
	public void setData(ArrayList<MeditationNote> al){
		// A null list is ignored with no refresh, so the rows already shown remain.
		if(al!=null){
			// The clone is a new list of the same note objects, so adding to or removing from the
			// caller's list changes nothing here until setData runs again.
			this.al = (ArrayList<MeditationNote>) al.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return al == null?0:al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.meditation_note_items, null);
			vh = new ViewHolder();
			vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date_meditation_items);
			vh.tv_count = (TextView) convertView.findViewById(R.id.tv_count_meditation_items);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time_meditation_items);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		MeditationNote meditationNote = al.get(position);
		vh.tv_date.setText(meditationNote.meditationDate);
		vh.tv_count.setText(meditationNote.meditationDateQty);
		vh.tv_time.setText(meditationNote.meditationTimeLen);
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_date;
		TextView tv_count;
		TextView tv_time;
	}

}
