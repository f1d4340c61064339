/*
 * Job that, when started by the JobScheduler, calls ServiceUtils.startServices and, when stopped
 * by the system, schedules a new 30-second job for itself.
 */
package com.norribex.buddhaheart.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.norribex.buddhaheart.utils.LogCat;

/**
 * 用于定时启动Service
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MyJobService extends JobService {
 
    /**
     * Incremented on each schedule, so one instance's jobs get distinct IDs; a new instance starts
     * again at 0.
     */
    private  int jobId = 0;
 
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogCat.print("jobService--->onStartCommand");
 		return START_STICKY;
    }
 
    @Override
    public boolean onStartJob(JobParameters params) {
        LogCat.print("jobService--->onStartJob");
 		ServiceUtils.startServices(getApplicationContext());
        // Returning true tells the scheduler the job is still running; jobFinished is not called
        // here, so it ends only when the system stops it.
        return true;
    }
 
    @Override
    public boolean onStopJob(JobParameters params) {
        LogCat.print("jobService--->onStopJob");
 		scheduleJob();
        // True also asks the scheduler to reschedule this job, alongside the new one from
        // scheduleJob.
        return true;
    }
 
    private void scheduleJob() {
        JobInfo.Builder builder = new JobInfo.Builder(jobId++, new ComponentName(getApplicationContext(), MyJobService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        // Persisted jobs are kept across device reboots.
        builder.setPersisted(true);
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        long delayTime = 30000L;
        // From Android N on, a one-shot job runs 30 s after scheduling; earlier versions get a job
        // that repeats every 30 s.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setMinimumLatency(delayTime);
            builder.setOverrideDeadline(delayTime);
            builder.setMinimumLatency(delayTime);
            builder.setBackoffCriteria(delayTime,JobInfo.BACKOFF_POLICY_LINEAR);
        } else {
            builder.setPeriodic(delayTime);
        }
        JobInfo jobInfo = builder.build();
        // 开始定时执行该系统任务
        JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(jobInfo);
    }
 
 
}
