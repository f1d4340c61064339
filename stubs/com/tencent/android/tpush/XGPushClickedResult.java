/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushClickedResult. */
package com.tencent.android.tpush;

/**
 * A click on a pushed notification, handed to XGPushBaseReceiver.onNotifactionClickedResult.
 */
public class XGPushClickedResult {
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;

	XGPushClickedResult(long msgId, String title, String content, String customContent) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content + ", customContent="
				+ customContent + "]";
	}
}
