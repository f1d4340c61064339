/*
 * Wraps a DAO over a separate currentUser.db database that holds CurrentUser rows. The private
 * constructor opens the database for writing, starts a session and takes the user DAO from it.
 * getInstance builds this object once under a class lock. saveCurrentUser checks the norribexID
 * with searchCurrentUserById and then updates or inserts. updateCurrentUser falls back to clearing
 * the table and reinserting when the update throws.
 */
package com.norribex.buddhaheart.db;

import android.content.Context;

import java.util.List;

public class UserDaoUtils {// 当前使用设备上的用户信息dao

	private static UserDaoUtils userDaoUtils;
	private CurrentUserDaoMaster master;
	private CurrentUserDaoSession session;
	private CurrentUserDao userDao;
	private String DBName = "currentUser.db";

	private UserDaoUtils(Context context) {
		if (session == null) {
			if (master == null) {
				CurrentUserDaoMaster.DevOpenHelper helper = new CurrentUserDaoMaster.DevOpenHelper(context, DBName,
						null);
				master = new CurrentUserDaoMaster(helper.getWritableDatabase());
			}
			session = master.newSession();
		}

		userDao = session.getUserDao();
	}

	public static UserDaoUtils getInstance(Context context) {
		// The first context passed opens the database, and later contexts are ignored.
		if (userDaoUtils == null) {
			synchronized (UserDaoUtils.class) {
				if (userDaoUtils == null) {
					userDaoUtils = new UserDaoUtils(context);
				}
			}
		}
		return userDaoUtils;
	}

	public List<CurrentUser> loadAllCurrentUser() {
		return userDao != null ? userDao.loadAll() : null;
	}

	/**
	 * Returns the last row in loadAll order, or null when the table is empty.
	 */
	public CurrentUser getLastCurrentUser() {
		if (userDao != null) {
			List<CurrentUser> list = loadAllCurrentUser();
			if (list != null && list.size() > 0) {
				return list.get(list.size() - 1);
			}

		}
		return null;
	}

	public CurrentUser getCurrentUserById(String norribexID) {
		// unique() throws if more than one row matches norribexID.
		return norribexID == null ? null : userDao.queryBuilder().where(CurrentUserDao.Properties.norribexID.eq(norribexID))
				.unique();
	}

	/**
	 * Uses the same unique() query as getCurrentUserById, so it also throws when two rows share
	 * the norribexID.
	 */
	public boolean searchCurrentUserById(String norribexID) {
		if (norribexID != null) {
			CurrentUser user = userDao.queryBuilder().where(CurrentUserDao.Properties.norribexID.eq(norribexID)).unique();
			if (user != null) {
				return true;
			}
		}
		return false;
	}

	public void insertOrReplaceCurrentUser(CurrentUser user) {
		if (userDao != null) {
			userDao.insertOrReplace(user);
		}
	}

	public void updateCurrentUser(CurrentUser user) {
		if (userDao != null) {
			try {
				userDao.update(user);
			} catch (Exception e) {
				// When the update throws, every stored user is removed before this one is
				// inserted, which leaves this user as the only row.
				deleteAll();
				userDao.insertOrReplace(user);
			}
		}
	}

	public void deleteAll() {
		if (userDao != null) {
			userDao.deleteAll();
		}
	}

	/**
	 * Does nothing when no row matches the given norribexID.
	 */
	public void deleteCurrentUserByID(String norribexID) {
		if (userDao != null) {
			CurrentUser user = userDao.queryBuilder()
					.where(CurrentUserDao.Properties.norribexID.eq(norribexID)).unique();
			if (user != null)
				userDao.delete(user);
		}
	}

	public void saveCurrentUser(CurrentUser currentUser, String norribexID) {
		// The lookup uses the norribexID argument, not a field of currentUser, so the two must refer
		// to the same user.
		boolean isExits = searchCurrentUserById(norribexID);
		if (isExits) {
			updateCurrentUser(currentUser);
		} else {
			insertOrReplaceCurrentUser(currentUser);
		}
	}

}
