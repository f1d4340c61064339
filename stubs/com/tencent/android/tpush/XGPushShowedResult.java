/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushShowedResult. */
package com.tencent.android.tpush;

/**
 * A pushed notification that was shown, handed to XGPushBaseReceiver.onNotifactionShowedResult.
 */
public class XGPushShowedResult extends PushedMessage {

	XGPushShowedResult(long msgId, String title, String content, String customContent) {
		super(msgId, title, content, customContent);
	}
}
