/*
 * Compound view with two tab-like items, hall and community, inflated from a layout and added as
 * its only child. Clicking an item reports that item's position to the registered listener. It
 * then restyles the shared search background and swaps the two labels' text colors so the chosen
 * one is white. Red tip markers on each label are set independently through the setRed methods.
 */
package com.norribex.ptx.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.norribex.foyue.R;

public class HallCommunityView extends LinearLayout {	
	private OnItemsClickListener onItemsClickListener;
	private LinearLayout ll_mine_hall;
	private LinearLayout ll_mine_community;
	
	private LinearLayout liear_search_button;
	
	private RedTipTextView tv_mine_hall;
	private RedTipTextView tv_mine_community;

	public HallCommunityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);		
	}

	public HallCommunityView(Context context) {
		super(context);
		initView(context);
	}


	private void initView(Context context) {
		// Inflated with no parent and then added by addView below, so the layout root's own layout
		// params are not applied against this view.
		View view = LayoutInflater.from(context).inflate(R.layout.hall_and_community, null);
		this.ll_mine_hall =  (LinearLayout)view.findViewById(R.id.ll_mine_hall);
		this.ll_mine_community =  (LinearLayout)view.findViewById(R.id.ll_mine_community);
		
		this.liear_search_button = (LinearLayout) view.findViewById(R.id.liear_search_button);
		
		tv_mine_hall =  (RedTipTextView)view.findViewById(R.id.tv_mine_hall);
		tv_mine_community =  (RedTipTextView)view.findViewById(R.id.tv_mine_community);	
		
		ll_mine_hall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hall reports position 0; the listener is optional, and the styling below runs
				// even when none is set.
				if(onItemsClickListener!=null){
					onItemsClickListener.onItemsClick(0);
				}
				
				liear_search_button.setBackgroundResource(R.drawable.search_community_bg1);
				
				tv_mine_hall.setTextColor(Color.parseColor("#ffffff"));
				tv_mine_community.setTextColor(Color.parseColor("#daa324"));
			}
		});
		
		// Mirror of the hall handler: it reports position 1 and applies the second background with
		// the colors swapped.
		ll_mine_community.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onItemsClickListener!=null){
					onItemsClickListener.onItemsClick(1);
				}
				
				liear_search_button.setBackgroundResource(R.drawable.search_community_bg2);
				
				tv_mine_hall.setTextColor(Color.parseColor("#daa324"));
				tv_mine_community.setTextColor(Color.parseColor("#ffffff"));
			}
		});
		addView(view);
		
	}
	
	public void setRedVisiable(boolean isHallRed, boolean isCommunityRed){
		setRedLeft(isHallRed);
		setRedRight(isCommunityRed);
	}
	
	
	/**
	 * True passes 1 to setTipVisib and false passes 2; setRedRight uses the same mapping for the
	 * community label.
	 */
	public void setRedLeft(boolean isHallRed){
		if (isHallRed) {
			tv_mine_hall.setTipVisib(1);
		} else {
			tv_mine_hall.setTipVisib(2);
		}
	}
	
	public void setRedRight(boolean isCommunityRed){
		if (isCommunityRed) {
			tv_mine_community.setTipVisib(1);
		} else {
			tv_mine_community.setTipVisib(2);
		}
	}

	public interface OnItemsClickListener {
		void onItemsClick(int position);
	}

	public void setOnItemsClickListener(
			OnItemsClickListener onItemsClickListener) {
		this.onItemsClickListener = onItemsClickListener;
	}
}
