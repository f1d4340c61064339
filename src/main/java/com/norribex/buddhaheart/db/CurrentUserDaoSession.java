/*
 * Wraps a greenDAO session that owns a single CurrentUserDao. The DAO is built from a copy of the
 * configuration supplied for that DAO class, with an identity scope of the requested type. clear
 * empties the entities cached in that scope.
 */
package com.norribex.buddhaheart.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CurrentUserDaoSession extends AbstractDaoSession {

	private final CurrentUserDao userDao;
	private DaoConfig userDaoConfig;

	public CurrentUserDaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Cloning keeps this session's identity scope apart from the config object held in the
		// shared map.
		userDaoConfig = daoConfigMap.get(CurrentUserDao.class).clone();
		userDaoConfig.initIdentityScope(type);
		userDao = new CurrentUserDao(userDaoConfig, this);
		registerDao(CurrentUser.class, userDao);
	}

	public void clear() {
		userDaoConfig.getIdentityScope().clear();
	}

	public CurrentUserDao getUserDao() {
		return userDao;
	}

}
