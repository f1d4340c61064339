/*
 * Static helpers that call the app server for the good-work task, the level table, the comment
 * reward, daily sign-in, the sign-in status, the home-page style and user info. Most of them build
 * a parameter map from the cached User and turn it into JSON with JsonUtils.getJson.
 * JsonUtils.getPtxUrl then folds that JSON into a GET URL, which is sent with AsyncHttpClient.
 * getIntegralLevel builds its URL directly, and getPutiHeartInfo sends through MyHttpClient. Each
 * callback reads the integer "result" field, where 0 means success, and several methods open a
 * re-login prompt on -9. Results reach callers only through the listener interfaces at the end or
 * through local storage (preferences, the comment table, the user DAO), since no method returns
 * data.
 */
package com.norribex.buddhaheart.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.norribex.buddhaheart.db.CommentAppDBHelper;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.entiy.CommentAppEntiy;
import com.norribex.buddhaheart.entiy.LevelInfo;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.BroadcastReceiverUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.MyTimeUtils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.foyue.application.AppConfig;
import com.norribex.ptx.utils.MyUtils;
import com.norribex.ptx.utils.SPUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菩提心服务器接口集合
 */
public class PtxConn {

	/**
	 * 增加工作任务（任务编码 d05）
	 * @param norribexID_other 关联的会员ID
	 * @param ifIntegralFlag 是否增加修行值标识
	 */
	public static void ptxAddGoodWorkTask(final Context context, String norribexID_other, String ifIntegralFlag) {
		// The login ID comes from MyUtils.getUserLoginID, not from the User object; getUser must
		// return a non-null user or the request is never built.
		String userLoginID = MyUtils.getUserLoginID(context);
		User user = MyUtils.getUser(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("secretKey", user.getSecretKey());
		params.put("norribexID", user.getNorribexID());
		params.put("userLoginID", userLoginID);

		// Fixed task code d05. The same other-member ID is sent both as bookID and as
		// norribexID_other.
		params.put("taskCode", "d05");
		params.put("bookID", norribexID_other);
		params.put("norribexID_other", norribexID_other);
		params.put("ifIntegralFlag", ifIntegralFlag);

		// The endpoint name and the JSON string are combined into one URL, so every parameter,
		// secretKey included, travels in the GET URL.
		String json = JsonUtils.getJson(params);
		String methodName = "ptxAddGoodWorkTask.do";
		String url = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		// Only onSuccess is overridden, so a failed request produces no toast and no callback
		// here.
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				try {
					int result = res.getInt("result");
					// A result of 0 falls through to default and does nothing. Only -9 acts: it
					// opens the re-login prompt and then shows the toast, while -1 and -4 are
					// matched but ignored.
					if (result <= 0) {
						switch (result) {
						case -1:
							break;
						case -4:
							break;
						case -9:
							GotoUtils.popReLogin(context, new Handler());
							ToastUtils.showShot(context, "非本人登录操作！");
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					System.out.println("" + e.getMessage());
				}
				// The library's default onSuccess still runs after this method's own handling.
				super.onSuccess(statusCode, headers, res);
			}
		});
	}
	
	/**
	 * 获得修行级别参照表
	 */
	public static void getIntegralLevel(final Context context, final GetIntegralLevelListener listener) {
		String methodName = "ptxGetIntegralLevel.do";
		// Unlike the other calls, this one sends no parameters and needs no logged-in user.
		String url = "http://api.example:9001/" + methodName;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				try {
					int result = res.getInt("result");
					switch (result) {
					case 0:
						JSONArray data = res.getJSONArray("data");
						// The raw array is committed under level_info_data before AnalysisUtils
						// parses it. If parsing then throws, the cached copy is kept but the
						// listener is not called.
						SharedConfig sharedConfig = new SharedConfig(context);
						SharedPreferences sp = sharedConfig.GetConfig();
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("level_info_data", data.toString());
						editor.commit();
						ArrayList<LevelInfo> al = AnalysisUtils.getLevelInfo(data.toString());
						if (listener != null) {
							listener.getIntergralLevel(al);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("获取参照表：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, res);
			}
		});
	}
	
	/**
	 * 获得评论应用奖励
	 */
	public static void getCommentReward(final Context context) {
		// Only the login ID and norribexID are sent, both read from the User object; no secretKey
		// is sent.
		User user = MyUtils.getUser(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userLoginID", user.getUserLoginID());
		params.put("norribexID", user.getNorribexID());

		String json = JsonUtils.getJson(params);
		String methodName = "ptxGetFavCommentReward.do";
		String url = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject res) {
				try {
					int result = res.getInt("result");
					switch (result) {
					case 0:
						int prayMoney = res.getInt("prayMoney");
						// A reward of 0 shows no toast, but the comment is still marked locally.
						if (prayMoney > 0) {
							ToastUtils.showShot(context, "获得" + prayMoney + "祈福币");
						}
						// 本地标记评论已领取
						CommentAppDBHelper helper = CommentAppDBHelper.getInstance_2(context);
						// If no local comment record exists, nothing is marked, even though the
						// server reported success.
						CommentAppEntiy commentEntiy = helper.getCommentEntiy(context);
						if (commentEntiy != null) {
							commentEntiy.lastHintTime = MyTimeUtils.getCurrentTime();
							commentEntiy.isCommented = true;
							// Only the two named columns are written back.
							helper.updateCommentAppEntiy(commentEntiy, "lastHintTime", "isCommented");
						}
						break;

					case -1:
						ToastUtils.showShot(context, "操作失败");
						break;
					case -2:
						// "Already claimed" shows a toast but leaves the local record unmarked.
						ToastUtils.showShot(context, "已经领取");
						break;
					case -9:
						// Here the toast comes before the re-login prompt, the reverse of the
						// order in ptxAddGoodWorkTask.
						ToastUtils.showOtherLogin(context);
						GotoUtils.popReLogin(context, new Handler());
						break;

					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("获取参照表：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, res);
			}
		});
	}
	
	/**
	 * 根据会员编号、某任务编码当前任务状态信息
	 * @param taskCode 某任务编码
	 */
	public static void getUserTaskCurrentStatInfo(final Context context, int taskCode, final GetUserTaskListener listener) {
		User user = MyUtils.getUser(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("norribexID", user.getNorribexID());
		params.put("secretKey", user.getSecretKey());
		// The int task code is sent as its decimal string, e.g. 5 becomes "5".
		params.put("taskCode", taskCode + "");

		String json = JsonUtils.getJson(params);
		String methodName = "ptxGetUserTaskCurrentStatInfo.do";
		String url = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			// These handler fields stay at 0 unless result is 0. So for -1, -99 or any other code
			// the listener receives (0, 0), just as it would for a real zero count.
			private int currentQty;
			private long totalQty;
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject res) {
				try {
					int result = res.getInt("result");
					switch (result) {
					case 0:
						currentQty = res.getInt("currentQty");
						totalQty = res.getLong("totalQty");
						break;
					case -1:
						ToastUtils.showShot(context, "操作失败");
						break;
					case -99:
						LogCat.print("暂无数据");
						break;
					default:
						break;
					}
					// The listener is called for every result code, as long as "result" (and, on
					// success, both quantities) parse. A JSON exception skips it.
					if (listener != null) {
						listener.getUserTaskInfo(currentQty, totalQty);
					}
				} catch (Exception e) {
					System.out.println("获取今日拨珠出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, res);
			}
		});
	}
	
	/**
	 * 每天签到奖励
	 */
	public static void getLoginReward(final Context context, final OnSignListener onSignListener) {
		User user = MyUtils.getUser(context);
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("secretKey", user.getSecretKey());
		params.put("userLoginID", userLoginID);
		params.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(params);
		String methodName = "ptxGetLoginRewardByID.do";
		String url = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					switch (result) {
					case 0:
						// All three fields must be present; if any is missing, the catch swallows
						// the error and no toast or callback follows.
						int prayMoney = jsonObject.getInt("prayMoney");// 获得普通祈福币
						int integral = jsonObject.getInt("integral");// 获得修行值
						int prayMoneyByLamp = jsonObject.getInt("prayMoneyByLamp");// 获得光明灯祈福币
						String msg = "签到成功，获得" + prayMoney + "祈福币，" + integral
								+ "修行值";
						if (prayMoneyByLamp > 0) {
							// 有光明灯额外奖励时，提示语中加上光明灯祈福币
							msg = "签到成功，获得" + prayMoney + "+" + prayMoneyByLamp
									+ "（光明灯）祈福币，" + integral + "修行值";
						}
						ToastUtils.showShot(context, msg);
						// This flag is always true here; onSign marks a fresh sign-in, while
						// onHasSign is used for a repeat.
						boolean isHasSignIn = true;
						// Both the ordinary and the lamp coins are added to the cached balance. With 100
						// cached, prayMoney 5 and prayMoneyByLamp 3, onSign receives 108.
						int currentPrayMoney = user.getPrayMoney() + prayMoney + prayMoneyByLamp;
						if (onSignListener != null) {
							onSignListener.onSign(currentPrayMoney, isHasSignIn);
						}
						break;
					case -1:
						ToastUtils.showShot(context, "签到失败，请稍后再试");
						break;
					case -2:
						ToastUtils.showShot(context, "您已经签到过了");
						// A repeat sign-in gives no balance; only onHasSign is called.
						if (onSignListener != null) {
							onSignListener.onHasSign();
						}
						break;
					case -9:
						// After the re-login prompt, no listener method is called.
						GotoUtils.popReLogin(context, new Handler());
					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("签到出错：" + e.getMessage());
				}

				super.onSuccess(statusCode, headers, jsonObject);
			}
		});
	}
	
	/**
	 * 是否已经签到
	 * @param context
	 * @param onGetResultListener 如果已经签到返回：true 未签到返回：false 接口返回失败时：true
	 */
	public static void isSigned(final Context context, final OnGetResultListener<Boolean> onGetResultListener) {
		User user = MyUtils.getUser(context);
		HashMap<String, String> params = new HashMap<String, String>();
		// Only norribexID is sent, with no secret key or login ID.
		params.put("norribexID", user.getNorribexID());

		String json = JsonUtils.getJson(params);
		String methodName = "ptxJudgeGetLoginRewardByID.do";
		String url = JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					// Y=已签到；N=未签到
					boolean isHasSignIn = false;
					switch (result) {
					case 0:
						String ifGetLoginReward = jsonObject.getString("ifGetLoginReward");
						if ("Y".equals(ifGetLoginReward)) {
							isHasSignIn = true;
						} else if ("N".equals(ifGetLoginReward)){
							isHasSignIn = false;
						}
						break;
					default:
						// Any non-zero result is reported as already signed in, as the Javadoc
						// states. A JSON exception skips the callback entirely.
						isHasSignIn = true;
						break;
					}
					if (onGetResultListener != null) {
						onGetResultListener.onSuccess(isHasSignIn);
					}
				} catch (Exception e) {
					System.out.println("签到出错：" + e.getMessage());
				}

				super.onSuccess(statusCode, headers, jsonObject);
			}
		});
	}
	
	/**
	 * 模板风格样式设置
	 * 
	 * @param appStyle  风格样式编码
	 */
	public static void setAppStyleByUser(final Context context, int appStyle, final OnGetResultListener<Integer> onGetResultListener) {
		User user = MyUtils.getUser(context);
		String userLoginID = MyUtils.getUserLoginID(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userLoginID", userLoginID);
		params.put("norribexID", user.getNorribexID());
		// The style code is sent as a string, e.g. 2 becomes "2".
		params.put("appStyle", String.valueOf(appStyle));

		String json = JsonUtils.getJson(params);
		String methodName = "ptxUptAppStyleByUser.do";
		String url = JsonUtils.getPtxUrl(methodName, json);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					switch (result) {
					case 0:
						ToastUtils.showShot(context, "设置成功");
						if (onGetResultListener != null) {
							// The listener receives the result code (always 0 here), not the style
							// that was set.
							onGetResultListener.onSuccess(result);
						}
						break;
					case -1:
						ToastUtils.showShot(context, "操作失败");
						break;
					case -9:
						GotoUtils.popReLogin(context, new Handler());
						break;

					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("用户设置app首页模板风格出错：" + e.getMessage());
				}
				super.onSuccess(statusCode, headers, jsonObject);
			}
		});
	}
	
	/**
	 * 获取菩提心用户信息，保存首页模板风格后进入主页
	 */
	public static void getPutiHeartInfo(final Context context, final boolean isSendBroast) {
		// The user is final because the callback reads its norribexID to build the preference key.
		final User user = MyUtils.getUser(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("norribexID", user.getNorribexID());
		params.put("secretKey", user.getSecretKey());
		String json = JsonUtils.getJson(params);
		String methodName = "ptxGetUserInfo.do";
		String url = JsonUtils.getPtxUrl(methodName, json);

		// MyHttpClient's callback has no headers parameter, and no super.onSuccess is called here.
		MyHttpClient client = new MyHttpClient(context);
		client.get(url, new MyHttpClient.JsonHttpResponse() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObject) {
				try {
					int result = jsonObject.getInt("result");
					switch (result) {
					case 0:
						// A missing appStyle skips the store but still continues to the main page
						// below.
						int appStyle = jsonObject.getInt("appStyle");
						// The style is stored per account, keyed by norribexID, so each user keeps a
						// separate value.
						SPUtils.setKeyValue(context, "main_page_style_" + user.getNorribexID(), appStyle);
						break;

					default:
						break;
					}
				} catch (Exception e) {
					System.out.println("获取菩提心信息出错：" + e.getMessage());
				}
				// 登录状态
				UserDaoUtils userDao = UserDaoUtils.getInstance(context);
				CurrentUser lastUser = userDao.getLastCurrentUser();
				// Login state 1 is written to the most recent stored user and saved under that
				// user's own norribexID. If no stored user exists, this step is skipped.
				if (lastUser != null) {
					lastUser.setLoginState(1);
					userDao.saveCurrentUser(lastUser, lastUser.getNorribexID());
				}
				// 跳转到主页
				Intent intent = new Intent(context, AppConfig.getMainActivityClass());
				context.startActivity(intent);
				((Activity) context).finish();
				if (isSendBroast) {
					// The broadcast is sent after the current activity has been finished.
					BroadcastReceiverUtils.sendBroadCast(context);
				}
			}
		});
	}

	/**
	 * Used by getUserTaskCurrentStatInfo; both counts are 0 whenever the server did not return
	 * success.
	 */
	public interface GetUserTaskListener {
		/**
		 * 返回用户任务
		 * @param currentQty 当前次数
		 * @param totalQty 累计总次数
		 */
		public void getUserTaskInfo(int currentQty, long totalQty);
	}
	
	public interface OnSignListener {
		/**
		 * Receives the cached balance plus both coin amounts, with a flag that is always true.
		 */
		public void onSign(int newPrayMoneyNum, boolean isHasSignIn);
		/**
		 * Called only when the server says the user has already signed in today.
		 */
		public void onHasSign();
	}
	
	/**
	 * Used by getIntegralLevel, only on result 0 and after the table has been cached in
	 * preferences.
	 */
	public interface GetIntegralLevelListener {
		/**
		 * @param levelInfoList 返回修行级别列表
		 */
		public void getIntergralLevel(ArrayList<LevelInfo> levelInfoList);
	}
}
