/*
 * Flattens a list of GroupMemberCategory into the rows of one list: each category takes
 * getItemCount rows, the first being a header with its label and the rest member rows. getItem and
 * getItemViewType both map a flat position to a category by adding up category sizes from the
 * start. Member rows show the avatar, name, level, role and consultant badges, merit icons, a
 * light count and a follow button. Follow and unfollow go through AttentionConn and MyUtils and
 * write the new relation back into the MemberInfo. In delete mode, removable members get a remove
 * button that hands the member and its flat position to the RemoveMemberListener.
 */
package com.norribex.ptx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.MeritsMemberActivity;
import com.norribex.buddhaheart.connection.AttentionConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.heart.activity.havelucky.ExplainCommunityActivity;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.GroupMemberCategory;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.im.inteface.RemoveMemberListener;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.view.LightView;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class CommunityMemberAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	
	private Context context;
	/**
	 * 3 replaces the follow button with the member's last date; other values show the follow
	 * state. The setter does not refresh the list.
	 */
	private int dataType = 0;
	
	/**
	 * Not used for drawing; it is passed on when a member row opens the member's detail screen.
	 */
	private int myRoleType;
	
	private boolean isDelete = false;
	
	/**
	 * Read once in the constructor; each member row compares it with the member to hide the follow
	 * button on the user's own row.
	 */
	private User user;
	
	private String groupID;
	
	private RemoveMemberListener removeMemberListener;

	public void setMyRoleType(int myRoleType) {
		this.myRoleType = myRoleType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public CommunityMemberAdapter(Context context, String groupID) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.groupID = groupID;
		user = MyUtils.getUser(context);
	}

	private ArrayList<GroupMemberCategory> mListData;

	public static final int TYPE_CATEGORY_ITEM = 0;
	public static final int TYPE_ITEM = 1;

	public void setData(ArrayList<GroupMemberCategory> pData) {
		mListData = pData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Header rows are counted because a category's header is its item 0; e.g. categories of
		// sizes 3 and 5 give 8 rows.
		int count = 0;
		if (mListData != null) {
			for (GroupMemberCategory category : mListData) {
				count += category.getItemCount();
			}
			return count;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (mListData == null || position < 0 || position > getCount()) {
			return null;
		}
		// Walks the categories, subtracting each start offset; e.g. with sizes 3 and 5, position 4
		// misses the first category (4 ≥ 3), the offset becomes 3, and the second category's item
		// 1 is returned.
		int categroyFirstIndex = 0;

		for (GroupMemberCategory category : mListData) {
			int size = category.getItemCount();
			int categoryIndex = position - categroyFirstIndex;
			if (categoryIndex < size) {
				return category.getItem(categoryIndex);
			}
			categroyFirstIndex += size;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemViewType = getItemViewType(position);
		switch (itemViewType) {
		case TYPE_CATEGORY_ITEM:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.com_member_categroy,
						null);
			}
			TextView item_identification = (TextView) convertView
					.findViewById(R.id.com_member_item_identification);
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_manager_explain_com_member_item);
			// The cast relies on a category's item 0, its header, being a String label.
			String itemValue = (String) getItem(position);
			item_identification.setText(itemValue);
			// Only the very first header gets the explain icon and its click.
			if(position==0){
				iv.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ExplainCommunityActivity.class);
						intent.putExtra("isExplain", 2);
						context.startActivity(intent);
					}
				});
			}else{
				iv.setVisibility(View.GONE);
				// The listener is cleared because a recycled view may come from the first header
				// and still hold its click.
				convertView.setOnClickListener(null);
			}
			
			break;
		case TYPE_ITEM:
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_com_membera_list,
						null);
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
				vh.item_delete = (LinearLayout) convertView.findViewById(R.id.com_member_item_delete);
				vh.item_hua = (LinearLayout) convertView.findViewById(R.id.com_member_item_hua);
				vh.com_member_item = (RelativeLayout) convertView.findViewById(R.id.com_member_item);
				vh.item_data = (TextView)convertView.findViewById(R.id.com_member_item_data);
				vh.lightview = (LightView)convertView.findViewById(R.id.lightview_member_item);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			// For a member row, the item is cast to MemberInfo.
			final MemberInfo info = (MemberInfo)getItem(position);
			// Records which member this holder currently shows, so the asynchronous follow
			// callback can tell if the row has been reused.
			vh.boundInfo = info;
			
			if(dataType == 3){
				vh.item_data.setVisibility(View.VISIBLE);
				vh.item_guanzhu.setVisibility(View.GONE);
				vh.item_data.setText(info.getLastDate());
			} else {
				vh.item_data.setVisibility(View.GONE);
				vh.item_guanzhu.setVisibility(View.VISIBLE);
				
				String isRelation = info.getIsRelation();
				// These codes are the ones the follow callbacks write back: the callback's
				// relationType as a string on follow, or "N" on cancel.
				if ("N".equals(isRelation)) {
					vh.item_guanzhu.setImageResource(R.drawable.jiaguanzhu);
				} else if ("1".equals(isRelation)) {
					vh.item_guanzhu.setImageResource(R.drawable.yiguanzhu);
				} else if ("2".equals(isRelation)) {
					vh.item_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
				}
				
			}
			
			PicassoUtils.loadHeadImage(context, info.getHeadImg(), vh.item_iv);
			vh.item_iv.setLevel(info.getUserLevel());
			vh.item_name.setText(info.getNickName());
			vh.item_grade.setGradeText(info.getUserLevel(), info.integralTotal);
			
			int roleType = info.getRoleType();
			// President and administrator badges take slot 1 and move a consultant badge to slot
			// 2; other members show a consultant badge in slot 1.
			if(roleType == 1){
				vh.item_identity1.setVisibility(View.VISIBLE);
				vh.item_identity1.setImageResource(R.drawable.community_member_president);
				if(info.isConsultant()){
					vh.item_identity2.setVisibility(View.VISIBLE);
					vh.item_identity2.setImageResource(R.drawable.community_member_adviser);
				} else {
					vh.item_identity2.setVisibility(View.GONE);
				}
			} else if(roleType == 2){
				vh.item_identity1.setVisibility(View.VISIBLE);
				vh.item_identity1.setImageResource(R.drawable.community_member_administration);
				if(info.isConsultant()){
					vh.item_identity2.setVisibility(View.VISIBLE);
					vh.item_identity2.setImageResource(R.drawable.community_member_adviser);
				} else {
					vh.item_identity2.setVisibility(View.GONE);
				}
			} else {
				if(info.isConsultant()){
					vh.item_identity1.setVisibility(View.VISIBLE);
					vh.item_identity2.setVisibility(View.GONE);
					vh.item_identity1.setImageResource(R.drawable.community_member_adviser);
				} else {
					vh.item_identity1.setVisibility(View.GONE);
					vh.item_identity2.setVisibility(View.GONE);
				}
			}
			
			if(info.isLampMeritFlag()){
				vh.item_hua1.setVisibility(View.VISIBLE);
			} else {
				vh.item_hua1.setVisibility(View.GONE);
			}
			
			if(info.isMeritFlag()){
				vh.item_hua2.setVisibility(View.VISIBLE);
			} else {
				vh.item_hua2.setVisibility(View.GONE);
			}
			
			if(info.isGoodWorkMeritFlag()){
				vh.item_hua3.setVisibility(View.VISIBLE);
			} else {
				vh.item_hua3.setVisibility(View.GONE);
			}
			
			// The merit icon container is hidden when none of the three flags is set, so it cannot
			// be tapped.
			if(info.isGoodWorkMeritFlag() || info.isLampMeritFlag() || info.isMeritFlag()){
				vh.item_hua.setVisibility(View.VISIBLE);
			} else {
				vh.item_hua.setVisibility(View.GONE);
			}
			
			// This runs after the relation block so it decides last: the follow button is hidden
			// on the signed-in user's own row and for dataType 3. It requires the stored user's
			// NorribexID to be non-null.
			if(user.getNorribexID().equals(info.getNorribexID()) || dataType == 3){
				vh.item_guanzhu.setVisibility(View.GONE);
			} else {
				vh.item_guanzhu.setVisibility(View.VISIBLE);
			}
			
			// A light count of zero or less hides the light view.
			if(info.lightNum > 0){
				vh.lightview.setVisibility(View.VISIBLE);
				vh.lightview.setLightNum(info.lightNum);
			} else {
				vh.lightview.setVisibility(View.GONE);
			}
			
			// A final copy lets the click listener below pass the holder to the follow methods.
			final ViewHolder holder = vh;
			
			vh.item_hua.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MeritsMemberActivity.class);
					context.startActivity(intent);
				}
			});
			
			vh.item_guanzhu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(MyUtils.isVisitorLogin(context)){
						new VisitorRegistorDialog(context);
					} else {
						// "N" starts a follow; any other value opens the cancel dialog.
						// getIsRelation must be non-null here.
						if(info.getIsRelation().equals("N")){
							usrAddUserRelation(info,holder);
						} else {
							popDeleteDialog(info, holder);
						}
					}
				}
			});
			
			// The remove button shows only in delete mode, and only for roleType 9 members who are
			// not consultants.
			if (isDelete()) {
				if(info.getRoleType()==9){
					if( info.isConsultant() ){
						vh.item_delete.setVisibility(View.GONE);
					}else{
						vh.item_delete.setVisibility(View.VISIBLE);
					}
				}else{
					vh.item_delete.setVisibility(View.GONE);
				}
			} else {
				vh.item_delete.setVisibility(View.GONE);
			}
			// This is the flat position, header rows included, that the remove listener receives.
			final int index = position;
			
			vh.item_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (removeMemberListener != null) {
						removeMemberListener.removeMember(info, index);
					}
				}
			});
			
			vh.com_member_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GotoUtils.gotoFamilyDataActivity(context, info.getNorribexID(), groupID, myRoleType);
				}
			});
			
			break;
		}
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null list or an out-of-range position counts as a member row.
		if (mListData == null || position < 0 || position > getCount()) {
			return TYPE_ITEM;
		}
		int categroyFirstIndex = 0;

		// A position is a header when it equals a category's start offset; e.g. with sizes 3 and
		// 5, the headers are at 0 and 3.
		for (GroupMemberCategory category : mListData) {
			int size = category.getItemCount();
			int categoryIndex = position - categroyFirstIndex;
			if (categoryIndex == 0) {
				return TYPE_CATEGORY_ITEM;
			}
			categroyFirstIndex += size;
		}
		return TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		if (getItemViewType(position) == TYPE_CATEGORY_ITEM) {
			return false;
		}
		return true;
	}
	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType can return, so each recycled view only comes
		// back for its own row type.
		return 2;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	private class ViewHolder{
		CircleImageView item_iv;
		TextView item_name;
		LevelTextAndImageView item_grade;
		ImageView item_identity1,item_identity2,item_guanzhu,item_hua1,item_hua2,item_hua3;
		LinearLayout item_delete, item_hua;
		RelativeLayout com_member_item;
		TextView item_data;
		LightView lightview;
		MemberInfo boundInfo;
	}
	
	
	/**
	 * Asks the server to follow the member. On the callback, the row image changes only if the
	 * holder still shows this member, but the new relation is stored in the MemberInfo either way.
	 */
	private void usrAddUserRelation(final MemberInfo info,final ViewHolder vh){
		
		AttentionConn.usrAddUserRelation(context, info.getNorribexID(), new AttentionConn.AddAttentionListener() {
			
			@Override
			public void addAttention(String ifIntegralFlag,int relationType) {
				
				if (vh.boundInfo != info) {
					// The row now shows another member; the next bind picks up the stored relation.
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
	 * Opens the cancel-follow dialog for this member. On confirmation, it resets the stored
	 * relation to "N" and sets the holder's button back to the follow image.
	 */
	private void popDeleteDialog(final MemberInfo info,final ViewHolder vh){
		
		MyUtils.popCancelAttentionDialog(context, info.getNorribexID(), info.getNickName(), new AttentionConn.CancelAttentionListener() {
			
			@Override
			public void cancelAttention() {
				info.setIsRelation("N");
				vh.item_guanzhu.setImageResource(R.drawable.jiaguanzhu);
			}
		});
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		// Unlike setDataType and setMyRoleType, this redraws at once, so the remove buttons appear
		// or disappear immediately.
		this.isDelete = isDelete;
		notifyDataSetChanged();
	}
	public void setRemoveMemberListener(
			RemoveMemberListener removeMemberListener) {
		this.removeMemberListener = removeMemberListener;
	}

}
