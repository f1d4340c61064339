/*
 * Supplies rows for a list of blocked members: setData swaps in a shallow copy of the caller's
 * list and refreshes, and getView fills a recycled row with each member's avatar, nickname, level
 * and sex/age/address line. Tapping a row's remove area hands that member to the RemoveListener
 * set through setOnRemoveListener. The adapter never edits its own list, so a removed member stays
 * shown until the caller passes a new list to setData.
 */
package com.norribex.ptx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.MemberInfo;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class BlackListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MemberInfo> al;
	private RemoveListener onRemoveListener;

	public BlackListAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(ArrayList<MemberInfo> al) {
		if (al != null) {
			// A null argument is ignored and the previous rows stay; because of the clone, later
			// edits to the caller's list show only after another setData call.
			this.al = (ArrayList<MemberInfo>) al.clone();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// The list is null until the first non-null setData, so the count is 0 until then.
		return al == null ? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the ID, so IDs are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Views are looked up only when a row is first inflated; reused rows get them back from
		// the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.black_list_item, null);
			vh.iv = (CircleImageView) convertView.findViewById(R.id.iv_black_list);
			vh.tv_nickname = (TextView) convertView.findViewById(R.id.tv_nickname_black_list);
			vh.level = (LevelTextAndImageView) convertView.findViewById(R.id.level_black_list);
			vh.tv_sex_age_address = (TextView) convertView.findViewById(R.id.tv_sex_age_address_black_list);
			vh.ll_remove = (LinearLayout) convertView.findViewById(R.id.ll_remove_black_list);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}

		final MemberInfo memberInfo = al.get(position);
		String sexAgeAddress = memberInfo.getSexAgeAddress();
		// Cleared as well as hidden so a recycled row cannot keep an earlier member's address.
		if (StringUtils.isNull(sexAgeAddress)) {
			vh.tv_sex_age_address.setVisibility(View.GONE);
			vh.tv_sex_age_address.setText("");
		}
		else {
			vh.tv_sex_age_address.setVisibility(View.VISIBLE);
			vh.tv_sex_age_address.setText(sexAgeAddress);
		}
		
		String nickName = memberInfo.getNickName();
		vh.tv_nickname.setText(nickName);

		vh.level.setGradeText(memberInfo.getUserLevel(), memberInfo.integralTotal);
		
		PicassoUtils.loadHeadImage(mContext, memberInfo.getHeadImg(), vh.iv);
		// A new listener is attached on every bind so a reused row's remove area always acts on
		// the member it now shows.
		vh.ll_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener registered the tap is ignored.
				if(onRemoveListener != null){
					onRemoveListener.removeToBlack(memberInfo);
				}
			}
		});
		
		return convertView;
	}

	public void setOnRemoveListener(RemoveListener onRemoveListener) {
		this.onRemoveListener = onRemoveListener;
	}

	class ViewHolder {
		CircleImageView iv;
		TextView tv_nickname;
		TextView tv_sex_age_address;
		LevelTextAndImageView level;
		LinearLayout ll_remove;
	}
	
	public interface RemoveListener{
		public void removeToBlack(MemberInfo memberInfo);
	}
}
