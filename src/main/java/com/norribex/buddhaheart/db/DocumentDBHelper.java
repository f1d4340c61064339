/*
 * Keeps one row per document in the xUtils database, identified by the pair docID and groupID, and
 * records its file path and download state. saveDocument looks the pair up with getDocumentEntiy,
 * then either inserts a new row or rewrites only the docPath and downloadState columns through
 * updateDocumentEntiy. deleteLoadingDocument finds the rows whose downloadState is 1, deletes each
 * one's file from storage and then deletes its row. The lookup, update and delete methods
 * synchronize on the one shared instance, and they print failures instead of throwing, so callers
 * get null or false.
 */
package com.norribex.buddhaheart.db;

import android.content.Context;

import com.norribex.ptx.entiy.DocumentEntiy;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.io.File;
import java.util.List;

public class DocumentDBHelper extends DbHelper {
	private static DocumentDBHelper dbHelper;

	/**
	 * Returns the same instance as getInstance_2, typed as the base class.
	 */
	public static DbHelper getInstance(Context context) {
		return getInstance_2(context);
	}

	public static DocumentDBHelper getInstance_2(Context context) {
		// Created on the first call and reused after that; the context passed on later calls is
		// ignored.
		if (dbHelper == null) {
			dbHelper = new DocumentDBHelper(context);
		}
		return dbHelper;
	}

	private DocumentDBHelper(Context context) {
		super(context);
	}

	/**
	 * 保存或更新经书信息
	 */
	public void saveDocument(DocumentEntiy document) {
		try {
			if (document == null)
				return;
			String docID = document.docID;
			String groupID = document.groupID;
			if (docID == null || groupID == null)
				return;
			// Only docPath and downloadState are copied from the argument, so its other fields are
			// neither inserted nor updated.
			DocumentEntiy entiy = getDocumentEntiy(docID, groupID);
			if (entiy == null) {
				entiy = new DocumentEntiy(docID, groupID);
				entiy.docPath = document.docPath;
				entiy.downloadState = document.downloadState;
				save(entiy);
			} else {
				entiy.docPath = document.docPath;
				entiy.downloadState = document.downloadState;
				// Writes only the two named columns, matching on the same docID and groupID used
				// for the lookup.
				updateDocumentEntiy(entiy, "docPath", "downloadState");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 通过docID和groupID查询经书信息
	 */
	public synchronized DocumentEntiy getDocumentEntiy(String docID, String groupID) {
		DocumentEntiy entiy = null;
		try {
			WhereBuilder wb = WhereBuilder.b("docID", "=", docID);
			wb.and("groupID", "=", groupID);
			Selector selector = Selector.from(DocumentEntiy.class).where(wb);
			entiy = mDBClient.findFirst(selector);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return entiy;
	}

	/**
	 * 根据docID和groupID更新经书的状态
	 */
	public synchronized boolean updateDocumentEntiy(DocumentEntiy document, String... updateColumnNames) {
		try {
			WhereBuilder wb = WhereBuilder.b("docID", "=", document.docID);
			wb.and("groupID", "=", document.groupID);
			mDBClient.update(document, wb, updateColumnNames);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 根据docID和groupID删除经书
	 */
	public synchronized boolean deleteDocumentEntiy(DocumentEntiy document) {
		try {
			WhereBuilder wb = WhereBuilder.b("docID", "=", document.docID);
			wb.and("groupID", "=", document.groupID);
			mDBClient.delete(DocumentEntiy.class, wb);
			return true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 查询数据库中表里所有的downloadState为1的经书，同时删除SD上对应的文件
	 */
	public synchronized List<DocumentEntiy> deleteLoadingDocument() {
		List<DocumentEntiy> entityList = null;
		try {
			WhereBuilder wb = WhereBuilder.b("downloadState", "=", 1);
			entityList = mDBClient.findAll(Selector.from(DocumentEntiy.class).where(wb));
			if (entityList != null) {
				// Walks from last to first. Each file is deleted before its row, and the row is
				// removed even when the file was already gone.
				for (int i = entityList.size() - 1; i >= 0; i--) {
					DocumentEntiy entiy = entityList.get(i);
					String filePath = entiy.docPath;
					// A row with a null docPath has no file to remove; its row is still deleted.
					File file = filePath == null ? null : new File(filePath);
					if (file != null && file.exists()) {
						file.delete();
					}
					entityList.remove(entityList);
					deleteDocumentEntiy(entiy);
				}
				// A query with no matches still returns the list, while a failure returns null.
				return entityList;
			}
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
