/*
 * Flattens a list of RecomAppCategory groups into one list with two row types: a disabled category
 * header and an app row with logo, name, description and a download link. Each category reports an
 * item count that includes its header. getCount, getItem and getItemViewType walk the categories
 * and add up those counts to map a flat position to a category and an offset. Offset 0 of each
 * category is its header, whose item is an Integer category type; other offsets give a RecomApp.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.RecomApp;
import com.norribex.buddhaheart.entiy.RecomAppCategory;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RecomAppCategoryAdapter extends BaseAdapter {

	private ArrayList<RecomAppCategory> mListData;
	/**
	 * These values double as ListView view types, so they must stay within 0 to getViewTypeCount()
	 * - 1.
	 */
	public static final int TYPE_CATEGORY_ITEM = 0;
	public static final int TYPE_ITEM = 1;
	private LayoutInflater mInflater;
	private Context context;

	public RecomAppCategoryAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<RecomAppCategory> al) {
		// A null list is accepted and makes getCount return 0. The list is held by reference, not
		// copied.
		mListData = al;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Adds up the categories' counts, so categories of 3 and 4 give 7 rows.
		int count = 0;
		if (null != mListData) {
			for (RecomAppCategory recomAppCategory : mListData) {
				count += recomAppCategory.getItemCount();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int categroyFirstIndex = 0;
		// A position equal to getCount passes this check, matches no category in the loop, and
		// gets null from the final return.
		if (null == mListData || position < 0 || position > getCount()) {
			return null;
		}
		for (RecomAppCategory recomAppCategory : mListData) {
			int size = recomAppCategory.getItemCount();
			// With counts 3 and 4, position 5 gives offset 5 in the first category, which is not
			// below 3. The start index then becomes 3, so the offset in the second category is 2,
			// and that category's item 2 is returned.
			int categoryIndex = position - categroyFirstIndex;
			if (categoryIndex < size) {
				return recomAppCategory.getItem(categoryIndex);
			}
			categroyFirstIndex += size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tv_app_name;
		TextView tv_app_des;
		TextView tv_download;
		ImageView iv_app_logo;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int categroyFirstIndex = 0;
		if (null == mListData || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}
		// 每个分类的第一项是分类标题
		for (RecomAppCategory recomAppCategory : mListData) {
			int size = recomAppCategory.getItemCount();
			int categoryIndex = position - categroyFirstIndex;
			if (categoryIndex == 0) {
				return TYPE_CATEGORY_ITEM;
			}
			categroyFirstIndex += size;
		}
		return TYPE_ITEM;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder vh;
		switch (type) {
		case TYPE_CATEGORY_ITEM:
			// Header rows use no holder and look up their two views on every bind. The view-type
			// split ensures convertView here is always a header layout.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recommend_app_type, null);
			}
			TextView tv_type_app = (TextView) convertView.findViewById(R.id.tv_type_app);
			ImageView iv_type_app = (ImageView) convertView.findViewById(R.id.iv_type_app);
			Integer categoryType = (Integer) getItem(position);
			// TYPE_GOOD_APP selects the first label with the good_app_recommend icon. Any other
			// category type gets the second label and the third_plaform_app icon.
			if (categoryType == RecomAppCategory.TYPE_GOOD_APP) {
				tv_type_app.setText("\u7cbe\u54c1\u5e94\u7528");
				iv_type_app.setImageResource(R.drawable.good_app_recommend);
			} else {
				tv_type_app.setText("\u7b2c\u4e09\u65b9\u5e94\u7528");
				iv_type_app.setImageResource(R.drawable.third_plaform_app);
			}
			break;
		case TYPE_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recommend_app_items, null);
				vh = new ViewHolder();
				vh.tv_download = (TextView) convertView.findViewById(R.id.tv_download_recommend_app);
				vh.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name_recommend_app);
				vh.tv_app_des = (TextView) convertView.findViewById(R.id.tv_app_des_recommend_app);
				vh.iv_app_logo = (ImageView) convertView.findViewById(R.id.iv_app_logo_recommend_app);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final RecomApp rApp = (RecomApp) getItem(position);
			// The listener is set again on every bind so that a reused row opens its current app's
			// downloadUrl.
			vh.tv_download.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GotoUtils.openWebview(context, rApp.downloadUrl,true);
				}
			});
			// The logo is loaded only when present. Otherwise any pending load is cancelled and
			// the ImageView is cleared.
			if (!Utils.isNullString(rApp.appLogo))
				ImageLoader.getInstance().displayImage(rApp.appLogo, vh.iv_app_logo);
			else {
				// Cancelling stops an earlier load for a reused view from filling in a logo once
				// the view has been cleared.
				ImageLoader.getInstance().cancelDisplayTask(vh.iv_app_logo);
				vh.iv_app_logo.setImageDrawable(null);
			}
			vh.tv_app_name.setText(rApp.appName);
			vh.tv_app_des.setText(rApp.appDes);
			break;
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView call isEnabled for each row instead of treating every row
		// as enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows are disabled, so they cannot be selected or clicked; app rows stay enabled.
		return getItemViewType(position) == TYPE_CATEGORY_ITEM ? false : true;
	}
}
