/*
 * Builds request objects for the app's server endpoints, and keeps no state of its own. Each
 * static method collects values from its arguments, from the current user held by the UserManager
 * singleton, and sometimes from a Context, into a string map. JsonUtils serializes that map, and
 * the method returns one of three things: a service URL wrapped in ConnectionSend, the bare URL
 * string, or the JSON packed into loopj RequestParams. Most methods read the user's secret key or
 * ID without a null check, so they expect a user to be logged in before they are called.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.provider.Settings;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.AddUserArticle;
import com.norribex.buddhaheart.entiy.TaskRecord;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.ConnectionSend;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.buddhaheart.utils.Utils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method here is static and independent, so call order does not matter; the only shared
 * input is whatever user UserManager holds at the moment of the call.
 */
public class ConnectionCreater {

	// 普提心登陆
	public static ConnectionSend createLoginPutiHeart() {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();
		// Only this method guards against a missing user, and it returns null instead of a
		// request, so callers must check the result before sending it.
		if (user == null) {
			return null;
		} else {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("NorribexID", user.getNorribexID());// 映月用户HuaienID
			// nickName and signature are always sent as empty strings, while the other profile
			// fields come from the stored user.
			hashMap.put("nickName", "");// 昵称
			hashMap.put("sex", user.getSex() + "");// 性别
			hashMap.put("signature", "");// 签名
			hashMap.put("birthdayType", user.getBirthdayType());// 生日类型
			hashMap.put("birthday", user.getBirthday());// 生日
			hashMap.put("constellation", Utils.getNumToString(user.getConstellation()));// 星座
			hashMap.put("animalSign", Utils.getNumToString(user.getNatureAnimal()));// 生肖
			hashMap.put("nowCity", user.getNowCity());// 所在城市
			hashMap.put("nowAddr", user.getAddress());// 详细地址

			String json = JsonUtils.getJson(hashMap);
			// The endpoint name and JSON go to the ptx service base through getPtxUrl; the member
			// login below uses getMemberUrl instead.
			String memberUrl = JsonUtils.getPtxUrl("ptxUserLogin.do", json);
			return new ConnectionSend(memberUrl);
		}
	}

	// 映月登陆
	public static ConnectionSend createLoginMember(Context context, String loginName, String loginPwd, String IP) {

		// The login name type is computed from the loginName string itself, so callers pass only
		// the name and never its kind.
		String nametype = Utils.getLoginNameType(loginName);
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("loginName", loginName);
		hashMap.put("loginNameType", nametype);
		// The parameter is reassigned, so the map receives the value returned by MD5Utils.addCode
		// and not the password as the caller typed it.
		loginPwd = MD5Utils.addCode(loginPwd);
		hashMap.put("loginPwd", loginPwd);
		hashMap.put("appID", "20");
		hashMap.put("loginIP", IP);
		hashMap.put("loginWay", "a");
		hashMap.put("OSName", Utils.getOSName(context));

		String json = JsonUtils.getJson(hashMap);
		String memberUrl = JsonUtils.getMemberUrl("usrAddLogin.do", json);
		return new ConnectionSend(memberUrl);
	}

	// 按分类查询图书（休闲听佛学）接口
	public static ConnectionSend createBookList(String category, int bookType, int pageIndex) {
		HashMap<String, String> map = new HashMap<String, String>();
		// String concatenation turns a null category into the text "null" instead of failing.
		map.put("category", category + "");
		map.put("bookType", bookType + "");
		map.put("pageIndex", pageIndex + "");

		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxGetBookListByCategory.do", json);
		return new ConnectionSend(ptxUrl);
	}

	// 修普任务接口
	public static ConnectionSend createTaskRecord(Context context, TaskRecord record) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();
		// userLoginID comes from MyUtils for this context, separate from the User object that
		// supplies the secret key.
		final String userLoginID = MyUtils.getUserLoginID(context);

		HashMap<String, String> map = new HashMap<String, String>();
		// The norribexID comes from the record, not from the current user, but the secret key always
		// comes from the current user.
		map.put("norribexID", record.norribexID);
		// A null current user throws NullPointerException here, before any request is built.
		map.put("secretKey", user.getSecretKey());
		map.put("userLoginID", userLoginID);
		map.put("userTaskID", record.userTaskID);// 用户任务ID
		map.put("taskCode", record.taskCode);// 任务代码
		map.put("sceneType", record.sceneType + "");// 场景类型
		map.put("buddhistTempleID", record.buddhistTempleID);// 佛堂ID
		map.put("bookID", record.bookID);// 书籍ID
		map.put("smallType", record.smallType);// 小种类型
		// The int positions become decimal strings; for example, beginPostion 0 and endPostion 120
		// are sent as "0" and "120".
		map.put("beginPostion", record.beginPostion + "");// 任务开始位置
		map.put("endPostion", record.endPostion + "");// 任务结束位置

		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxAddUserTaskRecord.do", json);
		return new ConnectionSend(ptxUrl);
	}
	// 修普任务接口
	public static String getTaskRecordUrl(Context context, TaskRecord record) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();
		final String userLoginID = MyUtils.getUserLoginID(context);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", record.norribexID);
		map.put("secretKey", user.getSecretKey());
		map.put("userLoginID", userLoginID);
		map.put("userTaskID", record.userTaskID);// 用户任务ID
		map.put("taskCode", record.taskCode);// 任务代码
		map.put("sceneType", record.sceneType + "");// 场景类型
		map.put("buddhistTempleID", record.buddhistTempleID);// 佛堂ID
		map.put("bookID", record.bookID);// 书籍ID
		map.put("smallType", record.smallType);// 小种类型
		map.put("beginPostion", record.beginPostion + "");// 任务开始位置
		map.put("endPostion", record.endPostion + "");// 任务结束位置

		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxAddUserTaskRecord.do", json);
		return ptxUrl;
	}
	// 任务总排行接口
	public static ConnectionSend createRank(String taskCode, int pageIndex) {
		UserManager userManager = UserManager.getUserManager();
		// user is dereferenced without a check, so ranking requests also need a logged-in user.
		User user = userManager.getUser();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("taskCode", taskCode);// 任务code
		map.put("secretKey", user.getSecretKey());// 解密密钥
		map.put("pageIndex", pageIndex + "");// 页面索引

		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxGetUserTaskOrderBy.do", json);
		return new ConnectionSend(ptxUrl);
	}

	// 修普书籍排行接口
	public static ConnectionSend createRankBook(String taskCode, String bookID, String orderType, int pageIndex) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());// 解密密钥
		map.put("taskCode", taskCode);// 任务code
		map.put("bookID", bookID);// 书籍ID
		map.put("orderType", orderType);// 排行类型
		map.put("pageIndex", pageIndex + "");// 页面索引
		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxGetBookOrderByBookID.do", json);
		return new ConnectionSend(ptxUrl);
	}

	// 任务总排行我的排名信息接口
	public static ConnectionSend createRankPosition(int taskCode, String norribexID) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());// 解密密钥
		// The norribexID may name any user, but the secret key is always the current user's.
		map.put("norribexID", norribexID);// 用户的ID
		// Unlike createRank, which takes taskCode as a String, this takes an int and converts it,
		// for example 3 becomes "3".
		map.put("taskCode", taskCode + "");// 任务种类

		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxGetUserTaskOrderByUserID.do", json);
		return new ConnectionSend(ptxUrl);

	}

	// 书籍排行-个人排名信息接口
	public static ConnectionSend createRankBookPosition(String taskCode, String bookID, String orderType, String norribexID) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("secretKey", user.getSecretKey());// 解密密钥
		map.put("taskCode", taskCode);// 任务code
		map.put("norribexID", norribexID);// 用户ID
		map.put("bookID", bookID);// 书籍ID
		map.put("orderType", orderType);// 排行类型

		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxGetBookOrderByUserID.do", json);
		return new ConnectionSend(ptxUrl);
	}

	// 书籍上次阅读位置接口
	public static ConnectionSend createBookLastPosition(String bookID, int taskCode) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();

		HashMap<String, String> map = new HashMap<String, String>();
		// The ID comes from the current user, so this request always asks for the logged-in user's
		// own last position.
		map.put("norribexID", user.getNorribexID());// 用户huaienID
		map.put("secretKey", user.getSecretKey());// 解密密钥
		map.put("bookID", bookID);// 书籍ID
		map.put("taskCode", taskCode + "");// 任务code

		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxGetUserBookLastPosition.do", json);
		return new ConnectionSend(ptxUrl);
	}

	// 修普个人信息接口
	public static ConnectionSend createCurrentStatInfo(int taskCode) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();

		HashMap<String, String> map = new HashMap<String, String>();
		// Reports statistics only for the logged-in user, since both ID and key are read from
		// UserManager.
		map.put("norribexID", user.getNorribexID());// 用户huaienID
		map.put("secretKey", user.getSecretKey());// 解密密钥
		map.put("taskCode", taskCode + "");// 任务code

		String json = JsonUtils.getJson(map);
		String ptxUrl = JsonUtils.getPtxUrl("ptxGetUserTaskCurrentStatInfo.do", json);
		return new ConnectionSend(ptxUrl);
	}

	// 升级提醒接口
	public static String getUpdateVersion(Context context, String IP) {
		String os_Version = Utils.getMobileOSDesc();
		String version = Utils.getVerName(context);
		// The value sent under the "IMEI" key is Settings.Secure.ANDROID_ID, not a telephony IMEI.
		String imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("appID", "20");// 应用ID
		map.put("OSType", "1");// 操作系统类型
		map.put("version", version);// 应用版本号
		map.put("mobileOSDesc", os_Version);// 手机信息
		map.put("IMEI", imei);// 手机唯一标识码
		map.put("IP", IP);// IP
		map.put("appStoreCode", "13");// 应用商店代码

		String json = JsonUtils.getJson(map);
		// The app center base is used here, and the caller receives the URL string instead of a
		// ConnectionSend.
		String url = JsonUtils.getAppCenterURL("appGetUpgradeUrl.do", json);
		System.out.println("" + JsonUtils.getJSONObject(map));
		return url;
	}

	// 处理消息
	public static ConnectionSend createDealMessage(Context context, String messageID, String optType) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messageID", messageID);// 消息ID
		// The operator is always the current user, whatever user the message belongs to.
		map.put("norribexID", user.getNorribexID());// 操作人员的huaienID
		map.put("optType", optType);// 操作类型

		String json = JsonUtils.getJson(map);
		// Message endpoints go through getMsgUrl rather than the ptx base.
		String url = JsonUtils.getMsgUrl("msgSetMessgeStatus.do", json);
		return new ConnectionSend(url);
	}

	// 发布帖子接口
	public static String addUserArticle(AddUserArticle addUserArticle) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("projectID", "15");// 项目编号
		map.put("articleType", addUserArticle.articleType);// 文章类型
		map.put("parentID", addUserArticle.parentID);// 父ID
		map.put("originalID", addUserArticle.originalID);// 原文ID
		map.put("commentedNorribexID", addUserArticle.commentedNorribexID);// 被评论人或者被回复人的huaienID
		map.put("title", addUserArticle.title);// 标题
		map.put("content", addUserArticle.content);// 文章内容
		map.put("title", addUserArticle.title);// 标题
		map.put("articleAtt", addUserArticle.articleAtt);
		// creatorID is taken from the logged-in user, not from the AddUserArticle, so an article
		// cannot be created on behalf of someone else.
		map.put("creatorID", user.getNorribexID());// 创建者huaienID

		String json = JsonUtils.getJson(map);
		String url = JsonUtils.getMsgUrl("msgAddUserArticle.do", json);
		return url;
	}

	// 发布帖子接口
	public static RequestParams getUserArticle(Context context, AddUserArticle addUserArticle) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();
		if (user == null) {
			// If UserManager has no user in memory, the user is reloaded through Utils.getUser, so
			// this method can work after the in-memory user was cleared.
			user = Utils.getUser(context);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("projectID", "15");// 项目编号
		map.put("articleType", addUserArticle.articleType);// 文章类型
		map.put("parentID", addUserArticle.parentID);// 父ID
		map.put("originalID", addUserArticle.originalID);// 原文ID
		map.put("commentedNorribexID", addUserArticle.commentedNorribexID);// 被评论人或者被回复人的huaienID
		map.put("title", addUserArticle.title);// 标题
		map.put("content", addUserArticle.content);// 文章内容
		map.put("articleAtt", addUserArticle.articleAtt);
		map.put("creatorID", user.getNorribexID());// 创建者huaienID

		// The JSON is not put into a URL; it travels as the single "params" field of the
		// RequestParams that the caller sends with its HTTP client.
		String json = JsonUtils.getJSONObject(map);
		RequestParams rp = new RequestParams("params", json);
		return rp;
	}
	// 发布群组帖子接口
	public static RequestParams getUserArticleGroup(Context context, AddUserArticle addUserArticle) {
		UserManager userManager = UserManager.getUserManager();
		User user = userManager.getUser();
		if (user == null) {
			user = Utils.getUser(context);
		}
		// articleType is read once and used both as a request field and to choose the flag branch
		// below.
		String articleType = addUserArticle.articleType;	// 文章类型
		final String userLoginID = MyUtils.getUserLoginID(context);
		Map<String, String> map = new HashMap<String, String>();
		map.put("userLoginID", userLoginID);
		map.put("articleType", articleType);	// 文章类型
		map.put("position", addUserArticle.position);	// 位置
		map.put("publishGroups", addUserArticle.publishGroups);	// 发布的群组
		map.put("parentID", addUserArticle.parentID);// 父ID
		map.put("originalID", addUserArticle.originalID);// 原文ID
		map.put("commentedNorribexID", addUserArticle.commentedNorribexID);// 被评论人或者被回复人的huaienID
		map.put("title", addUserArticle.title);// 标题
		map.put("content", addUserArticle.content);// 文章内容
		map.put("articleAtt", addUserArticle.articleAtt);
		// The group endpoint names the author "optor", whereas getUserArticle sends "creatorID".
		map.put("optor", user.getNorribexID());// 创建者huaienID
		// 只有 "02" 类型的帖子使用自带的置顶、公告、精华标记，其余一律为 "N"
		if ("02".equals(articleType)) {
			map.put("topFlag", addUserArticle.topFlag);// 是否置顶
			map.put("isAnnouncement", addUserArticle.isAnnouncement);// 是否公告
			map.put("isEssence", addUserArticle.isEssence);// 是否精华
		}else{
			// For example, an article of type "01" with topFlag "Y" is still sent with "N"; a null
			// articleType also lands here because "02".equals(null) is false.
			map.put("topFlag", "N");// 是否置顶
			map.put("isAnnouncement", "N");// 是否公告
			map.put("isEssence", "N");// 是否精华
		}

		String json = JsonUtils.getJSONObject(map);
		// Like getUserArticle, the whole map is sent as one JSON string under the "params" key.
		RequestParams rp = new RequestParams("params", json);
		return rp;
	}
}
