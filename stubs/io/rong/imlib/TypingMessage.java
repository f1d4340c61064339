/*
 * Stands in for the RongCloud IM SDK (in-process replacement): typing states.
 */
package io.rong.imlib;

/**
 * Holder of {@link TypingStatus}, the state "a user is typing a message of some type".
 */
public final class TypingMessage {

	private TypingMessage() {
	}

	/** One user typing: the message-type tag (see {@link MessageTag}) of what is being typed. */
	public static class TypingStatus {

		private final String typingContentType;

		public TypingStatus(String typingContentType) {
			this.typingContentType = typingContentType;
		}

		public String getTypingContentType() {
			return typingContentType;
		}
	}
}
