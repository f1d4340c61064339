/*
 * Shows the communities a post can also be sent to, one row per GroupInfo with its name and a
 * checkbox icon. The checked state lives in each GroupInfo's isChoose flag, not in the adapter.
 * Whoever toggles that flag must call setData or notifyDataSetChanged so the icon is redrawn.
 */
package com.norribex.ptx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;

import java.util.ArrayList;

/**
 * 发帖时“同步到社区”的社区列表：社区名称和勾选框。
 */
public class GroupSysAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GroupInfo> al;

	public GroupSysAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list as given; null shows no rows.
	 */
	public void setData(ArrayList<GroupInfo> al) {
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
		// New rows inflate and cache their two views in a ViewHolder; recycled rows read it back
		// from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.group_sys_adapter_item, parent, false);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name_group_sys_adapter_item);
			vh.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose_group_sys_adapter_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		GroupInfo info = al.get(position);
		vh.tv_name.setText(info.getGroupName());
		// The icon is set in both branches, so a recycled row never shows the previous row's
		// state.
		if (info.isChoose()) {
			vh.iv_choose.setImageResource(R.drawable.check_box_choosed_icon);
		} else {
			vh.iv_choose.setImageResource(R.drawable.check_box_normal_icon);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		ImageView iv_choose;
	}
}
