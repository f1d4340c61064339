/* Stand-in for xUtils 2 (com.lidroid.xutils): ResponseInfo, the result handed to RequestCallBack.onSuccess. */
package com.lidroid.xutils.http;

/**
 * The result of a successful HttpUtils request: the body text (send) or the downloaded file (download).
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
