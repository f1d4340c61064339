/* Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): the base of requests sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

/**
 * A request for IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
