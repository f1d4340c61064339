package com.norribex.buddhaheart.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * One backend request, run by the thread that runs it (ToastUtils.startThread). The reply is
 * parsed as a JSON object and handed to the listener on the main thread; when the request or the
 * parse fails the listener gets null. The listener is read when the reply is delivered, so it may
 * be set after the thread was started.
 */
public class ConnectionSend implements Runnable {

	private static final int TIMEOUT = 15000;

	private String url;
	private boolean isPost;
	private volatile OnjsonListener onjsonListener;

	public ConnectionSend(String url) {
		this.url = url;
	}

	/**
	 * isPost true sends the URL's query as a POST form body instead (the login after
	 * registration).
	 */
	public ConnectionSend(String url, boolean isPost) {
		this.url = url;
		this.isPost = isPost;
	}

	public void setOnjsonListener(OnjsonListener onjsonListener) {
		this.onjsonListener = onjsonListener;
	}

	@Override
	public void run() {
		JSONObject json = null;
		HttpURLConnection conn = null;
		try {
			String target = url;
			String body = null;
			int index = url.indexOf('?');
			if (isPost && index >= 0) {
				target = url.substring(0, index);
				body = url.substring(index + 1);
			}
			conn = (HttpURLConnection) new URL(target).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			json = new JSONObject(new String(MyHttpUtils.readAll(conn.getInputStream()), "UTF-8").trim());
		} catch (Exception e) {
			System.out.println("请求出错：" + url + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		final JSONObject result = json;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				OnjsonListener listener = onjsonListener;
				if (listener != null) {
					listener.onReturnJson(result);
				}
			}
		});
	}

	public interface OnjsonListener {
		void onReturnJson(JSONObject jsonObject);
	}
}
