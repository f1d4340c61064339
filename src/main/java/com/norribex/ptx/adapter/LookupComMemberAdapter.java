/*
 * Binds a list of MemberInfo rows into the item_com_membera_list layout for one group, showing
 * head image, level, name, role badges, the three hua icons and an item_guanzhu button. setData
 * swaps the list and redraws, and getView reuses each row through a ViewHolder kept in the row's
 * tag. Tapping item_guanzhu goes through a visitor check and then to usrAddUserRelation or
 * popDeleteDialog. Their callbacks write the new relation back into the same MemberInfo, so later
 * rebinds show it. Tapping the row opens the member page with groupID and the current myRoleType,
 * which the caller sets through setMyRoleType.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.AttentionConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LookupComMemberAdapter extends BaseAdapter {

	/**
	 * setData stores this reference without copying it. getItem and getView index it directly, so
	 * they need setData to have run with a non-null list, while getCount reports 0 until then.
	 */
	private ArrayList<MemberInfo> mListData;
	private LayoutInflater mInflater;
	private Context context;
	private String groupID;
	/**
	 * The row click listener reads this field when the click happens, so a later setMyRoleType
	 * also reaches rows that are already bound.
	 */
	private int myRoleType;
	private User user;
	
	public LookupComMemberAdapter(Context context, String groupID){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.groupID = groupID;
		// The user is read once here, and every row's follow-button check compares against this
		// copy's NorribexID.
		this.user = MyUtils.getUser(context);
	}
	
	public int getMyRoleType() {
		return myRoleType;
	}

	public void setMyRoleType(int myRoleType) {
		this.myRoleType = myRoleType;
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
	
	//设置默认头像
	private DisplayImageOptions options = Constans.HEAD_IMAGE_OPTION;
	private boolean isDelste=false;
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		// A fresh row is inflated with a null parent, so the root's layout_* attributes from the
		// XML are not applied. All child lookups happen once here and travel with the row in its
		// tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_com_membera_list, null);
			vh = new ViewHolder();
			vh.item_iv = (CircleImageView) convertView.findViewById(R.id.com_member_item_iv);
			vh.item_name = (TextView) convertView.findViewById(R.id.com_member_item_name);
			vh.item_grade = (LevelTextAndImageView) convertView.findViewById(R.id.com_member_item_grade);
			vh.item_identity1 = (ImageView) convertView.findViewById(R.id.com_member_item_identity1);
			vh.item_identity2 = (ImageView) convertView.findViewById(R.id.com_member_item_identity2);
			vh.item_guanzhu = (ImageView) convertView.findViewById(R.id.com_member_item_guanzhu);
			vh.item_hua1 = (ImageView) convertView.findViewById(R.id.com_member_item_hua1);
			vh.item_hua2 = (ImageView) convertView.findViewById(R.id.com_member_item_hua2);
			vh.item_hua3 = (ImageView) convertView.findViewById(R.id.com_member_item_hua3);
			vh.item_hua = (LinearLayout) convertView.findViewById(R.id.com_member_item_hua);
			vh.com_member_item = (RelativeLayout) convertView.findViewById(R.id.com_member_item);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final MemberInfo info = mListData.get(position);
		
		// With an empty URL the loader shows the options' empty-URL image, replacing a recycled row's image.
		if(!"".equals(info.getHeadImg())){
			ImageLoader.getInstance().displayImage(info.getHeadImg(), vh.item_iv,
					options);
		}else{
			ImageLoader.getInstance().displayImage("", vh.item_iv, options);
		}
		// The text before the first '|' is the level: "5|x" gives 5 for both item_iv.setLevel and
		// item_grade. A non-numeric first field makes parseInt throw NumberFormatException.
		String[] Level=info.getLevelAndDesignation().split("\\|");
		vh.item_iv.setLevel(Integer.parseInt(Level[0]));
		// An empty nickname falls back to the NorribexID.
		if("".equals(info.getNickName())){
			vh.item_name.setText(info.getNorribexID());
		}else{
			vh.item_name.setText(info.getNickName());
		}
		
		vh.item_grade.setGradeText(Integer.parseInt(Level[0]), info.integralTotal);
		
		// Role 1 puts community_member_president and role 2 puts community_member_administration
		// in the first badge, with the adviser badge second when isConsultant. Any other role
		// moves the adviser badge into the first slot. Every branch sets both badges' visibility,
		// so a recycled row loses stale badges.
		int roleType = info.getRoleType();
		if(roleType==1){
			vh.item_identity1.setVisibility(View.VISIBLE);//身份以前后顺序"排"，前在前，后在后
			vh.item_identity1.setImageResource(R.drawable.community_member_president);
			if(info.isConsultant()){
				vh.item_identity2.setVisibility(View.VISIBLE);
				vh.item_identity2.setImageResource(R.drawable.community_member_adviser);
			}else{
				vh.item_identity2.setVisibility(View.GONE);
			}
		}else if(roleType==2){
			vh.item_identity1.setVisibility(View.VISIBLE);
			vh.item_identity1.setImageResource(R.drawable.community_member_administration);
			if(info.isConsultant()){
				vh.item_identity2.setVisibility(View.VISIBLE);
				vh.item_identity2.setImageResource(R.drawable.community_member_adviser);
			}else{
				vh.item_identity2.setVisibility(View.GONE);
			}
		}else{
			if(info.isConsultant()){
				vh.item_identity1.setVisibility(View.VISIBLE);
				vh.item_identity2.setVisibility(View.GONE);
				vh.item_identity1.setImageResource(R.drawable.community_member_adviser);
			}else{
				vh.item_identity1.setVisibility(View.GONE);
				vh.item_identity2.setVisibility(View.GONE);
			}
		}
		
		if(info.isLampMeritFlag()){
			vh.item_hua1.setVisibility(View.VISIBLE);
		}else{
			vh.item_hua1.setVisibility(View.GONE);
		}
		
		if(info.isMeritFlag()){
			vh.item_hua2.setVisibility(View.VISIBLE);
		}else{
			vh.item_hua2.setVisibility(View.GONE);
		}

		if(info.isGoodWorkMeritFlag()){
			vh.item_hua3.setVisibility(View.VISIBLE);
		}else{
			vh.item_hua3.setVisibility(View.GONE);
		}

		// The container shows when at least one of the three flags is set and collapses otherwise,
		// so a member with none takes no space for it.
		if((info.isGoodWorkMeritFlag()||info.isLampMeritFlag()||info.isMeritFlag())){
			vh.item_hua.setVisibility(View.VISIBLE);
		}else{
			vh.item_hua.setVisibility(View.GONE);
		}
		
        // 关注
		if(user.getNorribexID().equals(info.getNorribexID())){
			vh.item_guanzhu.setVisibility(View.GONE);
		}else{
			vh.item_guanzhu.setVisibility(View.VISIBLE);
		}
		
		// "N", "1" and "2" select the three icons. Any other value sets no image, so the view
		// keeps whatever a recycled row last showed.
		String isRelation = info.getIsRelation();
		if ("N".equals(isRelation)) {
			vh.item_guanzhu.setImageResource(R.drawable.jiaguanzhu);
		}else if("1".equals(isRelation)){
			vh.item_guanzhu.setImageResource(R.drawable.yiguanzhu);
		}else if("2".equals(isRelation)){
			vh.item_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
		}
		
		// The listeners capture this final holder, and their callbacks change its icon only while
		// the row still shows the same member.
		final ViewHolder holder = vh;
		// The callbacks' identity test, getTag() == info, checks against this exact MemberInfo
		// object, and each rebind overwrites it.
		vh.item_guanzhu.setTag(info);
		vh.item_guanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 关注、取消关注
				if(MyUtils.isVisitorLogin(context)){
					new VisitorRegistorDialog(context);
				}else{
					// Any relation other than "N", such as "1" or "2", goes to the cancel
					// confirmation instead of the add request.
					if(info.getIsRelation().equals("N")){//+
						usrAddUserRelation(info,holder);
					}else{//--
						popDeleteDialog(info, holder);
					}
				}
			}
		});
		
		vh.com_member_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// groupID and myRoleType travel with the NorribexID to the member's page.
				GotoUtils.gotoFamilyDataActivity(context, info.getNorribexID(), groupID, myRoleType);
			}
		});
		
		return convertView;
	}
	/**
	 * Sends the add request and, on callback, stores relationType as a string, so 1 becomes "1"
	 * and 2 becomes "2", matching the checks in getView. The info is updated even when the row was
	 * rebound, so the icon is right the next time that member is bound.
	 */
	private void usrAddUserRelation(final MemberInfo info,final ViewHolder vh) {
		AttentionConn.usrAddUserRelation(context, info.getNorribexID(),new AttentionConn.AddAttentionListener() {
			
			@Override
			public void addAttention(String ifIntegralFlag, int relationType) {
				if (vh.item_guanzhu.getTag() != info) {
					// The row now shows another member.
				} else if (relationType == 1) {
					vh.item_guanzhu.setImageResource(R.drawable.yiguanzhu);
				} else if (relationType == 2) {
					vh.item_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
				}
				info.setIsRelation(relationType+"");
			}
		});
	}

	/**
	 * Hands the confirmation and cancel request to MyUtils.popCancelAttentionDialog. The relation
	 * resets to "N" before the icon check, so a member whose row scrolled away shows the add icon
	 * when bound again.
	 */
	private void popDeleteDialog(final MemberInfo info, final ViewHolder vh) {
		MyUtils.popCancelAttentionDialog(context, info.getNorribexID(),
				info.getNickName(), new AttentionConn.CancelAttentionListener() {
					@Override
					public void cancelAttention() {
						info.setIsRelation("N");
						if (vh.item_guanzhu.getTag() == info) {
							vh.item_guanzhu.setImageResource(R.drawable.jiaguanzhu);
						}
					}
				});
	}

 	public boolean isDelste() {
		return isDelste;
	}

	public void setDelste(boolean isDelste) {
		this.isDelste = isDelste;
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views. The holder lives in the row's tag, while item_guanzhu's own
	 * tag carries the bound MemberInfo.
	 */
	private class ViewHolder{
		CircleImageView item_iv;
		TextView item_name;
		ImageView item_guanzhu;
		ImageView item_identity1;
		ImageView item_identity2;
		LevelTextAndImageView item_grade;
		ImageView item_hua1;
		ImageView item_hua2;
		ImageView item_hua3;
		LinearLayout item_hua;
		public RelativeLayout com_member_item;
	}
}
