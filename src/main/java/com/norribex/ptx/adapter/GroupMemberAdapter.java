/*
 * Flattens a list of GroupMemberCategory groups into one list. Each group's first entry is a
 * non-clickable header row showing a title string, and its remaining entries are member rows built
 * from MemberInfo. Every position lookup walks the categories from the start, adding up
 * getItemCount to find the category and the offset within it. getCount, getItem and
 * getItemViewType therefore agree only while each category's count includes its header. Member
 * rows show an avatar, level, role badges, merit icons, and a marker on the signed-in user's row;
 * that user is read once in the constructor.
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

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupMemberCategory;
import com.norribex.ptx.entiy.MemberInfo;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater mInflater;
	private ArrayList<GroupMemberCategory> mListData;
	/**
	 * Read once at construction, so a later change of signed-in user is not seen by this adapter.
	 */
	private User user;
	// 子项类型
	public static final int TYPE_CATEGORY_ITEM = 0;
	/**
	 * getItemViewType returns these values, and they must stay within 0 to getViewTypeCount()
	 * minus 1, because ListView uses them to pick its pools of recycled views.
	 */
	public static final int TYPE_ITEM = 1;

	public GroupMemberAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Member rows compare this user's norribexID to mark the viewer's own row.
		user = UserManager.getUserManager().getUser();
		// Falls back to the user stored through Utils when the in-memory manager has none.
		if (user == null) {
			user = Utils.getUser(context);
		}
	}

	public void setData(ArrayList<GroupMemberCategory> pData) {
		this.mListData = pData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Total rows including one header per category. For example, categories with counts 3 and
		// 4 give 7.
		int count = 0;
		if (mListData == null) {
			return 0;
		}
		for (GroupMemberCategory cat : mListData) {
			count += cat.getItemCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// A position equal to getCount passes this check but matches no category, so the loop
		// finishes and null is returned.
		if (mListData == null || position < 0 || position > getCount()) {
			return null;
		}
		// Walks the categories while tracking the flat index of each one's first row. With counts
		// 3 and 4, position 5 gives offset 5 in the first category, which is not below 3, so the
		// start moves to 3. Offset 2 in the second category then returns its third entry. Position
		// 3 gives offset 0 there, which is the header title.
		int categroyFirstIndex = 0;
		for (GroupMemberCategory cat : mListData) {
			int size = cat.getItemCount();
			// 在当前category中的位置
			int categoryIndex = position - categroyFirstIndex;
			if (categoryIndex < size) {
				return cat.getItem(categoryIndex);
			}
			categroyFirstIndex += size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getItemViewType(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}
		int categroyFirstIndex = 0;

		for (GroupMemberCategory cat : mListData) {
			int size = cat.getItemCount();
			// 在当前category中的位置
			int categoryIndex = position - categroyFirstIndex;
			// Only an offset of exactly 0 marks a header. Positions inside earlier categories give
			// negative offsets in later iterations and fall through to TYPE_ITEM. With counts 3
			// and 4, positions 0 and 3 are headers and the rest are members.
			if (categoryIndex == 0) {
				return TYPE_CATEGORY_ITEM;
			}
			categroyFirstIndex += size;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Two pools mean a header view is never passed to a member row as convertView, which keeps
		// the ViewHolder cast valid.
		return 2;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		int type = getItemViewType(position);
		switch (type) {
		// Header rows keep no holder, so the title TextView is looked up on every bind. The
		// category's entry 0 is cast to String.
		case TYPE_CATEGORY_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.com_member_categroy,
						null);
			}
			TextView item_identification = (TextView) convertView
					.findViewById(R.id.com_member_item_identification);
			String itemValue = (String) getItem(position);
			item_identification.setText(itemValue);
			break;
		case TYPE_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_com_membera_list,
						null);
				// 加载具体布局
				viewHolder = new ViewHolder();
				viewHolder.item_iv = (CircleImageView) convertView
						.findViewById(R.id.com_member_item_iv);
				viewHolder.item_name = (TextView) convertView
						.findViewById(R.id.com_member_item_name);
				viewHolder.item_grade = (TextView) convertView
						.findViewById(R.id.com_member_item_grade);
				viewHolder.item_identity1 = (ImageView) convertView
						.findViewById(R.id.com_member_item_identity1);
				viewHolder.item_identity2 = (ImageView) convertView
						.findViewById(R.id.com_member_item_identity2);
				viewHolder.item_guanzhu = (ImageView) convertView
						.findViewById(R.id.com_member_item_guanzhu);
				viewHolder.item_hua1 = (ImageView) convertView
						.findViewById(R.id.com_member_item_hua1);
				viewHolder.item_hua2 = (ImageView) convertView
						.findViewById(R.id.com_member_item_hua2);
				viewHolder.item_hua3 = (ImageView) convertView
						.findViewById(R.id.com_member_item_hua3);
				viewHolder.item_hua = (LinearLayout) convertView
						.findViewById(R.id.com_member_item_hua);
				viewHolder.item_data = (TextView) convertView
						.findViewById(R.id.com_member_item_data);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 获取数据
			MemberInfo info = (MemberInfo) getItem(position);
			PicassoUtils.loadHeadImage(context, info.getHeadImg(),
					viewHolder.item_iv);
			// The level is shown twice: on the avatar through setLevel and as Lv text below.
			viewHolder.item_iv
					.setLevel(info.getUserLevel());
			String nickName = info.getNickName();
			// Only an empty nickname falls back to norribexID. A null nickname goes through the else
			// branch.
			if ("".equals(nickName)) {
				viewHolder.item_name.setText(info.getNorribexID());
			} else {
				viewHolder.item_name.setText(info.getNickName());
			}
			viewHolder.item_grade.setText("Lv" + info.getUserLevel());

			// Roles 1 and 2 put their role badge in the first slot and a consultant badge, if any,
			// in the second. Any other role shows only the consultant badge, in the first slot,
			// and hides the second.
			int roleType = info.getRoleType();
			if (roleType == 1) {// 主席
				viewHolder.item_identity1.setVisibility(View.VISIBLE);
				viewHolder.item_identity1.setImageResource(R.drawable.community_member_president);
				if (info.isConsultant()) {
					viewHolder.item_identity2.setVisibility(View.VISIBLE);
					viewHolder.item_identity2.setImageResource(R.drawable.community_member_adviser);
				} else {
					viewHolder.item_identity2.setVisibility(View.GONE);
				}
			} else if (roleType == 2) {// 管理者
				viewHolder.item_identity1.setVisibility(View.VISIBLE);
				viewHolder.item_identity1.setImageResource(R.drawable.community_member_administration);
				if (info.isConsultant()) {
					viewHolder.item_identity2.setVisibility(View.VISIBLE);
					viewHolder.item_identity2.setImageResource(R.drawable.community_member_adviser);
				} else {
					viewHolder.item_identity2.setVisibility(View.GONE);
				}
			} else {
				if (info.isConsultant()) {
					viewHolder.item_identity1.setVisibility(View.VISIBLE);
					viewHolder.item_identity2.setVisibility(View.GONE);
					viewHolder.item_identity1.setImageResource(R.drawable.community_member_adviser);
				} else {
					viewHolder.item_identity1.setVisibility(View.GONE);
					viewHolder.item_identity2.setVisibility(View.GONE);
				}

			}

			if (info.isLampMeritFlag()) {
				viewHolder.item_hua1.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_hua1.setVisibility(View.GONE);
			}

			if (info.isMeritFlag()) {
				viewHolder.item_hua2.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_hua2.setVisibility(View.GONE);
			}

			if (info.isGoodWorkMeritFlag()) {
				viewHolder.item_hua3.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_hua3.setVisibility(View.GONE);
			}
			// The container for the three merit icons is hidden only when all three flags are
			// false, so rows without any merit take no space for it.
			if (info.isGoodWorkMeritFlag() || info.isLampMeritFlag()
					|| info.isMeritFlag()) {
				viewHolder.item_hua.setVisibility(View.VISIBLE);
			} else {
				viewHolder.item_hua.setVisibility(View.GONE);
			}

			// The follow icon is hidden on every member row.
			viewHolder.item_guanzhu.setVisibility(View.GONE);

			String norribexID = user.getNorribexID();
			// norribexID is the receiver, so the comparison tolerates a null member ID.
			if (norribexID.equals(info.getNorribexID())) {
				viewHolder.item_data.setVisibility(View.VISIBLE);
				viewHolder.item_data.setText("我");
			} else {
				viewHolder.item_data.setVisibility(View.GONE);
			}

			break;
		}
		return convertView;
	}

	/**
	 * Returning false makes ListView ask isEnabled for each position. That disables header rows,
	 * so they cannot be clicked or selected.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_CATEGORY_ITEM;
	}

	/**
	 * Cached child views of a member row, stored as its tag; header rows do not use it.
	 */
	private class ViewHolder {
		CircleImageView item_iv;
		TextView item_name;
		TextView item_grade;
		ImageView item_identity1;
		ImageView item_identity2;
		ImageView item_guanzhu;
		ImageView item_hua1;
		ImageView item_hua2;
		ImageView item_hua3;
		LinearLayout item_hua;
		TextView item_data;
	}
}
