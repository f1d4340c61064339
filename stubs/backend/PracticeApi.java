package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see {@link BackendServer}): merits, practice value (integral), levels,
 * ranks, task records, daily lessons, rewards and sharing, and meditation.
 * Rules: practice value per data type ("100" temple, "500" … "800" practice, "d00" good works, "z00" shares) is
 * capped at {@link #DAILY_CAP} a day (answers integral 0 past it); the first practice value of a day in a data type
 * brings {@link #FIRST_BONUS} as adwardIntegral; practice (500/501/600/700/800) also earns one coin per point.
 */
public class PracticeApi {
	/** Most practice value one data type earns a day. */
	static final int DAILY_CAP = 100;
	/** Bonus (adwardIntegral) for the first practice value of a day in a data type. */
	static final int FIRST_BONUS = 5;
	/** Daily sign-in: coins, practice value, and extra coins per lit lamp. */
	static final int SIGN_COINS = 20;
	static final int SIGN_INTEGRAL = 5;
	static final int SIGN_LAMP_COINS = 10;
	/** Rating the app (once), a holiday message share (once per message), a special share (once a day). */
	static final int COMMENT_COINS = 100;
	static final int OTHER_COINS = 10;
	static final int OTHER_INTEGRAL = 10;
	static final int SPECIAL_COINS = 10;
	static final int SPECIAL_INTEGRAL = 5;
	/** Practice value of one share and of one good work (follow). */
	static final int SHARE_INTEGRAL = 5;
	static final int GOOD_WORK_INTEGRAL = 5;
	/** Practice value per finished daily lesson, and the bonus for finishing all of them. */
	static final int LESSON_INTEGRAL = 10;
	static final int LESSON_BONUS = 10;
	/** Rows a page of the task rankings and the merit roll. */
	static final int RANK_PAGE = 20;

	/** One task record (ptxAddUserTaskRecord.do, ptxAddGoodWorkTask.do); a practice session is updated in place. */
	public static class Record {
		public long userTaskID;
		public long norribexID;
		public String taskCode;
		public int sceneType;
		public long buddhistTempleID;
		public String bookID;
		public String smallType;
		public long beginPostion;
		public long endPostion;
		/** Seconds, characters, beads (practice) or 1 (offering, good work). */
		public long qty;
		/** Practice units already paid for this record. */
		int paidUnits;
		public long time = System.currentTimeMillis();
		public String day = Store.today();
	}

	/** One grant of practice value and/or coins. */
	public static class Credit {
		public long norribexID;
		public String dataType;
		public long qty;
		public int integral;
		public int adwardIntegral;
		public long time = System.currentTimeMillis();
	}

	/** What a grant gave: practice value, bonus and coins gained. */
	public static class Award {
		public int integral;
		public int adwardIntegral;
		public int coins;
	}

	/** One share (ptxHuixiangPrior.do, ptxAddPtxShareEx.do, ptxAddPtxShareSpecial.do). */
	public static class Share {
		public long id;
		public long norribexID;
		public String taskCode;
		public String accepter;
		public String contents;
		public String shareChannel = "";
		public boolean confirmed;
		public long time = System.currentTimeMillis();
		public String day = Store.today();
	}

	/** This area's state. */
	public static class State {
		private final Store store;
		public final List<Record> records = new ArrayList<Record>();
		public final List<Credit> credits = new ArrayList<Credit>();
		public final List<Share> shares = new ArrayList<Share>();
		/** Last sign-in day per user. */
		final Map<Long, String> signed = new HashMap<Long, String>();
		/** Users who had the rating reward; "user|messageID" of holiday rewards; "user|day" of lesson rewards. */
		final Set<Long> commentRewarded = new HashSet<Long>();
		final Set<String> otherRewards = new HashSet<String>();
		final Set<String> lessonRewards = new HashSet<String>();

		State(Store s) {
			store = s;
		}

		/** The data type a task code counts under (the rows of ptxGetUserTodayIntegral.do). */
		public static String dataType(String taskCode) {
			if ("500".equals(taskCode) || "501".equals(taskCode) || "600".equals(taskCode)
					|| "700".equals(taskCode) || "800".equals(taskCode)) {
				return taskCode;
			}
			if (taskCode.startsWith("d")) {
				return "d00";
			}
			if (taskCode.startsWith("z")) {
				return "z00";
			}
			return "100";
		}

		/**
		 * Grants practice value (capped a day per data type when capped is set, and then a first grant of the day
		 * brings the bonus; else the given bonus) and coins gained, books them on the account and logs them.
		 */
		public Award award(Account a, String dataType, long qty, int integral, int bonus, int coins, boolean capped) {
			Award aw = new Award();
			int today = todayIntegral(a.id, dataType);
			aw.integral = capped ? Math.max(0, Math.min(integral, DAILY_CAP - today)) : Math.max(0, integral);
			if (capped && aw.integral > 0 && today == 0) {
				aw.adwardIntegral = FIRST_BONUS;
			} else if (!capped) {
				aw.adwardIntegral = Math.max(0, bonus);
			}
			aw.coins = Math.max(0, coins);
			a.totalIntegral += aw.integral + aw.adwardIntegral;
			a.prayMoney += aw.coins;
			Credit c = new Credit();
			c.norribexID = a.id;
			c.dataType = dataType;
			c.qty = qty;
			c.integral = aw.integral;
			c.adwardIntegral = aw.adwardIntegral;
			credits.add(c);
			return aw;
		}

		/**
		 * Credits a practice session record (500/501/600/700/800) with its amount so far (seconds, characters,
		 * beads): the new part earns a point per unit (capped a day) and a coin per point.
		 */
		public Award creditPractice(Account a, Record rec, long qty) {
			long delta = Math.max(0, qty - rec.qty);
			rec.qty = Math.max(rec.qty, qty);
			long unit = unit(rec.taskCode);
			int units = unit == 0 ? 0 : (int) (rec.qty / unit) - rec.paidUnits;
			rec.paidUnits += units;
			Award aw = award(a, State.dataType(rec.taskCode), delta, units, 0, 0, true);
			aw.coins = aw.integral;
			a.prayMoney += aw.coins;
			return aw;
		}

		/** Practice value a user got today in a data type. */
		public int todayIntegral(long norribexID, String dataType) {
			int today = 0;
			String day = Store.today();
			for (Credit c : credits) {
				if (c.norribexID == norribexID && c.dataType.equals(dataType) && day.equals(dayOf(c.time))) {
					today += c.integral;
				}
			}
			return today;
		}

		/** The seed's level row for this practice value (the last one past the end). */
		public JSONObject levelRow(int totalIntegral) {
			JSONArray levels = store.seed.optJSONArray("levels");
			JSONObject row = null;
			for (int i = 0; levels != null && i < levels.length(); i++) {
				JSONObject l = levels.optJSONObject(i);
				if (row == null || totalIntegral >= l.optInt("beginIntegral")) {
					row = l;
				}
			}
			return row;
		}

		public int level(int totalIntegral) {
			JSONObject row = levelRow(totalIntegral);
			return row == null ? 1 : row.optInt("userLevel", 1);
		}

		/** "<level>|<title>" of an account. */
		public String levelAndDesignation(Account a) {
			return levelAndDesignation(a.totalIntegral);
		}

		/** "<level>|<title>" of a practice value (the app splits it on "|" and needs both parts). */
		public String levelAndDesignation(int totalIntegral) {
			JSONObject row = levelRow(totalIntegral);
			return row == null ? "1|初心" : row.optInt("userLevel", 1) + "|" + row.optString("userLevelDesc", "初心");
		}

		/** The record with this id, or null. */
		public Record record(long userTaskID) {
			for (Record rec : records) {
				if (rec.userTaskID == userTaskID) {
					return rec;
				}
			}
			return null;
		}

		/** The user's latest record of a task (and book, when bookID is not null), or null. */
		public Record lastRecord(long norribexID, String taskCode, String bookID) {
			Record last = null;
			for (Record rec : records) {
				if (rec.norribexID == norribexID && rec.taskCode.equals(taskCode)
						&& (bookID == null || bookID.equals(rec.bookID))) {
					last = rec;
				}
			}
			return last;
		}

		/** Sum of a user's task amounts (today only when today is set). */
		public long taskQty(long norribexID, String taskCode, boolean today) {
			long sum = 0;
			String day = Store.today();
			for (Record rec : records) {
				if (rec.norribexID == norribexID && rec.taskCode.equals(taskCode) && (!today || day.equals(rec.day))) {
					sum += rec.qty;
				}
			}
			return sum;
		}

		/** Promotion merit: the user's confirmed shares. */
		public int meritQty(long norribexID) {
			int n = 0;
			for (Share sh : shares) {
				if (sh.norribexID == norribexID && sh.confirmed) {
					n++;
				}
			}
			return n;
		}

		/** Good-work merit: the user's good-work records (d05). */
		public int goodWorkMeritQty(long norribexID) {
			int n = 0;
			for (Record rec : records) {
				if (rec.norribexID == norribexID && rec.taskCode.startsWith("d")) {
					n++;
				}
			}
			return n;
		}

		/** Sets the account's merit flags and count from the merits held now. */
		public void refreshMerits(Account a) {
			int merit = meritQty(a.id);
			a.meritQty = String.valueOf(merit);
			a.meritFlag = merit > 0 ? "Y" : "N";
			a.lampMeritFlag = store.temples.lampQty(a.id) > 0 ? "Y" : "N";
			a.goodWorkMeritFlag = goodWorkMeritQty(a.id) > 0 ? "Y" : "N";
		}

		/** Followers (the community area's follows); today: those whose follow (d05 record) was made today. */
		int fanQty(long norribexID, boolean today) {
			if (!today) {
				return store.groups.followerCount(norribexID);
			}
			Set<Long> fans = new HashSet<Long>();
			String day = Store.today();
			for (Record rec : records) {
				if (rec.taskCode.equals("d05") && String.valueOf(norribexID).equals(rec.bookID) && day.equals(rec.day)
						&& store.groups.follows(rec.norribexID, norribexID)) {
					fans.add(rec.norribexID);
				}
			}
			return fans.size();
		}

		/** Whether the user made a special share today (the meeting wish needs one). */
		public boolean sharedSpecialToday(long norribexID) {
			String day = Store.today();
			for (Share sh : shares) {
				if (sh.norribexID == norribexID && sh.taskCode.startsWith("special:") && day.equals(sh.day)) {
					return true;
				}
			}
			return false;
		}

		/** Practice value per user in a period ("D" day, "W" week, "M" month, "T" total = account balance). */
		Map<Long, Long> integralBy(String orderType) {
			Map<Long, Long> m = new LinkedHashMap<Long, Long>();
			if (!"D".equals(orderType) && !"W".equals(orderType) && !"M".equals(orderType)) {
				for (Account a : store.users.values()) {
					if (a.totalIntegral > 0) {
						m.put(a.id, (long) a.totalIntegral);
					}
				}
				return m;
			}
			for (Credit c : credits) {
				if (inPeriod(c.time, orderType) && c.integral + c.adwardIntegral > 0) {
					Long v = m.get(c.norribexID);
					m.put(c.norribexID, (v == null ? 0 : v) + c.integral + c.adwardIntegral);
				}
			}
			return m;
		}

		/** Task amounts per user (of one book when bookID is not null) in a period. */
		Map<Long, Long> taskBy(String taskCode, String bookID, String orderType) {
			Map<Long, Long> m = new LinkedHashMap<Long, Long>();
			for (Record rec : records) {
				if (rec.taskCode.equals(taskCode) && rec.qty > 0 && (bookID == null || bookID.equals(rec.bookID))
						&& inPeriod(rec.time, orderType)) {
					Long v = m.get(rec.norribexID);
					m.put(rec.norribexID, (v == null ? 0 : v) + rec.qty);
				}
			}
			return m;
		}

		/** Today's daily lessons as rows, each with achieveFlag. */
		JSONArray lessons(long norribexID) throws JSONException {
			JSONArray seedRows = store.seed.optJSONArray("lessons");
			JSONArray rows = new JSONArray();
			for (int i = 0; seedRows != null && i < seedRows.length(); i++) {
				JSONObject l = seedRows.getJSONObject(i);
				String match = l.optString("match");
				long done;
				if (match.startsWith("offer")) {
					done = store.temples.giftsToday(norribexID, Integer.parseInt(match.substring(5)));
				} else if (match.equals("wish")) {
					done = store.temples.giftsToday(norribexID, TempleApi.KIND_WISH);
				} else if (match.equals("fulfil")) {
					done = store.temples.giftsToday(norribexID, TempleApi.KIND_FULFIL);
				} else {
					done = taskQty(norribexID, match, true);
				}
				rows.put(new JSONObject().put("sceneType", l.optInt("sceneType")).put("taskType", l.optInt("taskType"))
						.put("taskName", l.optString("taskName")).put("logoUrl", l.optString("logoUrl"))
						.put("taskDesc", l.optString("taskDesc")).put("achieveCond", l.optString("achieveCond"))
						.put("achieveFlag", done >= l.optLong("need", 1) ? "Y" : "N"));
			}
			return rows;
		}

		int lessonsDone(long norribexID) throws JSONException {
			JSONArray rows = lessons(norribexID);
			int n = 0;
			for (int i = 0; i < rows.length(); i++) {
				if ("Y".equals(rows.getJSONObject(i).getString("achieveFlag"))) {
					n++;
				}
			}
			return n;
		}

		/** A rank row's user fields. */
		JSONObject userRow(long id) throws JSONException {
			Account a = store.users.get(id);
			JSONObject o = new JSONObject().put("norribexID", String.valueOf(id));
			o.put("nickName", a == null ? "" : a.nickName).put("headImg", a == null ? "" : a.headImg);
			return o;
		}

		int totalOf(long id) {
			Account a = store.users.get(id);
			return a == null ? 0 : a.totalIntegral;
		}
	}

	static String dayOf(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** Whether a time falls in this day "D", week "W" (from Monday), month "M"; anything else is all time. */
	static boolean inPeriod(long time, String orderType) {
		if ("D".equals(orderType)) {
			return dayOf(time).equals(Store.today());
		}
		if ("W".equals(orderType)) {
			Calendar c = Calendar.getInstance();
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			if (c.getTimeInMillis() > System.currentTimeMillis()) {
				c.add(Calendar.DAY_OF_MONTH, -7);
			}
			return time >= c.getTimeInMillis();
		}
		if ("M".equals(orderType)) {
			return dayOf(time).substring(0, 7).equals(Store.today().substring(0, 7));
		}
		return true;
	}

	/** Ids sorted by value, highest first (ties keep their order). */
	static List<Long> ranked(final Map<Long, Long> values) {
		List<Long> ids = new ArrayList<Long>(values.keySet());
		Collections.sort(ids, new Comparator<Long>() {
			@Override
			public int compare(Long a, Long b) {
				return values.get(b).compareTo(values.get(a));
			}
		});
		return ids;
	}

	/** Practice units of a task: seconds a point (read, listen, meditate), characters (copy), beads; 0 = no practice task. */
	static long unit(String taskCode) {
		if ("500".equals(taskCode) || "600".equals(taskCode) || "700".equals(taskCode)) {
			return 60;
		}
		if ("501".equals(taskCode) || "800".equals(taskCode)) {
			return 10;
		}
		return 0;
	}

	/** A reward reply with all the reward fields the callers read. */
	static JSONObject reward(long result, int prayMoney, int integral, int adwardIntegral) throws JSONException {
		return Store.result(result).put("prayMoney", prayMoney).put("integral", integral)
				.put("adwardIntegral", adwardIntegral);
	}

	/** TaskRank rows (nickName, taskValues, norribexID, userOrder) of one page. */
	static JSONObject taskRank(Store s, Map<Long, Long> values, int pageIndex) throws JSONException {
		List<Long> ids = ranked(values);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < ids.size(); i++) {
			rows.put(s.practice.userRow(ids.get(i)).put("taskValues", values.get(ids.get(i))).put("userOrder", i + 1));
		}
		return Store.list(rankPage(rows, pageIndex));
	}

	/**
	 * Rows of one 1-based page of a ranking, 20 a page: the rank screens open the page holding the user as
	 * (rank - 1) / 20 + 1.
	 */
	static JSONArray rankPage(JSONArray rows, int pageIndex) throws JSONException {
		JSONArray out = new JSONArray();
		int from = (Math.max(pageIndex, 1) - 1) * RANK_PAGE;
		for (int i = from; i < rows.length() && i < from + RANK_PAGE; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	/** {result 0, userOrder} with 0 = not ranked. */
	static JSONObject position(Map<Long, Long> values, long id) throws JSONException {
		return Store.result(0).put("userOrder", ranked(values).indexOf(id) + 1);
	}

	/** PracticeRank rows of a period's ranking. */
	static JSONArray practiceRows(Store s, Map<Long, Long> values) throws JSONException {
		List<Long> ids = ranked(values);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < ids.size(); i++) {
			long id = ids.get(i);
			int total = s.practice.totalOf(id);
			rows.put(s.practice.userRow(id).put("integral", values.get(id))
					.put("userLevel", String.valueOf(s.practice.level(total))).put("userOrder", i + 1)
					.put("integralTotal", total));
		}
		return rows;
	}

	/** The merit summary of a user, all time or today. */
	static JSONObject monastic(Store s, Account a, boolean today) throws JSONException {
		PracticeApi.State p = s.practice;
		JSONObject o = Store.result(0).put("templeIntegral", s.temples.templeIntegralOf(a.id, today))
				// Praises carry no date in the articles area, so today's tab counts none.
				.put("praiseQty", String.valueOf(today ? 0 : s.articles.praiseReceived(a.id)))
				.put("fanQty", String.valueOf(p.fanQty(a.id, today)));
		String suffix = today ? "" : "Total";
		o.put("beadsBookQty" + suffix, p.taskQty(a.id, "800", today));
		o.put("meditationQty" + suffix, p.taskQty(a.id, "700", today));
		o.put("listenBookQty" + suffix, p.taskQty(a.id, "600", today));
		o.put("writeBookQty" + suffix, p.taskQty(a.id, "501", today));
		o.put("readBookQty" + suffix, p.taskQty(a.id, "500", today));
		if (!today) {
			Set<String> days = new HashSet<String>();
			for (Record rec : p.records) {
				if (rec.norribexID == a.id) {
					days.add(rec.day);
				}
			}
			o.put("monasticDays", String.valueOf(days.size())).put("totalIntegral", a.totalIntegral)
					.put("levelAndDesignation", p.levelAndDesignation(a)).put("headImg", a.headImg)
					.put("nickName", a.nickName).put("signature", a.signature);
		}
		return o;
	}

	static BackendServer.Reply json(JSONObject o) {
		return BackendServer.Reply.json(o);
	}

	static void register(Map<String, BackendServer.Api> apis) {
		apis.put("ptxAddUserTaskRecord.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(reward(-9, 0, 0, 0).put("templeIntegral", 0).put("desc", "请重新登录"));
				}
				PracticeApi.State p = s.practice;
				String code = r.get("taskCode");
				Record rec = p.record(r.getLong("userTaskID", 0));
				if (rec != null && (rec.norribexID != a.id || !rec.taskCode.equals(code))) {
					return json(reward(-1, 0, 0, 0).put("templeIntegral", 0).put("desc", "记录不符"));
				}
				if (r.getInt("sceneType", 2) == 1) {
					// An offering: pays, fills the temple's slot and credits the temple.
					JSONObject offering = s.temples.offering(code);
					TempleApi.Temple t = s.temples.temple(r.getLong("buddhistTempleID", 0));
					if (offering == null || t == null || (t.owner != 0 && t.owner != a.id)) {
						return json(reward(-1, 0, 0, 0).put("templeIntegral", 0).put("desc", "供奉失败"));
					}
					int cost = Integer.parseInt(offering.optString("prayMoney", "0"));
					if (a.prayMoney < cost) {
						return json(reward(-4, 0, 0, 0).put("templeIntegral", 0).put("desc", "祈福币不足"));
					}
					int templeIntegral = s.temples.offer(a, t, offering);
					rec = newRecord(s, a, r, code);
					rec.qty = 1;
					Award aw = p.award(a, State.dataType(code), 1, offering.optInt("integral"), 0, 0, true);
					return json(reward(rec.userTaskID, cost, aw.integral, aw.adwardIntegral)
							.put("templeIntegral", templeIntegral));
				}
				long unit = unit(code);
				if (unit == 0) {
					return json(reward(-1, 0, 0, 0).put("templeIntegral", 0).put("desc", "提交失败"));
				}
				long begin = r.getLong("beginPostion", 0);
				long end = r.getLong("endPostion", 0);
				long qty = "501".equals(code) ? Math.max(0, end - begin) : Math.max(0, begin);
				if (rec == null) {
					rec = newRecord(s, a, r, code);
				}
				rec.beginPostion = begin;
				rec.endPostion = end;
				Award aw = p.creditPractice(a, rec, qty);
				// Negative prayMoney = coins gained.
				return json(reward(rec.userTaskID, -aw.coins, aw.integral, aw.adwardIntegral).put("templeIntegral", 0));
			}
		});

		apis.put("ptxGetUserTaskCurrentStatInfo.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1));
				}
				String code = r.get("taskCode");
				if (s.practice.lastRecord(a.id, code, null) == null) {
					return json(Store.result(-99).put("currentQty", 0).put("totalQty", 0));
				}
				return json(Store.result(0).put("currentQty", s.practice.taskQty(a.id, code, true))
						.put("totalQty", s.practice.taskQty(a.id, code, false)));
			}
		});

		apis.put("ptxGetUserTaskOrderBy.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(taskRank(s, s.practice.taskBy(r.get("taskCode"), null, "T"), r.getInt("pageIndex", 1)));
			}
		});

		apis.put("ptxGetUserTaskOrderByUserID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(position(s.practice.taskBy(r.get("taskCode"), null, "T"), r.getLong("norribexID", 0)));
			}
		});

		apis.put("ptxGetBookOrderByBookID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(taskRank(s, s.practice.taskBy(r.get("taskCode"), r.get("bookID"), r.get("orderType")),
						r.getInt("pageIndex", 1)));
			}
		});

		apis.put("ptxGetBookOrderByUserID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(position(s.practice.taskBy(r.get("taskCode"), r.get("bookID"), r.get("orderType")),
						r.getLong("norribexID", 0)));
			}
		});

		apis.put("ptxGetIntegralLevel.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(Store.list(s.seed.optJSONArray("levels")));
			}
		});

		apis.put("ptxGetIntegralOrder.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				JSONArray rows = practiceRows(s, s.practice.integralBy(r.get("orderType")));
				return json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});

		apis.put("ptxGetIntegralOrderByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Map<Long, Long> values = s.practice.integralBy(r.get("orderType"));
				List<Long> ids = ranked(values);
				long id = r.getLong("norribexID", 0);
				int order = ids.indexOf(id) + 1;
				if (order == 0) {
					return json(Store.result(-99));
				}
				return json(Store.result(0).put("integral", values.get(id)).put("orderMaxValue", values.get(ids.get(0)))
						.put("userOrder", order));
			}
		});

		apis.put("ptxGetUserTodayIntegral.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1).put("data", new JSONArray()));
				}
				Map<String, long[]> byType = new LinkedHashMap<String, long[]>();
				String day = Store.today();
				for (Credit c : s.practice.credits) {
					if (c.norribexID == a.id && day.equals(dayOf(c.time))) {
						long[] v = byType.get(c.dataType);
						if (v == null) {
							v = new long[3];
							byType.put(c.dataType, v);
						}
						v[0] += c.qty;
						v[1] += c.integral;
						v[2] += c.adwardIntegral;
					}
				}
				JSONArray rows = new JSONArray();
				for (Map.Entry<String, long[]> e : byType.entrySet()) {
					rows.put(new JSONObject().put("dataType", e.getKey()).put("qty", e.getValue()[0])
							.put("integral", e.getValue()[1]).put("adwardIntegral", e.getValue()[2]));
				}
				return json(Store.list(rows));
			}
		});

		apis.put("ptxGetOrderCloseSelf.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				// The day's ranking: the one ahead, the user's own place and the one behind.
				int order = r.getInt("userOrder", 0);
				JSONArray all = practiceRows(s, s.practice.integralBy("D"));
				JSONArray rows = new JSONArray();
				for (int i = order - 2; i <= order && order > 0; i++) {
					if (i >= 0 && i < all.length()) {
						JSONObject row = all.getJSONObject(i);
						rows.put(new JSONObject().put("norribexID", row.getString("norribexID"))
								.put("userLevel", row.getString("userLevel")).put("headImg", row.getString("headImg"))
								.put("userOrder", row.getInt("userOrder")).put("integral", row.getInt("integral")));
					}
				}
				return json(Store.result(rows.length() == 0 ? -99 : 0).put("data", rows));
			}
		});

		apis.put("ptxGetUserMonasticResult.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				return json(a == null ? Store.result(-1) : monastic(s, a, false));
			}
		});

		apis.put("ptxGetUserTodayMonasticRlt.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				return json(a == null ? Store.result(-1) : monastic(s, a, true));
			}
		});

		apis.put("ptxGetPlatMonasticRlt.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String period = "1".equals(r.get("dataType")) ? "D" : "T";
				String[] codes = {"800", "700", "501", "500"};
				String[] keys = {"beadsBookQty", "meditationQty", "writeBookQty", "readBookQty"};
				JSONObject o = Store.result(0);
				for (int i = 0; i < codes.length; i++) {
					long sum = 0;
					for (Long v : s.practice.taskBy(codes[i], null, period).values()) {
						sum += v;
					}
					o.put(keys[i], sum);
				}
				return json(o);
			}
		});

		apis.put("ptxGetMeritByUserID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-99));
				}
				s.practice.refreshMerits(a);
				return json(Store.result(0).put("lampMeritQty", s.temples.lampQty(a.id))
						.put("meritQty", s.practice.meritQty(a.id)).put("goodWorkMeritQty", s.practice.goodWorkMeritQty(a.id)));
			}
		});

		apis.put("ptxGetMeritInstruction.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(Store.list(s.seed.optJSONArray("meritInstructions")));
			}
		});

		apis.put("ptxMeritOrder.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				List<Long> ids = meritRoll(s);
				JSONArray rows = new JSONArray();
				for (int i = 0; i < ids.size(); i++) {
					Account a = s.users.get(ids.get(i));
					rows.put(s.practice.userRow(a.id).put("userOrder", i + 1).put("meritFlag", a.meritFlag)
							.put("lampMeritFlag", a.lampMeritFlag).put("goodWorkMeritFlag", a.goodWorkMeritFlag)
							.put("levelAndDesignation", s.practice.levelAndDesignation(a)));
				}
				return json(Store.list(rankPage(rows, r.getInt("pageIndex", 1))));
			}
		});

		apis.put("ptxGetMeritOrderByUserID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				int order = meritRoll(s).indexOf(r.getLong("norribexID", 0)) + 1;
				return json(order == 0 ? Store.result(-99) : Store.result(0).put("userOrder", order));
			}
		});

		apis.put("ptxJudgeGetLoginRewardByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1));
				}
				return json(Store.result(0).put("ifGetLoginReward",
						Store.today().equals(s.practice.signed.get(a.id)) ? "Y" : "N"));
			}
		});

		apis.put("ptxGetLoginRewardByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(Store.result(-9));
				}
				if (Store.today().equals(s.practice.signed.get(a.id))) {
					return json(Store.result(-2, "今天已经签到"));
				}
				s.practice.signed.put(a.id, Store.today());
				int lampCoins = SIGN_LAMP_COINS * s.temples.lampQty(a.id);
				Award aw = s.practice.award(a, "sign", 1, SIGN_INTEGRAL, 0, SIGN_COINS + lampCoins, false);
				return json(Store.result(0).put("prayMoney", SIGN_COINS).put("integral", aw.integral)
						.put("prayMoneyByLamp", lampCoins));
			}
		});

		apis.put("ptxGetFavCommentReward.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(Store.result(-9));
				}
				if (!s.practice.commentRewarded.add(a.id)) {
					return json(Store.result(-2, "已经领取过好评奖励"));
				}
				s.practice.award(a, "reward", 1, 0, 0, COMMENT_COINS, false);
				return json(Store.result(0).put("prayMoney", COMMENT_COINS));
			}
		});

		apis.put("ptxGetOtherRewardByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(reward(-9, 0, 0, 0));
				}
				if (!s.practice.otherRewards.add(a.id + "|" + r.get("otherWay") + "|" + r.get("messageID"))) {
					return json(reward(-1, 0, 0, 0).put("desc", "已经领取过奖励"));
				}
				Award aw = s.practice.award(a, "reward", 1, OTHER_INTEGRAL, 0, OTHER_COINS, false);
				return json(reward(0, aw.coins, aw.integral, aw.adwardIntegral));
			}
		});

		apis.put("ptxAddGoodWorkTask.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(reward(-9, 0, 0, 0));
				}
				String code = r.get("taskCode").length() == 0 ? "d05" : r.get("taskCode");
				Record rec = newRecord(s, a, r, code);
				rec.bookID = r.get("norribexID_other").length() > 0 ? r.get("norribexID_other") : r.get("bookID");
				rec.qty = 1;
				Award aw = s.practice.award(a, State.dataType(code), 1,
						"Y".equals(r.get("ifIntegralFlag")) ? GOOD_WORK_INTEGRAL : 0, 0, 0, true);
				s.practice.refreshMerits(a);
				return json(reward(rec.userTaskID, 0, aw.integral, aw.adwardIntegral));
			}
		});

		apis.put("ptxGetEveryDayTaskList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				return json(a == null ? Store.result(-1) : Store.list(s.practice.lessons(a.id)));
			}
		});

		apis.put("ptxGetUserEveryDayTaskAchieve.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1));
				}
				return json(Store.result(0).put("achieveQty", s.practice.lessonsDone(a.id)).put("getRewardFlag",
						s.practice.lessonRewards.contains(a.id + "|" + Store.today()) ? "Y" : "N"));
			}
		});

		apis.put("ptxGetEveryDayTaskReward.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(Store.result(-9));
				}
				String key = a.id + "|" + Store.today();
				if (s.practice.lessonRewards.contains(key)) {
					return json(Store.result(-2, "今日奖励已经领取"));
				}
				int done = s.practice.lessonsDone(a.id);
				if (done == 0 || done < s.practice.lessons(a.id).length()) {
					return json(Store.result(-1, "每日功课尚未完成"));
				}
				s.practice.lessonRewards.add(key);
				Award aw = s.practice.award(a, "lesson", done, LESSON_INTEGRAL * done, LESSON_BONUS, 0, false);
				return json(Store.result(0).put("integral", aw.integral).put("adwardIntegral", aw.adwardIntegral));
			}
		});

		apis.put("ptxHuixiangPrior.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1).put("huiXiangUrl", ""));
				}
				Share sh = newShare(s, a, r);
				return json(Store.result(sh.id).put("huiXiangUrl", "http://share.example/huixiang.html?id=" + sh.id));
			}
		});

		apis.put("ptxHuiXiangConfirm.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				Share sh = null;
				for (Share x : s.practice.shares) {
					if (String.valueOf(x.id).equals(r.get("ptxShareID"))) {
						sh = x;
					}
				}
				if (a == null || sh == null || sh.norribexID != a.id) {
					return json(reward(-1, 0, 0, 0));
				}
				if (sh.confirmed) {
					return json(reward(0, 0, 0, 0));
				}
				return json(confirm(s, a, sh, r.get("shareChannel")));
			}
		});

		apis.put("ptxAddPtxShareEx.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(reward(-1, 0, 0, 0));
				}
				if ("z02".equals(r.get("taskCode"))) {
					s.articles.addShare(r.getLong("accepter", 0));
				}
				return json(confirm(s, a, newShare(s, a, r), r.get("shareChannel")));
			}
		});

		apis.put("ptxAddPtxShareSpecial.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1));
				}
				String code = "special:" + r.get("shareType");
				for (Share x : s.practice.shares) {
					if (x.norribexID == a.id && x.taskCode.equals(code) && Store.today().equals(x.day)) {
						return json(Store.result(-2, "已经分享"));
					}
				}
				Share sh = newShare(s, a, r);
				sh.taskCode = code;
				sh.confirmed = true;
				Award aw = s.practice.award(a, "z00", 1, SPECIAL_INTEGRAL, 0, SPECIAL_COINS, true);
				s.practice.refreshMerits(a);
				return json(Store.result(0).put("prayMoney", String.valueOf(aw.coins)).put("integral", aw.integral)
						.put("adwardIntegral", aw.adwardIntegral));
			}
		});

		apis.put("ptxGetTotalMeditationByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				long id = r.getLong("norribexID", 0);
				Set<String> days = new HashSet<String>();
				long seconds = 0;
				for (Record rec : s.practice.records) {
					if (rec.norribexID == id && rec.taskCode.equals("700")) {
						days.add(rec.day);
						seconds += rec.qty;
					}
				}
				if (days.isEmpty()) {
					return json(Store.result(-99));
				}
				// The days meditated (the screen's "禅修天数"), not the sessions.
				return json(Store.result(0).put("meditationDateQty", String.valueOf(days.size()))
						.put("meditationTimeLen", String.valueOf(minutes(seconds))));
			}
		});

		apis.put("ptxGetEveryDayMeditationByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				long id = r.getLong("norribexID", 0);
				Map<String, long[]> byDay = new LinkedHashMap<String, long[]>();
				for (int i = s.practice.records.size() - 1; i >= 0; i--) {
					Record rec = s.practice.records.get(i);
					if (rec.norribexID == id && rec.taskCode.equals("700")) {
						long[] v = byDay.get(rec.day);
						if (v == null) {
							v = new long[2];
							byDay.put(rec.day, v);
						}
						v[0]++;
						v[1] += rec.qty;
					}
				}
				JSONArray rows = new JSONArray();
				for (Map.Entry<String, long[]> e : byDay.entrySet()) {
					rows.put(new JSONObject().put("meditationDate", e.getKey())
							.put("meditationDateQty", String.valueOf(e.getValue()[0]))
							.put("meditationTimeLen", minutes(e.getValue()[1])));
				}
				return json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});

		apis.put("ptxGetMeditationBackgroundList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(Store.list(s.seed.optJSONArray("meditationBackgrounds")));
			}
		});
	}

	/** Seconds as whole minutes (under 30 s = 0). */
	static long minutes(long seconds) {
		return (seconds + 30) / 60;
	}

	/** A new task record of the calling user from the request's fields. */
	static Record newRecord(Store s, Account a, BackendServer.Request r, String code) {
		Record rec = new Record();
		rec.userTaskID = s.newId();
		rec.norribexID = a.id;
		rec.taskCode = code;
		rec.sceneType = r.getInt("sceneType", 2);
		rec.buddhistTempleID = r.getLong("buddhistTempleID", 0);
		rec.bookID = r.get("bookID");
		rec.smallType = r.get("smallType");
		s.practice.records.add(rec);
		return rec;
	}

	static Share newShare(Store s, Account a, BackendServer.Request r) {
		Share sh = new Share();
		sh.id = s.newId();
		sh.norribexID = a.id;
		sh.taskCode = r.get("taskCode");
		sh.accepter = r.get("accepter");
		sh.contents = r.get("contents");
		s.practice.shares.add(sh);
		return sh;
	}

	/** A completed share: promotion merit and practice value. */
	static JSONObject confirm(Store s, Account a, Share sh, String channel) throws JSONException {
		sh.confirmed = true;
		sh.shareChannel = channel;
		Award aw = s.practice.award(a, "z00", 1, SHARE_INTEGRAL, 0, 0, true);
		s.practice.refreshMerits(a);
		return reward(0, 0, aw.integral, aw.adwardIntegral);
	}

	/** Users holding any merit, most merits first. */
	static List<Long> meritRoll(Store s) {
		Map<Long, Long> values = new LinkedHashMap<Long, Long>();
		for (Account a : s.users.values()) {
			long n = s.practice.meritQty(a.id) + s.practice.goodWorkMeritQty(a.id) + s.temples.lampQty(a.id);
			if (n > 0) {
				s.practice.refreshMerits(a);
				values.put(a.id, n);
			}
		}
		return ranked(values);
	}
}
