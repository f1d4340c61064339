/*
 * Shows a history of practice-point entries, each row split across three text views. The first is
 * a prefix describing the activity, the second the points earned, and the third a suffix that adds
 * an award count when it is nonzero. The prefix is chosen by matching the entry's data type
 * against a fixed set of string codes.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.PersonalDetailsInfo;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class PersonalDetailsAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<PersonalDetailsInfo> list;

	public PersonalDetailsAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A null list is ignored but observers are still notified, so the old list stays on screen.
	 */
	public void setData(ArrayList<PersonalDetailsInfo> al) {
		if (al != null) {
			this.list = al;
		}
		this.notifyDataSetChanged();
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_details_item, null);
			vh = new ViewHolder();
			vh.item_qian = (TextView) convertView.findViewById(R.id.personal_details_item_qian);
			vh.item_zhi = (TextView) convertView.findViewById(R.id.personal_details_item_zhi);
			vh.item_hou = (TextView) convertView.findViewById(R.id.personal_details_item_hou);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		PersonalDetailsInfo info = list.get(position);

		String advance_value = " 修行值";
		// Zero awards keep the plain suffix; an award of 5 gives " 修行值（佛缘5）".
		if (info.getAdwardIntegral() != 0) {
			advance_value = " 修行值（佛缘" + info.getAdwardIntegral() + "）";
		}

		// 按数据类型显示修行值的来源
		if ("100".equals(info.getDataType())) {
			vh.item_qian.setText("礼佛获得 ");
			vh.item_zhi.setText(info.getIntegral());
			vh.item_hou.setText(advance_value);
		} else if ("501".equals(info.getDataType())) {
			vh.item_qian.setText("抄经超过" + info.getQty() + "字，获得 ");
			vh.item_zhi.setText(info.getIntegral());
			vh.item_hou.setText(advance_value);
		} else if ("800".equals(info.getDataType())) {
			vh.item_qian.setText("念佛获得 ");
			vh.item_zhi.setText(info.getIntegral());
			vh.item_hou.setText(advance_value);
		} else if ("700".equals(info.getDataType())) {
			// Here qty is treated as seconds: integer division gives whole minutes, e.g. 150 gives
			// 2, and anything under 60 shows 0.
			int num = 0;
			if(info.getQty() != 0){
				num = info.getQty() / 60;
			}
			vh.item_qian.setText("禅定" + num + "分钟，获得 ");
			vh.item_zhi.setText(info.getIntegral());
			vh.item_hou.setText(advance_value);
		} else if ("600".equals(info.getDataType())) {
			vh.item_qian.setText("听佛获得 ");
			vh.item_zhi.setText(info.getIntegral());
			vh.item_hou.setText(advance_value);
		} else if ("500".equals(info.getDataType())) {
			// Same seconds-to-minutes rule as the meditation entry, e.g. 600 gives 10.
			int num = 0;
			if(info.getQty() != 0){
				num = info.getQty() / 60;
			}
			vh.item_qian.setText("读经" + num + "分钟，获得 ");
			vh.item_zhi.setText(info.getIntegral());
			vh.item_hou.setText(advance_value);
		} else if ("d00".equals(info.getDataType())) {
			vh.item_qian.setText("善缘获得 ");
			vh.item_zhi.setText(info.getIntegral());
			vh.item_hou.setText(advance_value);
		} else if ("z00".equals(info.getDataType())) {
			vh.item_qian.setText("其他获得 ");
			vh.item_zhi.setText(info.getIntegral());
			vh.item_hou.setText(advance_value);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView item_qian, item_zhi, item_hou;
	}

}
