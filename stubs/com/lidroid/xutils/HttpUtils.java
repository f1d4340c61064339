/* Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils, its HTTP client, over HttpURLConnection. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each request on a background thread and reports to its RequestCallBack on the main thread: onStart (at once
 * when called on the main thread), onLoading while a download runs, then onSuccess or onFailure. An HTTP status of
 * 300 or more fails with the status text as the message ("Not Found" for 404).
 */
public class HttpUtils {
	/**
	 * The failure text when a resumed download finds nothing left to fetch (HTTP 416).
	 */
	private static final String DOWNLOADED_COMPLETELY = "maybe the file has downloaded completely";
	private static final int TIMEOUT = 15 * 1000;
	private static final long LOADING_INTERVAL = 300;
	private static final Pattern FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
	}

	/**
	 * Fetches the URL and hands the body, as text, to onSuccess.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<String> callBack) {
		start(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					conn.setRequestMethod(method.name());
					int code = conn.getResponseCode();
					if (code >= 300) {
						fail(callBack, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
						return;
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					try {
						copy(in, out, callBack, 0, conn.getContentLength(), false);
					} finally {
						in.close();
					}
					succeed(callBack, new ResponseInfo<String>(out.toString(charset(conn.getContentType()))));
				} catch (IOException e) {
					fail(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/**
	 * Downloads the URL into the file target. autoResume: a non-empty file already there is continued with a Range
	 * request (a server answering 200 instead rewrites it; 416 means nothing is left: onFailure with
	 * "maybe the file has downloaded completely"). autoRename: when the reply names a file
	 * (Content-Disposition filename), the download is renamed to it in the same folder unless such a file exists.
	 */
	public void download(final String url, final String target, final boolean autoResume, final boolean autoRename,
			final RequestCallBack<File> callBack) {
		start(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					File file = new File(target);
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					long existing = autoResume && file.isFile() ? file.length() : 0;
					conn = open(url);
					if (existing > 0) {
						conn.setRequestProperty("Range", "bytes=" + existing + "-");
					}
					int code = conn.getResponseCode();
					if (code == 416) {
						fail(callBack, new HttpException(code, DOWNLOADED_COMPLETELY), DOWNLOADED_COMPLETELY);
						return;
					}
					if (code >= 300) {
						fail(callBack, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
						return;
					}
					boolean append = code == 206 && existing > 0;
					long done = append ? existing : 0;
					long length = conn.getContentLength();
					long total = length < 0 ? -1 : done + length;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						copy(in, out, callBack, done, total, true);
					} finally {
						out.close();
						in.close();
					}
					if (autoRename) {
						file = rename(file, conn.getHeaderField("Content-Disposition"));
					}
					succeed(callBack, new ResponseInfo<File>(file));
				} catch (IOException e) {
					fail(callBack, new HttpException(e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		return conn;
	}

	/**
	 * Copies the stream, reporting onLoading (for downloads) at most every LOADING_INTERVAL ms and at the end.
	 */
	private <T> void copy(InputStream in, OutputStream out, RequestCallBack<T> callBack, long done, long total,
			boolean report) throws IOException {
		byte[] buffer = new byte[8192];
		long last = 0;
		if (report) {
			loading(callBack, total, done);
		}
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			long now = System.currentTimeMillis();
			if (report && now - last >= LOADING_INTERVAL) {
				last = now;
				loading(callBack, total, done);
			}
		}
		if (report) {
			loading(callBack, total < 0 ? done : total, done);
		}
	}

	private static File rename(File file, String disposition) {
		if (disposition == null) {
			return file;
		}
		Matcher m = FILE_NAME.matcher(disposition);
		if (!m.find()) {
			return file;
		}
		File renamed = new File(file.getParentFile(), new File(m.group(1).trim()).getName());
		if (renamed.exists() || !file.renameTo(renamed)) {
			return file;
		}
		return renamed;
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			Matcher m = Pattern.compile("charset\\s*=\\s*\"?([^\";\\s]+)").matcher(contentType);
			if (m.find()) {
				return m.group(1);
			}
		}
		return "UTF-8";
	}

	private void start(final RequestCallBack<?> callBack) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onStart();
				}
			});
		}
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
