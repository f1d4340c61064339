/*
 * Stands in for the RongCloud push SDK (in-process replacement): the receiver of push-notice broadcasts.
 */
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.rong.push.RongPushClient;

import java.util.Locale;

/**
 * Turns a push-notice broadcast into {@link #onNotificationMessageArrived} ({@link #ACTION_NOTIFICATION_ARRIVED}) or
 * {@link #onNotificationMessageClicked} ({@link #ACTION_NOTIFICATION_CLICKED}). The broadcast names the conversation in
 * {@link #EXTRA_CONVERSATION_TYPE} (a RongPushClient.ConversationType name, any case) and {@link #EXTRA_TARGET_ID}, and
 * carries the notice's text in {@link #EXTRA_PUSH_CONTENT}. When onNotificationMessageArrived answers false (the app
 * leaves the notice to the SDK), the notice is shown, one per conversation.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION_ARRIVED = "io.rong.push.intent.NOTIFICATION_ARRIVED";
	public static final String ACTION_NOTIFICATION_CLICKED = "io.rong.push.intent.NOTIFICATION_CLICKED";
	public static final String EXTRA_CONVERSATION_TYPE = "conversationType";
	public static final String EXTRA_TARGET_ID = "targetId";
	public static final String EXTRA_PUSH_CONTENT = "pushContent";
	private static final String CHANNEL_ID = "rong_push";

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
			if (!onNotificationMessageArrived(context, message)) {
				show(context, message, intent.getStringExtra(EXTRA_PUSH_CONTENT));
			}
		} else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
			onNotificationMessageClicked(context, message);
		}
	}

	@SuppressWarnings("deprecation")
	private static void show(Context context, PushNotificationMessage message, String content) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat);
		builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
		builder.setContentText(content);
		builder.setAutoCancel(true);
		manager.notify(String.valueOf(message.getTargetId()).hashCode(), builder.build());
	}

	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
