/*
 * Lists fellow users with nickname, level, avatar, sex, age and place, plus a follow button whose
 * icon reflects the relation type. Tapping the button either adds a follow through AttentionConn
 * or opens a cancel dialog. On success the entry's relation type and the row icon are updated, and
 * OnAttentionListener is told so the host can adjust follower counts. Visitors are sent to a
 * registration dialog instead. The logged-in user is read once, when the adapter is created, and
 * is used to hide the button on the user's own row.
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

import com.norribex.buddhaheart.connection.AttentionConn;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;

public class HeShanYouluAdapter extends BaseAdapter {
	private ArrayList<HeShanYouLuInfo> lists;
	private Context context;
	// 关注监听
	private OnAttentionListener onAttentionListener;
	private User user;

	public HeShanYouluAdapter(Context context) {
		this.context = context;
		// Read once here. A different login afterwards is not seen by this adapter until a new one
		// is created.
		this.user = MyUtils.getUser(context);
	}

	public void setList(ArrayList<HeShanYouLuInfo> list) {
		// A shallow copy: the adapter's own list is separate, but the info objects are shared, so
		// relation changes made below are visible to the caller.
		this.lists = (ArrayList<HeShanYouLuInfo>) list.clone();
		notifyDataSetChanged();
	}

	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView he_shanyoulu_title;
		public LevelTextAndImageView he_shanyoulu_grade;
		public TextView tv_sex_age_address;
		public CircleImageView iv_he_shanyoulu; // 头像
		public ImageView attention; // 关注
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.he_shanyoulu_item, null);
			vh = new ViewHolder();
			vh.he_shanyoulu_title = (TextView) convertView
					.findViewById(R.id.he_shanyoulu_title);
			vh.he_shanyoulu_grade = (LevelTextAndImageView) convertView
					.findViewById(R.id.he_shanyoulu_grade);
			vh.tv_sex_age_address = (TextView) convertView
					.findViewById(R.id.tv_sex_age_address_heshanyou_items);
			vh.iv_he_shanyoulu = (CircleImageView) convertView
					.findViewById(R.id.iv_he_shanyoulu);
			vh.attention = (ImageView) convertView
					.findViewById(R.id.he_shanyoulu_guanzhu);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final HeShanYouLuInfo info = lists.get(position);

		// 性别、年龄、居住地
		String sexAgeAddress = info.getSexAgeAddress();
		if (StringUtils.isNull(sexAgeAddress)) {
			vh.tv_sex_age_address.setVisibility(View.GONE);
			vh.tv_sex_age_address.setText("");
		} else {
			vh.tv_sex_age_address.setVisibility(View.VISIBLE);
			vh.tv_sex_age_address.setText(sexAgeAddress);
		}

		// 昵称
		if ("".equals(info.getName().trim())) {
			vh.he_shanyoulu_title.setText(info.getNorribexID());
		} else {
			vh.he_shanyoulu_title.setText(info.getName());
		}

		// 等级
		vh.he_shanyoulu_grade.setGradeText(info.getGrade(),
				info.getIntegralTotal());
		vh.iv_he_shanyoulu.setLevel(info.getGrade());

		// 头像
		PicassoUtils.loadHeadImage(context, info.getImage(),
				vh.iv_he_shanyoulu);

		// 本人不会添加关注
		final String relationType = info.getRelationType(); // 0、加关注 1、已关注 2、互相关注
		// The button is hidden on the logged-in user's own row. Other rows get an icon for the
		// relation types 0, 1 and 2 only.
		if (info.getNorribexID().equals(user.getNorribexID())) {
			vh.attention.setVisibility(View.GONE);
		} else {
			vh.attention.setVisibility(View.VISIBLE);
			if ("0".equals(relationType)) {
				vh.attention.setImageResource(R.drawable.jiaguanzhu);
			} else if ("1".equals(relationType)) {
				vh.attention.setImageResource(R.drawable.yiguanzhu);
			} else if ("2".equals(relationType)) {
				vh.attention.setImageResource(R.drawable.huxiangguanzhu);
			}
		}

		final ViewHolder holder = vh;
		// The tag records which entry this row currently shows; the async callback compares it to
		// decide whether the row still belongs to that entry.
		holder.attention.setTag(info);
		final int index = position;
		holder.attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Visitor accounts cannot follow; they only get the registration dialog.
				if (MyUtils.isVisitorLogin(context)) {
					new VisitorRegistorDialog(context);
				} else {
					// Reads the relation type at click time rather than the captured relationType,
					// so a change made by an earlier tap on this row is respected.
					if ("0".equals(info.getRelationType())) { // 添加关注
						usrAddUserRelation(info, holder, index);
					} else { // 取消关注
						popDeleteDialog(info, holder, index);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * 添加关注
	 */
	private void usrAddUserRelation(final HeShanYouLuInfo info, final ViewHolder vh, final int position) {
		// The server's reply gives the new relation type: 1 means followed and 2 means mutual.
		AttentionConn.usrAddUserRelation(context, info.getNorribexID(),
				new AttentionConn.AddAttentionListener() {
					@Override
					public void addAttention(String ifIntegralFlag, int relationType) {
						// The row may have been recycled for another entry while the request ran,
						// so the icon changes only if the tag is still this info object.
						if (vh.attention.getTag() == info && relationType == 1) { // 已关注
							vh.attention.setImageResource(R.drawable.yiguanzhu);
						} else if (vh.attention.getTag() == info && relationType == 2) { // 互相关注
							vh.attention.setImageResource(R.drawable.huxiangguanzhu);
						}
						// Stored as a string so later binds and clicks compare it with "0", "1"
						// and "2".
						info.setRelationType(relationType + ""); // 更改状态
						if (onAttentionListener != null) {
							// 设置关注人数
							onAttentionListener.addSuccess(info,position);
						}
					}
				});
	}

	/**
	 * 弹出取消关注
	 */
	private void popDeleteDialog(final HeShanYouLuInfo info, final ViewHolder vh, final int position) {
		// Runs only after the user confirms in the dialog. On success the entry goes back to "0",
		// the follow state.
		MyUtils.popCancelAttentionDialog(context, info.getNorribexID(),
				info.getName(), new AttentionConn.CancelAttentionListener() {
					@Override
					public void cancelAttention() { // 成功取消关注
						info.setRelationType("0"); // 改变状态
						vh.attention.setImageResource(R.drawable.jiaguanzhu);
						if (onAttentionListener != null) {
							// 设置关注人数
							onAttentionListener.cancelSuccess(info,position);
						}
					}
				});
	}
	
	/**
	 * Both callbacks pass the changed entry and its row position so the host can update counts or
	 * other views.
	 */
	public interface OnAttentionListener {
		public void addSuccess(HeShanYouLuInfo info, int position);
		public void cancelSuccess(HeShanYouLuInfo info, int position);
	}
	
	public void setOnAttentionListener(OnAttentionListener onAttentionListener) {
		this.onAttentionListener = onAttentionListener;
	}
}
