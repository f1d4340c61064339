/*
 * Keeps a blacklist per logged-in account in a local table, through one shared instance created
 * lazily. addToBlackList inserts a row only after searchByUserID finds no match. deleteMemberEntiy
 * removes one blocked ID, and clearBlackList removes every row of the current account. Each write
 * reads the user from UserManager at call time and does nothing (false where a result is returned)
 * when no one is logged in. Query and delete errors are caught and printed rather than thrown.
 */
package com.norribex.ptx.im.db;

import android.content.Context;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.ptx.entiy.MemberEntiy;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

/**
 * Blacklist rows are MemberEntiy records keyed by the logged-in user's Norribex ID plus the blocked
 * user's ID, so each account keeps its own list.
 */
public class BlackUserDB extends DbHelper {
	/**
	 * Created on the first getInstance or getInstance_2 call and returned on every later call.
	 */
	private static BlackUserDB blackDb;

	public static DbHelper getInstance(Context context) {
		return getInstance_2(context);
	}

	public static BlackUserDB getInstance_2(Context context) {
		if (blackDb == null)
			blackDb = new BlackUserDB(context);

		return blackDb;
	}

	private BlackUserDB(Context context) {
		super(context);
	}

	/**
	 * 向黑名单里面添加好友
	 */
	public void addToBlackList(String userId) {
		User user = UserManager.getUserManager().getUser();
		if (user != null) {
			String loginNorribexID = user.getNorribexID();

			/**
			 * 先查询如果为空则添加
			 */
			MemberEntiy memberEntiy = searchByUserID(loginNorribexID, userId);

			// The lookup also returns null when it throws, so a failed query counts as not blocked
			// and leads to a save attempt.
			if (memberEntiy == null) {
				MemberEntiy newMemberEntiy = new MemberEntiy(loginNorribexID,
						userId);
				save(newMemberEntiy);
			}
		}

	}

	public MemberEntiy searchByUserID(String loginNorribexID, String userId) {
		MemberEntiy memberEntiy = null;
		try {
			WhereBuilder wb = WhereBuilder.b("loginNorribexID", "=", loginNorribexID);
			wb.and("userID", "=", userId);
			Selector selector = Selector.from(MemberEntiy.class).where(wb);
			memberEntiy = (MemberEntiy) mDBClient.findFirst(selector);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return memberEntiy;
	}

	/**
	 * 从黑名单中删除好友
	 * 
	 **/
	public synchronized boolean deleteMemberEntiy(String userId) {
		boolean result = false;
		User user = UserManager.getUserManager().getUser();
		if (user != null) {
			try {
				WhereBuilder wb = WhereBuilder.b("loginNorribexID", "=", user.getNorribexID());
				wb.and("userID", "=", userId);
				mDBClient.delete(MemberEntiy.class, wb);
				// true only means the delete ran without an exception, even if no row matched this
				// user ID.
				result = true;
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 清空当前登录用户的黑名单
	 * 
	 **/
	public synchronized boolean clearBlackList() {
		boolean result = false;
		User user = UserManager.getUserManager().getUser();
		if (user != null) {
			try {
				WhereBuilder wb = WhereBuilder.b("loginNorribexID", "=", user.getNorribexID());
				mDBClient.delete(MemberEntiy.class, wb);
				// Also true when the account had no blacklist rows at all.
				result = true;
			} catch (Exception e) {
				if (e != null) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

}
