/*
 * Shows a picked image for cropping and returns the crop to the caller. onCreate decodes the file
 * named by the "image_path" extra, passing 600 and 600 as size arguments, turns it by the degree
 * BitmapUtils reports and hands it to ClipImageLayout. onSure clips the image, saves it as a JPEG
 * under the external storage image cache and returns the saved path with RESULT_OK.
 */
package com.norribex.buddhaheart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.norribex.buddhaheart.clipphoto.ClipImageLayout;
import com.norribex.buddhaheart.utils.BitmapUtils;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.R;

public class ClipPictureActivity extends Activity {

	private String path;
	private ClipImageLayout mClipImageLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clippicture);
		
		path = this.getIntent().getStringExtra("image_path");
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

		// 读取图像的旋转角度，如果没有旋转的话，旋转角度为0
		int rotate = BitmapUtils.getBitmapDegree(path);
		Bitmap bitmap = BitmapUtils.convertToBitmap(path, 600, 600);
		// When decoding returns null, only a toast is shown and the clip layout gets no bitmap.
		if (bitmap != null) {
			// 按读取到的角度旋转图像
			bitmap = BitmapUtils.rotateBitmapByDegree(bitmap, rotate);
			mClipImageLayout.setBitmap(bitmap);
		} else {
			ToastUtils.showShot(this, "图片加载失败");
		}
	}
	
	public void onBack(View v) {
		finish();
	}
	
	public void onSure(View v) {
		// 裁剪图片的存放地址
		String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "/Putiheart/imageCache/" + MyTimeUtils.formatName() + ".jpg";
		
		Bitmap bitmap = mClipImageLayout.clip();
		// The file goes to Putiheart/imageCache on external storage, named by
		// MyTimeUtils.formatName; the result carries the path this call returns, under the same
		// "image_path" key this screen reads.
		String imagePath = BitmapUtils.savePhotoToSDCard(bitmap, photoPath);
		
		Intent intent = new Intent();
		intent.putExtra("image_path", imagePath);
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Asks the VM to collect garbage once the screen is gone, a request the runtime may
		// ignore.
		System.gc();
	}

}
