/*
 * Shows the user's follow list. Each row has an avatar, a name, a grade, an optional
 * sex/age/address line, a follow-state icon and a message button. setListView takes a shallow copy
 * of the caller's list, so later changes to that list appear only after another call. Tapping the
 * follow icon opens the cancel-follow dialog, and on success the row's info is only handed to
 * cancelSuccessListener. The message icon starts an IM conversation with that user.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.connection.AttentionConn;
import com.norribex.buddhaheart.entiy.HeShanYouLuInfo;
import com.norribex.buddhaheart.interfaces.CancelAttentionSuccessListener;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SortAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HeShanYouLuInfo> list = null;
	private DisplayImageOptions options;
	private CancelAttentionSuccessListener cancelSuccessListener;

	public SortAdapter(Context mContext) {
		this.context = mContext;
		options = MyImageLoader.getOptions();
	}

	/**
	 * ArrayList.clone copies the list but not its elements, so the HeShanYouLuInfo objects stay
	 * shared with the caller. A null argument is ignored without a refresh.
	 */
	public void setListView(ArrayList<HeShanYouLuInfo> list) {
		if (list != null) {
			this.list = (ArrayList<HeShanYouLuInfo>) list.clone();
			notifyDataSetChanged();
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Reads the row's data before view setup; the click listeners below capture this final
		// reference.
		final HeShanYouLuInfo info = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.my_guanzhu_item, null);
			viewHolder.iv_shanyoulu = (CircleImageView) view
					.findViewById(R.id.iv_shanyoulu);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.grade = (LevelTextAndImageView) view.findViewById(R.id.grade);
			viewHolder.tv_sex_age_address = (TextView) view.findViewById(R.id.tv_sex_age_address_myattention_items);
			viewHolder.my_guanzhu = (ImageView) view
					.findViewById(R.id.my_guanzhu);
			viewHolder.iv_send_message = (ImageView) view.findViewById(R.id.iv_send_message_attention);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		String sexAgeAddress = info.getSexAgeAddress();
		// Hidden rows also get their text cleared, so a recycled view never keeps the previous
		// row's details.
		if(StringUtils.isNull(sexAgeAddress)){
			viewHolder.tv_sex_age_address.setVisibility(View.GONE);
			viewHolder.tv_sex_age_address.setText("");
		}else{
			viewHolder.tv_sex_age_address.setVisibility(View.VISIBLE);
			viewHolder.tv_sex_age_address.setText(sexAgeAddress);
		}
		
		// trim() makes a whitespace-only name fall back to norribexID. getName() must not return
		// null here.
		if("".equals(info.getName().trim())){
			viewHolder.title.setText(info.getNorribexID());
		}else{
			viewHolder.title.setText(info.getName());
		}
		
		
		viewHolder.iv_shanyoulu.setLevel(info.getGrade());
		viewHolder.grade.setGradeText(info.getGrade(), info.getIntegralTotal());
		ImageLoader.getInstance().displayImage(info.getImage(),
				viewHolder.iv_shanyoulu, options);
		
		// Only "1" (yiguanzhu) and "2" (huxiangguanzhu) set an icon; any other value leaves the
		// icon the view already had.
		if(info.getRelationType().equals("1")) {
			viewHolder.my_guanzhu.setImageResource(R.drawable.yiguanzhu);
		} else if (info.getRelationType().equals("2")){
			viewHolder.my_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
		}
		
		// Reset on every bind so the listener of a recycled view points at the row it currently
		// shows.
		viewHolder.my_guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUtils.popCancelAttentionDialog(context, info.getNorribexID(), info.getName(),new AttentionConn.CancelAttentionListener() {
					@Override
					public void cancelAttention() {
						if(cancelSuccessListener!=null){
							cancelSuccessListener.cancelSuccess(info);
						}
					}
				});
			}
		});

		
		viewHolder.iv_send_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = info.getNorribexID();
				String title = info.getName();
				// A null or empty name falls back to the id for the conversation title.
				if(StringUtils.isNull(title)) {
					title = id;
				}
				RongIMUtils.onStartConversation(context, id, title);
			}
		});
		return view;
	}

	/**
	 * Caches the row's views, stored in the row's tag, so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		public CircleImageView iv_shanyoulu;
		public TextView title;
		public LevelTextAndImageView grade;
		public ImageView my_guanzhu;
		public ImageView iv_send_message;
		
		TextView tvTitle;
		TextView tv_sex_age_address;
	}

	
	public void setCancelSuccessListener(CancelAttentionSuccessListener cancelSuccessListener) {
		this.cancelSuccessListener = cancelSuccessListener;
	}
}
