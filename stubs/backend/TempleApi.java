package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see {@link BackendServer}): lamps, temples (Buddha halls), worship,
 * wishes and offerings. The Buddhas and offerings come from the seed ("temples", "offerings");
 * each Buddha has one public hall, and a user invites up to {@link #MAX_PRIVATE} of them into a private hall.
 * Offerings themselves arrive through ptxAddUserTaskRecord.do ({@link PracticeApi}), which calls {@link State#offer}.
 */
public class TempleApi {
	/** Buddhas a private hall holds at most. */
	static final int MAX_PRIVATE = 3;
	/** Wishes (400) a user makes a day at most, their cost in coins and what they bring. */
	static final int MAX_WISHES = 3;
	static final int WISH_COST = 10;
	static final int WISH_INTEGRAL = 5;
	static final int WISH_TEMPLE_INTEGRAL = 5;
	/** Practice value for inviting a Buddha into the private hall. */
	static final int TEMPLE_INTEGRAL = 10;
	/** A blessing brings one point of practice value and of temple merit per this many coins. */
	static final int FULFIL_RATE = 10;

	/** Kinds of gifts to a temple besides offerings (whose kind is the offering's taskType 1-4). */
	public static final int KIND_WISH = 5;
	public static final int KIND_FULFIL = 6;

	/** Offering slot keys by offering type 1-4. */
	static final String[] SLOTS = {"incense", "tea", "tribute", "flower"};

	/** A Buddha's hall: public (owner 0) or in a user's private hall. */
	public static class Temple {
		public long id;
		public String taskCode;
		public long owner;
		public int templeIntegral;
		public boolean removed;
		/** Offering slots by type 1-4 (index 0-3): offering code, image, end of validity (ms). */
		public final String[] slot = {"", "", "", ""};
		public final String[] slotUrl = {"", "", "", ""};
		public final long[] slotUntil = new long[4];
	}

	/** A wish (ptxAddUserMakeWishDivine.do). */
	public static class Wish {
		public long id;
		public long norribexID;
		public long templeId;
		public String templeCode;
		public String taskCode;
		public String smallType;
		public String forObject;
		public String content;
		public int isOpen;
		public String createDate = Store.now();
		public String day = Store.today();
		public boolean cancelled;
	}

	/** Temple merit given to a temple: an offering, a wish or a blessing. */
	public static class Gift {
		public long norribexID;
		public long templeId;
		public int kind;
		public String taskName;
		public int templeIntegral;
		public long time = System.currentTimeMillis();
		public String createDate = Store.now();
	}

	/** A lamp (光明灯), lit by a paid lamp order. */
	public static class Lamp {
		public long userLampID;
		public long norribexID;
		public long orderId;
		public String lampCode;
		public String wishContent;
		public String beginDate = Store.today();
		public long until;
	}

	/** This area's state. */
	public static class State {
		private final Store store;
		public final List<Temple> temples = new ArrayList<Temple>();
		public final List<Wish> wishes = new ArrayList<Wish>();
		public final List<Gift> gifts = new ArrayList<Gift>();
		public final List<Lamp> lamps = new ArrayList<Lamp>();
		private int lampSeq;
		/** Lamp orders whose lamps were lit. */
		private final Set<Long> litOrders = new HashSet<Long>();

		State(Store s) {
			store = s;
			JSONArray buddhas = s.seed.optJSONArray("temples");
			for (int i = 0; buddhas != null && i < buddhas.length(); i++) {
				Temple t = new Temple();
				t.id = s.newId();
				t.taskCode = buddhas.optJSONObject(i).optString("taskCode");
				temples.add(t);
			}
		}

		/** The seed row of a Buddha, or null. */
		public JSONObject buddha(String taskCode) {
			return row("temples", taskCode);
		}

		/** The seed row of an offering, or null. */
		public JSONObject offering(String taskCode) {
			return row("offerings", taskCode);
		}

		private JSONObject row(String key, String taskCode) {
			JSONArray rows = store.seed.optJSONArray(key);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				if (rows.optJSONObject(i).optString("taskCode").equals(taskCode)) {
					return rows.optJSONObject(i);
				}
			}
			return null;
		}

		/** A temple (not seen off) by id, or null. */
		public Temple temple(long id) {
			for (Temple t : temples) {
				if (t.id == id && !t.removed) {
					return t;
				}
			}
			return null;
		}

		public Temple publicTemple(String taskCode) {
			return privateTemple(0, taskCode);
		}

		/** The user's temple of this Buddha (owner 0 = the public hall), or null. */
		public Temple privateTemple(long owner, String taskCode) {
			for (Temple t : temples) {
				if (t.owner == owner && t.taskCode.equals(taskCode) && !t.removed) {
					return t;
				}
			}
			return null;
		}

		public List<Temple> privateTemples(long owner) {
			List<Temple> list = new ArrayList<Temple>();
			for (Temple t : temples) {
				if (t.owner == owner && owner != 0 && !t.removed) {
					list.add(t);
				}
			}
			return list;
		}

		/**
		 * An offering paid by the user: takes its coins, fills the temple's slot for its validity and credits the
		 * temple. Answers the temple merit given. The caller checks the balance first.
		 */
		public int offer(Account a, Temple t, JSONObject offering) {
			int type = offering.optInt("taskType");
			a.prayMoney -= Integer.parseInt(offering.optString("prayMoney", "0"));
			if (type >= 1 && type <= 4) {
				t.slot[type - 1] = offering.optString("taskCode");
				t.slotUrl[type - 1] = offering.optString("materialImageUrl");
				t.slotUntil[type - 1] = System.currentTimeMillis() + offering.optLong("validTimeLen") * 60000L;
			}
			return give(a, t, type, offering.optString("tasklName"), offering.optInt("templeIntegral"));
		}

		int give(Account a, Temple t, int kind, String taskName, int templeIntegral) {
			t.templeIntegral += templeIntegral;
			Gift g = new Gift();
			g.norribexID = a.id;
			g.templeId = t.id;
			g.kind = kind;
			g.taskName = taskName;
			g.templeIntegral = templeIntegral;
			gifts.add(g);
			return templeIntegral;
		}

		/** How many gifts of a kind the user made today. */
		public int giftsToday(long norribexID, int kind) {
			int n = 0;
			String day = Store.today();
			for (Gift g : gifts) {
				if (g.norribexID == norribexID && g.kind == kind && g.createDate.startsWith(day)) {
					n++;
				}
			}
			return n;
		}

		/** Temple merit the user gave (today only when today is set). */
		public int templeIntegralOf(long norribexID, boolean today) {
			int sum = 0;
			String day = Store.today();
			for (Gift g : gifts) {
				if (g.norribexID == norribexID && (!today || g.createDate.startsWith(day))) {
					sum += g.templeIntegral;
				}
			}
			return sum;
		}

		/** Lights the lamps of the user's lamp orders that were paid (never, outside tests) and aren't lit yet. */
		void lightPaidOrders(long norribexID) {
			Account a = store.users.get(norribexID);
			for (MessageApi.Order o : store.messages.orders(norribexID)) {
				if (a != null && o.paid && "lamp".equals(o.kind) && litOrders.add(o.orderNo)) {
					lightLamps(a, o.orderNo, o.lampQty, o.lampCodes, o.timeLength, o.wishContent);
				}
			}
		}

		/** The user's lamps still lit. */
		public int lampQty(long norribexID) {
			lightPaidOrders(norribexID);
			int n = 0;
			for (Lamp l : lamps) {
				if (l.norribexID == norribexID && l.until > System.currentTimeMillis()) {
					n++;
				}
			}
			return n;
		}

		/**
		 * Lights the lamps of a paid lamp order (bllbuyPtxLampPrior.do's fields): lampQty new lamps, or, when
		 * lampCodes names the user's lamps (concatenated 3-char codes), extends those; months of light each.
		 * Nothing in the stand-in marks an order paid: a billing order that tests mark paid is lit the first time
		 * the user's lamps are asked for (lightPaidOrders); tests may also call this directly.
		 */
		public List<Lamp> lightLamps(Account a, long orderId, int lampQty, String lampCodes, int months,
				String wishContent) {
			List<Lamp> lit = new ArrayList<Lamp>();
			long span = months * 30L * 24 * 3600 * 1000;
			for (int i = 0; lampCodes != null && i + 3 <= lampCodes.length(); i += 3) {
				for (Lamp l : lamps) {
					if (l.norribexID == a.id && l.lampCode.equals(lampCodes.substring(i, i + 3))) {
						l.until = Math.max(l.until, System.currentTimeMillis()) + span;
						l.orderId = orderId;
						lit.add(l);
					}
				}
			}
			for (int i = 0; (lampCodes == null || lampCodes.length() == 0) && i < lampQty; i++) {
				Lamp l = new Lamp();
				l.userLampID = store.newId();
				l.norribexID = a.id;
				l.orderId = orderId;
				l.lampCode = String.format("%03d", ++lampSeq);
				l.wishContent = wishContent == null ? "" : wishContent;
				l.until = System.currentTimeMillis() + span;
				lamps.add(l);
				lit.add(l);
			}
			store.practice.refreshMerits(a);
			return lit;
		}

		/** The user's latest wish (not revoked) in a temple, 0 if none. */
		long activeWish(long norribexID, long templeId) {
			long id = 0;
			for (Wish w : wishes) {
				if (w.norribexID == norribexID && w.templeId == templeId && !w.cancelled) {
					id = w.id;
				}
			}
			return id;
		}

		/** The 12 offering slot fields of a temple, remaining validity in seconds. */
		JSONObject slots(Temple t, JSONObject o) throws JSONException {
			long now = System.currentTimeMillis();
			for (int i = 0; i < SLOTS.length; i++) {
				o.put(SLOTS[i], t.slot[i]).put(SLOTS[i] + "Url", t.slotUrl[i])
						.put(SLOTS[i] + "ValidTime", Math.max(0, (t.slotUntil[i] - now) / 1000));
			}
			return o;
		}

		/** A BuddhaItem row of the catalogue for this user. */
		JSONObject buddhaItem(JSONObject b, long norribexID) throws JSONException {
			JSONObject o = new JSONObject().put("taskCode", b.optString("taskCode")).put("taskName", b.optString("taskName"))
					.put("materialImageUrl", b.optString("materialImageUrl")).put("meaning", b.optString("meaning"))
					.put("isSelected", privateTemple(norribexID, b.optString("taskCode")) != null && norribexID != 0 ? "Y" : "N")
					.put("isHot", "Y".equals(b.optString("isHot")) ? "Y" : "N");
			if (b.has("totalQty")) {
				o.put("totalQty", b.optString("totalQty"));
			}
			return o;
		}

		/** A row's author fields (norribexID, nickName, headImg, levelAndDesignation, integralTotal). */
		JSONObject author(long id, JSONObject o) throws JSONException {
			Account a = store.users.get(id);
			o.put("norribexID", String.valueOf(id)).put("nickName", a == null ? "" : a.nickName)
					.put("headImg", a == null ? "" : a.headImg)
					.put("levelAndDesignation", store.practice.levelAndDesignation(a == null ? 0 : a.totalIntegral))
					.put("integralTotal", a == null ? 0 : a.totalIntegral);
			return o;
		}

		/** Temple merit per user given to a temple in a period ("W" this week, else all time). */
		Map<Long, Long> givers(Temple t, String orderType) {
			Map<Long, Long> m = new LinkedHashMap<Long, Long>();
			for (Gift g : gifts) {
				if (t != null && g.templeId == t.id && g.templeIntegral > 0
						&& PracticeApi.inPeriod(g.time, "W".equals(orderType) ? "W" : "T")) {
					Long v = m.get(g.norribexID);
					m.put(g.norribexID, (v == null ? 0 : v) + g.templeIntegral);
				}
			}
			return m;
		}

		/** Private halls of a Buddha by their temple merit: owner id → merit. */
		Map<Long, Long> privateHalls(String taskCode) {
			Map<Long, Long> m = new LinkedHashMap<Long, Long>();
			for (Temple t : temples) {
				if (t.owner != 0 && !t.removed && t.taskCode.equals(taskCode)) {
					m.put(t.owner, (long) t.templeIntegral);
				}
			}
			return m;
		}
	}

	static BackendServer.Reply json(JSONObject o) {
		return BackendServer.Reply.json(o);
	}

	/** One page of the users ranked by these merits (templeIntegral), each with its place under orderKey. */
	static JSONObject ranks(Store s, Map<Long, Long> values, String orderKey, int pageIndex) throws JSONException {
		List<Long> ids = PracticeApi.ranked(values);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < ids.size(); i++) {
			rows.put(s.practice.userRow(ids.get(i)).put("templeIntegral", values.get(ids.get(i))).put(orderKey, i + 1));
		}
		return Store.list(Store.page(rows, pageIndex));
	}

	static void register(Map<String, BackendServer.Api> apis) {
		apis.put("ptxGetMaterailList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(Store.list(s.seed.optJSONArray("offerings")));
			}
		});

		apis.put("ptxGetMaterailByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				JSONObject b = s.temples.buddha(r.get("taskCode"));
				JSONObject o = s.temples.offering(r.get("taskCode"));
				if (b == null && o == null) {
					return json(Store.result(-99).put("taskDesc", ""));
				}
				return json(Store.result(0).put("taskDesc", b != null ? b.optString("taskDesc") : o.optString("meaning")));
			}
		});

		apis.put("ptxGetTempleList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				JSONArray buddhas = s.seed.optJSONArray("temples");
				JSONArray rows = new JSONArray();
				for (int i = 0; buddhas != null && i < buddhas.length(); i++) {
					rows.put(s.temples.buddhaItem(buddhas.getJSONObject(i), r.getLong("norribexID", 0)));
				}
				return json(Store.list(rows));
			}
		});

		apis.put("ptxGetTempleListByLabel.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String what = r.get("condContent").trim();
				boolean byLabel = "L".equals(r.get("condType"));
				JSONArray buddhas = s.seed.optJSONArray("temples");
				JSONArray rows = new JSONArray();
				for (int i = 0; what.length() > 0 && buddhas != null && i < buddhas.length(); i++) {
					JSONObject b = buddhas.getJSONObject(i);
					boolean hit = byLabel ? ("," + b.optString("labels") + ",").contains("," + what + ",")
							: b.optString("taskName").contains(what);
					if (hit) {
						rows.put(s.temples.buddhaItem(b, r.getLong("norribexID", 0)));
					}
				}
				return json(rows.length() == 0 ? Store.result(-99) : Store.list(rows));
			}
		});

		apis.put("ptxAddTemple.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(PracticeApi.reward(-9, 0, 0, 0));
				}
				String code = r.get("taskCode");
				if (s.temples.buddha(code) == null) {
					return json(PracticeApi.reward(-1, 0, 0, 0));
				}
				if (s.temples.privateTemple(a.id, code) != null) {
					return json(PracticeApi.reward(-2, 0, 0, 0).put("desc", "你已经请过这尊佛啦"));
				}
				if (s.temples.privateTemples(a.id).size() >= MAX_PRIVATE) {
					return json(PracticeApi.reward(-2, 0, 0, 0).put("desc", "佛堂最多供奉" + MAX_PRIVATE + "尊神佛"));
				}
				Temple t = new Temple();
				t.id = s.newId();
				t.taskCode = code;
				t.owner = a.id;
				s.temples.temples.add(t);
				PracticeApi.Award aw = s.practice.award(a, "100", 1, TEMPLE_INTEGRAL, 0, 0, true);
				return json(PracticeApi.reward(t.id, 0, aw.integral, aw.adwardIntegral));
			}
		});

		apis.put("ptxDelTemple.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(Store.result(-9));
				}
				Temple t = s.temples.privateTemple(a.id, r.get("taskCode"));
				if (t == null) {
					return json(Store.result(-2, "已经送走"));
				}
				t.removed = true;
				return json(Store.result(0));
			}
		});

		apis.put("ptxGetPrivateTempleList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				long id = r.getLong("norribexID", 0);
				JSONArray rows = new JSONArray();
				for (Temple t : s.temples.privateTemples(id)) {
					JSONObject b = s.temples.buddha(t.taskCode);
					rows.put(s.temples.slots(t, new JSONObject().put("buddhistTempleID", String.valueOf(t.id))
							.put("taskCode", t.taskCode).put("taskName", b.optString("taskName"))
							.put("materialImageUrl", b.optString("materialImageUrl"))
							.put("templeIntegral", t.templeIntegral).put("userTaskID", s.temples.activeWish(id, t.id))));
				}
				return json(Store.list(rows));
			}
		});

		apis.put("ptxGetPubTempleByTaskCode.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Temple t = s.temples.publicTemple(r.get("taskCode"));
				if (t == null) {
					return json(Store.result(-99));
				}
				return json(s.temples.slots(t, Store.result(0).put("buddhistTempleID", String.valueOf(t.id))
						.put("userTaskID", s.temples.activeWish(r.getLong("norribexID", 0), t.id))));
			}
		});

		apis.put("ptxAddUserMakeWishDivine.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(wishReply(-9, 0, null));
				}
				String code = r.get("taskCode");
				Temple t = null;
				int cost = WISH_COST;
				if ("402".equals(code)) {
					// The meeting wish: once a day, free, after the day's special share.
					if (!s.practice.sharedSpecialToday(a.id)) {
						return json(wishReply(-5, 0, null));
					}
					for (Wish w : s.temples.wishes) {
						if (w.norribexID == a.id && "402".equals(w.taskCode) && Store.today().equals(w.day)) {
							return json(wishReply(-3, 0, null));
						}
					}
					cost = 0;
				} else {
					t = s.temples.temple(r.getLong("buddhistTempleID", 0));
					if (t == null || (t.owner != 0 && t.owner != a.id)) {
						return json(wishReply(-1, 0, null));
					}
					int today = 0;
					for (Wish w : s.temples.wishes) {
						if (w.norribexID == a.id && !"402".equals(w.taskCode) && Store.today().equals(w.day)) {
							today++;
						}
					}
					if (today >= MAX_WISHES) {
						return json(wishReply(-2, 0, null));
					}
				}
				if (a.prayMoney < cost) {
					return json(wishReply(-4, 0, null));
				}
				a.prayMoney -= cost;
				Wish w = new Wish();
				w.id = s.newId();
				w.norribexID = a.id;
				w.templeId = t == null ? 0 : t.id;
				w.templeCode = r.get("templeCode");
				w.taskCode = code;
				w.smallType = r.get("smallType");
				w.forObject = r.get("forObject");
				w.content = r.get("content");
				w.isOpen = r.getInt("isOpen", 1);
				s.temples.wishes.add(w);
				int templeIntegral = t == null ? 0 : s.temples.give(a, t, KIND_WISH, "祈愿", WISH_TEMPLE_INTEGRAL);
				PracticeApi.Award aw = s.practice.award(a, "100", 1, WISH_INTEGRAL, 0, 0, true);
				return json(wishReply(w.id, cost, aw).put("templeIntegral", templeIntegral));
			}
		});

		apis.put("ptxFulfilWish.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				int money = r.getInt("fulfiMoney", 0);
				Temple t = s.temples.temple(r.getLong("buddhistTempleID", 0));
				long code = a == null ? -9 : t == null || money <= 0 ? -1 : a.prayMoney < money ? -4 : 0;
				if (code != 0) {
					return json(Store.result(code).put("integralFulfil", 0).put("adwardIntegral", 0)
							.put("templeIntegralFulfil", 0));
				}
				a.prayMoney -= money;
				int templeIntegral = s.temples.give(a, t, KIND_FULFIL, "加持", money / FULFIL_RATE);
				PracticeApi.Award aw = s.practice.award(a, "100", 1, money / FULFIL_RATE, 0, 0, true);
				return json(Store.result(0).put("integralFulfil", aw.integral).put("adwardIntegral", aw.adwardIntegral)
						.put("templeIntegralFulfil", templeIntegral));
			}
		});

		apis.put("ptxCancelWishByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(Store.result(-9));
				}
				long id = r.getLong("userTaskID", 0);
				if (id <= 0) {
					return json(Store.result(-3, "没有许愿"));
				}
				for (Wish w : s.temples.wishes) {
					if (w.id == id && !w.cancelled) {
						if (w.norribexID != a.id) {
							return json(Store.result(-4, "不是你的愿望"));
						}
						w.cancelled = true;
						return json(Store.result(0));
					}
				}
				return json(Store.result(-2, "愿望不存在"));
			}
		});

		apis.put("ptxGetWishDetailByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				for (Wish w : s.temples.wishes) {
					if (w.id == r.getLong("userTaskID", 0)) {
						// The wish card splits the date on "-" into year, month and day: the date alone.
						return json(Store.result(0).put("createDate", w.day).put("wishFor", w.forObject)
								.put("wishContent", w.content));
					}
				}
				return json(Store.result(-99));
			}
		});

		apis.put("ptxGetUserWishListByTemple.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				long id = r.getLong("norribexID", 0);
				JSONArray rows = new JSONArray();
				for (int i = s.temples.wishes.size() - 1; i >= 0; i--) {
					Wish w = s.temples.wishes.get(i);
					if (w.norribexID == id && w.templeCode.equals(r.get("taskCode")) && !w.cancelled) {
						rows.put(new JSONObject().put("wishFor", w.forObject).put("wishContent", w.content)
								.put("createDate", w.createDate));
					}
				}
				return json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});

		apis.put("ptxGetPubTempleWishList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				// The public hall's wishes: open ones with their author, anonymous ones (2) without; private (3) not.
				Temple t = s.temples.publicTemple(r.get("taskCode"));
				JSONArray rows = new JSONArray();
				for (int i = s.temples.wishes.size() - 1; i >= 0 && t != null; i--) {
					Wish w = s.temples.wishes.get(i);
					if (w.templeId == t.id && !w.cancelled && w.isOpen != 3) {
						JSONObject o = s.temples.author(w.norribexID, new JSONObject());
						if (w.isOpen != 1) {
							o.put("norribexID", "0").put("nickName", "").put("headImg", "");
						}
						rows.put(o.put("content", w.content).put("forObject", w.forObject)
								.put("createDate", w.createDate).put("isOpen", w.isOpen));
					}
				}
				return json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});

		apis.put("ptxGetPubTempleOblationList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				// blongFlag "A" = the user's own, "M" = everyone's.
				boolean mine = "A".equals(r.get("blongFlag"));
				long id = r.getLong("norribexID", 0);
				long templeId = r.getLong("buddhistTempleID", 0);
				JSONArray rows = new JSONArray();
				for (int i = s.temples.gifts.size() - 1; i >= 0; i--) {
					Gift g = s.temples.gifts.get(i);
					if (g.templeId == templeId && (!mine || g.norribexID == id)) {
						rows.put(s.temples.author(g.norribexID, new JSONObject()).put("createDate", g.createDate)
								.put("taskName", g.taskName));
					}
				}
				return json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});

		apis.put("ptxGetTempleIntegralOrder.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Map<Long, Long> values = s.temples.givers(s.temples.publicTemple(r.get("taskCode")), r.get("orderType"));
				return json(ranks(s, values, "userOrder", r.getInt("pageIndex", 1)));
			}
		});

		apis.put("ptxGetTempleIntegralByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Map<Long, Long> values = s.temples.givers(s.temples.publicTemple(r.get("taskCode")), r.get("orderType"));
				long id = r.getLong("norribexID", 0);
				int order = PracticeApi.ranked(values).indexOf(id) + 1;
				JSONObject o = Store.result(0);
				if (order > 0) {
					o.put("integral", values.get(id)).put("userOrder", order);
				}
				return json(o);
			}
		});

		apis.put("ptxGetTempleOrder.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return json(ranks(s, s.temples.privateHalls(r.get("taskCode")), "templeOrder", r.getInt("pageIndex", 1)));
			}
		});

		apis.put("ptxGetTempleIntegralOrderByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Map<Long, Long> values = s.temples.privateHalls(r.get("taskCode"));
				long id = r.getLong("norribexID", 0);
				int order = PracticeApi.ranked(values).indexOf(id) + 1;
				if (order == 0) {
					return json(Store.result(-99));
				}
				return json(Store.result(0).put("templeIntegral", values.get(id)).put("userOrder", order));
			}
		});

		apis.put("ptxGetLampListByUserID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				long id = r.getLong("norribexID", 0);
				s.temples.lightPaidOrders(id);
				JSONArray rows = new JSONArray();
				for (Lamp l : s.temples.lamps) {
					if (l.norribexID == id) {
						rows.put(new JSONObject().put("userLampID", String.valueOf(l.userLampID))
								.put("lampCode", l.lampCode).put("wishContent", l.wishContent)
								.put("remainSeconds", Math.max(0, (l.until - System.currentTimeMillis()) / 1000))
								.put("beginDate", l.beginDate));
					}
				}
				return json(rows.length() == 0 ? Store.result(-99) : Store.list(rows));
			}
		});

		apis.put("ptxUptLampWishContent.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(Store.result(-9));
				}
				for (Lamp l : s.temples.lamps) {
					if (l.norribexID == a.id && String.valueOf(l.userLampID).equals(r.get("userLampID"))) {
						l.wishContent = r.get("wishContent");
						return json(Store.result(0));
					}
				}
				return json(Store.result(-1));
			}
		});

		apis.put("ptxGetMinLampCode.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				// A lamp order answers 0 with the smallest code of the lamps it lit, "" while unpaid (the app then
				// shows the payment's outcome); an unknown order answers -1.
				MessageApi.Order order = s.messages.order(r.getLong("purchaseNorribexPointID", 0));
				if (order != null) {
					s.temples.lightPaidOrders(order.userId);
				}
				String min = "";
				for (Lamp l : s.temples.lamps) {
					if (String.valueOf(l.orderId).equals(r.get("purchaseNorribexPointID"))
							&& (min.length() == 0 || l.lampCode.compareTo(min) < 0)) {
						min = l.lampCode;
					}
				}
				return json(Store.result(order == null || !"lamp".equals(order.kind) ? -1 : 0).put("minLampCode", min));
			}
		});
	}

	/** A wish reply with the fields the callers read. */
	static JSONObject wishReply(long result, int cost, PracticeApi.Award aw) throws JSONException {
		return Store.result(result).put("prayMoney", String.valueOf(cost)).put("integral", aw == null ? 0 : aw.integral)
				.put("adwardIntegral", aw == null ? 0 : aw.adwardIntegral).put("templeIntegral", 0);
	}
}
