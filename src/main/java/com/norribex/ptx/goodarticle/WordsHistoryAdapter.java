/*
 * Supplies the rows of a keyword history list, newest first. setData copies a keyword array into
 * the adapter's own list in reverse order and refreshes the view. getView binds each row's text
 * and sends a tap on its delete icon to the OnDeleteListener with that row's keyword. The list
 * changes only on the next setData call.
 */
package com.norribex.ptx.goodarticle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.foyue.R;

import java.util.ArrayList;

public class WordsHistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> al = new ArrayList<String>();
	private OnDeleteListener onDeleteListener;

	public WordsHistoryAdapter(Context context, OnDeleteListener onDeleteListener) {
		this.context = context;
		this.onDeleteListener = onDeleteListener;
	}

	public void setData(String[] keywordAll) {
		al.clear();
		if (null != keywordAll) {
			// Walks the array from its end, so the last element shows at the top: [a, b, c]
			// becomes rows c, b, a. A null array leaves the list empty.
			for (int i = keywordAll.length - 1; i >= 0; i--) {
				al.add(keywordAll[i]);
			}
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return al == null ? 0 : al.size();
	}

	public String getItem(int position) {
		return position >= 0 && position < al.size() ? al.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.good_article_keywords_history_item, null);
			vh = new ViewHolder();
			vh.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete_history_item);
			vh.tv_title_keywords = (TextView) convertView.findViewById(R.id.tv_title_keywords);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final String item = al.get(position);
		vh.tv_title_keywords.setText(item);

		// The listener is set again on every bind because a recycled row keeps its old one, which
		// would report a keyword that row no longer shows.
		vh.iv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != onDeleteListener) {
					onDeleteListener.onDelete(item);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView iv_delete;
		TextView tv_title_keywords;
	}

	public interface OnDeleteListener {
		public void onDelete(String keyword);
	}
}
