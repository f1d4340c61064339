/*
 * Stands in for the RongCloud IM SDK (in-process replacement): a message of a conversation.
 */
package io.rong.imlib.model;

/**
 * A message: the conversation it belongs to (kind + target id, seen from the side that holds it), its body, sender,
 * id, time and sending state. The cloud (imcloud.ImCloud) fills in id, sender, time and state when it is sent.
 */
public class Message {

	/** Sending state of a message. */
	public enum SentStatus {
		SENDING, FAILED, SENT, RECEIVED
	}

	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final MessageContent content;
	private int messageId;
	private String senderUserId;
	private long sentTime;
	private SentStatus sentStatus = SentStatus.SENDING;

	private Message(String targetId, Conversation.ConversationType conversationType, MessageContent content) {
		this.targetId = targetId;
		this.conversationType = conversationType;
		this.content = content;
	}

	public static Message obtain(String targetId, Conversation.ConversationType conversationType, MessageContent content) {
		return new Message(targetId, conversationType, content);
	}

	public MessageContent getContent() {
		return content;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}
}
