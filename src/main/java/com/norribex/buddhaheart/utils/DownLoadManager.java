package com.norribex.buddhaheart.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads a URL into a file through xUtils, reporting to the callback.
 */
public class DownLoadManager {

	public static void downLoadImage(String url, String path, RequestCallBack<File> callBack) {
		new HttpUtils().download(url, path, false, false, callBack);
	}
}
