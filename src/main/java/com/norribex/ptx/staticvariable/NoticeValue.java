/*
 * Notification ID constants, each 65536 (256*256) plus a distinct index from 1 to 10, so no two
 * kinds share an ID.
 */
package com.norribex.ptx.staticvariable;

public interface NoticeValue {
	/**
	 * 下载APK的通知唯一标志
	 */
	int DOWNLOAD_APK_NOTIFY_ID = 256*256+1;
	/**
	 * Evaluates to 65538; a new ID should take the next unused offset to stay distinct.
	 */
	int NOTIFY_ID_NEW_FRIENDS = 256*256+2;
	int NOTIFY_ID_NEW_WITH_ME = 256*256+3;
	int MORNING_LESSON = 256*256+4;
	int AFTERNOON_LESSON = 256*256+5;
	int NOTIFY_ID_FODAY = 256*256+6;
	int NOTIFY_ID_ZHAIDAY = 256*256+7;
	int GROUP_MESSAGE = 256*256+8;
	int GROUP_ANNOUNCE = 256*256+9;
	int XINGE_NORMAL_NOTICE = 256*256+10;
}
