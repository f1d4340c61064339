/*
 * Finishes showing an avatar after the image loader completes. A CircleImageView already draws
 * itself round, so it only gets its level, and only when a grade was given. A plain ImageView
 * instead receives a new circular bitmap cut from the middle of the loaded image.
 */
package com.norribex.buddhaheart.interfaces;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;

import com.norribex.buddhaheart.view.CircleImageView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 头像加载监听：加载完成后把头像裁成圆形显示；CircleImageView 自己画圆形，给了等级时设置它的等级边框。
 */
public class MyImageLoadListener extends SimpleImageLoadingListener {

	/** 用户等级，-1 表示没有给出 */
	private int grade = -1;

	/**
	 * Without a grade the field stays -1, so a CircleImageView keeps its current level.
	 */
	public MyImageLoadListener() {
	}

	public MyImageLoadListener(int grade) {
		this.grade = grade;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (view instanceof CircleImageView) {
			// Any negative grade skips setLevel.
			if (grade >= 0) {
				((CircleImageView) view).setLevel(grade);
			}
		} else if (view instanceof ImageView && loadedImage != null) {
			((ImageView) view).setImageBitmap(toRoundBitmap(loadedImage));
		}
	}

	/** 取图片中间的正方形裁成圆形 */
	private static Bitmap toRoundBitmap(Bitmap bitmap) {
		// Example: a 200x100 image gives size 100. The shader is shifted by -50 on x and 0 on y,
		// so the circle of radius 50 centred at (50, 50) shows the middle 100x100 square.
		// ARGB_8888 keeps the corners outside the circle transparent.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return output;
	}
}
