/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the IM client's callbacks, listeners and error codes.
 */
package io.rong.imlib;

import io.rong.imlib.TypingMessage.TypingStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.Collection;

/**
 * Callback and listener types of the IM client (the calls themselves go through io.rong.imkit.RongIM), the typing
 * listener and the error codes the in-process cloud reports.
 */
public class RongIMClient {

	private static TypingStatusListener typingStatusListener;

	/** Keeps the listener for typing states; the plain conversation screen sends none, so it is not called. */
	public static void setTypingStatusListener(TypingStatusListener listener) {
		typingStatusListener = listener;
	}

	/** Why a call failed. */
	public enum ErrorCode {
		UNKNOWN(-1, "unknown error"),
		TOKEN_NOT_ISSUED(1, "token not issued by the IM cloud"),
		NOT_CONNECTED(2, "not connected"),
		REJECTED_BY_BLACKLIST(3, "rejected: sender is on the receiver's blacklist"),
		NOT_IN_CHATROOM(4, "not in the chat room"),
		MESSAGE_CANCELED(5, "message canceled by the send listener");

		private final int value;
		private final String message;

		ErrorCode(int value, String message) {
			this.value = value;
			this.message = message;
		}

		public int getValue() {
			return value;
		}

		public String getMessage() {
			return message;
		}
	}

	/** Result of connect; onTokenIncorrect is never called by the in-process cloud. */
	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	/** Result of an operation without a value. */
	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	/** Result of an operation with a value. */
	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	/** Result of sending a message (with the message id). */
	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	/** Result of reading the blacklist. */
	public static abstract class GetBlacklistCallback {
		public abstract void onSuccess(String[] userIds);

		public abstract void onError(ErrorCode errorCode);
	}

	/** Told of each message that reaches the connected user. */
	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	/** Told when the connection state changes. */
	public interface ConnectionStatusListener {

		enum ConnectionStatus {
			CONNECTED, DISCONNECTED, CONNECTING, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus connectionStatus);
	}

	/** Told who is typing in a conversation. */
	public interface TypingStatusListener {
		void onTypingStatusChanged(Conversation.ConversationType type, String targetId, Collection<TypingStatus> typingStatusSet);
	}
}
