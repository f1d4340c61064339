/*
 * Logs a user in through two chained remote calls: a member-system request whose success triggers
 * a second PTX request, with the caller's listener hearing success only once both have succeeded.
 * Each step sends a parameter map that JsonUtils turns into JSON and embeds in a GET URL, and
 * parses the JSON reply in an async handler. The member step fills a new User and the caller's
 * CurrentUser and writes the identity to SharedPreferences. The PTX step adds session credentials
 * and level data to the same objects, persists them, and registers the User with UserManager.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.db.CurrentUser;
import com.norribex.buddhaheart.db.UserDaoUtils;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.AnalysisUtils;
import com.norribex.buddhaheart.utils.CookieUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.MD5Utils;
import com.norribex.buddhaheart.utils.SharedConfig;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.buddhaheart.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginConn {
	/**
	 * 会员登录.
	 */
	public static void loginMember(final Context context,final String loginName,final String pwd,
			String loginIP,final CurrentUser lastCurrentUser,final OnGetResultListener<String> onGetResultListener)
	{
		// The login name is classified by Utils and sent alongside it as loginNameType.
		String loginNameType = Utils.getLoginNameType(loginName);
		Map<String,String> map=new HashMap<String, String>();
		map.put("loginName", loginName);
		map.put("loginNameType", loginNameType);
		// Only the value returned by MD5Utils.addCode is sent; the raw pwd is what is later
		// remembered in preferences and on lastCurrentUser.
		String str_pwd  = MD5Utils.addCode(pwd);
		map.put("loginPwd", str_pwd);
		map.put("appID","15");
		map.put("loginIP", loginIP);
		map.put("loginWay","1");
		map.put("OSName", Utils.getOSName(context));
		String json=JsonUtils.getJson(map);
		final String methodName="usrAddLogin.do";
		// The JSON built from the map becomes part of the request URL, so the credentials travel
		// in a GET query.
		String targetUrl= JsonUtils.getMemberUrl(methodName, json);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(targetUrl, new JsonHttpResponseHandler()
		{
			// Starts as the default toast text; the 0 and -1 branches replace it with the server's
			// desc, while -9 and transport failures show the default.
			private String message= "登录失败";
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				try {
					// A positive result is the new user's ID; zero and negative values are failure
					// codes passed unchanged to onFail.
					int loginID=response.getInt("result");
					if(loginID>0)
					{//登录成功
						final String norribexID =loginID+"";
						String  birthday=response.getString("birthday");
						String mobile = response.getString("mobile");
						int sex=response.getInt("sex");
						String constellation =response.getString("constellation");
						// Constellation and animal sign arrive as strings and are stored on User
						// as ints; loginPtx converts them back with Utils.getNumToString.
						int cosInt = AnalysisUtils.dealStringToInt(constellation);
						String animalSign = response.getString("animalSign");
						int animsigInt = AnalysisUtils.dealStringToInt(animalSign);
						String birthdayType=response.getString("birthdayType");
						String nowCity =response.getString("nowCity");
						String nowAddr=response.getString("nowAddr");
						String realName=response.getString("realName");
						String HeadImg=response.getString("HeadImg");
						final User member=new User();
						member.setNorribexID(norribexID);
						member.setBirthday(birthday);
						member.setSex(sex);
						member.setAddress(nowAddr);
						member.setUserName(realName);
						member.setHeadImg(HeadImg);
						member.setBirthdayType(birthdayType);
						member.setNowCity(nowCity);
						member.setConstellation(cosInt);
						member.setNatureAnimal(animsigInt);

						// Preferences are committed before the PTX call, so the ID and login name
						// stay stored even if the second step fails.
						SharedConfig config =new SharedConfig(context);
						SharedPreferences sharedPreferences = config.GetConfig();
						Editor edit = sharedPreferences.edit();
						edit.putString("norribexId",norribexID);
						edit.putBoolean("isVisitorLogin", false);
						edit.putString("loginName",loginName);// 记住当前用户的用户名
						edit.putString("password", pwd);// 记住当前用户的密码
						edit.commit();

						// The same CurrentUser object is passed on to loginPtx, which adds the
						// session ID and key before saving it.
						lastCurrentUser.setNorribexID(norribexID);
						lastCurrentUser.setLoginName(loginName);// 记住当前用户的用户名
						lastCurrentUser.setPassword(pwd);// 记住当前用户的密码
						
						/**登录ptx系统*/
						loginPtx(context, member, lastCurrentUser, mobile, onGetResultListener);
					}
					else if(loginID==0)
					{
						// Reading desc can throw JSONException, which lands in the catch and
						// reports 100 instead of 0.
						message =response.getString("desc");
						ToastUtils.showShot(context, message);
						if(onGetResultListener!=null){
							onGetResultListener.onFail(loginID);
						}
					}
					else if(loginID==-1)
					{
						message =response.getString("desc");
						ToastUtils.showShot(context, message);
						if(onGetResultListener!=null){
							onGetResultListener.onFail(loginID);
						}
					}
                    else if(loginID==-9)
                    {
                        // No desc is read for -9, so the toast shows the handler's default text.
                        ToastUtils.showShot(context, message);
                        if(onGetResultListener!=null){
                            onGetResultListener.onFail(loginID);
                        }
                    }
				} catch (JSONException e) {
					// Code 100 stands for a malformed member reply; loginPtx reuses 100 for its
					// own parse and network failures.
					if(onGetResultListener!=null){
						onGetResultListener.onFail(100);
					}
					System.out.println("登录会员系统出错："+e.getMessage());
				}
				// The base handler's onSuccess is reached only after the listener has been called
				// on every path above.
				super.onSuccess(statusCode, headers, response);
			}

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The listener gets 100 here, so the caller cannot tell a transport failure from a
				// parse failure.
				ToastUtils.showShot(context, message);
				if(onGetResultListener!=null){
					onGetResultListener.onFail(100);
				}
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A reply that is not JSON is routed to the JSONObject overload, so both failure
				// kinds give the same toast and code 100.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

		});
	}


	/**
	 * 登录ptx系统
	 */
	public static void loginPtx(final Context context,final User member, final CurrentUser lastCurrentUser,
			final String mobile, final OnGetResultListener<String> onGetResultListener)
	{
		Map<String,String> map=new HashMap<String, String>();
		// A null member skips the request and reports 101 through the listener.
		if(member!=null){
			map.put("NorribexID", member.getNorribexID());
			map.put("nickName","");
			map.put("sex", member.getSex()+"");
			map.put("signature", "");
			map.put("birthdayType", member.getBirthdayType());
			map.put("birthday", member.getBirthday());
			// Converts the int codes stored from the member reply back into the strings this
			// server receives.
			map.put("constellation", Utils.getNumToString(member.getConstellation()));
			map.put("animalSign", Utils.getNumToString(member.getNatureAnimal()));
			map.put("nowCity", member.getNowCity());
			map.put("nowAddr", member.getAddress());
			String json = JsonUtils.getJson(map);
			final String methodName="ptxUserLogin.do";
			String targetUrl= JsonUtils.getPtxUrl(methodName,json);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(targetUrl,new JsonHttpResponseHandler(){
				// Each call gets its own handler, so this text resets per request; it changes to
				// the success text only after the listener is notified.
				private String message= "登录失败";
				public void onSuccess(int statusCode, Header[] headers,JSONObject res) {
					try {
						int result=res.getInt("result");
						// Only 0 counts as success here, unlike the member step, where any
						// positive value does.
						if(result==0){
							// Old cookies are cleared before the new session credentials are
							// stored.
							CookieUtils.clearCookie(context);//清除原有Cookie
							String userLoginID = res.getString("userLoginID");
							String secretKey = res.getString("secretKey");
							String isVIP = res.getString("isVIP");
                            member.setVip(isVIP);
							int prayMoney = res.getInt("prayMoney");
							int totalIntegral = res.getInt("totalIntegral");
							String levelAndDesignation = res.getString("levelAndDesignation");
						    // The value splits on a literal pipe: "3|Novice" gives grade 3 and
						    // designation "Novice"; "abc" gives grade 0 and an empty designation.
						    String[] str = levelAndDesignation.split("\\|");
						    int grade = 0;
						    if(StringUtils.isNumeric(str[0])){
						    	grade=Integer.parseInt(str[0]);
						    }
						    String  designation="";
							if(str.length>1){
								designation=str[1];
							}
							member.setGrade(grade);
							member.setDesignation(designation);
							member.setPrayMoney(prayMoney);
							member.setTotalIntegral(totalIntegral);
							member.setUserLoginID(userLoginID);
					    	member.setSecretKey(secretKey);
							
							SharedConfig config =new SharedConfig(context);
							SharedPreferences sharedPreferences = config.GetConfig();
							Editor edit = sharedPreferences.edit();
							edit.putString("userLoginID",userLoginID);
							edit.putString("secretKey", secretKey);
							// isLogin is set only here, so it marks that both steps have
							// succeeded.
							edit.putBoolean("isLogin", true);
							edit.commit();

							lastCurrentUser.setUserLoginID(userLoginID);
							lastCurrentUser.setSecretKey(secretKey);
							// The CurrentUser, now holding the ID, name, password, session ID and
							// key, is saved under the member's ID; if getInstance returns null,
							// this save is skipped.
							UserDaoUtils userDao = UserDaoUtils.getInstance(context);
							if(userDao!=null){
								userDao.saveCurrentUser(lastCurrentUser,member.getNorribexID());
							}
							// The User is registered with UserManager before the listener runs, so
							// code in onSuccess can already read it.
							UserManager.getUserManager().setUser(member);// 客户管理器中加入member对象

							if(onGetResultListener!=null)
							{
								// The caller receives the mobile number taken from the member
								// reply, not anything from this response.
								onGetResultListener.onSuccess(mobile);
							}

							message ="登录成功";
							ToastUtils.showShot(context,message);
						}
						else if(result==-1){
							ToastUtils.showShot(context,message);
							if(onGetResultListener!=null){
								onGetResultListener.onFail(result);
							}
						}else{
							// Result codes other than 0 and -1 show no toast; only the listener
							// learns of them.
							if (onGetResultListener!=null) {
								onGetResultListener.onFail(result);
							}
						}
					} catch (JSONException e) {
						// A malformed PTX reply still shows the failure toast and reports 100,
						// although the member-step preferences remain written.
						ToastUtils.showShot(context,message);
						System.out.println("登录菩提心出错："+e.getMessage());
						if(onGetResultListener!=null){
							onGetResultListener.onFail(100);
						}
					}

					// As in the member handler, the base onSuccess runs last on every path.
					super.onSuccess(statusCode, headers, res);
				}

				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					ToastUtils.showShot(context, message);
					if(onGetResultListener!=null){
						onGetResultListener.onFail(100);
					}
				}

				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// Non-JSON failure replies are handled like JSON failures, reporting 100.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		}
		else 	if(onGetResultListener!=null)
		{
			// 101 means loginPtx was given no member; loginMember always passes a non-null one.
			onGetResultListener.onFail(101);
		}
	}
}
