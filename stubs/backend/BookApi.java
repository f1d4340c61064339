package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see {@link BackendServer}): scriptures and music.
 * The catalogue comes from seed.json ("books", "music"); at start the server writes each book's text (to read and to
 * copy), each piece of music (a short silent MP3) and its lyric file under /files/ and puts those URLs in the rows.
 * Shelves (collects) and download counts are built by the calls; the last copied position comes from the practice
 * area's task records.
 */
public class BookApi {
	/** The host named in the generated files' URLs (stubs/hosts maps it here). */
	static final String FILE_HOST = "files.example";

	/** This area's state: the catalogue with its file URLs, clicks and shelves. */
	public static class State {
		private final Store store;
		/** Books (bookType 1) and music (bookType 2) rows in seed order, with URLs and live clicks. */
		private final List<JSONObject> books = new ArrayList<JSONObject>();
		/** Shelf entries by user. */
		private final Map<Long, List<Collect>> collects = new HashMap<Long, List<Collect>>();

		State(Store s) throws JSONException {
			store = s;
			JSONArray seed = s.seed.optJSONArray("books");
			for (int i = 0; seed != null && i < seed.length(); i++) {
				books.add(book(seed.getJSONObject(i)));
			}
			seed = s.seed.optJSONArray("music");
			for (int i = 0; seed != null && i < seed.length(); i++) {
				books.add(music(seed.getJSONObject(i)));
			}
		}

		/** The catalogue row (book or music) with this id, or null: bookId, title, downloadUrl_r/_w, clicks ... */
		public JSONObject book(String bookId) {
			for (JSONObject b : books) {
				if (b.optString("bookId").equals(bookId)) {
					return b;
				}
			}
			return null;
		}

		/** The book ids on the user's shelf, in the order added. */
		public List<String> shelf(long userId) {
			List<String> out = new ArrayList<String>();
			List<Collect> list = collects.get(userId);
			for (int i = 0; list != null && i < list.size(); i++) {
				out.add(list.get(i).bookId);
			}
			return out;
		}

		/** A seed book: its read text (a title line and the verse lines) and its copy text (the verses). */
		private JSONObject book(JSONObject seed) throws JSONException {
			String id = seed.getString("bookId");
			String title = seed.getString("title");
			int repeat = seed.optInt("repeat", 30);
			StringBuilder verses = new StringBuilder();
			JSONArray lines = seed.getJSONArray("lines");
			for (int n = 0; n < repeat; n++) {
				for (int i = 0; i < lines.length(); i++) {
					verses.append(lines.getString(i)).append("\r\n");
				}
			}
			String read = title + "\r\n\r\n" + verses;
			String write = verses.toString().replace("\r\n", "");
			JSONObject row = new JSONObject();
			row.put("bookId", id);
			row.put("title", title);
			row.put("bookType", 1);
			row.put("category", seed.optInt("category", 1));
			row.put("useType", seed.optString("useType", "B"));
			row.put("clicks", seed.optInt("clicks", 0));
			row.put("wordTotal", write.length());
			row.put("downloadUrl_r", store.saveFile(utf8Bom(read), "book_" + id + "_r.txt", FILE_HOST));
			row.put("downloadUrl_w", store.saveFile(utf8Bom(write), "book_" + id + "_w.txt", FILE_HOST));
			return row;
		}

		/** A seed piece of music: a silent MP3 of its length and a lyric file of its lines. */
		private JSONObject music(JSONObject seed) throws JSONException {
			String id = seed.getString("bookId");
			String title = seed.getString("title");
			int seconds = seed.optInt("seconds", 3);
			byte[] mp3 = silentMp3(seconds);
			StringBuilder lrc = new StringBuilder("[ti:" + title + "]\r\n");
			JSONArray lines = seed.getJSONArray("lines");
			for (int i = 0; i < lines.length(); i++) {
				int t = 1 + i * Math.max(1, (seconds - 1) / lines.length());
				lrc.append(String.format("[%02d:%02d.00]", t / 60, t % 60)).append(lines.getString(i)).append("\r\n");
			}
			JSONObject row = new JSONObject();
			row.put("bookId", id);
			row.put("title", title);
			row.put("bookType", 2);
			row.put("category", seed.getString("category"));
			row.put("clicks", seed.optInt("clicks", 0));
			row.put("wordTotal", mp3.length);
			row.put("downloadUrl_r", store.saveFile(mp3, "music_" + id + ".mp3", FILE_HOST));
			row.put("downloadUrl_w", store.saveFile(lrc.toString().getBytes(StandardCharsets.UTF_8), "music_" + id + ".lrc",
					FILE_HOST));
			return row;
		}
	}

	/** One book on a user's shelf. */
	static class Collect {
		long id;
		String bookId;
	}

	private static State st(Store s) {
		return s.books;
	}

	static byte[] utf8Bom(String text) {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		byte[] out = new byte[body.length + 3];
		out[0] = (byte) 0xEF;
		out[1] = (byte) 0xBB;
		out[2] = (byte) 0xBF;
		System.arraycopy(body, 0, out, 3, body.length);
		return out;
	}

	/** MPEG-1 Layer III, 32 kbit/s, 44.1 kHz, mono frames with empty side info: silence of about that length. */
	static byte[] silentMp3(int seconds) {
		int frameSize = 144 * 32000 / 44100;
		int frames = seconds * 44100 / 1152 + 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] frame = new byte[frameSize];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x10;
		frame[3] = (byte) 0xC4;
		for (int i = 0; i < frames; i++) {
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	/** A list row (S6): scriptures add useType, keyword search adds category (int for books, hex text for music). */
	private static JSONObject row(JSONObject b, boolean withCategory) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("bookId", b.getString("bookId"));
		o.put("title", b.getString("title"));
		o.put("downloadUrl_r", b.getString("downloadUrl_r"));
		o.put("downloadUrl_w", b.getString("downloadUrl_w"));
		o.put("clicks", String.valueOf(b.getInt("clicks")));
		o.put("wordTotal", b.getLong("wordTotal"));
		if (b.getInt("bookType") == 1) {
			o.put("useType", b.getString("useType"));
			if (withCategory) {
				o.put("category", b.getInt("category"));
			}
		} else if (withCategory) {
			o.put("category", b.getString("category"));
		}
		return o;
	}

	static void register(Map<String, BackendServer.Api> apis) {
		apis.put("ptxGetBookListByCategory.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				int type = r.getInt("bookType", 1);
				String category = r.get("category").trim();
				JSONArray rows = new JSONArray();
				for (JSONObject b : st(s).books) {
					if (b.getInt("bookType") != type) {
						continue;
					}
					String own = type == 1 ? Integer.toHexString(b.getInt("category")) : b.getString("category");
					if ("0".equals(category) || own.equalsIgnoreCase(category)) {
						rows.put(row(b, false));
					}
				}
				return BackendServer.Reply.json(Store.list(Store.page(rows, r.getInt("pageIndex", 1))));
			}
		});
		apis.put("ptxGetBookListByKeywords.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				int type = r.getInt("bookType", 1);
				String words = r.get("keywords").trim();
				JSONArray rows = new JSONArray();
				for (JSONObject b : st(s).books) {
					if (b.getInt("bookType") == type && words.length() > 0 && b.getString("title").contains(words)) {
						rows.put(row(b, true));
					}
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxGetUserBookLastPosition.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				if (st(s).book(r.get("bookID")) == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				// The end of the user's last record of that task in that book (the practice area's task records).
				PracticeApi.Record rec = s.practice.lastRecord(a.id, r.get("taskCode"), r.get("bookID"));
				return BackendServer.Reply.json(rec == null ? Store.result(-99) : Store.result(0).put("endPostion", rec.endPostion));
			}
		});
		apis.put("ptxGetMyCollectList.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				int type = r.getInt("bookType", 1);
				JSONArray rows = new JSONArray();
				List<Collect> list = st(s).collects.get(a.id);
				for (int i = 0; list != null && i < list.size(); i++) {
					Collect c = list.get(i);
					JSONObject b = st(s).book(c.bookId);
					if (b == null || b.getInt("bookType") != type) {
						continue;
					}
					rows.put(new JSONObject().put("collectID", String.valueOf(c.id)).put("objectID", c.bookId)
							.put("title", b.getString("title")).put("downloadUrl_r", b.getString("downloadUrl_r"))
							.put("downloadUrl_w", b.getString("downloadUrl_w")).put("useType", b.optString("useType", "")));
				}
				return BackendServer.Reply.json(Store.list(rows));
			}
		});
		apis.put("ptxAddCollect.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				String id = r.get("objectID").trim();
				if (st(s).book(id) == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				List<Collect> list = st(s).collects.get(a.id);
				if (list == null) {
					list = new ArrayList<Collect>();
					st(s).collects.put(a.id, list);
				}
				for (Collect c : list) {
					if (c.bookId.equals(id)) {
						return BackendServer.Reply.json(Store.result(-2));
					}
				}
				Collect c = new Collect();
				c.id = s.newId();
				c.bookId = id;
				list.add(c);
				return BackendServer.Reply.json(Store.result(0));
			}
		});
		apis.put("ptxDelCollect.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				List<Collect> list = st(s).collects.get(a.id);
				for (int i = 0; list != null && i < list.size(); i++) {
					if (String.valueOf(list.get(i).id).equals(r.get("collectID").trim())) {
						list.remove(i);
						return BackendServer.Reply.json(Store.result(0));
					}
				}
				return BackendServer.Reply.json(Store.result(-1));
			}
		});
		apis.put("ptxDowloadRecord.do", new BackendServer.Api() {
			public BackendServer.Reply call(BackendServer.Request r, Store s) throws JSONException {
				Account a = s.session(r);
				if (a == null) {
					return BackendServer.Reply.json(Store.result(-9));
				}
				JSONObject b = st(s).book(r.get("bookID").trim());
				if (b == null) {
					return BackendServer.Reply.json(Store.result(-1));
				}
				b.put("clicks", b.getInt("clicks") + 1);
				return BackendServer.Reply.json(Store.result(0));
			}
		});
	}
}
