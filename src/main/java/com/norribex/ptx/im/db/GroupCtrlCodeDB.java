/*
 * Stores per-member message settings for chat groups in a local table, one row per group ID and
 * Norribex ID pair, through a lazily created shared instance. saveGroupCtrlCode looks up the pair
 * with getGroupCtrlCode. It then either rewrites only the isAcceptMessage column through
 * updateGroupCtrlCode or inserts the whole record. The push receiver below reads these rows when
 * it decides group notifications. Errors are caught and printed: lookups then return null and
 * writers return false.
 */
package com.norribex.ptx.im.db;

import android.content.Context;

import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.ptx.entiy.GroupCtrlCode;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

/**
 * A GroupCtrlCode row per group ID and Norribex ID pair holds that member's isAcceptMessage setting
 * for the group.
 */
public class GroupCtrlCodeDB extends DbHelper {
	private static GroupCtrlCodeDB groupCtrlCodeDB;

	public static DbHelper getInstance(Context context) {
		return getInstance_2(context);
	}

	public static GroupCtrlCodeDB getInstance_2(Context context) {
		if (groupCtrlCodeDB == null)
			groupCtrlCodeDB = new GroupCtrlCodeDB(context);

		return groupCtrlCodeDB;
	}

	private GroupCtrlCodeDB(Context context) {
		super(context);
	}

	/**
	 * Upsert keyed on groupID and norribexID; a null argument is ignored.
	 */
	public void saveGroupCtrlCode(GroupCtrlCode ctrlCode) {
		if (ctrlCode == null) {
			return;
		}

		String groupID = ctrlCode.getGroupID();
		String norribexID = ctrlCode.getNorribexID();
		// A lookup that throws also returns null, which sends the record down the insert path.
		GroupCtrlCode storedCtrlCode = getGroupCtrlCode(groupID, norribexID);

		if (storedCtrlCode != null) {
			// Only isAcceptMessage is written, so other fields of the stored row keep their old
			// values even if ctrlCode carries new ones.
			updateGroupCtrlCode(ctrlCode, "isAcceptMessage");
		} else {
			save(ctrlCode);
		}
	}

	/**
	 * 查询某群的某个人的信息
	 */
	public GroupCtrlCode getGroupCtrlCode(String groupID, String norribexID) {
		GroupCtrlCode ctrlCode = null;
		try {
			WhereBuilder wb = WhereBuilder.b("groupID", "=", groupID);
			wb.and("norribexID", "=", norribexID);
			Selector selector = Selector.from(GroupCtrlCode.class).where(wb);
			ctrlCode = (GroupCtrlCode) mDBClient.findFirst(selector);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return ctrlCode;
	}

	/**
	 * 更新群组中某个成员的信息
	 */
	public boolean updateGroupCtrlCode(GroupCtrlCode groupCtrlCode,
			String... value) {
		boolean result = false;
		try {
			String groupID = groupCtrlCode.getGroupID();
			String norribexID = groupCtrlCode.getNorribexID();
			WhereBuilder wb = WhereBuilder.b("groupID", "=", groupID);
			wb.and("norribexID", "=", norribexID);
			// The varargs names the columns copied from groupCtrlCode, and the where clause picks
			// rows by group and Norribex ID rather than by primary key.
			mDBClient.update(groupCtrlCode, wb, value);
			result = true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除某个群某个人的信息
	 */
	public synchronized boolean deleteGroupCtrlCode(GroupCtrlCode ctrlCode) {
		boolean result = false;
		try {
			// A null ctrlCode throws here inside the try and is reported as false.
			WhereBuilder wb = WhereBuilder.b("groupID", "=", ctrlCode.getGroupID());
			wb.and("norribexID", "=", ctrlCode.getNorribexID());
			mDBClient.delete(GroupCtrlCode.class, wb);
			result = true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
