/*
 * Fills a search result list of users. Each row shows an avatar, a name, a grade, an optional
 * sex/age/address line, a follow button and a message button. getView binds one HeShanYouLuInfo
 * per row and wires both buttons. The follow button either opens the cancel-follow dialog, for an
 * existing relation "1" or "2", or calls AttentionConn to add a relation. In the add case the
 * callback updates the info object and the icon. A successful cancel is only reported to
 * cancelSuccessListener, which must update the data. Visitor logins get a registration dialog
 * instead of any action, and the current user's own row hides both buttons.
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
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.CancelAttentionSuccessListener;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.buddhaheart.view.LevelTextAndImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.dialog.VisitorRegistorDialog;
import com.norribex.ptx.im.utils.RongIMUtils;
import com.norribex.ptx.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchShanYouLUAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HeShanYouLuInfo> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
    private User user;
    
    private CancelAttentionSuccessListener cancelSuccessListener;

    /**
     * A null argument keeps the previous list, but the list is still told to refresh.
     */
    public void setLists(ArrayList<HeShanYouLuInfo> lists){
        if(lists!=null){
            list = lists;
        }
        notifyDataSetChanged();
    }
	
	public SearchShanYouLUAdapter(Context context){
		this.context = context;
		// The current user is read once here and compared against each row's norribexID in getView.
		user = MyUtils.getUser(this.context);
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = MyImageLoader.getOptions();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects setLists to have supplied a list; positions come from the ListView, which sizes
		// itself from getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		// Standard view recycling: the holder is created once per inflated row and stored in the
		// row's tag for reuse.
		if(convertView ==null){
			holder = new viewHolder();
			convertView = mInflater.inflate(R.layout.search_shanyoulu_item, null);
			holder.search_shanyou = (CircleImageView) convertView
					.findViewById(R.id.search_shanyou);
			holder.search_title = (TextView) convertView.findViewById(R.id.search_title);
			holder.search_grade = (LevelTextAndImageView) convertView.findViewById(R.id.search_grade);
			holder.tv_sex_age_address = (TextView) convertView.findViewById(R.id.tv_sex_age_address_search_items);
			holder.search_guanzhu = (ImageView) convertView.findViewById(R.id.search_guanzhu);
			holder.search_information = (ImageView) convertView.findViewById(R.id.search_information);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder) convertView.getTag();
		}
		
	
		final HeShanYouLuInfo info = list.get(position);
		String sexAgeAddress = info.getSexAgeAddress();
		if(StringUtils.isNull(sexAgeAddress)){
			// The text is also cleared so a recycled row does not keep the previous user's details
			// while hidden.
			holder.tv_sex_age_address.setVisibility(View.GONE);
			holder.tv_sex_age_address.setText("");
		}else{
			holder.tv_sex_age_address.setVisibility(View.VISIBLE);
			holder.tv_sex_age_address.setText(sexAgeAddress);
		}
		
		// Only an exactly empty name falls back to norribexID.
		if(!"".equals(info.getName())){
			holder.search_title.setText(info.getName());
		}else{
			holder.search_title.setText(info.getNorribexID());
		}
		
		holder.search_shanyou.setLevel(info.getGrade());
		holder.search_grade.setGradeText(info.getGrade(), info.getIntegralTotal());
		
		imageLoader.displayImage(info.getImage(),holder.search_shanyou,options);
		
		// Compares against the user loaded in the constructor; the user's own row gets no follow
		// or message buttons.
		if(user.getNorribexID().equals(info.getNorribexID())){
			holder.search_guanzhu.setVisibility(View.GONE);
			holder.search_information.setVisibility(View.GONE);
		}else{
			holder.search_guanzhu.setVisibility(View.VISIBLE);
			holder.search_information.setVisibility(View.VISIBLE);
			
			// Icon table: relationType "1" with isRelationed "N" gives yiguanzhu, "2" with "2"
			// gives huxiangguanzhu, and "N" with "N" or "1" gives jiaguanzhu; any other pair sets
			// no icon in this bind.
			if(info.getRelationType().equals("1")&&info.getIsRelationed().equals("N")) {
				holder.search_guanzhu.setImageResource(R.drawable.yiguanzhu);
			} else if (info.getRelationType().equals("2")&&info.getIsRelationed().equals("2")) {
				holder.search_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
			} else if (info.getRelationType().equals("N")&&info.getIsRelationed().equals("N")) {
				holder.search_guanzhu.setImageResource(R.drawable.jiaguanzhu);
			} else if (info.getRelationType().equals("N")&&info.getIsRelationed().equals("1")) {
				holder.search_guanzhu.setImageResource(R.drawable.jiaguanzhu);
			}
			
		}
		
		final viewHolder finalHolder = holder;
		// Marks which row's info currently owns this button, so the asynchronous add callback can
		// check by identity that the view was not recycled for another row.
		holder.search_guanzhu.setTag(info);
		holder.search_guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyUtils.isVisitorLogin(context))
					new VisitorRegistorDialog(context);	
				else {
					// The current relationType alone picks between canceling and adding;
					// isRelationed is not consulted here.
					if(info.getRelationType().equals("1")||info.getRelationType().equals("2")) {
						popDeleteDialog(info,finalHolder);
					} else {
						usrAddUserRelation(info,finalHolder);
					}
				}
			}
		});
		
		holder.search_information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyUtils.isVisitorLogin(context))
					new VisitorRegistorDialog(context);
				else {
					String id = info.getNorribexID();
					String title = info.getName();
					if(StringUtils.isNull(title)) {
					    title = id;
					}
					
					RongIMUtils.onStartConversation(context, id, title);
				}
				
			}
		});
		
		return convertView;				
	}
	
	/**添加关注功能*/
	private void usrAddUserRelation(final HeShanYouLuInfo info,final viewHolder finalHolder) {
		AttentionConn.usrAddUserRelation(context, info.getNorribexID(), new AttentionConn.AddAttentionListener() {
			@Override
			public void addAttention(String ifIntegralFlag, int relationType) {
				// relationType 1 sets only relationType "1", and with isRelationed still "N" a
				// later getView picks yiguanzhu. relationType 2 sets both fields to "2", which
				// matches the huxiangguanzhu branch.
				if(relationType == 1) {
					info.setRelationType("1");
					if(finalHolder.search_guanzhu.getTag() == info)
						finalHolder.search_guanzhu.setImageResource(R.drawable.yiguanzhu);
				} else if (relationType == 2) {
                    info.setRelationType("2");
                    info.setIsRelationed("2");
                    if(finalHolder.search_guanzhu.getTag() == info)
                        finalHolder.search_guanzhu.setImageResource(R.drawable.huxiangguanzhu);
				}
				
			}
		});
		
	}
	
	/**删除关注*/
	private void popDeleteDialog(final HeShanYouLuInfo info, final viewHolder finalHolder) {
		// Neither info nor the row is changed here; whoever receives cancelSuccess must update or
		// remove the row and refresh the adapter.
		MyUtils.popCancelAttentionDialog(context, info.getNorribexID(), info.getName(), new AttentionConn.CancelAttentionListener() {
			@Override
			public void cancelAttention() {
				if(cancelSuccessListener!=null){
					cancelSuccessListener.cancelSuccess(info);
				}
				
			}
		});
	}
	


	/**
	 * Holds the row's views so findViewById runs only once per inflated row.
	 */
	class viewHolder {
		public CircleImageView search_shanyou;
		public TextView search_title;
		public LevelTextAndImageView search_grade;
		public ImageView search_guanzhu;
		public ImageView search_information;
		TextView tv_sex_age_address;
	}

	
	public void setCancelSuccessListener(CancelAttentionSuccessListener cancelSuccessListener) {
		this.cancelSuccessListener = cancelSuccessListener;
	}
	
}
