/*
 * Shows a grid of Buddha entries sized to a third of the screen height, and opens
 * BuddhaHallActivity for the tapped entry. The list must be given through initBuddhaList before
 * the view is created, because initView passes it to the adapter only once. A list set later still
 * reaches the click handler, but not the adapter. onAttach stores the activity, which the adapter,
 * the screen-height lookup and the Intent all use.
 */
package com.norribex.ptx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.adapter.GodBuddhaAdapter;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;
import com.norribex.heart.activity.bless.BuddhaHallActivity;

import java.util.ArrayList;

public class GodBuddhaListFragment extends Fragment {

	private GridView gv;
	private Activity activity;
	private GodBuddhaAdapter buddhaAdapter;
	/**
	 * Shared by the adapter and the click handler, and null until initBuddhaList runs.
	 */
	private ArrayList<Buddha> buddhaAll;

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.god_buddha_fragment, null);
		initView(view);
		initLayoutParams();
		return view;
	}

	private void initView(View view) {
		gv = (GridView) view.findViewById(R.id.gv_god_buddha_list);
		buddhaAdapter = new GodBuddhaAdapter(activity);
		gv.setAdapter(buddhaAdapter);
		if (buddhaAll != null) {
			buddhaAdapter.setData(buddhaAll);
		}

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Guards against a null list or a position the list doesn't hold.
				if (buddhaAll != null && position >= 0
						&& position < buddhaAll.size()) {
					Buddha buddha = buddhaAll.get(position);

					Intent intent = new Intent(activity,
							BuddhaHallActivity.class);
					intent.putExtra("buddha", buddha);
					startActivity(intent);

				}

			}

		});

	}

	private void initLayoutParams() {

		int screenHeight = ScreenUtil.getScreenHeightPix(activity);
		// For a 1920 px screen, 1920 × 0.33 = 633.6, which is truncated to a 633 px grid.
		// LinearLayout params assume the grid's parent is a LinearLayout.
		int gvHeight = (int) (screenHeight * 0.33F);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, gvHeight);

		gv.setLayoutParams(lp);

	}

	/**
	 * Call this before onCreateView, or the grid starts without items.
	 */
	public void initBuddhaList(ArrayList<Buddha> buddhaAll) {
		this.buddhaAll = buddhaAll;
	}
}
