/*
 * Fills a grid of community members, each cell holding a round head image with the member's level
 * and a name below it. The constructor sizes cells so that six fit across the screen width minus
 * 40 dp, and getView applies that size to the image as a square on every bind. The list starts
 * empty and setList replaces it as a whole.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.MemberInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommunityDataGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the grid shows nothing before setList is called. getCount dereferences the
	 * list, so setList must not be given null.
	 */
	private ArrayList<MemberInfo> list = new ArrayList<MemberInfo>();
	private DisplayImageOptions options;
	private int  itemWidth =120;
	public  CommunityDataGridAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		options = Constans.HEAD_IMAGE_OPTION;
		int screenWidth = ScreenUtil.getScreenWidthPix(context);
		// This replaces the 120 default. For example, on a 1080-pixel screen where 40 dp is 120
		// px: (1080 - 120) / 6 = 160.
		itemWidth = (screenWidth-ScreenUtil.dip2px(context,40))/6;
	}
	/**
	 * 将数据设置到列表
	 * @param list
	 */
	public void setList(ArrayList<MemberInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both branches return the list size, so this always equals list.size().
		return list.size() != 0 ? list.size() : 0;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_data_grida_community, null);
			holder = new ViewHolder();
			holder.image = (CircleImageView) convertView.findViewById(R.id.item_grida_com);
			holder.name = (TextView) convertView.findViewById(R.id.item_name_com);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MemberInfo memb = list.get(position);
		// Width and height are both set to itemWidth, so each head image is square.
		ViewGroup.LayoutParams params = holder.image.getLayoutParams();
		params.width = itemWidth;
		params.height = itemWidth;
		holder.image.setLayoutParams(params);
		// Loads with the shared head-image options and requests the image on every bind, recycled
		// cells included.
		ImageLoader.getInstance().displayImage(memb.getHeadImg(), holder.image,options);
		holder.image.setLevel(memb.getUserLevel());
		// An empty nickname falls back to the norribexID. A null nickname is passed on as it is.
		if("".equals(memb.getNickName())){
			holder.name.setText(memb.getNorribexID());
		}else{
			holder.name.setText(memb.getNickName());
		}
		return convertView;
	}
	public class ViewHolder{
		public CircleImageView  image;
		public TextView name;
	}
}
