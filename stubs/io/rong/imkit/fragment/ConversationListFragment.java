/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the conversation list screen.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import imcloud.ImCloud;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The connected user's conversations, the most recent first: a plain list of rows (title = user or group name when
 * known, else the id, with the unread count; below it the last message). The kinds shown are those named in the
 * address's query (rong://&lt;package&gt;/conversationlist?private=false&amp;…), all but chat rooms when it names
 * none. A click goes to RongIM's ConversationListBehaviorListener and, unless handled, opens the conversation.
 */
public class ConversationListFragment extends WatchingFragment {

	private Uri uri;
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private final List<String> titles = new ArrayList<String>();
	private BaseAdapter adapter;

	public void setUri(Uri uri) {
		this.uri = uri;
		refresh();
	}

	/** Reloads the list. */
	public void onRestoreUI() {
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		ListView list = new ListView(context);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return conversations.size();
			}

			@Override
			public Object getItem(int position) {
				return conversations.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					// Each row here holds only the title and the last message's text; the
					// RongCloud kit's rows also show a portrait and the time of the last message.
					row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
				}
				Message last = conversations.get(position).getLastMessage();
				((TextView) row.findViewById(android.R.id.text1)).setText(titles.get(position));
				((TextView) row.findViewById(android.R.id.text2)).setText(last == null ? "" : MessageTexts.of(last.getContent()));
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(conversations.get(position), view);
			}
		});
		watch();
		return list;
	}

	@Override
	public void onDestroyView() {
		adapter = null;
		super.onDestroyView();
	}

	private void open(Conversation conversation, View view) {
		Context context = getActivity();
		RongIM rongIM = RongIM.getInstance();
		if (context == null || rongIM == null) {
			return;
		}
		Message last = conversation.getLastMessage();
		UIConversation uiConversation = new UIConversation(last == null ? null : last.getContent());
		RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
		if (listener == null || !listener.onConversationClick(context, view, uiConversation)) {
			rongIM.startConversation(context, conversation.getConversationType(), conversation.getTargetId(), name(conversation));
		}
	}

	@Override
	void refresh() {
		conversations.clear();
		titles.clear();
		RongIM rongIM = RongIM.getInstance();
		String userId = rongIM == null ? null : rongIM.getCurrentUserId();
		if (userId != null) {
			for (Conversation conversation : ImCloud.conversationsOf(userId)) {
				if (shown(conversation.getConversationType())) {
					conversations.add(conversation);
					int unread = conversation.getUnreadMessageCount();
					titles.add(unread > 0 ? name(conversation) + " (" + unread + ")" : name(conversation));
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private boolean shown(Conversation.ConversationType type) {
		if (type == Conversation.ConversationType.CHATROOM) {
			return false;
		}
		if (uri == null || uri.isOpaque()) {
			return true;
		}
		Set<String> names = uri.getQueryParameterNames();
		for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
			// Only whether a kind's name appears in the query counts here, and its value is
			// ignored; in the RongCloud kit, a value of "true" instead merges all conversations of
			// that kind into one row.
			if (names.contains(t.getName())) {
				return names.contains(type.getName());
			}
		}
		return true;
	}

	private String name(Conversation conversation) {
		RongIM rongIM = RongIM.getInstance();
		String targetId = conversation.getTargetId();
		String name = null;
		if (conversation.getConversationType() == Conversation.ConversationType.GROUP
				|| conversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
			Group group = rongIM.getGroupInfo(targetId);
			name = group == null ? null : group.getName();
		} else {
			UserInfo userInfo = rongIM.getUserInfo(targetId);
			name = userInfo == null ? null : userInfo.getName();
		}
		return name == null ? targetId : name;
	}
}
