package com.norribex.buddhaheart.utils;

import java.io.File;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * App-wide constants and a few shared values.
 */
public class Constans {

	/** 主目录（外部存储上的 Putiheart 目录），以分隔符结尾 */
	public static final String MAIN_PATH = MyFileUtils.ROOT_PATH + File.separator
			+ MyFileUtils.MAIN_PATH_NAME + File.separator;

	/** 十二生肖，下标为 生肖编号 - 1 */
	public static final String[] CHINESE_ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊",
			"猴", "鸡", "狗", "猪" };

	/** 每盏灯每月的价格（元），BillCon 取到单价后覆盖；续灯不经点灯页时用这个值 */
	public static int LIGHT_EVERY_MONTH_PRICE = 10;

	/** 缓存的昵称，BaseActivity 把它写进当前用户 */
	public static String nickName;

	/** 是否退出程序 */
	public static boolean isExit = false;

	/** 一般图片 */
	public static final DisplayImageOptions IMAGE_OPTION = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/** 头像 */
	public static final DisplayImageOptions HEAD_IMAGE_OPTION = OptionsUtils.OPTIONS_USER_IV;
}
