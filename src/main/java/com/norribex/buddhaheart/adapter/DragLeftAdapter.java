/*
 * Supplies the fixed eight-entry side menu, pairing each label with an icon. Two entries show
 * status badges that the host sets from outside. setNoReadMessageCount changes the mail icon and
 * setReadHelp changes the settings icon. Each setter triggers a redraw so the new icon appears at
 * once.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.foyue.R;

/**
 * 左页面适配器
 */
public class DragLeftAdapter extends BaseAdapter {

	private Context context;
	/**
	 * str and images are parallel arrays read at the same index; getCount uses str's length, so
	 * both must stay the same size.
	 */
	private String[] str = { "祈福币", "邮件", "优品", "排行", "佛历", "推荐", "分享", "设置" };
	private int[] images = { R.drawable.purchase_icon, R.drawable.email_icon,
			R.drawable.norribex_goods, R.drawable.rank_icon,
			R.drawable.calendar_icon, R.drawable.recommend_icon,
			R.drawable.share_left_share, R.drawable.set_icon };

	private int noReadMessageCount;
	private boolean isReadHelp;

	public DragLeftAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return str.length;
	}

	@Override
	public Object getItem(int position) {
		return str[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dragleft_items, null);
			vh = new ViewHolder();
			vh.iv_drag_left_icon = (ImageView) convertView
					.findViewById(R.id.iv_drag_left_icon);
			vh.tv_drag_left = (TextView) convertView
					.findViewById(R.id.tv_drag_left);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The default icon is set first and the overrides below replace it, so a recycled row
		// never keeps a badge from another position.
		vh.tv_drag_left.setText(str[position]);
		vh.iv_drag_left_icon.setImageResource(images[position]);
		// Position 1 is the mail entry; any count above zero swaps in the unread icon.
		if (noReadMessageCount > 0 && position == 1) {
			vh.iv_drag_left_icon.setImageResource(R.drawable.email_noread_icon);
		}
		
		// Position 7 is the settings entry: the red icon shows until setReadHelp(true) is called,
		// since isReadHelp starts false.
		if (position == 7) {
			if (isReadHelp) {
				vh.iv_drag_left_icon.setImageResource(R.drawable.set_icon);
			} else {
				vh.iv_drag_left_icon.setImageResource(R.drawable.set_red_icon);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView iv_drag_left_icon;
		TextView tv_drag_left;
	}

	/**
	 * Only whether the count is above zero matters; the number itself is not displayed.
	 */
	public void setNoReadMessageCount(int noReadMessageCount) {
		this.noReadMessageCount = noReadMessageCount;
		notifyDataSetChanged();
	}
	
	public void setReadHelp(boolean isReadHelp) {
		this.isReadHelp = isReadHelp;
		notifyDataSetChanged();
	}
}
