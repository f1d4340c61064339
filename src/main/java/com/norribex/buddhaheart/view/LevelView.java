/*
 * Custom vertical LinearLayout that inflates a level panel and a second panel and switches between
 * them. Tapping either panel hides it and shows the other, and setViewShow picks one directly.
 * setLevelView pushes a level and practice value into both the LevelTextAndImageView and a text
 * field. Tapping the rank-name text goes to an optional OnRankClickListener.
 */
package com.norribex.buddhaheart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.foyue.R;

public class LevelView extends LinearLayout {

	private LinearLayout ll_level_view;
	private LinearLayout ll_right;
	private OnRankClickListener onRankClickListener;
	private LevelTextAndImageView level_view;
	private TextView tv_rank_name;
	private TextView tv_practive_value;

	public LevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public LevelView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// Inflated with a null parent, so the XML root's layout params are not applied; the result
		// is attached below with addView.
		View view = LayoutInflater.from(context).inflate(R.layout.level_view, null);
		ll_level_view = (LinearLayout) view.findViewById(R.id.ll_level_view);
		ll_right = (LinearLayout) view.findViewById(R.id.ll_right_level_view);
		tv_rank_name = (TextView) view.findViewById(R.id.tv_rank_list_name);
		level_view = (LevelTextAndImageView) view.findViewById(R.id.level_view);
		tv_practive_value = (TextView) view.findViewById(R.id.tv_practive_value_view);
		tv_rank_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is optional; with none set the tap does nothing.
				if (onRankClickListener != null) {
					onRankClickListener.onToRankList();
				}
			}
		});
		ll_level_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ll_level_view and ll_right are kept mutually exclusive: each click swaps which
				// one is visible.
				ll_level_view.setVisibility(View.GONE);
				ll_right.setVisibility(View.VISIBLE);
			}
		});
		ll_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_right.setVisibility(View.GONE);
				ll_level_view.setVisibility(View.VISIBLE);
			}
		});
		addView(view);
		invalidate();
	}

	public void setRankName(String rankName) {
		tv_rank_name.setText(rankName);
	}

	public void setBackGround() {
		ll_level_view.setBackgroundResource(R.drawable.level_designation_bg_2);
	}

	public void setLevelView(int level, int practiceValue) {
		level_view.setGradeText(level, practiceValue);
		// Concatenating with an empty string turns the int into its decimal text, e.g. 120 becomes
		// "120".
		tv_practive_value.setText(practiceValue+"");
	}

	/**
	 * true shows the level panel and hides the other; false does the reverse.
	 */
	public void setViewShow(boolean isShow) {
		if (isShow) {
			ll_level_view.setVisibility(View.VISIBLE);
			ll_right.setVisibility(View.GONE);
		} else {
			ll_level_view.setVisibility(View.GONE);
			ll_right.setVisibility(View.VISIBLE);
		}
	}

	public void setOnRankClickListener(OnRankClickListener onRankClickListener) {
		this.onRankClickListener = onRankClickListener;
	}

	public interface OnRankClickListener {
		public void onToRankList();
	}
}
