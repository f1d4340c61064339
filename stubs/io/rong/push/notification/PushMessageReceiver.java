/*
 * Stands in for the RongCloud push SDK (in-process replacement): the receiver of push-notice broadcasts.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.RongPushClient;

import java.util.Locale;

/**
 * Turns a push-notice broadcast into {@link #onNotificationMessageArrived} ({@link #ACTION_NOTIFICATION_ARRIVED}) or
 * {@link #onNotificationMessageClicked} ({@link #ACTION_NOTIFICATION_CLICKED}). The broadcast names the conversation in
 * {@link #EXTRA_CONVERSATION_TYPE} (a RongPushClient.ConversationType name, any case) and {@link #EXTRA_TARGET_ID}.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION_ARRIVED = "io.rong.push.intent.NOTIFICATION_ARRIVED";
	public static final String ACTION_NOTIFICATION_CLICKED = "io.rong.push.intent.NOTIFICATION_CLICKED";
	public static final String EXTRA_CONVERSATION_TYPE = "conversationType";
	public static final String EXTRA_TARGET_ID = "targetId";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		RongPushClient.ConversationType type = null;
		String typeName = intent.getStringExtra(EXTRA_CONVERSATION_TYPE);
		if (typeName != null) {
			try {
				type = RongPushClient.ConversationType.valueOf(typeName.toUpperCase(Locale.ENGLISH));
			} catch (IllegalArgumentException e) {
				type = null;
			}
		}
		PushNotificationMessage message = new PushNotificationMessage(type, intent.getStringExtra(EXTRA_TARGET_ID));
		if (ACTION_NOTIFICATION_ARRIVED.equals(action)) {
			onNotificationMessageArrived(context, message);
		} else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
			onNotificationMessageClicked(context, message);
		}
	}

	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
