/*
 * Shows a grid of images, one per Buddha entry, each cell sized from the screen so that four rows
 * fill about a third of the screen height. The constructor computes one shared LayoutParams and
 * the image options once. getView applies them to every cell and loads the name image derived from
 * the entry's image path.
 */
package com.norribex.buddhaheart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.utils.MyImageLoader;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 佛菩萨适配器
 *
 */
public class GodBuddhaAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Buddha> al;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LinearLayout.LayoutParams itemsLp;
	
	public GodBuddhaAdapter(Context context){
		this.context = context;
		int screenWidth = ScreenUtil.getScreenWidthPix(context);
		int screenHeight = ScreenUtil.getScreenHeightPix(context);
		// item左右间距
		int horizontalSpacing = ScreenUtil.dip2px(context, 13);
		// gridview占屏幕高度的33%
		float godbuddha_items_bg_px = screenHeight * 0.33f;
		// gridview中对应的高度再减去间距
		int godbuddah_items_px = ScreenUtil.dip2px(context, 5);
		// Four rows share 33% of the screen height, and each row loses a top and bottom margin, so
		// eight margins are subtracted. For example, a height of 1920 with 15 px margins gives
		// (633.6 - 120) / 4 = 128 after truncation.
		int godbuddha_items_height = (int)((godbuddha_items_bg_px - godbuddah_items_px * 8)/4.0f);
		// Two columns, each with a left and right margin, so four spacings are taken off the
		// width. For example, a width of 1080 with 39 px spacing gives (1080 - 156) / 2 = 462.
		int godbuddha_items_width = (int)((screenWidth-2*horizontalSpacing*2)/2.0f);
		itemsLp = new LinearLayout.LayoutParams(godbuddha_items_width, godbuddha_items_height);
		itemsLp.leftMargin=horizontalSpacing;
		itemsLp.rightMargin=horizontalSpacing;
		itemsLp.topMargin=godbuddah_items_px;
		itemsLp.bottomMargin=godbuddah_items_px;
		imageLoader = ImageLoader.getInstance();
		int defaultImageID = R.drawable.god_buddha_itmes_bg;
		// The same drawable is shown when the URI is empty and when loading fails.
		options = MyImageLoader.getBuilder()
		.showImageForEmptyUri(defaultImageID).showImageOnFail(defaultImageID)
		.build();
	}
	
	public void setData(ArrayList<Buddha> al) {
		this.al = al;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (al!=null)?al.size():0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder{
		ImageView iv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.god_buddha_items, null);
			vh = new ViewHolder();
			vh.iv = (ImageView) convertView.findViewById(R.id.iv_god_buddha_name);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// One LayoutParams instance is shared by all cells, so a change to it affects every row.
		vh.iv.setLayoutParams(itemsLp);
		Buddha buddha = al.get(position);
		String buddhaImage = buddha.getBuddhaImage();
		// The displayed picture is the name image that StringUtils derives from the entry's image
		// path, not the image path itself.
		String buddhaNameImage = StringUtils.getBuddhaNameImage(buddhaImage);
		imageLoader.displayImage(buddhaNameImage, vh.iv,options);
		return convertView;
	}

}
