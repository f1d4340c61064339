/*
 * Grid adapter for chosen photos. Each LocalImage is either a picked local file, shown cropped, or
 * a placeholder slot shown with the add icon. Clicks go to an AddItemsClick listener with
 * ADD_PHOTO or PREVIEW_PHOTO and the position, and are dropped while no listener is set. setData
 * replaces the list and refreshes the grid.
 */
package com.norribex.buddhaheart.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;
import com.norribex.ptx.entiy.LocalImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AddPhotoAdapter extends BaseAdapter {
	Context context;
	private ArrayList<LocalImage> al;
	// Click types passed to AddItemsClick
	public static final int ADD_PHOTO = 1;
	public static final int PREVIEW_PHOTO = 2;

	private int itemWidth = 0;
	private int itemHeight = 0;
	private int defaultColumn = 4;
	/**
	 * Public so callers can swap the placeholder icon before the grid draws.
	 */
	public int addIconId = R.drawable.addtopic_picture;

	/**
	 * 向父控件或Fragment对应的Activity传递信息
	 */
	public void setAddItemsClick(AddItemsClick addItemsClick) {
		this.addItemsClick = addItemsClick;
	}

	private AddItemsClick addItemsClick;

	public interface AddItemsClick {
		public abstract void onItemsClick(int type, int position);
	}

	private ImageLoader imageLoader;

	public AddPhotoAdapter(Context context) {
		this.context = context;
		int screenWidth = ScreenUtil.getScreenWidthPix(context);
		// Fits four square cells across the screen width minus 30 dp of margin, less 4 px each: on
		// a 1080 px screen where 30 dp is 90 px, (1080 - 90) / 4 - 4 = 243.
		itemWidth = (screenWidth - ScreenUtil.dip2px(context, 30)) / defaultColumn - 4;
		itemHeight = itemWidth;
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Uses the given cell size as is, skipping the column calculation.
	 */
	public AddPhotoAdapter(Context context, int itemWidth,int itemHeight) {
		this.context = context;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		imageLoader = ImageLoader.getInstance();
	}

	public void setData(ArrayList<LocalImage> al) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call; convertView is not reused.
		View contenttView = LayoutInflater.from(context).inflate(R.layout.item_published_grida, parent, false);
		FrameLayout fl_image = (FrameLayout) contenttView.findViewById(R.id.fl_image_items);
		ImageView image = (ImageView) contenttView.findViewById(R.id.item_grida_image);
		ViewGroup.LayoutParams layoutParams = fl_image.getLayoutParams();
		// Sizing the frame rather than the image fixes every cell at the computed size.
		layoutParams.width = itemWidth;
		layoutParams.height = itemHeight;
		fl_image.setLayoutParams(layoutParams);
		LocalImage localImage = al.get(position);
		// isLocalImage picks the branch: true loads the file and reports PREVIEW_PHOTO, false
		// stretches the add icon to fill the cell and reports ADD_PHOTO.
		if (localImage.isLocalImage) {
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String showPath = "file://" + localImage.path;
			imageLoader.displayImage(showPath, image);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (addItemsClick != null) {
						addItemsClick.onItemsClick(PREVIEW_PHOTO, position);
					}
				}
			});
		} else {
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(addIconId);
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (addItemsClick != null) {
						addItemsClick.onItemsClick(ADD_PHOTO, position);
					}
				}
			});
		}

		return contenttView;
	}

}
