/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the @-mention input listener.
 */
package io.rong.imkit.mention;

import io.rong.imlib.model.Conversation;

/**
 * Told when the user starts an @-mention in a conversation's input.
 */
public interface IMentionedInputListener {
	boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId);
}
