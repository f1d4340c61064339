/*
 * Schedules the wake-up alarm that sends DateReceiver a broadcast about once a minute. On KitKat
 * and later, initAlarm sets one exact alarm for now, and each later firing must be rearmed by
 * calling setExact, which DateReceiver does at the start of onReceive. Before KitKat, a repeating
 * alarm with the same period is set once. Both paths build the same PendingIntent (request code 0,
 * same Intent), so a new alarm replaces the pending one instead of adding a second.
 */
package com.norribex.buddhaheart.calendar;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

/**
 * 定时向 DateReceiver 发送广播的闹钟管理
 */
public class AM {

    //闹钟遍历时间间隔
    public static final int TIME_INTERVAL = 60000;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void initAlarm(Context context){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // The first firing is immediate; each later one comes from setExact, one interval
            // ahead of the previous firing.
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pendingIntent);
        } else {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), TIME_INTERVAL, pendingIntent);
        }
    }

    private static PendingIntent getPendingIntent(Context context){
        Intent intent = new Intent(context, DateReceiver.class);
        return PendingIntent.getBroadcast(context , 0 ,intent ,0);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setExact(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = getPendingIntent(context);
            // Does nothing below KitKat, where the repeating alarm from initAlarm already fires
            // every 60000 ms.
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIME_INTERVAL, pendingIntent);
        }
    }
}
