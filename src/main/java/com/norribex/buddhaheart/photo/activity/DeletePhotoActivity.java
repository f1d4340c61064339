/*
 * The activity's one list of image paths, imageAll, is the shared state here: the pager adapter,
 * the position title, the update broadcast and the returned result all read it directly. Removing
 * an entry in deleteCurrent therefore shows up in each of them once the adapter is told its data
 * changed. Back, the back button and deleting the last image all end in backWithResult.
 */
package com.norribex.buddhaheart.photo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norribex.buddhaheart.activity.BaseNormalActivity;
import com.norribex.buddhaheart.interfaces.OnNormalCallBack;
import com.norribex.buddhaheart.photo.utils.ViewPagerFixed;
import com.norribex.buddhaheart.photozoom.PhotoView;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.buddhaheart.view.NormalDialog;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 已选图片预览：左右滑动查看（从 imagePosition 开始），可删除当前图片。
 * 每次删除都广播剩下的图片（intent.action.update.showimage，"imageAll"），
 * 返回时以 RESULT_OK 把剩下的图片路径交回（"imageAll"）。
 */
public class DeletePhotoActivity extends BaseNormalActivity {

	/** 通知选图界面更新图片的广播 */
	public static final String UPDATE_SHOW_IMAGE = "intent.action.update.showimage";

	/**
	 * Also read live by PhotoPagerAdapter.getCount and instantiateItem.
	 */
	private ArrayList<String> imageAll;
	private ViewPagerFixed vp_photo;
	private TextView tv_position;
	private PhotoPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_photo_activity);
		Intent intent = getIntent();
		imageAll = intent.getStringArrayListExtra("imageAll");
		// With no extra, an empty list keeps the size checks working: the title stays blank and
		// onDelete returns at once.
		if (imageAll == null) {
			imageAll = new ArrayList<String>();
		}
		int position = intent.getIntExtra("imagePosition", 0);

		tv_position = (TextView) findViewById(R.id.tv_position_delete_photo);
		vp_photo = (ViewPagerFixed) findViewById(R.id.vp_delete_photo);
		adapter = new PhotoPagerAdapter();
		vp_photo.setAdapter(adapter);
		vp_photo.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showPosition();
			}
		});
		vp_photo.setCurrentItem(position);
		// Called directly as well, so the title is filled before any swipe.
		showPosition();
	}

	/** 标题显示“第几张/共几张” */
	private void showPosition() {
		if (imageAll.size() > 0) {
			// Example: page index 2 of five images shows "3/5".
			tv_position.setText((vp_photo.getCurrentItem() + 1) + "/" + imageAll.size());
		} else {
			tv_position.setText("");
		}
	}

	public void onBack(View view) {
		backWithResult();
	}

	@Override
	public void onBackPressed() {
		backWithResult();
	}

	/**
	 * 删除当前显示的图片
	 */
	public void onDelete(View view) {
		if (imageAll.size() == 0) {
			return;
		}
		NormalDialog dialog = new NormalDialog(this);
		dialog.setTitleText("要删除这张图片吗？");
		dialog.setSureText("删除");
		dialog.setOnCallBack(new OnNormalCallBack() {

			@Override
			public void onSure() {
				deleteCurrent();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void deleteCurrent() {
		int current = vp_photo.getCurrentItem();
		// Keeps remove from throwing if the pager index is out of step with the list.
		if (current < 0 || current >= imageAll.size()) {
			return;
		}
		// The entry must go before notifyDataSetChanged so getCount already returns the smaller
		// size; with POSITION_NONE every page is rebuilt, and the same index then shows the next
		// image, or the previous one if the last was removed.
		imageAll.remove(current);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(UPDATE_SHOW_IMAGE);
		// Sends the whole remaining list, not just the removed path.
		intent.putStringArrayListExtra("imageAll", imageAll);
		sendBroadcast(intent);
		if (imageAll.size() == 0) {
			// 全部删完就回到选图界面
			backWithResult();
		} else {
			showPosition();
		}
	}

	private void backWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra("imageAll", imageAll);
		// RESULT_OK is set on every exit, including when nothing was deleted.
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 本地路径加 file:// 显示，已上传的图片直接用网址
	 */
	private String getShowUrl(String path) {
		if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
			return path;
		}
		return "file://" + path;
	}

	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageAll.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后重建所有页面
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(DeletePhotoActivity.this).inflate(R.layout.image_details_items, container, false);
			PhotoView pv = (PhotoView) view.findViewById(R.id.pv_image_details_items);
			// Each page reads its path from the list at the adapter's current position.
			ImageLoader.getInstance().displayImage(getShowUrl(imageAll.get(position)), pv, Constans.IMAGE_OPTION);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
