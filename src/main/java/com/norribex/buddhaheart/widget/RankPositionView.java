/*
 * Ranking list panel: a middle title above a list of Rank entries, where tapping a row opens that
 * person's main page. setRankData hands the same list to the RankAdapter for display and to the
 * click handler for lookup. As a result, row positions index straight into it.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.RankAdapter;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.foyue.R;

import java.util.ArrayList;

/**
 * 
* @ClassName: RankPositionView
* @Description: 排行位置的View
*
 */
public class RankPositionView extends RelativeLayout {
	private TextView tv_top_middle;
	private ArrayList<Rank> al;
	private ListView lv_ranking;
	private RankAdapter rankAdapter;

	public RankPositionView(Context context) {
		super(context);
		initView(context);
	}

	public RankPositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RankPositionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		// A null root means the inflated layout's own root params are ignored. addView at the end
		// attaches it with this view's defaults.
		View view = LayoutInflater.from(context).inflate(R.layout.rank_position_view, null);
		tv_top_middle = (TextView) view.findViewById(R.id.tv_top_text_middle_rank);
		lv_ranking = (ListView) view.findViewById(R.id.list_view_ranking);
		lv_ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps before setRankData are ignored, because the list is still null.
				if(al!=null){		
					// The context passed to the constructor has to be an Activity, or this cast
					// throws ClassCastException.
					Activity activity = (Activity) context;
					Rank rank = al.get(position);
					GotoUtils.gotoPersonMainPage(activity, rank.getNorribexID());
				}				
			}
		});
		rankAdapter = new RankAdapter(context);
		lv_ranking.setAdapter(rankAdapter);
		addView(view);
	}

	public void setTopLeftText(String left) {
	}

	public void setTopRightText(String right) {

	}

	public void setTopMiddleText(String middle) {
		tv_top_middle.setText(middle);
	}

	/**
	 * Replaces both the adapter's data and the list used for tap lookup, so the two stay in step.
	 */
	public void setRankData(ArrayList<Rank> al) {
		this.al = al;
		rankAdapter.setData(al);
	}

	public void setSelect(int position) {
		lv_ranking.setSelection(position);
	}

}
