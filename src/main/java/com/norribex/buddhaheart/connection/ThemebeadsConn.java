/*
 * Sends the app's theme-bead activity requests to the server and turns the JSON replies into
 * listener callbacks. Each static method builds a string map of parameters, usually including the
 * stored user's ID. JsonUtils turns the map into JSON and embeds it with a method name into a URL,
 * which is fetched with a fresh asynchronous GET. In every reply the integer "result" field picks
 * the branch: 0, or any positive value for bead submission, means success, and negative codes go
 * to onFail, a toast or a re-login prompt. Results reach callers only through callbacks, and
 * parsing exceptions become code 100 where a listener exists.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.entiy.ThemeBeads;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.FormatUtils;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.LogCat;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastTools;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so separate calls share no state and may run in any order; each request gets
 * its own AsyncHttpClient.
 */
public class ThemebeadsConn{
	/**获取我的主题活动列表*/
	public static void getMyThemeActList(final Context context,final OnGetResultListener<ArrayList<ThemeBeads>> listener) {
		User user = MyUtils.getUser(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetMyThemeActList.do";
		// The JSON travels inside the URL built from the method name, so every parameter is sent
		// in the GET request rather than in a body.
		String targetUrl = JsonUtils.getPtxUrl(methodName,json);
		
		AsyncHttpClient client = new AsyncHttpClient();
		// Only the JSONObject form of onSuccess is overridden, so the listener is called only from
		// here and hears nothing from this code when the request fails.
		client.get(targetUrl,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result==0){
						// The server's sysdate, not the device clock, is the reference time for
						// the expiry checks below.
						String sysDate = response.getString("sysdate");
						ArrayList<ThemeBeads> al = new ArrayList<ThemeBeads>();
						JSONArray data = response.getJSONArray("data");
						// A single item missing any of these fields throws, which discards the
						// whole list and reports onFail(100) instead of a partial result.
						for(int i=0;i<data.length();i++){
							JSONObject jsonObject = data.getJSONObject(i);
							int dataType = jsonObject.getInt("dataType");
							int actRuleType = jsonObject.getInt("actRuleType");
							int status = jsonObject.getInt("status");//状态
							long goalQty = jsonObject.getLong("goalQty");
							long totalQty = jsonObject.getLong("totalQty");
							int creator = jsonObject.getInt("creator");
							String nickName = jsonObject.getString("nickName");
							String themeActID = jsonObject.getString("themeActID");
							String themeActName = jsonObject.getString("themeActName");
							String themeActIntro = jsonObject.getString("themeActIntro");
							String beginDate = jsonObject.getString("beginDate");
							String endDate = jsonObject.getString("endDate");
							
							boolean isExpire = false;
							// Only activities with rule type 2 are compared against sysdate; every
							// other rule type keeps isExpire false.
							if(actRuleType==2){//有时间限制
								isExpire = FormatUtils.isExpire(endDate, sysDate);
							}
							
							ThemeBeads themeBeads = new ThemeBeads(themeActID, dataType, themeActName, themeActIntro,
									actRuleType, goalQty, beginDate, endDate, status, totalQty);
							themeBeads.isExpire = isExpire;
							themeBeads.nickName = nickName;
							// creator arrives as an int here but is stored as text, so 42 becomes
							// "42", matching the string form that getThemeActInfo reads.
							themeBeads.creator = creator+"";
							al.add(themeBeads);
						}
						if(listener!=null)
							listener.onSuccess(al);
					}else if(result==-1){
						if(listener!=null)
							listener.onFail(result);
					}else if(result==-99){
						if(listener!=null)
							listener.onSuccess(new ArrayList<ThemeBeads>());
					}
				} catch (Exception e) {
					System.out.println("获取我的主题活动解析出错："+e.getMessage());
					if(listener!=null)
						listener.onFail(100);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**根据活动id获取主题活动详情*/
	public static void getThemeActInfo(final Context context,String themeActID, final OnGetResultListener<ThemeBeads> listener){
		final User user = MyUtils.getUser(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginNorribexID", user.getNorribexID());
		map.put("themeActID", themeActID);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetThemeActInfoByIDEx.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result==0){
						// In this reply "dataType" holds the Y/N joined flag, not the numeric
						// type; the numeric type is derived further down.
						String isJoin = response.getString("dataType");//是否参加：Y/N
						int actRuleType = response.getInt("actRuleType");
						int status = response.getInt("status");//状态
						long goalQty = response.getLong("goalQty");
						long totalQty = response.getLong("totalQty");
						String themeActName = response.getString("themeActName");
						String themeActIntro = response.getString("themeActIntro");
						String beginDate = response.getString("beginDate");
						String endDate = response.getString("endDate");
						String nickName = response.getString("nickName");//创建者昵称
						String creator = response.getString("creator");
						// An empty creator nickname falls back to the creator's ID, so the name
						// shown is never blank when creator is set.
						if(StringUtils.isNull(nickName)){
							nickName = creator;
						}
						
						// Being the creator wins over the join flag. With current user "A":
						// creator "A" gives DATATYPE_CREATE whether isJoin is Y or N; creator "B"
						// with "Y" gives DATATYPE_JOIN; creator "B" with "N" leaves 0.
						int dataType = 0;
						if("Y".equals(isJoin)){
							if(user.getNorribexID().equals(creator)){
								dataType = ThemeBeads.DATATYPE_CREATE;
							}else{
								dataType = ThemeBeads.DATATYPE_JOIN;
							}
						}else{
							if(user.getNorribexID().equals(creator)){
								dataType = ThemeBeads.DATATYPE_CREATE;
							}
						}
						// The activity ID comes from the argument, not from the reply, and
						// isExpire is left at its default here.
						ThemeBeads themeBeads = new ThemeBeads(themeActID, dataType, themeActName, themeActIntro,
								actRuleType, goalQty, beginDate, endDate, status, totalQty);
						themeBeads.nickName = nickName;
						themeBeads.creator = creator;
						
						if(listener!=null)
							listener.onSuccess(themeBeads);
					}else if(result==-1){//失败
						if(listener!=null)
							listener.onFail(result);
					}else if(result==-99){//不存在该活动
						if(listener!=null)
							listener.onFail(result);
					}
				} catch (Exception e) {
					LogCat.print("主题活动信息出错："+e.getMessage());
					if(listener!=null)
						listener.onFail(100);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/** 获取主题活动的参与人数、总数及服务器时间*/
	public static void getActUserQty(Context context,String themeActID,final OnGetActUserQtyListener listener){
		// Only the activity ID is sent; this request carries no user identity.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("themeActID", themeActID);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxGetActUserQty.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName, json);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result==0){
						JSONArray jsonArray = response.getJSONArray("data");
						// Only the first array element is read. A non-zero result, an empty array
						// or a parse error gives no callback, and errors are only logged.
						if(jsonArray!=null&&jsonArray.length()>0){
							JSONObject jsonObj = jsonArray.getJSONObject(0);
							int userQty = jsonObj.getInt("userQty");
							long totalQty = jsonObj.getLong("totalQty");
							String dbDatetime = jsonObj.getString("DBDatetime");
							if(listener!=null)
								listener.getUserQty(userQty,totalQty,dbDatetime);
						}
					}
				} catch (Exception e) {
					LogCat.print("获取某主题活动的参与人数出错："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**0:成功
	 * -1:失败 -2:非创建者，不能操作 -3：已经关闭 -4:已经开启 -5:未关闭，不能删除 -6:当前时间不能开启（已经过期）
	 * */
	public static void uptThemeActStatus(final Context context,final String themeActID,final String status,final OnGetResultListener<Integer> listener){
		User user = MyUtils.getUser(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("userLoginID", user.getUserLoginID());
		map.put("themeActID", themeActID);
		// The status string is passed through unchanged; the server decides which values are valid
		// and answers with the codes listed above.
		map.put("status", status);
		String json = JsonUtils.getJson(map);
		String methodName = "ptxUptThemeActStatus.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName,json);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result==0){
						if(listener!=null)
							listener.onSuccess(result);
					}else if(result==-1){
						ToastUtils.showShot(context, "操作失败！");
						if(listener!=null)
							listener.onFail(result);
					}
					else if(result==-2){
						ToastUtils.showShot(context, "非创建者，不能操作");
						if(listener!=null)
							listener.onFail(result);
					}
					else if(result==-3){
						// -3 and -4 mean the activity is already in the requested state, so they
						// go to onSuccess with the negative code; callers must check the value
						// instead of assuming 0.
						ToastUtils.showShot(context, "已经关闭！");
						if(listener!=null)
							listener.onSuccess(result);
					}
					else if(result==-4){
						ToastUtils.showShot(context, "已经开启！");
						if(listener!=null)
							listener.onSuccess(result);
					}
					else if(result==-5){
						ToastUtils.showShot(context, "未关闭不能删除！");
						if(listener!=null)
							listener.onFail(result);
					}
					else if(result==-6){
						ToastUtils.showShot(context, "该主题已过期，不可开启！");
						if(listener!=null)
							listener.onFail(result);
					}
					else if(result==-9){
						// -9 shows the logged-in-elsewhere notice and opens the re-login prompt
						// before the listener hears of the failure.
						ToastUtils.showOtherLogin(context);
						GotoUtils.popReLogin(context, new Handler());
						if(listener!=null)
							listener.onFail(result);
					}
				} catch (Exception e) {
					// A parse error shows no toast; only the listener learns of it, as code 100.
					if(listener!=null)
						listener.onFail(100);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	
	/**参加主题活动并添加信息
	 * -1：失败
	 * -2:活动不在进行中
	 * -3:提交成功，活动结束
	 * 成功时：返回值大于0
	 * */
	public static void addUserBeadsAct(final Context context,String themeActID,long userTaskID,int beginPostion,final OnGetResultListener<Long> listener){
		User user = MyUtils.getUser(context);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("norribexID", user.getNorribexID());
		map.put("userLoginID", user.getUserLoginID());
		map.put("themeActID", themeActID);
		map.put("userTaskID", userTaskID+"");
		map.put("beginPostion", beginPostion+"");
		String json = JsonUtils.getJson(map);
		String methodName = "ptxAddUserBeadsActTaskApp.do";
		String targetUrl = JsonUtils.getPtxUrl(methodName,json);
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(targetUrl,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// Read as a long because success is any positive value, which is passed to the
					// listener as is, while failures are small negative codes.
					long result = response.getLong("result");
					if(result>0){
						if(listener!=null){
							listener.onSuccess(result);
						}
						
						// The listener is told of success before the reward fields are read; the
						// toasts then show points earned, bonus points and any level change.
						int integral = response.getInt("integral");
						int adwardIntegral = response.getInt("adwardIntegral");
						ToastTools.toast(context, new Handler(), integral);
						ToastTools.toastAdwardIntegral(context,
								new Handler(), adwardIntegral);
						ToastUtils.dealLevelInfo(context, new Handler());
					}else if(result==-1){
						if(listener!=null)
							listener.onFail((int)result);
					}else if(result==-2){
						ToastUtils.showShot(context,"活动不在进行中");
						if(listener!=null)
							listener.onFail((int)result);
					}else if(result==-3){
						// The message says the submission went through but the activity has ended,
						// yet -3 is reported through onFail, so callers must tell it apart from
						// real failures.
						ToastUtils.showShot(context,"提交成功，活动结束");
						if(listener!=null)
							listener.onFail((int)result);
					}else if(result==-9){
						// As in uptThemeActStatus, -9 prompts a new login before the failure is
						// passed on.
						ToastUtils.showOtherLogin(context);
						GotoUtils.popReLogin(context, new Handler());
						if(listener!=null)
							listener.onFail((int)result);
					}
					
				} catch (Exception e) {
					if(listener!=null)
						listener.onFail(100);
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**主题活动--获取原始数据*/
	public static interface OnGetActUserQtyListener{
		/**获取参与人数*/
		public void getUserQty(int userQty,long totalQty,String dbDatetime);
	}
}
