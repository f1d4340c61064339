/*
 * Holds the schema version and registers CurrentUserDao. DevOpenHelper creates the table on a new
 * database and, on any version change, drops and recreates it, so stored rows are lost. newSession
 * builds a CurrentUserDaoSession on the same database and DAO configs.
 */
package com.norribex.buddhaheart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO master of the current-user schema (CurrentUserDao only), in the form greenDAO's
 * generator writes it.
 */
public class CurrentUserDaoMaster extends AbstractDaoMaster {
	public static final int SCHEMA_VERSION = 1;

	/** WARNING: Drops all table on Upgrade! Use only during development. */
	public static class DevOpenHelper extends SQLiteOpenHelper {
		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			// SQLiteOpenHelper compares this version with the stored one to choose onCreate or
			// onUpgrade.
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// onCreate runs only on a new database, so no IF NOT EXISTS is needed.
			CurrentUserDao.createTable(db, false);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
					+ " by dropping all tables");
			// IF EXISTS, then rebuild through onCreate; every stored user row is lost.
			CurrentUserDao.dropTable(db, true);
			onCreate(db);
		}
	}

	public CurrentUserDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Registering fills daoConfigMap, which each new session uses to build its DAO.
		registerDaoClass(CurrentUserDao.class);
	}

	public CurrentUserDaoSession newSession() {
		// Session scope: within one session, loading the same key returns the same cached
		// CurrentUser instance.
		return new CurrentUserDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public CurrentUserDaoSession newSession(IdentityScopeType type) {
		return new CurrentUserDaoSession(db, type, daoConfigMap);
	}

}
