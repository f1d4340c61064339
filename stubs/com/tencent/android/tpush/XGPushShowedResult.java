/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushShowedResult. */
package com.tencent.android.tpush;

/**
 * A pushed notification that was shown, handed to XGPushBaseReceiver.onNotifactionShowedResult.
 */
public class XGPushShowedResult {
	private final long msgId;
	private final String title;
	private final String content;
	private final String customContent;

	XGPushShowedResult(long msgId, String title, String content, String customContent) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content + ", customContent="
				+ customContent + "]";
	}
}
