/* Stand-in for xUtils 2 (com.lidroid.xutils): HttpRequest, here only the holder of the HttpMethod enum. */
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods HttpUtils.send accepts.
 */
public final class HttpRequest {

	private HttpRequest() {
	}

	/**
	 * Request method of HttpUtils.send.
	 */
	public enum HttpMethod {
		GET
	}
}
