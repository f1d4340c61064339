/*
 * Caches group names and image URLs in a local table keyed by group ID, through a lazily created
 * shared instance. saveGroup builds a GroupEntiy from a GroupInfo. If getGroupByGroupID finds the
 * ID, it updates the name and image columns; otherwise it inserts a new row. Lookup errors yield
 * null, and update or delete errors yield false after the stack trace is printed.
 */
package com.norribex.ptx.im.db;

import android.content.Context;

import com.norribex.buddhaheart.db.DbHelper;
import com.norribex.ptx.entiy.GroupEntiy;
import com.norribex.ptx.entiy.GroupInfo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

public class GroupDB extends DbHelper {
	private static GroupDB groupDB;

	public static DbHelper getInstance(Context context) {
		return getInstance_2(context);
	}

	public static GroupDB getInstance_2(Context context) {
		if (groupDB == null)
			groupDB = new GroupDB(context);

		return groupDB;
	}

	private GroupDB(Context context) {
		super(context);
	}

	public void saveGroup(GroupInfo groupInfo) {
		if (groupInfo != null) {
			String groupID = groupInfo.getGroupID();
			// Looked up before the entity is built; a null here, including a failed query, selects
			// the insert branch.
			GroupEntiy group = getGroupByGroupID(groupID);

			String groupImgUrl = groupInfo.getGroupImgUrl();
			String groupName = groupInfo.getGroupName();
			GroupEntiy groupEntiy = new GroupEntiy(groupID, groupName,
					groupImgUrl);
			if (group != null) {
				// Only groupName and groupImgUrl are rewritten, for rows whose groupID matches.
				updateGroupEntiy(groupEntiy, "groupName", "groupImgUrl");
			} else {
				save(groupEntiy);
			}
		}
	}

	/**
	 * 查询某个群
	 */
	public GroupEntiy getGroupByGroupID(String groupID) {
		GroupEntiy group = null;
		try {
			WhereBuilder wb = WhereBuilder.b("groupID", "=", groupID);
			Selector selector = Selector.from(GroupEntiy.class).where(wb);
			group = (GroupEntiy) mDBClient.findFirst(selector);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return group;
	}

	public boolean updateGroupEntiy(GroupEntiy groupEntiy, String... value) {
		boolean result = false;
		try {
			String groupID = groupEntiy.getGroupID();
			WhereBuilder wb = WhereBuilder.b("groupID", "=", groupID);
			mDBClient.update(groupEntiy, wb, value);
			result = true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除某个群
	 */
	public synchronized boolean deleteGroupEntiy(String groupID) {
		boolean result = false;
		try {
			WhereBuilder wb = WhereBuilder.b("groupID", "=", groupID);
			mDBClient.delete(GroupEntiy.class, wb);
			// true once the delete runs, whether or not a row with this groupID existed.
			result = true;
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
