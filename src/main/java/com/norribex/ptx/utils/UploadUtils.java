/*
 * Posts a local file as multipart form data, with a "params" JSON field built from a map and the
 * file under "uploadFile", and relays the outcome to an UploadFileListener. uploadImage creates
 * its own AsyncHttpClient per call, while uploadFile uses the caller's client and sets its
 * timeout. In both handlers only status 200 in onSuccess counts as success, and failures with a
 * JSON body are routed into the string failure path. Progress is reported as a whole percentage.
 */
package com.norribex.ptx.utils;

import android.content.Context;

import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @文件名：UploadUtils.java
 * @Description:
 */
public class UploadUtils {

	/**
	 * @Description: 上传图片
	 * @param imageType  图片类型
	 * @param isDeleteFile   上传成功是否删除本地地址
	 */
	public static void uploadImage(final Context context, final File file, final String imageType,
			final boolean isDeleteFile, final UploadFileListener listener) {
		// subSystemID and imageType travel inside the JSON string of the "params" field, not as
		// separate form fields.
		HashMap<String, String> otherParams = new HashMap<String, String>();
		otherParams.put("subSystemID", "15");
		otherParams.put("imageType", imageType);

		String json = JsonUtils.getJson2(otherParams);

		RequestParams params = new RequestParams();
		params.put("params", json);
		try {
			// If the file is missing, the toast is shown, the listener is told and nothing is
			// posted.
			params.put("uploadFile", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtils.showShot(context, "上传失败！");
			if (listener != null) {
				listener.onFailure(0, e.getMessage());
			}
			return;
		}
		
		String url = "http://upload.example:9001/pubUploadImage.do"; // 上传图片
		AsyncHttpClient httpClient = new AsyncHttpClient();
		
		// post returns at once; every result arrives later through this handler.
		httpClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A non-200 code reaching onSuccess is passed on as a failure with the code as
				// text, for example 204 becomes "204", and no toast is shown.
				if (statusCode == 200) {
					System.out.println("response=" + response);
					if (listener != null) {
						listener.onSuccess(response);
						// The local file is deleted only when isDeleteFile is true and a listener
						// was given, after the listener's onSuccess returns.
						if (isDeleteFile) {
							file.delete(); // 上传成功，删除缓存文件
						}
					}
				}else {
					if (listener != null) {
					    listener.onFailure(statusCode, ""+statusCode);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showShot(context, "上传失败！");
				if (listener != null) {
					listener.onFailure(statusCode, responseString);
				}
				super.onFailure(statusCode, headers, responseString, throwable);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Delegates to the string overload so the toast and listener call happen once for
				// either failure shape; the listener then receives null as responseString.
				onFailure(statusCode, headers, (String) null, throwable);
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Progress is the truncated percentage, so 512 of 2048 bytes gives 25; callbacks
				// where bytesWritten exceeds totalSize are skipped.
				if (bytesWritten <= totalSize) { // 发送允许范围内
					float progress = bytesWritten*100f/totalSize;
					if (listener != null) {
					  listener.onProgress(bytesWritten, totalSize, (int)progress);	
					}
				}
			}
		});
	}
	
	/**
	 * @Description: 上传文件(语音、文档等)
	 * @param file
	 * @param fileType
	 * @param isDeleteFile
	 * @param httpClient
	 * @param listener
	 */
	public static void uploadFile(final Context context, final File file, final String fileType, final boolean isDeleteFile, final AsyncHttpClient httpClient,
			final UploadFileListener listener) {
		HashMap<String, String> otherParams = new HashMap<String, String>();
		// Unlike uploadImage, only fileType goes into the JSON; no subSystemID is sent.
		otherParams.put("fileType", fileType);

		String json = JsonUtils.getJson2(otherParams);

		RequestParams params = new RequestParams();
		params.put("params", json);
		try {
			params.put("uploadFile", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ToastUtils.showShot(context, "上传失败！");
			if (listener != null) {
				listener.onFailure(0, e.getMessage());
			}
			return;
		}
		String url = "http://upload.example:9001/zlPubUploadFile.do";
		
		// The 10000 ms timeout is set on the caller's client, so it also applies to later requests
		// made with that client.
		httpClient.setTimeout(10000); // 设置链接超时
		httpClient.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							System.out.println("response=" + response);
							if (listener != null) {
								listener.onSuccess(response);
								if (isDeleteFile) {
									file.delete(); // 上传成功，删除缓存文件
								}
							}
						}else {
							if (listener != null) {
							    listener.onFailure(statusCode, ""+statusCode);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						System.out.println("上传失败！");
						ToastUtils.showShot(context, "上传失败！");
						if (listener != null) {
							listener.onFailure(statusCode, responseString);
						}
						super.onFailure(statusCode, headers, responseString, throwable);
					};

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						onFailure(statusCode, headers, (String) null, throwable);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);
						
						if (bytesWritten <= totalSize) { // 发送允许范围内
							float progress = bytesWritten*100f/totalSize;
							if (listener != null) {
							  listener.onProgress(bytesWritten, totalSize, (int)progress);	
							}
						}
					}
				});
	}

	/**
	 * 回调接口
	 */
	public interface UploadFileListener {
		/**
		 * Called only for status 200, with the parsed JSON body.
		 */
		public void onSuccess(JSONObject response);
		
		/** 发送的当前byte 和总共byte */
		public void onProgress(int bytesWritten, int totalSize, int progress);
		
		/**
		 * statusCode is 0 when the file could not be attached, otherwise the HTTP status;
		 * responseString is null for failures that came with a JSON body and the code as text for
		 * non-200 successes.
		 */
		public void onFailure(int statusCode, String responseString);
	}
}
