/*
 * Wraps an xUtils DbUtils client over one SQLite file, norribexPutiHeart.db, and acts as that
 * client's upgrade listener. The constructor opens the client, and every data method then goes
 * through mDBClient. Most of these methods are synchronized on the helper instance and turn
 * exceptions into a false or null result instead of throwing. Subclasses reuse the client and the
 * generic save and delete helpers. Book queries are scoped to the current user from UserManager,
 * song rows are keyed by category plus song ID and are pruned when the local file is gone, and
 * reading settings are keyed by uniqueTag.
 */
package com.norribex.buddhaheart.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.BookEntity;
import com.norribex.buddhaheart.entiy.OfferEntity;
import com.norribex.buddhaheart.entiy.ReadSetEntiy;
import com.norribex.buddhaheart.entiy.SongEntity;
import com.norribex.buddhaheart.utils.MyFileUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class DbHelper implements DbUtils.DbUpgradeListener {
	/**
	 * Instance for the base class only. Each subclass keeps its own static field, so every
	 * getInstance variant builds a separate object with its own client.
	 */
	private static DbHelper dbHelper = null;
	public static final String dbname = "norribexPutiHeart.db";
	protected DbUtils mDBClient;
	/**
	 * Passed to DbUtils when the client is opened. Raising it, say from 2 to 3, makes the library
	 * call onUpgrade with old 2 and new 3.
	 */
	private int version = 2;// 修改了数据库数据，一定要修改

	public static DbHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DbHelper(context);
		}
		return dbHelper;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DbHelper(Context context) {
		// A null path means the database is created in the library's default location instead.
		String path = MyFileUtils.creatDBFile(context);
		try {
			if (path != null) {
				mDBClient = DbUtils.create(context, path, dbname, version, this);
			} else {
				mDBClient = DbUtils.create(context, dbname, version, this);
			}
		} catch (Exception e) {
			// Fallback when creation throws: it opens a client with the library's default settings
			// and then writes the expected name and version into that client's config.
			mDBClient = DbUtils.create(context);
			if (mDBClient != null) {
				DbUtils.DaoConfig config = mDBClient.getDaoConfig();
				if (config != null) {
					config.setDbName(dbname);
					config.setDbVersion(version);
				}
			}
		}

		if (mDBClient != null) {
			// 开启事务
			mDBClient.configAllowTransaction(true);
			mDBClient.configDebug(false);
			// 支持多线程并发读写
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SQLiteDatabase db = mDBClient.getDatabase();
				if (db != null) {
					db.enableWriteAheadLogging();
				}
			}
		}

	}

	/**
	 * Only the BookEntity table is dropped, and other tables keep their rows. A downgrade does
	 * nothing here, and a failed drop is only logged.
	 */
	@Override
	public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		// 版本升级时删除经书表
		if (newVersion > oldVersion) {
			try {
				db.dropTable(BookEntity.class);
			} catch (DbException e) {
				System.out.println("删除经书表出错：" + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	public synchronized boolean save(Object entity) {
		try {
			mDBClient.save(entity);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Catches only DbException, so any other runtime exception from saveAll reaches the caller.
	 */
	public synchronized boolean saveAll(List<?> entity) {
		try {
			mDBClient.saveAll(entity);
			return true;
		} catch (DbException e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	public synchronized boolean delete(Object entity) {
		try {
			mDBClient.delete(entity);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Deletes every row whose column equals the value; it returns true even when nothing matched.
	 */
	public synchronized boolean deleteCriteria(Class<?> entity, String colun,
			String value) {
		try {
			mDBClient.delete(entity, WhereBuilder.b(colun, "=", value));
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * saveOrUpdate inserts the entity when it is not already stored, so this also works as an
	 * insert.
	 */
	public synchronized boolean update(Object entity) {
		try {
			mDBClient.saveOrUpdate(entity);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Matches the row by the entity's id and writes only the named columns.
	 */
	public synchronized boolean update(Object entity, String... updateColumnNames) {
		try {
			mDBClient.update(entity, updateColumnNames);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Looks up the "id" column. The result is typed Object, so the caller casts it, and it is null
	 * for no row or an error.
	 */
	public synchronized <T> Object searchOne(Class<T> cla, int primatyID) {
		try {
			return mDBClient.findFirst(Selector.from(cla).where(
					WhereBuilder.b("id", "=", Integer.valueOf(primatyID))));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public synchronized <T> Object searchOne(Class<T> cla, String key,
			String value) {
		try {
			return mDBClient.findFirst(Selector.from(cla).where(
					WhereBuilder.b(key, "=", value)));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Returns null on error, which callers must tell apart from an empty list of rows.
	 */
	public synchronized <T> List<T> search(Class<T> cla) {
		try {
			return mDBClient.findAll(Selector.from(cla));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			System.out.println("查询所有出错：" + e.getMessage());
			return null;
		}
	}

	/**
	 * Orders by id, descending. Errors are swallowed silently and give null.
	 */
	public synchronized <T> List<T> searchDesc(Class<T> cla) {
		List<T> s = null;
		try {
			s = mDBClient.findAll(Selector.from(cla).orderBy("id", true));
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Any error yields null without being logged.
	 */
	public synchronized <T> List<T> searchCriteria(Class<T> entity,
			String column, String value) {
		List<T> s = null;
		try {
			s = mDBClient.findAll(Selector.from(entity).where(
					WhereBuilder.b(column, "=", value)));
		} catch (Exception e) {
		}
		return s;
	}

	public synchronized <T> boolean drop(Class<T> cla) {
		try {
			mDBClient.dropTable(cla);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 经书
	 */
	public synchronized BookEntity searchOneBook(String bookId) {
		try {
			String userId = UserManager.getUserManager().getUser()
					.getNorribexID();
			return (BookEntity) mDBClient.findFirst(Selector
					.from(BookEntity.class).where("norribexID", "=", userId)
					.and("bookId", "=", bookId));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Returns the current user's books, ordered by optionTime, descending.
	 */
	public synchronized List<BookEntity> searchAllBook() {
		try {
			String userId = UserManager.getUserManager().getUser()
					.getNorribexID();
			return mDBClient.findAll(Selector.from(BookEntity.class)
					.where(WhereBuilder.b("norribexID", "=", userId))
					.orderBy("optionTime", true));// 排序
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Same user filter as searchAllBook, but without an ordering or any other condition.
	 */
	public synchronized List<BookEntity> searchNeedLoadBook() {
		try {
			String userId = UserManager.getUserManager().getUser()
					.getNorribexID();
			return mDBClient.findAll(Selector.from(BookEntity.class)
					.where(WhereBuilder.b("norribexID", "=", userId)));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Matches the row by user ID and book ID and writes only the named columns.
	 */
	public synchronized boolean updateBook(BookEntity book,
			String... updateColumnNames) {
		try {
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", book.norribexID);
			wb.and("bookId", "=", book.getBookId());
			mDBClient.update(book, wb, updateColumnNames);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	public synchronized boolean deleteBook(BookEntity book) {
		try {
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", book.norribexID);
			wb.and("bookId", "=", book.getBookId());
			mDBClient.delete(BookEntity.class, wb);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * 音乐
	 */
	public synchronized SongEntity searchOneMusic(String musicId) {
		try {
			return mDBClient.findFirst(Selector.from(SongEntity.class)
					.where(WhereBuilder.b("songId", "=", musicId)));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Replaces a stored song with the same category and ID. Returns true even when the old row could not be
	 * deleted and the new one was therefore not saved. A null song ID skips the lookup and always
	 * inserts.
	 */
	public synchronized boolean saveMusic(SongEntity songEntity) {
		try {
			String songId = songEntity.getSongId();
			if (songId != null) {
				SongEntity tmpEntiy = mDBClient.findFirst(Selector
						.from(SongEntity.class)
						.where("songCategory", "=", songEntity.getSongCategory())
						.and("songId", "=", songId));
				if (tmpEntiy != null) {
					boolean isDelete = deleteMusic(tmpEntiy);
					if (isDelete) {
						mDBClient.save(songEntity);
					}
				} else {
					mDBClient.save(songEntity);
				}
			} else {
				mDBClient.save(songEntity);
			}
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Defaults the load state to HAS_LOAD, so only downloaded songs are listed.
	 */
	public synchronized List<SongEntity> searchAllMusic(int songCategory) {
		return searchAllMusic(songCategory, SongEntity.HAS_LOAD);
	}

	public synchronized List<SongEntity> searchAllLoadingMusic() {
		try {
			WhereBuilder wb = WhereBuilder.b("loadState", "=", SongEntity.LOADING);
			List<SongEntity> songList = (List<SongEntity>) mDBClient.findAll(Selector
					.from(SongEntity.class).where(wb));
			// 倒序遍历，移除并删除本地文件已不存在的记录
			for (int i = songList.size() - 1; i >= 0; i--) {
				SongEntity entity = songList.get(i);
				String path = entity.getSongPath();
				// A song with no stored path is treated as having no local file.
				File file = path == null ? null : new File(path);
				if (file == null || !file.exists()) {
					songList.remove(entity);
					// Also deletes the row, matched by category and song ID, so the pruning
					// persists beyond this call.
					deleteMusic(entity);
				}
			}
			return songList;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 音乐列表
	 */
	public synchronized List<SongEntity> searchAllMusic(int songCategory,
			int loadState) {
		try {
			WhereBuilder wb = WhereBuilder.b("songCategory", "=", songCategory);
			wb.and("loadState", "=", loadState);
			List<SongEntity> songList = (List<SongEntity>) mDBClient.findAll(Selector
					.from(SongEntity.class).where(wb));
			for (int i = songList.size() - 1; i >= 0; i--) {
				SongEntity entity = songList.get(i);
				String path = entity.getSongPath();
				File file = new File(path);
				if (file == null || !file.exists()) {
					songList.remove(entity);
					deleteMusic(entity);
				}
			}
			return songList;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 全闻播放
	 */
	public synchronized List<SongEntity> getAllMusic() {
		try {
			WhereBuilder wb = WhereBuilder.b("loadState", "=", SongEntity.HAS_LOAD);
			List<SongEntity> songList = (List<SongEntity>) mDBClient.findAll(Selector
					.from(SongEntity.class).where(wb));
			for (int i = songList.size() - 1; i >= 0; i--) {
				SongEntity entity = songList.get(i);
				String path = entity.getSongPath();
				File file = new File(path);
				if (file == null || !file.exists()) {
					songList.remove(entity);
					deleteMusic(entity);
				}
			}
			if (songList != null) {
				Collections.reverse(songList);// 倒序
			}
			return songList;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Matches the row by category and song ID, not by primary id, and writes only the named
	 * columns.
	 */
	public synchronized boolean updateMusic(SongEntity song,
			String... updateColumnNames) {
		try {
			WhereBuilder wb = WhereBuilder.b("songCategory", "=",
					song.getSongCategory());
			wb.and("songId", "=", song.getSongId());
			mDBClient.update(song, wb, updateColumnNames);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Returns true even when no row matched, so the callers above treat a missing row as deleted.
	 */
	public synchronized boolean deleteMusic(SongEntity song) {
		try {
			WhereBuilder wb = WhereBuilder.b("songCategory", "=",
					song.getSongCategory());
			wb.and("songId", "=", song.getSongId());
			mDBClient.delete(SongEntity.class, wb);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * 供奉
	 */

	public synchronized boolean deleteOffer(OfferEntity offer) {
		try {
			WhereBuilder wb = WhereBuilder.b("norribexID", "=",
					offer.getNorribexID());
			mDBClient.delete(OfferEntity.class, wb);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * 佛经阅读设置
	 */
	public synchronized ReadSetEntiy getReadSetEntiy(String uniqueTag) {
		try {
			return (ReadSetEntiy) mDBClient.findFirst(Selector
					.from(ReadSetEntiy.class).where("uniqueTag", "=", uniqueTag));
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 是否存在阅读配置
	 */
	public synchronized boolean isExitsReadSet(String uniqueTag) {
		try {
			ReadSetEntiy tmpEntiy = getReadSetEntiy(uniqueTag);
			if (tmpEntiy != null) {
				return true;
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Replaces the setting stored under uniqueTag. The delete uses the parameter, not any tag
	 * inside the entity, and if the delete fails nothing is saved.
	 */
	public void saveReadSetEntiy(ReadSetEntiy entiy, String uniqueTag) {
		try {
			if (entiy != null) {
				ReadSetEntiy tmpEntiy = getReadSetEntiy(uniqueTag);
				if (tmpEntiy != null) {
					boolean isDelete = deleteReadSetEntiy(uniqueTag);
					if (isDelete) {
						this.save(entiy);
					}
				} else {
					this.save(entiy);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Removes every settings row with this tag and returns true even if there was none.
	 */
	public synchronized boolean deleteReadSetEntiy(String uniqueTag) {
		try {
			WhereBuilder wb = WhereBuilder.b("uniqueTag", "=", uniqueTag);
			mDBClient.delete(ReadSetEntiy.class, wb);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
