package com.norribex.buddhaheart.photo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 多图选择的启动器：设置是否显示拍照、最多几张、单选/多选和已选图片，然后start()打开
 * MultiImageSelectorActivity；选好的图片路径在onActivityResult里以"select_result"返回。
 */
public class MultiImageSelector {

	public static final String EXTRA_RESULT = "select_result";

	static final String EXTRA_SHOW_CAMERA = "show_camera";
	static final String EXTRA_SELECT_COUNT = "max_select_count";
	static final String EXTRA_SELECT_MODE = "select_count_mode";
	static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";

	static final int MODE_MULTI = 1;

	private boolean showCamera = true;
	private int maxCount = 9;
	private int mode = MODE_MULTI;
	private ArrayList<String> originData;

	private MultiImageSelector() {
	}

	public static MultiImageSelector create() {
		return new MultiImageSelector();
	}

	public MultiImageSelector showCamera(boolean show) {
		showCamera = show;
		return this;
	}

	public MultiImageSelector count(int count) {
		maxCount = count;
		return this;
	}

	public MultiImageSelector multi() {
		mode = MODE_MULTI;
		return this;
	}

	/** 已选的图片，打开时回填 */
	public MultiImageSelector origin(ArrayList<String> images) {
		originData = images;
		return this;
	}

	/**
	 * context须是Activity，结果回到它的onActivityResult(requestCode, …)。
	 */
	public void start(Context context, int requestCode) {
		Intent intent = new Intent(context, MultiImageSelectorActivity.class);
		intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(EXTRA_SELECT_COUNT, maxCount);
		intent.putExtra(EXTRA_SELECT_MODE, mode);
		if (originData != null) {
			intent.putStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST, originData);
		}
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
