/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGIOperateCallback. */
package com.tencent.android.tpush;

/**
 * Result of XGPushManager.registerPush / unregisterPush, called on the main thread.
 */
public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
