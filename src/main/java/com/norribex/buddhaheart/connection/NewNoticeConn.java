package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetUnReadRedhintListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户是否需要提醒推送判断
 */
public class NewNoticeConn {

	private Context context;
	
	/**
	 * Handler passed to GotoUtils.popReLogin when the server answers -9 in
	 * ptxUptGoodTaskInfoReaded.
	 */
	private Handler handler;
	
	public NewNoticeConn(Context context) {
		this.context = context;
		// new Handler() binds to the Looper of the calling thread, so this constructor must run on
		// a thread that has one, normally the main thread.
		handler = new Handler();
	}
	
	public NewNoticeConn(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * 是否有新的功德圈信息需要提示
	 */
	public void ptxJudgeNewGoodTaskInfo(OnGetNewInfoListener onNewInfoListener) {
		// Requires a logged-in user, since getNorribexID is called on the returned user directly.
		User user = UserManager.getUserManager().getUser();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("norribexID", user.getNorribexID());

		String json = JsonUtils.getJson(params);
		String methodName = "ptxJudgeNewGoodTaskInfo.do";
		String url = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					// Only result 0 reaches the listener. Any other result, or a missing
					// isShowFlag, ends here without a callback, so callers must keep their current
					// state until told otherwise.
					switch (result) {
					case 0:
						int isShowFlag = response.getInt("isShowFlag");
						if (onNewInfoListener != null) {
							onNewInfoListener.returnNewInfo(isShowFlag);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("判断是否有新的需要提示的信息出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}
	
	/**
	 * 是否有新的群组功德圈需要提示
	 * @param onNewInfoListener
	 */
	public static void ptxJudgeNewGoodTaskInfoGroup(OnGetNewInfoListener onNewInfoListener) {
		// Same contract as ptxJudgeNewGoodTaskInfo, but static and against the group endpoint. It
		// also requires a logged-in user.
		User user = UserManager.getUserManager().getUser();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("norribexID", user.getNorribexID());

		String json = JsonUtils.getJson(params);
		String methodName = "ptxJudgeNewGoodTaskInfoGroup.do";
		String url = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					switch (result) {
					case 0:
						int isShowFlag = response.getInt("isShowFlag");
						if (onNewInfoListener != null) {
							onNewInfoListener.returnNewInfo(isShowFlag);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("判断是否有新的需要提示的信息出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * 用户设置已读某类型的功德圈信息
	 * 
	 * @param relationType
	 *            关联类型
	 */
	public void ptxUptGoodTaskInfoReaded(int relationType,
			OnReadedNewInfoListener onReadedNewInfoListener) {
		User user = UserManager.getUserManager().getUser();
		// Without a user no request is sent and the listener is never called.
		if (user == null) {
			return;
		}
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userLoginID", userLoginID);
		params.put("norribexID", user.getNorribexID());
		params.put("relationType", relationType + "");
		String json = JsonUtils.getJson(params);
		String methodName = "ptxUptGoodTaskInfoReaded.do";
		String url = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					// The listener fires only on 0. -1 is ignored, and -9 opens the re-login
					// prompt using this instance's handler.
					switch (result) {
					case 0:
						if (onReadedNewInfoListener != null) {
							onReadedNewInfoListener.onReadNewInfo();
						}
						break;
					case -1:
						break;
					case -9:
						GotoUtils.popReLogin(context, handler);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("用户设置新善缘信息已读标识出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * 用户设置某类型的目标数据已读
	 * 
	 * @param context
	 * @param groupID
	 *            群组ID
	 * @param dataType
	 *            数据类型
	 */
	public static void ptxUptGroupTimestampReaded(Context context, String groupID, int dataType) {
		User user = MyUtils.getUser(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("groupID", groupID);
		params.put("norribexID", user.getNorribexID());
		params.put("dataType", dataType + "");
		String json = JsonUtils.getJson(params);
		String methodName = "ptxUptGroupTimestampReaded.do";
		String url = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// The result is read only so that a missing field gets logged. The caller
					// learns no outcome either way.
					response.getInt("result");
				} catch (Exception e) {
					System.out.println("用户设置新善缘信息已读出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * 按用户｜某类型(群组)一次性获得未读红色提示
	 */
	public static void getGroupArticleHint(Context context, String groupID, int dataType,
			final GetUnReadRedhintListener getResultListener) {
		User user = MyUtils.getUser(context);
		if (user == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("norribexID", user.getNorribexID());
		params.put("dataType", dataType + "");
		params.put("groupID", groupID);

		String json = JsonUtils.getJson(params);
		String methodName = "ptxGetGroupArticleHint.do";
		String url = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The raw response goes to onGetResult first, for every result code, before the
				// parsed outcome below.
				if (getResultListener != null) {
					getResultListener.onGetResult(response);
				}
				try {
					int result = response.getInt("result");
					// 0 yields onSuccess with hintFlag as read by StringUtils.YToTrue. -1 yields
					// onFail(-1), and a JSON parse error yields onFail(-100). Any other code gets
					// neither callback.
					switch (result) {
					case 0:
						String hintFlag = response.getString("hintFlag");
						boolean isHint = StringUtils.YToTrue(hintFlag);
						if (getResultListener != null) {
							getResultListener.onSuccess(isHint);
						}
						break;
					case -1:
						if (getResultListener != null) {
							getResultListener.onFail(result);
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					if (getResultListener != null) {
						getResultListener.onFail(-100);
					}
					System.out.println("是否有新善言出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	public interface OnGetNewInfoListener {
		public void returnNewInfo(int isShowFlag);
	}

	public interface OnReadedNewInfoListener {
		public void onReadNewInfo();
	}
}
