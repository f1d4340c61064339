/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushNotifactionCallback. */
package com.tencent.android.tpush;

/**
 * Takes over showing a pushed notification: XGPushBaseReceiver hands it the notification instead of showing it.
 */
public interface XGPushNotifactionCallback {
	void handleNotify(XGNotifaction notifaction);
}
