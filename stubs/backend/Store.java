package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend replacement's state (part of the stand-in for the app's backend, see {@link BackendServer}): the
 * accounts and their sessions, each area's own state, the stored files, and the catalogues read from
 * stubs/backend/seed.json. A new Store is the seed alone; everything else is built by the calls.
 */
public class Store {
	public final JSONObject seed;
	/** Accounts by norribexID. */
	public final Map<Long, Account> users = new LinkedHashMap<Long, Account>();
	private final File files;
	private long nextId = 1000;

	/** The member area's state (UserApi: SMS codes, captchas, blacklists). */
	public final UserApi.State members;
	public final TempleApi.State temples;
	public final PracticeApi.State practice;
	public final BookApi.State books;
	public final BeadsApi.State beads;
	public final GroupApi.State groups;
	public final ArticleApi.State articles;
	public final MessageApi.State messages;

	public Store() {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
			files = Files.createTempDirectory("backend-files").toFile();
			files.deleteOnExit();
			members = new UserApi.State(this);
			temples = new TempleApi.State(this);
			practice = new PracticeApi.State(this);
			books = new BookApi.State(this);
			beads = new BeadsApi.State(this);
			groups = new GroupApi.State(this);
			articles = new ArticleApi.State(this);
			messages = new MessageApi.State(this);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static File seedFile() {
		String given = System.getProperty("backend.seed");
		if (given != null) {
			return new File(given);
		}
		File f = new File("stubs/backend/seed.json");
		return f.isFile() ? f : new File(new File(System.getProperty("user.dir")).getParentFile(), "stubs/backend/seed.json");
	}

	/** A new id, unique within this store (users, records, posts, groups, orders...). */
	public synchronized long newId() {
		return ++nextId;
	}

	/** The account with this id, or null. */
	public Account user(String norribexID) {
		try {
			return users.get(Long.parseLong(norribexID.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The logged-in account a call names, or null when its norribexID/secretKey (or userLoginID) don't match a
	 * session: the caller then answers -9 (logged in elsewhere / session invalid).
	 */
	public Account session(BackendServer.Request r) {
		return session(r, "norribexID");
	}

	/** The same for the account whose id the call sends under idKey (e.g. optor). */
	public Account session(BackendServer.Request r, String idKey) {
		Account a = user(r.get(idKey));
		if (a == null || a.secretKey == null) {
			return null;
		}
		String key = r.get("secretKey");
		String login = r.get("userLoginID");
		if (key.length() > 0 && !key.equals(a.secretKey)) {
			return null;
		}
		if (login.length() > 0 && !login.equals(a.userLoginID)) {
			return null;
		}
		return key.length() > 0 || login.length() > 0 ? a : null;
	}

	/** Stores an uploaded or generated file and answers the URL that serves it. */
	public String saveFile(byte[] data, String name, String host) {
		String stored = newId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		try {
			Files.write(new File(files, stored).toPath(), data);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return "http://" + host + ":" + BackendServer.PORT + "/files/" + stored;
	}

	File file(String name) {
		File f = new File(files, name);
		return f.getParentFile().equals(files) ? f : null;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** {"result": code}. */
	public static JSONObject result(long code) throws JSONException {
		return new JSONObject().put("result", code);
	}

	/** {"result": code, "desc": text}. */
	public static JSONObject result(long code, String desc) throws JSONException {
		return result(code).put("desc", desc);
	}

	/** {"result": 0, "data": rows}. */
	public static JSONObject list(JSONArray rows) throws JSONException {
		return result(0).put("data", rows);
	}

	/** Rows of one 1-based page (page size 10); past the end, an empty array. */
	public static JSONArray page(JSONArray rows, int pageIndex) throws JSONException {
		JSONArray out = new JSONArray();
		int size = 10;
		int from = (Math.max(pageIndex, 1) - 1) * size;
		for (int i = from; i < rows.length() && i < from + size; i++) {
			out.put(rows.get(i));
		}
		return out;
	}
}
