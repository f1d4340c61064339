/*
 * Four-button tab strip for day, week, month and total rankings. A click maps the button id to a
 * position from 0 to 3 and restyles every button, so only the chosen one has its selected
 * background and white text. It then tells an optional OnChooseRankTypeListener.
 * setCurrentPosition can also be called directly to set the highlight without notifying the
 * listener.
 */
package com.norribex.buddhaheart.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norribex.foyue.R;

import java.util.ArrayList;

public class RankTypeView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Order matters: index i here lines up with chooseImage[i] and noChooseImage[i] and with the
	 * positions assigned in onClick.
	 */
	private ArrayList<Button> btAll;
	private OnChooseRankTypeListener onChooseRankTypeListener;
	/**
	 * Selected backgrounds by position. Both arrays must hold as many entries as btAll, since
	 * setCurrentPosition loops to chooseImage.length and indexes btAll with it.
	 */
	private int[] chooseImage = { R.drawable.day_rank_bt_click_bg, R.drawable.week_rank_bt_click, R.drawable.week_rank_bt_click, R.drawable.total_rank_bt_click };
	private int[] noChooseImage = { R.drawable.day_rank_bt_no_click_bg, R.drawable.week_rank_bt_no_click, R.drawable.week_rank_bt_no_click, R.drawable.total_rank_bt_no_click };

	public RankTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public RankTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RankTypeView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.rank_type_view, null);
		Button bt_day_rank = (Button) view.findViewById(R.id.bt_day_rank);
		Button bt_week_rank = (Button) view.findViewById(R.id.bt_week_rank);
		Button bt_month_rank = (Button) view.findViewById(R.id.bt_month_rank);
		Button bt_total_rank = (Button) view.findViewById(R.id.bt_total_rank);
		bt_day_rank.setOnClickListener(this);
		bt_week_rank.setOnClickListener(this);
		bt_month_rank.setOnClickListener(this);
		bt_total_rank.setOnClickListener(this);
		btAll = new ArrayList<Button>();
		btAll.add(bt_day_rank);
		btAll.add(bt_week_rank);
		btAll.add(bt_month_rank);
		btAll.add(bt_total_rank);
		addView(view);
	}

	@Override
	public void onClick(View v) {
		// Defaults to 0, so an id that matches no case selects the day tab.
		int position = 0;
		switch (v.getId()) {
		case R.id.bt_day_rank:
			position = 0;
			break;
		case R.id.bt_week_rank:
			position = 1;
			break;
		case R.id.bt_month_rank:
			position = 2;
			break;
		case R.id.bt_total_rank:
			position = 3;
			break;
		}
		// The highlight updates before the listener runs, so the listener sees the new selection
		// already applied.
		setCurrentPosition(position);
		if (onChooseRankTypeListener != null) {
			onChooseRankTypeListener.onChooseRankType(position);
		}
	}

	public void setOnChooseRankTypeListener(OnChooseRankTypeListener onChooseRankTypeListener) {
		this.onChooseRankTypeListener = onChooseRankTypeListener;
	}

	public void setCurrentPosition(int position) {
		// A position outside 0 to 3 leaves every button in its unselected style.
		for (int i = 0; i < chooseImage.length; i++) {
			Button button = btAll.get(i);
			if (i == position) {
				button.setBackgroundResource(chooseImage[i]);
				button.setTextColor(Color.parseColor("#ffffff"));
			} else {
				button.setBackgroundResource(noChooseImage[i]);
				button.setTextColor(Color.parseColor("#d9a322"));
			}
		}
	}

	public interface OnChooseRankTypeListener {
		public void onChooseRankType(int position);
	}
}
