/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushClickedResult. */
package com.tencent.android.tpush;

/**
 * A click on a pushed notification, handed to XGPushBaseReceiver.onNotifactionClickedResult.
 */
public class XGPushClickedResult extends PushedMessage {

	XGPushClickedResult(long msgId, String title, String content, String customContent) {
		super(msgId, title, content, customContent);
	}
}
