/*
 * Fills a list of offering records. Each row shows the giver's avatar with its grade level, name
 * or ID, grade text, title, time and a sentence naming the offering. setList stores a shallow copy
 * and redraws. getView reuses row views through a ViewHolder, and both the avatar and the name
 * open the giver's page, which casts the context to Activity.
 */
package com.norribex.buddhaheart.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.WorshipRecordInfo;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// 供奉记录  
public class WorshipRecordAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WorshipRecordInfo> list = new ArrayList<WorshipRecordInfo>(); // 数据源
	private DisplayImageOptions options;// 头像

	public WorshipRecordAdapter(Context context) {
		this.context = context;
		// Unlike the wish list, the default photo also shows while an avatar loads, so a recycled
		// row does not keep the previous giver's picture during the load. Images are cached on
		// disk only, with RGB_565 pixels.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user_head_photo).showImageForEmptyUri(R.drawable.default_user_head_photo).showImageOnFail(R.drawable.default_user_head_photo)
				.cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	// 设置数据源
	@SuppressWarnings("unchecked")
	public void setList(ArrayList<WorshipRecordInfo> lists) {
		// The argument must be non-null, since clone is called on it directly.
		list = (ArrayList<WorshipRecordInfo>) lists.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_worship, null);
			vh = new ViewHolder();
			vh.worship_icon = (CircleImageView) convertView.findViewById(R.id.worship_icon);
			vh.worship_name = (TextView) convertView.findViewById(R.id.worship_name);
			vh.level = (LevelTextAndImageView) convertView.findViewById(R.id.level_worship_record_item);
			vh.worship_classname = (TextView) convertView.findViewById(R.id.worship_classname);
			vh.worship_datatime = (TextView) convertView.findViewById(R.id.worship_datatime);
			vh.worship_record = (TextView) convertView.findViewById(R.id.worship_record);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final WorshipRecordInfo info = list.get(position);

		ImageLoader.getInstance().displayImage(info.getPhotoUrl(), vh.worship_icon, options);
		// Grade must parse as a decimal integer. It is parsed twice: here for the avatar's level
		// and below for the grade text.
		vh.worship_icon.setLevel(Integer.parseInt(info.getGrade()));
		// Only an empty nickname falls back to the ID.
		if ("".equals(info.getNickname())) {
			vh.worship_name.setText(info.getNorribexID());
		} else {
			vh.worship_name.setText(info.getNickname());
		}

		// Listeners are replaced on every bind, so a recycled row opens the page of the item it
		// now shows.
		vh.worship_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = (Activity) context;
				GotoUtils.gotoPersonMainPage(activity, info.getNorribexID());
			}
		});

		vh.worship_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = (Activity) context;
				GotoUtils.gotoPersonMainPage(activity, info.getNorribexID());
			}
		});
		vh.level.setGradeText(Integer.parseInt(info.getGrade()),info.integralTotal);
		vh.worship_classname.setText(info.getRank());
		vh.worship_datatime.setText(info.getDatatime());
		// The offering name is placed in a fixed sentence: offered X, received the protection of
		// gods and Buddhas.
		vh.worship_record.setText("供奉" + info.getWorship() + "，获神佛庇护。");

		return convertView;
	}

	// 控件的对象
	class ViewHolder {
		private CircleImageView worship_icon;// 头像
		private TextView worship_name;// 名字
		private LevelTextAndImageView level;
		private TextView worship_classname;// 职称
		private TextView worship_datatime;// 时间
		private TextView worship_record;// 供奉记录
	}

}
