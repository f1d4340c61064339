package com.norribex.buddhaheart.photo.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 选图页（无界面）：打开系统的图片选择器（可多选，可选拍照），把选中的图片复制成本地文件，
 * 与原先已选的合并（不超过最多张数），以"select_result"路径列表返回给MultiImageSelector的调用者。
 */
public class MultiImageSelectorActivity extends Activity {

	private static final int REQUEST_PICK = 1;

	private ArrayList<String> resultList = new ArrayList<String>();
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		maxCount = intent.getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 9);
		ArrayList<String> origin = intent.getStringArrayListExtra(MultiImageSelector.EXTRA_DEFAULT_SELECTED_LIST);
		if (origin != null) {
			resultList.addAll(origin);
		}
		if (savedInstanceState == null) {
			openPicker(intent.getBooleanExtra(MultiImageSelector.EXTRA_SHOW_CAMERA, false),
					intent.getIntExtra(MultiImageSelector.EXTRA_SELECT_MODE, MultiImageSelector.MODE_MULTI) == MultiImageSelector.MODE_MULTI);
		}
	}

	private void openPicker(boolean showCamera, boolean multi) {
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		pick.addCategory(Intent.CATEGORY_OPENABLE);
		if (multi) {
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		Intent chooser = Intent.createChooser(pick, "选择图片");
		if (showCamera) {
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { new Intent(MediaStore.ACTION_IMAGE_CAPTURE) });
		}
		try {
			startActivityForResult(chooser, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的图片选择程序", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount(); i++) {
				Uri uri = clip.getItemAt(i).getUri();
				if (uri != null) {
					uris.add(uri);
				}
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		for (int i = 0; i < uris.size(); i++) {
			addPath(toLocalFile(uris.get(i), i));
		}
		// 拍照（没有指定保存位置时）只返回缩略图
		Object thumb = data.getExtras() != null ? data.getExtras().get("data") : null;
		if (uris.isEmpty() && thumb instanceof Bitmap) {
			addPath(saveBitmap((Bitmap) thumb));
		}
		Intent result = new Intent();
		result.putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, resultList);
		setResult(RESULT_OK, result);
		finish();
	}

	private void addPath(String path) {
		if (path != null && !resultList.contains(path) && resultList.size() < maxCount) {
			resultList.add(path);
		}
	}

	/** file:// 直接用其路径，content:// 复制到缓存目录 */
	private String toLocalFile(Uri uri, int index) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = new File(getPickDir(), "pick_" + System.currentTimeMillis() + "_" + index + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
			close(out);
		}
	}

	private String saveBitmap(Bitmap bitmap) {
		File file = new File(getPickDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			close(out);
		}
	}

	private File getPickDir() {
		File dir = new File(getCacheDir(), "picked_images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
