/*
 * Stores the user's profile as UserEntiy rows in the xUtils database and maps between User and
 * UserEntiy. saveUserInfo reads the existing row through getUserEntiy, fills it from the User with
 * userToUserEntiy, and then either inserts it or updates the listed columns. userToUserEntiy takes
 * the login ID from MyUtils for the given context instead of from the User, while userEntiyToUser
 * copies the stored value back. The query methods synchronize on the shared instance and report
 * failures as null or false instead of throwing.
 */
package com.norribex.buddhaheart.db;

import android.content.Context;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.entiy.UserEntiy;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.ptx.utils.MyUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.List;

/**
 * Singleton helper for UserEntiy rows, keyed by norribexID alone.
 */
public class UserDBHelper extends DbHelper {
	private static UserDBHelper dbHelper;

	public static DbHelper getInstance(Context context) {
		return getInstance_2(context);
	}

	public static UserDBHelper getInstance_2(Context context) {
		// Created on the first call and reused after that; the context passed on later calls is
		// ignored.
		if (dbHelper == null) {
			dbHelper = new UserDBHelper(context);
		}
		return dbHelper;
	}

	private UserDBHelper(Context context) {
		super(context);
	}

	/**
	 * 保存或更新用户信息
	 *
	 * @param context
	 */
	public void saveUserInfo(Context context, User user) {
		// A null user, a null norribexID or any exception ends the call without a write, and
		// nothing is reported to the caller.
		try {
			if (user == null)
				return;
			String norribexID = user.getNorribexID();
			if (norribexID == null)
				return;
			// Inserts when no row exists for norribexID. Otherwise it refreshes the existing row
			// from user.
			UserEntiy usrEntiy = getUserEntiy(norribexID);
			if (usrEntiy == null) {
				usrEntiy = new UserEntiy();
				usrEntiy = userToUserEntiy(context, user, usrEntiy);
				save(usrEntiy);
			} else {
				usrEntiy = userToUserEntiy(context, user, usrEntiy);
				// Only the listed columns are written. A field newly set in userToUserEntiy must
				// be added here or it will not reach the database. norribexID is left out because it
				// is the match key.
				updateUserEntiy(usrEntiy, "userLoginID", "secretKey", "nickName", "headImg", "backgroundImg", "level",
						"signatrue", "prayMoney", "totalIntegral", "designation", "meritQty", "sex", "address",
						"nowCity");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过HuaienID查询用户信息
	 *
	 * @param norribexID
	 */
	public synchronized UserEntiy getUserEntiy(String norribexID) {
		// Returns the first row for norribexID, or null when none matches or the query fails.
		UserEntiy user = null;
		try {
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", norribexID);
			Selector selector = Selector.from(UserEntiy.class).where(wb);
			user = mDBClient.findFirst(selector);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
		return user;
	}

	public synchronized List<UserEntiy> getAllUser() {
		// Logs each row's toString before returning all rows. A failed query returns null.
		List<UserEntiy> userList = null;
		try {
			userList = mDBClient.findAll(Selector.from(UserEntiy.class));

			if (userList != null) {
				for (int i = 0; i < userList.size(); i++) {
					UserEntiy usr = userList.get(i);
					LogCat.print((usr).toString());
				}
				return userList;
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
	 * 根据HuaienID更新用户信息
	 */
	public synchronized boolean updateUserEntiy(UserEntiy user, String... updateColumnNames) {
		try {
			// The update matches on norribexID only, so the entity's norribexID must already be set.
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", user.getNorribexID());
			mDBClient.update(user, wb, updateColumnNames);
			return true;
		} catch (Exception e) {

			if (e != null) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 根据HuaienID删除用户信息
	 */
	public synchronized boolean deleteUserEntiy(String norribexID) {
		try {
			// Deletes every row with this norribexID. True only means no exception was raised.
			WhereBuilder wb = WhereBuilder.b("norribexID", "=", norribexID);
			mDBClient.delete(UserEntiy.class, wb);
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
	 * @param context
	 */
	private UserEntiy userToUserEntiy(Context context, User user, UserEntiy userEntiy) {
		// The login ID comes from MyUtils for the given context, not from the User object.
		String userLoginID = MyUtils.getUserLoginID(context);
		userEntiy.setNorribexID(user.getNorribexID());
		userEntiy.setSecretKey(user.getSecretKey());
		userEntiy.setUserLoginID(userLoginID);
		userEntiy.setNickName(user.getNickName());
		userEntiy.setHeadImg(user.getHeadImg());
		// The field names differ between the two types: backgroundImageUrl is stored as
		// backgroundImg and grade as level. userEntiyToUser reverses the same pairs.
		userEntiy.setBackgroundImg(user.getBackgroundImageUrl());
		userEntiy.setLevel(user.getGrade());
		userEntiy.setSignatrue(user.getSignatrue());
		userEntiy.setPrayMoney(user.getPrayMoney());
		userEntiy.setTotalIntegral(user.getTotalIntegral());
		userEntiy.setDesignation(user.getDesignation());
		userEntiy.setMeritQty(user.getMeritQty());
		userEntiy.setSex(user.getSex());
		userEntiy.setAddress(user.getAddress());
		userEntiy.setNowCity(user.getNowCity());
		return userEntiy;
	}

	public User userEntiyToUser(User user, UserEntiy userEntiy) {
		// Fills the given User in place, or a new one when null is passed, and overwrites all
		// fifteen mapped fields, userLoginID included.
		if (user == null) {
			user = new User();
		}
		user.setNorribexID(userEntiy.getNorribexID());
		user.setSecretKey(userEntiy.getSecretKey());
		user.setUserLoginID(userEntiy.getUserLoginID());
		user.setNickName(userEntiy.getNickName());
		user.setHeadImg(userEntiy.getHeadImg());
		user.setBackgroundImageUrl(userEntiy.getBackgroundImg());
		user.setGrade(userEntiy.getLevel());
		user.setSignatrue(userEntiy.getSignatrue());
		user.setPrayMoney(userEntiy.getPrayMoney());
		user.setTotalIntegral(userEntiy.getTotalIntegral());
		user.setDesignation(userEntiy.getDesignation());
		user.setMeritQty(userEntiy.getMeritQty());
		user.setSex(userEntiy.getSex());
		user.setAddress(userEntiy.getAddress());
		user.setNowCity(userEntiy.getNowCity());
		return user;
	}

}
