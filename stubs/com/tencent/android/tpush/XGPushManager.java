/* Stand-in for Tencent XG push (com.tencent.android.tpush): XGPushManager, the push registration. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Registration with no push cloud behind it: registerPush always succeeds with a token made on the device (kept in
 * the app's preferences file "tpush_stand_in"), calls onSuccess(token, 0) on the main thread and broadcasts
 * XGPushBaseReceiver.ACTION_REGISTER_RESULT to the app; unregisterPush drops the token the same way
 * (ACTION_UNREGISTER_RESULT). The notification callback is kept for XGPushBaseReceiver.
 */
public class XGPushManager {
	private static final String PREFS = "tpush_stand_in";
	private static final String KEY_TOKEN = "token";

	private static XGPushNotifactionCallback notifactionCallback;

	private XGPushManager() {
	}

	public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = "local-" + UUID.randomUUID().toString();
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		final String result = token;
		post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(result, 0);
				}
			}
		});
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_REGISTER_RESULT);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
		context.sendBroadcast(intent);
	}

	public static void unregisterPush(Context context, final XGIOperateCallback callback) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).commit();
		post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(null, 0);
				}
			}
		});
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_UNREGISTER_RESULT);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(intent);
	}

	public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
		notifactionCallback = callback;
	}

	static XGPushNotifactionCallback getNotifactionCallback() {
		return notifactionCallback;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
