/*
 * Binds MemberInfo search results into the same item_com_membera_list layout as a display-only row
 * with no click listeners and no binding for the relation button. setData replaces the list and
 * redraws, and getView reuses rows through a ViewHolder stored as the row's tag. The grade is
 * plain text here, and the head image is loaded through PicassoUtils.
 */
package com.norribex.ptx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.MemberInfo;

import java.util.ArrayList;

public class SearchGroupMemberAdapter extends BaseAdapter {

	private ArrayList<MemberInfo> mListData;
	private LayoutInflater mInflater;
	Context context;

	public SearchGroupMemberAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<MemberInfo> pData) {
		mListData = pData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;

		// The row is inflated with a null parent, so the root's layout_* XML attributes are not
		// applied; the ViewHolder caches every lookup once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_com_membera_list,
					null);
			vh = new ViewHolder();
			vh.item_iv = (CircleImageView) convertView
					.findViewById(R.id.com_member_item_iv);
			vh.item_name = (TextView) convertView
					.findViewById(R.id.com_member_item_name);
			vh.item_grade = (TextView) convertView
					.findViewById(R.id.com_member_item_grade);
			vh.item_identity1 = (ImageView) convertView
					.findViewById(R.id.com_member_item_identity1);
			vh.item_identity2 = (ImageView) convertView
					.findViewById(R.id.com_member_item_identity2);
			vh.item_hua1 = (ImageView) convertView
					.findViewById(R.id.com_member_item_hua1);
			vh.item_hua2 = (ImageView) convertView
					.findViewById(R.id.com_member_item_hua2);
			vh.item_hua3 = (ImageView) convertView
					.findViewById(R.id.com_member_item_hua3);
			vh.item_hua = (LinearLayout) convertView
					.findViewById(R.id.com_member_item_hua);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		MemberInfo info = mListData.get(position);
		// The raw head image string is passed on even when it is empty; how that case shows is up
		// to PicassoUtils.
		PicassoUtils.loadHeadImage(context, info.getHeadImg(), vh.item_iv);
		// The text before the first '|' is the level: "7|x" yields 7 for setLevel and "Lv7" in
		// item_grade. A non-numeric first field makes parseInt throw.
		String[] Level = info.getLevelAndDesignation().split("\\|");
		vh.item_iv.setLevel(Integer.parseInt(Level[0]));
		// Empty nicknames fall back to the NorribexID; a null nickname is not equal to "" and goes
		// to setText as it is.
		if ("".equals(info.getNickName())) {
			vh.item_name.setText(info.getNorribexID());
		} else {
			vh.item_name.setText(info.getNickName());
		}
		vh.item_grade.setText( "Lv" + Level[0]);

		// Role 1 shows community_member_president and role 2 shows
		// community_member_administration, each followed by the adviser badge if isConsultant.
		// Other roles show only the adviser badge in the first slot, or nothing. Each branch sets
		// both badges' visibility to clear recycled state.
		int roleType = info.getRoleType();
		if (roleType == 1) {
			vh.item_identity1.setVisibility(View.VISIBLE);// 身份以前后顺序"排"，前在前，后在后
			vh.item_identity1
					.setImageResource(R.drawable.community_member_president);
			if (info.isConsultant()) {
				vh.item_identity2.setVisibility(View.VISIBLE);
				vh.item_identity2
						.setImageResource(R.drawable.community_member_adviser);
			} else {
				vh.item_identity2.setVisibility(View.GONE);
			}
		} else if (roleType == 2) {
			vh.item_identity1.setVisibility(View.VISIBLE);
			vh.item_identity1
					.setImageResource(R.drawable.community_member_administration);
			if (info.isConsultant()) {
				vh.item_identity2.setVisibility(View.VISIBLE);
				vh.item_identity2
						.setImageResource(R.drawable.community_member_adviser);
			} else {
				vh.item_identity2.setVisibility(View.GONE);
			}
		} else {
			if (info.isConsultant()) {
				vh.item_identity1.setVisibility(View.VISIBLE);
				vh.item_identity2.setVisibility(View.GONE);
				vh.item_identity1
						.setImageResource(R.drawable.community_member_adviser);
			} else {
				vh.item_identity1.setVisibility(View.GONE);
				vh.item_identity2.setVisibility(View.GONE);
			}
		}

		if (info.isLampMeritFlag()) {
			vh.item_hua1.setVisibility(View.VISIBLE);
		} else {
			vh.item_hua1.setVisibility(View.GONE);
		}

		if (info.isMeritFlag()) {
			vh.item_hua2.setVisibility(View.VISIBLE);
		} else {
			vh.item_hua2.setVisibility(View.GONE);
		}

		if (info.isGoodWorkMeritFlag()) {
			vh.item_hua3.setVisibility(View.VISIBLE);
		} else {
			vh.item_hua3.setVisibility(View.GONE);
		}

		// The item_hua container is shown only if at least one of the three flags above is set, so
		// a row with none collapses it.
		if ((info.isGoodWorkMeritFlag() || info.isLampMeritFlag() || info
				.isMeritFlag())) {
			vh.item_hua.setVisibility(View.VISIBLE);
		} else {
			vh.item_hua.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds the child views found once at inflation; item_grade is typed as TextView here.
	 */
	private class ViewHolder {
		CircleImageView item_iv;
		TextView item_name;
		ImageView item_identity1;
		ImageView item_identity2;
		TextView item_grade;
		ImageView item_hua1;
		ImageView item_hua2;
		ImageView item_hua3;
		LinearLayout item_hua;
	}
}
