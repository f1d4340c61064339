/* Stand-in for xUtils 2 (com.lidroid.xutils): RequestCallBack, the callback of HttpUtils. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Callback of one HttpUtils request. Every method runs on the main thread: onStart before the transfer,
 * onLoading while bytes arrive, then onSuccess or onFailure.
 */
public abstract class RequestCallBack<T> {

	public RequestCallBack() {
	}

	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
