/*
 * Stands in for the RongCloud IM SDK (in-process replacement): the conversation screen.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import imcloud.ImCloud;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One conversation of the connected user (chosen by {@link #setUri}): a plain list of its messages ("name：text",
 * each with a placeholder portrait) and a text field with a send button. Shown messages count as read. Portrait and
 * message clicks go to RongIM's ConversationBehaviorListener.
 */
public class ConversationFragment extends WatchingFragment {

	private Conversation.ConversationType conversationType;
	private String targetId;
	private final List<Message> messages = new ArrayList<Message>();
	private final List<String> lines = new ArrayList<String>();
	private BaseAdapter adapter;
	private EditText input;

	/** Picks the conversation: rong://&lt;package&gt;/conversation/&lt;kind&gt;?targetId=&lt;id&gt;. */
	public void setUri(Uri uri) {
		conversationType = null;
		targetId = null;
		if (uri != null) {
			String kind = uri.getLastPathSegment();
			if (kind != null) {
				try {
					conversationType = Conversation.ConversationType.valueOf(kind.toUpperCase(Locale.ENGLISH));
				} catch (IllegalArgumentException e) {
					conversationType = null;
				}
			}
			targetId = uri.getQueryParameter("targetId");
		}
		refresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		ListView list = new ListView(context);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return messages.size();
			}

			@Override
			public Object getItem(int position) {
				return messages.get(position);
			}

			@Override
			public long getItemId(int position) {
				return messages.get(position).getMessageId();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return row(parent.getContext(), messages.get(position), lines.get(position));
			}
		};
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		input = new EditText(context);
		input.setHint("请输入消息");
		bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		watch();
		return root;
	}

	@Override
	public void onDestroyView() {
		adapter = null;
		input = null;
		super.onDestroyView();
	}

	private View row(final Context context, final Message message, String line) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		if (!(message.getContent() instanceof InformationNotificationMessage)) {
			ImageView portrait = new ImageView(context);
			// Portraits here are a plain gray square with no picture, whereas the RongCloud kit
			// draws each sender's portrait image from their user info.
			portrait.setBackgroundColor(Color.GRAY);
			portrait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
					if (listener != null) {
						listener.onUserPortraitClick(host(context), message.getConversationType(), sender(message));
					}
				}
			});
			row.addView(portrait, new LinearLayout.LayoutParams(size, size));
		}
		TextView text = new TextView(context);
		text.setText(line);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
				if (listener != null) {
					listener.onMessageClick(host(context), v, message);
				}
			}
		});
		row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return row;
	}

	private void send() {
		RongIM rongIM = RongIM.getInstance();
		String text = input.getText().toString().trim();
		if (text.length() == 0 || rongIM == null || conversationType == null || targetId == null) {
			return;
		}
		input.setText("");
		final Context context = getActivity();
		rongIM.sendMessage(conversationType, targetId, TextMessage.obtain(text), null, null, new RongIMClient.SendMessageCallback() {
			@Override
			public void onSuccess(Integer messageId) {
			}

			@Override
			public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
				if (context != null) {
					Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, null);
	}

	/** Reloads the messages from the cloud and marks them read while the screen is shown. */
	@Override
	void refresh() {
		messages.clear();
		lines.clear();
		RongIM rongIM = RongIM.getInstance();
		String userId = rongIM == null ? null : rongIM.getCurrentUserId();
		if (userId != null && conversationType != null && targetId != null) {
			messages.addAll(ImCloud.messagesOf(userId, conversationType, targetId));
			Map<String, String> names = new HashMap<String, String>();
			for (Message message : messages) {
				lines.add(line(message, names));
			}
			if (isResumed()) {
				ImCloud.clearUnread(userId, conversationType, targetId);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private String line(Message message, Map<String, String> names) {
		String body = MessageTexts.of(message.getContent());
		if (message.getContent() instanceof InformationNotificationMessage) {
			return body;
		}
		String senderId = message.getSenderUserId();
		String name = names.get(senderId);
		if (name == null) {
			UserInfo userInfo = RongIM.getInstance().getUserInfo(senderId);
			name = userInfo == null || userInfo.getName() == null ? senderId : userInfo.getName();
			names.put(senderId, name);
		}
		// Every message, whatever its type, becomes one line of plain text here; the RongCloud kit
		// instead lays out each message type with its own item template, such as a bubble for text
		// or a picture for an image.
		String line = name + "：" + body;
		return message.getSentStatus() == Message.SentStatus.FAILED ? "[发送失败] " + line : line;
	}

	/** The hosting Activity (the listeners may cast to it), else the given context. */
	private Context host(Context context) {
		return getActivity() != null ? getActivity() : context;
	}

	private UserInfo sender(Message message) {
		String senderId = message.getSenderUserId();
		UserInfo userInfo = RongIM.getInstance() == null ? null : RongIM.getInstance().getUserInfo(senderId);
		return userInfo != null ? userInfo : new UserInfo(senderId, senderId, null);
	}
}
