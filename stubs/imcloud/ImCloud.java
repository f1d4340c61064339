/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the IM cloud itself, kept in memory for the JVM.
 */
package imcloud;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM cloud: the tokens it issued (the backend replacement's getToken.do asks for them), each user's side of each
 * conversation (kind + target id: for a private chat the other user's id, else the group/room id) with its messages
 * and unread count, blacklists and chat-room members. A private message goes to the target user (refused when the
 * sender is on that user's blacklist); a chat-room message to the room's members; a group message to the group's
 * members as the GroupDirectory (the app's backend) knows them (refused from a non-member); a discussion message, or
 * a group message of a group the directory does not know, to every user who already holds that conversation (has
 * sent or received in it).
 */
public final class ImCloud {

	/** Told (on the thread that changed the cloud) when a user's side changes; message = the message stored, or null. */
	public interface Watcher {
		void onChanged(String userId, Message message);
	}

	/** Knows who belongs to a group (the app's backend keeps its communities' members). */
	public interface GroupDirectory {
		/** The ids of the group's members, null when there is no such group. */
		Collection<String> membersOf(String groupId);
	}

	/** One user's side of one conversation. */
	private static final class Conv {
		final Conversation.ConversationType type;
		final String targetId;
		final List<Message> messages = new ArrayList<Message>();
		int unread;
		long order;

		Conv(Conversation.ConversationType type, String targetId) {
			this.type = type;
			this.targetId = targetId;
		}
	}

	private static final Map<String, String> TOKENS = new HashMap<String, String>();
	private static final Map<String, String[]> PROFILES = new HashMap<String, String[]>();
	private static final Map<String, Map<String, Conv>> CONVERSATIONS = new HashMap<String, Map<String, Conv>>();
	private static final Map<String, Set<String>> BLACKLISTS = new HashMap<String, Set<String>>();
	private static final Map<String, Set<String>> CHAT_ROOMS = new HashMap<String, Set<String>>();
	private static final Map<String, List<Message>> ROOM_HISTORY = new HashMap<String, List<Message>>();
	private static final List<Watcher> WATCHERS = new CopyOnWriteArrayList<Watcher>();
	private static volatile GroupDirectory groupDirectory;
	private static int lastMessageId;
	private static long lastOrder;

	private ImCloud() {
	}

	/** Issues a new token for the user (name and portrait as the backend has them). */
	public static synchronized String issueToken(String userId, String name, String portraitUri) {
		String token = UUID.randomUUID().toString();
		TOKENS.put(token, userId);
		PROFILES.put(userId, new String[] { name, portraitUri });
		return token;
	}

	/** The user a token was issued for, null if this cloud never issued it. */
	public static synchronized String userOf(String token) {
		return TOKENS.get(token);
	}

	/** The user's name and portrait as given with the last token issued for them, null if none. */
	public static synchronized UserInfo profileOf(String userId) {
		String[] profile = PROFILES.get(userId);
		if (profile == null) {
			return null;
		}
		Uri portrait = profile[1] == null || profile[1].length() == 0 ? null : Uri.parse(profile[1]);
		return new UserInfo(userId, profile[0], portrait);
	}

	/**
	 * Sends a message from senderId: fills in its id, sender, time and state (SENT or FAILED), keeps it on the sender's
	 * side and delivers copies (state RECEIVED, unread) to the receivers. Returns null, or why it was refused.
	 */
	public static RongIM.SentMessageErrorCode send(String senderId, Message message) {
		// Asked outside the cloud's lock: the directory waits for the backend, whose calls use the cloud.
		GroupDirectory directory = groupDirectory;
		Collection<String> members = directory == null || message.getConversationType() != Conversation.ConversationType.GROUP
				? null : directory.membersOf(message.getTargetId());
		return send(senderId, message, members);
	}

	private static synchronized RongIM.SentMessageErrorCode send(String senderId, Message message, Collection<String> groupMembers) {
		Conversation.ConversationType type = message.getConversationType();
		String targetId = message.getTargetId();
		stamp(message, senderId);
		RongIM.SentMessageErrorCode error = null;
		List<String> receivers = new ArrayList<String>();
		if (type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.SYSTEM) {
			if (blocked(targetId).contains(senderId)) {
				error = RongIM.SentMessageErrorCode.REJECTED_BY_BLACKLIST;
			} else if (!senderId.equals(targetId)) {
				receivers.add(targetId);
			}
		} else if (type == Conversation.ConversationType.CHATROOM) {
			Set<String> members = CHAT_ROOMS.get(targetId);
			if (members == null || !members.contains(senderId)) {
				error = RongIM.SentMessageErrorCode.NOT_IN_CHATROOM;
			} else {
				receivers.addAll(members);
				receivers.remove(senderId);
				history(targetId).add(message);
			}
		} else if (groupMembers != null) {
			if (!groupMembers.contains(senderId)) {
				error = RongIM.SentMessageErrorCode.NOT_IN_GROUP;
			} else {
				receivers.addAll(groupMembers);
				receivers.remove(senderId);
			}
		} else {
			String key = key(type, targetId);
			for (Map.Entry<String, Map<String, Conv>> entry : CONVERSATIONS.entrySet()) {
				if (!entry.getKey().equals(senderId) && entry.getValue().containsKey(key)) {
					receivers.add(entry.getKey());
				}
			}
		}
		message.setSentStatus(error == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
		store(senderId, message, false);
		boolean toSender = type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.SYSTEM;
		for (String receiver : receivers) {
			store(receiver, copy(message, toSender ? senderId : targetId), true);
		}
		return error;
	}

	/** The messages on the user's side of a conversation, oldest first. */
	public static synchronized List<Message> messagesOf(String userId, Conversation.ConversationType type, String targetId) {
		Conv conv = conv(userId, type, targetId, false);
		return conv == null ? new ArrayList<Message>() : new ArrayList<Message>(conv.messages);
	}

	/** The user's conversations, the most recently active first. */
	public static synchronized List<Conversation> conversationsOf(String userId) {
		List<Conv> convs = new ArrayList<Conv>();
		Map<String, Conv> own = CONVERSATIONS.get(userId);
		if (own != null) {
			convs.addAll(own.values());
		}
		Collections.sort(convs, new Comparator<Conv>() {
			@Override
			public int compare(Conv a, Conv b) {
				return a.order < b.order ? 1 : (a.order == b.order ? 0 : -1);
			}
		});
		List<Conversation> result = new ArrayList<Conversation>();
		for (Conv conv : convs) {
			Message last = conv.messages.isEmpty() ? null : conv.messages.get(conv.messages.size() - 1);
			result.add(new Conversation(conv.type, conv.targetId, last, conv.unread));
		}
		return result;
	}

	/** Unread messages on the user's side of one conversation. */
	public static synchronized int unreadCount(String userId, Conversation.ConversationType type, String targetId) {
		Conv conv = conv(userId, type, targetId, false);
		return conv == null ? 0 : conv.unread;
	}

	/** Unread messages in all the user's conversations of the given kinds (all kinds when none given). */
	public static synchronized int totalUnread(String userId, Conversation.ConversationType... types) {
		int total = 0;
		Map<String, Conv> own = CONVERSATIONS.get(userId);
		if (own != null) {
			for (Conv conv : own.values()) {
				if (types == null || types.length == 0 || contains(types, conv.type)) {
					total += conv.unread;
				}
			}
		}
		return total;
	}

	/** Marks the user's side of a conversation read. */
	public static synchronized void clearUnread(String userId, Conversation.ConversationType type, String targetId) {
		Conv conv = conv(userId, type, targetId, false);
		if (conv != null && conv.unread > 0) {
			conv.unread = 0;
			changed(userId, null);
		}
	}

	/** Drops the user's side of a conversation with its messages. */
	public static synchronized void removeConversation(String userId, Conversation.ConversationType type, String targetId) {
		Map<String, Conv> own = CONVERSATIONS.get(userId);
		if (own != null && own.remove(key(type, targetId)) != null) {
			changed(userId, null);
		}
	}

	/** Empties the user's side of a conversation (the conversation stays listed). */
	public static synchronized void clearMessages(String userId, Conversation.ConversationType type, String targetId) {
		Conv conv = conv(userId, type, targetId, false);
		if (conv != null) {
			conv.messages.clear();
			conv.unread = 0;
			changed(userId, null);
		}
	}

	public static synchronized void addToBlacklist(String userId, String blockedUserId) {
		Set<String> set = BLACKLISTS.get(userId);
		if (set == null) {
			set = new LinkedHashSet<String>();
			BLACKLISTS.put(userId, set);
		}
		set.add(blockedUserId);
	}

	public static synchronized void removeFromBlacklist(String userId, String blockedUserId) {
		blocked(userId).remove(blockedUserId);
	}

	/** The users whose private messages userId refuses. */
	public static synchronized String[] blacklistOf(String userId) {
		Set<String> set = blocked(userId);
		return set.toArray(new String[set.size()]);
	}

	/** Adds the user to a chat room; a new member gets up to historyCount of the room's latest messages. */
	public static synchronized void joinChatRoom(String roomId, String userId, int historyCount) {
		Set<String> members = CHAT_ROOMS.get(roomId);
		if (members == null) {
			members = new LinkedHashSet<String>();
			CHAT_ROOMS.put(roomId, members);
		}
		if (members.add(userId)) {
			List<Message> history = history(roomId);
			Conv conv = conv(userId, Conversation.ConversationType.CHATROOM, roomId, true);
			conv.order = ++lastOrder;
			for (int i = Math.max(0, history.size() - Math.max(0, historyCount)); i < history.size(); i++) {
				conv.messages.add(copy(history.get(i), roomId));
			}
			changed(userId, null);
		}
	}

	/** Takes the user out of a chat room and drops their side of the room's conversation. */
	public static synchronized void quitChatRoom(String roomId, String userId) {
		Set<String> members = CHAT_ROOMS.get(roomId);
		if (members != null) {
			members.remove(userId);
		}
		removeConversation(userId, Conversation.ConversationType.CHATROOM, roomId);
	}

	/** Sets who answers group memberships (kept by {@link #reset}, like the watchers). */
	public static void setGroupDirectory(GroupDirectory directory) {
		groupDirectory = directory;
	}

	public static void addWatcher(Watcher watcher) {
		WATCHERS.add(watcher);
	}

	public static void removeWatcher(Watcher watcher) {
		WATCHERS.remove(watcher);
	}

	/** Forgets every token, message, blacklist and chat room (the watchers and the group directory stay). */
	public static synchronized void reset() {
		TOKENS.clear();
		PROFILES.clear();
		CONVERSATIONS.clear();
		BLACKLISTS.clear();
		CHAT_ROOMS.clear();
		ROOM_HISTORY.clear();
		lastMessageId = 0;
		lastOrder = 0;
	}

	private static void stamp(Message message, String senderId) {
		message.setMessageId(++lastMessageId);
		message.setSenderUserId(senderId);
		message.setSentTime(System.currentTimeMillis());
	}

	private static Message copy(Message message, String targetId) {
		Message copy = Message.obtain(targetId, message.getConversationType(), message.getContent());
		copy.setMessageId(++lastMessageId);
		copy.setSenderUserId(message.getSenderUserId());
		copy.setSentTime(message.getSentTime());
		copy.setSentStatus(Message.SentStatus.RECEIVED);
		return copy;
	}

	private static void store(String userId, Message message, boolean unread) {
		Conv conv = conv(userId, message.getConversationType(), message.getTargetId(), true);
		conv.messages.add(message);
		conv.order = ++lastOrder;
		if (unread) {
			conv.unread++;
		}
		changed(userId, message);
	}

	private static void changed(String userId, Message message) {
		Iterator<Watcher> it = WATCHERS.iterator();
		while (it.hasNext()) {
			it.next().onChanged(userId, message);
		}
	}

	private static Conv conv(String userId, Conversation.ConversationType type, String targetId, boolean create) {
		Map<String, Conv> own = CONVERSATIONS.get(userId);
		if (own == null) {
			if (!create) {
				return null;
			}
			own = new LinkedHashMap<String, Conv>();
			CONVERSATIONS.put(userId, own);
		}
		String key = key(type, targetId);
		Conv conv = own.get(key);
		if (conv == null && create) {
			conv = new Conv(type, targetId);
			own.put(key, conv);
		}
		return conv;
	}

	private static Set<String> blocked(String userId) {
		Set<String> set = BLACKLISTS.get(userId);
		return set == null ? new LinkedHashSet<String>() : set;
	}

	private static List<Message> history(String roomId) {
		List<Message> list = ROOM_HISTORY.get(roomId);
		if (list == null) {
			list = new ArrayList<Message>();
			ROOM_HISTORY.put(roomId, list);
		}
		return list;
	}

	private static boolean contains(Conversation.ConversationType[] types, Conversation.ConversationType type) {
		for (Conversation.ConversationType t : types) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.name() + ":" + targetId;
	}
}
