/*
 * Draws a QR code of a text into the ImageView given at construction. createQRImage picks a square
 * side from the view's smaller dimension and has zxing encode the text as UTF-8 into a bit matrix
 * of that size. It then turns each set module into a black pixel and each clear one into a white
 * pixel, and shows the resulting bitmap. Empty or null text leaves the view unchanged.
 */
package com.norribex.buddhaheart.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the QR code of a text into an ImageView (zxing).
 */
public class QRImageUtils {

	private static final int DEFAULT_SIZE = 400;

	private ImageView imageView;

	public QRImageUtils(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * The code is as large as the view (400 px while the view is not laid out yet).
	 */
	public void createQRImage(String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		// A 300 x 200 view yields a 200 x 200 code, so the code always fits the shorter side.
		int size = Math.min(imageView.getWidth(), imageView.getHeight());
		if (size <= 0) {
			size = DEFAULT_SIZE;
		}
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
					hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major layout: pixel (x, y) lives at y * size + x, matching the stride
					// passed to setPixels below.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			System.out.println("生成二维码出错：" + e.getMessage());
		}
	}
}
