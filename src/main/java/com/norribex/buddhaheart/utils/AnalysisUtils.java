/*
 * Turns JSON returned by the server into entity lists: offerings, buddha images, several rankings,
 * books, level bands, community posts with their comments and images, and "with me" notices.
 * getUserMember also builds a User and installs it in UserManager. The rank and post parsers read
 * that shared current user to flag the viewer's own rows, and getArticleAll can change its head
 * image. Parsing stops at the first element with a missing or mistyped key. Some methods then
 * return the list built so far, while the rank, book and level parsers return null.
 */
package com.norribex.buddhaheart.utils;

import android.app.Activity;
import android.content.Context;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.ArticleImage;
import com.norribex.buddhaheart.entiy.Book;
import com.norribex.buddhaheart.entiy.Buddha;
import com.norribex.buddhaheart.entiy.CommentReply;
import com.norribex.buddhaheart.entiy.Flower;
import com.norribex.buddhaheart.entiy.Fruit;
import com.norribex.buddhaheart.entiy.JossStick;
import com.norribex.buddhaheart.entiy.LevelInfo;
import com.norribex.buddhaheart.entiy.Offering;
import com.norribex.buddhaheart.entiy.Rank;
import com.norribex.buddhaheart.entiy.Tea;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.entiy.WithMe;
import com.norribex.ptx.utils.MyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All methods are static and hold no state of their own. The only shared state they touch is the
 * current user kept by UserManager.
 */
public class AnalysisUtils {
	/**
	 * 把十六进制字符串转化成整型数据，空字符串返回0
	 */
	public static int dealStringToInt(String params) {
		// Parses in radix 16, so "1a" gives 26 and "FF" gives 255. Only the exact empty string
		// short-circuits to 0. A null or non-hex input, or a value above 7fffffff, makes
		// Integer.parseInt throw NumberFormatException to the caller.
		int value;
		if ("".equals(params)) {
			value = 0;
		} else {
			value = Integer.parseInt(params, 16);
		}
		return value;
	}

	/**
	 * 处理佛前供品列表
	 * 
	 * @param offerData
	 *            后台返回数据
	 * @param offerType
	 *            供品类型
	 * @return 集合
	 */
	public static ArrayList<Offering> getOfferData(String offerData, int offerType) {
		// The list is created outside the try, so the caller never gets null. After a failure it
		// gets the matching offerings collected before the bad element.
		ArrayList<Offering> offeringAll = new ArrayList<Offering>();
		try {
			// A malformed offerData string throws here, before any element is read, so the result
			// is an empty list.
			JSONArray data = new JSONArray(offerData);
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);

				// Each getString/getInt/getLong throws when its key is absent or mistyped. One
				// incomplete element therefore ends the loop, and every element after it is
				// dropped.
				String taskCode = json.getString("taskCode");
				// 任务Id
				String tasklName = json.getString("tasklName");
				// 任务名称
				int taskType = json.getInt("taskType");
				// 供品类型
				String materialImageUrl = json.getString("materialImageUrl");
				// 图片ulr
				long validTimeLen = json.getLong("validTimeLen");
				// 时长
				String meaning = json.getString("meaning");
				// 含义
				String prayMoney = json.getString("prayMoney");
				// 功德值

				int integral = json.getInt("integral");
				// 个人功课值
				int templeIntegral = json.getInt("templeIntegral");
				// 寺庙功课值

				String offeringBigUrl = materialImageUrl.replace(".png", "_a.png");
				// 处理图片url
				Offering offering = new Offering();
				// An Offering is filled for every element, but only those whose taskType equals
				// offerType are kept. An element of another type must still parse fully, or it
				// stops the whole list. The big image URL replaces every ".png" with "_a.png", so
				// "x/lotus.png" becomes "x/lotus_a.png". A URL without ".png" leaves big and small
				// the same.
				offering.setOfferingId(taskCode);
				offering.setOfferingName(tasklName);
				offering.setOfferingType(taskType);
				offering.setOfferingSmallUrl(materialImageUrl);
				offering.setOfferingBigUrl(offeringBigUrl);
				offering.setOfferingValidTime(validTimeLen);
				// Both integral values are stored as their decimal text, e.g. 30 becomes "30".
				offering.setOfferingIntegral(integral + "");
				offering.setOfferingTempleIntegral(templeIntegral + "");
				offering.setOfferingPrice(prayMoney);
				offering.setOfferingMeaning(meaning);
				// 过滤呗服务器推送的数据
				if (taskType == offerType) {
					// 供品类型筛选，供品筛选条件Offer：供品
					offeringAll.add(offering);
				}

			}
		} catch (Exception e) {
			// The exception is swallowed after printing, and the method still returns the partial
			// list below.
			System.out.println("解析供品数据出错：" + e.getMessage());
		}
		return offeringAll;

	}

	/**
	 * 处理供养佛像列表
	 */
	public static ArrayList<Buddha> getBuddhaData(JSONArray data) {
		// A null data array throws on data.length() inside the try and yields an empty list. A bad
		// element yields the buddhas parsed before it.
		ArrayList<Buddha> buddhaAll = new ArrayList<Buddha>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);
				String buddhistTempleID = json.getString("buddhistTempleID");
				String taskCode = json.getString("taskCode");
				// 佛像名
				String taskName = json.getString("taskName");
				// 佛像图
				String materialImageUrl = json.getString("materialImageUrl");
				// The buddha image goes through StringUtils.dealImageUrl, while the four offering
				// images below use a plain ".png" to "_a.png" replacement.
				materialImageUrl = StringUtils.dealImageUrl(materialImageUrl);

				int templeIntegral = json.getInt("templeIntegral");

				// userTaskID is required. Its absence stops parsing here just like a missing name.
				int userTaskID = json.getInt("userTaskID");

				String incense = json.getString("incense");// 香
				String incenseUrl = json.getString("incenseUrl");// 香图片
				// Same suffix rule as in getOfferData, e.g. "a/b.png" becomes "a/b_a.png".
				incenseUrl = incenseUrl.replace(".png", "_a.png");
				// Valid times are passed through unchanged into the offering objects.
				long incenseValidTime = json.getLong("incenseValidTime");// 秒
				String tea = json.getString("tea");// 茶
				String teaUrl = json.getString("teaUrl");// 茶图片
				teaUrl = teaUrl.replace(".png", "_a.png");
				long teaValidTime = json.getLong("teaValidTime");
				String tribute = json.getString("tribute");// 果
				String tributeUrl = json.getString("tributeUrl");// 果图片
				tributeUrl = tributeUrl.replace(".png", "_a.png");
				long tributeValidTime = json.getLong("tributeValidTime");
				String flower = json.getString("flower");// 花
				String flowerUrl = json.getString("flowerUrl");// 花图
				flowerUrl = flowerUrl.replace(".png", "_a.png");
				long flowerValidTime = json.getLong("flowerValidTime");

				// 初始化香茶果花的类
				JossStick jossStick = new JossStick(incense, incenseUrl, incenseValidTime);
				// All four offering objects are built even when their names are empty strings.
				// Only tea gets a presence flag below.
				Tea teaObj = new Tea(tea, teaUrl, teaValidTime);
				Fruit fruit = new Fruit(tribute, tributeUrl, tributeValidTime);
				Flower flowerObj = new Flower(flower, flowerUrl, flowerValidTime);

				boolean isHasTea;
				// Any non-empty tea name counts as present, including a name of only spaces.
				if ("".equals(tea)) {// 如果茶名字是空的，则isHasTea返回false
					isHasTea = false;
				} else {
					isHasTea = true;
				}

				Buddha buddha = new Buddha(taskCode, taskName, materialImageUrl, isHasTea, buddhistTempleID,
						templeIntegral, jossStick, teaObj, fruit, flowerObj);

				// Every entry parsed here is marked as having a buddha, and it carries the
				// server's userTaskID.
				buddha.setHasBuddha(true);
				buddha.setUserTaskID(userTaskID);

				buddhaAll.add(buddha);
			}
		} catch (Exception e) {
			System.out.println("解析佛像列表数据出错：" + e.getMessage());
		}
		return buddhaAll;
	}

	/**
	 * 解析功课排行数据
	 */
	public static ArrayList<Rank> getRankData(JSONObject jsonObject, int taskCode) {

		// Unlike the list parsers above, any failure returns null rather than a partial list, so
		// callers must check for null.
		try {
			JSONArray data = jsonObject.getJSONArray("data");
			// The current user is read once. If it is null and data is non-empty, the first
			// comparison throws and the method returns null. With empty data, an empty list is
			// returned anyway.
			User user = UserManager.getUserManager().getUser();
			ArrayList<Rank> list = new ArrayList<Rank>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);

				String nickName = json.getString("nickName");
				// The value is read as an int and widened to long for getTaskValues.
				long taskValues = json.getInt("taskValues");
				String norribexID = json.getString("norribexID");
				int userOrder = json.getInt("userOrder");// 排名
				// A nickname that Utils.isNullString reports as empty falls back to the norribexID.
				if (Utils.isNullString(nickName)) {
					nickName = norribexID;
				}
				// The score text comes from getTaskValues with the caller's taskCode. For example,
				// 125 with code 500 gives "2分钟".
				Rank rank = new Rank(nickName, getTaskValues(taskValues, taskCode), norribexID);
				rank.setUserPosition(userOrder);
				// A row is "me" only when its norribexID equals the current user's exactly. A null
				// user ID throws and the whole result becomes null.
				if (user.getNorribexID().equals(norribexID)) {
					rank.setMe(true);
				} else {
					rank.setMe(false);
				}
				list.add(rank);
			}
			return list;
		} catch (Exception e) {
			System.out.println("解析功课排行出错:" + e.getMessage());
		}
		return null;
	}

	/**
	 * 实行行为排行
	 */
	public static ArrayList<Rank> getPracticeData(JSONObject jsonObject) {

		// Same contract as getRankData: a full list on success, null on any failure, and it needs
		// a current user once data is non-empty.
		try {
			JSONArray data = jsonObject.getJSONArray("data");
			User user = UserManager.getUserManager().getUser();
			ArrayList<Rank> list = new ArrayList<Rank>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);

				String nickName = json.getString("nickName");
				// integral is kept as the server's string and shown as the score. The numeric
				// integralTotal is stored separately on a public field.
				String integral = json.getString("integral");
				String norribexID = json.getString("norribexID");
				String userLevel = json.getString("userLevel");
				int userOrder = json.getInt("userOrder");// 排名
				int integralTotal = json.getInt("integralTotal");// 用户功德值
				// headImg is optional and defaults to "". The nickname fallback here uses
				// StringUtils.isNull instead of Utils.isNullString.
				String headImg = "";
				if (json.has("headImg")) {
					headImg = json.getString("headImg");
				}
				if (StringUtils.isNull(nickName)) {
					nickName = norribexID;
				}
				Rank rank = new Rank();
				rank.setUserNickname(nickName);
				rank.setUserLevel(userLevel);
				rank.setUserScore(integral);
				rank.setUserPosition(userOrder);
				rank.setHeadImageUrl(headImg);
				rank.setNorribexID(norribexID);
				rank.integralTotal = integralTotal;
				if (user.getNorribexID().equals(norribexID)) {
					rank.setMe(true);
				} else {
					rank.setMe(false);
				}
				list.add(rank);
			}
			return list;
		} catch (Exception e) {
			System.out.println("解析修行值排行列表出错:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Ranks rows by temple integral and returns null on any failure. The context is needed only to
	 * compute the temple level.
	 */
	public static ArrayList<Rank> getBuddhaRankData(Context context, JSONObject jsonObject) {

		try {
			JSONArray data = jsonObject.getJSONArray("data");
			User user = UserManager.getUserManager().getUser();
			ArrayList<Rank> list = new ArrayList<Rank>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);

				String nickName = json.getString("nickName");
				int templeIntegral = json.getInt("templeIntegral");
				String norribexID = json.getString("norribexID");
				// Position comes from templeOrder, not userOrder as in the other rankings.
				int templeOrder = json.getInt("templeOrder");// 排名
				String headImg = "";
				if (json.has("headImg")) {
					headImg = json.getString("headImg");
				}
				if (Utils.isNullString(nickName)) {
					nickName = norribexID;
				}
				// The level is derived locally from the integral rather than read from the server.
				// It is shown as the number plus "级", e.g. level 3 becomes "3级".
				int templeLevel = Utils.getTempleLevel(context, templeIntegral);
				Rank rank = new Rank();
				rank.setUserNickname(nickName);
				rank.setUserLevel(templeLevel + "级");
				rank.setUserScore(templeIntegral + "");
				rank.setUserPosition(templeOrder);
				rank.setHeadImageUrl(headImg);
				rank.setNorribexID(norribexID);
				rank.templeIntegral = templeIntegral;
				if (user.getNorribexID().equals(norribexID)) {
					rank.setMe(true);
				} else {
					rank.setMe(false);
				}
				list.add(rank);
			}
			return list;
		} catch (Exception e) {
			System.out.println("解析修行值排行列表出错:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Formats a raw value by task code using integer division, so remainders are dropped. Code 500
	 * or 700: 45 gives "45秒" and 119 gives "1分钟". Code 600 always uses minutes, so 45 gives "0分钟".
	 * Code 501 gives e.g. "42字" and 800 gives "42颗". Any other code returns the bare number, e.g.
	 * "42".
	 */
	public static String getTaskValues(long taskValues, int taskCode) {
		String taskValuesStr = taskValues + "";
		switch (taskCode) {
		case 500:
			// The seconds threshold is 60, so negative values also print as seconds.
			if (taskValues < 60) {
				taskValuesStr = taskValues + "秒";
			} else {
				taskValuesStr = taskValues / 60 + "分钟";
			}
			break;
		case 501:
			taskValuesStr = taskValues + "字";
			break;
		case 600:
			taskValuesStr = taskValues / 60 + "分钟";
			break;
		case 700:
			// Same rule as code 500.
			if (taskValues < 60) {
				taskValuesStr = taskValues + "秒";
			} else {
				taskValuesStr = taskValues / 60 + "分钟";
			}
			break;
		case 800:
			taskValuesStr = taskValues + "颗";
			break;
		default:
			break;
		}
		return taskValuesStr;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param jsonObject
	 */
	public static void getUserMember(JSONObject jsonObject) {

		// Nothing is returned. The only result is the replacement of the current user held by
		// UserManager.
		try {
			long result = jsonObject.getLong("result");
			// The numeric result field doubles as the user's norribexID, converted to its decimal
			// string.
			String norribexId = result + "";
			// Every key below is required. The head image key read here is "HeadImg", with a
			// capital H.
			String birthday = jsonObject.getString("birthday");
			int sex = jsonObject.getInt("sex");
			// 星座
			String constellation = jsonObject.getString("constellation");
			// A hex code such as "b" becomes 11, and an empty string becomes 0.
			int constellationInt = dealStringToInt(constellation);
			// 属相
			String animalSign = jsonObject.getString("animalSign");
			int animalSignInt = dealStringToInt(animalSign);

			// 阴阳历
			String birthdayType = jsonObject.getString("birthdayType");
			String nowCity = jsonObject.getString("nowCity");
			String nowAddr = jsonObject.getString("nowAddr");
			String realName = jsonObject.getString("realName");
			String headImg = jsonObject.getString("HeadImg");
			// A fresh User is built, so no value of the previous user is carried over. Only the
			// fields set below come from this response.
			User user = new User();
			user.setNorribexID(norribexId);
			user.setBirthday(birthday);
			user.setSex(sex);
			user.setAddress(nowAddr);
			user.setUserName(realName);
			user.setHeadImg(headImg);
			user.setBirthdayType(birthdayType);
			user.setNowCity(nowCity);
			user.setConstellation(constellationInt);// 星座
			user.setNatureAnimal(animalSignInt);// 属相
			// The new user is installed only after every field has parsed. Any exception,
			// including a constellation that is not hex, leaves the previous user in place and is
			// printed.
			UserManager.getUserManager().setUser(user);
		} catch (Exception e) {
			System.out.println("解析用户信息出错：" + e.getMessage());
		}
	}

	/**
	 * 获取个人收藏经书
	 * 
	 * @param jsonObject
	 */
	public static ArrayList<Book> getCollectBookList(JSONObject jsonObject) {
		// Both return paths give the same list, so a failure yields the books parsed before it,
		// never null.
		ArrayList<Book> al = new ArrayList<Book>();

		try {
			JSONArray data = jsonObject.getJSONArray("data");

			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);
				String collectID = json.getString("collectID");
				String objectID = json.getString("objectID");
				String title = json.getString("title");
				String downloadUrl_r = json.getString("downloadUrl_r");
				String downloadUrl_w = json.getString("downloadUrl_w");
				String useType = json.getString("useType");

				Book book = new Book();
				book.setCollectID(collectID);
				// The server's objectID is stored as the book id, and collectID is kept for the
				// collection entry itself.
				book.setBookId(objectID);
				book.setBookName(title);
				book.setBookUrl_r(downloadUrl_r);
				book.setBookUrl_w(downloadUrl_w);
				book.setUseType(useType);
				al.add(book);
			}
			return al;
		} catch (Exception e) {
			System.out.println("解析收藏经书:" + e.getMessage());
		}
		return al;
	}

	/**
	 * 经书列表
	 * 
	 * @param data
	 */
	public static ArrayList<Book> getBookList(Activity activity, JSONArray data) {

		// Returns null on any failure, including a null data array, so callers must check.
		try {
			ArrayList<Book> list = new ArrayList<Book>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);

				String title = json.getString("title");
				String downloadUrl_r = json.getString("downloadUrl_r");
				String downloadUrl_w = json.getString("downloadUrl_w");
				String Clicks = json.getString("clicks");
				long WordTotal = json.getLong("wordTotal");
				String bookId = json.getString("bookId");
				String useType = json.getString("useType");
				// Clicks are kept as a string and the word total as a long.
				Book book = new Book(title, WordTotal, Clicks, downloadUrl_r, downloadUrl_w);
				book.setBookId(bookId);
				book.setUseType(useType);
				// The local file check runs once per element through the activity. Its answer sets
				// the load state to HAS_LOAD or NO_LOAD.
				boolean isExist = MyFileUtils.bookExist(activity, book);
				if (isExist) {
					book.setLoadState(Book.HAS_LOAD);
				} else {
					book.setLoadState(Book.NO_LOAD);
				}
				list.add(book);
			}
			return list;
		} catch (Exception e) {
			System.out.println("解析经书:" + e.getMessage());
		}
		return null;
	}

	/**
	 * 处理佛号库数据
	 */
	public static ArrayList<Buddha> getBuddhaList(JSONArray data) {

		// Failures yield the buddhas parsed so far, never null.
		ArrayList<Buddha> buddhaAll = new ArrayList<Buddha>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);

				String taskCode = json.getString("taskCode");
				String taskName = json.getString("taskName");
				String materialImageUrl = json.getString("materialImageUrl");
				// totalQty is optional and stays "" when absent.
				String totalQty = "";
				if (json.has("totalQty")) {
					totalQty = json.getString("totalQty");// 咒语字数
				}
				String meaning = json.getString("meaning");// 佛号咒语意思
				String isSelected = json.getString("isSelected");// 是否选佛
				String isHot = json.getString("isHot");// 是否热门
				boolean isHotHot = false;
				// Only "Y" sets true. "N", "" or any other value leaves the default false, so the
				// "N" branch changes nothing. isSelected below follows the same rule.
				if ("Y".equals(isHot)) {
					isHotHot = true;
				} else if ("N".equals(isHot)) {
					isHotHot = false;
				}
				boolean isHasPlease = false;
				if ("Y".equals(isSelected)) {
					isHasPlease = true;
				} else if ("N".equals(isSelected)) {
					isHasPlease = false;
				}
				// The raw URL goes to the constructor as the small image, and the dealImageUrl
				// result is stored as the big image.
				String bigImageUrl = StringUtils.dealImageUrl(materialImageUrl);

				Buddha buddha = new Buddha(taskCode, taskName, materialImageUrl, totalQty, isHotHot, isHasPlease);
				buddha.setBuddhaMeaning(meaning);
				buddha.setBuddhaBigImageUrl(bigImageUrl);
				buddhaAll.add(buddha);
			}
		} catch (Exception e) {
			System.out.println("解析神佛列表出错：" + e.getMessage());
		}
		return buddhaAll;
	}

	/**
	 * 处理等级列表
	 * 
	 */
	public static ArrayList<LevelInfo> getLevelInfo(String levelInfoData) {

		// Returns null on any failure, including malformed text.
		try {
			ArrayList<LevelInfo> list = new ArrayList<LevelInfo>();
			JSONArray data = new JSONArray(levelInfoData);
			for (int i = 0; i < data.length(); i++) {
				JSONObject json = data.getJSONObject(i);

				String userLevelDesc = json.getString("userLevelDesc");// 称谓
				int userLevel = json.getInt("userLevel");// 对应等级
				int endIntegral = json.getInt("endIntegral");// 最大修行值
																// 用于计算
				int beginIntegral = json.getInt("beginIntegral");// 最小修行值
																	// 用于展示

				if (i == 0) {
					// The first band in array order starts at 0 whatever the server sent. For
					// example, a first element with beginIntegral 1 and endIntegral 99 gives 0 to
					// 99. The array is not sorted here, so "first" means position 0.
					beginIntegral = 0;
				}

				LevelInfo levelInfo = new LevelInfo(userLevel, beginIntegral, endIntegral, userLevelDesc);
				list.add(levelInfo);
			}
			return list;
		} catch (Exception e) {
			System.out.println("解析等级数据:" + e.getMessage());
		}
		return null;
	}

	/**
	 * 处理首页的信息
	 * 
	 * @param data
	 */
	public static ArrayList<Article> getArticleAll(JSONArray data) {
		// The current user is read once before the loop. Every return path gives articlesList, so
		// a failure returns the articles finished before it.
		User user = UserManager.getUserManager().getUser();
		ArrayList<Article> articlesList = new ArrayList<Article>();
		try {
			for (int i = 0; i < data.length(); i++) {

				JSONObject json = data.getJSONObject(i);
				String title = json.getString("title");
				// The server's parentID is stored as themeActID.
				String themeActID = json.getString("parentID");
				String content = json.getString("content");
				String creatorNickName = json.getString("creatorNickName");// 昵称
																			// 用于展示
				String headImg = json.getString("headImg");
				String ifPraise = json.getString("ifPraise");
				String articleAtt = json.getString("articleAtt");
				String userArticleID = json.getString("userArticleID");
				String levelAndDesignation = json.getString("levelAndDesignation");
				String createDate = json.getString("createDate");
				String creator = json.getString("creator");// 文章作者的ID
				// Side effect on shared state: when the post is by the current user and that user
				// has no head image yet, the post's headImg is written into the UserManager user.
				if (!StringUtils.isNull(creator) && creator.equals(user.getNorribexID())) {// 如果是我的文章且当前头像为空，则更新头像地址
					String currentHeadImg = user.getHeadImg();
					if (StringUtils.isNull(currentHeadImg)) {
						user.setHeadImg(headImg);
					}
				}
				int commentQty = json.getInt("commentQty");
				int praiseQty = json.getInt("praiseQty");
				int shareQty = json.getInt("shareQty");
				int integraltotal = json.getInt("integralTotal");
				int lampQty = json.getInt("lampQty");
				boolean isHallTop = false;
				// topFlag is optional, and an absent flag means the post is not pinned.
				if (json.has("topFlag")) {
					String topFlag = json.getString("topFlag");
					isHallTop = StringUtils.YToTrue(topFlag);
				}
				String malicious = json.getString("isMalicious");
				String collected = json.getString("isCollected");

				String meritFlag = json.getString("meritFlag");
				String goodWorkMeritFlag = json.getString("goodWorkMeritFlag");
				String lampMeritFlag = json.getString("lampMeritFlag");
				boolean isMalicious = StringUtils.YToTrue(malicious);
				boolean isCollect = StringUtils.YToTrue(collected);

				boolean isMeritFlag = StringUtils.YToTrue(meritFlag);
				boolean isGoodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlag);
				boolean isLampMeritFlag = StringUtils.YToTrue(lampMeritFlag);
				// Counts how many of the three merit flags are exactly "Y", giving 0 to 3. For
				// example, merit "Y", good work "N" and lamp "Y" gives 2. The literal "Y" test is
				// used here, while the booleans above come from StringUtils.YToTrue.
				int count = 0;
				if ("Y".equals(meritFlag)) {
					count++;
				}

				if ("Y".equals(goodWorkMeritFlag)) {
					count++;
				}
				if ("Y".equals(lampMeritFlag)) {
					count++;
				}
				// Defaults are the string "0" and "". When groupID is present, groupName becomes
				// required.
				String groupID = "0";
				String groupName = "";
				if (json.has("groupID")) {
					groupID = json.getString("groupID");
					groupName = json.getString("groupName");
				}
				if (StringUtils.isNull(creatorNickName)) {
					creatorNickName = creator;
				}
				// 处理评论数据
				JSONArray comments = json.getJSONArray("comments");
				// The comments array is required. An empty array gives an empty list, not null.
				ArrayList<CommentReply> commentList = new ArrayList<CommentReply>();

				for (int j = 0; j < comments.length(); j++) {
					JSONObject commentJson = comments.getJSONObject(j);
					String commentContent = commentJson.getString("content");
					String commentCreator = commentJson.getString("creator");
					String commentCreatorNickName = commentJson.getString("creatorNickName");
					String parentID = commentJson.getString("parentID");
					String commentArticleID = commentJson.getString("userArticleID");
					String nickname = commentJson.getString("nickname");
					String commentNorribexID = commentJson.getString("commentedNorribexID");
					String commentDate = commentJson.getString("createDate");
					int articleType = commentJson.getInt("articleType");
					// A comment with an empty author nickname shows the author's ID, and an empty
					// target nickname shows commentedNorribexID.
					if (StringUtils.isNull(commentCreatorNickName)) {
						commentCreatorNickName = commentCreator;
					}
					if (StringUtils.isNull(nickname)) {
						nickname = commentNorribexID;
					}
					CommentReply commentReply = new CommentReply(commentArticleID, articleType, commentCreator,
							commentCreatorNickName, commentContent, parentID, commentNorribexID, nickname, commentDate);
					commentList.add(commentReply);
				}
				// 如果不为空，处理图片数据
				ArrayList<ArticleImage> articleImageAll = null;
				// articleImageAll stays null for an empty attachment field. Otherwise it splits on
				// commas without trimming: "a.jpg,b.jpg" gives two images, and String.split drops
				// trailing empties, so "a.jpg," gives one.
				if (!StringUtils.isNull(articleAtt)) {
					articleImageAll = new ArrayList<ArticleImage>();
					String[] split = articleAtt.split(",");
					for (int k = 0; k < split.length; k++) {
						String imageUrl = split[k];
						ArticleImage articleImage = new ArticleImage(imageUrl);
						articleImageAll.add(articleImage);

					}
				}

				// 解析用户等级以及称谓
				int level = MyUtils.getLevel(levelAndDesignation);
				// Level and designation are both extracted by MyUtils from the one combined
				// levelAndDesignation string.
				String designation = MyUtils.getDesignation(levelAndDesignation);
				// 解析是否赞
				boolean isPraise = StringUtils.YToTrue(ifPraise);

				boolean isMine;
				// With no current user no article is mine. A null user ID throws here and stops
				// parsing, and the articles already added are returned.
				if (user != null && user.getNorribexID().equals(creator)) {
					isMine = true;
				} else {
					isMine = false;
				}// 是否是自己的帖子

				// The article is added to the list before its remaining setters run. Because the
				// list holds the same object, those later values still appear in the result.
				Article article = new Article(userArticleID, creator, creatorNickName, level, designation, headImg,
						content, createDate, praiseQty, commentQty, isPraise);
				article.setTitle(title);
				article.themeActID = themeActID;
				article.integralTotal = integraltotal;
				article.lampQty = lampQty;
				article.setCommList(commentList);
				article.setArticleImageAll(articleImageAll);
				articlesList.add(article);
				article.setMine(isMine);
				article.setShareQty(shareQty);
				article.setMalicious(isMalicious);
				article.setCollect(isCollect);
				article.setMeritMemberCount(count);
				article.setMeritFlag(isMeritFlag);
				article.setGoodWorkMeritFlag(isGoodWorkMeritFlag);
				article.setLampMeritFlag(isLampMeritFlag);
				article.setGroupID(groupID);
				article.setGroupName(groupName);
				// The pin state goes straight to a public field rather than through a setter.
				article.isHallTop = isHallTop;

			}
			return articlesList;
		} catch (Exception e) {
			System.out.println("解析善友圈帖子出错：" + e.getMessage());
		}
		return articlesList;
	}

	/**
	 * 处理首页的信息
	 * 
	 * @param data
	 */
	public static ArrayList<Article> getGroupArticleAll(JSONArray data, String groupID) {
		// Same parsing as getArticleAll, with these differences: groupID comes from the caller and
		// is applied to every article, groupName, isAnnouncement and isEssence are required per
		// element, there is no topFlag, and the current user's head image is never touched.
		User user = UserManager.getUserManager().getUser();
		ArrayList<Article> articlesList = new ArrayList<Article>();
		try {
			for (int i = 0; i < data.length(); i++) {

				JSONObject json = data.getJSONObject(i);
				String title = json.getString("title");
				String themeActID = json.getString("parentID");
				String content = json.getString("content");
				String creatorNickName = json.getString("creatorNickName");// 昵称 用于展示
				String headImg = json.getString("headImg");
				String ifPraise = json.getString("ifPraise");
				String articleAtt = json.getString("articleAtt");
				String userArticleID = json.getString("userArticleID");
				String levelAndDesignation = json.getString("levelAndDesignation");
				String createDate = json.getString("createDate");
				String creator = json.getString("creator");// 文章作者的ID
				int commentQty = json.getInt("commentQty");
				int praiseQty = json.getInt("praiseQty");
				int shareQty = json.getInt("shareQty");
				int integralTotal = json.getInt("integralTotal");
				int lampQty = json.getInt("lampQty");
				String malicious = json.getString("isMalicious");
				String collected = json.getString("isCollected");

				String meritFlag = json.getString("meritFlag");
				String goodWorkMeritFlag = json.getString("goodWorkMeritFlag");
				String lampMeritFlag = json.getString("lampMeritFlag");

				String isAnnouncement = json.getString("isAnnouncement");// 公告
				String essence = json.getString("isEssence");// 精华
				String groupName = json.getString("groupName");
				boolean isMalicious = StringUtils.YToTrue(malicious);
				boolean isCollect = StringUtils.YToTrue(collected);

				boolean isMeritFlag = StringUtils.YToTrue(meritFlag);
				boolean isGoodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlag);
				boolean isLampMeritFlag = StringUtils.YToTrue(lampMeritFlag);

				// Announcement and essence flags use the same YToTrue conversion as the other
				// flags.
				boolean isAnnounce = StringUtils.YToTrue(isAnnouncement);
				boolean isEssence = StringUtils.YToTrue(essence);

				int count = 0;
				if ("Y".equals(meritFlag)) {
					count++;
				}

				if ("Y".equals(goodWorkMeritFlag)) {
					count++;
				}
				if ("Y".equals(lampMeritFlag)) {
					count++;
				}
				if (StringUtils.isNull(creatorNickName)) {
					creatorNickName = creator;
				}
				// 处理评论数据
				JSONArray comments = json.getJSONArray("comments");
				ArrayList<CommentReply> commentList = new ArrayList<CommentReply>();

				for (int j = 0; j < comments.length(); j++) {
					JSONObject commentJson = comments.getJSONObject(j);
					String commentContent = commentJson.getString("content");
					String commentCreator = commentJson.getString("creator");
					String commentCreatorNickName = commentJson.getString("creatorNickName");
					String parentID = commentJson.getString("parentID");
					String commentArticleID = commentJson.getString("userArticleID");
					String nickname = commentJson.getString("nickname");
					String commentNorribexID = commentJson.getString("commentedNorribexID");
					String commentDate = commentJson.getString("createDate");
					int articleType = commentJson.getInt("articleType");
					if (StringUtils.isNull(commentCreatorNickName)) {
						commentCreatorNickName = commentCreator;
					}
					if (StringUtils.isNull(nickname)) {
						nickname = commentNorribexID;
					}

					CommentReply commentReply = new CommentReply(commentArticleID, articleType, commentCreator,
							commentCreatorNickName, commentContent, parentID, commentNorribexID, nickname, commentDate);
					commentList.add(commentReply);
				}
				// 如果不为空，处理图片数据
				ArrayList<ArticleImage> articleImageAll = null;
				if (!StringUtils.isNull(articleAtt)) {
					articleImageAll = new ArrayList<ArticleImage>();
					String[] split = articleAtt.split(",");
					for (int k = 0; k < split.length; k++) {
						String imageUrl = split[k];
						ArticleImage articleImage = new ArticleImage(imageUrl);
						articleImageAll.add(articleImage);

					}
				}

				// 解析用户等级以及称谓
				int level = MyUtils.getLevel(levelAndDesignation);
				String designation = MyUtils.getDesignation(levelAndDesignation);
				// 解析是否赞
				boolean isPraise = StringUtils.YToTrue(ifPraise);

				boolean isMine;
				// The ownership rule matches getArticleAll: a post is mine only when a current
				// user exists and its ID equals the creator.
				if (user != null && user.getNorribexID().equals(creator)) {
					isMine = true;
				} else {
					isMine = false;
				}// 是否是自己的帖子

				Article article = new Article(userArticleID, creator, creatorNickName, level, designation, headImg,
						content, createDate, praiseQty, commentQty, isPraise);
				article.setTitle(title);
				article.integralTotal = integralTotal;
				article.themeActID = themeActID;
				article.lampQty = lampQty;
				article.setCommList(commentList);
				article.setArticleImageAll(articleImageAll);
				articlesList.add(article);
				article.setMine(isMine);
				article.setShareQty(shareQty);
				article.setMalicious(isMalicious);
				article.setCollect(isCollect);
				article.setMeritMemberCount(count);
				article.setMeritFlag(isMeritFlag);
				article.setGoodWorkMeritFlag(isGoodWorkMeritFlag);
				article.setLampMeritFlag(isLampMeritFlag);
				article.setAnnounce(isAnnounce);
				article.setEssence(isEssence);
				// The caller's groupID overrides anything in the JSON, so a single call tags every
				// article with the same group.
				article.setGroupID(groupID);
				article.setGroupName(groupName);
			}
			return articlesList;
		} catch (Exception e) {
			System.out.println("解析善友圈帖子出错：" + e.getMessage());
		}
		return articlesList;
	}

	/**
	 * 处理首页的信息
	 * 
	 * @param data
	 */
	public static ArrayList<Article> getGroupMyArticle(JSONArray data) {
		// Every post is treated as the current user's own. Author ID, nickname, head image, level,
		// designation, merit flags, integral total and lamp count come from the user, not the
		// JSON. A null user throws on the first element, and the result is an empty list.
		User user = UserManager.getUserManager().getUser();
		ArrayList<Article> articlesList = new ArrayList<Article>();
		try {
			for (int i = 0; i < data.length(); i++) {

				JSONObject json = data.getJSONObject(i);
				String title = json.getString("title");
				String themeID = json.getString("parentID");
				String content = json.getString("content");
				String creatorNickName = user.getNickName();// 昵称 用于展示
				String headImg = user.getHeadImg();
				String ifPraise = json.getString("ifPraise");
				String articleAtt = json.getString("articleAtt");
				String userArticleID = json.getString("userArticleID");
				String createDate = json.getString("createDate");
				String creator = user.getNorribexID();// 文章作者的ID
				int commentQty = json.getInt("commentQty");
				int praiseQty = json.getInt("praiseQty");
				int shareQty = json.getInt("shareQty");

				// The merit count comes from the user's flags, so every article in one call gets
				// the same count and flags.
				boolean isMeritFlag = user.isMeritFlag();
				boolean isGoodWorkMeritFlag = user.isGoodWorkMeritFlag();
				boolean isLampMeritFlag = user.isLampMeritFlag();

				int count = 0;
				if (isMeritFlag) {
					count++;
				}

				if (isGoodWorkMeritFlag) {
					count++;
				}
				if (isLampMeritFlag) {
					count++;
				}
				// groupID, groupName, topFlag, isAnnouncement and isEssence are all required here,
				// unlike in getArticleAll.
				String groupID = json.getString("groupID");
				String groupName = json.getString("groupName");

				String topFlag = json.getString("topFlag");
				String announcement = json.getString("isAnnouncement");
				String essence = json.getString("isEssence");
				boolean isTopFlag = StringUtils.YToTrue(topFlag);
				boolean isAnnounce = StringUtils.YToTrue(announcement);
				boolean isEssence = StringUtils.YToTrue(essence);
				// An empty user nickname falls back to the user's norribexID.
				if (StringUtils.isNull(creatorNickName)) {
					creatorNickName = creator;
				}
				// 处理评论数据
				JSONArray comments = json.getJSONArray("comments");
				ArrayList<CommentReply> commentList = new ArrayList<CommentReply>();

				for (int j = 0; j < comments.length(); j++) {
					JSONObject commentJson = comments.getJSONObject(j);
					String commentContent = commentJson.getString("content");
					String commentCreator = commentJson.getString("creator");
					String commentCreatorNickName = commentJson.getString("creatorNickName");
					String parentID = commentJson.getString("parentID");
					String commentArticleID = commentJson.getString("userArticleID");
					String nickname = commentJson.getString("nickname");
					String commentNorribexID = commentJson.getString("commentedNorribexID");
					String commentDate = commentJson.getString("createDate");
					int articleType = commentJson.getInt("articleType");
					if (StringUtils.isNull(commentCreatorNickName)) {
						commentCreatorNickName = commentCreator;
					}
					if (StringUtils.isNull(nickname)) {
						nickname = commentNorribexID;
					}
					CommentReply commentReply = new CommentReply(commentArticleID, articleType, commentCreator,
							commentCreatorNickName, commentContent, parentID, commentNorribexID, nickname, commentDate);
					commentList.add(commentReply);
				}
				// 如果不为空，处理图片数据
				ArrayList<ArticleImage> articleImageAll = null;
				if (!StringUtils.isNull(articleAtt)) {
					articleImageAll = new ArrayList<ArticleImage>();
					String[] split = articleAtt.split(",");
					for (int k = 0; k < split.length; k++) {
						String imageUrl = split[k];
						ArticleImage articleImage = new ArticleImage(imageUrl);
						articleImageAll.add(articleImage);

					}
				}

				// 解析用户等级以及称谓
				int level = user.getGrade();
				String designation = user.getDesignation();
				// 解析是否赞
				boolean isPraise = StringUtils.YToTrue(ifPraise);

				Article article = new Article(userArticleID, creator, creatorNickName, level, designation, headImg,
						content, createDate, praiseQty, commentQty, isPraise);
				article.setTitle(title);
				article.themeActID = themeID;
				article.integralTotal = user.getTotalIntegral();
				article.lampQty = user.lightNum;
				article.setCommList(commentList);
				article.setArticleImageAll(articleImageAll);
				// Ownership is set unconditionally, and the group name is always marked for
				// display.
				article.setMine(true);
				article.setShareQty(shareQty);
				article.setMeritMemberCount(count);
				article.setMeritFlag(isMeritFlag);
				article.setGoodWorkMeritFlag(isGoodWorkMeritFlag);
				article.setLampMeritFlag(isLampMeritFlag);
				article.setGroupID(groupID);
				article.setGroupName(groupName);
				article.setTop(isTopFlag);
				article.setAnnounce(isAnnounce);
				article.setEssence(isEssence);
				article.setShowGroupName(true);
				// Here the article is added only after all setters run. A failure mid-element
				// therefore leaves it out of the returned list.
				articlesList.add(article);
			}
			return articlesList;
		} catch (Exception e) {
			System.out.println("解析善友圈帖子出错：" + e.getMessage());
		}
		return articlesList;
	}

	/**
	 * 与我相关
	 * 
	 * @param data
	 */
	public static ArrayList<WithMe> getWithMeAl(JSONArray data) {
		// The current user is needed only for type 2 rows. Failures return the notices parsed so
		// far, never null.
		User user = UserManager.getUserManager().getUser();
		ArrayList<WithMe> al = new ArrayList<WithMe>();
		try {

			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonObject = data.getJSONObject(i);
				int articleType = jsonObject.getInt("articleType");
				String createDate = jsonObject.getString("createDate");
				String creator = jsonObject.getString("creator");
				String nickName = jsonObject.getString("nickName");
				String headImg = jsonObject.getString("headImg");
				String content = jsonObject.getString("content");
				String primeArticleID = jsonObject.getString("primeArticleID");
				String primeCreator = jsonObject.getString("primeCreator");
				String primeNickName = jsonObject.getString("primeNickName");
				String primeContent = jsonObject.getString("primeContent");
				String groupName = "";
				// groupID is an int that defaults to 0 here, while the article parsers keep it as
				// the string "0". Each group key is optional on its own.
				int groupID = 0;
				if (jsonObject.has("groupName")) {
					groupName = jsonObject.getString("groupName");
				}
				if (jsonObject.has("groupID")) {
					groupID = jsonObject.getInt("groupID");
				}

				// An empty nickname shows the creator ID, and an empty original-post nickname
				// shows primeCreator.
				if (StringUtils.isNull(nickName)) {
					nickName = creator;
				}
				if (StringUtils.isNull(primeNickName)) {
					primeNickName = primeCreator;
				}
				// For type 2 the original-post author shown is the current user: the nickname, or
				// the norribexID when the nickname is empty. This overrides the primeNickName
				// fallback above.
				if (articleType == 2) {// 类型为2时，原帖作者显示为当前用户
					String userNickName = user.getNickName();
					if (StringUtils.isNull(userNickName)) {
						primeNickName = user.getNorribexID();
					} else {
						primeNickName = userNickName;
					}
				}

				// primeArticleID goes last in the constructor even though it is read before the
				// other prime fields.
				WithMe withMe = new WithMe(articleType, createDate, creator, nickName, headImg, content, primeCreator,
						primeNickName, primeContent, primeArticleID);
				withMe.setGroupID(groupID);
				withMe.setGroupName(groupName);
				al.add(withMe);
			}

			// An empty data array returns an empty list.
			return al;
		} catch (Exception e) {
			System.out.println("解析与我相关出错：" + e.getMessage());
		}
		return al;
	}
}
