/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushTextMessage. */
package com.tencent.android.tpush;

/**
 * A pushed text message, handed to XGPushBaseReceiver.onTextMessage.
 */
public class XGPushTextMessage extends PushedMessage {

	XGPushTextMessage(long msgId, String title, String content, String customContent) {
		super(msgId, title, content, customContent);
	}
}
