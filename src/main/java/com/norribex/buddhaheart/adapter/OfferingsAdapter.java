/*
 * Feeds a list of offerings, each row sized to a third of the screen width and showing a remote
 * thumbnail, name and price. Taps go through one shared GestureDetector. Each row's touch
 * listener, and a second listener on its detail area, first writes the row position and a tap kind
 * into the shared FlingListeber and then forwards the event. onSingleTapUp then reports
 * clickAllItems or lookDetail for that row to the registered OnLookDetailListener. setOfferType
 * picks which local drawable is shown while a thumbnail loads.
 */
package com.norribex.buddhaheart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norribex.buddhaheart.entiy.Offering;
import com.norribex.buddhaheart.utils.ScreenUtil;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OfferingsAdapter extends BaseAdapter{
	/**
	 * Held by reference from setData, not copied; null until the first non-null setData, which
	 * getCount treats as an empty list.
	 */
	private ArrayList<Offering> al;
	private Context context;
	/**
	 * Row width in pixels: a third of the screen width less 6, e.g. a 1080 px screen gives 360 - 6
	 * = 354.
	 */
	private int itemsWidth;
	/**
	 * Used as an index into imageId, so it must stay within 0..3 or getView throws while building
	 * the loading placeholder.
	 */
	private int offerType;
	private int[] imageId = {R.drawable.joss_stick_stick,R.drawable.teapot,R.drawable.apple_icon,R.drawable.flower_rose};
	private RelativeLayout.LayoutParams rlLp;
	private OnLookDetailListener onLookDetailListener;
	private GestureDetector gestureDetector;
	private FlingListeber flingListeber;
	private ImageLoader imageLoader;
	public OfferingsAdapter(Context context){
		this.context = context;
		itemsWidth = (ScreenUtil.getScreenWidthPix(context) / 3) -6;//每个item的宽度，
		int joss_stick_size = ScreenUtil.dip2px(context, 70);
		// One params template, 70dp wide and bottom-aligned, is copied for every row's joss-stick
		// area.
		rlLp = new RelativeLayout.LayoutParams(joss_stick_size, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageLoader = ImageLoader.getInstance();
		flingListeber = new FlingListeber();
		gestureDetector = new GestureDetector(context, flingListeber);
	}
	/**
	 * A null list is ignored, keeping the previous data and sending no notification.
	 */
	public void setData(ArrayList<Offering> al){
		if(al != null){
			this.al = al;
			this.notifyDataSetInvalidated();
		}
	}
	
	// 供品点击回调
	public interface OnLookDetailListener{
		/**
		 * 点击的不是详情按钮
		 * @param position
		 */
		public void clickAllItems(int position);
		/**
		 * 点击的详情按钮
		 */
		public void lookDetail(int position);
	}

	@Override
	public int getCount() {
		return al == null? 0 : al.size();
	}

	@Override
	public Object getItem(int position) {
		return al.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.offering_items, null);
			vh = new ViewHolder();
			vh.rl_joss_stick = (RelativeLayout)convertView.findViewById(R.id.rl_joss_stick);
			vh.tv_offering_name = (TextView)convertView.findViewById(R.id.tv_offering_name);
			vh.tv_offering_price = (TextView)convertView.findViewById(R.id.tv_offering_price);
			vh.iv_offering_image = (ImageView)convertView.findViewById(R.id.iv_offering_image);
			vh.iv_thing_detail = (ImageView)convertView.findViewById(R.id.iv_thing_detail);
			vh.ll_offering_items = (LinearLayout)convertView.findViewById(R.id.ll_offering_items);
			vh.ll_thing_detail = (LinearLayout)convertView.findViewById(R.id.ll_thing_detail);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		// Gives each row its own params object built from the template's width and height; the
		// bottom rule is added again because this constructor starts with no rules.
		RelativeLayout.LayoutParams jossLp = new RelativeLayout.LayoutParams(rlLp.width, rlLp.height);
		jossLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		vh.rl_joss_stick.setLayoutParams(jossLp);
		vh.ll_offering_items.setLayoutParams(new LinearLayout.LayoutParams(itemsWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		Offering offering = al.get(position);
		// Rebuilt on every call: disk cache on, memory cache off, RGB_565 bitmaps decoded with an
		// integer downsampling factor, and the placeholder picked by offerType.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.showImageOnLoading(imageId[offerType])
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(offering.getOfferingSmallUrl(), vh.iv_offering_image,options);
		vh.tv_offering_name.setText(offering.getOfferingName());
		vh.tv_offering_price.setText(offering.getOfferingPrice());
		// Final copy so the anonymous listeners capture this row's position; since both listeners
		// are replaced on every getView, a recycled row reports its current position.
		final int currentPosition = position;
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Position and kind must be written before forwarding, because the detector and
				// its listener are shared by all rows and the tap callback reads whatever the last
				// touched view wrote.
				flingListeber.currentPosition = currentPosition;
				flingListeber.clickType = 0;
				// The down event returns true because onDown returns true, so this view keeps
				// receiving the rest of the gesture up to the release.
				return gestureDetector.onTouchEvent(event);
			}
		});
		vh.ll_thing_detail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				flingListeber.currentPosition = currentPosition;
				flingListeber.clickType = 1;
				return gestureDetector.onTouchEvent(event);
			}
		});
		return convertView;
	}
	
	public void setOnLookDetailListener(OnLookDetailListener onLookDetailListener){
		this.onLookDetailListener = onLookDetailListener;
	}
	
	public int getOfferType() {
		return offerType;
	}
	public void setOfferType(int offerType) {
		this.offerType = offerType;
	}
	public static class ViewHolder{
		RelativeLayout rl_joss_stick;
//		元素名称
		TextView tv_offering_name;
//		元素价格
		TextView tv_offering_price;
//		元素图片
		ImageView iv_offering_image;
//		查看详情按钮
		ImageView iv_thing_detail;
		
		LinearLayout ll_offering_items;
		LinearLayout ll_thing_detail;
	}

	/**
	 * 处理点击事件返回的监听类
	 */
	class FlingListeber implements GestureDetector.OnGestureListener{

		/**
		 * Position of the row last touched, overwritten on every touch event.
		 */
		public int currentPosition = 0;
		/**
		 * 0 means the whole row, 1 the detail area; any other value makes a tap call nothing.
		 */
		public int clickType = 0;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true here lets the detector follow the gesture through to onSingleTapUp.
			return true;
		}
		@Override
		public boolean onFling(MotionEvent preEvent, MotionEvent nowEvent, float velocityX, float velocityY) {
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		/**
		 * Only a single tap reaches the listener; flings, scrolls and long presses are consumed
		 * without any callback.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 每一个item点击
			if(clickType == 0){
				if(onLookDetailListener != null){
					onLookDetailListener.clickAllItems(currentPosition);
				}
			}else if(clickType == 1){
				// 查看详情
				if(onLookDetailListener != null){
					onLookDetailListener.lookDetail(currentPosition);
				}
			}
			return true;
		}
	}
}
