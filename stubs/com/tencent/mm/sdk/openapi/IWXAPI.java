/* Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's handle on WeChat. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Talks to the WeChat app on the device.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	/**
	 * The API level of the installed WeChat, 0 when it is not installed.
	 */
	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
