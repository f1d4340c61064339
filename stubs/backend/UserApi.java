/*
 * Endpoint names are mapped by register to handlers that read request parameters, look up and
 * change Account objects and the State kept in the Store's members field, and answer with JSON
 * built by Store.result, where 0 or a new id means success and negative numbers name the failure.
 * The SMS handlers rely on an order of calls: usrSendMobileVerCodeNew.do stores a six-digit code
 * under a new verificationID, which usrAddUser.do and uptUserPwdByOtherWay.do check and then
 * remove, while usrJudgeVerificationCode.do marks the mobile as verified until usrUptUserMobile.do
 * uses that mark up. Login also takes two steps: usrAddLogin.do sets memberLogin, which
 * ptxUserLogin.do needs and clears before it hands out userLoginID and secretKey. Captcha pictures
 * are drawn from a built-in digit font and written out as PNG bytes by png, chunk and putInt, with
 * no imaging library.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Part of the stand-in for the app's backend (see {@link BackendServer}): users, login, SMS codes, picture captcha,
 * account and profile, and the two upload methods (picture and file). There is no SMS gateway: the codes stay
 * in the state ({@link State#lastSmsCode(String)}), as does the captcha code ({@link State#lastPicCode()}).
 */
public class UserApi {
	/** How long an SMS code stays valid. */
	static final long SMS_VALID_MS = 10 * 60 * 1000L;
	/** SMS codes one mobile may receive a day. */
	static final int SMS_DAILY_LIMIT = 10;

	/** This area's state: SMS codes, captchas, blacklists, visitors by device. */
	public static class State {
		private final Store store;
		private final Random random = new Random();
		/** SMS codes by verificationID. */
		private final Map<String, Sms> sms = new HashMap<String, Sms>();
		/** The last code sent to each mobile. */
		private final Map<String, String> lastSms = new HashMap<String, String>();
		/** Mobiles whose code passed usrJudgeVerificationCode.do (until a change of mobile uses it). */
		private final Set<String> verifiedMobiles = new HashSet<String>();
		/** Captchas by JSESSIONID. */
		private final Map<String, Captcha> captchas = new HashMap<String, Captcha>();
		private String lastPicCode;
		/** Who each user blocked, in order. */
		private final Map<Long, LinkedHashSet<Long>> blackLists = new HashMap<Long, LinkedHashSet<Long>>();
		/** Visitor accounts by device id. */
		private final Map<String, Long> visitors = new HashMap<String, Long>();

		State(Store s) {
			store = s;
		}

		/** The last SMS code sent to this mobile (there is no SMS gateway), or null. */
		public String lastSmsCode(String mobile) {
			return lastSms.get(mobile);
		}

		/** The code of the last picture captcha handed out, or null. */
		public String lastPicCode() {
			return lastPicCode;
		}

		/** The code of the picture captcha with this JSESSIONID, or null. */
		public String picCode(String jsessionId) {
			Captcha c = captchas.get(jsessionId);
			return c == null ? null : c.code;
		}

		/** Whether a code sent to this mobile passed usrJudgeVerificationCode.do and wasn't used up since. */
		public boolean mobileVerified(String mobile) {
			return verifiedMobiles.contains(mobile);
		}

		/** The users that userId blocked (userRelationBlackList.do), oldest first. */
		public List<Long> blackList(long userId) {
			LinkedHashSet<Long> list = blackLists.get(userId);
			return list == null ? new ArrayList<Long>() : new ArrayList<Long>(list);
		}

		/** Whether userId blocked otherId. */
		public boolean isBlocked(long userId, long otherId) {
			LinkedHashSet<Long> list = blackLists.get(userId);
			return list != null && list.contains(otherId);
		}

		/** The user's level (the practice area's rule over the seed's "levels"). */
		public int level(Account a) {
			return store.practice.level(a.totalIntegral);
		}

		/** The user's title (称号), the part after "|" of {@link #levelAndDesignation(Account)}. */
		public String levelDesc(Account a) {
			String ld = levelAndDesignation(a);
			return ld.substring(ld.indexOf('|') + 1);
		}

		/** "level|title" as the app reads it (both parts always present). */
		public String levelAndDesignation(Account a) {
			return store.practice.levelAndDesignation(a);
		}

		/** The account a login name names: "1" id, "2" mobile, "3" e-mail, other: any of them. */
		Account byLoginName(String name, String type) {
			if (name.length() == 0) {
				return null;
			}
			if ("1".equals(type)) {
				return store.user(name);
			}
			for (Account a : store.users.values()) {
				if (a.visitor) {
					continue;
				}
				boolean mobile = name.equals(a.mobile);
				boolean email = name.equalsIgnoreCase(a.email);
				if ("2".equals(type) ? mobile : "3".equals(type) ? email
						: mobile || email || name.equals(a.loginName) || name.equals(String.valueOf(a.id))) {
					return a;
				}
			}
			return null;
		}

		Account byMobile(String mobile) {
			for (Account a : store.users.values()) {
				if (!a.visitor && mobile.length() > 0 && mobile.equals(a.mobile)) {
					return a;
				}
			}
			return null;
		}

		/** Checks a sent SMS code: 0 ok, -1 unknown id/mobile, -2 expired, -3 wrong code. */
		int checkSms(String verificationID, String mobile, String code) {
			Sms m = sms.get(verificationID);
			if (m == null || !m.mobile.equals(mobile)) {
				return -1;
			}
			if (System.currentTimeMillis() - m.sent > SMS_VALID_MS) {
				return -2;
			}
			return m.code.equals(code) ? 0 : -3;
		}

		// What other areas hold about a user.

		int lampQty(Account a) {
			return store.temples.lampQty(a.id);
		}

		/** The S11 flag of from's relation to to: "N", "1" following, "2" mutual. */
		String relation(Account from, Account to) {
			return store.groups.isRelation(from.id, to.id);
		}
	}

	/** One SMS code sent. */
	static class Sms {
		String mobile;
		String code;
		long sent;
	}

	/** One picture captcha. */
	static class Captcha {
		String code;
		boolean verified;
	}

	private static State st(Store s) {
		return s.members;
	}

	static void register(Map<String, BackendServer.Api> apis) {
		apis.put("invisiblePage.jsp", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) {
				// The server listens on the loopback address only, so that is every caller's address.
				return BackendServer.Reply.text(InetAddress.getLoopbackAddress().getHostAddress());
			}
		});
		apis.put("usrSendMobileVerCodeNew.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State u = st(s);
				String mobile = r.get("mobile").trim();
				if (!mobile.matches("\\d{6,15}")) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				int today = 0;
				long dayStart = startOfToday();
				for (Sms m : u.sms.values()) {
					if (m.mobile.equals(mobile) && m.sent >= dayStart) {
						today++;
					}
				}
				if (today >= SMS_DAILY_LIMIT) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				Sms m = new Sms();
				m.mobile = mobile;
				m.code = String.format("%06d", u.random.nextInt(1000000));
				m.sent = System.currentTimeMillis();
				long id = s.newId();
				u.sms.put(String.valueOf(id), m);
				u.lastSms.put(mobile, m.code);
				return BackendServer.Reply.json(Store.result(id));
			}
		});
		apis.put("usrJudgeVerificationCode.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State u = st(s);
				String mobile = r.get("mobile").trim();
				int code = u.checkSms(r.get("verificationID"), mobile, r.get("verCode").trim());
				if (code == 0) {
					u.verifiedMobiles.add(mobile);
				}
				return BackendServer.Reply.json(Store.result(code));
			}
		});
		apis.put("usrJudgeMobileIfExists.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String mobile = r.get("mobile").trim();
				if (mobile.length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				return BackendServer.Reply.json(Store.result(st(s).byMobile(mobile) != null ? -2 : 0));
			}
		});
		apis.put("usrAddUser.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State u = st(s);
				String mobile = r.get("loginName").trim();
				String pwd = r.get("loginPwd");
				if (!mobile.matches("\\d{6,15}") || pwd.length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (u.byMobile(mobile) != null) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				if (u.checkSms(r.get("verificationID"), mobile, r.get("verCode").trim()) != 0) {
					return BackendServer.Reply.json(Store.result(-5));
				}
				u.sms.remove(r.get("verificationID"));
				Account a = new Account();
				a.id = s.newId();
				a.loginName = mobile;
				a.mobile = mobile;
				a.pwd = pwd;
				s.users.put(a.id, a);
				s.messages.addMail(a.id, "欢迎加入", "欢迎您注册成为会员，愿您在这里精进修行，广结善缘。");
				return BackendServer.Reply.json(Store.result(a.id));
			}
		});
		apis.put("usrAddLogin.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String name = r.get("loginName").trim();
				Account a = st(s).byLoginName(name, r.get("loginNameType"));
				if (a == null || a.visitor) {
					return BackendServer.Reply.json(Store.result(0, "该账号不存在"));
				}
				if (!a.pwd.equals(r.get("loginPwd"))) {
					return BackendServer.Reply.json(Store.result(-1, "用户名或密码错误"));
				}
				a.memberLogin = true;
				JSONObject o = Store.result(a.id);
				o.put("birthday", a.birthday);
				o.put("sex", a.sex);
				o.put("constellation", a.constellation);
				o.put("animalSign", a.animalSign);
				o.put("birthdayType", a.birthdayType);
				o.put("nowCity", a.nowCity);
				o.put("nowAddr", a.nowAddr);
				o.put("realName", a.realName);
				o.put("HeadImg", a.headImg);
				o.put("mobile", a.mobile);
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("ptxUserLogin.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("NorribexID"));
				// A PTX session only follows a member login (usrAddLogin.do) of the same account.
				if (a == null || a.visitor || !a.memberLogin) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				a.memberLogin = false;
				a.userLoginID = String.valueOf(s.newId());
				a.secretKey = UUID.randomUUID().toString().replace("-", "");
				JSONObject o = Store.result(0);
				o.put("userLoginID", a.userLoginID);
				o.put("secretKey", a.secretKey);
				o.put("isVIP", a.isVIP);
				o.put("prayMoney", a.prayMoney);
				o.put("totalIntegral", a.totalIntegral);
				o.put("levelAndDesignation", st(s).levelAndDesignation(a));
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("usrVistorLogin.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State u = st(s);
				String device = r.get("IMEI").trim();
				Long id = device.length() == 0 ? null : u.visitors.get(device);
				if (id == null || s.users.get(id) == null) {
					Account a = new Account();
					a.id = s.newId();
					a.visitor = true;
					s.users.put(a.id, a);
					id = a.id;
					if (device.length() > 0) {
						u.visitors.put(device, id);
					}
				}
				return BackendServer.Reply.json(new JSONObject().put("vistorHuaieID", id.longValue()));
			}
		});
		apis.put("usrGetPicVerificationCode.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State u = st(s);
				Captcha c = new Captcha();
				c.code = String.format("%04d", u.random.nextInt(10000));
				String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				u.captchas.put(id, c);
				u.lastPicCode = c.code;
				JSONObject o = Store.result(0);
				o.put("img", Base64.getEncoder().encodeToString(captcha(c.code)));
				o.put("JSESSIONID", id);
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("usrPicVerificationCode.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Captcha c = st(s).captchas.get(r.get("JSESSIONID"));
				if (c == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (c.verified) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				if (!c.code.equals(r.get("code").trim())) {
					return BackendServer.Reply.json(Store.result(-3));
				}
				c.verified = true;
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("usrGetMobileByCondition.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String name = r.get("queryParm").trim();
				if (name.length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				Account a = st(s).byLoginName(name, r.get("queryParmType"));
				if (a == null || a.visitor) {
					return BackendServer.Reply.json(Store.result(-99));
				}
				return BackendServer.Reply.json(Store.result(0).put("mobile", a.mobile));
			}
		});
		apis.put("uptUserPwdByOtherWay.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State u = st(s);
				String mobile = r.get("mobile").trim();
				String pwd = r.get("newPwd");
				Account a = "E".equals(r.get("uptWay")) ? u.byLoginName(mobile, "3") : u.byMobile(mobile);
				if (a == null || pwd.length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				int code = u.checkSms(r.get("verificationID"), mobile, r.get("verCode").trim());
				if (code != 0) {
					return BackendServer.Reply.json(Store.result(code == -3 ? -3 : -1));
				}
				u.sms.remove(r.get("verificationID"));
				a.pwd = pwd;
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("usrUptUserPwd.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null || a.visitor) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				if (!a.pwd.equals(r.get("oldPwd"))) {
					return BackendServer.Reply.json(Store.result(-3));
				}
				if (r.get("newPwd").length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				a.pwd = r.get("newPwd");
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("usrUptUserMobile.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State u = st(s);
				Account a = s.user(r.get("norribexID"));
				String mobile = r.get("mobile").trim();
				if (a == null || a.visitor || !u.verifiedMobiles.contains(mobile)) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				Account other = u.byMobile(mobile);
				if (other != null && other != a) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				u.verifiedMobiles.remove(mobile);
				a.mobile = mobile;
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("usrAddPromUserByNewCode.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				String code = r.get("appPromCode").trim();
				// The promoter code is the promoting member's id (the code of the QR-code page).
				Account promoter = s.user(code);
				if (a == null || promoter == null || promoter == a || promoter.visitor || a.appPromCode.length() > 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				a.appPromCode = code;
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("usrGetUserCoreInfo.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				JSONObject o = Store.result(0);
				o.put("mobile", a.mobile);
				o.put("Email", a.email);
				o.put("realName", a.realName);
				// Mobile bound, e-mail bound, (unused), real name verified: nothing verifies names here.
				o.put("isAuth", (a.mobile.length() > 0 ? "Y" : "N") + (a.email.length() > 0 ? "Y" : "N") + "NN");
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("usrGetPositionByIP.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				// No address data for any IP here.
				return BackendServer.Reply.json(Store.result(r.get("IPAddr").length() == 0 ? -1 : -99));
			}
		});
		apis.put("usrUptGPSPosition.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				a.longitude = r.get("longitude");
				a.latitude = r.get("latitude");
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("getToken.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("userId"));
				if (a == null) {
					return BackendServer.Reply.json(new JSONObject().put("code", -1).put("token", ""));
				}
				String token = imcloud.ImCloud.issueToken(String.valueOf(a.id), r.get("name"), r.get("portraitUri"));
				return BackendServer.Reply.json(new JSONObject().put("code", 200).put("token", token));
			}
		});
		apis.put("ptxGetUserInfo.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				State u = st(s);
				s.practice.refreshMerits(a);
				JSONObject o = Store.result(0);
				o.put("nickName", a.nickName);
				o.put("sex", a.sex);
				o.put("signature", a.signature);
				o.put("birthdayType", a.birthdayType);
				o.put("birthday", a.birthday);
				o.put("constellation", a.constellation);
				o.put("animalSign", a.animalSign);
				o.put("nowCity", a.nowCity);
				o.put("nowAddr", a.nowAddr);
				o.put("headImg", a.headImg);
				o.put("backgroundImg", a.backgroundImg);
				o.put("isVIP", a.isVIP);
				o.put("createDate", a.createDate);
				o.put("meritQty", a.meritQty);
				o.put("levelAndDesignation", u.levelAndDesignation(a));
				o.put("totalIntegral", a.totalIntegral);
				o.put("prayMoney", a.prayMoney);
				o.put("lampQty", u.lampQty(a));
				o.put("meritFlag", a.meritFlag);
				o.put("lampMeritFlag", a.lampMeritFlag);
				o.put("goodWorkMeritFlag", a.goodWorkMeritFlag);
				o.put("ctrlParameter", a.ctrlParameter);
				o.put("deviceNO", a.deviceNO);
				o.put("deviceMAC", a.deviceMAC);
				o.put("appStyle", a.appStyle);
				if (a.hintMode > 0) {
					o.put("hintMode", a.hintMode);
					o.put("isHintFlag", a.isHintFlag);
				}
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("ptxUptUserInfoAndRealNameEx.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				if ("Y".equals(r.get("isUptPtxInfo"))) {
					String nick = r.get("nickName").trim();
					for (Account other : s.users.values()) {
						if (other != a && nick.length() > 0 && nick.equals(other.nickName)) {
							return BackendServer.Reply.json(Store.result(-3, "该昵称已被使用，请换一个"));
						}
					}
					String constellation = r.get("constellation");
					String animalSign = r.get("animalSign");
					if (!constellation.matches("[1-9a-c]?") || !animalSign.matches("[1-9a-c]?")) {
						return BackendServer.Reply.json(Store.result(-1));
					}
					a.nickName = nick;
					a.sex = r.getInt("sex", a.sex);
					a.signature = r.get("signature");
					a.birthdayType = r.get("birthdayType");
					a.birthday = r.get("birthday");
					a.constellation = constellation;
					a.animalSign = animalSign;
					a.nowCity = r.get("nowCity");
					a.headImg = r.get("headImg");
					a.nowAddr = r.get("nowAddr");
				}
				if ("Y".equals(r.get("isUptPubInfo"))) {
					a.realName = r.get("realName").trim();
				}
				String gps = r.get("GPSUptFlag");
				if (gps.length() == 1 && a.ctrlParameter.length() >= 6) {
					a.ctrlParameter = a.ctrlParameter.substring(0, 5) + gps + a.ctrlParameter.substring(6);
				}
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxUptUser.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				a.backgroundImg = r.get("backgroundImg");
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxGetUserLevel.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				JSONObject o = Store.result(0);
				o.put("prayMoney", a.prayMoney);
				o.put("levelAndDesignation", st(s).levelAndDesignation(a));
				o.put("totalIntegral", a.totalIntegral);
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("ptxUptAppStyleByUser.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				int style = r.getInt("appStyle", -1);
				if (style < 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				a.appStyle = style;
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxGetUserRelationInfo.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account me = s.session(r);
				if (me == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				Account a = s.user(r.get("relationNorribexID"));
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				State u = st(s);
				s.practice.refreshMerits(a);
				JSONObject o = Store.result(0);
				o.put("norribexID", String.valueOf(a.id));
				o.put("nickName", a.nickName);
				o.put("headImg", a.headImg);
				o.put("sex", a.sex);
				o.put("userLevel", u.level(a));
				o.put("userLevelDesc", u.levelDesc(a));
				o.put("integralTotal", a.totalIntegral);
				o.put("lampQty", u.lampQty(a));
				o.put("attentionQtyBy", s.groups.followerCount(a.id));
				o.put("attentionQtyTo", s.groups.followingCount(a.id));
				o.put("articleTotalQty", String.valueOf(s.articles.articleCount(a.id)));
				o.put("byAgreementTotalQty", s.articles.praiseReceived(a.id));
				o.put("signature", a.signature);
				o.put("nowAddr", a.nowAddr);
				o.put("backgroundImg", a.backgroundImg);
				o.put("isRelation", me == a ? "N" : u.relation(me, a));
				o.put("isRelationed", me == a ? "N" : u.relation(a, me));
				o.put("isMalicious", u.isBlocked(me.id, a.id) ? "Y" : "N");
				o.put("meritFlag", a.meritFlag);
				o.put("lampMeritFlag", a.lampMeritFlag);
				o.put("goodWorkMeritFlag", a.goodWorkMeritFlag);
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("userRelationBlackList.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State u = st(s);
				Account a = s.user(r.get("norribexID"));
				String other = r.get("relationNorribexID").trim();
				String opt = r.get("optType");
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				LinkedHashSet<Long> list = u.blackLists.get(a.id);
				if (list == null) {
					list = new LinkedHashSet<Long>();
					u.blackLists.put(a.id, list);
				}
				if ("M".equals(opt) && "0".equals(other)) {
					list.clear();
					return BackendServer.Reply.json(Store.result(0));
				}
				Account b = s.user(other);
				if (b == null || b == a) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if ("A".equals(opt)) {
					if (!list.add(b.id)) {
						return BackendServer.Reply.json(Store.result(-2));
					}
				} else if (!"M".equals(opt) || !list.remove(b.id)) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxGetUserBackGroundImgList.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				JSONArray seed = s.seed.optJSONArray("userCovers");
				JSONArray rows = new JSONArray();
				for (int i = 0; seed != null && i < seed.length(); i++) {
					JSONObject c = seed.getJSONObject(i);
					rows.put(new JSONObject().put("materialID", c.getString("materialID"))
							.put("materialUrl", c.getString("materialUrl"))
							.put("materialName", c.optString("materialName", "")));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		// Uploads: multipart with the file in "uploadFile"; the URL names the host the app called.
		apis.put("pubUploadImage.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				if (r.file == null || r.file.length == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				String url = s.saveFile(r.file, fileName(r, ".jpg"), host(r));
				return BackendServer.Reply.json(Store.result(0).put("url", url));
			}
		});
		apis.put("zlPubUploadFile.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				if (r.file == null || r.file.length == 0) {
					return BackendServer.Reply.json(Store.result(-1).put("url", "").put("size", "0"));
				}
				String url = s.saveFile(r.file, fileName(r, ""), host(r));
				return BackendServer.Reply.json(Store.result(0).put("url", url).put("size", String.valueOf(r.file.length)));
			}
		});
	}

	/** The uploaded file's name, or "upload" + ext when it came without one. */
	static String fileName(BackendServer.Request r, String ext) {
		String name = r.fileName == null ? "" : r.fileName;
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		return name.length() == 0 ? "upload" + ext : name;
	}

	/** The host the request named, without the port (a host stubs/hosts maps). */
	static String host(BackendServer.Request r) {
		String h = r.host == null || r.host.length() == 0 ? "upload.example" : r.host;
		int colon = h.lastIndexOf(':');
		return colon > 0 && h.indexOf(']') < colon ? h.substring(0, colon) : h;
	}

	static long startOfToday() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Digits 0-9 in 5x7 pixel blocks: one int a row, the five low bits from left to right. */
	private static final int[][] DIGITS = {
		{ 0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E },
		{ 0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E },
		{ 0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F },
		{ 0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E },
		{ 0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02 },
		{ 0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E },
		{ 0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E },
		{ 0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08 },
		{ 0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E },
		{ 0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C } };

	/** The captcha picture: the code's digits, dark on a light ground, each font pixel a 3x3 block. */
	static byte[] captcha(String code) {
		int scale = 3;
		int width = 80;
		int height = 30;
		int[] rgb = new int[width * height];
		java.util.Arrays.fill(rgb, 0xE0D8C8);
		int left = (width - (code.length() * 6 - 1) * scale) / 2;
		int top = (height - 7 * scale) / 2;
		for (int i = 0; i < code.length(); i++) {
			int[] rows = DIGITS[code.charAt(i) - '0'];
			for (int y = 0; y < 7 * scale; y++) {
				for (int x = 0; x < 5 * scale; x++) {
					if ((rows[y / scale] >> (4 - x / scale) & 1) != 0) {
						rgb[(top + y) * width + left + i * 6 * scale + x] = 0x503C28;
					}
				}
			}
		}
		return png(width, height, rgb);
	}

	/** A PNG of one solid colour (placeholders). */
	static byte[] png(int width, int height, int red, int green, int blue) {
		int[] rgb = new int[width * height];
		java.util.Arrays.fill(rgb, red << 16 | green << 8 | blue);
		return png(width, height, rgb);
	}

	/** A PNG of these pixels (0xRRGGBB each, row by row). */
	static byte[] png(int width, int height, int[] rgb) {
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0; y < height; y++) {
			int row = y * (1 + width * 3);
			for (int x = 0; x < width; x++) {
				int p = rgb[y * width + x];
				raw[row + 1 + x * 3] = (byte) (p >> 16);
				raw[row + 2 + x * 3] = (byte) (p >> 8);
				raw[row + 3 + x * 3] = (byte) p;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			packed.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8;
		header[9] = 2;
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", packed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len, 0, 4);
		byte[] t = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c, 0, 4);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}
}
