/*
 * Tracks one app-rating record per user and app version in the shared database.
 * saveCommentAppEntiy creates the record the first time it is called for the current user and
 * version. getCommentEntiy finds it by the same pair, read from the context. updateCommentAppEntiy
 * rewrites chosen columns of the row whose pair matches the entity's own fields.
 */
package com.norribex.buddhaheart.db;

import android.content.Context;

import com.norribex.buddhaheart.entiy.CommentAppEntiy;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.ptx.utils.MyUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

public class CommentAppDBHelper extends DbHelper {
	private static CommentAppDBHelper dbHelper = null;

	public static DbHelper getInstance(Context context) {
		return getInstance_2(context);
	}

	public static CommentAppDBHelper getInstance_2(Context context) {
		if (dbHelper == null) {
			dbHelper = new CommentAppDBHelper(context);
		}
		return dbHelper;
	}

	private CommentAppDBHelper(Context context) {
		super(context);
	}

	/**
	 * Inserts only when no record exists yet, so the fields of an existing record are kept. A new
	 * record starts with false, the current time and 0, and exceptions are dropped.
	 */
	public void saveCommentAppEntiy(Context context) {
		try {
			CommentAppEntiy tmpEntiy = getCommentEntiy(context);
			if (tmpEntiy == null) {
				String versionName = Utils.getVerName(context);// 版本号
				tmpEntiy = new CommentAppEntiy(versionName, false,
						MyTimeUtils.getCurrentTime(), 0l);// 获取系统当前时间
				// The user ID is written straight into the field so that the stored row carries
				// the same key that getCommentEntiy queries on.
				tmpEntiy.norribexID = MyUtils.getUser(context).getNorribexID();
				this.save(tmpEntiy);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 按当前用户和当前版本查找评价记录
	 * 
	 */
	public synchronized CommentAppEntiy getCommentEntiy(Context context) {
		try {
			// 用户识别id
			String norribexID = MyUtils.getUser(context).getNorribexID();
			String versionName = Utils.getVerName(context);
			WhereBuilder wb = WhereBuilder.b("versionName", "=", versionName);
			wb.and("norribexID", "=", norribexID);
			Selector where = Selector.from(CommentAppEntiy.class).where(wb);
			return (CommentAppEntiy) mDBClient.findFirst(where);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Matches on the entity's own version and user fields, not on the current context, and changes
	 * only the named columns. Returns true even if no row matched.
	 */
	public synchronized boolean updateCommentAppEntiy(CommentAppEntiy entiy,
			String... updateColumnNames) {
		try {
			WhereBuilder wb = WhereBuilder.b("versionName", "=",
					entiy.versionName);
			wb.and("norribexID", "=", entiy.norribexID);
			mDBClient.update(entiy, wb, updateColumnNames);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

}
