/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a conversation and its kinds.
 */
package io.rong.imlib.model;

import java.util.Locale;

/**
 * One user's side of a conversation (kind + target id) as the cloud lists it: its last message and unread count.
 */
public class Conversation {

	/** The kinds of conversation; {@link #getName()} is the lower-case name used in rong:// addresses. */
	public enum ConversationType {
		PRIVATE, DISCUSSION, GROUP, CHATROOM, SYSTEM;

		public String getName() {
			return name().toLowerCase(Locale.ENGLISH);
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private final Message lastMessage;
	private final int unreadMessageCount;

	public Conversation(ConversationType conversationType, String targetId, Message lastMessage, int unreadMessageCount) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.lastMessage = lastMessage;
		this.unreadMessageCount = unreadMessageCount;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	/** The newest message, null when the conversation's messages were cleared. */
	public Message getLastMessage() {
		return lastMessage;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}
}
