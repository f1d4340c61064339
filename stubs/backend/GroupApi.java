package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see {@link BackendServer}): communities (groups) with their members,
 * roles, join applications, control codes, level notices and documents, and the follow relations between users
 * (friends, new followers) with the blacklist lists.
 */
public class GroupApi {
	/** Roles as the app reads roleType. */
	public static final int OWNER = 1;
	public static final int ADMIN = 2;
	public static final int MEMBER = 9;

	/** One member of a group. */
	public static class Member {
		public long userId;
		/** 1 owner, 2 admin, 9 member. */
		public int roleType = MEMBER;
		public boolean consultant;
		/** 3 mute flags (chat, posts, comments), receive group push, red-dot hint. */
		public String ctrlCode = "YYYYY";
		public String joinDate = Store.now();
		/** Last visit (ptxUserAccessGroupRecord.do), "" before the first. */
		public String lastDate = "";
	}

	/** A pending request to join (ptxGroupMemberManage.do type 1). */
	public static class Application {
		public long userId;
		public String remarks = "";
		public String createDate = Store.now();
	}

	/** A file or link of a group's library (资料室). */
	public static class Document {
		public long id;
		public long groupId;
		public long creator;
		public String name = "";
		public String url = "";
		/** 1 uploaded file, 2 link. */
		public int sourceType = 1;
		public long fileSize;
		public int downloadQty;
		public String createDate = Store.now();
	}

	/** A level-up or level-down notice for the owner (ptxGroupUpgradeMsg.do). */
	public static class Notice {
		public long id;
		public String remarks = "";
		/** 0 up, 1 down. */
		public int upType;
		public boolean read;
	}

	/** One community. */
	public static class Group {
		public long id;
		public String groupName = "";
		public String groupIntro = "";
		/** Comma-separated intro image URLs (groupAtt of the create/edit calls). */
		public String groupIntroAtt = "";
		public String groupLabel = "";
		public String groupImgUrl = "";
		public String coverUrl = "";
		/** "1" visitors allowed, "2" not. */
		public String isPublic = "1";
		public String accessPwd = "";
		/** Chars 1-3: chat room, posts, comments open to everybody; 4-5 kept as sent. */
		public String ctrlCode = "YYYYY";
		/** Char 1: auto-remove inactive members. */
		public String secCtrlCode = "NYYYY";
		public String createDate = Store.now();
		/** The level last announced (notices are made when the computed level changes). */
		public int level = 1;
		/** Members by user id, in joining order. */
		public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
		public final Map<Long, Application> applications = new LinkedHashMap<Long, Application>();
		public final List<Document> documents = new ArrayList<Document>();
		public final List<Notice> notices = new ArrayList<Notice>();
		/** Join messages (groupMsgID → the new member) that members may welcome. */
		public final Map<Long, Long> joinMessages = new LinkedHashMap<Long, Long>();
		final Set<String> welcomed = new HashSet<String>();
		/** Who visited on accessDay. */
		public String accessDay = "";
		public final Set<Long> accessToday = new HashSet<Long>();

		/** The owner's id, 0 if none. */
		public long owner() {
			for (Member m : members.values()) {
				if (m.roleType == OWNER) {
					return m.userId;
				}
			}
			return 0;
		}

		/** Who visited today (the set starts again on a new day). */
		Set<Long> visitors() {
			if (!Store.today().equals(accessDay)) {
				accessDay = Store.today();
				accessToday.clear();
			}
			return accessToday;
		}

		/** The member's role, 0 for non-members. */
		public int roleOf(long userId) {
			Member m = members.get(userId);
			return m == null ? 0 : m.roleType;
		}
	}

	/** A follow: when it was made and whether the followed user has seen it (new followers). */
	static class Follow {
		String date = Store.now();
		boolean seen;
	}

	/** This area's state: groups, deleted document ids and the follow relations. */
	public static class State {
		private final Store store;
		/** Live groups by id (dissolved groups are removed). */
		public final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
		final Set<Long> deletedDocuments = new HashSet<Long>();
		/** follows.get(a) = the users a follows, in following order. */
		private final Map<Long, LinkedHashMap<Long, Follow>> follows = new LinkedHashMap<Long, LinkedHashMap<Long, Follow>>();
		/** "a>b" pairs that ever earned the follow merit (ifIntegralFlag Y only the first time). */
		private final Set<String> followMerit = new HashSet<String>();
		/** Groups a user may own, join, and users one may follow. */
		public int maxOwnGroups = 1;
		public int maxJoinGroups = 10;
		public int maxFollows = 500;

		State(Store s) {
			store = s;
		}

		/** The live group with this id, or null. */
		public Group group(String id) {
			try {
				return groups.get(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}

		/** The groups the user is a member of (any role), in creation order. */
		public List<Group> groupsOf(long userId) {
			List<Group> out = new ArrayList<Group>();
			for (Group g : groups.values()) {
				if (g.members.containsKey(userId)) {
					out.add(g);
				}
			}
			return out;
		}

		/** The document with this id in a live group, or null. */
		Document document(long docId) {
			for (Group g : groups.values()) {
				for (Document d : g.documents) {
					if (d.id == docId) {
						return d;
					}
				}
			}
			return null;
		}

		/** The groups the user owns. */
		public int ownedCount(long userId) {
			int n = 0;
			for (Group g : groups.values()) {
				if (g.owner() == userId) {
					n++;
				}
			}
			return n;
		}

		/** Creates a group owned by the user (what ptxAddGroup.do stores after its checks). */
		public Group addGroup(long ownerId, String groupName) {
			Group g = new Group();
			g.id = store.newId();
			g.groupName = groupName;
			Member m = new Member();
			m.userId = ownerId;
			m.roleType = OWNER;
			g.members.put(ownerId, m);
			groups.put(g.id, g);
			return g;
		}

		/** Adds the user as an ordinary member (an admitted or approved application) and posts the join message. */
		public Member addMember(Group g, long userId) {
			Member m = g.members.get(userId);
			if (m == null) {
				m = new Member();
				m.userId = userId;
				g.members.put(userId, m);
				g.joinMessages.put(store.newId(), userId);
			}
			g.applications.remove(userId);
			return m;
		}

		/** The group's practice value: what its members have earned. */
		public int totalIntegral(Group g) {
			int sum = 0;
			for (Long id : g.members.keySet()) {
				Account a = store.users.get(id);
				if (a != null) {
					sum += a.totalIntegral;
				}
			}
			return sum;
		}

		/** The seed row (groupLevels) of the group's level as its practice value gives it now. */
		JSONObject levelRow(Group g) {
			JSONArray levels = store.seed.optJSONArray("groupLevels");
			JSONObject row = new JSONObject();
			if (levels == null) {
				return row;
			}
			int integral = totalIntegral(g);
			for (int i = 0; i < levels.length(); i++) {
				JSONObject l = levels.optJSONObject(i);
				if (l != null && (i == 0 || l.optInt("beginIntegral") <= integral)) {
					row = l;
				}
			}
			return row;
		}

		/** Brings the group's level up to date, leaving a notice for the owner when it changed. */
		public int groupLevel(Group g) {
			int level = levelRow(g).optInt("groupLevel", 1);
			if (level != g.level) {
				Notice n = new Notice();
				n.id = store.newId();
				n.upType = level > g.level ? 0 : 1;
				n.remarks = "社区由Lv" + g.level + (n.upType == 0 ? "升级" : "降级") + "为Lv" + level + "，成员上限"
						+ levelRow(g).optInt("maxMemberQty") + "人";
				g.notices.add(n);
				g.level = level;
			}
			return level;
		}

		int maxMembers(Group g) {
			return levelRow(g).optInt("maxMemberQty", 50);
		}

		/** Whether a follows b. */
		public boolean follows(long a, long b) {
			LinkedHashMap<Long, Follow> f = follows.get(a);
			return f != null && f.containsKey(b);
		}

		/** Makes a follow b (as usrAddUserRelation.do does after its checks) and tells b; false if already. */
		public boolean follow(long a, long b) {
			LinkedHashMap<Long, Follow> f = follows.get(a);
			if (f == null) {
				f = new LinkedHashMap<Long, Follow>();
				follows.put(a, f);
			}
			if (f.containsKey(b)) {
				return false;
			}
			f.put(b, new Follow());
			store.messages.addNotice(b, 1);
			return true;
		}

		/** Ends a following b; false if a didn't follow b. */
		public boolean unfollow(long a, long b) {
			LinkedHashMap<Long, Follow> f = follows.get(a);
			return f != null && f.remove(b) != null;
		}

		/** My relation to the other user: "N" none, "1" I follow, "2" both follow. */
		public String isRelation(long me, long other) {
			if (!follows(me, other)) {
				return "N";
			}
			return follows(other, me) ? "2" : "1";
		}

		/** The other user's relation to me: "N" none, "1" they follow me, "2" both follow. */
		public String isRelationed(long me, long other) {
			if (!follows(other, me)) {
				return "N";
			}
			return follows(me, other) ? "2" : "1";
		}

		/** The users this user follows, in following order. */
		public List<Long> following(long userId) {
			LinkedHashMap<Long, Follow> f = follows.get(userId);
			return f == null ? new ArrayList<Long>() : new ArrayList<Long>(f.keySet());
		}

		/** The users following this user. */
		public List<Long> followers(long userId) {
			List<Long> out = new ArrayList<Long>();
			for (Map.Entry<Long, LinkedHashMap<Long, Follow>> e : follows.entrySet()) {
				if (e.getValue().containsKey(userId)) {
					out.add(e.getKey());
				}
			}
			return out;
		}

		public int followingCount(long userId) {
			return following(userId).size();
		}

		public int followerCount(long userId) {
			return followers(userId).size();
		}

		/** Followers the user hasn't seen yet (ptxQueryNewRelationSelf.do). */
		public List<Long> newFollowers(long userId) {
			List<Long> out = new ArrayList<Long>();
			for (Map.Entry<Long, LinkedHashMap<Long, Follow>> e : follows.entrySet()) {
				Follow f = e.getValue().get(userId);
				if (f != null && !f.seen) {
					out.add(e.getKey());
				}
			}
			return out;
		}

		/** Marks the new followers seen (ptxUptGoodTaskInfoReaded.do relationType 1). */
		public void markFollowersRead(long userId) {
			for (LinkedHashMap<Long, Follow> f : follows.values()) {
				Follow one = f.get(userId);
				if (one != null) {
					one.seen = true;
				}
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The account a call's id key names if its userLoginID matches that account's session, else null. */
	static Account sessionOf(Store s, BackendServer.Request r, String idKey) {
		Account a = s.user(r.get(idKey));
		if (a == null || a.userLoginID == null) {
			return null;
		}
		return a.userLoginID.equals(r.get("userLoginID")) ? a : null;
	}

	static long id(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int userLevel(Store s, Account a) {
		return s.members.level(a);
	}

	static String levelAndDesignation(Store s, Account a) {
		return s.members.levelAndDesignation(a);
	}

	/** Age in years from the birthday's year ("yyyy…"), 0 if unknown. */
	static int age(Account a) {
		if (a.birthday == null || a.birthday.length() < 4) {
			return 0;
		}
		try {
			int year = Integer.parseInt(a.birthday.substring(0, 4));
			int age = Calendar.getInstance().get(Calendar.YEAR) - year;
			return age < 0 || age > 150 ? 0 : age;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The lamps the user has lit (TempleApi keeps the lamps). */
	static int lampQty(Store s, Account a) {
		return s.temples.lampQty(a.id);
	}

	/** "Y" when the viewer has reported this object (ArticleApi keeps the reports): 2 user, 3 group. */
	static String malicious(Store s, long viewer, int objectType, long objectId) {
		return s.articles.reported(objectType, String.valueOf(objectId), viewer) ? "Y" : "N";
	}

	static String nick(Account a) {
		return a.nickName == null ? "" : a.nickName;
	}

	/** GroupItem; maxKey is "maxMemberQty" or "maxmemberQty". */
	static JSONObject groupItem(State st, Group g, long viewer, String maxKey) throws JSONException {
		st.groupLevel(g);
		Member m = g.members.get(viewer);
		JSONObject o = new JSONObject();
		o.put("groupID", String.valueOf(g.id));
		o.put("groupName", g.groupName);
		o.put("groupIntro", g.groupIntro);
		o.put("groupLabel", g.groupLabel);
		o.put("groupImgUrl", g.groupImgUrl);
		o.put("totalIntegral", st.totalIntegral(g));
		o.put("groupLevel", String.valueOf(g.level));
		o.put(maxKey, st.maxMembers(g));
		o.put("memberQty", g.members.size());
		o.put("roleType", m == null ? "" : String.valueOf(m.roleType));
		o.put("isConsultant", m != null && m.consultant ? "Y" : "N");
		return o;
	}

	/** A page of GroupItems, newest first: the groups the value names (by id, else in name or label), all if null. */
	static JSONObject newestGroups(State st, BackendServer.Request r, String value, boolean byId, String maxKey)
			throws JSONException {
		long viewer = id(r.get("norribexID"));
		JSONArray rows = new JSONArray();
		List<Group> all = new ArrayList<Group>(st.groups.values());
		Collections.reverse(all);
		for (Group g : all) {
			boolean hit = value == null || (byId ? String.valueOf(g.id).equals(value)
					: g.groupName.contains(value) || g.groupLabel.contains(value));
			if (hit) {
				rows.put(groupItem(st, g, viewer, maxKey));
			}
		}
		return Store.list(Store.page(rows, r.getInt("pageIndex", 1)));
	}

	/** GroupMember row without the per-call extras. */
	static JSONObject memberRow(Store s, Member m, Account a, long viewer) throws JSONException {
		State st = s.groups;
		JSONObject o = new JSONObject();
		o.put("norribexID", String.valueOf(a.id));
		o.put("nickName", nick(a));
		o.put("headImg", a.headImg);
		o.put("roleType", m.roleType);
		o.put("integralTotal", a.totalIntegral);
		o.put("isConsultant", m.consultant ? "Y" : "N");
		o.put("userLevel", userLevel(s, a));
		o.put("isRelation", st.isRelation(viewer, a.id));
		o.put("isRelationed", st.isRelationed(viewer, a.id));
		o.put("meritFlag", a.meritFlag);
		o.put("lampMeritFlag", a.lampMeritFlag);
		o.put("goodWorkMeritFlag", a.goodWorkMeritFlag);
		return o;
	}

	/** Members ordered owner, admins, consultants, the rest (joining order within each). */
	static List<Member> ordered(Group g) {
		List<Member> list = new ArrayList<Member>(g.members.values());
		Collections.sort(list, new Comparator<Member>() {
			@Override
			public int compare(Member x, Member y) {
				return rank(x) - rank(y);
			}

			private int rank(Member m) {
				return m.roleType == OWNER ? 0 : m.roleType == ADMIN ? 1 : m.consultant ? 2 : 3;
			}
		});
		return list;
	}

	/** Friend-list row: id under idKey; userLevel/sex as text or numbers as the caller reads them. */
	static JSONObject relationRow(Store s, Account a, String idKey, String relationType, boolean textNumbers)
			throws JSONException {
		JSONObject o = new JSONObject();
		o.put(idKey, String.valueOf(a.id));
		o.put("relationType", relationType);
		o.put("nickName", nick(a));
		o.put("headImg", a.headImg);
		o.put("nowAddr", a.nowAddr);
		if (textNumbers) {
			o.put("userLevel", String.valueOf(userLevel(s, a)));
			o.put("sex", String.valueOf(a.sex));
		} else {
			o.put("userLevel", userLevel(s, a));
			o.put("sex", a.sex);
		}
		o.put("birthday", age(a));
		o.put("integralTotal", a.totalIntegral);
		return o;
	}

	/** A page of friend-list rows (the id under idKey) of these users, with my relation to each. */
	static JSONObject relationPage(Store s, BackendServer.Request r, long me, List<Long> others, String idKey)
			throws JSONException {
		JSONArray rows = new JSONArray();
		for (Long other : others) {
			Account a = s.users.get(other);
			if (a != null) {
				rows.put(relationRow(s, a, idKey, relationType(s.groups, me, other), true));
			}
		}
		return Store.list(Store.page(rows, r.getInt("pageIndex", 1)));
	}

	/** My relation to the other user as friend lists give it: "0" none, "1" following, "2" mutual. */
	static String relationType(State st, long me, long other) {
		String r = st.isRelation(me, other);
		return "N".equals(r) ? "0" : r;
	}

	static boolean yn(String code, int index) {
		return code != null && code.length() > index && code.charAt(index) == 'Y';
	}

	/** The fields the create and edit calls both set (isPublic and secCtrlCode only when sent). */
	static void fields(Group g, BackendServer.Request r) {
		g.groupIntro = r.get("groupIntro");
		g.groupLabel = r.get("groupLabel");
		g.groupImgUrl = r.get("groupImgUrl");
		g.coverUrl = r.get("coverUrl");
		if (r.get("isPublic").length() > 0) {
			g.isPublic = r.get("isPublic");
		}
		if (r.get("secCtrlCode").length() > 0) {
			g.secCtrlCode = r.get("secCtrlCode");
		}
	}

	/** The stored member code with the first 3 (mute) chars kept and the rest from the request. */
	static String selfCode(String stored, String sent) {
		StringBuilder sb = new StringBuilder(stored.length() >= 3 ? stored.substring(0, 3) : "YYY");
		sb.append(sent.length() > 3 ? sent.substring(3) : (stored.length() > 3 ? stored.substring(3) : "YY"));
		while (sb.length() < 5) {
			sb.append('Y');
		}
		return sb.toString();
	}

	static void register(Map<String, BackendServer.Api> apis) {
		// ---------------------------------------------------------------- groups
		apis.put("ptxAddGroup.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				State st = s.groups;
				String name = r.get("groupName").trim();
				if (name.length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (st.ownedCount(a.id) >= st.maxOwnGroups) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				if (st.groupsOf(a.id).size() >= st.maxJoinGroups) {
					return BackendServer.Reply.json(Store.result(-3));
				}
				for (Group g : st.groups.values()) {
					if (g.groupName.equals(name)) {
						return BackendServer.Reply.json(Store.result(-4));
					}
				}
				Group g = st.addGroup(a.id, name);
				g.groupIntroAtt = r.get("groupAtt");
				fields(g, r);
				g.level = st.levelRow(g).optInt("groupLevel", 1);
				return BackendServer.Reply.json(Store.result(g.id));
			}
		});
		apis.put("ptxUptGroup.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				State st = s.groups;
				Group g = st.group(r.get("groupID"));
				String name = r.get("groupName").trim();
				if (g == null || name.length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				int role = g.roleOf(a.id);
				if (role != OWNER && role != ADMIN) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				for (Group other : st.groups.values()) {
					if (other != g && other.groupName.equals(name)) {
						return BackendServer.Reply.json(Store.result(-4));
					}
				}
				g.groupName = name;
				if ("Y".equals(r.get("uptGroupAttFlag"))) {
					g.groupIntroAtt = r.get("groupAtt");
				}
				if (r.get("ctrlCode").length() > 0) {
					g.ctrlCode = r.get("ctrlCode");
				}
				fields(g, r);
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("msgGetRemainGroupQty.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				int remain = Math.max(0, s.groups.maxOwnGroups - s.groups.ownedCount(a.id));
				return BackendServer.Reply.json(Store.result(0).put("remainQty", remain));
			}
		});
		apis.put("ptxGetGroupBackgroundList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				JSONArray seed = s.seed.optJSONArray("groupBackgrounds");
				JSONArray rows = new JSONArray();
				for (int i = 0; seed != null && i < seed.length(); i++) {
					JSONObject b = seed.getJSONObject(i);
					rows.put(new JSONObject().put("smallPic", b.optString("smallPic"))
							.put("groupBackName", b.optString("groupBackName")));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxQueryGroupInfoByGroupID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State st = s.groups;
				Group g = st.group(r.get("groupID"));
				if (g == null) {
					return BackendServer.Reply.json(Store.result(-99));
				}
				long viewer = id(r.get("norribexID"));
				st.groupLevel(g);
				Member m = g.members.get(viewer);
				JSONObject o = Store.result(0);
				o.put("groupName", g.groupName);
				o.put("groupIntro", g.groupIntro);
				o.put("groupIntroAtt", g.groupIntroAtt);
				o.put("groupImgUrl", g.groupImgUrl);
				o.put("coverUrl", g.coverUrl);
				o.put("isPublic", g.isPublic);
				o.put("accessPwd", g.accessPwd);
				o.put("ctrlCode", g.ctrlCode);
				o.put("groupLabel", g.groupLabel);
				o.put("totalIntegral", st.totalIntegral(g));
				o.put("groupLevel", String.valueOf(g.level));
				o.put("userCtrlCode", m == null ? "" : m.ctrlCode);
				o.put("maxMemberQty", st.maxMembers(g));
				o.put("memberQty", g.members.size());
				o.put("isConsultant", m != null && m.consultant ? "Y" : "N");
				o.put("roleType", m == null ? 0 : m.roleType);
				o.put("accessQty", g.visitors().size());
				o.put("isMalicious", malicious(s, viewer, 3, g.id));
				o.put("secCtrlCode", g.secCtrlCode);
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("ptxQueryGroupByKeyword.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String value = r.get("conditionValue").trim();
				boolean byId = "1".equals(r.get("conditionType"));
				return BackendServer.Reply.json(newestGroups(s.groups, r, value, byId, "maxmemberQty"));
			}
		});
		apis.put("ptxGetNewGroupList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(newestGroups(s.groups, r, null, false, "maxMemberQty"));
			}
		});
		apis.put("ptxGetMyGroupList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State st = s.groups;
				long viewer = id(r.get("norribexID"));
				JSONArray rows = new JSONArray();
				for (Group g : st.groupsOf(viewer)) {
					rows.put(groupItem(st, g, viewer, "maxMemberQty"));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxGetArticleSynchGroup.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				JSONArray rows = new JSONArray();
				for (Group g : s.groups.groupsOf(a.id)) {
					Member m = g.members.get(a.id);
					boolean manager = m.roleType == OWNER || m.roleType == ADMIN;
					// Posts closed for everybody (group code char 2) or for this member: only managers may post.
					if (manager || (yn(g.ctrlCode, 1) && yn(m.ctrlCode, 1))) {
						rows.put(new JSONObject().put("groupID", String.valueOf(g.id)).put("groupName", g.groupName));
					}
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxJudgeProprieter.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				return BackendServer.Reply.json(Store.result(0).put("isExists", s.groups.ownedCount(a.id) > 0 ? "Y" : "N"));
			}
		});
		apis.put("ptxGroupUpgradeMsg.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State st = s.groups;
				Group g = st.group(r.get("groupID"));
				JSONArray rows = new JSONArray();
				if (g == null) {
					return BackendServer.Reply.json(Store.result(-1).put("data", rows));
				}
				st.groupLevel(g);
				if (g.owner() == id(r.get("norribexID"))) {
					// Each notice is handed to the owner once.
					for (Notice n : g.notices) {
						if (!n.read) {
							rows.put(new JSONObject().put("groupMsgID", String.valueOf(n.id)).put("remarks", n.remarks)
									.put("upType", n.upType));
							n.read = true;
						}
					}
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxTransferGroup.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = sessionOf(s, r, "oldProprieter");
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				State st = s.groups;
				Group g = st.group(r.get("groupID"));
				Account to = s.user(r.get("newProprieter"));
				if (g == null || to == null || to.id == a.id) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (g.owner() != a.id) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				if (!s.members.mobileVerified(a.mobile)) {
					// The app checks an SMS code (smsUsage 4) first.
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (st.ownedCount(to.id) > 0) {
					return BackendServer.Reply.json(Store.result(-3));
				}
				Member m = g.members.get(to.id);
				if (m == null || (m.roleType != ADMIN && !m.consultant)) {
					return BackendServer.Reply.json(Store.result(-4));
				}
				m.roleType = OWNER;
				g.members.get(a.id).roleType = MEMBER;
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxDissolutitonGroup.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				Group g = s.groups.group(r.get("groupID"));
				if (g == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (g.owner() != a.id) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				if (!s.members.mobileVerified(a.mobile)) {
					// The app checks an SMS code (smsUsage 5) first.
					return BackendServer.Reply.json(Store.result(-1));
				}
				s.groups.groups.remove(g.id);
				return BackendServer.Reply.json(Store.result(0));
			}
		});

		// ---------------------------------------------------------------- members
		apis.put("ptxGroupMemberManage.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				int type;
				try {
					type = Integer.parseInt(r.get("msgType").trim(), 16);
				} catch (NumberFormatException e) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				boolean self = type == 1 || type == 4;
				Account actor = self ? sessionOf(s, r, "norribexID") : sessionOf(s, r, "optor");
				if (actor == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				State st = s.groups;
				Group g = st.group(r.get("groupID"));
				Account target = s.user(r.get("norribexID"));
				if (g == null || target == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				JSONObject lr = st.levelRow(g);
				Member m = g.members.get(target.id);
				int actorRole = g.roleOf(actor.id);
				boolean manager = actorRole == OWNER || actorRole == ADMIN;
				int code = 0;
				switch (type) {
				case 1: // apply: admitted while the group has room, else waits; managers approve (2) or refuse (3)
					if (m != null || g.applications.containsKey(target.id)) {
						code = -2;
					} else if (st.groupsOf(target.id).size() >= st.maxJoinGroups) {
						code = -14;
					} else if (g.members.size() < st.maxMembers(g)) {
						st.addMember(g, target.id);
					} else {
						Application ap = new Application();
						ap.userId = target.id;
						ap.remarks = r.get("remarks");
						g.applications.put(target.id, ap);
					}
					break;
				case 2: // approve an application
				case 3: // refuse it
					if (!manager) {
						code = -4;
					} else if (!g.applications.containsKey(target.id)) {
						code = m != null ? -2 : -1;
					} else if (type == 3) {
						g.applications.remove(target.id);
					} else if (g.members.size() >= st.maxMembers(g)) {
						code = -10;
					} else if (st.groupsOf(target.id).size() >= st.maxJoinGroups) {
						code = -14;
					} else {
						st.addMember(g, target.id);
					}
					break;
				case 4: // quit
					if (m == null) {
						code = -2;
					} else if (m.roleType == OWNER) {
						code = -4;
					} else {
						g.members.remove(target.id);
					}
					break;
				case 5: // remove a member
					if (!manager || (m != null && m.roleType == OWNER)) {
						code = -4;
					} else if (m == null) {
						code = -1;
					} else if (m.roleType == ADMIN) {
						code = -13;
					} else {
						g.members.remove(target.id);
					}
					break;
				case 6: // make admin
				case 7: // revoke admin
					if (actorRole != OWNER) {
						code = -4;
					} else if (m == null || m.roleType == OWNER) {
						code = -1;
					} else if (type == 6 && m.roleType == ADMIN) {
						code = -5;
					} else if (type == 7 && m.roleType != ADMIN) {
						code = -6;
					} else if (type == 6 && count(g, true) >= lr.optInt("maxManagerQty", 3)) {
						code = -11;
					} else {
						m.roleType = type == 6 ? ADMIN : MEMBER;
					}
					break;
				case 8: // make consultant
				case 9: // revoke consultant
					if (!manager) {
						code = -4;
					} else if (m == null) {
						code = -1;
					} else if (type == 8 && m.consultant) {
						code = -7;
					} else if (type == 9 && !m.consultant) {
						code = -8;
					} else if (type == 8 && count(g, false) >= lr.optInt("maxConsultantQty", 3)) {
						code = -12;
					} else {
						m.consultant = type == 8;
					}
					break;
				default:
					code = -1;
				}
				return BackendServer.Reply.json(Store.result(code));
			}

			/** Admins (true) or consultants (false) of the group. */
			private int count(Group g, boolean admins) {
				int n = 0;
				for (Member one : g.members.values()) {
					if (admins ? one.roleType == ADMIN : one.consultant) {
						n++;
					}
				}
				return n;
			}
		});
		apis.put("ptxQueryManagerByGroupID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Group g = s.groups.group(r.get("groupID"));
				JSONArray rows = new JSONArray();
				if (g == null) {
					return BackendServer.Reply.json(Store.list(rows));
				}
				long viewer = id(r.get("loginNorribexID"));
				boolean managersOnly = "2".equals(r.get("dataType"));
				for (Member m : ordered(g)) {
					Account a = s.users.get(m.userId);
					if (a == null || (managersOnly && m.roleType != OWNER && m.roleType != ADMIN)) {
						continue;
					}
					rows.put(memberRow(s, m, a, viewer).put("lampQty", lampQty(s, a)));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxQueryNotAccessGrpMember.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Group g = s.groups.group(r.get("groupID"));
				JSONArray rows = new JSONArray();
				if (g == null) {
					return BackendServer.Reply.json(Store.list(rows));
				}
				long viewer = id(r.get("loginNorribexID"));
				String today = Store.today();
				for (Member m : ordered(g)) {
					Account a = s.users.get(m.userId);
					if (a == null || m.lastDate.startsWith(today)) {
						continue;
					}
					rows.put(memberRow(s, m, a, viewer).put("lastDate", m.lastDate.length() > 0 ? m.lastDate : m.joinDate));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxQueryGroupMemberInfoByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Group g = s.groups.group(r.get("groupID"));
				if (g == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				long viewer = id(r.get("norribexID"));
				String terms = r.get("termsValue").trim();
				JSONArray rows = new JSONArray();
				for (Member m : ordered(g)) {
					Account a = s.users.get(m.userId);
					if (a == null || terms.length() == 0
							|| !(String.valueOf(a.id).equals(terms) || nick(a).contains(terms))) {
						continue;
					}
					rows.put(memberRow(s, m, a, viewer).put("levelAndDesignation", levelAndDesignation(s, a)));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxQueryGroupMemberInfo.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Group g = s.groups.group(r.get("groupID"));
				Account a = s.user(r.get("norribexID"));
				Member m = g == null || a == null ? null : g.members.get(a.id);
				if (m == null) {
					// Not a member: the result alone (the app then opens the personal page).
					return BackendServer.Reply.json(Store.result(0));
				}
				long viewer = id(r.get("loginNorribexID"));
				JSONObject o = Store.result(0);
				o.put("nickName", nick(a));
				o.put("headImg", a.headImg);
				o.put("sex", a.sex);
				o.put("birthday", String.valueOf(age(a)));
				o.put("nowAddr", a.nowAddr);
				o.put("roleType", m.roleType);
				o.put("integralTotal", a.totalIntegral);
				o.put("isConsultant", m.consultant ? "Y" : "N");
				o.put("ctrlCode", m.ctrlCode);
				o.put("levelAndDesignation", levelAndDesignation(s, a));
				o.put("isRelation", s.groups.isRelation(viewer, a.id));
				o.put("isRelationed", s.groups.isRelationed(viewer, a.id));
				o.put("meritFlag", a.meritFlag);
				o.put("lampMeritFlag", a.lampMeritFlag);
				o.put("goodWorkMeritFlag", a.goodWorkMeritFlag);
				o.put("isMalicious", malicious(s, viewer, 2, a.id));
				return BackendServer.Reply.json(o);
			}
		});
		apis.put("ptxSetupUserCtrlCodeByManager.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account actor = sessionOf(s, r, "optor");
				if (actor == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				Group g = s.groups.group(r.get("groupID"));
				Account a = s.user(r.get("norribexID"));
				Member m = g == null || a == null ? null : g.members.get(a.id);
				String code = r.get("ctrlCode").trim();
				if (m == null || code.length() < 3) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				int role = g.roleOf(actor.id);
				// Managers mute ordinary members; only the owner mutes an admin; nobody mutes the owner.
				if ((role != OWNER && role != ADMIN) || m.roleType == OWNER || (m.roleType == ADMIN && role != OWNER)) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				m.ctrlCode = code.substring(0, 3) + (m.ctrlCode.length() > 3 ? m.ctrlCode.substring(3) : "YY");
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		BackendServer.Api selfCode = new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				Group g = s.groups.group(r.get("groupID"));
				if (g == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				Member m = g.members.get(a.id);
				if (m == null) {
					return BackendServer.Reply.json(Store.result("ptxSetGroupBoardroomCtrlCode.do".equals(r.method) ? -2 : -1));
				}
				// A member sets the push and red-dot chars; the mute chars stay as the managers set them.
				m.ctrlCode = selfCode(m.ctrlCode, r.get("ctrlCode").trim());
				return BackendServer.Reply.json(Store.result(0));
			}
		};
		apis.put("ptxSetupUserCtrlCodeBySelf.do", selfCode);
		apis.put("ptxSetGroupBoardroomCtrlCode.do", selfCode);
		apis.put("ptxGetGroupMemberCtrlCode.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Group g = s.groups.group(r.get("groupID"));
				if (g == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				Member m = g.members.get(id(r.get("norribexID")));
				if (m == null) {
					return BackendServer.Reply.json(Store.result(-99));
				}
				// Muted for everybody (group code) or for this member.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 3; i++) {
					sb.append(yn(g.ctrlCode, i) && yn(m.ctrlCode, i) ? 'Y' : 'N');
				}
				sb.append(m.ctrlCode.length() > 3 ? m.ctrlCode.substring(3) : "YY");
				return BackendServer.Reply.json(Store.result(0).put("ctrlCode", sb.toString()));
			}
		});
		apis.put("ptxUserAccessGroupRecord.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Group g = s.groups.group(r.get("groupID"));
				Account a = s.user(r.get("norribexID"));
				if (g == null || a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				g.visitors().add(a.id);
				Member m = g.members.get(a.id);
				if (m != null) {
					m.lastDate = Store.now();
				}
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxWelcomeRecord.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				long msg = id(r.get("groupMsgID"));
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				for (Group g : s.groups.groups.values()) {
					if (g.joinMessages.containsKey(msg)) {
						if (!g.welcomed.add(msg + ">" + a.id)) {
							return BackendServer.Reply.json(Store.result(-2));
						}
						return BackendServer.Reply.json(Store.result(0));
					}
				}
				return BackendServer.Reply.json(Store.result(-1));
			}
		});

		// ---------------------------------------------------------------- documents
		apis.put("ptxGetGroupDocumentSpace.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Group g = s.groups.group(r.get("groupID"));
				if (g == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				JSONObject lr = s.groups.levelRow(g);
				return BackendServer.Reply.json(Store.result(0).put("maxSpaceSize", lr.optLong("maxSpaceSize"))
						.put("fileSpaceSize", used(g)).put("fileMaxSize", lr.optInt("fileMaxSize")));
			}
		});
		apis.put("ptxGetGroupDocumentList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Group g = s.groups.group(r.get("groupID"));
				if (g == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				int type = r.getInt("dataType", 0);
				JSONArray rows = new JSONArray();
				for (int i = g.documents.size() - 1; i >= 0; i--) {
					Document d = g.documents.get(i);
					if (type != 0 && d.sourceType != type) {
						continue;
					}
					Account c = s.users.get(d.creator);
					JSONObject o = new JSONObject();
					o.put("groupAttID", String.valueOf(d.id));
					o.put("attName", d.name);
					o.put("attUrl", d.url);
					o.put("createDate", d.createDate);
					o.put("creator", String.valueOf(d.creator));
					o.put("nickName", c == null ? "" : nick(c));
					o.put("sourceType", d.sourceType);
					o.put("fileSize", d.fileSize);
					o.put("downloadQty", d.downloadQty);
					rows.put(o);
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxAddGroupDocument.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				Group g = s.groups.group(r.get("groupID"));
				if (g == null || r.get("docURL").length() == 0) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (!g.members.containsKey(a.id)) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				Document d = new Document();
				d.id = s.newId();
				d.groupId = g.id;
				d.creator = a.id;
				d.name = r.get("docName");
				d.url = r.get("docURL");
				d.sourceType = "2".equals(r.get("sourceType")) ? 2 : 1;
				d.fileSize = d.sourceType == 2 ? 0 : Math.max(0, r.getLong("fileSize", 0));
				JSONObject lr = s.groups.levelRow(g);
				if (d.fileSize > lr.optLong("fileMaxSize", Long.MAX_VALUE)
						|| used(g) + d.fileSize > lr.optLong("maxSpaceSize", Long.MAX_VALUE)) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				g.documents.add(d);
				s.messages.groupUpdated(String.valueOf(g.id), 2, a.id, g.members.keySet());
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxDelGroupDocument.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				long docId = id(r.get("docID"));
				if (s.groups.deletedDocuments.contains(docId)) {
					return BackendServer.Reply.json(Store.result(-3));
				}
				Document d = s.groups.document(docId);
				if (d == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				Group g = s.groups.groups.get(d.groupId);
				int role = g.roleOf(a.id);
				if (d.creator != a.id && role != OWNER && role != ADMIN) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				g.documents.remove(d);
				s.groups.deletedDocuments.add(docId);
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxGrpDocDowloadRecord.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				long docId = id(r.get("groupAttID"));
				Document d = s.groups.document(docId);
				if (d == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				d.downloadQty++;
				return BackendServer.Reply.json(Store.result(0));
			}
		});

		// ---------------------------------------------------------------- friends and blacklist
		apis.put("usrAddUserRelation.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State st = s.groups;
				Account a = s.user(r.get("norribexID"));
				Account b = s.user(r.get("relationNorribexID"));
				if (a == null || b == null || a.id == b.id) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				if (st.follows(a.id, b.id)) {
					return BackendServer.Reply.json(Store.result(-2));
				}
				if (st.followingCount(a.id) >= st.maxFollows) {
					return BackendServer.Reply.json(Store.result(-3));
				}
				if (s.members.isBlocked(a.id, b.id)) {
					return BackendServer.Reply.json(Store.result(-4));
				}
				st.follow(a.id, b.id);
				boolean merit = st.followMerit.add(a.id + ">" + b.id);
				return BackendServer.Reply.json(Store.result(0).put("ifIntegralFlag", merit ? "Y" : "N")
						.put("relationType", st.follows(b.id, a.id) ? 2 : 1));
			}
		});
		apis.put("usrDelUserRelation.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				Account b = s.user(r.get("relationNorribexID"));
				if (a == null || b == null || !s.groups.unfollow(a.id, b.id)) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxQueryUserRelation.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				long me = id(r.get("norribexID"));
				return BackendServer.Reply.json(relationPage(s, r, me, s.groups.following(me), "relationHuaienid"));
			}
		});
		apis.put("ptxQueryRelationSelf.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				long me = id(r.get("relationNorribexID"));
				return BackendServer.Reply.json(relationPage(s, r, me, s.groups.followers(me), "norribexID"));
			}
		});
		apis.put("ptxQueryRelationByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				List<Long> others = s.groups.followers(id(r.get("relationNorribexID")));
				return BackendServer.Reply.json(relationPage(s, r, id(r.get("norribexID")), others, "norribexID"));
			}
		});
		apis.put("ptxQueryNewRelationSelf.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State st = s.groups;
				long me = id(r.get("relationNorribexID"));
				JSONArray rows = new JSONArray();
				for (Long other : st.newFollowers(me)) {
					Account a = s.users.get(other);
					if (a != null) {
						JSONObject o = relationRow(s, a, "norribexID", st.isRelationed(me, other), false);
						o.remove("integralTotal");
						rows.put(o);
					}
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxQueryNotAddFriendList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State st = s.groups;
				long me = id(r.get("norribexID"));
				List<Account> others = new ArrayList<Account>();
				for (Account a : s.users.values()) {
					if (a.id != me && !a.visitor && !st.follows(me, a.id) && !s.members.isBlocked(me, a.id)) {
						others.add(a);
					}
				}
				Collections.sort(others, new Comparator<Account>() {
					@Override
					public int compare(Account x, Account y) {
						return y.totalIntegral - x.totalIntegral;
					}
				});
				JSONArray rows = new JSONArray();
				for (int i = 0; i < others.size() && i < 10; i++) {
					Account a = others.get(i);
					rows.put(new JSONObject().put("userLevel", String.valueOf(userLevel(s, a)))
							.put("norribexID", String.valueOf(a.id)).put("nickName", nick(a)).put("headImg", a.headImg)
							.put("integralTotal", a.totalIntegral));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxQueryUserInfoByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State st = s.groups;
				long me = id(r.get("norribexID"));
				String terms = r.get("termsValue").trim();
				JSONArray rows = new JSONArray();
				for (Account a : s.users.values()) {
					if (a.visitor || terms.length() == 0
							|| !(String.valueOf(a.id).equals(terms) || nick(a).contains(terms))) {
						continue;
					}
					JSONObject o = new JSONObject();
					o.put("norribexID", String.valueOf(a.id));
					o.put("isRelation", st.isRelation(me, a.id));
					o.put("isRelationed", st.isRelationed(me, a.id));
					o.put("nickName", nick(a));
					o.put("headImg", a.headImg);
					o.put("userLevel", userLevel(s, a));
					o.put("integralTotal", a.totalIntegral);
					o.put("content", a.signature);
					o.put("lastArticleID", s.articles.lastArticleID(a.id));
					o.put("userLevelDesc", s.members.levelDesc(a));
					o.put("nowAddr", a.nowAddr);
					o.put("sex", a.sex);
					o.put("birthday", age(a));
					rows.put(o);
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxQueryUserBlackListByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				long me = id(r.get("norribexID"));
				JSONArray rows = new JSONArray();
				for (Long other : s.members.blackList(me)) {
					Account a = s.users.get(other);
					if (a != null) {
						JSONObject o = relationRow(s, a, "relationHuaienid", "0", true);
						o.remove("relationType");
						o.put("integralTotal", String.valueOf(a.totalIntegral));
						rows.put(o);
					}
				}
				if (rows.length() == 0) {
					return BackendServer.Reply.json(Store.result(-99).put("data", rows));
				}
				return BackendServer.Reply.json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});
	}

	/** Bytes the group's uploaded files take. */
	static long used(Group g) {
		long n = 0;
		for (Document d : g.documents) {
			n += d.fileSize;
		}
		return n;
	}
}
