/*
 * List adapter that renders Comment rows with avatar, level, nickname, formatted time and content.
 * setData keeps a shallow clone of the caller's list. Later adds or removes on that list are not
 * seen until setData runs again, although the Comment objects themselves are shared. Tapping an
 * avatar opens that commenter's personal page through GotoUtils.
 */
package com.norribex.ptx.goodarticle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<Comment> al;
	private DisplayImageOptions options;

	public CommentAdapter(Context context) {
		super();
		this.context = context;
		options = MyImageUtils.getHeadImageOptions();
	}

	public void setData(ArrayList<Comment> al) {
		// A null list is ignored and the previous rows stay. Before the first non-null call,
		// getCount returns 0.
		if (al != null) {
			this.al =  (ArrayList<Comment>) al.clone();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return al == null ? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Rows are inflated once and then recycled. The ViewHolder in the tag saves repeated
		// findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.good_article_comment_item, null);
			vh = new ViewHolder();

			vh.iv_commenter_logo = (CircleImageView) convertView
					.findViewById(R.id.iv_commenter_logo);
			vh.tv_publishtime = (TextView) convertView
					.findViewById(R.id.tv_comment_publishtime);
			vh.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_comment_nickname);
			vh.tv_content = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final Comment comment = al.get(position);
		
		MyImageUtils.displayImage(vh.iv_commenter_logo, comment.headImage, options);
		vh.iv_commenter_logo.setLevel(comment.level);
		
		// The listener is set again on every bind, because a recycled view would otherwise open
		// the profile of the comment it showed before.
		vh.iv_commenter_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳到个人主页
				GotoUtils.gotoPersonMainPage(context, comment.norribexID);
			}
		});
		
		vh.tv_nickname.setText(comment.nickName);
		vh.tv_publishtime.setText(comment.publishDate);
		vh.tv_content.setText(comment.content);

		return convertView;
	}

	class ViewHolder {
		CircleImageView iv_commenter_logo;
		TextView tv_publishtime;
		TextView tv_nickname;
		TextView tv_content;
	}
}
