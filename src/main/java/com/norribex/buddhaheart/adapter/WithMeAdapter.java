/*
 * Turns "related to me" notifications into rows. Each row has a header naming who replied,
 * commented or sent love, the quoted original post with its author, a time, and an optional
 * community link. setData keeps a shallow copy and redraws. Until setData is first called the list
 * is null and getCount returns 0.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.WithMe;
import com.norribex.buddhaheart.utils.CommomUtils;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.GroupUtils;

import java.util.ArrayList;

/**
 * 与我相关
 */
public class WithMeAdapter extends BaseAdapter {

	private ArrayList<WithMe> al;
	private Context context;

    public WithMeAdapter(Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
    public void setData(ArrayList<WithMe> al) {
        if (al != null) {
            this.al = (ArrayList<WithMe>) al.clone();
            this.notifyDataSetChanged();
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
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.with_me_items, null);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time_withme_items);
            vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type_withme_items);
            vh.tv_article_content = (TextView) convertView.findViewById(R.id.tv_article_content_withme_items);
            vh.tv_community_name = (TextView) convertView.findViewById(R.id.tv_community_name_withme_items);
            vh.linear_tv_community_name = (LinearLayout) convertView.findViewById(R.id.linear_tv_community_name_withme_items);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final WithMe withMe = al.get(position);
        final int groupID = withMe.getGroupID();
        // Group ID 0 means the item has no community, so the community row is hidden. The click
        // listener below is still attached to the hidden row.
        if(groupID == 0){
        	vh.linear_tv_community_name.setVisibility(View.GONE);
        }else{
        	vh.linear_tv_community_name.setVisibility(View.VISIBLE);
        	vh.tv_community_name.setText(withMe.getGroupName());
        }
        /**
         * 根据类型显示标题
         */
        int articleType = withMe.getArticleType();
        String title = withMe.getNickName();//昵称
        // Type 0 appends the reply text, type 1 the comment text, and type 2 a fixed love message.
        // Any other type leaves the title as the bare nickname.
        if(articleType == 0){
        	title = title + "回复：" + withMe.getContent();
        }else if(articleType == 1){
        	title = title + "评论：" + withMe.getContent();
        }else if(articleType == 2){
        	title = title + "送给您爱心";
        }
        
        /**
         * 显示发帖人昵称和内容
         */
        String nickName = withMe.getPrimeNickName();
        String content = withMe.getPrimeContent();
        String articleContent = nickName + "：" + content;
        
        vh.tv_time.setText(withMe.getCreateDate());
        // The range 0 to the nickname length covers exactly the nickname at the start of the
        // title. For nickname "Ann" and reply "hi", the title is "Ann回复：hi" and the range is 0..3.
        // Both nicknames must be non-null, since length() is called on them.
        CommomUtils.setText(vh.tv_type, title, Color.parseColor("#daa324"), 0, withMe.getNickName().length());
        CommomUtils.setText(vh.tv_article_content, articleContent, Color.parseColor("#daa324"), 0, nickName.length());
        vh.linear_tv_community_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The int ID is turned into a String by concatenation for gotoGroup.
				GroupUtils.gotoGroup(context, groupID+"");
			}
		});
        return convertView;
    }

    class ViewHolder {
        TextView tv_time;//时间
        TextView tv_type;//标题
        TextView tv_article_content;//内容
        TextView tv_community_name;//社区名字
        LinearLayout linear_tv_community_name;
    }
}
