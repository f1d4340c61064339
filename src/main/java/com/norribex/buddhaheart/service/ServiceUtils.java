/*
 * Starts and schedules the app's background work. It checks the running-service list before
 * starting MusicService and RemoteService, and then always sets up the alarm through AM. It also
 * tests whether the caller runs in the app's main process, and registers a JobScheduler job for
 * MyJobService. The methods share no state; each reaches the system services through the Context
 * passed in.
 */
package com.norribex.buddhaheart.service;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.norribex.buddhaheart.calendar.AM;
import com.norribex.buddhaheart.mediaplayer.MusicService;
import com.tencent.android.tpush.rpc.RemoteService;

import java.util.List;

public class ServiceUtils {

	/**
	 * 判断服务是否开启
	 * 
	 * @return 服务正在运行时返回 true
	 */
	private static boolean isRunning(Context mContext, Class<?> cls) {
		// A null class counts as not running, so the caller goes on to start it.
		if (cls == null) {
			return false;
		}
		String serviceName = cls.getName();
		if (TextUtils.isEmpty(serviceName)) {
			return false;
		}
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for up to 10000 entries, far more than a device normally runs, so the list is in
		// practice complete. From Android 8.0 this call only reports the caller's own services.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(10000);
		if (runningService == null || runningService.size() <= 0) {
			return false;
		}
		int len = runningService.size();
		for (int i = 0; i < len; i++) {
			String className = runningService.get(i).service.getClassName();
			// Matches on the fully qualified class name, so a same-named class in another package
			// never matches.
			if (TextUtils.equals(serviceName, className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 开启服务
	 * 
	 * @param context
	 */
	public static void startServices(Context context) {
		// If either service is missing, both start requests are sent. A startService call on a
		// service that is already running delivers a new start command rather than a second
		// instance.
		if (!isRunning(context, MusicService.class) || !isRunning(context, RemoteService.class)) {
			Intent mServiceIntent = new Intent(context, MusicService.class);
			context.startService(mServiceIntent);
			//推送
			Intent remoteService = new Intent(context, RemoteService.class);
			context.startService(remoteService);
		}
		// Runs on every call, whether or not the services were started.
		AM.initAlarm(context);
	}

	/**
	 * True only when this process's pid is listed under a name equal to the package name, which is
	 * the default main process. A secondary process such as "pkg:remote" has a different name and
	 * gets false.
	 */
	public static boolean isCurrentProcess(Context context) {
		if (context == null) {
			return false;
		}
		int pid = android.os.Process.myPid();
		String mainProcessName = context.getPackageName();
		if(TextUtils.isEmpty(mainProcessName)){
			return false;
		}
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
		if (runningApps == null || runningApps.size() == 0) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid && TextUtils.equals(mainProcessName, procInfo.processName)) {
				return true;
			}
		}
		return false;
	}
	
	public static void startMyJobService(Context context){
		// JobScheduler exists only from API 21, so on older devices this method schedules nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Job id 1: scheduling again with the same id replaces the pending job instead of
			// adding a second one.
			JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, MyJobService.class));
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);//设置执行此任务需要的网络环境
			builder.setPersisted(true);//设置设备重启后，继续执行未完成的任务(持久化执行任务)
			builder.setRequiresCharging(true);//设置是否需要设备正在充电
			builder.setRequiresDeviceIdle(false);//设置是否需要当前设备处于空闲状态(不使用)

			// From Android 7.0 the platform enforces a 15-minute minimum period, so a one-shot job
			// is used instead, due at 30 s (30 * 1000 ms for both latency and deadline).
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				long nextTime = 30 * 1000;
				builder.setMinimumLatency(nextTime);//最小间隔时间30s
				builder.setOverrideDeadline(nextTime);//选填，设置执行周期最晚执行时间，到规定时间时，若任务还未被调用，则系统会自动调用一次
				builder.setMinimumLatency(nextTime);
				// On a retry, the delay starts at 30 s and grows linearly.
				builder.setBackoffCriteria(nextTime, JobInfo.BACKOFF_POLICY_LINEAR);
			} else {
				//Android 7.0以下
				builder.setPeriodic(30 * 1000);
			}

			JobInfo info = builder.build();
			//使用JobScheduler.schedule(JobInfo job)方法去执行JobService
			JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			scheduler.schedule(info);
		}
	}
}
