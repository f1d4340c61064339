/*
 * Shows a list of LocalImage entries as square image cells sized so three fit across the screen.
 * With isClic false, the last entry is drawn as an add-photo placeholder instead of its image;
 * with isClic true, every entry's image is loaded. An entry loads from its local file path until
 * isHasUpLoad is true, then from its upload URL, through Universal Image Loader with the shared
 * default options. A tap on a cell passes ADD_PHOTO or PREVIEW_PHOTO and the cell's position to
 * the AddItemsClick listener, if one is set.
 */
package com.norribex.ptx.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.OptionsUtils;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.LocalImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class CommunityGridAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	private ArrayList<LocalImage> al;
	private DisplayImageOptions options;
	private int selectedPosition = -1;
	/**
	 * Only a starting value; the constructor replaces it with a width derived from the screen.
	 */
	private int itemWidth = 237;
	private AddItemsClick addItemsClick;
	
	/**
	 * True selects display mode and false selects edit mode with the trailing placeholder; setClic
	 * does not refresh the grid, so the caller must trigger a redraw after changing it.
	 */
	private boolean isClic;
	public static final int ADD_PHOTO = 1;
	public static final int PREVIEW_PHOTO = 2;

	// Refreshes the grid when a message with what == 1 arrives
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public CommunityGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		int screenWidth = ScreenUtil.getScreenWidthPix(context);
		// Three columns share the screen width less 30 dp, then 3 px comes off each; e.g. if the
		// screen is 1080 px and dip2px returns 90, itemWidth = (1080 − 90) / 3 − 3 = 327.
		itemWidth = (screenWidth - ScreenUtil.dip2px(context, 30)) / 3
				- 3;
		options = OptionsUtils.OPTIONS_DEFAULT;
	}
	
	public void setData(ArrayList<LocalImage> al){
		this.al = al;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return al != null ? al.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@SuppressLint("ViewHolder")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, so convertView is not reused and each cell gets
		// its own click listener.
		convertView = inflater.inflate(R.layout.item_published_grida_community,
				parent, false);
		ImageView image = (ImageView) convertView
				.findViewById(R.id.item_grida_image);

		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.width = itemWidth;
		lp.height = itemWidth;
		image.setLayoutParams(lp);
		
		// Needs setData to have supplied a non-null list; only getCount tolerates null.
		LocalImage imageItem = al.get(position);
		if(isClic){
			if (!imageItem.isHasUpLoad()) {
				String imagePath = "file://" + imageItem.path;
				ImageLoader.getInstance().displayImage(imagePath, image,
						options);
			} else {
				ImageLoader.getInstance().displayImage(
						imageItem.getUpLoadUrl(), image,
						options);
			}
		} else {
			// In edit mode, the last entry's image is not loaded and the placeholder takes its
			// place.
			if (position == al.size() - 1) {
				image.setImageResource(R.drawable.addtopic_picture);
			} else {
				if (!imageItem.isHasUpLoad()) {
					String imagePath = "file://" + imageItem.path;
					ImageLoader.getInstance().displayImage(imagePath, image,
							options);
				} else {
					ImageLoader.getInstance().displayImage(
							imageItem.getUpLoadUrl(), image,
							options);
				}
				
			}
		}
		
		
		
		final int index = position;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the last cell with fewer than 6 entries counts as an add tap; e.g. with 6
				// entries, a tap on index 5 previews it. The test does not look at isClic, so it
				// applies in display mode too.
				if (index == al.size() - 1
						&& al.size() < 6) {
					if (addItemsClick != null) {
						addItemsClick.onItemsClick(ADD_PHOTO, index);
					}
				} else {
					if (addItemsClick != null) {
						addItemsClick.onItemsClick(PREVIEW_PHOTO, index);
					}
				}
				
			}
		});
		
		return convertView;
	}
	
	public interface AddItemsClick {
		void onItemsClick(int type, int position);
	}
	
	public void setAddItemsClick(AddItemsClick addItemsClick) {
		this.addItemsClick = addItemsClick;
	}

	public boolean isClic() {
		return isClic;
	}

	public void setClic(boolean isClic) {
		this.isClic = isClic;
	}
	

}
