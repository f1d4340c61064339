/* Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq): a WeChat Pay request. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The signed order the app would hand to WeChat; with the stand-in's IWXAPI it is never sent.
 */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String packageValue;
	public String timeStamp;
	public String sign;
}
