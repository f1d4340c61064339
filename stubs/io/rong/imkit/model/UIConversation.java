/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a row of the conversation list.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

/**
 * A conversation as the list shows it: the body of its last message (null when none).
 */
public class UIConversation {

	private final MessageContent messageContent;

	public UIConversation(MessageContent messageContent) {
		this.messageContent = messageContent;
	}

	public MessageContent getMessageContent() {
		return messageContent;
	}
}
