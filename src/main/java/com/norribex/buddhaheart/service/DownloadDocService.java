/*
 * Downloads a group document described by a GroupFile from the start intent, recording its state
 * in the document database and showing progress in a notification. Each start request creates the
 * local file path, saves a record with state 1, then hands a callback to DownLoadUtils.downBook.
 * The callback writes state 2 on success, or when the library reports the file as already
 * complete, and 0 on other failures. It then copies that state into the GroupFile, broadcasts it
 * through BroadcastReceiverUtils and cancels the notification. The static isLoading flag is raised
 * on each progress event and cleared when the request ends.
 */
package com.norribex.buddhaheart.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.norribex.buddhaheart.db.DocumentDBHelper;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.DownLoadUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.entiy.DocumentEntiy;
import com.norribex.ptx.entiy.GroupFile;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

/** 文档下载service 
 */
public class DownloadDocService extends Service
{
	/**
	 * Keeps the latest request's GroupFile; the callback uses its own captured final copy.
	 */
	private GroupFile groupFile;
	public static boolean isLoading = false;
	private Context context;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The application context is used for every file, database, notification and broadcast
		// call below.
		context = getApplicationContext();
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// With START_STICKY the system may restart the service and call this with a null intent,
		// which is then ignored.
		if (intent == null)
		{
			return START_STICKY;
		}
		final GroupFile groupFile = (GroupFile) intent.getSerializableExtra("groupFile");
		this.groupFile = groupFile;
		String fileName = groupFile.fileName;
		String fileFormat = groupFile.fileFormat;
		final String docPath = MyFileUtils.creatGroupFile(context, fileName, fileFormat);
		// When no local path can be made, no record is saved and nothing is downloaded.
		if(docPath == null)
		{
			return START_STICKY;
		}
		// Stored back on the GroupFile so the broadcasts below carry the local path.
		groupFile.docPath = docPath;
		final String docID = groupFile.docID;
		final String groupID = groupFile.groupID;
		final String loadUrl=  groupFile.fileUrl;
		final DocumentEntiy document = new DocumentEntiy(docID, groupID);
		document.docPath = docPath;
		// State 1 marks the download as started; the callbacks overwrite it with 2 or 0.
		document.downloadState = 1;
		final DocumentDBHelper documentDB = DocumentDBHelper.getInstance_2(context);
		documentDB.saveDocument(document);
		
		final Notification notification = DownLoadUtils.initNotice(context, groupFile.fileName);
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmssSSS");
		// Time of day as an int: 13:45:07.123 becomes "134507123". The largest value, 235959999,
		// fits in an int, and two requests in the same millisecond would share one notification.
		final int noticeId = Integer.parseInt(formatter.format(System.currentTimeMillis()));
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		RequestCallBack<File> callBack = new RequestCallBack<File>()
		{
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogCat.print("文件路径："+ responseInfo.result.toString());
				document.downloadState = 2;
				documentDB.saveDocument(document);
				isLoading = false;
				groupFile.fileLoadState = document.downloadState;
				BroadcastReceiverUtils.updateGroupFileData(context, groupFile);
				manager.cancel(noticeId);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				LogCat.print("msg="+msg);
				// This library message is recorded as a finished download, state 2.
				if("maybe the file has downloaded completely".equals(msg))
				{
					LogCat.print("已经下载完成啦");
					document.downloadState = 2;
					documentDB.saveDocument(document);
				}else if ("Not Found".equals(msg)) {
					ToastUtils.showShot(context, "下载资源文件未找到");
					document.downloadState = 0;
					documentDB.saveDocument(document);
				}else
				{
					document.downloadState = 0;
					documentDB.saveDocument(document);
				}
				isLoading = false;
				groupFile.fileLoadState = document.downloadState;
				BroadcastReceiverUtils.updateGroupFileData(context, groupFile);
				manager.cancel(noticeId);
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				isLoading =true;
				// Same percentage as elsewhere: 3 of 4 bytes gives 0.75 and the text "75.0".
				if (total >= current)
				{
 					float baifenbi = ((float) current / (total * 1.0f));
 					NumberFormat fmt = new DecimalFormat("0.0");
					float progress = baifenbi * 100;
					String progressText = fmt.format(progress);
					RemoteViews remoteViews = DownLoadUtils.getRemoteViews(context, groupFile.fileName, (int) total, (int) current, progressText);
					notification.contentView = remoteViews;
					manager.notify(noticeId, notification);
				}
			}
		};
		// Only spaces are percent-encoded; other characters are passed on as they are.
		final String fincalUrl = loadUrl.replace(" ", "%20");
		if (fincalUrl !=null) {
			DownLoadUtils.downBook(fincalUrl, docPath,callBack);
		}
		return START_STICKY;
	}
	
	
}
