/*
 * Shows a list of Report reasons, each with a check icon whose state comes from the Report's
 * isChoosed flag. The adapter only reads that flag, so changing a choice means updating the Report
 * and then calling setData or notifyDataSetChanged.
 */
package com.norribex.ptx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.foyue.R;
import com.norribex.ptx.entiy.Report;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {

	private ArrayList<Report> al;
	private Context context;
	
	
	public ReportAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(ArrayList<Report> al){
		this.al = al;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Reports 0 rows until setData has supplied a list; getItem and getView assume a list is
		// present.
		return al==null?0:al.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.report_items, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_choose_report_items);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type_report_items);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Report report = al.get(position);
		// Both branches set the icon and the text colour, so a recycled row never keeps the red
		// chosen style; unchosen text goes back to #222222.
		if(report.isChoosed()){
			vh.iv.setImageResource(R.drawable.report_items_choosed_icon);
			vh.tv_type.setTextColor(Color.RED);
		}else{
			vh.iv.setImageResource(R.drawable.check_box_normal_icon);
			vh.tv_type.setTextColor(Color.parseColor("#222222"));
		}
		vh.tv_type.setText(report.getReportReason());
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv;
		TextView tv_type;
	}
	
	
}
