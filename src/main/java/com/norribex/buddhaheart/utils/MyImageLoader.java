/*
 * Presets of DisplayImageOptions for Universal Image Loader. Each preset caches on disk but not in
 * memory and decodes with RGB_565, which uses 2 bytes per pixel and has no alpha channel.
 * getBuilder supplies these base settings and a fresh builder to the group and upload getters,
 * which only add placeholders for an empty URI and for a failed load. getOptions and GROUP_BG set
 * the same base settings on their own builders.
 */
package com.norribex.buddhaheart.utils;

import android.graphics.Bitmap;

import com.norribex.foyue.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 *  universal-image-loader,三方图片加载框架
 *  定义常用图片显示参数
 *
 */
public class MyImageLoader {
    /**
     * Overwritten on every getOptions call, so it holds the most recently built options, or null
     * before the first call.
     */
    public static DisplayImageOptions options;

    public static DisplayImageOptions getOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_head_photo)
                .showImageForEmptyUri(R.drawable.default_user_head_photo)
                .showImageOnFail(R.drawable.default_user_head_photo)
                .cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        return options;
    }

    /**
     * Returns a new builder on each call, so settings one caller adds do not carry over to
     * another.
     */
    public static DisplayImageOptions.Builder getBuilder() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                            .cacheInMemory(false).cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565);
        return builder;
    }

    /**
     * Built once, when the class is loaded. Unlike getGroupBgOptions, it also shows the cover
     * image while loading, decodes with IN_SAMPLE_INT scaling and waits 10 ms before loading. It
     * uses cacheOnDisc, the older name for cacheOnDisk.
     */
    public static final DisplayImageOptions GROUP_BG = new DisplayImageOptions.Builder().
            imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.community_cover_bg)
            .showImageOnFail(R.drawable.community_cover_bg)
            .showImageOnLoading(R.drawable.community_cover_bg)
            .delayBeforeLoading(10)
            .build();

    public static DisplayImageOptions getGroupBgOptions() {

        // Sets no placeholder for the loading state, unlike GROUP_BG.
        DisplayImageOptions options = getBuilder()
                .showImageForEmptyUri(R.drawable.community_cover_bg)
                .showImageOnFail(R.drawable.community_cover_bg)
                .build();
        return options;
    }

    public static DisplayImageOptions getGroupHeadOptions() {
        DisplayImageOptions options = getBuilder().
                        showImageForEmptyUri(R.drawable.community_search_iv)
                        .showImageOnFail(R.drawable.community_search_iv)
                        .build();
        return options;
    }

    public static DisplayImageOptions getUploadImageOptions() {
        DisplayImageOptions options = getBuilder().
                showImageForEmptyUri(R.drawable.community_default)
                .showImageOnFail(R.drawable.community_default)
                .build();
        return options;
    }
}
