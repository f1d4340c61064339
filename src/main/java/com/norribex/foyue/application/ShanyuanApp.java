/*
 * Sets up process-wide services when the application starts. It stores the application context in
 * a static field and configures the Universal Image Loader singleton in every process. Only when
 * ServiceUtils accepts the current process does it go on to initialize Fresco, the app folders,
 * sharing, a launch counter, instant messaging and background services. The launch counter is read
 * from the SharedConfig preferences and written back, and its zero value marks a first run that
 * may delete music files. initIM initializes RongIM and its helpers before registering the extra
 * message types and the file message item provider.
 */
package com.norribex.foyue.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.norribex.buddhaheart.application.ConfigConstants;
import com.norribex.buddhaheart.service.ServiceUtils;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.norribex.buddhaheart.utils.ShareUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.ptx.im.activity.DemoContext;
import com.norribex.ptx.im.utils.RongCloudEvent;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;

import java.io.File;

public class ShanyuanApp extends Application {
	/**
	 * Static copy of the application context, set at the start of onCreate so other code can reach
	 * a Context without an activity; it stays null until onCreate runs.
	 */
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();

		mContext = getApplicationContext();

		// This cache directory backs the UnlimitedDiscCache in the builder below, and the built
		// configuration is passed to the ImageLoader singleton before any image can be shown; this
		// part runs in every process, unlike the block that follows.
		File cacheDir = StorageUtils.getCacheDirectory(mContext);
		// 初始化
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).memoryCacheExtraOptions(720, 1280)
				// default = device screen dimensions 内存缓存文件的最大长宽
				.diskCacheExtraOptions(720, 1280, null)
				// 缓存到硬盘中的图片的最大长宽，不设置或有一个设置为0，表示无限制
				.threadPoolSize(3)
				// default Concurrent threads count特定的优先级范围内的线程池
				.threadPriority(Thread.NORM_PRIORITY - 1)
				// default 设置当前线程的优先级
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				// default设置图片下载和显示的工作队列排序
				.denyCacheImageMultipleSizesInMemory() // 防止缓存多套大小的同一图片,当你改变一个尺寸的view的属性时,防止缓存此view对应大小的图片
				.memoryCache(new WeakMemoryCache())
				// default 可以通过自己的内存缓存实现
				.memoryCacheSize(ConfigConstants.MAX_MEMORY_CACHE_SIZE)
				// default 内存缓存的最大值
				.diskCacheSize(40 * 1024 * 1024)
				// 硬盘缓存的最大字节数
				.memoryCacheSizePercentage(10)
				// 内存缓存大小占可用内存的比例
				.diskCache(new UnlimitedDiscCache(cacheDir))
				// default 设置缓存目录
				.diskCacheSize(50 * 1024 * 1024)
				// 缓存的最大字节数
				.diskCacheFileCount(50)
				// 最大文件数量
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				// 将保存的时候的URI名称用hashCode命名
				.imageDownloader(new BaseImageDownloader(mContext)).imageDecoder(new BaseImageDecoder(true))
				// default
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				// Creates options identical to that which used by
				// displayImage(...) if they were called without options
				// parameter.
				.writeDebugLogs() // Remove for release app
				.build();

		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
		// fresco初始化
		if (ServiceUtils.isCurrentProcess(mContext)) {
			// Fresco and everything after it run only in the process that
			// ServiceUtils.isCurrentProcess accepts, so other processes of the app skip folders,
			// sharing, IM and service start-up.
			ImagePipelineConfig imagePipelineConfig = ConfigConstants.configureCaches(mContext);
			Fresco.initialize(this, imagePipelineConfig);
			//创建相关文件夹
			MyFileUtils.creatMainFile(mContext);
			//初始化分享
			ShareSDK.initSDK(this, ShareUtils.SHARE_APPKEY);
			// Launch counter kept in the SharedConfig preferences; a missing key yields 0, which
			// is treated as the first launch.
			SharedPreferences shared = new SharedConfig(this).GetConfig();
			int putiheartLunchCount = shared.getInt("putiheartLunchCount", 0);

			// On the first launch, music files are deleted only when the database file is absent;
			// if the database exists, nothing is removed.
			if (putiheartLunchCount == 0) { // 首次启动,清除音乐文件
				// 判断数据库文件是否存在
				if (!MyFileUtils.isDBFileExists(mContext)) {
					MyFileUtils.deleteAboutMusicFile(mContext);
				}
			}

			// The counter goes up on every start of the accepted process, e.g. 0 becomes 1, so the
			// first-launch cleanup runs only while the stored value is 0; commit writes the value
			// synchronously before IM and services start.
			putiheartLunchCount++;

			SharedPreferences.Editor editor = shared.edit();
			editor.putInt("putiheartLunchCount", putiheartLunchCount);
			editor.commit();
			//IM初始化
			initIM();
			// 启动服务
			ServiceUtils.startServices(mContext);
		}
	}

	/**
	 * IM融云初始化
	 */
	public void initIM() {
		// RongIM is initialized first, and RongCloudEvent and DemoContext are then set up with the
		// same application.
		RongIM.init(this);
		RongCloudEvent.init(this);

		DemoContext.init(this);

		// Registering the group notification and file message types and the file item provider
		// lets the IM kit handle those messages; any exception is only printed, so start-up
		// continues without them.
		try {
			RongIM.registerMessageType(GroupNotificationMessage.class);
			RongIM.registerMessageType(FileMessage.class);
			RongIM.registerMessageTemplate(new FileMessageItemProvider());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
