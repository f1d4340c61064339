/*
 * Stores practice records in the xUtils database and converts them between the TaskRecord form
 * that callers use and the TaskRecordEntiy rows. saveTaskRecordEntiy finds an existing row through
 * getTaskRecordEntiy. When there is none, it copies every field into a new row. Otherwise it adds
 * the incoming beginPostion onto the stored one in memory and writes the position columns back.
 * Write records take a separate path: saveWriteTaskRecordEntiy inserts a new row each time, and
 * the id-based get, list and delete methods find them by owner and id. The query methods
 * synchronize on the shared instance, and errors become null or false.
 */
package com.norribex.buddhaheart.db;

import android.content.Context;

import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.entiy.TaskRecordEntiy;
import com.norribex.buddhaheart.utils.LogCat;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

/**
 * Practice records are matched on norribexID, userTaskID, taskCode and bookID. Write records
 * (taskCode 501) are instead stored one row per save and addressed by their generated id.
 */
public class TaskRecordDBHelper extends DbHelper {
	private static TaskRecordDBHelper dbHelper;

	public static DbHelper getInstance(Context context) {
		return getInstance_2(context);
	}

	public static TaskRecordDBHelper getInstance_2(Context context) {
		// Created on the first call and reused after that; the context passed on later calls is
		// ignored.
		if (dbHelper == null) {
			dbHelper = new TaskRecordDBHelper(context);
		}
		return dbHelper;
	}

	private TaskRecordDBHelper(Context context) {
		super(context);
	}

	/**
	 * 保存或更新修行记录（写经与助愿记录单独处理）
	 *
	 * @param taskRecord
	 */
	public void saveTaskRecordEntiy(TaskRecord taskRecord) {
		try {
			// A null norribexID skips the save silently. Exceptions are logged, not thrown, so the
			// caller cannot tell if the write happened.
			String norribexID = taskRecord.norribexID;
			if (norribexID == null) {
				return;
			}
			// The four match fields decide between the insert branch and the update branch.
			TaskRecordEntiy taskRecordEntiy = getTaskRecordEntiy(taskRecord);
			if (taskRecordEntiy == null) {
				taskRecordEntiy = new TaskRecordEntiy();
				// All nine fields are copied into the new row, including both positions as given.
				taskRecordEntiy = taskRecordToEntiy(taskRecord, taskRecordEntiy);
				save(taskRecordEntiy);
			} else {
				// Example: a stored beginPostion of 120 and an incoming 30 with taskCode 302 give
				// 150. With taskCode 501, the stored 120 is kept.
				taskRecordEntiy = updateTaskRecordEntiy(taskRecord, taskRecordEntiy);
				// Only beginPostion and endPostion are written. Fields such as sceneType or
				// smallType keep the values from the first insert.
				updateTaskRecordEntiy(taskRecordEntiy, "beginPostion", "endPostion");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询修行记录
	 *
	 * @param taskRecord
	 */
	public synchronized TaskRecordEntiy getTaskRecordEntiy(TaskRecord taskRecord) {
		// Returns the first matching row, or null when no row matches or the query fails.
		TaskRecordEntiy recordEntiy = null;
		try {
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", taskRecord.norribexID);
			wb.and("userTaskID", "=", taskRecord.userTaskID);
			wb.and("taskCode", "=", taskRecord.taskCode);
			wb.and("bookID", "=", taskRecord.bookID);
			Selector selector = Selector.from(TaskRecordEntiy.class).where(wb);
			recordEntiy = mDBClient.findFirst(selector);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return recordEntiy;
	}

	/**
	 * Returns every row of the owner, write records included, and logs each one first. A failed
	 * query returns null, not an empty list.
	 */
	public synchronized List<TaskRecordEntiy> getAllTaskRecord(String norribexID) {
		List<TaskRecordEntiy> entityList = null;
		try {
			Selector selector = Selector.from(TaskRecordEntiy.class).where("norribexID", "=", norribexID);
			entityList = mDBClient.findAll(selector);

			if (entityList != null) {
				for (int i = 0; i < entityList.size(); i++) {
					TaskRecordEntiy record = entityList.get(i);
					LogCat.print((record).toString());
				}
				return entityList;
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			System.out.println("查询所有出错：" + e.getMessage());
		}
		return null;
	}

	/**
	 * 更新修行记录
	 *
	 * @param taskRecord
	 */
	public synchronized boolean updateTaskRecordEntiy(TaskRecordEntiy taskRecord, String... updateColumnNames) {
		try {
			// Matches on the same four fields as getTaskRecordEntiy, so every duplicate row
			// receives the entity's values for the named columns.
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", taskRecord.norribexID);
			wb.and("userTaskID", "=", taskRecord.userTaskID);
			wb.and("taskCode", "=", taskRecord.taskCode);
			wb.and("bookID", "=", taskRecord.bookID);

			mDBClient.update(taskRecord, wb, updateColumnNames);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 删除修行记录
	 *
	 * @param taskRecord
	 */
	public synchronized boolean deleteTaskRecord(TaskRecord taskRecord) {
		try {
			// Removes every row that matches the record's four fields. The true result only means
			// no exception was raised, not that a row existed.
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", taskRecord.norribexID);
			wb.and("userTaskID", "=", taskRecord.userTaskID);
			wb.and("taskCode", "=", taskRecord.taskCode);
			wb.and("bookID", "=", taskRecord.bookID);
			mDBClient.delete(TaskRecordEntiy.class, wb);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 实体转换
	 *
	 * @param taskRecord
	 */
	private TaskRecordEntiy taskRecordToEntiy(TaskRecord taskRecord, TaskRecordEntiy taskRecordEntiy) {
		// Fills the given entity in place and returns the same object, so the caller's reference
		// and the result are one entity.
		taskRecordEntiy.norribexID = taskRecord.norribexID;
		taskRecordEntiy.userTaskID = taskRecord.userTaskID;
		taskRecordEntiy.taskCode = taskRecord.taskCode;
		taskRecordEntiy.sceneType = taskRecord.sceneType;
		taskRecordEntiy.buddhistTempleID = taskRecord.buddhistTempleID;
		taskRecordEntiy.bookID = taskRecord.bookID;
		taskRecordEntiy.smallType = taskRecord.smallType;
		taskRecordEntiy.beginPostion = taskRecord.beginPostion;
		taskRecordEntiy.endPostion = taskRecord.endPostion;

		return taskRecordEntiy;
	}

	/**
	 * 实体更新
	 *
	 * @param taskRecord
	 */
	private TaskRecordEntiy updateTaskRecordEntiy(TaskRecord taskRecord, TaskRecordEntiy taskRecordEntiy) {

		// taskCode must parse as an int. A null or non-numeric code throws here, and
		// saveTaskRecordEntiy logs it, so nothing is written.
		int taskCode = Integer.parseInt(taskRecord.taskCode);
		// 写经记录（501）不累加起始位置
		if (taskCode != 501) {
			taskRecordEntiy.beginPostion += taskRecord.beginPostion;
		}

		// Returns the stored entity it received, changed in place; beginPostion is the only field
		// this method may alter.
		return taskRecordEntiy;
	}

	/**
	 * 实体转换
	 *
	 * @param taskRecordEntiy
	 */
	public TaskRecord getTaskRecord(TaskRecordEntiy taskRecordEntiy) {
		// Builds a new TaskRecord holding the same nine fields, the reverse of taskRecordToEntiy.
		TaskRecord taskRecord = new TaskRecord();

		taskRecord.norribexID = taskRecordEntiy.norribexID;
		taskRecord.userTaskID = taskRecordEntiy.userTaskID;
		taskRecord.taskCode = taskRecordEntiy.taskCode;
		taskRecord.sceneType = taskRecordEntiy.sceneType;
		taskRecord.buddhistTempleID = taskRecordEntiy.buddhistTempleID;
		taskRecord.bookID = taskRecordEntiy.bookID;
		taskRecord.smallType = taskRecordEntiy.smallType;
		taskRecord.beginPostion = taskRecordEntiy.beginPostion;
		taskRecord.endPostion = taskRecordEntiy.endPostion;

		return taskRecord;
	}

	/**
	 * 保存助愿记录
	 *
	 * @param taskRecord
	 */
	public void saveWriteTaskRecordEntiy(TaskRecord taskRecord) {
		try {
			String norribexID = taskRecord.norribexID;
			if (norribexID == null) {
				return;
			}
			// Nothing is looked up first, so saving the same record twice gives two rows.
			TaskRecordEntiy taskRecordEntiy = new TaskRecordEntiy();
			taskRecordEntiy = taskRecordToEntiy(taskRecord, taskRecordEntiy);
			save(taskRecordEntiy);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据Id 获取助愿记录
	 *
	 */
	public synchronized TaskRecordEntiy getWriteTaskRecordEntiy(String norribexID, int id) {
		// Returns null when no row of this owner has the id, or when the query fails.
		TaskRecordEntiy recordEntiy = null;
		try {
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", norribexID);
			// 501 is the taskCode shared by all write records. Lookup also requires the owner's
			// norribexID.
			wb.and("taskCode", "=", 501);
			wb.and("id", "=", id);
			Selector selector = Selector.from(TaskRecordEntiy.class).where(wb);
			recordEntiy = mDBClient.findFirst(selector);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return recordEntiy;
	}

	public synchronized List<TaskRecordEntiy> getAllWriteTaskRecord(String norribexID) {
		List<TaskRecordEntiy> entityList = null;
		try {
			// Rows come back in ascending id order. A failed query leaves the result null.
			Selector selector = Selector.from(TaskRecordEntiy.class).where("norribexID", "=", norribexID)
					.and("taskCode", "=", 501).orderBy("id");
			entityList = mDBClient.findAll(selector);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			System.out.println("查询所有出错：" + e.getMessage());
		}
		return entityList;
	}

	/**
	 * 删除助愿记录
	 *
	 * @param norribexID
	 */
	public synchronized boolean deleteTaskRecord(String norribexID, int id) {
		try {
			// Removes at most the write record with this id, and only if it belongs to norribexID.
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", norribexID);
			wb.and("id", "=", id);
			wb.and("taskCode", "=", 501);
			mDBClient.delete(TaskRecordEntiy.class, wb);
			// True only means the delete ran without an exception, even if no row matched.
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
