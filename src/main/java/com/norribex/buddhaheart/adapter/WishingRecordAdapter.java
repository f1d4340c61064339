/*
 * Binds wish records to list rows, showing the author or an anonymous placeholder, the author's
 * grade and title, and a wish text that folds to two lines when it is long. setList stores a
 * shallow copy of the caller's list and redraws. getView reuses each row's ViewHolder, estimates
 * the text's line count from pixel widths, and attaches a MyListener to the expand/collapse label.
 * The expanded flag lives on each WishingRecordinfo item: MyListener writes it and the next
 * getView reads it back, so a row keeps its state when its view is recycled.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.WishingRecordinfo;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 祈福记录
 */
public class WishingRecordAdapter extends BaseAdapter {
	private ArrayList<WishingRecordinfo> list = new ArrayList<WishingRecordinfo>();
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Recomputed for every row in getView before it is read.
	 */
	private int lineCount = 2;// textview行数

	public WishingRecordAdapter(Context context) {
		this.context = context;
		// An empty or failed avatar URL falls back to the default head photo. Images are cached on
		// disk but not in memory, and RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_head_photo)
				.showImageOnFail(R.drawable.default_user_head_photo).cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * A null argument is ignored and the current rows stay. ArrayList.clone copies only the list,
	 * so the item objects and their expanded flags stay shared with the caller.
	 */
	public void setList(ArrayList<WishingRecordinfo> lists) {
		if (lists != null) {
			list = (ArrayList<WishingRecordinfo>) lists.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_wishing, null);
			vh = new ViewHolder();
			vh.iv_icon = (CircleImageView) convertView.findViewById(R.id.iv_wishing);
			vh.item_name = (TextView) convertView.findViewById(R.id.item_name);
			vh.level = (LevelTextAndImageView) convertView.findViewById(R.id.level_wish_record_item);
			vh.classname = (TextView) convertView.findViewById(R.id.classname);
			vh.datatime = (TextView) convertView.findViewById(R.id.datatime);
			vh.wishingname = (TextView) convertView.findViewById(R.id.wishingname);
			vh.wishingrecord = (TextView) convertView.findViewById(R.id.wishingrecord);
			vh.desc_spread = (TextView) convertView.findViewById(R.id.desc_spread);// 展开和收起
			vh.text_wishing = (TextView) convertView.findViewById(R.id.text_wishing);
			vh.anonymous = (TextView) convertView.findViewById(R.id.anonymous);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final WishingRecordinfo info = list.get(position);

		// isOpen 1 shows the author, and the avatar and name open the author's page, which casts
		// the context to Activity. isOpen 2 hides the name, grade and title and shows the
		// anonymous label instead.
		if (info.getIsOpen() == 1) {
			if ("".equals(info.getNickname())) {
				vh.item_name.setText(info.getNorribexID());
			} else {
				vh.item_name.setText(info.getNickname());
			}
			vh.item_name.setVisibility(View.VISIBLE);
			vh.anonymous.setVisibility(View.GONE);
			vh.wishingname.setText(info.getWishingname());
			vh.level.setVisibility(View.VISIBLE);
			vh.classname.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(info.getHeadImg(), vh.iv_icon, options);
			vh.iv_icon.setClickable(true);
			vh.item_name.setClickable(true);
			vh.iv_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) context;
					GotoUtils.gotoPersonMainPage(activity, info.getNorribexID());
				}
			});
			vh.item_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity activity = (Activity) context;
					GotoUtils.gotoPersonMainPage(activity, info.getNorribexID());
				}
			});
		} else if (info.getIsOpen() == 2) {
			vh.iv_icon.setClickable(false);
			vh.item_name.setClickable(false);
			vh.item_name.setVisibility(View.GONE);
			vh.level.setVisibility(View.GONE);
			vh.classname.setVisibility(View.GONE);
			vh.anonymous.setVisibility(View.VISIBLE);
			vh.wishingname.setText("匿名");
			vh.anonymous.setText("匿名");
			// Cancels any pending load for this recycled view first, so a late avatar from a
			// previous item cannot overwrite the default photo set next.
			ImageLoader.getInstance().cancelDisplayTask(vh.iv_icon);
			vh.iv_icon.setImageDrawable(context.getResources().getDrawable(R.drawable.default_user_head_photo));
		}
		// Grade must be a decimal integer string, or parseInt throws NumberFormatException.
		vh.iv_icon.setLevel(Integer.parseInt(info.getGrade()));
		vh.level.setGradeText(Integer.parseInt(info.getGrade()), info.integralTotal);
		vh.classname.setText(info.getDesignation());
		vh.datatime.setText(info.getDatatime());
		// 每条祈福记录的文本框开始
		TextPaint textPaint = vh.wishingrecord.getPaint();
		// The line estimate divides the text's pixel width by the space left in the row. That
		// space is the screen width, minus the dip2px width for 67, minus the measured width of
		// the fixed sample string.
		int textWidth = (int) textPaint.measureText(info.getWishingRecord());

		int sampleTextWidth = (int) vh.text_wishing.getPaint().measureText(
				"2131427661");

		int screenWidth = ScreenUtil.getScreenWidthPix(context);// 屏幕宽度

		int controlWidth = ScreenUtil.dip2px(context, 67);// 控件的宽度

		// This is ceiling division. With 1000 px of text and 400 px available, 1000 % 400 = 200 >
		// 0, so lineCount = 2 + 1 = 3; with 800 px it is exactly 2.
		if (textWidth
				% (screenWidth - controlWidth - sampleTextWidth) > 0) {
			lineCount = textWidth
					/ (screenWidth - controlWidth - sampleTextWidth)
					+ 1;
		} else {
			lineCount = textWidth
					/ (screenWidth - controlWidth - sampleTextWidth);
		}
		if (!info.isExpand()) { // 是否展开显示
			// Only texts estimated at more than three lines fold to two lines and show the expand
			// label. Three lines or fewer show in full with the label hidden.
			if (lineCount > 3) {
				vh.wishingrecord.setMaxLines(2);// 显示两行
				vh.desc_spread.setText(R.string.desc_spread);
				vh.desc_spread.setVisibility(View.VISIBLE);
			} else if (lineCount == 3) {
				vh.wishingrecord.setMaxLines(lineCount);
				vh.desc_spread.setVisibility(View.GONE);
			} else {
				vh.wishingrecord.setMaxLines(lineCount);
				vh.desc_spread.setVisibility(View.GONE);
			}
			vh.wishingrecord.setText(info.getWishingRecord());
		} else {
			// An expanded row keeps the label visible so it can be collapsed again.
			vh.wishingrecord.setMaxLines(lineCount);
			vh.desc_spread.setVisibility(View.VISIBLE);
			vh.desc_spread.setText(R.string.desc_shrinkup);
			vh.wishingrecord.setText(info.getWishingRecord());
		}
		// A new listener on each bind captures this row's views, item and lineCount, replacing the
		// one left from the view's previous item.
		vh.desc_spread.setOnClickListener(new MyListener(vh.wishingrecord, vh.desc_spread, info,
				lineCount));
		/**
		 * 每条祈福记录的文本框结束
		 */
		return convertView;
	}

	/**
	 * Toggles one row between two lines and its full estimated line count. It flips the item's
	 * expanded flag so getView draws the same state after scrolling.
	 */
	class MyListener implements View.OnClickListener {
		private TextView contentView;
		private TextView spreadView;
		private WishingRecordinfo info;
		private int lines;

		public MyListener(TextView contentView, TextView spreadView,
				WishingRecordinfo info, int lines) {
			this.contentView = contentView;
			this.spreadView = spreadView;
			this.info = info;
			this.lines = lines;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.desc_spread:
				if (info.isExpand()) {
					contentView.setMaxLines(2);
					spreadView.setText(R.string.desc_spread);
					info.setExpand(false);
				} else {
					// Uses the line count captured when the row was bound, not a fresh
					// measurement.
					contentView.setMaxLines(lines);
					spreadView.setText(R.string.desc_shrinkup);
					info.setExpand(true);
				}
				break;

			}
		}
	}

	/**
	 * Holds the child views of one row and is stored as the row view's tag, so findViewById runs
	 * only when a row is first inflated.
	 */
	class ViewHolder {
		private CircleImageView iv_icon;
		private TextView item_name;
		private LevelTextAndImageView level;
		private TextView classname;
		private TextView datatime;
		private TextView wishingname;
		private TextView wishingrecord;
		public TextView desc_spread;
		public TextView text_wishing;
		public TextView anonymous;
	}
}
