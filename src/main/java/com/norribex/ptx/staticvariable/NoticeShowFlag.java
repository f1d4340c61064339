/*
 * Integer codes for which new-item prompts to show; 3 stands for both other prompts and equals 1 |
 * 2.
 */
package com.norribex.ptx.staticvariable;

public class NoticeShowFlag {
	/**
	 * 没有好友、佛缘朋友的提示信息
	 */
	public static final int SHOW_FLAG_NO = 0;
	/**
	 * 提示是否有新的好友申请的标志
	 */
	public static final int SHOW_FLAG_HAVE_NEW_FRIENDS = 1;
	/**
	 * 提示是否有与我有关的新消息的标志
	 */
	public static final int SHOW_FLAG_HAVE_NEW_WITH_ME = 2;
	/**
	 * 表示同时存在以上两种消息
	 */
	public static final int SHOW_FLAG_HAVE_NEW_ALL = 3;
}
