/*
 * Downloads an APK from the URL passed in the start intent to a fixed file in a download folder
 * chosen at creation, shows its progress in a custom status-bar notification, and on success opens
 * the system package installer on the file. onCreate must run first so the folder path exists
 * before onStartCommand builds the target path. The xUtils callback then drives the notification
 * through onStart, onLoading and either onSuccess or onFailure. The isLoadApking flag, shared by
 * the callback and the service, turns a second start request into a no-op while a download runs.
 */
package com.norribex.buddhaheart.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.foyue.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/** 文件下载service 
 * */
public class DownloadApkService extends Service
{	
	
	/**
	 * (1 << 16) + 1 = 65536 + 1 = 65537; every notify and cancel uses this one ID, so each update
	 * replaces the single notification instead of adding another.
	 */
	private final int NotificationID = (1 << 16) + 1;//通知ID 65537
	
	private String APK_url = "";// 临时文件的下载路径
	/**
	 * Set once in onCreate and always ends with a slash, so a file name can be appended directly.
	 */
	private String APK_dir = "";// 临时文件的下载目录
	/**
	 * True from the download's onStart until success, failure or onDestroy.
	 */
	private boolean isLoadApking = false;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// The service is started only and offers no binding.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must run before any start command, because onStartCommand concatenates APK_dir with the
		// file name.
		initAPKDir();
	}
	
	/*** 判断存储目录文件是否存在，不存在就创建 */
	private void initAPKDir()
	{
		if (isHasSdcard())// 是否有sd卡
		{
			APK_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Putiheart/download/";
		} else
		{
			// Without mounted external storage, falls back to the app's external files folder, or
			// to its internal files folder when getExternalFilesDir returns null.
			File extDir = getApplicationContext().getExternalFilesDir(null);
			APK_dir = (extDir != null ? extDir : getFilesDir())
					.getAbsolutePath() + "/Putiheart/download/";
		}
		File downloadFile = new File(APK_dir);
		// mkdirs also creates missing parents, so both Putiheart and download are made on first
		// run.
		if (!downloadFile.exists())// 如果不存在，就创建这样的文件
		{
			downloadFile.mkdirs();
		}
	}
	
	private boolean isHasSdcard()
	{
		// 判断sd卡是否存在
		String state = Environment.getExternalStorageState();
		// Only the MEDIA_MOUNTED state counts, so read-only or unmounted storage returns false.
		if (state.equals(android.os.Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			// When StringUtils.isNull accepts this value, nothing is downloaded.
			APK_url = intent.getStringExtra("apk_url");
			if (!StringUtils.isNull(APK_url))
			{
				// A new request is ignored while a download runs, although APK_url has already
				// been overwritten with its value.
				if (isLoadApking)
				{
					return super.onStartCommand(intent, flags, startId);
				}
				// The name is fixed, so every download targets the same path.
				String fileName = "jinian.apk";
				String target_name = APK_dir + fileName;
				
				File f = new File(target_name);
				// Removes any earlier APK at that path so the new download starts from no file.
				if (f != null && f.exists())
				{
					f.delete();
				}
				DownFile(APK_url, target_name,fileName);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void DownFile(String file_url, String target_name,final String fileName)
	{
		HttpUtils httpUtils = new HttpUtils();
		// The two true arguments are the xUtils autoResume and autoRename options.
		httpUtils.download(file_url, target_name, true,  true,
				new RequestCallBack<File>()
				{
					// Both fields are set only in onStart, so the other callbacks rely on onStart
					// having run first.
					private NotificationCompat.Builder notifyBuilder;
					private NotificationManager manager;
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo)
					{
						// 步骤1：创建一个要启动新Activity 的 Intent
						Intent mIntent =new Intent(Intent.ACTION_VIEW); 
						// 步骤2：设置数据和类型
						Uri uri = Uri.fromFile(new File(responseInfo.result.getPath()));
						// This MIME type makes ACTION_VIEW resolve to the package installer.
						mIntent.setDataAndType(uri,"application/vnd.android.package-archive");
						// 步骤3：设置一个锁定当前程序的 标志，表示该  Activity 要在一个新的任务里开启
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						// 步骤4：创建一个PendingIntent对象
						PendingIntent mPendingIntent = PendingIntent.getActivity(DownloadApkService.this, 0, mIntent,0 );
						// 步骤5：设置通知的 内容 ,点击行为对象（上面设置好的Intent)
						notifyBuilder.setContentText("下载完成,请点击安装");
						// Tapping the notification fires the same install intent.
						notifyBuilder.setContentIntent(mPendingIntent);
						// 步骤6：向手机顶部状态栏 发送通知
						manager.notify(NotificationID, notifyBuilder.build());
						
						Vibrator mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						mVibrator.vibrate(1000);
						// The service stops itself before launching the installer; startActivity
						// from a non-activity context still works because the intent carries
						// FLAG_ACTIVITY_NEW_TASK.
						DownloadApkService.this.stopSelf();
						
						startActivity(mIntent);
						// The completion notification is removed right after the installer is
						// launched.
						manager.cancel(NotificationID);
						isLoadApking = false;
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						manager.cancel(NotificationID);
						isLoadApking = false;
					}
					
					@Override
					public void onStart() 
					{
						super.onStart();
						// The flag is raised here rather than in onStartCommand, so the guard
						// takes effect only once the request has started.
						isLoadApking = true;
						//往通知栏放置通知的代码
						Context mContext = getApplicationContext();
						manager = (NotificationManager) DownloadApkService.this.getSystemService(Context.NOTIFICATION_SERVICE);
						notifyBuilder = new NotificationCompat.Builder(mContext);
						// 设置提示图标
						notifyBuilder.setSmallIcon(R.drawable.logo90x90);
						notifyBuilder.setContentTitle(fileName);
						notifyBuilder.setContentText("正在下载,请稍后...");
						// 解析资源文件
						Bitmap mBitMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo90x90);
						notifyBuilder.setLargeIcon(mBitMap);
						// 设置发送通知的时间
						notifyBuilder.setWhen(System.currentTimeMillis());
						// 设置自定义view到通知上面
						RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_download);
						
						// Progress starts at 0 of 100; onLoading later replaces the maximum with
						// the byte total.
						remoteViews.setProgressBar(R.id.pb_download, 100, 0, false);
						remoteViews.setTextViewText(R.id.tv_name_download, "怀恩纪念.apk");
						remoteViews.setTextViewText(R.id.tv_progress_download, "0%");
						remoteViews.setImageViewResource(R.id.iv_icon_download, R.drawable.logo90x90);
						
						notifyBuilder.setContent(remoteViews);
						// 设置最高优先级
						notifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
						notifyBuilder.setTicker("正在下载怀恩纪念");
						notifyBuilder.setVibrate(null);
						notifyBuilder.setAutoCancel(true);
						manager.notify(NotificationID, notifyBuilder.build());
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading)
					{
						// Skips updates that report more bytes than the total. Example: current
						// 512, total 2048 gives 0.25, progress 25 and the text "25.0%".
						if (total >= current) {
							float baifenbi = ((float) current / (total * 1.0f));
							NumberFormat fmt = new DecimalFormat("0.0");
							float progress = baifenbi * 100;
							String progressText = fmt.format(progress);
							
							RemoteViews remoteViews = notifyBuilder.build().contentView;
							
							// The bar's maximum and position are byte counts cast to int, so only
							// their ratio sets its fill.
							remoteViews.setProgressBar(R.id.pb_download, (int) total, (int) current, false);
							remoteViews.setTextViewText(R.id.tv_progress_download, progressText+"%");
							
							manager.notify(NotificationID, notifyBuilder.build());
						}
						super.onLoading(total, current, isUploading);
					}
				});
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		isLoadApking = false;
		this.stopSelf();
	}
	
	
	
}
