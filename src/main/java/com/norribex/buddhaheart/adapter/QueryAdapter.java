/*
 * Binds member search results to rows of the add_shanyou_item layout, each with a follow-state
 * icon that the user can tap. The constructor reads the current user once and builds the avatar
 * image options, setListView supplies the data, and getView binds each row and attaches a click
 * handler. A tap prompts a visitor to register, or else goes to popDeleteDialog or
 * usrAddUserRelation. Both of those update the MemberInfo and holder that getView captured, so the
 * row changes without a full reload.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.AttentionConn;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class QueryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MemberInfo> list = null;
	private DisplayImageOptions options;
	/**
	 * Read once in the constructor, then compared in every getView call so the follow icon is
	 * hidden on the current user's own row.
	 */
	private User user;

	public QueryAdapter(Context context) {
		super();
		this.context = context;
		this.user = MyUtils.getUser(context);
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
	 * A null argument keeps the previous list but still refreshes. The list is held by reference,
	 * so the removal in popDeleteDialog also shrinks the caller's list.
	 */
	public void setListView(ArrayList<MemberInfo> list) {
		if(list != null){
			this.list = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MemberInfo info = list.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating and finding the child views happens only for new rows. Reused rows get
			// their holder back from the tag set below.
			convertView = LayoutInflater.from(context).inflate(R.layout.add_shanyou_item, null);
			holder.add_shanyou_id = (TextView) convertView.findViewById(R.id.add_shanyou_id);
			holder.iv_touxiang = (CircleImageView) convertView.findViewById(R.id.iv_touxiang);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.level = (LevelTextAndImageView) convertView.findViewById(R.id.lti_level_query_item);
			holder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
			holder.good_words = (TextView) convertView.findViewById(R.id.good_words);
			holder.iv_guanzhu = (ImageView) convertView.findViewById(R.id.iv_guanzhu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.add_shanyou_id.setText(info.getNorribexID());
		ImageLoader.getInstance().displayImage(info.getHeadImg(),holder.iv_touxiang, options);
		holder.iv_touxiang.setLevel(info.getUserLevel());
		holder.nick_name.setText(info.getNickName());
		holder.title.setText(info.userLevelDesc);
		
		holder.level.setGradeText(info.getUserLevel(), info.integralTotal);
		
		// 如果是本人
		if(info.getNorribexID().equals(user.getNorribexID())){
			holder.iv_guanzhu.setVisibility(View.GONE);
		}else{
			// Four isRelation/isRelationed string pairs pick the icon. Both pairs with isRelation
			// "N" show the same add icon. A pair that matches none of them keeps whatever image
			// the reused view already had.
			holder.iv_guanzhu.setVisibility(View.VISIBLE);
			// 已关注
			if(info.getIsRelation().equals("1") && info.getIsRelationed().equals("N")){
				holder.iv_guanzhu.setImageResource(R.drawable.yiguanzhu);
			}
			// 互相关注
			else if(info.getIsRelation().equals("2") && info.getIsRelationed().equals("2")){
				holder.iv_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
			}
			// +关注
			else if("N".equals(info.getIsRelation())  && info.getIsRelationed().equals("N")){
				holder.iv_guanzhu.setImageResource(R.drawable.jiaguanzhu);
			}
			else if("N".equals(info.getIsRelation()) && info.getIsRelationed().equals("1")){
				holder.iv_guanzhu.setImageResource(R.drawable.jiaguanzhu);
			}
		}
		// The listener is set again on every bind, so a reused row acts on its current MemberInfo.
		// Non-visitors with isRelation "1" or "2" get the cancel dialog; any other value sends an
		// add request.
		holder.iv_guanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MyUtils.isVisitorLogin(context)) {
					new VisitorRegistorDialog(context);
				}else{
					if(info.getIsRelation().equals("1") || info.getIsRelation().equals("2")){
						popDeleteDialog(info, holder);
					}else{
						usrAddUserRelation(info, holder);
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public CircleImageView iv_touxiang;
		public TextView nick_name;
		public TextView title;
		public TextView add_shanyou_id;
		public TextView good_words;
		public ImageView iv_guanzhu;
		public ImageView my_guanzhu;
		public LevelTextAndImageView level;
	}
	
	/**
	 * Sends the add request through AttentionConn. In the callback, attentionFlag 1 sets
	 * isRelation to "1" with the followed icon. Flag 2 sets both fields to "2" with the mutual
	 * icon. Any other flag changes nothing, and ifIntegralFlag is not used here.
	 */
	private void usrAddUserRelation(final MemberInfo info, final ViewHolder holder) {
		AttentionConn.usrAddUserRelation(context, info.getNorribexID(), new AttentionConn.AddAttentionListener() {
			@Override
			public void addAttention(String ifIntegralFlag, int attentionFlag) {
				if(attentionFlag == 1){
					info.setIsRelation("1");
					holder.iv_guanzhu.setImageResource(R.drawable.yiguanzhu);
				}else if(attentionFlag == 2){
					info.setIsRelation("2");
					info.setIsRelationed("2");
					holder.iv_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
				}
			}
		});
	}
	
	/**
	 * On confirmation the member is removed from the list rather than having its icon switched
	 * back, and the list is redrawn. That is why setListView's reference to the caller's list
	 * matters.
	 */
	private void popDeleteDialog(final MemberInfo info, final ViewHolder holder) {
		MyUtils.popCancelAttentionDialog(context, info.getNorribexID(), info.getNickName(), new AttentionConn.CancelAttentionListener() {
			
			@Override
			public void cancelAttention() {
				list.remove(info);
				notifyDataSetChanged();
			}
		});
	}

}
