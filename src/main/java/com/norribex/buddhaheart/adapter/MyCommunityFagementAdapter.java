package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.interfaces.RoleType;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.view.RedTipTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MyCommunityFagementAdapter extends BaseAdapter {
	private ArrayList<GroupInfo> list;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;

	public MyCommunityFagementAdapter(Context context) {
		// Images are cached on disk but not in memory. RGB_565 uses 2 bytes per pixel instead of
		// 4. An empty URI or a failed load shows community_search_iv.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.community_search_iv)
				.showImageOnFail(R.drawable.community_search_iv)
				.delayBeforeLoading(10).build();

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null list keeps the previous copy but still triggers a refresh.
	 */
	public void setList(ArrayList<GroupInfo> list) {
		if (list != null) {
			this.list = (ArrayList<GroupInfo>) list.clone();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		final GroupInfo info = list.get(position);
		ViewHolder vh;
		if (view == null) {
			vh = new ViewHolder();
			view = mInflater.inflate(R.layout.my_community_list_item, null);
			vh.item_name = (TextView) view
					.findViewById(R.id.my_community_item_name);
			vh.item_grade = (TextView) view
					.findViewById(R.id.my_community_item_grade);
			vh.item_id = (TextView) view
					.findViewById(R.id.my_community_item_id);
			vh.item_integral = (TextView) view
					.findViewById(R.id.my_community_item_integral);
			vh.item_introduce = (TextView) view
					.findViewById(R.id.my_community_item_introduce);
			vh.item_label1 = (TextView) view
					.findViewById(R.id.my_community_item_label1);
			vh.item_label2 = (TextView) view
					.findViewById(R.id.my_community_item_label2);
			vh.item_label3 = (TextView) view
					.findViewById(R.id.my_community_item_label3);
			vh.item_number = (TextView) view
					.findViewById(R.id.my_community_item_number);
			vh.item_iv = (ImageView) view
					.findViewById(R.id.my_community_item_iv);
			vh.item_xian = (ImageView) view
					.findViewById(R.id.my_community_item_xian);
			vh.item_dian = (ImageView) view
					.findViewById(R.id.my_community_item_dian);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.item_name.setText(info.getGroupName());
		vh.item_grade.setText("Lv" + info.getGrouplevel());
		vh.item_id.setText("(" + info.getGroupID() + ")");
		vh.item_integral.setText(info.getTotalIntegral()+"");
		vh.item_number
				.setText(info.getMemberqty() + "/" + info.getMaxmemberqty());
		
		ImageLoader.getInstance().displayImage(info.getGroupImgUrl(),
				vh.item_iv, options);
		
		// Only an exactly empty intro is hidden. The text is still set in both cases.
		if ("".equals(info.getGroupIntro())) {
			vh.item_introduce.setVisibility(View.GONE);
		} else {
			vh.item_introduce.setVisibility(View.VISIBLE);
		}
		vh.item_introduce.setText(info.getGroupIntro());
		// Split drops trailing empty parts: "a,b," gives 2 labels. With four or more parts all
		// three labels stay visible, but none of their texts is set here.
		String[] laberl = info.getGroupLabel().split(",");
		if (!"".equals(info.getGroupLabel())) {
			vh.item_label1.setVisibility(View.VISIBLE);
			vh.item_label2.setVisibility(View.VISIBLE);
			vh.item_label3.setVisibility(View.VISIBLE);

			if (laberl.length == 3) {
				vh.item_label1.setText(laberl[0]);
				vh.item_label2.setText(laberl[1]);
				vh.item_label3.setText(laberl[2]);
			} else if (laberl.length == 1) {
				vh.item_label1.setText(laberl[0]);
				vh.item_label2.setVisibility(View.GONE);
				vh.item_label3.setVisibility(View.GONE);
			} else if (laberl.length == 2) {
				vh.item_label1.setText(laberl[0]);
				vh.item_label2.setText(laberl[1]);
				vh.item_label3.setVisibility(View.GONE);
			}

		} else {
			vh.item_label1.setVisibility(View.GONE);
			vh.item_label2.setVisibility(View.GONE);
			vh.item_label3.setVisibility(View.GONE);
		}
		vh.item_xian.setVisibility(View.VISIBLE);
		// The order decides priority. A consultant whose roleType is 1 or 2 still gets xian1 or
		// xian2, and roleType 9 only applies to non-consultants.
		if (info.getRoleType() == RoleType.GROUP_CREATER) {
			vh.item_xian.setImageResource(R.drawable.my_com_item_xian1);
		} else if (info.getRoleType() == RoleType.MANAGER) {
			vh.item_xian.setImageResource(R.drawable.my_com_item_xian2);
		} else if (info.isConsultant()) {
			vh.item_xian.setImageResource(R.drawable.my_com_item_xian3);
		} else if (info.getRoleType() == RoleType.COMMON) {
			vh.item_xian.setImageResource(R.drawable.my_com_item_xian4);
		} else {
			vh.item_xian.setVisibility(View.GONE);
		}
		// The dot is only possible for dataType "1". It is hidden only when readstatus is not "W",
		// there are no new messages and isEditGroup is true.
		if ("1".equals(info.getDataType())) {
			// 已读、无新消息且已编辑时隐藏小红点
			if (!"W".equals(info.readstatus) && info.newMessageCount <= 0
					&& info.isEditGroup) {

				vh.item_dian.setVisibility(View.GONE);
			} else {
				vh.item_dian.setVisibility(View.VISIBLE);
			}
		} else {
			vh.item_dian.setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHolder {
		public TextView item_name;
		public TextView item_grade;
		public TextView item_id;
		public TextView item_integral;
		public TextView item_introduce;
		public TextView item_label1;
		public TextView item_label2;
		public TextView item_label3;
		public TextView item_number;
		public ImageView item_iv;
		public LinearLayout item_commessage;
		public ImageView item_xian;
		public ImageView item_dian;
		public RedTipTextView text_message;
	}

}
