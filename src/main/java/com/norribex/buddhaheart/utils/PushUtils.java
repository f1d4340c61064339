/*
 * Posts app notifications, wakes a dark screen when one arrives, and stores and decodes a string
 * of notification switches. lessonNotice and specialDayNotice build nearly the same notification
 * and both finish by calling lightScreen; they share the static count, which each call raises to
 * give its PendingIntent a fresh request code. savePushConfig writes the switch string to
 * SharedConfig's default preferences file, and getCtrlParameter reads it back raw while
 * getPushConfig decodes it through getPushNotice.
 */
package com.norribex.buddhaheart.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.norribex.buddhaheart.activity.CalendarActivity;
import com.norribex.buddhaheart.entiy.PushNotice;
import com.norribex.foyue.R;

@SuppressLint("Wakelock")
public class PushUtils {

	/**
	 * Next request code for PendingIntent.getActivity, starting at 100 and raised by one per
	 * notification. Distinct codes keep each notification's PendingIntent separate, so
	 * FLAG_UPDATE_CURRENT does not make a new notification reuse an earlier one's PendingIntent.
	 */
	public static int count = 100;

	/**
	 * 发送普通通知
	 * 
	 * @param context
	 * @param title
	 * @param content
	 */
	public static void lessonNotice(Context context, String title, String content, Class<?> targetClass, int noticeID) {
		// Builds a notification that uses the app logo as both small and large icon and opens
		// targetClass when tapped. Posting under an ID that is already showing replaces that
		// notification rather than adding another.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		android.support.v4.app.NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
		notifyBuilder.setSmallIcon(R.drawable.logo90x90); // 设置小图标
		notifyBuilder.setContentTitle(title);
		notifyBuilder.setContentText(content);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo90x90);
		notifyBuilder.setLargeIcon(bitmap);
		notifyBuilder.setWhen(System.currentTimeMillis());
		Intent intent = new Intent(context, targetClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pi = PendingIntent.getActivity(context, count++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyBuilder.setAutoCancel(true);
		notifyBuilder.setPriority(Notification.PRIORITY_MAX);
		notifyBuilder.setContentIntent(pi);
		notifyBuilder.setTicker(content);
		// DEFAULT_ALL asks for the system default sound, vibration and lights.
		notifyBuilder.setDefaults(Notification.DEFAULT_ALL);
		manager.notify(noticeID, notifyBuilder.build());
		lightScreen(context);
	}

	/**
	 * 特殊日子通知
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param noticeID
	 */
	public static void specialDayNotice(Context context, String title, String content, int noticeID) {
		// Same as lessonNotice, except that a tap always opens CalendarActivity and the sound
		// comes from a resource in this app's package.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		android.support.v4.app.NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
		notifyBuilder.setSmallIcon(R.drawable.logo90x90); // 设置小图标
		notifyBuilder.setContentTitle(title);
		notifyBuilder.setContentText(content);

		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo90x90);
		notifyBuilder.setLargeIcon(bitmap);
		notifyBuilder.setWhen(System.currentTimeMillis());
		Intent intent = new Intent(context, CalendarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pi = PendingIntent.getActivity(context, count++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyBuilder.setAutoCancel(true);
		notifyBuilder.setPriority(Notification.PRIORITY_MAX);
		notifyBuilder.setContentIntent(pi);
		notifyBuilder.setTicker(content);

		// An android.resource URI built from the package name and a numeric resource ID points to
		// a sound bundled with the app.
		Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131099660");
		// DEFAULT_SOUND is left out of the defaults so that the sound set on the next line is the
		// one played.
		notifyBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
		notifyBuilder.setSound(uri);
		manager.notify(noticeID, notifyBuilder.build());
		lightScreen(context);
	}

	/**
	 * Stores the raw switch string under "ctrlParameter"; commit writes it synchronously before
	 * returning.
	 */
	public static void savePushConfig(Context context, String ctrlParameter) {
		SharedConfig config = new SharedConfig(context);
		SharedPreferences shared = config.GetConfig();
		SharedPreferences.Editor edit = shared.edit();
		edit.putString("ctrlParameter", ctrlParameter);
		edit.commit();
	}

	public static String getCtrlParameter(Context context) {
		SharedConfig shareConfig = new SharedConfig(context);
		SharedPreferences shareInfo = shareConfig.GetConfig();
		// When nothing has been saved, the default is ten 'Y's, which getPushNotice reads as every
		// switch on.
		String ctrlParameter = shareInfo.getString("ctrlParameter", "YYYYYYYYYY");
		return ctrlParameter;
	}

	public static PushNotice getPushConfig(Context context) {
		SharedConfig shareConfig = new SharedConfig(context);
		SharedPreferences shareInfo = shareConfig.GetConfig();
		String ctrlParameter = shareInfo.getString("ctrlParameter", "YYYYYYYYYY");
		// Uses the same lookup and default as getCtrlParameter, then decodes the result into
		// flags.
		PushNotice pushNotice = getPushNotice(ctrlParameter);
		return pushNotice;
	}

	/**
	 * 获取消息提醒配置
	 * 
	 * @param ctrlParameter
	 * @return
	 */
	public static PushNotice getPushNotice(String ctrlParameter) {
		// Each of the first five characters sets one flag, in this order: new, with-me,
		// conversation, night-disturb, group-dialog. 'Y' gives true and any other character gives
		// false, so "YNYNN" turns on only the first and third. A shorter string leaves the later
		// flags as PushNotice sets them, and an empty string sets none.
		PushNotice pushNotice = new PushNotice();
		char[] chars = ctrlParameter.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char flag = chars[i];
			if (i == 0) {
				if ('Y' == flag) {
					pushNotice.setPushNew(true);
				} else {
					pushNotice.setPushNew(false);
				}
			} else if (i == 1) {
				if ('Y' == flag) {
					pushNotice.setPushWithMe(true);
				} else {
					pushNotice.setPushWithMe(false);
				}
			} else if (i == 2) {
				if ('Y' == flag) {
					pushNotice.setPushConversation(true);
				} else {
					pushNotice.setPushConversation(false);
				}
			} else if (i == 3) {
				if ('Y' == flag) {
					pushNotice.setNightDisturb(true);
				} else {
					pushNotice.setNightDisturb(false);
				}
			} else if (i == 4) {
				if ('Y' == flag) {
					pushNotice.setPushGroupDialog(true);
				} else {
					pushNotice.setPushGroupDialog(false);
				}
			} else {
				// Characters after the fifth are ignored, so the extra 'Y's in the stored default
				// have no effect.
				break;
			}
		}
		return pushNotice;
	}

	/**
	 * 取消所有消息通知
	 * 
	 * @param context
	 */
	public static void cancelAllNoticePush(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	/**
	 * 取消通知推送
	 * 
	 * @param context
	 */
	public static void cancelNoticePush(Context context, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

	/**
	 * 屏幕熄灭时点亮屏幕
	 * 
	 * @param context
	 */
	public static void lightScreen(Context context) {
		// Acts only when the screen is off. ACQUIRE_CAUSES_WAKEUP makes acquiring the dim wake
		// lock turn the screen on, and the 1000 ms timeout bounds how long it is held. Reference
		// counting is switched off before release, so the single release drops the lock.
		PowerManager localPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if ((localPowerManager != null) && (!localPowerManager.isScreenOn())) {
			PowerManager.WakeLock mWakelock = localPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
			mWakelock.acquire(1000L);
			mWakelock.setReferenceCounted(false);
			mWakelock.release();
		}
	}

}
