/*
 * Leaderboard view with three header labels, a pull-to-refresh list of Rank entries and a row
 * showing the user's own name and position. The PullToRefreshLayout reports refresh and load-more
 * gestures to this class. This class waits 500 ms, closes the gesture with SUCCEED and forwards it
 * to an OnMyRefreshListener. Tapping a row opens that person's main page through GotoUtils, and
 * tapping the position row calls OnPositionListener. Taps on rows do nothing until setRankData has
 * supplied the list.
 */
package com.norribex.buddhaheart.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.adapter.RankAdapter;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.view.PullToRefreshLayout;
import com.norribex.buddhaheart.view.PullableListView;
import com.norribex.foyue.R;

import java.util.ArrayList;

public class RankView extends RelativeLayout implements
		PullToRefreshLayout.OnRefreshListener {
	Context context;
	private TextView tv_top_left;
	private TextView tv_top_middle;
	private TextView tv_top_right;
	private TextView tv_nick_name;
	private TextView tv_rank_position;
	private TextView tv_ming;
	// 自定义刷新View
	private PullToRefreshLayout refresh_view;
	// 自定义可刷新ListView
	private PullableListView content_view;
	private ArrayList<Rank> al;
	private RankAdapter rankAdapter;
	/**
	 * Optional. When it is null, refresh and load-more still finish, but nothing is forwarded.
	 */
	private OnMyRefreshListener onRefreshListener;
	private OnPositionListener onPositionListener;

	public RankView(Context context) {
		super(context);
		initView(context);
	}

	public RankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.ranking, null);
		tv_top_left = (TextView) view.findViewById(R.id.tv_top_text_left);
		tv_top_middle = (TextView) view.findViewById(R.id.tv_top_text_middle);
		tv_top_right = (TextView) view.findViewById(R.id.tv_top_text_right);
		tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name_rank);
		tv_rank_position = (TextView) view.findViewById(R.id.tv_rank_position_ranking);
		tv_ming = (TextView) view.findViewById(R.id.tv_ming_ranking);
		LinearLayout ll_rank_position = (LinearLayout) view.findViewById(R.id.ll_rank_position);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view_ranking);
		// Registering this instance routes the gestures to onRefresh and onLoadMore below.
		refresh_view.setOnRefreshListener(this);
		content_view = (PullableListView) view.findViewById(R.id.content_view_ranking);
		// 禁止显示下拉刷新,上拉刷新脚
		content_view.setShowRefresh(false);
		content_view.setNoItemsRefresh(false);
		rankAdapter = new RankAdapter(context);
		content_view.setAdapter(rankAdapter);
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Until setRankData runs, the list is null and taps are ignored. After that, the
				// tapped position indexes the same list the adapter shows.
				if(al!=null){		
					// Throws ClassCastException unless the view was created with an Activity
					// context.
					Activity activity = (Activity) context;
					Rank rank = al.get(position);
					GotoUtils.gotoPersonMainPage(activity, rank.getNorribexID());
				}	
			}
		});
		// Taps on the user's own position row go to whoever set OnPositionListener; without one,
		// the tap is ignored.
		ll_rank_position.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (onPositionListener != null) {
					onPositionListener.lookPositionDetail();
				}			
			}
		});
		addView(view);
	}

	public void setTopLeftText(String left) {
		tv_top_left.setText(left);
	}

	public void setTopRightText(String right) {
		tv_top_right.setText(right);
	}

	public void setTopMiddleText(String middle) {
		tv_top_middle.setText(middle);
	}

	public void setRankData(ArrayList<Rank> al) {
		this.al = al;
		rankAdapter.setData(al);
		// setData is followed by notifyDataSetChanged so the list redraws with the new rows.
		rankAdapter.notifyDataSetChanged();
	}

	public void setSelect(int position) {
		content_view.setSelection(position);
	}

	public void setNickName(String userName) {
		tv_nick_name.setText(userName);
	}
	/**
	 * 
	* @Title: setPosition
	* @Description: 设置"我"的排名 如果"我"没进入排行则显示"您还没有进入排行",同时"名"隐藏
	* @param position
	 */
	public void setPosition(long position) {
		// For 15 the field reads "15" and the 名 label is made visible again, undoing any earlier
		// hide.
		if(position==0){
			tv_rank_position.setText("您还没有进入排行");
			tv_ming.setVisibility(View.GONE);
		}else {
			tv_rank_position.setText(position+"");
			tv_ming.setVisibility(View.VISIBLE);
		}	
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The handler is built on the calling thread's Looper and fires once, 500 ms later. The
		// refresh header is closed before the listener is told to reload.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
				
			}
		}.sendEmptyMessageDelayed(0, 500);

	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Here the order is reversed: the listener's onLoadMore runs first and the footer is
		// closed afterwards, both after the same 500 ms delay.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				if (onRefreshListener != null) {
					onRefreshListener.onLoadMore();
				}
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	 /**
	  * Implemented by the owner to reload data. onRefresh follows a pull-down and onLoadMore a
	  * pull-up, each after the 500 ms delay.
	  */
	 public interface OnMyRefreshListener{
		 public void onRefresh();
		 public void onLoadMore();
	 }
	 /**
	  * Called when the user taps the row that holds their own rank.
	  */
	 public interface OnPositionListener{
		 public void lookPositionDetail();
	 }
	 public void setOnPositionListener(OnPositionListener onPositionListener) {
		this.onPositionListener = onPositionListener;
	}
	/**
	 * Returns the listener last set, or null if none has been set.
	 */
	public OnMyRefreshListener getOnRefreshListener() {
		return onRefreshListener;
	}
	public void setOnRefreshListener(OnMyRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	

}
