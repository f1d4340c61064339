/*
 * Stands in for the RongCloud push SDK (in-process replacement): the conversation kinds of push notices.
 */
package io.rong.push;

/**
 * Holder of the conversation kinds that a push notice names.
 */
public final class RongPushClient {

	private RongPushClient() {
	}

	/** Kind of the conversation a push notice belongs to. */
	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, CHATROOM, SYSTEM
	}
}
