/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the IM kit's entry point.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import imcloud.ImCloud;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM kit over the in-process cloud (imcloud.ImCloud): connects with a token the cloud issued, sends messages
 * through it, hands messages that reach the connected user to the receive listener and the unread observers, keeps
 * user and group profiles in memory and opens conversations as rong://&lt;package&gt;/conversation/&lt;kind&gt;
 * addresses. Every callback runs on the main Looper.
 */
public class RongIM {

	/** Answers a user's profile. */
	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** Answers a group's profile. */
	public interface GroupInfoProvider {
		Group getGroupInfo(String groupId);
	}

	/** Answers a member's profile within a group. */
	public interface GroupUserInfoProvider {
		GroupUserInfo getGroupUserInfo(String groupId, String userId);
	}

	/** Told of clicks in the conversation list; true = handled. */
	public interface ConversationListBehaviorListener {
		boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

		boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

		boolean onConversationClick(Context context, View view, UIConversation uiConversation);
	}

	/** Told of clicks in a conversation; true = handled. */
	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, View view, Message message);

		boolean onMessageLongClick(Context context, View view, Message message);

		boolean onMessageLinkClick(Context context, String link);
	}

	/** Sees each message before it is sent (may replace it, or return null to cancel) and after. */
	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
	}

	/** Why the cloud refused a message. */
	public enum SentMessageErrorCode {
		NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST, FORBIDDEN_IN_GROUP
	}

	private static RongIM instance;
	private static volatile ConnectionStatus status = ConnectionStatus.DISCONNECTED;
	private static volatile String currentUserId;
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;
	private static GroupInfoProvider groupInfoProvider;
	private static boolean cacheGroupInfo;
	private static GroupUserInfoProvider groupUserInfoProvider;
	private static ConversationListBehaviorListener conversationListBehaviorListener;
	private static ConversationBehaviorListener conversationBehaviorListener;
	private static RongIMClient.OnReceiveMessageListener onReceiveMessageListener;
	private static RongIMClient.ConnectionStatusListener connectionStatusListener;
	private static final List<Class<? extends MessageContent>> MESSAGE_TYPES = new ArrayList<Class<? extends MessageContent>>();
	private static final List<FileMessageItemProvider> TEMPLATES = new ArrayList<FileMessageItemProvider>();
	private static final Map<String, UserInfo> USER_CACHE = Collections.synchronizedMap(new HashMap<String, UserInfo>());
	private static final Map<String, Group> GROUP_CACHE = Collections.synchronizedMap(new HashMap<String, Group>());
	private static final Map<IUnReadMessageObserver, Conversation.ConversationType[]> UNREAD_OBSERVERS =
			new LinkedHashMap<IUnReadMessageObserver, Conversation.ConversationType[]>();

	/** Hears the cloud: messages that reach the connected user go to the receive listener and the unread observers. */
	private static final ImCloud.Watcher WATCHER = new ImCloud.Watcher() {
		@Override
		public void onChanged(final String userId, final Message message) {
			post(new Runnable() {
				@Override
				public void run() {
					if (status != ConnectionStatus.CONNECTED || !userId.equals(currentUserId)) {
						return;
					}
					if (message == null) {
						notifyUnread(null);
					} else if (!userId.equals(message.getSenderUserId())) {
						if (onReceiveMessageListener != null) {
							onReceiveMessageListener.onReceived(message, 0);
						}
						notifyUnread(message.getConversationType());
					}
				}
			});
		}
	};

	static {
		ImCloud.addWatcher(WATCHER);
	}

	private OnSendMessageListener sendMessageListener;
	private boolean messageAttachedUserInfo;
	private Conversation.ConversationType[] readReceiptConversationTypes;

	private RongIM() {
	}

	/** Starts the kit for this process: disconnected, no cached profiles, no observers. */
	public static void init(Context context) {
		instance = new RongIM();
		status = ConnectionStatus.DISCONNECTED;
		currentUserId = null;
		USER_CACHE.clear();
		GROUP_CACHE.clear();
		synchronized (UNREAD_OBSERVERS) {
			UNREAD_OBSERVERS.clear();
		}
	}

	/** The kit, null before {@link #init}. */
	public static RongIM getInstance() {
		return instance;
	}

	/** Connects as the user the cloud issued the token for; an unknown token gives onError(TOKEN_NOT_ISSUED). */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		final String userId = token == null ? null : ImCloud.userOf(token);
		if (userId == null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(RongIMClient.ErrorCode.TOKEN_NOT_ISSUED);
					}
				}
			});
			return;
		}
		currentUserId = userId;
		status = ConnectionStatus.CONNECTED;
		if (!USER_CACHE.containsKey(userId)) {
			UserInfo profile = ImCloud.profileOf(userId);
			if (profile != null) {
				USER_CACHE.put(userId, profile);
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(userId);
				}
				tellStatus(ConnectionStatus.CONNECTED);
				notifyUnread(null);
			}
		});
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	public static void setGroupInfoProvider(GroupInfoProvider provider, boolean isCacheGroupInfo) {
		groupInfoProvider = provider;
		cacheGroupInfo = isCacheGroupInfo;
	}

	/**
	 * isCacheGroupUserInfo is ignored, and this stub keeps no cache of group member profiles,
	 * unlike RongCloud, where true keeps the provider's answers cached.
	 */
	public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
		groupUserInfoProvider = provider;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		conversationListBehaviorListener = listener;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		onReceiveMessageListener = listener;
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	public static void registerMessageType(Class<? extends MessageContent> type) {
		MESSAGE_TYPES.add(type);
	}

	public static void registerMessageTemplate(FileMessageItemProvider provider) {
		TEMPLATES.add(provider);
	}

	/** The conversation screen's click listener (for the kit's fragments). */
	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return conversationBehaviorListener;
	}

	/** The conversation list's click listener (for the kit's fragments). */
	public static ConversationListBehaviorListener getConversationListBehaviorListener() {
		return conversationListBehaviorListener;
	}

	/**
	 * This flag is only stored: no outgoing message gets the sender's UserInfo attached in this
	 * stub, unlike RongCloud, which adds it to each sent message's content when the flag is true.
	 */
	public void setMessageAttachedUserInfo(boolean attached) {
		messageAttachedUserInfo = attached;
	}

	/**
	 * These types are only stored: this stub sends and reports no read receipts, unlike RongCloud,
	 * which sends them for conversations of these kinds.
	 */
	public void setReadReceiptConversationTypeList(Conversation.ConversationType... types) {
		readReceiptConversationTypes = types;
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		sendMessageListener = listener;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String groupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
	}

	/** Opens rong://&lt;package&gt;/conversation/&lt;kind&gt;?targetId=…&amp;title=… (the app's conversation screen). */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri.Builder builder = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId);
		if (title != null) {
			builder.appendQueryParameter("title", title);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Joins a chat room, receiving up to defMessageCount of its latest messages. */
	public void joinChatRoom(final String roomId, final int defMessageCount, final RongIMClient.OperationCallback callback) {
		final String userId = currentUserId;
		if (userId != null) {
			ImCloud.joinChatRoom(roomId, userId, defMessageCount);
		}
		done(userId != null, callback);
	}

	public void quitChatRoom(String roomId, RongIMClient.OperationCallback callback) {
		String userId = currentUserId;
		if (userId != null) {
			ImCloud.quitChatRoom(roomId, userId);
		}
		done(userId != null, callback);
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			USER_CACHE.put(userInfo.getUserId(), userInfo);
		}
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		setCurrentUserInfo(userInfo);
	}

	public void refreshGroupInfoCache(Group group) {
		if (group != null) {
			GROUP_CACHE.put(group.getId(), group);
		}
	}

	/** A user's profile from the cache, else from the UserInfoProvider (null when neither knows it). */
	public UserInfo getUserInfo(String userId) {
		UserInfo userInfo = USER_CACHE.get(userId);
		if (userInfo == null && userInfoProvider != null) {
			userInfo = userInfoProvider.getUserInfo(userId);
			if (userInfo != null && cacheUserInfo) {
				USER_CACHE.put(userId, userInfo);
			}
		}
		return userInfo;
	}

	/** A group's profile from the cache, else from the GroupInfoProvider (null when neither knows it). */
	public Group getGroupInfo(String groupId) {
		Group group = GROUP_CACHE.get(groupId);
		if (group == null && groupInfoProvider != null) {
			group = groupInfoProvider.getGroupInfo(groupId);
			if (group != null && cacheGroupInfo) {
				GROUP_CACHE.put(groupId, group);
			}
		}
		return group;
	}

	/** The connected user's id, null when not connected. */
	public String getCurrentUserId() {
		return currentUserId;
	}

	public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		String userId = currentUserId;
		if (userId != null) {
			ImCloud.removeConversation(userId, type, targetId);
		}
		answer(userId != null, callback);
	}

	public void clearMessages(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
		String userId = currentUserId;
		if (userId != null) {
			ImCloud.clearMessages(userId, type, targetId);
		}
		answer(userId != null, callback);
	}

	public void addToBlacklist(String userId, RongIMClient.OperationCallback callback) {
		String ownId = currentUserId;
		if (ownId != null) {
			ImCloud.addToBlacklist(ownId, userId);
		}
		done(ownId != null, callback);
	}

	public void removeFromBlacklist(String userId, RongIMClient.OperationCallback callback) {
		String ownId = currentUserId;
		if (ownId != null) {
			ImCloud.removeFromBlacklist(ownId, userId);
		}
		done(ownId != null, callback);
	}

	public void getBlacklist(final RongIMClient.GetBlacklistCallback callback) {
		final String ownId = currentUserId;
		final String[] userIds = ownId == null ? null : ImCloud.blacklistOf(ownId);
		post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (ownId == null) {
					callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
				} else {
					callback.onSuccess(userIds);
				}
			}
		});
	}

	/**
	 * This stub ignores pushContent and pushData, while RongCloud uses them for the push
	 * notification an offline receiver sees.
	 */
	public void sendMessage(Message message, String pushContent, String pushData, RongIMClient.SendMessageCallback callback) {
		send(message, callback, null);
	}

	/**
	 * pushContent and pushData are ignored here as well.
	 */
	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, RongIMClient.SendMessageCallback callback, RongIMClient.ResultCallback<Message> resultCallback) {
		send(Message.obtain(targetId, type, content), callback, resultCallback);
	}

	public ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	/** Unread messages of one conversation of the connected user. */
	public int getUnreadCount(Conversation.ConversationType type, String targetId) {
		String userId = currentUserId;
		return userId == null ? 0 : ImCloud.unreadCount(userId, type, targetId);
	}

	/** Disconnects. */
	public void logout() {
		currentUserId = null;
		status = ConnectionStatus.DISCONNECTED;
		post(new Runnable() {
			@Override
			public void run() {
				tellStatus(ConnectionStatus.DISCONNECTED);
			}
		});
	}

	/** Tells the observer, now and on each change, the connected user's unread count over the given kinds. */
	public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
		synchronized (UNREAD_OBSERVERS) {
			UNREAD_OBSERVERS.put(observer, types);
		}
		post(new Runnable() {
			@Override
			public void run() {
				notifyUnread(null);
			}
		});
	}

	public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
		synchronized (UNREAD_OBSERVERS) {
			UNREAD_OBSERVERS.remove(observer);
		}
	}

	private void send(Message message, final RongIMClient.SendMessageCallback callback,
			final RongIMClient.ResultCallback<Message> resultCallback) {
		String userId = currentUserId;
		final Message toSend;
		if (userId == null) {
			toSend = null;
		} else {
			toSend = sendMessageListener == null ? message : sendMessageListener.onSend(message);
		}
		if (toSend == null) {
			message.setSentStatus(Message.SentStatus.FAILED);
			final int messageId = message.getMessageId();
			final RongIMClient.ErrorCode errorCode = userId == null ? RongIMClient.ErrorCode.NOT_CONNECTED
					: RongIMClient.ErrorCode.MESSAGE_CANCELED;
			post(new Runnable() {
				@Override
				public void run() {
					if (resultCallback != null) {
						resultCallback.onError(errorCode);
					}
					if (callback != null) {
						callback.onError(messageId, errorCode);
					}
				}
			});
			return;
		}
		final SentMessageErrorCode error = ImCloud.send(userId, toSend);
		final OnSendMessageListener listener = sendMessageListener;
		post(new Runnable() {
			@Override
			public void run() {
				if (resultCallback != null) {
					resultCallback.onSuccess(toSend);
				}
				if (callback != null) {
					if (error == null) {
						callback.onSuccess(toSend.getMessageId());
					} else if (error == SentMessageErrorCode.REJECTED_BY_BLACKLIST) {
						callback.onError(toSend.getMessageId(), RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST);
					} else if (error == SentMessageErrorCode.NOT_IN_CHATROOM) {
						callback.onError(toSend.getMessageId(), RongIMClient.ErrorCode.NOT_IN_CHATROOM);
					} else {
						// In this stub a refusal for not being in the group reaches the callback
						// as UNKNOWN, where RongCloud reports its own NOT_IN_GROUP error code.
						callback.onError(toSend.getMessageId(), RongIMClient.ErrorCode.UNKNOWN);
					}
				}
				if (listener != null) {
					listener.onSent(toSend, error);
				}
			}
		});
	}

	private static void done(final boolean connected, final RongIMClient.OperationCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (connected) {
					callback.onSuccess();
				} else {
					callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
				}
			}
		});
	}

	private static void answer(final boolean connected, final RongIMClient.ResultCallback<Boolean> callback) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (connected) {
					callback.onSuccess(Boolean.TRUE);
				} else {
					callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
				}
			}
		});
	}

	private static void tellStatus(ConnectionStatus newStatus) {
		if (connectionStatusListener != null) {
			connectionStatusListener.onChanged(newStatus);
		}
	}

	/** Tells the observers watching this kind (all of them when type is null) their unread total. */
	private static void notifyUnread(Conversation.ConversationType type) {
		Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers;
		synchronized (UNREAD_OBSERVERS) {
			observers = new LinkedHashMap<IUnReadMessageObserver, Conversation.ConversationType[]>(UNREAD_OBSERVERS);
		}
		String userId = currentUserId;
		for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : observers.entrySet()) {
			Conversation.ConversationType[] types = entry.getValue();
			if (type != null && !watches(types, type)) {
				continue;
			}
			entry.getKey().onCountChanged(userId == null ? 0 : ImCloud.totalUnread(userId, types));
		}
	}

	private static boolean watches(Conversation.ConversationType[] types, Conversation.ConversationType type) {
		if (types == null || types.length == 0) {
			return true;
		}
		for (Conversation.ConversationType t : types) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
