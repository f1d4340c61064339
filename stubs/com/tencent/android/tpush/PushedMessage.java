/* Stand-in for Tencent XG push (com.tencent.android.tpush): what its pushed-message classes share. */
package com.tencent.android.tpush;

/**
 * A pushed message or notification as XGPushBaseReceiver hands it on (XGPushTextMessage, XGPushShowedResult,
 * XGPushClickedResult): its id, title, content and custom content, printed by toString.
 */
abstract class PushedMessage {
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;

	PushedMessage(long msgId, String title, String content, String customContent) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + "]";
	}
}
