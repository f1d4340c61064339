package com.norribex.buddhaheart.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Synchronous multipart upload for worker threads: the text params and the files go in one
 * multipart/form-data POST, and the JSON reply comes back (null when the upload fails).
 */
public class ConnectionUtils {

	private static final String BOUNDARY = "----PutiheartUploadBoundary";
	private static final String LINE_END = "\r\n";

	/**
	 * Each file goes under the field name at the same index of fileNames (the last name when
	 * there are fewer names than files).
	 */
	public static JSONObject upLoadMutliImage(String[] fileNames, String url,
			HashMap<String, String> params, ArrayList<File> files) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.writeBytes("--" + BOUNDARY + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
							+ LINE_END);
					out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					File file = files.get(i);
					String name = fileNames[Math.min(i, fileNames.length - 1)];
					out.writeBytes("--" + BOUNDARY + LINE_END);
					out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
							+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
					out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
					FileInputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.writeBytes(LINE_END);
				}
			}
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			return new JSONObject(new String(MyHttpUtils.readAll(conn.getInputStream()), "UTF-8").trim());
		} catch (Exception e) {
			System.out.println("上传出错：" + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
