/*
 * Binds article search results to query_zhaowen_item rows showing the author's avatar, level,
 * display name, creation time and content. setListView supplies the list and getView binds each
 * row, using a view holder kept in the row's tag. No click handling is attached, so rows only
 * display data.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 查询页面  搜文章的adapter
 */
public class QueryZhaoWenAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Article> list = null;
	private DisplayImageOptions options;

	public QueryZhaoWenAdapter(Context context) {
		super();
		this.mContext = context;
		// Every avatar state falls back to the default head photo. RGB_565 uses two bytes per
		// pixel instead of four, which lowers the memory used by cached avatars.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_head_photo)
				.showImageForEmptyUri(R.drawable.default_user_head_photo)
				.showImageOnFail(R.drawable.default_user_head_photo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * A null argument keeps the current list but still triggers a redraw.
	 */
	public void setListView(ArrayList<Article> list) {
		if(list != null){
			this.list = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 before any list is set, so the ListView can be attached before data arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Article info = list.get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			// Only new rows are inflated. Reused rows take their holder from the tag set below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.query_zhaowen_item, null);
			vh.imageView = (CircleImageView) convertView.findViewById(R.id.imageView);
			vh.datetiem = (TextView) convertView.findViewById(R.id.datetiem);
			vh.level = (LevelTextAndImageView) convertView.findViewById(R.id.level_query_article_item);
			vh.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
			vh.good_words = (TextView) convertView.findViewById(R.id.good_words);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The same level value drives both the grade badge and the avatar view, so the two stay
		// consistent.
		ImageLoader.getInstance().displayImage(info.getHeadImg(),vh.imageView, options);
		vh.level.setGradeText(info.getLevel(),info.integralTotal);
		vh.imageView.setLevel(info.getLevel());
		
		String nickName = info.getNickName();
		// Only an empty string falls back to the creator. The + "" turns the creator into a String
		// whatever its type, so a null creator shows as "null". A null nickname goes to the else
		// branch unchanged.
		if("".equals(nickName)){
			vh.nick_name.setText(info.getCreator()+"");
		}else{
			vh.nick_name.setText(nickName);
		}
		
		// The date is parsed and formatted with the same pattern, so a lenient input such as a
		// single-digit month comes back zero-padded. If parsing fails, the TextView shows the raw
		// creation date as given.
		try {
			// A new formatter is built on each bind instead of being kept in a field.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(info.getCreateDate());
			vh.datetiem.setText(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
			vh.datetiem.setText(info.getCreateDate());
		}
		// The content is set on every bind, so a reused row never shows the previous article's
		// text.
		vh.good_words.setText(info.getContent());
		return convertView;
	}

	class ViewHolder {
		public CircleImageView imageView;
		public TextView nick_name;
		public TextView good_words;
		public TextView datetiem;
		public LevelTextAndImageView level;
	}

}
