/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushTextMessage. */
package com.tencent.android.tpush;

/**
 * A pushed text message, handed to XGPushBaseReceiver.onTextMessage.
 */
public class XGPushTextMessage {
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;

	XGPushTextMessage(long msgId, String title, String content, String customContent) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [msgId=" + msgId + ", title=" + title + ", content=" + content + ", customContent="
				+ customContent + "]";
	}
}
