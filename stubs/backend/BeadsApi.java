package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Part of the stand-in for the app's backend (see {@link BackendServer}): bead-counting campaigns (发愿主题) with
 * their participants and rankings, the smart (Bluetooth) prayer-beads devices and their binding, and the app's
 * control parameters. Beads counted here are also practice records of task 800 (PracticeApi).
 */
public class BeadsApi {
	/** Campaign rules (actRuleType) and states. */
	public static final int RULE_UNLIMITED = 0;
	public static final int RULE_GOAL = 1;
	public static final int RULE_DATES = 2;
	public static final int OPEN = 8;
	public static final int CLOSED = 7;

	/** One participant of a campaign. */
	public static class Participant {
		public long userId;
		public long totalQty;
		public String joinDate = Store.now();
		/** Last commit. */
		public String activeDate = Store.now();
	}

	/** One campaign. */
	public static class ThemeAct {
		public long id;
		public long creator;
		public String themeActName = "";
		public String themeActIntro = "";
		public int actRuleType;
		public long goalQty;
		/** "yyyy-MM-dd HH:mm:ss"; endDate "" = no end. */
		public String beginDate = Store.now();
		public String endDate = "";
		public String isPublic = "Y";
		public int status = OPEN;
		public boolean deleted;
		public String createDate = Store.now();
		/** Participants by user id, in joining order. */
		public final Map<Long, Participant> participants = new LinkedHashMap<Long, Participant>();

		public long totalQty() {
			long n = 0;
			for (Participant p : participants.values()) {
				n += p.totalQty;
			}
			return n;
		}

		/** Goal reached or end date passed. */
		public boolean ended() {
			if (actRuleType == RULE_GOAL) {
				return totalQty() >= goalQty;
			}
			return actRuleType == RULE_DATES && endDate.length() > 0 && Store.now().compareTo(endDate) > 0;
		}

		/** Open, not ended and (with dates) begun. */
		public boolean running() {
			return !deleted && status == OPEN && !ended()
					&& (actRuleType != RULE_DATES || Store.now().compareTo(beginDate) >= 0);
		}
	}

	/** One commit of beads to a campaign (for the period rankings). */
	public static class Commit {
		public long actId;
		public long userId;
		public long qty;
		public String date = Store.now();
	}

	/** One smart beads device (from the seed's beadsDevices). */
	public static class Device {
		public String deviceNO = "";
		public String deviceMAC = "";
		/** The bound user, 0 if none. */
		public long owner;
		/** The device's running total as last committed. */
		public long commitQty;
	}

	/** Progress of one campaign counting session (its userTaskID). */
	static class ThemeTask {
		long actId;
		long userId;
		long qty;
	}

	/** This area's state: campaigns, their commits, devices and counting sessions. */
	public static class State {
		private final Store store;
		public final Map<Long, ThemeAct> themes = new LinkedHashMap<Long, ThemeAct>();
		public final List<Commit> commits = new ArrayList<Commit>();
		/** Devices by deviceNO. */
		public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
		final Map<Long, ThemeTask> themeTasks = new HashMap<Long, ThemeTask>();

		State(Store s) {
			store = s;
			JSONArray seed = s.seed.optJSONArray("beadsDevices");
			for (int i = 0; seed != null && i < seed.length(); i++) {
				JSONObject o = seed.optJSONObject(i);
				Device d = new Device();
				d.deviceNO = o.optString("deviceNO");
				d.deviceMAC = o.optString("deviceMAC");
				devices.put(d.deviceNO, d);
			}
		}

		/** The campaign with this id (deleted ones too), or null. */
		public ThemeAct theme(String id) {
			try {
				return themes.get(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}

		/** The device with this number, or null. */
		public Device device(String deviceNO) {
			return devices.get(deviceNO.trim());
		}

		/** Adds beads to the user's part of a campaign (joining it first if needed). */
		public Participant commit(ThemeAct t, long userId, long qty) {
			Participant p = t.participants.get(userId);
			if (p == null) {
				p = new Participant();
				p.userId = userId;
				t.participants.put(userId, p);
			}
			p.totalQty += qty;
			p.activeDate = Store.now();
			Commit c = new Commit();
			c.actId = t.id;
			c.userId = userId;
			c.qty = qty;
			commits.add(c);
			return p;
		}
	}

	/** "yyyyMMddHH0000" (the create call) as "yyyy-MM-dd HH:mm:ss", null if it doesn't parse. */
	static String date(String compact) {
		SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss");
		in.setLenient(false);
		try {
			Date d = in.parse(compact.trim());
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Beads of a counting session credited as practice (task 800, as ptxAddUserTaskRecord.do credits them). */
	static PracticeApi.Award credit(Store s, Account a, PracticeApi.Record rec, long delta) {
		rec.qty += delta;
		int units = (int) (rec.qty / PracticeApi.unit("800")) - rec.paidUnits;
		rec.paidUnits += units;
		PracticeApi.Award aw = s.practice.award(a, PracticeApi.State.dataType("800"), delta, units, 0, 0, true);
		// One coin a point of practice value, as for the other practice.
		a.prayMoney += aw.integral;
		return aw;
	}

	/** The reply to counted beads: the record's id (-3 once they ended the campaign) and what they earned. */
	static JSONObject counted(ThemeAct t, PracticeApi.Record rec, PracticeApi.Award aw) throws JSONException {
		long code = t != null && t.ended() ? -3 : rec.userTaskID;
		return PracticeApi.reward(code, -aw.integral, aw.integral, aw.adwardIntegral);
	}

	/** Whether a campaign takes counts: 0, else -1 (none or deleted) or -2 (not running). */
	static int takesCounts(ThemeAct t) {
		return t == null || t.deleted ? -1 : t.running() ? 0 : -2;
	}

	/** The user's task-800 record with this id, or a new one. */
	static PracticeApi.Record record(Store s, Account a, BackendServer.Request r, long userTaskID) {
		PracticeApi.Record rec = s.practice.record(userTaskID);
		if (rec == null || rec.norribexID != a.id || !"800".equals(rec.taskCode)) {
			rec = PracticeApi.newRecord(s, a, r, "800");
		}
		return rec;
	}

	static String nick(Store s, long userId) {
		Account a = s.users.get(userId);
		return a == null || a.nickName == null ? "" : a.nickName;
	}

	/** ThemeAct fields shared by the list rows and the detail. */
	static JSONObject actFields(Store s, ThemeAct t, JSONObject o) throws JSONException {
		o.put("actRuleType", t.actRuleType);
		o.put("status", t.status);
		o.put("goalQty", t.goalQty);
		o.put("totalQty", t.totalQty());
		o.put("nickName", nick(s, t.creator));
		o.put("themeActName", t.themeActName);
		o.put("themeActIntro", t.themeActIntro);
		o.put("beginDate", t.beginDate);
		o.put("endDate", t.endDate);
		return o;
	}

	static void register(Map<String, BackendServer.Api> apis) {
		// ---------------------------------------------------------------- campaigns
		apis.put("ptxAddThemeActInfo.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				String name = r.get("themeActName").trim();
				int rule = r.getInt("actRuleType", -1);
				if (name.length() == 0 || rule < RULE_UNLIMITED || rule > RULE_DATES) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				ThemeAct t = new ThemeAct();
				if (rule == RULE_GOAL) {
					t.goalQty = r.getLong("goalQty", 0);
					if (t.goalQty < 1000 || t.goalQty > 100000000) {
						return BackendServer.Reply.json(Store.result(-2));
					}
				}
				if (rule == RULE_DATES) {
					String begin = date(r.get("beginDate"));
					String end = date(r.get("endDate"));
					if (begin == null || end == null || end.compareTo(begin) <= 0 || end.compareTo(Store.now()) <= 0) {
						return BackendServer.Reply.json(Store.result(-3));
					}
					t.beginDate = begin;
					t.endDate = end;
				}
				t.id = s.newId();
				t.creator = a.id;
				t.themeActName = name;
				t.themeActIntro = r.get("themeActIntro");
				t.actRuleType = rule;
				t.isPublic = "N".equals(r.get("isPublic")) ? "N" : "Y";
				s.beads.themes.put(t.id, t);
				return BackendServer.Reply.json(Store.result(t.id));
			}
		});
		apis.put("ptxGetMyThemeActList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				List<ThemeAct> mine = new ArrayList<ThemeAct>(s.beads.themes.values());
				Collections.reverse(mine);
				JSONArray rows = new JSONArray();
				for (ThemeAct t : mine) {
					boolean created = t.creator == a.id;
					if (t.deleted || !(created || t.participants.containsKey(a.id))) {
						continue;
					}
					JSONObject o = new JSONObject().put("dataType", created ? 2 : 1).put("creator", t.creator)
							.put("themeActID", String.valueOf(t.id));
					rows.put(actFields(s, t, o));
				}
				if (rows.length() == 0) {
					return BackendServer.Reply.json(Store.result(-99).put("sysdate", Store.now()).put("data", rows));
				}
				return BackendServer.Reply.json(Store.list(rows).put("sysdate", Store.now()));
			}
		});
		apis.put("ptxGetThemeActInfoByIDEx.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				ThemeAct t = s.beads.theme(r.get("themeActID"));
				if (t == null || t.deleted) {
					return BackendServer.Reply.json(Store.result(-99));
				}
				long viewer = GroupApi.id(r.get("loginNorribexID"));
				JSONObject o = Store.result(0).put("dataType", t.participants.containsKey(viewer) ? "Y" : "N")
						.put("creator", String.valueOf(t.creator));
				return BackendServer.Reply.json(actFields(s, t, o));
			}
		});
		apis.put("ptxUptThemeActStatus.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				ThemeAct t = s.beads.theme(r.get("themeActID"));
				String status = r.get("status").trim();
				if (t == null || t.deleted) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (t.creator != a.id) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				int code = 0;
				if ("8".equals(status)) {
					if (t.status == OPEN) {
						code = -4;
					} else if (t.ended()) {
						code = -6;
					} else {
						t.status = OPEN;
					}
				} else if ("7".equals(status)) {
					if (t.status == CLOSED) {
						code = -3;
					} else {
						t.status = CLOSED;
					}
				} else if ("d".equals(status)) {
					if (t.status == OPEN) {
						code = -5;
					} else {
						t.deleted = true;
					}
				} else {
					code = -1;
				}
				return BackendServer.Reply.json(Store.result(code));
			}
		});
		apis.put("ptxAddUserBeadsActTaskApp.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				State st = s.beads;
				ThemeAct t = st.theme(r.get("themeActID"));
				if (takesCounts(t) != 0) {
					return BackendServer.Reply.json(Store.result(takesCounts(t)));
				}
				// beginPostion: the session's count so far; the session is the userTaskID answered before.
				long count = Math.max(0, r.getLong("beginPostion", 0));
				ThemeTask task = st.themeTasks.get(r.getLong("userTaskID", 0));
				PracticeApi.Record rec = null;
				if (task != null && task.actId == t.id && task.userId == a.id) {
					rec = s.practice.record(r.getLong("userTaskID", 0));
				}
				if (rec == null) {
					rec = PracticeApi.newRecord(s, a, r, "800");
					task = new ThemeTask();
					task.actId = t.id;
					task.userId = a.id;
					st.themeTasks.put(rec.userTaskID, task);
				}
				long delta = Math.max(0, count - task.qty);
				task.qty = Math.max(task.qty, count);
				st.commit(t, a.id, delta);
				return BackendServer.Reply.json(counted(t, rec, credit(s, a, rec, delta)));
			}
		});
		apis.put("ptxGetActUserQty.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				ThemeAct t = s.beads.theme(r.get("themeActID"));
				if (t == null || t.deleted) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (t.participants.isEmpty()) {
					return BackendServer.Reply.json(Store.result(-99));
				}
				JSONObject o = new JSONObject().put("userQty", t.participants.size()).put("totalQty", t.totalQty())
						.put("DBDatetime", Store.now());
				return BackendServer.Reply.json(Store.list(new JSONArray().put(o)));
			}
		});
		apis.put("ptxGetActUserList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				ThemeAct t = s.beads.theme(r.get("themeActID"));
				JSONArray rows = new JSONArray();
				if (t == null || t.deleted) {
					return BackendServer.Reply.json(Store.result(-1).put("data", rows));
				}
				if (t.participants.isEmpty()) {
					return BackendServer.Reply.json(Store.result(-99).put("data", rows));
				}
				List<Participant> list = new ArrayList<Participant>(t.participants.values());
				final boolean byCount = "2".equals(r.get("orderByType"));
				Collections.sort(list, new Comparator<Participant>() {
					@Override
					public int compare(Participant x, Participant y) {
						if (byCount) {
							return x.totalQty == y.totalQty ? 0 : x.totalQty > y.totalQty ? -1 : 1;
						}
						return y.activeDate.compareTo(x.activeDate);
					}
				});
				for (Participant p : list) {
					Account a = s.users.get(p.userId);
					rows.put(new JSONObject().put("norribexID", String.valueOf(p.userId)).put("nickName", nick(s, p.userId))
							.put("headImg", a == null ? "" : a.headImg).put("totalQty", p.totalQty)
							.put("activeDate", p.activeDate));
				}
				return BackendServer.Reply.json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});
		apis.put("ptxGetUserActCurrentStat.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				ThemeAct t = s.beads.theme(r.get("themeActID"));
				if (t == null || t.deleted) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				Participant p = t.participants.get(GroupApi.id(r.get("norribexID")));
				JSONObject o = new JSONObject().put("totalQtySelf", p == null ? 0 : p.totalQty)
						.put("totalQtyAll", t.totalQty());
				return BackendServer.Reply.json(Store.list(new JSONArray().put(o)));
			}
		});
		apis.put("ptxGetThemeQtyOrder.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String type = r.get("orderType").trim();
				// D today, M this month, T all time.
				String prefix = "D".equals(type) ? Store.today() : "M".equals(type) ? Store.today().substring(0, 7) : "";
				final Map<Long, Long> qty = new HashMap<Long, Long>();
				Map<Long, Set<Long>> users = new HashMap<Long, Set<Long>>();
				for (Commit c : s.beads.commits) {
					ThemeAct t = s.beads.themes.get(c.actId);
					if (t == null || t.deleted || !"Y".equals(t.isPublic) || !c.date.startsWith(prefix)) {
						continue;
					}
					Long old = qty.get(c.actId);
					qty.put(c.actId, (old == null ? 0 : old) + c.qty);
					Set<Long> u = users.get(c.actId);
					if (u == null) {
						u = new HashSet<Long>();
						users.put(c.actId, u);
					}
					u.add(c.userId);
				}
				List<Long> ids = new ArrayList<Long>(qty.keySet());
				Collections.sort(ids, new Comparator<Long>() {
					@Override
					public int compare(Long x, Long y) {
						return qty.get(y).compareTo(qty.get(x));
					}
				});
				JSONArray rows = new JSONArray();
				for (int i = 0; i < ids.size() && i < 50; i++) {
					long id = ids.get(i);
					rows.put(new JSONObject().put("userOrder", i + 1).put("themeActID", id)
							.put("userQty", users.get(id).size()).put("activeQty", qty.get(id))
							.put("themeActName", s.beads.themes.get(id).themeActName));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxGetThemeHelpQtyOrder.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				final Map<Long, Long> qty = new HashMap<Long, Long>();
				for (Commit c : s.beads.commits) {
					Long old = qty.get(c.userId);
					qty.put(c.userId, (old == null ? 0 : old) + c.qty);
				}
				List<Long> ids = new ArrayList<Long>(qty.keySet());
				Collections.sort(ids, new Comparator<Long>() {
					@Override
					public int compare(Long x, Long y) {
						return qty.get(y).compareTo(qty.get(x));
					}
				});
				JSONArray rows = new JSONArray();
				for (int i = 0; i < ids.size(); i++) {
					long id = ids.get(i);
					Account a = s.users.get(id);
					rows.put(new JSONObject().put("userOrder", i + 1).put("norribexID", id)
							.put("themeBeadsQty", qty.get(id)).put("nickName", nick(s, id))
							.put("headImg", a == null ? "" : a.headImg));
				}
				return BackendServer.Reply.json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});

		// ---------------------------------------------------------------- smart beads
		apis.put("ptxGetBeadsDeviceDesc.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String url = s.seed.optString("beadsDeviceDesc", "");
				if (url.length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				return BackendServer.Reply.json(Store.result(0).put("beadsDeivceDescUrl", url));
			}
		});
		apis.put("ptxGetBeadsDeviceMacByNO.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Device d = s.beads.device(r.get("deviceNO"));
				if (d == null) {
					return BackendServer.Reply.json(Store.result(-99));
				}
				return BackendServer.Reply.json(Store.result(0).put("deviceMAC", d.deviceMAC).put("commitQty", d.commitQty));
			}
		});
		apis.put("ptxBingingBeadsDevice.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				Device d = s.beads.device(r.get("deviceNO"));
				if (d == null) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				// The user's earlier device and the device's earlier user let go of each other.
				Device old = s.beads.device(a.deviceNO);
				if (old != null && old != d) {
					old.owner = 0;
				}
				Account before = s.users.get(d.owner);
				if (before != null && before != a) {
					before.deviceNO = "";
					before.deviceMAC = "";
				}
				d.owner = a.id;
				a.deviceNO = d.deviceNO;
				a.deviceMAC = d.deviceMAC;
				return BackendServer.Reply.json(Store.result(0).put("deviceMAC", d.deviceMAC));
			}
		});
		apis.put("ptxAddUserBeadsDeviceTask.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				Device d = s.beads.device(r.get("deviceNO"));
				if (d == null || d.owner != a.id || !d.deviceNO.equals(a.deviceNO)) {
					return BackendServer.Reply.json(Store.result(-4));
				}
				String act = r.get("themeActID").trim();
				ThemeAct t = null;
				if (act.length() > 0 && !"0".equals(act)) {
					t = s.beads.theme(act);
					if (takesCounts(t) != 0) {
						return BackendServer.Reply.json(Store.result(takesCounts(t)));
					}
				}
				// taskQty: the device's running total; below the last one the device was switched off and restarts.
				long total = Math.max(0, r.getLong("taskQty", 0));
				long delta = Math.max(0, total - d.commitQty);
				PracticeApi.Record rec = record(s, a, r, r.getLong("userTaskID", 0));
				PracticeApi.Award aw = credit(s, a, rec, delta);
				if (t != null) {
					s.beads.commit(t, a.id, delta);
				}
				// Set last, so one who sees the new total also sees the count credited.
				d.commitQty = total;
				return BackendServer.Reply.json(counted(t, rec, aw));
			}
		});

		// ---------------------------------------------------------------- control parameters
		apis.put("ptxSetupCtrlParameter.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				String cp = r.get("ctrlParameter").trim();
				if (!cp.matches("[YN]{10}")) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				a.ctrlParameter = cp;
				return BackendServer.Reply.json(Store.result(0));
			}
		});
	}
}
