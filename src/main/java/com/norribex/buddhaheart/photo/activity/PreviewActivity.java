/*
 * Shows a single local image file, passed as the "path" extra, in a zoomable PhotoView, and closes
 * the screen on a tap.
 */
package com.norribex.buddhaheart.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norribex.buddhaheart.photozoom.PhotoView;
import com.norribex.buddhaheart.photozoom.PhotoViewAttacher;
import com.norribex.buddhaheart.utils.Constans;
import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PreviewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details_items);
		String path = getIntent().getStringExtra("path");
		PhotoView pv = (PhotoView) findViewById(R.id.pv_image_details_items);
		ImageLoader.getInstance().displayImage("file://" + path, pv, Constans.IMAGE_OPTION);
		pv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				finish();
			}
		});

	}
}
