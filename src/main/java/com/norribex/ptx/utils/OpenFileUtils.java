package com.norribex.ptx.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ToastUtils;

import java.io.File;

/**
 * Opens a local file (group documents, IM files) in an app that can show its type.
 */
public class OpenFileUtils {

	private Context context;

	public OpenFileUtils(Context context) {
		this.context = context;
	}

	public void openFile(File file) {
		// getFileExtension gives ".pdf" style text (lower case, "" without a dot).
		String extension = MyFileUtils.getFileExtension(file.getName());
		String type = null;
		if (extension.length() > 1) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShot(context, "没有可以打开该文件的应用");
		} catch (Exception e) {
			ToastUtils.showShot(context, "无法打开该文件");
		}
	}
}
