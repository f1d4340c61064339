/*
 * Stateless helpers that map small codes to display strings, format phone numbers and login names,
 * read the app version and device description, and derive levels from integral thresholds held in
 * resource arrays. getUser and getTargalParam share the current User held by UserManager. getUser
 * rebuilds a User from the last stored CurrentUser and registers it, and getTargalParam reads that
 * User to build a URL-encoded share address. MathRound rounds a float to two decimals using
 * half-up rounding.
 */
package com.norribex.buddhaheart.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.foyue.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;

public class Utils {

	/**
	 * Treats null, the empty string and the literal text "null" as empty; a string of only spaces
	 * counts as non-empty.
	 */
	public static boolean isNullString(String string) {
		if ("".equals(string) || "null".equals(string) || string == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 1 and 2 map to the two sex labels; 3 and every other value fall back to the default label
	 * assigned first.
	 */
	public static String numToSex(int sex) {
		String sexStr = "保密";
		if (sex == 1) {
			sexStr = "男";
		} else if (sex == 2) {
			sexStr = "女";
		} else if (sex == 3) {
			sexStr = "保密";
		}
		return sexStr;
	}

	/**
	 * Maps 0..12 to a single character: 0 gives the empty string and 10..12 give "a".."c". Any
	 * other value throws ArrayIndexOutOfBoundsException.
	 */
	public static String getNumToString(int i) {
		String[] sArray = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"a", "b", "c"};
		return sArray[i];
	}

	/**
	 * Maps 1..12 to the zodiac animals in order, rat first and pig last; 0 gives the empty string
	 * and values outside 0..12 throw.
	 */
	public static String getAnimal(int i) {
		String[] sArray = {"", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴",
				"鸡", "狗", "猪"};
		return sArray[i];
	}

	/**
	 * Ten digits become "+886 09 1234 5678" for 0912345678, and eleven digits become "+86 138 1234
	 * 5678" for 13812345678. Any other length returns the empty string, and null is returned
	 * unchanged.
	 */
	public static String formatPhoneNumber(String number) {
		if (number != null) {
			StringBuilder sb = new StringBuilder();
			if (number.length() == 10) {
				sb.append("+886" + " ");
				sb.append((number.subSequence(0, 2)) + " ");
				sb.append((number.subSequence(2, 6)) + " ");
				sb.append((number.subSequence(6, 10)));
			} else if (number.length() == 11) {
				sb.append("+86" + " ");
				sb.append((number.subSequence(0, 3)) + " ");
				sb.append((number.subSequence(3, 7)) + " ");
				sb.append((number.subSequence(7, 11)));
			}
			number = sb.toString().trim();
		}
		return number;
	}

	public static void disableOverScrollMode(View view) {
		// Below Gingerbread nothing is done; otherwise the view's mode is set to
		// OVER_SCROLL_NEVER.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				Method method;
				// Invoked by reflection, and any failure is only logged.
				method = View.class.getMethod("setOverScrollMode", int.class);
				method.setAccessible(true);
				Object[] invoking = new Object[1];
				invoking[0] = Integer.valueOf(View.OVER_SCROLL_NEVER);
				method.invoke(view, invoking);// 调用该方法
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public static int getVerCode(Context context) {
		// Stays -1 when the package manager cannot find the app's own package.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	public static String getVerName(Context context) {
		// Stays the empty string when the package lookup fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * 登录名称类型
	 * 
	 * @param loginName
	 * @return 1.电话号码；2手机号码；3邮箱；
	 */
	public static String getLoginNameType(String loginName) {
		String loginNameType = "";
		if (loginName.contains("@")) {
			loginNameType = "3";
		} else {
			if (VerifyUtils.isNumeric(loginName)) {
				if (loginName.length() < 10) {
					loginNameType = "1";
				} else if (loginName.length() == 10) {
					if (loginName.startsWith("09")) {
						loginNameType = "2";
					} else {
						loginNameType = "1";
					}
				} else {
					if (VerifyUtils.phoneIsOk(loginName)) {
						loginNameType = "2";
					}
				}
			}
		}
		return loginNameType;
	}

	/**
	 * 客户端系统的信息
	 * 
	 * @param context
	 * @return
	 */

	public static String getOSName(Context context) {
		// Builds a result of the form Android<release>|13|<versionName>|<model>; the platform code
		// 13 is fixed.
		String osName = "Android" + android.os.Build.VERSION.RELEASE;
		String appVer = "|" + getVerName(context);
		String mobilePlatform = "13";
		String phoneModel = "|" + android.os.Build.MODEL;
		String mobileOSDesc = osName + "|" + mobilePlatform + appVer
				+ phoneModel;
		return mobileOSDesc.trim();
	}

	public static String getMobileOSDesc() {
		String UserAgent = System.getProperty("http.agent").trim();
		// Takes the text inside the last parentheses of the http.agent property, strips every
		// space and keeps at most the first three semicolon parts, so "X (A; B; C D; E)" becomes
		// "A;B;CD".
		int firstIndex = UserAgent.lastIndexOf("(");
		int lastIndex = UserAgent.lastIndexOf(")");
		String userAgent = UserAgent.substring(firstIndex + 1, lastIndex)
				.replace(" ", "");
		String[] split = userAgent.split(";");
		StringBuilder sb = new StringBuilder();
		if (split != null) {
			if (split.length > 3) {
				for (int i = 0; i < 3; i++) {
					sb.append(split[i] + ";");
				}
			} else {
				if (split.length > 0 && split.length <= 3) {
					for (int i = 0; i < split.length; i++) {
						sb.append(split[i] + ";");
					}
				} else {
					sb.append(userAgent + ";");
				}
			}
		} else {
			sb.append(userAgent + ";");
		}
		String mobileOSDesc = sb.toString().trim();
		// Drops the semicolon appended after the last kept part.
		mobileOSDesc = mobileOSDesc.substring(0, mobileOSDesc.length() - 1);
		return mobileOSDesc;
	}

	/**
	 * 分享标题
	 * 
	 * @param offerType
	 * @return
	 */
	public static String getShareTitle(int offerType) {
		// offerType 0..3 select the four offering texts and any other value returns the empty
		// string; getShareContent and getShareType use the same codes.
		String title = "";
		switch (offerType) {
		case 0:
			title = "佛前一柱香，功德亦无量！";
			break;

		case 1:
			title = "佛前一杯茶，清心亦造福！";
			break;

		case 2:
			title = "佛前献供品，累积世间福！";
			break;

		case 3:
			title = "佛前一束花，莊严佛净土！";
			break;
		}
		return title;
	}

	/**
	 * 分享内容
	 * 
	 * @param offerType
	 * @return
	 */
	public static String getShareContent(int offerType) {
		String content = "";
		switch (offerType) {
		case 0:
			content = "我愿将敬香的功德回向给...";
			break;

		case 1:
			content = "我愿将供茶的功德回向给...";
			break;

		case 2:
			content = "我愿将献供的功德回向给...";
			break;

		case 3:
			content = "我愿将献花的功德回向给...";
			break;
		}
		return content;
	}

	/**
	 * 分享类型
	 * 
	 * @param offerType
	 * @return
	 */
	public static String getShareType(int offerType) {
		String type = "";
		switch (offerType) {
		case 0:
			type = "敬香";
			break;

		case 1:
			type = "供茶";
			break;

		case 2:
			type = "献供";
			break;

		case 3:
			type = "献花";
			break;

		}
		return type;
	}

	/**
	 * 寺院等级
	 * 
	 * @param context
	 */
	public static int getTempleLevel(Context context, int templeIntegral) {

		// Reads the array as ascending thresholds, where level i covers integralList[i] up to but
		// not including integralList[i+1]. With thresholds 0, 100 and 300, an integral of 150
		// gives level 1. Values below the first threshold, or at or above the last, keep level 0.
		int[] integralList = context.getResources().getIntArray(
				R.array.templeIntegral);

		int templeLevel = 0;// 寺院默认等级
		for (int i = 0; i < integralList.length - 1; i++) {
			int start = integralList[i];
			int end = integralList[i + 1];
			if (templeIntegral >= start && templeIntegral < end) {
				templeLevel = i;
				break;
			}

		}
		return templeLevel;
	}

	/**
	 * 全站英雄等级
	 * 
	 * @param context
	 */
	public static int getTotalLevel(Context context, int totalIntegral) {
		// Uses the same lookup against the totalIntegral array, with the same fallback to level 0.
		int[] integralList = context.getResources().getIntArray(
				R.array.totalIntegral);
		int level = 0;// 默认等级
		for (int i = 0; i < integralList.length - 1; i++) {
			int start = integralList[i];
			int end = integralList[i + 1];
			if (totalIntegral >= start && totalIntegral < end) {
				level = i;
				break;
			}

		}
		return level;
	}

	/**
	 * 拼接
	 * 
	 * @param shareWho
	 * @param wishContent
	 * @param xiuXingYype
	 * @return
	 */
	public static String getTargalParam(String shareWho, String wishContent, String xiuXingYype) {
		String name = "";

		// Needs a User in UserManager; a null user throws NullPointerException here.
		User user = UserManager.getUserManager().getUser();
		String userName = user.getUserName();
		String nickName = user.getNickName();
		// The display name falls back from userName to nickName to NorribexID.
		if (!isNullString(userName)) {
			name = userName;
		} else if (!isNullString(nickName)) {
			name = nickName;
		} else {
			name = user.getNorribexID();
		}

		StringBuffer sb = new StringBuffer();
		try {
			
			// URL-encodes each value as UTF-8 so spaces and Chinese text stay intact in the query
			// string. usercode always uses NorribexID, even when another name is shown.
			xiuXingYype = URLEncoder.encode(xiuXingYype, "utf-8");
			name = URLEncoder.encode(name, "utf-8");
			wishContent = URLEncoder.encode(wishContent, "utf-8");
			shareWho = URLEncoder.encode(shareWho, "utf-8");

			String usercode = URLEncoder.encode(user.getNorribexID(), "utf-8");
			
			sb.append("xiuXingType=" + xiuXingYype);
			sb.append("&nickname=" + name);
			sb.append("&wishword=" + wishContent);
			sb.append("&toperson=" + shareWho);
			sb.append("&usercode=" + usercode);
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Joins the fixed page address, a source parameter and the encoded query built above.
		String targetUrl = "http://u.app.example/tuiguang/ptxhx.htm?ly="
				+ "18" + "&" + sb.toString().trim();
		return targetUrl;
	}

	/**
	 * Builds a User holding only the ID, login ID and secret key of the last CurrentUser and makes
	 * it the current user. With no CurrentUser an empty User is returned and UserManager is left
	 * unchanged.
	 */
	public static User getUser(Context context) {
		CurrentUser lastCurrentUser = CommomUtils.getLastCurrentUser(context);
		User user = new User();
		if (lastCurrentUser != null) {
			user.setNorribexID(lastCurrentUser.getNorribexID());
			user.setUserLoginID(lastCurrentUser.getUserLoginID());
			user.setSecretKey(lastCurrentUser.getSecretKey());
			UserManager.getUserManager().setUser(user);
		}
		return user;
	}
	
	public static float MathRound(float fMoney) {
		
		// BigDecimal takes the float's exact binary value and rounds it half up to two places, so
		// 0.125f, which is exact, becomes 0.13.
		BigDecimal bd = new BigDecimal(fMoney);
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
	}

}
