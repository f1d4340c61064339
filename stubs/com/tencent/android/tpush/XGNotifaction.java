/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGNotifaction. */
package com.tencent.android.tpush;

import android.app.Notification;

/**
 * A pushed notification as handed to XGPushNotifactionCallback: the built Notification and the message's custom
 * content (JSON text).
 */
public class XGNotifaction {
	private final Notification notifaction;
	private final String customContent;

	XGNotifaction(Notification notifaction, String customContent) {
		this.notifaction = notifaction;
		this.customContent = customContent;
	}

	public String getCustomContent() {
		return customContent;
	}

	public Notification getNotifaction() {
		return notifaction;
	}
}
