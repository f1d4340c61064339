/* Stand-in for xUtils 2 (com.lidroid.xutils): HttpException, handed to RequestCallBack.onFailure. */
package com.lidroid.xutils.exception;

/**
 * A failed HttpUtils request: an HTTP status that is not a success (with its code), or an I/O error.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	@Override
	public String toString() {
		return "HttpException(" + exceptionCode + "): " + getMessage();
	}
}
