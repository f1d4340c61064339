/* Stand-in for xUtils 2 (com.lidroid.xutils): DbUtils, its object store over Android's SQLite. */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores plain objects in SQLite tables, one table per class: the table is the class's @Table name, else the class
 * name with '.' turned into '_'; the columns are the non-static, non-transient fields of the class and its
 * superclasses of type String, int, long or boolean (0/1); the field "id" (or "_id") is the key, an int/long id being
 * AUTOINCREMENT and written back into the object after save. Tables are created when first used. All values go to
 * SQLite as bound arguments. Clients of the same database file share one connection; the version check (and
 * DbUpgradeListener.onUpgrade) runs when that connection is opened.
 */
public class DbUtils {
	private static final String TAG = "DbUtils";
	private static final Map<String, SQLiteDatabase> OPEN_DATABASES = new HashMap<String, SQLiteDatabase>();
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final DaoConfig daoConfig;
	private SQLiteDatabase database;
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(DaoConfig daoConfig) {
		this.daoConfig = daoConfig;
	}

	/**
	 * A client of "xUtils.db" (version 1) in the app's database folder, opened when first used, so the name and
	 * version may still be changed through getDaoConfig().
	 */
	public static DbUtils create(Context context) {
		return new DbUtils(new DaoConfig(context));
	}

	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener dbUpgradeListener) {
		return create(context, null, dbName, dbVersion, dbUpgradeListener);
	}

	/**
	 * A client of the file new File(dbDir, dbName), opened at once (an error opening it is thrown from here).
	 */
	public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
			DbUpgradeListener dbUpgradeListener) {
		DaoConfig config = new DaoConfig(context);
		config.dbDir = dbDir;
		config.setDbName(dbName);
		config.setDbVersion(dbVersion);
		config.dbUpgradeListener = dbUpgradeListener;
		DbUtils db = new DbUtils(config);
		db.getDatabase();
		return db;
	}

	public DaoConfig getDaoConfig() {
		return daoConfig;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public synchronized SQLiteDatabase getDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		File file = daoConfig.dbDir != null ? new File(daoConfig.dbDir, daoConfig.dbName)
				: daoConfig.context.getDatabasePath(daoConfig.dbName);
		String key = file.getAbsolutePath();
		boolean opened = false;
		synchronized (OPEN_DATABASES) {
			SQLiteDatabase db = OPEN_DATABASES.get(key);
			if (db == null || !db.isOpen()) {
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				db = SQLiteDatabase.openOrCreateDatabase(file, null);
				OPEN_DATABASES.put(key, db);
				opened = true;
			}
			database = db;
		}
		if (opened) {
			int oldVersion = database.getVersion();
			int newVersion = daoConfig.dbVersion;
			if (oldVersion != newVersion) {
				if (oldVersion != 0 && daoConfig.dbUpgradeListener != null) {
					daoConfig.dbUpgradeListener.onUpgrade(this, oldVersion, newVersion);
				}
				database.setVersion(newVersion);
			}
		}
		return database;
	}

	public void save(Object entity) throws DbException {
		try {
			TableInfo table = prepare(entity.getClass());
			begin();
			try {
				insert(table, entity);
				succeed();
			} finally {
				end();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		try {
			TableInfo table = prepare(entities.get(0).getClass());
			begin();
			try {
				for (Object entity : entities) {
					insert(table, entity);
				}
				succeed();
			} finally {
				end();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Inserts an object whose auto id is still 0, else updates the row with its id (inserting it when none is there).
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			TableInfo table = prepare(entity.getClass());
			Object id = table.id.get(entity);
			if (table.autoIncrement && (id == null || ((Number) id).longValue() == 0)) {
				save(entity);
				return;
			}
			begin();
			try {
				ContentValues values = table.values(entity, null, false);
				debug("UPDATE " + table.name + " by id");
				int rows = getDatabase().update(table.quotedName, values, WhereBuilder.b(table.id.getName(), "=", id)
						.toString(), new String[] { String.valueOf(id) });
				if (rows == 0) {
					debug("INSERT INTO " + table.name);
					getDatabase().insertOrThrow(table.quotedName, null, table.values(entity, null, true));
				}
				succeed();
			} finally {
				end();
			}
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Writes the named columns (all but the id when none are named) of the row with the object's id.
	 */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		try {
			TableInfo table = prepare(entity.getClass());
			Object id = table.id.get(entity);
			update(table, entity, WhereBuilder.b(table.id.getName(), "=", id), updateColumnNames);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Writes the named columns (all but the id when none are named) of the object into every row matching whereBuilder.
	 */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		try {
			update(prepare(entity.getClass()), entity, whereBuilder, updateColumnNames);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			TableInfo table = prepare(entity.getClass());
			delete(table, WhereBuilder.b(table.id.getName(), "=", table.id.get(entity)));
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Deletes the rows matching whereBuilder (all rows when it is null).
	 */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			delete(prepare(entityType), whereBuilder);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * The first object the selector finds, or null.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> found = query(selector, true);
		return found.isEmpty() ? null : (T) found.get(0);
	}

	/**
	 * Every object the selector finds (an empty list when none). The list is raw, so that callers may both assign it
	 * to a typed list and cast it to one.
	 */
	@SuppressWarnings("rawtypes")
	public List findAll(Selector selector) throws DbException {
		return query(selector, false);
	}

	public void dropTable(Class<?> entityType) throws DbException {
		try {
			TableInfo table = tableInfo(entityType);
			String sql = "DROP TABLE IF EXISTS " + table.quotedName;
			debug(sql);
			getDatabase().execSQL(sql);
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void insert(TableInfo table, Object entity) throws Exception {
		debug("INSERT INTO " + table.name);
		long rowId = getDatabase().insertOrThrow(table.quotedName, null, table.values(entity, null, !table.autoIncrement));
		if (table.autoIncrement) {
			if (table.id.getType() == long.class || table.id.getType() == Long.class) {
				table.id.set(entity, Long.valueOf(rowId));
			} else {
				table.id.set(entity, Integer.valueOf((int) rowId));
			}
		}
	}

	private void update(TableInfo table, Object entity, WhereBuilder whereBuilder, String[] columnNames)
			throws Exception {
		ContentValues values = table.values(entity, columnNames, false);
		String where = whereBuilder == null ? null : whereBuilder.toString();
		debug("UPDATE " + table.name + (where == null ? "" : " WHERE " + where));
		begin();
		try {
			getDatabase().update(table.quotedName, values, where, whereBuilder == null ? null
					: whereBuilder.getBindArgs());
			succeed();
		} finally {
			end();
		}
	}

	private void delete(TableInfo table, WhereBuilder whereBuilder) {
		String where = whereBuilder == null ? null : whereBuilder.toString();
		debug("DELETE FROM " + table.name + (where == null ? "" : " WHERE " + where));
		begin();
		try {
			getDatabase().delete(table.quotedName, where, whereBuilder == null ? null : whereBuilder.getBindArgs());
			succeed();
		} finally {
			end();
		}
	}

	private List<Object> query(Selector selector, boolean first) throws DbException {
		Cursor cursor = null;
		try {
			TableInfo table = prepare(selector.getEntityType());
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.quotedName);
			WhereBuilder where = selector.getWhereBuilder();
			String[] args = null;
			if (where != null && where.toString().length() > 0) {
				sql.append(" WHERE ").append(where.toString());
				args = where.getBindArgs();
			}
			if (selector.getOrderBy().length() > 0) {
				sql.append(" ORDER BY ").append(selector.getOrderBy());
			}
			if (first) {
				sql.append(" LIMIT 1");
			}
			debug(sql.toString());
			cursor = getDatabase().rawQuery(sql.toString(), args);
			List<Object> result = new ArrayList<Object>();
			while (cursor.moveToNext()) {
				result.add(table.read(cursor));
			}
			return result;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The table of the class, created when it is not there yet.
	 */
	private TableInfo prepare(Class<?> entityType) throws DbException {
		TableInfo table = tableInfo(entityType);
		String sql = table.createSql();
		debug(sql);
		getDatabase().execSQL(sql);
		return table;
	}

	private static TableInfo tableInfo(Class<?> entityType) throws DbException {
		synchronized (TABLES) {
			TableInfo table = TABLES.get(entityType);
			if (table == null) {
				table = new TableInfo(entityType);
				TABLES.put(entityType, table);
			}
			return table;
		}
	}

	private void begin() {
		if (allowTransaction) {
			getDatabase().beginTransaction();
		}
	}

	private void succeed() {
		if (allowTransaction) {
			getDatabase().setTransactionSuccessful();
		}
	}

	private void end() {
		if (allowTransaction) {
			getDatabase().endTransaction();
		}
	}

	private void debug(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	/**
	 * Called when the database file is opened with an older version than the client's.
	 */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	/**
	 * Where the database lives: name (default "xUtils.db"), version (default 1), folder, upgrade listener.
	 */
	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;
		private String dbDir;
		private DbUpgradeListener dbUpgradeListener;

		DaoConfig(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public void setDbName(String dbName) {
			if (dbName != null && dbName.length() > 0) {
				this.dbName = dbName;
			}
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	/**
	 * The mapping of one entity class: table name, id field and column fields.
	 */
	private static class TableInfo {
		final Class<?> type;
		final String name;
		final String quotedName;
		final Field id;
		final boolean autoIncrement;
		final Map<String, Field> columns = new LinkedHashMap<String, Field>();

		TableInfo(Class<?> type) throws DbException {
			this.type = type;
			Table table = type.getAnnotation(Table.class);
			name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
			quotedName = quote(name);
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
							|| columns.containsKey(f.getName()) || sqlType(f.getType()) == null) {
						continue;
					}
					f.setAccessible(true);
					columns.put(f.getName(), f);
				}
			}
			Field idField = columns.get("id");
			if (idField == null) {
				idField = columns.get("_id");
			}
			if (idField == null) {
				throw new DbException("no id field in " + type.getName());
			}
			id = idField;
			Class<?> t = id.getType();
			autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
		}

		String createSql() {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName).append(" (");
			sql.append(quote(id.getName())).append(autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT"
					: " TEXT PRIMARY KEY");
			for (Field f : columns.values()) {
				if (f != id) {
					sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
				}
			}
			return sql.append(')').toString();
		}

		/**
		 * The values of the named columns (all columns but the id when none are named; the id too when withId).
		 */
		ContentValues values(Object entity, String[] names, boolean withId) throws Exception {
			ContentValues values = new ContentValues();
			if (names == null || names.length == 0) {
				for (Field f : columns.values()) {
					if (f != id || withId) {
						put(values, f, entity);
					}
				}
			} else {
				for (String n : names) {
					Field f = columns.get(n);
					if (f == null) {
						throw new DbException("no column " + n + " in " + name);
					}
					put(values, f, entity);
				}
			}
			return values;
		}

		private static void put(ContentValues values, Field f, Object entity) throws IllegalAccessException {
			Object v = f.get(entity);
			String key = quote(f.getName());
			if (v == null) {
				values.putNull(key);
			} else if (v instanceof Boolean) {
				values.put(key, Integer.valueOf(((Boolean) v) ? 1 : 0));
			} else if (v instanceof Long) {
				values.put(key, (Long) v);
			} else if (v instanceof Integer) {
				values.put(key, (Integer) v);
			} else {
				values.put(key, v.toString());
			}
		}

		Object read(Cursor cursor) throws Exception {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				Field f = columns.get(cursor.getColumnName(i));
				if (f == null) {
					continue;
				}
				Class<?> t = f.getType();
				if (cursor.isNull(i)) {
					if (!t.isPrimitive()) {
						f.set(entity, null);
					}
				} else if (t == String.class) {
					f.set(entity, cursor.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(entity, Integer.valueOf(cursor.getInt(i)));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, Long.valueOf(cursor.getLong(i)));
				} else if (t == boolean.class || t == Boolean.class) {
					f.set(entity, Boolean.valueOf(cursor.getInt(i) != 0));
				}
			}
			return entity;
		}

		private static String sqlType(Class<?> t) {
			if (t == String.class) {
				return "TEXT";
			}
			if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
					|| t == Boolean.class) {
				return "INTEGER";
			}
			return null;
		}

		private static String quote(String name) {
			return "\"" + name.replace("\"", "\"\"") + "\"";
		}
	}
}
