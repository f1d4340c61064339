/*
 * Stands in for the RongCloud IM SDK (in-process replacement): an information notice in a conversation.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Body of an information notice (e.g. a group notice) shown in a conversation.
 */
public class InformationNotificationMessage extends MessageContent {

	private final String message;

	public InformationNotificationMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
