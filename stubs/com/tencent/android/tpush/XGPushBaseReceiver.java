/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushBaseReceiver, the app's push receiver base. */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Turns a delivered push broadcast into its callback. Actions and extras:
 * <ul>
 * <li>ACTION_REGISTER_RESULT (error_code, token, account) → onRegisterResult</li>
 * <li>ACTION_UNREGISTER_RESULT (error_code) → onUnregisterResult</li>
 * <li>ACTION_TEXT_MESSAGE (msg_id, title, content, custom_content) → onTextMessage</li>
 * <li>ACTION_NOTIFICATION_SHOWED (same extras): builds the notification and hands it to the callback kept by
 * XGPushManager.setNotifactionCallback (else shows it), then → onNotifactionShowedResult</li>
 * <li>ACTION_NOTIFICATION_CLICKED (same extras) → onNotifactionClickedResult</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.action.REGISTER_RESULT";
	public static final String ACTION_UNREGISTER_RESULT = "com.tencent.android.tpush.action.UNREGISTER_RESULT";
	public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
	public static final String ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";

	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_MSG_ID = "msg_id";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	private static final String CHANNEL_ID = "xg_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (ACTION_REGISTER_RESULT.equals(action)) {
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN),
					intent.getStringExtra(EXTRA_ACCOUNT)));
		} else if (ACTION_UNREGISTER_RESULT.equals(action)) {
			onUnregisterResult(context, errorCode);
		} else if (ACTION_TEXT_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(msgId, title, content, customContent));
		} else if (ACTION_NOTIFICATION_SHOWED.equals(action)) {
			show(context, msgId, title, content, customContent);
			onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content, customContent));
		} else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
			onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content, customContent));
		}
	}

	@SuppressWarnings("deprecation")
	private static void show(Context context, long msgId, String title, String content, String customContent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setAutoCancel(true);
		Notification notification = builder.build();
		XGPushNotifactionCallback callback = XGPushManager.getNotifactionCallback();
		if (callback != null) {
			callback.handleNotify(new XGNotifaction(notification, customContent));
		} else {
			manager.notify((int) msgId, notification);
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage);

	public abstract void onUnregisterResult(Context context, int errorCode);

	/**
	 * No action handled by this stub's onReceive calls onSetTagResult or onDeleteTagResult, so
	 * neither is ever invoked here, whereas the real XG receiver reports the results of
	 * XGPushManager.setTag and deleteTag through these two callbacks.
	 */
	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
