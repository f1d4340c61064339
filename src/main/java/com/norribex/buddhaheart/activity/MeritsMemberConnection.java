/*
 * Fetches the list of merit explanations from the server and hands it to a listener as a map from
 * meritType string to {title, instruction}. The request is asynchronous, and the listener runs
 * from AsyncHttpClient's success callback. The listener is not called when the result code is
 * non-zero or when parsing throws.
 */
package com.norribex.buddhaheart.activity;

import android.content.Context;

import com.norribex.buddhaheart.interfaces.MeritsMemberListenter;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeritsMemberConnection {

	private Context context;

	public MeritsMemberConnection(Context context) {
		this.context = context;
	}

	/**
	 * 获取功德说明及含义列表
	 */
	public void ptxGetMeritInstruction(
			final MeritsMemberListenter onMeritsListenter) {

		// The parameter map is empty, so the request carries only the method name and an empty
		// JSON object.
		HashMap<String, String> map = new HashMap<String, String>();

		final String json = JsonUtils.getJson(map);
		String methodName = "ptxGetMeritInstruction.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if (result == 0) {
						HashMap<String, String[]> map = new HashMap<String, String[]>();
						JSONArray data = response.getJSONArray("data");
						// Each entry is stored under its meritType as a string. For example,
						// meritType 2 becomes key "2". A repeated meritType overwrites the earlier
						// entry.
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							String meritInstruction = jsonObject
									.getString("meritInstruction");
							String title = jsonObject.getString("title");
							int meritType = jsonObject.getInt("meritType");
							String[] str = { title, meritInstruction };
							map.put(meritType + "", str);
						}
						// A null listener is allowed, and the parsed map is then discarded.
						if (onMeritsListenter != null) {
							onMeritsListenter.onMerits(map);
						}

					} else if (result == -1) {
						// Only -1 produces a toast. Other non-zero codes are ignored without
						// feedback.
						ToastUtils.showShot(context, "操作失败");
					}
				} catch (JSONException e) {
					System.out.println("功德说明及含义：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});

	}
}
