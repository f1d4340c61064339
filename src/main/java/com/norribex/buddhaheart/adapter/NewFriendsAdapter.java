/*
 * Lists friends with avatar, level, name, sex/age/address and a follow icon, and lets each row
 * follow, unfollow or open a chat. A click on the follow icon acts on the row's relationType
 * string. "1" sends a follow request through AttentionConn, and any other value opens the cancel
 * dialog. Both callbacks write the new relationType back into the info object and update the
 * holder's icon, so the next click and the next bind see the changed state.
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
import com.norribex.buddhaheart.utils.PicassoUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;

@SuppressLint("DefaultLocale") 
public class NewFriendsAdapter extends BaseAdapter {
	private ArrayList<HeShanYouLuInfo> list;
	private Context context;
	public NewFriendsAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<HeShanYouLuInfo> list){
		// Null is ignored with no refresh. The copy is shallow, so changes such as setRelationType
		// land on info objects shared with the caller's list.
		if(list!=null){
			this.list = (ArrayList) list.clone();
			notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// info and viewHolder are final because the click listeners and callbacks below capture
		// them.
		final HeShanYouLuInfo info = list.get(position);
		final ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.new_list_item, null);
			viewHolder.iv_shanyou = (CircleImageView) view.findViewById(R.id.iv_shanyou);
			viewHolder.title = (TextView) view.findViewById(R.id.shanyou_title);
			viewHolder.grade = (LevelTextAndImageView) view.findViewById(R.id.shanyou_grade);
			viewHolder.tv_sex_age_address = (TextView) view.findViewById(R.id.tv_sex_age_address_myfriends_items);
			viewHolder.my_guanzhu = (ImageView) view.findViewById(R.id.my_guanzhu);
			viewHolder.iv_send_message = (ImageView) view.findViewById(R.id.iv_send_message_shanyou);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// A name that is blank after trimming falls back to the norribexID.
		if("".equals(info.getName().trim())){
			viewHolder.title.setText(info.getNorribexID());
		}else{
			viewHolder.title.setText(info.getName());
		}
		
		String sexAgeAddress = info.getSexAgeAddress();
		// An empty value hides the line and also clears its text, so a recycled row keeps no
		// earlier address.
		if(StringUtils.isNull(sexAgeAddress)){
			viewHolder.tv_sex_age_address.setVisibility(View.GONE);
			viewHolder.tv_sex_age_address.setText("");
		}else{
			viewHolder.tv_sex_age_address.setVisibility(View.VISIBLE);
			viewHolder.tv_sex_age_address.setText(sexAgeAddress);
		}
		
		// One grade drives both the avatar's level and the grade label; the label also shows the
		// integral total.
		viewHolder.iv_shanyou.setLevel(info.getGrade());
		PicassoUtils.loadHeadImage(context, info.getImage(), viewHolder.iv_shanyou);

		viewHolder.grade.setGradeText(info.getGrade(), info.getIntegralTotal());

		// "1" shows the add-follow icon and "2" shows the mutual-follow icon.
		if(info.getRelationType().equals("1")){
			viewHolder.my_guanzhu.setImageResource(R.drawable.jiaguanzhu);
		}else if(info.getRelationType().equals("2")){
			viewHolder.my_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
		}
		viewHolder.my_guanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// relationType is read at click time, not bind time, so a value written by an
				// earlier callback decides what this click does.
				if(info.getRelationType().equals("1")){
					usrAddUserRelation(info,viewHolder);
				}else{
					popDeleteDialog(info,viewHolder);
				}
			}
		});
		
		viewHolder.iv_send_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String norribexID = info.getNorribexID();
				String name = info.getName();
				// The conversation title falls back to the norribexID when there is no name.
				if(StringUtils.isNull(name))
					name = norribexID;
				RongIMUtils.onStartConversation(context, norribexID, name);
			}
		});
		
		
		return view;
	}

	class ViewHolder {
		public LevelTextAndImageView grade;
		public ImageView iv_grade;
		public CircleImageView iv_shanyou;
		public TextView title;
		TextView tv_sex_age_address;
		public ImageView my_guanzhu;
		public ImageView iv_send_message;
	}
	
	private void usrAddUserRelation(final HeShanYouLuInfo info,final ViewHolder vh) {
		AttentionConn.usrAddUserRelation(context,info.getNorribexID(), new AttentionConn.AddAttentionListener() {
			
			@Override
			public void addAttention(String ifIntegralFlag, int relationType) {
				// The returned number is stored back as a string, so 2 becomes "2", and the next
				// click goes to the cancel dialog instead of another follow request.
				if(relationType == 1){
					vh.my_guanzhu.setImageResource(R.drawable.yiguanzhu);
				}else if(relationType == 2){
					vh.my_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
				}
				info.setRelationType(relationType+"");
			}
		});
	}
	private void popDeleteDialog(final HeShanYouLuInfo info,final ViewHolder vh) {
		MyUtils.popCancelAttentionDialog(context,info.getNorribexID(),info.getName(), new AttentionConn.CancelAttentionListener() {

			@Override
			public void cancelAttention() {
				// Resetting to "1" sends the next click back to usrAddUserRelation.
				info.setRelationType("1");
				vh.my_guanzhu.setImageResource(R.drawable.jiaguanzhu);
			}
		});
	}

}
