/*
 * Binds a merit ranking to rows, each showing an avatar with level, rank number, name and three
 * flag icons, and wires clicks to other screens. The signed-in user is read once in the
 * constructor. getView compares that user's norribexID with each row's to draw the user's own row
 * in red. setList keeps a shallow copy, and getView reuses rows through a ViewHolder kept in the
 * view's tag.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.MeritsMemberActivity;
import com.norribex.buddhaheart.entiy.MeritsListInfo;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.view.CircleImageView;
import com.norribex.foyue.R;
import com.norribex.ptx.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MeritsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	// 要显示的数据
	private ArrayList<MeritsListInfo> list;
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Fetched once in the constructor; getView compares its norribexID with every row's.
	 */
	private User user;

	public MeritsListAdapter(Context context) {
		this.context = context;
		user = MyUtils.getUser(context);
		options = Constans.HEAD_IMAGE_OPTION;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null list keeps the previous copy but still triggers a refresh. A non-null list is cloned,
	 * so later edits to the caller's list are not shown until setList is called again.
	 */
	public void setList(ArrayList<MeritsListInfo> list) {
		if (list != null) {
			this.list = (ArrayList<MeritsListInfo>) list.clone();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.merits_list_listview_item, null);
			vh.item_hua = (LinearLayout) view
					.findViewById(R.id.merits_list_item_hua);
			vh.item_hua1 = (ImageView) view
					.findViewById(R.id.merits_list_item_hua1);
			vh.item_hua2 = (ImageView) view
					.findViewById(R.id.merits_list_item_hua2);
			vh.item_hua3 = (ImageView) view
					.findViewById(R.id.merits_list_item_hua3);
			vh.item_iv = (CircleImageView) view
					.findViewById(R.id.merits_list_item_iv);
			vh.item_ranking = (TextView) view
					.findViewById(R.id.merits_list_item_ranking);
			vh.item_name = (TextView) view
					.findViewById(R.id.merits_list_item_name);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		MeritsListInfo info = list.get(position);
		final String norribexID = info.norribexID;
		// Both branches set both colours, because a recycled row may still carry the red of the
		// user's own row.
		if (user.getNorribexID().equals(norribexID)) {
			vh.item_name.setTextColor(context.getResources().getColor(
					R.color.red));
			vh.item_ranking.setTextColor(context.getResources().getColor(
					R.color.red));
		} else {
			vh.item_name.setTextColor(context.getResources().getColor(
					R.color.black));
			vh.item_ranking.setTextColor(context.getResources().getColor(
					R.color.merits_list_item_ranking));
		}
		
		// The first '|'-separated part is the level, e.g. "5|abc" gives 5. "[|]" matches a literal
		// bar, since a bare "|" is a regex alternation. When the string is null or empty, setLevel
		// is not called and the view keeps the level of whatever row last used it.
		if (info.levelAndDesignation != null && !"".equals(info.levelAndDesignation)) {
			String[] str = info.levelAndDesignation.split("[|]");
			vh.item_iv.setLevel(Integer.parseInt(str[0]));
		}
		// Appending "" makes a String. An int passed to setText would be read as a string resource
		// id.
		vh.item_ranking.setText(info.userOrder+"");
		String nickName = info.nickName;
		// Rows with no nickname show the norribexID instead.
		if (StringUtils.isNull(nickName)) {
			vh.item_name.setText(norribexID);
		} else {
			vh.item_name.setText(nickName);
		}
		ImageLoader.getInstance().displayImage(info.headImg, vh.item_iv,
				options);
		// "Y".equals is false for null, so a missing flag hides the icon. Each branch sets
		// visibility because the row may be recycled from one whose flag differed.
		if ("Y".equals(info.lampMeritFlag)) {
			vh.item_hua1.setVisibility(View.VISIBLE);
		} else {
			vh.item_hua1.setVisibility(View.GONE);
		}

		if ("Y".equals(info.meritFlag)) {
			vh.item_hua2.setVisibility(View.VISIBLE);
		} else {
			vh.item_hua2.setVisibility(View.GONE);
		}

		if ("Y".equals(info.goodWorkMeritFlag)) {
			vh.item_hua3.setVisibility(View.VISIBLE);
		} else {
			vh.item_hua3.setVisibility(View.GONE);
		}

		// Listeners are set again on every call so they capture this row's norribexID and not the
		// one of the row the view was built for.
		vh.item_hua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The intent carries no extras, so this opens the same screen whichever row is
				// tapped.
				Intent intent = new Intent(context, MeritsMemberActivity.class);
				context.startActivity(intent);
			}
		});

		vh.item_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The avatar and the name both open the profile page for this row's norribexID.
				GotoUtils.gotoPersonMainPage(context, norribexID);
			}
		});
		vh.item_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GotoUtils.gotoPersonMainPage(context, norribexID);
			}
		});
		return view;
	}

	class ViewHolder {
		public LinearLayout item_hua;
		public ImageView item_hua1;
		public ImageView item_hua2;
		public ImageView item_hua3;

		public CircleImageView item_iv;
		public TextView item_ranking;
		public TextView item_name;

	}

}
