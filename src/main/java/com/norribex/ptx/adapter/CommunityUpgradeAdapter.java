/*
 * Feeds community upgrade and downgrade notices to a list, one row per CommunityUpgrueInfo with a
 * type label and remarks. setList swaps in the data and refreshes the list. getView recycles rows
 * through a ViewHolder stored as the view tag. Tapping a row's confirm text only calls the
 * listener, which gets no position or item.
 */
package com.norribex.ptx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.foyue.R;
import com.norribex.ptx.entiy.CommunityUpgrueInfo;

import java.util.ArrayList;

/**
 * 社区升级/降级提示列表（社长看）：每行显示类型和提示内容，点“知道了”通知页面刷新。
 */
public class CommunityUpgradeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommunityUpgrueInfo> list;
	private UpdataComUphrueListener updataListener;

	public CommunityUpgradeAdapter(Context context, String groupID) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list as given; null is allowed and shows no rows.
	 */
	public void setList(ArrayList<CommunityUpgrueInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setUpdataListener(UpdataComUphrueListener updataListener) {
		this.updataListener = updataListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects a position inside the list, as getView does.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and looks up the views only for a new row; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.community_upgrade_adapter_item, parent, false);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type_community_upgrade_adapter_item);
			vh.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remarks_community_upgrade_adapter_item);
			vh.tv_sure = (TextView) convertView.findViewById(R.id.tv_sure_community_upgrade_adapter_item);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		CommunityUpgrueInfo info = list.get(position);
		// upType 0：升级；1：降级
		if (info.upType == 1) {
			vh.tv_type.setText("降级");
			vh.tv_type.setTextColor(Color.parseColor("#999999"));
		} else {
			vh.tv_type.setText("升级");
			vh.tv_type.setTextColor(Color.parseColor("#e05a2b"));
		}
		vh.tv_remarks.setText(info.remarks);
		// A new listener is set on every bind, so a recycled row never keeps an old one. With no
		// listener set, a tap does nothing.
		vh.tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (updataListener != null) {
					updataListener.onUpdata();
				}
			}
		});
		return convertView;
	}

	/**
	 * 处理了一条提示后的回调，页面据此重新获取提示
	 */
	public interface UpdataComUphrueListener {
		void onUpdata();
	}

	class ViewHolder {
		TextView tv_type;
		TextView tv_remarks;
		TextView tv_sure;
	}
}
