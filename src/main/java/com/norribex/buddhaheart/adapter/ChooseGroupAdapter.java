/*
 * List adapter over GroupInfo items supplied through setData. Each row loads the group's image
 * through the shared ImageLoader and shows its name, its level after "Lv", and its members as
 * current over maximum. Rows reuse child views cached in a ViewHolder tag, and until setData runs
 * the list is empty.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 分享主题时选择社区的列表：社区头像、名称、等级和人数。
 */
public class ChooseGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<GroupInfo> al;

	public ChooseGroupAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The list is stored by reference, not copied; changes made to it later show only after
	 * another notifyDataSetChanged.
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
		// Child views are looked up only when a row is inflated; a recycled row takes them from
		// its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_group_adapter_item, parent, false);
			vh.iv_head = (ImageView) convertView.findViewById(R.id.iv_head_choose_group_adapter_item);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name_choose_group_adapter_item);
			vh.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade_choose_group_adapter_item);
			vh.tv_number = (TextView) convertView.findViewById(R.id.tv_number_choose_group_adapter_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		GroupInfo info = al.get(position);
		// Recycled rows keep their old ImageView, so the image is requested on every bind with the
		// OPTIONS_SEARCH_IV display options, not only on inflation.
		ImageLoader.getInstance().displayImage(info.getGroupImgUrl(), vh.iv_head, OptionsUtils.OPTIONS_SEARCH_IV);
		vh.tv_name.setText(info.getGroupName());
		// For example, level 3 shows "Lv3".
		vh.tv_grade.setText("Lv" + info.getGrouplevel());
		// For example, memberqty 12 and maxmemberqty 50 show "12/50".
		vh.tv_number.setText(info.getMemberqty() + "/" + info.getMaxmemberqty());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_grade;
		TextView tv_number;
	}
}
