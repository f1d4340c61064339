package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see {@link BackendServer}): articles (善言 posts in the public hall and
 * in groups) with their comments and replies, praise, collections, shares, pins, reports, search keywords, and the
 * good articles (好文) seeded from seed.json "goodArticles" (their pages are generated and served under /files/).
 * Comments, replies and praise leave "with me" notices in {@link MessageApi}; new group posts its red dots there.
 */
public class ArticleApi {
	/** Hall posts a user may publish a day (msgGetRemainArticleQty.do; -2 past it). */
	static final int DAILY_POSTS = 10;
	/** Top posts a group may have (msgsetupUserArticleTop.do -4). */
	static final int GROUP_TOPS = 3;
	/** Pages (of 10) of a group's timeline; its older posts come by ptxQueryGroupUserArticleListHis.do. */
	static final int GROUP_PAGES = 3;
	/** Practice value for a post, and for a comment, reply or praise (PracticeApi caps "d00" a day). */
	static final int POST_INTEGRAL = 2;
	static final int COMMENT_INTEGRAL = 1;

	/** One post. */
	public static class Post {
		public long id;
		public long creator;
		public String title = "";
		public String content = "";
		/** Comma-separated image URLs or "". */
		public String articleAtt = "";
		/** Theme activity id of a theme share, else "0". */
		public String parentID = "0";
		public String createDate = Store.now();
		/** Where it was published: group ids, "0" = the public hall. */
		public List<String> groups = new ArrayList<String>();
		/** The group it belongs to: the first group it was published to, "0" = hall only. */
		public String groupID = "0";
		/** Group moderation flags (msgsetupUserArticleTop.do). */
		public boolean top;
		public boolean announcement;
		public boolean essence;
		/** Pinned by its author (msgsetupUserArticleTopSelf.do): 0 = not, else the order of pinning. */
		public long selfTop;
		public int shareQty;
		/** Who praised it, in order. */
		public List<Long> praisers = new ArrayList<Long>();
		/** Comments (articleType 1) and replies (0), in order. */
		public List<Comment> comments = new ArrayList<Comment>();

		public boolean inHall() {
			return groups.contains("0");
		}

		public boolean inGroup(String groupID) {
			return groups.contains(groupID);
		}

		/** Comments on the post (replies not counted, as the app counts). */
		public int commentQty() {
			int n = 0;
			for (Comment c : comments) {
				if (c.articleType == 1) {
					n++;
				}
			}
			return n;
		}
	}

	/** A comment on a post (articleType 1, parentID = the post) or a reply (0, parentID = the comment). */
	public static class Comment {
		public long id;
		public long postId;
		public int articleType;
		public long creator;
		/** The user commented on or replied to. */
		public long commented;
		public String parentID = "";
		public String content = "";
		public String createDate = Store.now();
	}

	/** A report (addAllMaliciousReport.do). */
	public static class Report {
		public long id;
		public int objectType;
		public String objectID = "";
		public String reportType = "";
		public String remarks = "";
		public String groupAtt = "";
		public long creator;
		public String createDate = Store.now();
	}

	/** This area's state. */
	public static class State {
		private final Store store;
		/** Posts by id, in the order they were made. */
		private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
		/** Collected post ids by user, in the order collected. */
		private final Map<Long, List<Long>> collections = new HashMap<Long, List<Long>>();
		private final List<Report> reports = new ArrayList<Report>();
		/** Search counts by keyword (msgaddSearchKeyWord.do), starting with seed "hotKeyWords". */
		private final Map<String, Integer> keyWords = new LinkedHashMap<String, Integer>();
		/** Hall posts by user and day. */
		private final Map<String, Integer> daily = new HashMap<String, Integer>();
		/** Good articles (seed "goodArticles" with their counters), and their comments newest last. */
		private final List<JSONObject> goodArticles = new ArrayList<JSONObject>();
		private final Map<String, List<JSONObject>> goodComments = new HashMap<String, List<JSONObject>>();

		State(Store s) throws JSONException {
			store = s;
			JSONArray hot = s.seed.optJSONArray("hotKeyWords");
			for (int i = 0; hot != null && i < hot.length(); i++) {
				keyWords.put(hot.getString(i), hot.length() - i);
			}
			JSONArray good = s.seed.optJSONArray("goodArticles");
			for (int i = 0; good != null && i < good.length(); i++) {
				JSONObject g = new JSONObject(good.getJSONObject(i).toString());
				if (g.optString("contentUrl").length() == 0) {
					g.put("contentUrl", s.saveFile(page(g).getBytes(StandardCharsets.UTF_8),
							"good_article_" + g.getString("articleID") + ".html", "files.example"));
				}
				goodArticles.add(g);
				goodComments.put(g.getString("articleID"), new ArrayList<JSONObject>());
			}
		}

		// ---- for tests and the other areas ----

		/** The post with this id, or null (deleted or never made). */
		public Post post(long userArticleID) {
			return posts.get(userArticleID);
		}

		/** The posts of one author, newest first. */
		public List<Post> postsBy(long norribexID) {
			List<Post> out = new ArrayList<Post>();
			for (Post p : newestFirst()) {
				if (p.creator == norribexID) {
					out.add(p);
				}
			}
			return out;
		}

		/** Makes a post as msgAddUserArticleGroup.do would ("02"; publishGroups e.g. "12,0"; "0" = the hall). */
		public Post addPost(long creator, String content, String publishGroups) {
			Post p = new Post();
			p.id = store.newId();
			p.creator = creator;
			p.content = content;
			p.groups = split(publishGroups);
			if (p.groups.isEmpty()) {
				p.groups.add("0");
			}
			p.groupID = firstGroup(p.groups);
			posts.put(p.id, p);
			return p;
		}

		/** Whether this user praised this post. */
		public boolean praised(long userArticleID, long norribexID) {
			Post p = posts.get(userArticleID);
			return p != null && p.praisers.contains(norribexID);
		}

		/** Whether this user collected this post. */
		public boolean collected(long norribexID, long userArticleID) {
			List<Long> c = collections.get(norribexID);
			return c != null && c.contains(userArticleID);
		}

		/** All reports, oldest first. */
		public List<Report> reports() {
			return reports;
		}

		/** Whether this user reported this object (objectType 1 article, 2 user, 3 group, 4 book). */
		public boolean reported(int objectType, String objectID, long creator) {
			for (Report r : reports) {
				if (r.objectType == objectType && r.objectID.equals(objectID) && r.creator == creator) {
					return true;
				}
			}
			return false;
		}

		/** How many posts this user has (articleTotalQty). */
		public int articleCount(long norribexID) {
			return postsBy(norribexID).size();
		}

		/** How many praises this user's posts got (byAgreementTotalQty, praiseQty). */
		public int praiseReceived(long norribexID) {
			int n = 0;
			for (Post p : posts.values()) {
				if (p.creator == norribexID) {
					n += p.praisers.size();
				}
			}
			return n;
		}

		/** The newest hall post of this user, 0 if none (lastArticleID). */
		public long lastArticleID(long norribexID) {
			for (Post p : newestFirst()) {
				if (p.creator == norribexID && p.inHall()) {
					return p.id;
				}
			}
			return 0;
		}

		/** Counts a completed share of a post (ptxAddPtxShareEx.do z02). */
		public void addShare(long userArticleID) {
			Post p = posts.get(userArticleID);
			if (p != null) {
				p.shareQty++;
			}
		}

		/** A good article with its current counters (clicks, supportYes, shareQty), or null. */
		public JSONObject goodArticle(String articleID) {
			for (JSONObject g : goodArticles) {
				if (g.optString("articleID").equals(articleID)) {
					return g;
				}
			}
			return null;
		}

		/** The comments of a good article, oldest first ({norribexID, comments, createDate}). */
		public List<JSONObject> goodComments(String articleID) {
			List<JSONObject> c = goodComments.get(articleID);
			return c == null ? new ArrayList<JSONObject>() : c;
		}

		/** How often a keyword was searched (seeded hot keywords count from the seed order). */
		public int keyWordCount(String keyWord) {
			Integer n = keyWords.get(keyWord);
			return n == null ? 0 : n;
		}

		// ---- writing ----

		/** msgAddUserArticleGroup.do (and the legacy msgAddUserArticle.do with creatorID). */
		JSONObject add(BackendServer.Request r, boolean legacy) throws JSONException {
			Account a = legacy ? store.user(r.get("creatorID")) : store.session(r, "optor");
			if (a == null) {
				return Store.result(-9);
			}
			String type = r.get("articleType");
			String content = r.get("content");
			if ("02".equals(type)) {
				List<String> groups = split(r.get("publishGroups"));
				if (groups.isEmpty()) {
					String position = r.get("position");
					groups.add(position.length() == 0 || "-1".equals(position) ? "0" : position);
				}
				if (groups.contains("0") && day("posts", a.id) >= DAILY_POSTS) {
					return Store.result(-2);
				}
				for (String g : groups) {
					if (!"0".equals(g) && !mayWrite(store, g, a.id, 1)) {
						return Store.result(-3);
					}
				}
				String groupID = firstGroup(groups);
				boolean manager = isManager(store, groupID, a.id);
				boolean top = manager && "Y".equals(r.get("topFlag"));
				if (top && tops(groupID) >= GROUP_TOPS) {
					return Store.result(-4);
				}
				Post p = new Post();
				p.id = store.newId();
				p.creator = a.id;
				p.title = r.get("title");
				p.content = content;
				p.articleAtt = r.get("articleAtt");
				p.parentID = r.get("parentID").length() == 0 ? "0" : r.get("parentID");
				p.groups = groups;
				p.groupID = groupID;
				p.top = top;
				p.announcement = manager && "Y".equals(r.get("isAnnouncement"));
				p.essence = manager && "Y".equals(r.get("isEssence"));
				posts.put(p.id, p);
				if (groups.contains("0")) {
					count("posts", a.id, 1);
				}
				for (String g : groups) {
					GroupApi.Group group = store.groups.group(g);
					if (group != null) {
						store.messages.groupUpdated(g, 1, a.id, group.members.keySet());
					}
				}
				return created(p.id, p.createDate, a, POST_INTEGRAL);
			}
			if (!"01".equals(type) && !"00".equals(type)) {
				return Store.result(-1);
			}
			Post p = posts.get(parseId(r.get("originalID")));
			if (p == null && "01".equals(type)) {
				p = posts.get(parseId(r.get("parentID")));
			}
			if (p == null || content.trim().length() == 0) {
				return Store.result(-1);
			}
			String position = area(r.get("position"), p);
			if (!"0".equals(position) && !mayWrite(store, position, a.id, 2)) {
				return Store.result(-3);
			}
			Comment c = new Comment();
			c.id = store.newId();
			c.postId = p.id;
			c.articleType = "01".equals(type) ? 1 : 0;
			c.creator = a.id;
			c.commented = parseId(r.get("commentedNorribexID"));
			if (c.articleType == 1) {
				c.parentID = String.valueOf(p.id);
				if (c.commented <= 0) {
					c.commented = p.creator;
				}
			} else {
				c.parentID = r.get("parentID");
			}
			c.content = content;
			p.comments.add(c);
			notice(p.creator, c.articleType, a.id, content, p, position);
			if (c.articleType == 0 && c.commented != p.creator) {
				notice(c.commented, 0, a.id, content, p, position);
			}
			return created(c.id, c.createDate, a, COMMENT_INTEGRAL);
		}

		private JSONObject created(long id, String createDate, Account a, int integral) throws JSONException {
			PracticeApi.Award aw = store.practice.award(a, "d00", 1, integral, 0, 0, true);
			return Store.result(id).put("createDate", createDate).put("integral", aw.integral)
					.put("adwardIntegral", aw.adwardIntegral);
		}

		/** msgAddUserArticlePraiseGroup.do */
		JSONObject praise(BackendServer.Request r) throws JSONException {
			Account a = store.session(r);
			if (a == null) {
				return Store.result(-9);
			}
			Post p = posts.get(parseId(r.get("userArticleID")));
			if (p == null) {
				return Store.result(-3);
			}
			if (p.praisers.contains(a.id)) {
				return Store.result(-2);
			}
			p.praisers.add(a.id);
			notice(p.creator, 2, a.id, "", p, area(r.get("position"), p));
			PracticeApi.Award aw = store.practice.award(a, "d00", 1, COMMENT_INTEGRAL, 0, 0, true);
			return Store.result(0).put("integral", aw.integral).put("adwardIntegral", aw.adwardIntegral);
		}

		/** msgdelUserArticle.do: the author, the post's author (for comments) or a manager of its group. */
		JSONObject delete(BackendServer.Request r) throws JSONException {
			Account a = store.user(r.get("optor"));
			if (a == null) {
				return Store.result(-9);
			}
			long id = parseId(r.get("userArticleID"));
			if ("02".equals(r.get("articleType"))) {
				Post p = posts.get(id);
				if (p == null) {
					return Store.result(-1);
				}
				if (p.creator != a.id && !isManager(store, p.groupID, a.id)) {
					return Store.result(-2);
				}
				posts.remove(id);
				return Store.result(0);
			}
			for (Post p : posts.values()) {
				for (Comment c : p.comments) {
					if (c.id == id) {
						if (c.creator != a.id && p.creator != a.id && !isManager(store, p.groupID, a.id)) {
							return Store.result(-2);
						}
						List<Comment> keep = new ArrayList<Comment>();
						for (Comment o : p.comments) {
							if (o != c && !(c.articleType == 1 && o.articleType == 0
									&& o.parentID.equals(String.valueOf(c.id)))) {
								keep.add(o);
							}
						}
						p.comments = keep;
						return Store.result(0);
					}
				}
			}
			return Store.result(-1);
		}

		/** msgsetupUserArticleTop.do: group owner or admin; setupType 1 top, 2 announcement, 3 essence. */
		JSONObject moderate(BackendServer.Request r) throws JSONException {
			Post p = posts.get(parseId(r.get("userArticleID")));
			if (p == null) {
				return Store.result(-1);
			}
			Account a = store.user(r.get("optor"));
			if (a == null || "0".equals(p.groupID) || !isManager(store, p.groupID, a.id)) {
				return Store.result(-2);
			}
			boolean set = "Y".equals(r.get("optType"));
			int kind = r.getInt("setupType", 0);
			if (kind == 1) {
				if (set && p.top) {
					return Store.result(-3);
				}
				if (set && tops(p.groupID) >= GROUP_TOPS) {
					return Store.result(-4);
				}
				p.top = set;
			} else if (kind == 2) {
				p.announcement = set;
			} else if (kind == 3) {
				p.essence = set;
			} else {
				return Store.result(-1);
			}
			return Store.result(0);
		}

		/** msgsetupUserArticleTopSelf.do: the author pins ("T") or unpins ("C") one post of theirs. */
		JSONObject pinSelf(BackendServer.Request r) throws JSONException {
			Account a = store.user(r.get("optor"));
			if (a == null) {
				return Store.result(-9);
			}
			Post p = posts.get(parseId(r.get("userArticleID")));
			String opt = r.get("optType");
			if (p == null || p.creator != a.id || !("T".equals(opt) || "C".equals(opt))) {
				return Store.result(-1);
			}
			if ("T".equals(opt)) {
				for (Post o : posts.values()) {
					if (o.creator == a.id) {
						o.selfTop = 0;
					}
				}
				p.selfTop = store.newId();
			} else {
				p.selfTop = 0;
			}
			return Store.result(0);
		}

		/** msgUserArticleCollect.do: "C" collect, "D" remove. */
		JSONObject collect(BackendServer.Request r) throws JSONException {
			Account a = store.user(r.get("norribexID"));
			long id = parseId(r.get("userArticleID"));
			String opt = r.get("optType");
			if (a == null || !("C".equals(opt) || "D".equals(opt))) {
				return Store.result(-1);
			}
			List<Long> c = collections.get(a.id);
			if (c == null) {
				c = new ArrayList<Long>();
				collections.put(a.id, c);
			}
			if ("C".equals(opt)) {
				if (!posts.containsKey(id)) {
					return Store.result(-1);
				}
				if (!c.contains(id)) {
					c.add(id);
				}
			} else {
				c.remove(Long.valueOf(id));
			}
			return Store.result(0);
		}

		/** addAllMaliciousReport.do: answers the new report's id; -2 when this user already reported it. */
		JSONObject report(BackendServer.Request r) throws JSONException {
			Account a = store.user(r.get("creator"));
			int type = r.getInt("objectType", 0);
			String objectID = r.get("objectID");
			if (a == null || type < 1 || type > 4 || objectID.length() == 0) {
				return Store.result(-1);
			}
			if (type != 4 && reported(type, objectID, a.id)) {
				return Store.result(-2);
			}
			Report rep = new Report();
			rep.id = store.newId();
			rep.objectType = type;
			rep.objectID = objectID;
			rep.reportType = r.get("reportType");
			rep.remarks = r.get("remarks");
			rep.groupAtt = r.get("groupAtt");
			rep.creator = a.id;
			reports.add(rep);
			return Store.result(rep.id);
		}

		/** msgGetRemainArticleQty.do */
		JSONObject remain(BackendServer.Request r) throws JSONException {
			Account a = store.user(r.get("norribexID"));
			if (a == null) {
				return Store.result(-1);
			}
			return Store.result(0).put("remainQty", Math.max(0, DAILY_POSTS - day("posts", a.id)));
		}

		/** msgGetUserArticleShareInfo.do */
		JSONObject shareInfo(BackendServer.Request r) throws JSONException {
			Post p = posts.get(parseId(r.get("shareObjectID")));
			if (p == null) {
				return Store.result(-99);
			}
			Account a = store.user(String.valueOf(p.creator));
			String icon = p.articleAtt.length() > 0 ? p.articleAtt.split(",")[0] : a == null ? "" : a.headImg;
			String title = p.title.length() > 0 ? p.title : name(a, p.creator) + "的善言";
			String text = p.content.length() > 60 ? p.content.substring(0, 60) + "…" : p.content;
			return Store.result(0).put("shareIcon", icon).put("title", title).put("content", text);
		}

		/** msgaddSearchKeyWord.do */
		JSONObject addKeyWord(BackendServer.Request r) throws JSONException {
			String k = r.get("keyWord").trim();
			if (k.length() == 0) {
				return Store.result(-1);
			}
			keyWords.put(k, keyWordCount(k) + 1);
			return Store.result(0);
		}

		/** msgGetHotKeyWord.do: the most searched keywords (at most 10). */
		JSONObject hotKeyWords() throws JSONException {
			List<String> keys = new ArrayList<String>(keyWords.keySet());
			Collections.sort(keys, new Comparator<String>() {
				@Override
				public int compare(String x, String y) {
					return keyWordCount(y) - keyWordCount(x);
				}
			});
			JSONArray rows = new JSONArray();
			for (int i = 0; i < keys.size() && i < 10; i++) {
				rows.put(new JSONObject().put("keyWord", keys.get(i)));
			}
			return Store.list(rows);
		}

		// ---- reading posts ----

		/** ptxQueryUserArticleList.do: the hall (dataType 1 = authors I follow), pinned posts first (one per author). */
		JSONObject hall(BackendServer.Request r) throws JSONException {
			long viewer = parseId(r.get("loginNorribexID"));
			boolean following = r.getInt("dataType", 0) == 1;
			List<Post> list = new ArrayList<Post>();
			for (Post p : pinnedFirst(newestFirst())) {
				if (p.inHall() && !blocked(store, viewer, p.creator)
						&& (!following || follows(store, viewer, p.creator))) {
					list.add(p);
				}
			}
			return rows(list, viewer, r.getInt("pageIndex", 1), 'h');
		}

		/** ptxQueryUserArticleByUserID.do: one author's hall posts, the pinned one first. */
		JSONObject byUser(BackendServer.Request r) throws JSONException {
			long author = parseId(r.get("norribexID"));
			List<Post> list = new ArrayList<Post>();
			for (Post p : pinnedFirst(postsBy(author))) {
				if (p.inHall()) {
					list.add(p);
				}
			}
			return rows(list, parseId(r.get("loginNorribexID")), r.getInt("pageIndex", 1), 'h');
		}

		/** ptxQueryGroupUserArticle.do: my posts in groups. */
		JSONObject myGroupPosts(BackendServer.Request r) throws JSONException {
			long author = parseId(r.get("norribexID"));
			List<Post> list = new ArrayList<Post>();
			for (Post p : postsBy(author)) {
				if (!"0".equals(p.groupID)) {
					list.add(p);
				}
			}
			return rows(list, author, r.getInt("pageIndex", 1), 'g');
		}

		/**
		 * ptxQueryGroupUserArticleList.do / ...SelfList.do: a group's timeline (top posts come apart), the newest
		 * GROUP_PAGES pages with totalPages; ...ListHis.do (history): the posts after those pages, paged alike.
		 */
		JSONObject groupPosts(BackendServer.Request r, boolean mine, boolean history) throws JSONException {
			long viewer = parseId(r.get("loginNorribexID"));
			String groupID = r.get("groupID");
			List<Post> list = new ArrayList<Post>();
			for (Post p : newestFirst()) {
				if (p.inGroup(groupID) && !(p.top && groupID.equals(p.groupID)) && (!mine || p.creator == viewer)) {
					list.add(p);
				}
			}
			int pageIndex = r.getInt("pageIndex", 1);
			if (mine) {
				return rows(list, viewer, pageIndex, 'g');
			}
			int served = Math.min(list.size(), GROUP_PAGES * 10);
			if (history) {
				return rows(list.subList(served, list.size()), viewer, pageIndex, 'g');
			}
			return rows(list.subList(0, served), viewer, pageIndex, 'g').put("totalPages", (served + 9) / 10)
					.put("currentPage", pageIndex);
		}

		/** ptxQueryGroupTopArticleList.do / ...SelfList.do: -99 when none. */
		JSONObject groupTops(BackendServer.Request r, boolean mine) throws JSONException {
			String groupID = r.get("groupID");
			long me = parseId(r.get("norribexID"));
			JSONArray rows = new JSONArray();
			for (Post p : newestFirst()) {
				if (p.top && groupID.equals(p.groupID) && (!mine || p.creator == me)) {
					rows.put(new JSONObject().put("userArticleID", String.valueOf(p.id)).put("content", p.content)
							.put("isAnnouncement", yn(p.announcement)).put("isEssence", yn(p.essence))
							.put("levelAndDesignation", levelAndDesignation(store, author(p))));
				}
			}
			return rows.length() == 0 ? Store.result(-99) : Store.list(rows);
		}

		/** ptxQueryCollectArticlePubByUserID.do / ...GrpByUserID.do: my collections, newest first. */
		JSONObject collections(BackendServer.Request r, boolean group) throws JSONException {
			long me = parseId(r.get("norribexID"));
			List<Long> ids = collections.get(me);
			List<Post> list = new ArrayList<Post>();
			for (int i = ids == null ? -1 : ids.size() - 1; i >= 0; i--) {
				Post p = posts.get(ids.get(i));
				if (p != null && "0".equals(p.groupID) != group) {
					list.add(p);
				}
			}
			return rows(list, me, r.getInt("pageIndex", 1), group ? 'g' : 'h');
		}

		/** ptxQueryUserArticleByID.do / ptxQueryGroupUserArticleByID.do */
		JSONObject detail(BackendServer.Request r) throws JSONException {
			Post p = posts.get(parseId(r.get("userArticleID")));
			if (p == null) {
				return Store.result(-99);
			}
			long viewer = parseId(r.get("loginNorribexID"));
			Account a = author(p);
			JSONObject o = Store.result(0);
			o.put("title", p.title).put("parentID", p.parentID).put("creator", String.valueOf(p.creator));
			o.put("nickName", name(a, 0)).put("headImg", a == null ? "" : a.headImg);
			o.put("content", p.content).put("articleAtt", p.articleAtt).put("createDate", p.createDate);
			o.put("isMalicious", yn(reported(1, String.valueOf(p.id), viewer)));
			o.put("ifPraise", yn(p.praisers.contains(viewer))).put("isCollected", yn(collected(viewer, p.id)));
			StringBuilder praiseUsers = new StringBuilder();
			for (Long u : p.praisers) {
				praiseUsers.append(praiseUsers.length() > 0 ? "," : "").append(name(store.user(String.valueOf(u)), u));
			}
			o.put("praiseUsers", praiseUsers.toString());
			o.put("praiseQty", p.praisers.size()).put("commentQty", p.commentQty()).put("shareQty", p.shareQty);
			o.put("lampQty", lampQty(store, p.creator)).put("integralTotal", a == null ? 0 : a.totalIntegral);
			flags(o, a);
			o.put("userLevel", userLevel(store, a));
			o.put("blackListFlag", yn(blocked(store, viewer, p.creator))).put("myTopFlag", p.selfTop > 0 ? 1 : 0);
			o.put("groupID", p.groupID).put("groupName", groupName(store, p.groupID));
			o.put("topFlag", p.top ? 1 : 0).put("isAnnouncement", yn(p.announcement)).put("isEssence", yn(p.essence));
			JSONArray commets = new JSONArray();
			for (Comment c : ordered(p)) {
				Account w = store.user(String.valueOf(c.creator));
				commets.put(new JSONObject().put("userArticleID", String.valueOf(c.id))
						.put("headImg", w == null ? "" : w.headImg).put("creator", String.valueOf(c.creator))
						.put("content", c.content).put("nickName", name(w, 0))
						.put("commentedNorribexID", String.valueOf(c.commented)).put("createDate", c.createDate)
						.put("commentedNickName", name(store.user(String.valueOf(c.commented)), 0))
						.put("parentID", c.parentID).put("articleType", c.articleType));
			}
			o.put("commets", commets);
			return o;
		}

		/** ptxQueryUserArticleByCondKey.do / ptxQueryUserArticleGroupByCondKey.do (groupID given). */
		JSONObject search(BackendServer.Request r, String groupID) throws JSONException {
			String key = r.get("keyword").trim();
			JSONArray rows = new JSONArray();
			if (key.length() > 0) {
				for (Post p : newestFirst()) {
					Account a = author(p);
					boolean where = groupID == null ? p.inHall() : p.inGroup(groupID);
					if (where && (p.content.contains(key) || p.title.contains(key) || name(a, 0).contains(key))) {
						rows.put(new JSONObject().put("creator", p.creator)
								.put("integralTotal", a == null ? 0 : a.totalIntegral).put("nickName", name(a, 0))
								.put("levelAndDesignation", levelAndDesignation(store, a))
								.put("headImg", a == null ? "" : a.headImg).put("content", p.content)
								.put("createDate", p.createDate).put("userAticleID", String.valueOf(p.id))
								.put("title", p.title));
					}
				}
			}
			return Store.list(Store.page(rows, r.getInt("pageIndex", 1)));
		}

		// ---- good articles ----

		/** ptxGoodArticleList.do / ptxSearchGoodArticle.do (keyWord given); -99 when there are none at all. */
		JSONObject goodList(BackendServer.Request r, String keyWord) throws JSONException {
			JSONArray rows = new JSONArray();
			for (JSONObject g : goodArticles) {
				if (keyWord == null || (keyWord.trim().length() > 0 && (g.optString("title").contains(keyWord.trim())
						|| g.optString("summary").contains(keyWord.trim())))) {
					rows.put(new JSONObject().put("articleID", g.getString("articleID"))
							.put("isVideo", g.optString("isVideo", "N")).put("title", g.optString("title"))
							.put("imageUrl", g.optString("imageUrl")).put("createDate", g.optString("createDate"))
							.put("clicks", g.optInt("clicks")));
				}
			}
			return rows.length() == 0 ? Store.result(-99) : Store.list(Store.page(rows, r.getInt("pageIndex", 1)));
		}

		/** ptxGetGoodArticleByID.do */
		JSONObject good(BackendServer.Request r) throws JSONException {
			JSONObject g = goodArticle(r.get("articleID"));
			if (g == null) {
				return Store.result(-99);
			}
			JSONObject o = Store.result(0);
			String[] text = {"isVideo", "title", "imageUrl", "createDate", "headImg", "nickname", "userLevel",
					"sourceUrl", "contentUrl", "presenter", "summary"};
			for (String k : text) {
				o.put(k, g.optString(k, "isVideo".equals(k) ? "N" : ""));
			}
			o.put("clicks", g.optInt("clicks")).put("presenterType", g.optInt("presenterType", 2));
			o.put("supportYes", g.optInt("supportYes")).put("shareQty", g.optInt("shareQty"));
			o.put("comments", goodComments(g.getString("articleID")).size());
			return o;
		}

		/** ptxGetGoodArticleComments.do: newest first; -99 when the article has none. */
		JSONObject goodCommentList(BackendServer.Request r) throws JSONException {
			List<JSONObject> all = goodComments(r.get("articleID"));
			if (all.isEmpty()) {
				return Store.result(-99);
			}
			JSONArray rows = new JSONArray();
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject c = all.get(i);
				Account a = store.user(c.getString("norribexID"));
				rows.put(new JSONObject().put("norribexID", c.getString("norribexID")).put("nickName", name(a, 0))
						.put("headImg", a == null ? "" : a.headImg)
						.put("userLevel", String.valueOf(userLevel(store, a)))
						.put("comments", c.getString("comments")).put("createDate", c.getString("createDate")));
			}
			return Store.list(Store.page(rows, r.getInt("pageIndex", 1)));
		}

		/** msgAddArticleComment.do: answers the new comment's id. */
		JSONObject goodComment(BackendServer.Request r) throws JSONException {
			Account a = store.session(r);
			if (a == null) {
				return Store.result(-9);
			}
			JSONObject g = goodArticle(r.get("articleID"));
			if (g == null || r.get("comments").trim().length() == 0) {
				return Store.result(-1);
			}
			long id = store.newId();
			goodComments(g.getString("articleID")).add(new JSONObject().put("id", id)
					.put("norribexID", String.valueOf(a.id)).put("comments", r.get("comments"))
					.put("createDate", Store.now()));
			return Store.result(id);
		}

		/** msgUptArticleExtend.do: optType 1 read, 2 praise, 3 share. */
		JSONObject goodExtend(BackendServer.Request r) throws JSONException {
			JSONObject g = goodArticle(r.get("articleID"));
			int opt = r.getInt("optType", 0);
			String[] keys = {null, "clicks", "supportYes", "shareQty"};
			if (g == null || opt < 1 || opt > 3) {
				return Store.result(-1);
			}
			g.put(keys[opt], g.optInt(keys[opt]) + 1);
			return Store.result(0);
		}

		// ---- helpers ----

		/**
		 * The rows of one page of posts with every key of the S7/S7g/S7m/S7k shapes; topFlag is the author's pin
		 * in the hall ('h') and the group top flag in groups ('g').
		 */
		private JSONObject rows(List<Post> list, long viewer, int pageIndex, char kind) throws JSONException {
			JSONArray rows = new JSONArray();
			int from = (Math.max(pageIndex, 1) - 1) * 10;
			for (int i = from; i < list.size() && i < from + 10; i++) {
				rows.put(row(list.get(i), viewer, kind));
			}
			return Store.list(rows);
		}

		private JSONObject row(Post p, long viewer, char kind) throws JSONException {
			Account a = author(p);
			JSONObject o = new JSONObject();
			o.put("userArticleID", String.valueOf(p.id)).put("title", p.title).put("parentID", p.parentID);
			o.put("content", p.content).put("articleAtt", p.articleAtt).put("creator", String.valueOf(p.creator));
			o.put("creatorNickName", name(a, 0)).put("nickName", name(a, 0)).put("headImg", a == null ? "" : a.headImg);
			o.put("levelAndDesignation", levelAndDesignation(store, a)).put("createDate", p.createDate);
			o.put("ifPraise", yn(p.praisers.contains(viewer))).put("commentQty", p.commentQty());
			o.put("praiseQty", p.praisers.size()).put("shareQty", p.shareQty);
			o.put("integralTotal", a == null ? 0 : a.totalIntegral).put("lampQty", lampQty(store, p.creator));
			o.put("isMalicious", yn(reported(1, String.valueOf(p.id), viewer)));
			o.put("isCollected", yn(collected(viewer, p.id)));
			flags(o, a);
			o.put("topFlag", yn(kind == 'h' ? p.selfTop > 0 : p.top));
			o.put("groupID", p.groupID).put("groupName", groupName(store, p.groupID));
			o.put("isAnnouncement", yn(p.announcement)).put("isEssence", yn(p.essence));
			JSONArray comments = new JSONArray();
			for (Comment c : ordered(p)) {
				Account w = store.user(String.valueOf(c.creator));
				comments.put(new JSONObject().put("userArticleID", String.valueOf(c.id)).put("content", c.content)
						.put("creator", String.valueOf(c.creator)).put("creatorNickName", name(w, 0))
						.put("parentID", c.parentID)
						.put("nickname", name(store.user(String.valueOf(c.commented)), 0))
						.put("commentedNorribexID", String.valueOf(c.commented)).put("createDate", c.createDate)
						.put("articleType", c.articleType));
			}
			o.put("comments", comments);
			return o;
		}

		/** Comments in order, each followed by its replies. */
		private List<Comment> ordered(Post p) {
			List<Comment> out = new ArrayList<Comment>();
			for (Comment c : p.comments) {
				if (c.articleType == 1) {
					out.add(c);
					for (Comment reply : p.comments) {
						if (reply.articleType == 0 && reply.parentID.equals(String.valueOf(c.id))) {
							out.add(reply);
						}
					}
				}
			}
			for (Comment c : p.comments) {
				if (!out.contains(c)) {
					out.add(c);
				}
			}
			return out;
		}

		private List<Post> newestFirst() {
			List<Post> out = new ArrayList<Post>(posts.values());
			Collections.reverse(out);
			return out;
		}

		/** Pinned posts (latest pin first), then the rest in the order given. */
		private static List<Post> pinnedFirst(List<Post> list) {
			List<Post> pinned = new ArrayList<Post>();
			List<Post> rest = new ArrayList<Post>();
			for (Post p : list) {
				(p.selfTop > 0 ? pinned : rest).add(p);
			}
			Collections.sort(pinned, new Comparator<Post>() {
				@Override
				public int compare(Post x, Post y) {
					return x.selfTop > y.selfTop ? -1 : x.selfTop < y.selfTop ? 1 : 0;
				}
			});
			pinned.addAll(rest);
			return pinned;
		}

		/** Top posts of a group. */
		private int tops(String groupID) {
			int n = 0;
			for (Post p : posts.values()) {
				if (p.top && groupID.equals(p.groupID)) {
					n++;
				}
			}
			return n;
		}

		/** Where an interaction happened: "0" = hall, else the group (the request's position, else the post's). */
		private static String area(String position, Post p) {
			String a = firstGroup(split(position));
			if ("0".equals(a) && split(position).contains("0")) {
				return "0";
			}
			if (parseId(a) > 0) {
				return String.valueOf(parseId(a));
			}
			return p.inHall() ? "0" : p.groupID;
		}

		/** Leaves a "with me" notice for {@code to} (MessageApi) unless they did it themselves; groupID "0" = hall. */
		private void notice(long to, int articleType, long from, String content, Post p, String groupID) {
			if (to <= 0 || to == from || store.user(String.valueOf(to)) == null) {
				return;
			}
			boolean hall = "0".equals(groupID);
			store.messages.addWithMe(to, articleType, from, content, String.valueOf(p.id), p.creator, p.content,
					hall ? "" : groupID, hall ? "" : groupName(store, groupID));
		}

		private int day(String what, long user) {
			Integer n = daily.get(what + "|" + user + "|" + Store.today());
			return n == null ? 0 : n;
		}

		private void count(String what, long user, int add) {
			daily.put(what + "|" + user + "|" + Store.today(), day(what, user) + add);
		}

		private Account author(Post p) {
			return store.user(String.valueOf(p.creator));
		}
	}

	/** The page a good article's contentUrl shows: its title and text as simple HTML. */
	private static String page(JSONObject g) {
		String title = escape(g.optString("title"));
		StringBuilder body = new StringBuilder();
		for (String para : g.optString("text", g.optString("summary")).split("\n")) {
			body.append("<p>").append(escape(para)).append("</p>\n");
		}
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h3>"
				+ title + "</h3>\n" + body + "</body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static long parseId(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	/** "12,34,0" → [12, 34, 0] (blank parts dropped). */
	static List<String> split(String groups) {
		List<String> out = new ArrayList<String>();
		for (String g : groups.split(",")) {
			if (g.trim().length() > 0 && !out.contains(g.trim())) {
				out.add(g.trim());
			}
		}
		return out;
	}

	/** The first group id among publish targets, "0" when there is only the hall. */
	static String firstGroup(List<String> groups) {
		for (String g : groups) {
			if (!"0".equals(g) && !"-1".equals(g)) {
				return g;
			}
		}
		return "0";
	}

	/** The nickname, or the id when it is empty (as the app shows it); "" for no account and id 0. */
	static String name(Account a, long id) {
		if (a != null && a.nickName.length() > 0) {
			return a.nickName;
		}
		return a != null ? String.valueOf(a.id) : id > 0 ? String.valueOf(id) : "";
	}

	static void flags(JSONObject o, Account a) throws JSONException {
		o.put("meritFlag", a == null ? "N" : a.meritFlag).put("goodWorkMeritFlag", a == null ? "N" : a.goodWorkMeritFlag)
				.put("lampMeritFlag", a == null ? "N" : a.lampMeritFlag);
	}

	/** The user's level number (PracticeApi's levels). */
	static int userLevel(Store s, Account a) {
		return s.practice.level(a == null ? 0 : a.totalIntegral);
	}

	/** "level|title", e.g. "3|居士". */
	static String levelAndDesignation(Store s, Account a) {
		return s.practice.levelAndDesignation(a == null ? 0 : a.totalIntegral);
	}

	// ---- what other areas hold: groups and follows (GroupApi), blacklists (UserApi), lamps (TempleApi) ----

	static String groupName(Store s, String groupID) {
		GroupApi.Group g = s.groups.group(groupID);
		return g == null ? "" : g.groupName;
	}

	/** Whether the user is the owner (1) or an admin (2) of the group. */
	static boolean isManager(Store s, String groupID, long norribexID) {
		GroupApi.Group g = s.groups.group(groupID);
		int role = g == null ? 0 : g.roleOf(norribexID);
		return role == GroupApi.OWNER || role == GroupApi.ADMIN;
	}

	/**
	 * Whether the user may post (ctrl char index 1) or comment (2) in the group: the group's code opens it to
	 * everybody (managers always may) and the member's own code does not mute them.
	 */
	static boolean mayWrite(Store s, String groupID, long norribexID, int ctrlChar) {
		GroupApi.Group g = s.groups.group(groupID);
		if (g == null) {
			return true;
		}
		if (isManager(s, groupID, norribexID)) {
			return true;
		}
		GroupApi.Member m = g.members.get(norribexID);
		return open(g.ctrlCode, ctrlChar) && (m == null || open(m.ctrlCode, ctrlChar));
	}

	private static boolean open(String code, int index) {
		return code == null || code.length() <= index || code.charAt(index) != 'N';
	}

	static boolean follows(Store s, long viewer, long other) {
		return s.groups.follows(viewer, other);
	}

	/** Whether the viewer put the other user on their blacklist. */
	static boolean blocked(Store s, long viewer, long other) {
		return s.members.isBlocked(viewer, other);
	}

	static int lampQty(Store s, long norribexID) {
		return s.temples.lampQty(norribexID);
	}

	static void register(Map<String, BackendServer.Api> apis) {
		apis.put("msgAddUserArticleGroup.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.add(r, false));
			}
		});
		apis.put("msgAddUserArticle.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.add(r, true));
			}
		});
		apis.put("msgGetRemainArticleQty.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.remain(r));
			}
		});
		apis.put("msgAddUserArticlePraiseGroup.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.praise(r));
			}
		});
		apis.put("msgdelUserArticle.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.delete(r));
			}
		});
		apis.put("msgsetupUserArticleTop.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.moderate(r));
			}
		});
		apis.put("msgsetupUserArticleTopSelf.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.pinSelf(r));
			}
		});
		apis.put("msgUserArticleCollect.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.collect(r));
			}
		});
		apis.put("msgGetUserArticleShareInfo.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.shareInfo(r));
			}
		});
		apis.put("addAllMaliciousReport.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.report(r));
			}
		});
		apis.put("msgGetHotKeyWord.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.hotKeyWords());
			}
		});
		apis.put("msgaddSearchKeyWord.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.addKeyWord(r));
			}
		});
		apis.put("ptxQueryUserArticleList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.hall(r));
			}
		});
		apis.put("ptxQueryUserArticleByUserID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.byUser(r));
			}
		});
		apis.put("ptxQueryGroupUserArticle.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.myGroupPosts(r));
			}
		});
		BackendServer.Api detail = new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.detail(r));
			}
		};
		apis.put("ptxQueryUserArticleByID.do", detail);
		apis.put("ptxQueryGroupUserArticleByID.do", detail);
		apis.put("ptxQueryGroupTopArticleList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.groupTops(r, false));
			}
		});
		apis.put("ptxQueryGroupTopArticleSelfList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.groupTops(r, true));
			}
		});
		apis.put("ptxQueryGroupUserArticleList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.groupPosts(r, false, false));
			}
		});
		apis.put("ptxQueryGroupUserArticleListHis.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.groupPosts(r, false, true));
			}
		});
		apis.put("ptxQueryGroupUserArticleSelfList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.groupPosts(r, true, false));
			}
		});
		apis.put("ptxQueryUserArticleByCondKey.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.search(r, null));
			}
		});
		apis.put("ptxQueryUserArticleGroupByCondKey.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.search(r, r.get("groupID")));
			}
		});
		apis.put("ptxQueryCollectArticlePubByUserID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.collections(r, false));
			}
		});
		apis.put("ptxQueryCollectArticleGrpByUserID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.collections(r, true));
			}
		});
		apis.put("ptxGoodArticleList.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.goodList(r, null));
			}
		});
		apis.put("ptxSearchGoodArticle.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.goodList(r, r.get("keyWord")));
			}
		});
		apis.put("ptxGetGoodArticleByID.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.good(r));
			}
		});
		apis.put("ptxGetGoodArticleComments.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.goodCommentList(r));
			}
		});
		apis.put("msgAddArticleComment.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.goodComment(r));
			}
		});
		apis.put("msgUptArticleExtend.do", new BackendServer.Api() {
			@Override
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				return BackendServer.Reply.json(s.articles.goodExtend(r));
			}
		});
	}
}
