package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;

/**
 * Part of the stand-in for the app's backend (see {@link BackendServer}): mailbox, holiday popups, feedback, notice
 * bits, "with me" lists and group red dots, the app center: start-up page, install report,
 * upgrade, recommended apps, promotion links, and billing: lamp price, goods, orders. Orders are stored
 * unpaid; no call here marks one paid (payments can't happen here).
 */
public class MessageApi {

	/** This area's state: mails, feedback, notices, group hints, installs, upgrade info, orders. */
	public static class State {
		private final Store store;
		/** Mails of every user, oldest first (deleted ones removed). */
		private final List<Mail> mails = new ArrayList<Mail>();
		/** Feedback sent through msgAddSuggestion.do, oldest first. */
		public final List<Suggestion> suggestions = new ArrayList<Suggestion>();
		/** Notice bits (1 new followers, 2 with me in the hall, 4 with me in groups) by user. */
		private final Map<Long, Integer> notices = new HashMap<Long, Integer>();
		/** "With me" rows by owner, newest first: hall and groups. */
		private final Map<Long, List<WithMe>> withMeHall = new HashMap<Long, List<WithMe>>();
		private final Map<Long, List<WithMe>> withMeGroup = new HashMap<Long, List<WithMe>>();
		/** Unread group data: user -> "groupID|dataType" keys. */
		private final Map<Long, List<String>> groupHints = new HashMap<Long, List<String>>();
		/** Install reports (appInstall.do) as sent. */
		public final List<JSONObject> installs = new ArrayList<JSONObject>();
		/** Orders by order number (lamps and goods). */
		private final Map<Long, Order> orders = new HashMap<Long, Order>();
		/** The newest version on offer, null = the installed one is the newest. */
		private String upgradeVersion;
		private String upgradeUrl = "";
		private boolean upgradeMandatory;
		private String upgradeContent = "";

		State(Store s) {
			store = s;
		}

		/** Adds a system mail (messageType "1") to the user's mailbox; answers its messageID. */
		public long addMail(long userId, String title, String content) {
			return addMail(userId, "1", title, content);
		}

		/** Adds a mail of a type ("1" system, "2" activity, other message) to the user's mailbox. */
		public long addMail(long userId, String messageType, String title, String content) {
			Mail m = new Mail();
			m.id = store.newId();
			m.userId = userId;
			m.messageType = messageType;
			m.title = title;
			m.content = content;
			m.createDate = Store.now();
			mails.add(m);
			return m.id;
		}

		/** Adds a holiday/promotion popup (messageType "6") for the user; answers its messageID. */
		public long addPromMessage(long userId, String title, String content, String linkURL, String logoURL,
				String msgButton) {
			long id = addMail(userId, "6", title, content);
			Mail m = mail(id);
			m.linkURL = linkURL;
			m.logoURL = logoURL;
			m.msgButton = msgButton;
			return id;
		}

		/** Unread mails of the user (not counting popups). */
		public int unreadMailCount(long userId) {
			int n = 0;
			for (Mail m : mails) {
				if (m.userId == userId && !"6".equals(m.messageType) && "N".equals(m.readStatus)) {
					n++;
				}
			}
			return n;
		}

		/** Sets a notice bit for the user: 1 new followers, 2 new "with me" in the hall, 4 in groups. */
		public void addNotice(long userId, int bit) {
			Integer old = notices.get(userId);
			notices.put(userId, (old == null ? 0 : old) | bit);
		}

		/** The user's notice bits, with 8 when a group chat holds unread messages. */
		public int noticeFlags(long userId) {
			Integer flags = notices.get(userId);
			int f = flags == null ? 0 : flags;
			if (imcloud.ImCloud.totalUnread(String.valueOf(userId), Conversation.ConversationType.GROUP) > 0) {
				f |= 8;
			}
			return f;
		}

		/**
		 * Records an interaction on a user's post for their "with me" list and sets notice bit 2 (hall) or 4
		 * (group, groupID not empty). articleType: 0 reply, 1 comment, 2 praise.
		 */
		public void addWithMe(long ownerId, int articleType, long creatorId, String content, String primeArticleID,
				long primeCreatorId, String primeContent, String groupID, String groupName) {
			if (ownerId == creatorId) {
				return;
			}
			WithMe w = new WithMe();
			w.articleType = articleType;
			w.createDate = Store.now();
			w.creator = creatorId;
			w.content = content == null ? "" : content;
			w.primeArticleID = primeArticleID == null ? "" : primeArticleID;
			w.primeCreator = primeCreatorId;
			w.primeContent = primeContent == null ? "" : primeContent;
			w.groupID = groupID == null ? "" : groupID;
			w.groupName = groupName == null ? "" : groupName;
			boolean group = w.groupID.length() > 0;
			Map<Long, List<WithMe>> map = group ? withMeGroup : withMeHall;
			List<WithMe> list = map.get(ownerId);
			if (list == null) {
				list = new ArrayList<WithMe>();
				map.put(ownerId, list);
			}
			list.add(0, w);
			addNotice(ownerId, group ? 4 : 2);
		}

		/**
		 * New posts (dataType 1) or documents (dataType 2) in a group: each member but the author gets the group's
		 * red dot until ptxUptGroupTimestampReaded.do.
		 */
		public void groupUpdated(String groupID, int dataType, long authorId, Collection<Long> memberIds) {
			String key = groupID + "|" + dataType;
			for (Long member : memberIds) {
				if (member == null || member == authorId) {
					continue;
				}
				List<String> keys = groupHints.get(member);
				if (keys == null) {
					keys = new ArrayList<String>();
					groupHints.put(member, keys);
				}
				if (!keys.contains(key)) {
					keys.add(key);
				}
			}
		}

		/** Offers a newer version through appGetUpgradeUrl.do (the state alone decides; nothing is offered at start). */
		public void setUpgrade(String version, String downloadUrl, boolean mandatory, String content) {
			upgradeVersion = version;
			upgradeUrl = downloadUrl;
			upgradeMandatory = mandatory;
			upgradeContent = content;
		}

		/** The order with this number, or null. */
		public Order order(long orderNo) {
			return orders.get(orderNo);
		}

		/** The user's orders, oldest first. */
		public List<Order> orders(long userId) {
			List<Order> out = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if (o.userId == userId) {
					out.add(o);
				}
			}
			java.util.Collections.sort(out, new java.util.Comparator<Order>() {
				public int compare(Order a, Order b) {
					return a.orderNo < b.orderNo ? -1 : a.orderNo == b.orderNo ? 0 : 1;
				}
			});
			return out;
		}

		Mail mail(long id) {
			for (Mail m : mails) {
				if (m.id == id) {
					return m;
				}
			}
			return null;
		}

		/** Whether the user has unread data of this type in the group ("0" = in any of the user's groups). */
		boolean groupHint(long userId, String groupID, int dataType) {
			List<String> keys = groupHints.get(userId);
			for (int i = 0; keys != null && i < keys.size(); i++) {
				String k = keys.get(i);
				String gid = k.substring(0, k.lastIndexOf('|'));
				GroupApi.Group g = store.groups.group(gid);
				// A group dissolved or left since no longer shows its dot.
				if (k.endsWith("|" + dataType) && ("0".equals(groupID) || gid.equals(groupID)) && g != null
						&& g.members.containsKey(userId)) {
					return true;
				}
			}
			return false;
		}

		Order orderByMst(long orderMstID) {
			for (Order o : orders.values()) {
				if (o.orderMstID == orderMstID) {
					return o;
				}
			}
			return null;
		}
	}

	/** One mail or popup. */
	static class Mail {
		long id;
		long userId;
		String title = "";
		String content = "";
		String messageType = "1";
		String createDate = "";
		/** "N" unread, "R" read. */
		String readStatus = "N";
		String linkURL = "";
		String logoURL = "";
		String msgButton = "";
	}

	/** One feedback message. */
	public static class Suggestion {
		public long id;
		public long senderID;
		public String content = "";
		public String contactWay = "";
		public String createDate = "";
	}

	/** One "with me" row. */
	static class WithMe {
		int articleType;
		String createDate;
		long creator;
		String content;
		String primeArticleID;
		long primeCreator;
		String primeContent;
		String groupID;
		String groupName;
	}

	/** One order: lamps (kind "lamp") or goods (kind "goods"); stored unpaid. */
	public static class Order {
		public long orderNo;
		public long orderMstID;
		public long userId;
		public String kind = "";
		/** Lamps: 1 new, 2 renew; the lamps' codes to renew, count, months and wish. */
		public int optType;
		public String lampCodes = "";
		public int lampQty;
		public int timeLength;
		public String wishContent = "";
		/** Goods as sent: "goodsID|qty|style,...". */
		public String goodsInfos = "";
		/** "g" Alipay, "h" WeChat. */
		public String channel = "";
		/** Amount due in yuan. */
		public double amount;
		public String purchaserName = "";
		public String addr = "";
		public String mobile = "";
		public String createDate = "";
		/** Never set by a call: payments can't happen here. */
		public boolean paid;
	}

	private static State st(Store s) {
		return s.messages;
	}

	private static BackendServer.Reply json(JSONObject o) {
		return BackendServer.Reply.json(o);
	}

	private static JSONObject mailRow(Mail m) throws JSONException {
		return new JSONObject().put("messageID", String.valueOf(m.id)).put("title", m.title).put("content", m.content)
				.put("messageType", m.messageType).put("createDate", m.createDate).put("readStatus", m.readStatus);
	}

	private static String nick(Store s, long id) {
		Account a = s.users.get(id);
		return a == null ? "" : a.nickName;
	}

	private static JSONArray withMeRows(Store s, List<WithMe> list, int pageIndex) throws JSONException {
		JSONArray rows = new JSONArray();
		for (int i = 0; list != null && i < list.size(); i++) {
			WithMe w = list.get(i);
			Account creator = s.users.get(w.creator);
			JSONObject o = new JSONObject();
			o.put("articleType", w.articleType);
			o.put("createDate", w.createDate);
			o.put("creator", String.valueOf(w.creator));
			o.put("nickName", creator == null ? "" : creator.nickName);
			o.put("headImg", creator == null ? "" : creator.headImg);
			o.put("content", w.content);
			o.put("primeArticleID", w.primeArticleID);
			o.put("primeCreator", String.valueOf(w.primeCreator));
			o.put("primeNickName", nick(s, w.primeCreator));
			o.put("primeContent", w.primeContent);
			if (w.groupID.length() > 0) {
				long gid;
				try {
					gid = Long.parseLong(w.groupID);
				} catch (NumberFormatException e) {
					gid = 0;
				}
				o.put("groupID", gid);
				o.put("groupName", w.groupName);
			}
			rows.put(o);
		}
		return Store.page(rows, pageIndex);
	}

	/** Compares dotted version texts by their numbers: &lt;0, 0, &gt;0. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0;
			int q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int number(String s) {
		String digits = s.replaceAll("\\D", "");
		try {
			return digits.length() == 0 ? 0 : Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject appCtrl(Store s) {
		JSONObject c = s.seed.optJSONObject("appCenter");
		return c == null ? new JSONObject() : c;
	}

	static void register(Map<String, BackendServer.Api> apis) {
		// mailbox
		apis.put("msgGetSystemMessgeByUserID.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1));
				}
				JSONArray rows = new JSONArray();
				List<Mail> all = st(s).mails;
				for (int i = all.size() - 1; i >= 0; i--) {
					Mail m = all.get(i);
					if (m.userId == a.id && !"6".equals(m.messageType)) {
						rows.put(mailRow(m));
					}
				}
				return json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});
		apis.put("msgGetSystemMessgeByID.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Mail m = st(s).mail(r.getLong("messageID", -1));
				if (m == null || !String.valueOf(m.userId).equals(r.get("norribexID").trim())) {
					return json(Store.result(-99));
				}
				JSONObject o = mailRow(m);
				o.remove("messageID");
				return json(o.put("result", 0));
			}
		});
		apis.put("msgGetSystemMessgeQty.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				return json(Store.result(a == null ? 0 : st(s).unreadMailCount(a.id)));
			}
		});
		apis.put("msgSetMessgeStatus.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State m = st(s);
				String user = r.get("norribexID").trim();
				String opt = r.get("optType");
				if ("A".equals(opt)) {
					for (int i = m.mails.size() - 1; i >= 0; i--) {
						Mail x = m.mails.get(i);
						if (String.valueOf(x.userId).equals(user) && !"6".equals(x.messageType)) {
							m.mails.remove(i);
						}
					}
					return json(Store.result(0));
				}
				Mail x = m.mail(r.getLong("messageID", -1));
				if (x == null || !String.valueOf(x.userId).equals(user)) {
					return json(Store.result(-1));
				}
				if ("R".equals(opt)) {
					x.readStatus = "R";
				} else if ("D".equals(opt)) {
					m.mails.remove(x);
				} else {
					return json(Store.result(-1));
				}
				return json(Store.result(0));
			}
		});
		apis.put("msgGetSystemPromMessgeByUserID.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String user = r.get("norribexID").trim();
				String type = r.get("messageType").length() == 0 ? "6" : r.get("messageType");
				List<Mail> all = st(s).mails;
				for (int i = all.size() - 1; i >= 0; i--) {
					Mail m = all.get(i);
					if (String.valueOf(m.userId).equals(user) && type.equals(m.messageType) && "N".equals(m.readStatus)) {
						JSONObject o = Store.result(0);
						o.put("messageID", String.valueOf(m.id)).put("title", m.title).put("content", m.content);
						o.put("linkURL", m.linkURL).put("logoURL", m.logoURL).put("readStatus", m.readStatus);
						o.put("msgButton", m.msgButton);
						return json(o);
					}
				}
				return json(Store.result(-99));
			}
		});
		apis.put("msgAddSuggestion.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("senderID"));
				String content = r.get("content").trim();
				if (a == null || content.length() == 0) {
					return json(Store.result(-1));
				}
				Suggestion g = new Suggestion();
				g.id = s.newId();
				g.senderID = a.id;
				g.content = content;
				g.contactWay = r.get("contactWay");
				g.createDate = Store.now();
				st(s).suggestions.add(g);
				return json(Store.result(g.id));
			}
		});
		// notices and red dots
		BackendServer.Api judge = new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1));
				}
				return json(Store.result(0).put("isShowFlag", st(s).noticeFlags(a.id)));
			}
		};
		apis.put("ptxJudgeNewGoodTaskInfo.do", judge);
		apis.put("ptxJudgeNewGoodTaskInfoGroup.do", judge);
		apis.put("ptxUptGoodTaskInfoReaded.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return json(Store.result(-9));
				}
				int bit = r.getInt("relationType", 0);
				if (bit != 1 && bit != 2 && bit != 4) {
					return json(Store.result(-1));
				}
				Integer old = st(s).notices.get(a.id);
				st(s).notices.put(a.id, (old == null ? 0 : old) & ~bit);
				if (bit == 1) {
					s.groups.markFollowersRead(a.id);
				}
				return json(Store.result(0));
			}
		});
		apis.put("ptxGetGroupArticleHint.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1));
				}
				String group = r.get("groupID").trim();
				boolean hint = st(s).groupHint(a.id, group.length() == 0 ? "0" : group, r.getInt("dataType", 1));
				return json(Store.result(0).put("hintFlag", hint ? "Y" : "N"));
			}
		});
		apis.put("ptxUptGroupTimestampReaded.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				List<String> keys = a == null ? null : st(s).groupHints.get(a.id);
				if (a == null) {
					return json(Store.result(-1));
				}
				String group = r.get("groupID").trim();
				int type = r.getInt("dataType", 1);
				if (keys != null) {
					keys.remove(group + "|" + type);
				}
				return json(Store.result(0));
			}
		});
		BackendServer.Api withMe = new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null) {
					return json(Store.result(-1));
				}
				// The hall's notices, or the communities' (ptxQueryGroupRelationSelfList.do).
				boolean group = "ptxQueryGroupRelationSelfList.do".equals(r.method);
				List<WithMe> notices = (group ? st(s).withMeGroup : st(s).withMeHall).get(a.id);
				return json(Store.list(withMeRows(s, notices, r.getInt("pageIndex", 1))));
			}
		};
		apis.put("ptxQueryRelationSelfList.do", withMe);
		apis.put("ptxQueryGroupRelationSelfList.do", withMe);
		// app center
		apis.put("msgGetStartupPage.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				String url = appCtrl(s).optString("startupUrl", "");
				return json(url.length() == 0 ? Store.result(-99) : Store.result(0).put("startupUrl", url));
			}
		});
		apis.put("appInstall.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				if (r.get("appID").length() == 0 || r.get("version").length() == 0) {
					return json(Store.result(-1));
				}
				long id = s.newId();
				JSONObject row = new JSONObject(r.params.toString()).put("installID", id).put("createDate", Store.now());
				st(s).installs.add(row);
				return json(Store.result(id));
			}
		});
		apis.put("appGetUpgradeUrl.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				State m = st(s);
				JSONObject c = appCtrl(s);
				boolean newer = m.upgradeVersion != null && compareVersions(m.upgradeVersion, r.get("version")) > 0;
				JSONObject o = Store.result(newer ? 1 : 0);
				o.put("activeGroupFlag", c.optString("activeGroupFlag", "Y"));
				o.put("articleCtrl", c.optString("articleCtrl", "0|全部善言,1|关注善言"));
				o.put("visitorCtrl", c.optString("visitorCtrl", "Y"));
				if (newer) {
					o.put("appDownloadUrl", m.upgradeUrl);
					o.put("isMandatory", m.upgradeMandatory ? "Y" : "N");
					o.put("version", m.upgradeVersion);
					o.put("uptContent", m.upgradeContent);
				}
				return json(o);
			}
		});
		apis.put("appStoreBookCtrl.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				if (r.get("version").length() == 0) {
					return json(Store.result(-1));
				}
				return json(Store.result(0).put("ctrlVal", appCtrl(s).optString("storeBookCtrl", "N")));
			}
		});
		apis.put("appRecommendList.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				JSONArray seed = s.seed.optJSONArray("apps");
				JSONArray rows = new JSONArray();
				for (int i = 0; seed != null && i < seed.length(); i++) {
					JSONObject a = seed.getJSONObject(i);
					rows.put(new JSONObject().put("appLogo", a.optString("appLogo", "")).put("appName", a.getString("appName"))
							.put("appDesc", a.optString("appDesc", "")).put("downloadUrl", a.optString("downloadUrl", ""))
							.put("appType", a.optInt("appType", 2)));
				}
				return json(Store.list(rows));
			}
		});
		apis.put("GetTGUrl.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("Code"));
				String type = r.get("Type");
				String url = null;
				if (a != null && "1".equals(type)) {
					url = "http://u.app.example/tg?appID=" + r.get("appID") + "&code=" + a.id;
				} else if (a != null && "2".equals(type) && r.get("id").length() > 0) {
					url = "http://u.app.example/music?appID=" + r.get("appID") + "&code=" + a.id + "&id=" + r.get("id");
				}
				return json(new JSONObject().put("Result", url != null).put("Model", url == null ? "" : url));
			}
		});
		// billing
		apis.put("bllGetPtxLampPrice.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				JSONObject b = s.seed.optJSONObject("billing");
				int price = b == null ? 0 : b.optInt("lampPrice", 0);
				return json(price > 0 ? Store.result(0).put("singlePrice", price) : Store.result(-1));
			}
		});
		apis.put("bllbuyPtxLampPrior.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null || a.visitor) {
					return json(Store.result(-1));
				}
				int opt = r.getInt("optType", 0);
				int qty = r.getInt("lampQty", 0);
				int months = r.getInt("timeLength", 0);
				String codes = r.get("lampCodes").trim();
				String channel = r.get("channel");
				boolean ok = qty > 0 && months > 0 && ("g".equals(channel) || "h".equals(channel))
						&& (opt == 1 && codes.length() == 0 || opt == 2 && codes.length() == qty * 3);
				if (!ok) {
					return json(Store.result(-3));
				}
				JSONObject b = s.seed.optJSONObject("billing");
				Order o = new Order();
				o.orderNo = s.newId();
				o.userId = a.id;
				o.kind = "lamp";
				o.optType = opt;
				o.lampCodes = codes;
				o.lampQty = qty;
				o.timeLength = months;
				o.wishContent = r.get("wishContent");
				o.channel = channel;
				o.amount = (double) qty * months * (b == null ? 0 : b.optInt("lampPrice", 0));
				o.createDate = Store.now();
				st(s).orders.put(o.orderNo, o);
				return json(Store.result(o.orderNo));
			}
		});
		apis.put("bllGetGoodsList.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				JSONArray seed = s.seed.optJSONArray("goods");
				JSONArray rows = new JSONArray();
				String type = r.get("goodsType");
				for (int i = 0; seed != null && i < seed.length(); i++) {
					JSONObject g = seed.getJSONObject(i);
					if (type.length() > 0 && !type.equals(g.optString("goodsType"))) {
						continue;
					}
					rows.put(new JSONObject().put("goodsID", g.getInt("goodsID")).put("salePrice", g.getString("salePrice"))
							.put("discountRate", g.optString("discountRate", "1")).put("goodsName", g.getString("goodsName"))
							.put("goodsDesc", g.optString("goodsDesc", "")).put("unitName", g.optString("unitName", ""))
							.put("goodsStyle", g.optString("goodsStyle", "")).put("goodsAttUrl", g.optString("goodsAttUrl", "")));
				}
				return json(Store.list(rows));
			}
		});
		apis.put("bllPurchaseOrder.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.user(r.get("norribexID"));
				if (a == null || a.visitor) {
					return json(Store.result(-1));
				}
				String channel = r.get("channel");
				String infos = r.get("goodsInfos").trim();
				JSONArray seed = s.seed.optJSONArray("goods");
				double amount = 0;
				StringBuilder names = new StringBuilder();
				boolean ok = infos.length() > 0 && ("g".equals(channel) || "h".equals(channel));
				for (String item : infos.split(",")) {
					if (!ok || item.trim().length() == 0) {
						continue;
					}
					String[] parts = item.split("\\|", -1);
					JSONObject goods = null;
					for (int i = 0; seed != null && i < seed.length(); i++) {
						if (parts[0].trim().equals(String.valueOf(seed.getJSONObject(i).optInt("goodsID")))) {
							goods = seed.getJSONObject(i);
						}
					}
					int qty;
					try {
						qty = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
					} catch (NumberFormatException e) {
						qty = 0;
					}
					if (goods == null || qty <= 0) {
						ok = false;
						continue;
					}
					amount += qty * Double.parseDouble(goods.getString("salePrice"))
							* Double.parseDouble(goods.optString("discountRate", "1"));
					if (names.length() > 0) {
						names.append(',');
					}
					names.append(goods.getString("goodsName"));
				}
				if (!ok) {
					return json(Store.result(-3));
				}
				State m = st(s);
				// The delivery data of the user's last order that has one.
				Order last = null;
				for (Order old : m.orders(a.id)) {
					if (old.addr.length() > 0) {
						last = old;
					}
				}
				Order o = new Order();
				o.orderNo = s.newId();
				o.orderMstID = s.newId();
				o.userId = a.id;
				o.kind = "goods";
				o.goodsInfos = infos;
				o.channel = channel;
				o.amount = amount;
				o.createDate = Store.now();
				if (last != null) {
					o.purchaserName = last.purchaserName;
					o.addr = last.addr;
					o.mobile = last.mobile;
				}
				m.orders.put(o.orderNo, o);
				JSONObject out = Store.result(o.orderNo);
				out.put("addr", o.addr).put("orderMstID", o.orderMstID).put("purchaserName", o.purchaserName);
				out.put("mobile", o.mobile.length() > 0 ? o.mobile : a.mobile).put("purchaseType", names.toString());
				return json(out);
			}
		});
		apis.put("bllUptOrderPurchaseInfo.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Order o = st(s).orderByMst(r.getLong("orderMstID", -1));
				String name = r.get("purchaserName").trim();
				String addr = r.get("addr").trim();
				String mobile = r.get("mobile").trim();
				if (o == null || name.length() == 0 || addr.length() == 0 || mobile.length() == 0) {
					return json(Store.result(-1));
				}
				o.purchaserName = name;
				o.addr = addr;
				o.mobile = mobile;
				return json(Store.result(0));
			}
		});
	}
}
