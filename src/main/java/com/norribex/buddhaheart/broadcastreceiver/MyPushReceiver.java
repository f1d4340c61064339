/*
 * Handles push-service callbacks, and only the shown-notification callback does real work; the
 * others are empty or only log. When a notification is shown, it briefly wakes the screen if the
 * screen is off. It then installs a notification callback that posts later pushes itself with high
 * priority and the app logo as small and large icon. The notification ID is chosen from the type
 * field of the push's custom JSON.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;

import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.foyue.R;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class MyPushReceiver extends XGPushBaseReceiver {

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		LogCat.print("点击消息="+message);
	}

	@Override
	public void onNotifactionShowedResult(final Context context,
			XGPushShowedResult notifiShowedRlt) {
		LogCat.print("通知展示："+notifiShowedRlt);
		if (context != null && notifiShowedRlt != null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A dim-screen wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. acquire(1000)
			// gives it a one-second timeout, and the lock is then made non-reference-counted and
			// released at once.
			if (pm != null && !pm.isScreenOn()) {
				PowerManager.WakeLock mWakelock;
			    mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
			            | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");   
			    mWakelock.acquire(1000);                                  
			    mWakelock.setReferenceCounted(false);   
			    mWakelock.release();
			}
			final NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The callback is set again each time a notification is shown. It posts through the
			// NotificationManager captured above, not through a value passed to it.
			XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
				@SuppressLint("NewApi")
				@Override
				public void handleNotify(XGNotifaction notifaction) {
					String customContent = notifaction.getCustomContent();
					try {
						if(customContent != null){
							JSONObject jsonObject = new JSONObject(customContent);
							int type = jsonObject.getInt("type");
							Notification nf = notifaction.getNotifaction();
							nf.priority = Notification.PRIORITY_HIGH;
							Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo90x90);
							nf.icon = R.drawable.logo90x90;		//小图片
							nf.largeIcon = bigIcon;				//大图片
							int notifyID = 0;
							// Types 1 to 4 each get their own fixed ID, and every other type
							// shares 65546. A new push of the same type therefore replaces the
							// earlier one; for example, type 2 always posts under 65539.
							if(type == 1){
								notifyID = 65538;
								manager.notify(notifyID, nf);
							}else if(type == 2){
								notifyID = 65539;
								manager.notify(notifyID, nf);
							}else if(type == 3){
								notifyID = 65544;
								manager.notify(notifyID, nf);
							}else if(type == 4){
								notifyID = 65545;
								manager.notify(notifyID, nf);
							}else{
								notifyID = 65546;
								manager.notify(notifyID, nf);
							}
						}else{
							// Pushes without custom content are posted unchanged under the shared
							// fallback ID.
							manager.notify(65546, notifaction.getNotifaction());
						}
					} catch (Exception e) {
						System.out.println("出错："+e.getMessage());
						e.printStackTrace();
						// Any parse or lookup failure, such as a missing type key, falls back to
						// posting the original notification under 65546.
						manager.notify(65546, notifaction.getNotifaction());
					}
				}
			});
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerMessage) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
	}
	
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}
	
	
}
