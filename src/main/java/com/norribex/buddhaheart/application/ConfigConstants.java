/*
 * Builds the Fresco image pipeline configuration: a bitmap memory cache sized from the device
 * memory class, plus two disk caches with three size tiers each. configureCaches puts a
 * memory-params Supplier, a main disk cache under external storage and a small-image disk cache
 * under the app cache directory into one ImagePipelineConfig. The Supplier calls getMaxCacheSize
 * for the total bitmap budget. The size constants below feed straight into that config, so
 * changing one changes the built pipeline.
 */
package com.norribex.buddhaheart.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class ConfigConstants {
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();
    /**
     * A sixteenth of the heap limit, read once at class load; a 256 MB heap gives 16 MB. Both
     * memory-cache branches use it as the byte cap for entries waiting to be evicted.
     */
    public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 16;

    public static final int MB = 1024 * 1024;
    public static final int KB = 1024;
    /**
     * The disk caches step down through three tiers as free space falls: the main cache uses 40,
     * 30 and 10 MB, and the small cache uses 20, 10 and 5 MB.
     */
    public static final int MAX_DISK_CACHE_SIZE = 40 * MB;
    public static final int MAX_SMALL_DISK_CACHE_SIZE = 20 * MB;

    public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * MB;
    public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * MB;

    public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * MB;
    public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * MB;

    private static final String IMAGE_PIPELINE_CACHE_DIR = "Putiheart/imagepipeline_cache/default";
    private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "Putiheart/imagepipeline_cache/small";

    public static ImagePipelineConfig configureCaches(final Context context) {
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                // From Lollipop on, the cache holds at most 56 bitmaps, while older releases allow
                // 256. All the byte limits are the same in both branches.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return new MemoryCacheParams(
                            getMaxCacheSize(context),// 内存缓存中总图片的最大大小,以字节为单位。
                            56,             // 内存缓存中图片的最大数量。
                            MAX_MEMORY_CACHE_SIZE,// 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                            Integer.MAX_VALUE,             // 内存缓存中准备清除的总图片的最大数量。
                            Integer.MAX_VALUE);            // 内存缓存中单个图片的最大大小
                } else {
                    return new MemoryCacheParams(
                            getMaxCacheSize(context),// 内存缓存中总图片的最大大小,以字节为单位。
                            256,             // 内存缓存中图片的最大数量。
                            MAX_MEMORY_CACHE_SIZE,// 内存缓存中准备清除的总图片的最大大小,以字节为单位。
                            Integer.MAX_VALUE,             // 内存缓存中准备清除的总图片的最大数量。
                            Integer.MAX_VALUE);            // 内存缓存中单个图片的最大大小
                }
            }
        };


        // The main cache is rooted at the external storage directory, while the small-image cache
        // below uses the app's own cache directory.
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder()
                .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())// 缓存图片基路径
                .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)// 文件夹名
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)//默认缓存的最大大小。
                .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)//缓存的最大大小,使用设备时低磁盘空间。
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)//缓存的最大大小,当设备极低磁盘空间。
                .build();
        // 小图片缓存
        DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder()
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
                .setMaxCacheSize(MAX_SMALL_DISK_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)
                .setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)
                .build();
        // The Supplier itself is handed over rather than its result, so Fresco decides when get()
        // runs, and each run queries ActivityManager again through getMaxCacheSize.
        ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setSmallImageDiskCacheConfig(diskSmallCacheConfig);
        return configBuilder.build();
    }

    /**
     * 获取缓存大小
     */
    public static int getMaxCacheSize(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager.getMemoryClass();
        // The memory class is in megabytes. Under 32 MB it returns a fixed 4 MB, under 64 MB it
        // returns 6 MB, Gingerbread and older get 8 MB, and otherwise it returns a quarter. For
        // example, memoryClass 48 gives 6 MB, and memoryClass 256 on a newer release gives 64 MB.
        int maxSize = Math.min(memoryClass * ConfigConstants.MB, Integer.MAX_VALUE);
        if (maxSize < 32 * ConfigConstants.MB)
            return 4 * ConfigConstants.MB;
        else if (maxSize < 64 * ConfigConstants.MB)
            return 6 * ConfigConstants.MB;
        else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
            return 8 * ConfigConstants.MB;
        return maxSize / 4;
    }
}
