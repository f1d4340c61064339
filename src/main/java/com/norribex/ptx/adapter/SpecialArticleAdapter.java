/*
 * Lists special articles, each row showing one flag icon and the article content. setData swaps
 * the list and redraws, and getView reuses rows through a ViewHolder kept in the row's tag.
 */
package com.norribex.ptx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Article;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class SpecialArticleAdapter extends BaseAdapter {

	private ArrayList<Article> al;
	private Context context;
	
	public SpecialArticleAdapter(Context context) {
		this.context = context;
	}

	public void setData(ArrayList<Article> al) {
		this.al = al;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// There are 0 rows until setData supplies a list.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.special_article_items, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_article_special_flag);
			vh.tv_article_content = (TextView) convertView.findViewById(R.id.tv_article_content_special);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		Article article = al.get(position);
		boolean isAnnounce = article.isAnnounce();
		boolean isEssence = article.isEssence();
		// Only one flag is shown, chosen by priority: announce first, then essence, and
		// top_flag_icon for anything else. An article marked both announce and essence therefore
		// shows announce_flag_icon. Every path sets an image, so recycled rows never keep a stale
		// flag.
		if(isAnnounce){
			vh.iv.setImageResource(R.drawable.announce_flag_icon);
		}else if(isEssence){
			vh.iv.setImageResource(R.drawable.essense_flag_icon);
		}else{
			vh.iv.setImageResource(R.drawable.top_flag_icon);
		}
		
		vh.tv_article_content.setText(article.getContent());
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv;
		TextView tv_article_content;
	}

}
