/*
 * Maps CurrentUser to table CURRENT_USER for greenDAO. Properties lists the columns, createTable
 * and dropTable issue the DDL, bindValues writes an entity into a statement, readKey and
 * readEntity read a cursor row starting at an offset, and updateKeyAfterInsert writes back the new
 * row id. Column order 0 to 7 is shared by Properties, createTable, bindValues (index + 1) and
 * readEntity (offset + index), so any column change has to be made in all four together.
 */
package com.norribex.buddhaheart.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO DAO for the CurrentUser entity (table CURRENT_USER), in the form greenDAO's generator
 * writes it.
 */
public class CurrentUserDao extends AbstractDao<CurrentUser, Long> {

	public static final String TABLENAME = "CURRENT_USER";

	/**
	 * Properties of entity CurrentUser.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
		 * ordinal is the column's position used by the cursor reads below.
		 */
		public final static Property id = new Property(0, Long.class, "id", true, "_id");
		public final static Property norribexID = new Property(1, String.class, "norribexID", false, "NORRIBEX_ID");
		public final static Property loginName = new Property(2, String.class, "loginName", false, "LOGIN_NAME");
		public final static Property password = new Property(3, String.class, "password", false, "PASSWORD");
		public final static Property userLoginID = new Property(4, String.class, "userLoginID", false, "USER_LOGIN_ID");
		public final static Property secretKey = new Property(5, String.class, "secretKey", false, "SECRET_KEY");
		public final static Property loginState = new Property(6, int.class, "loginState", false, "LOGIN_STATE");
		public final static Property versionCode = new Property(7, int.class, "versionCode", false, "VERSION_CODE");
	};

	public CurrentUserDao(DaoConfig config, CurrentUserDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement succeeds on a database that already has the table.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'CURRENT_USER' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'NORRIBEX_ID' TEXT," + // 1: norribexID
				"'LOGIN_NAME' TEXT," + // 2: loginName
				"'PASSWORD' TEXT," + // 3: password
				"'USER_LOGIN_ID' TEXT," + // 4: userLoginID
				"'SECRET_KEY' TEXT," + // 5: secretKey
				"'LOGIN_STATE' INTEGER NOT NULL ," + // 6: loginState
				"'VERSION_CODE' INTEGER NOT NULL );"); // 7: versionCode
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists true dropping a missing table is not an error.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CURRENT_USER'";
		db.execSQL(sql);
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, CurrentUser entity) {
		// The statement is reused between entities; clearing first leaves a null field unbound, so
		// SQLite stores NULL rather than the previous entity's value.
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			// Bind indexes are 1-based, one above the Properties ordinal; a null id lets SQLite
			// assign the key.
			stmt.bindLong(1, id);
		}

		String norribexID = entity.getNorribexID();
		if (norribexID != null) {
			stmt.bindString(2, norribexID);
		}

		String loginName = entity.getLoginName();
		if (loginName != null) {
			stmt.bindString(3, loginName);
		}

		String password = entity.getPassword();
		if (password != null) {
			stmt.bindString(4, password);
		}

		String userLoginID = entity.getUserLoginID();
		if (userLoginID != null) {
			stmt.bindString(5, userLoginID);
		}

		String secretKey = entity.getSecretKey();
		if (secretKey != null) {
			stmt.bindString(6, secretKey);
		}
		// Primitive fields are bound unconditionally to match their NOT NULL columns.
		stmt.bindLong(7, entity.getLoginState());
		stmt.bindLong(8, entity.getVersionCode());
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the first column after offset; a null _id gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public CurrentUser readEntity(Cursor cursor, int offset) {
		CurrentUser entity = new CurrentUser();
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, CurrentUser entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setNorribexID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setLoginName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setPassword(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setUserLoginID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setSecretKey(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		// Read without a null check, as these columns are NOT NULL.
		entity.setLoginState(cursor.getInt(offset + 6));
		entity.setVersionCode(cursor.getInt(offset + 7));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(CurrentUser entity, long rowId) {
		// An INTEGER PRIMARY KEY column is SQLite's rowid, so the insert's row id is the new _id.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(CurrentUser entity) {
		// A null entity yields a null key rather than an exception.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// True tells greenDAO that entity fields can be refilled and updated in place.
		return true;
	}

}
