/*
 * Short string codes for kinds of user task. Going by their Javadoc, every "z" code is a sharing
 * action, while the "d" codes cover redeeming or releasing, commenting, following and praising.
 */
package com.norribex.buddhaheart.utils;

public class TaskCode {
	/**
	 * 赎买/放生
	 */
	public static final String SHANYUAN = "d00";
	/**
	 * 分享功德
	 */
	public static final String SHARE_MERIT = "z01";
	/**
	 * 分享文章
	 */
	public static final String SHARE_ARTICLE = "z02";
	/**
	 * 评论
	 */
	public static final String COMMENT = "d01";
	/**
	 * 关注
	 */
	public static final String TTENTION = "d05";
	/**
	 * 帮点赞
	 */
	public static final String PRAISE = "d03";

	/**
	 * 分享助经组
	 */
	public static final String SHARE_GROUP = "z03";
	/**
	 * 分享点灯
	 */
	public static final String SHARE_LIGHT = "z04";
	/**
	 * 分享听音乐
	 */
	public static final String SHARE_MUSIC = "z05";
	/**
	 * 分享今日修行
	 */
	public static final String SHARE_TODAY_PRATICE = "z06";
	/**
	 * 分享好文章
	 */
	public static final String SHARE_GOOD_ARTICLE = "z07";
}
