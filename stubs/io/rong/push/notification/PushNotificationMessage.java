/*
 * Stands in for the RongCloud push SDK (in-process replacement): a push notice about a conversation.
 */
package io.rong.push.notification;

import io.rong.push.RongPushClient;

/**
 * A push notice: the conversation (kind + target id) it is about.
 */
public class PushNotificationMessage {

	private final RongPushClient.ConversationType conversationType;
	private final String targetId;

	public PushNotificationMessage(RongPushClient.ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public RongPushClient.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}
}
