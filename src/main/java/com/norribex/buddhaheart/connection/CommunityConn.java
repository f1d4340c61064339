/*
 * Sends the community (group) requests to the server and hands each reply to the caller's
 * listener. Every method follows the same steps: put the parameters in a HashMap, turn it into
 * JSON with JsonUtils.getJson, build the request URL for one ".do" method with
 * JsonUtils.getPtxUrl, and send an asynchronous GET. Each response handler reads the integer
 * "result" field and turns it into listener callbacks or toast messages. The methods share no
 * state, and each call creates its own HTTP client. Every method except isGroupCreator sends
 * nothing when there is no current user.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetGroupCtrlCodeListener;
import com.norribex.buddhaheart.interfaces.GetGroupInfoListener;
import com.norribex.buddhaheart.interfaces.GetGroupMemberListListener;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.interfaces.OnGetResultListener;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.StringUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.entiy.GroupInfo;
import com.norribex.ptx.entiy.MemberInfo;
import com.norribex.ptx.utils.GroupUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络操作具体类实现
 * 社区相关数据操作
 *
 */
public class CommunityConn {
	/**
	 * 社区内成员管理操作
	 * msgType 为 1 或 4 时不传操作人编号
	 * @param context
	 * @param groupID 社区id
	 * @param norribexID  成员id
	 * @param groupMsgID 社区消息id
	 * @param msgType 消息类型
	 * @param remarks 备注
	 */
	public static void ptxGroupMemberManage(final Context context,String groupID,
			String norribexID,String groupMsgID,int msgType,String remarks,final GetResultListener getResultListener){
		// The Handler is bound to the calling thread's Looper, so this method must be called from
		// a thread that has one. The Handler is only used for the re-login popup on result -9.
		final Handler handler = new Handler();
		User user = UserManager.getUserManager().getUser();
		// msgType is sent as a hexadecimal string, for example 4 becomes "4" and 10 becomes "a",
		// so values 0–9 look the same as decimal.
		String optType = Integer.toHexString(msgType);
		if(user!=null){
			String userLoginID = MyUtils.getUserLoginID(context);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userLoginID", userLoginID);
			map.put("groupID", groupID); //交流室编号
			map.put("norribexID", norribexID); //成员编号
			map.put("groupMsgID", groupMsgID);
			map.put("msgType", optType);
			map.put("remarks", remarks); //备注信息
			// For message types 1 and 4 the operator is sent as an empty string. For any other
			// type it is the current user's norribexID.
			if(msgType==1||msgType==4){
				map.put("optor","");					// 操作人编号
			}else{
				map.put("optor", user.getNorribexID());					// 操作人编号
			}	
			
			String json = JsonUtils.getJson(map);
			String methodName = "ptxGroupMemberManage.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			MyHttpClient client = new MyHttpClient(context);
			client.get(targetUrl, new MyHttpClient.JsonHttpResponse() {
				
				@Override
				public void onSuccess(int statusCode, JSONObject json) {
					// onGetResult gets the raw reply before "result" is parsed, so it is called
					// even when the reply has no result field.
					if(getResultListener!=null)
						getResultListener.onGetResult(json);
					
					// Only result 0 (onSuccess) and result -2 (onFails) reach the listener. Result
					// -9 opens the re-login popup, the other listed codes only show a toast, and
					// unlisted codes do nothing. Parsing errors are printed, not passed on.
					try {
						int result = json.getInt("result");
						if(result==0){
							if(getResultListener!=null)
								getResultListener.onSuccess(result);
						}else if(result==-1){
							ToastUtils.showShot(context, "操作失败");
						}else if(result ==-2){
							if(getResultListener!=null)
								getResultListener.onFails(result);
						}else if(result ==-4){
							ToastUtils.showShot(context, "权限不足！");
						}else if(result == -5){
							ToastUtils.showShot(context, "已经是管理员！");
						}else if(result == -6){
							ToastUtils.showShot(context, "不是管理员，不能解除！");
						}else if(result == -7){
							ToastUtils.showShot(context, "已经是顾问！");
						}else if(result == -8){
							ToastUtils.showShot(context, "不是顾问，不能解除！");
						}else if(result == -9){
							GotoUtils.popReLogin(context, handler);
						}else if(result == -10){
							ToastUtils.showShot(context, "成员数已满！");
						}else if(result == -11){
							ToastUtils.showShot(context, "管理员数量超过上限！");
						}else if(result == -12){
							ToastUtils.showShot(context, "顾问数量超过上限！");
						}else if(result == -13){
							ToastUtils.showShot(context, "该成员是管理，不能移出！");
						}else if(result == -14){
							ToastUtils.showShot(context, "该用户加入的社区已达到上限！");
						}
					} catch (Exception e) {
						System.out.println("社区内管理操作出错："+e.getMessage());
					}
				}
			});
		}
	}
	/**
	 * 根据社区编号获取社区信息
	 * @param context
	 * @param groupID
	 * @param listener
	 */
	public static void queryGroupInfo(Context context,String groupID,final GetGroupInfoListener listener){
		// The user comes from MyUtils.getUser(context) here, not from UserManager. Without a user
		// no request is sent and the listener is never called.
		User user = MyUtils.getUser(context);
		if(user!=null){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID",user.getNorribexID());  //当前用户编号
			map.put("groupID", groupID);  //交流室唯一编号
			
			String json = JsonUtils.getJson(map);
			String methodName = "ptxQueryGroupInfoByGroupID.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient ahc = new AsyncHttpClient();
			ahc.get(targetUrl, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					try {
						// Result 0 delivers a built GroupInfo and -99 (no such group) delivers
						// null. Any other code gives no callback. A missing field makes
						// getString/getInt throw, so no callback happens in that case either.
						int result = json.getInt("result");
						// 0成功 -99无此社区
						if(result==0){
							String groupName = json.getString("groupName"); //交流室名称
							String groupIntro = json.getString("groupIntro"); //交流室简介(原简介)
							String groupIntroAtt = json.getString("groupIntroAtt"); //附加交流室简介
							String groupImgUrl = json.getString("groupImgUrl"); //交流室头像URL
							String coverUrl = json.getString("coverUrl"); //交流室封面URL
							String isPublic = json.getString("isPublic");  //公开性 Y/N
							String accessPwd = json.getString("accessPwd"); //进入密码
							String ctrlCode = json.getString("ctrlCode");   //交流室控制参数
							String groupLabel = json.getString("groupLabel");  //社区标签 用,分开
							int totalIntegral = json.getInt("totalIntegral"); //交流室累计修行
							String groupLevel = json.getString("groupLevel"); //交流室级别
							String userCtrlCode = json.getString("userCtrlCode");  //用户控制参数
							int maxMemberQty = json.getInt("maxMemberQty");   // 交流室允许的最大成员数
							int memberQty = json.getInt("memberQty");          //交流室已达到的成员数
							String Consultant = json.getString("isConsultant");  //是否顾问
							int roleType =json.getInt("roleType"); //加入社区身份  0，普通成员 1，管理
							int accessQty = json.getInt("accessQty");
							String Malicious = json.getString("isMalicious");
							String secCtrlCode = json.getString("secCtrlCode");       //交流室控制参数
							boolean isMalicious = StringUtils.YToTrue(Malicious);
							boolean isConsultant = StringUtils.YToTrue(Consultant);
							// The constructor takes most of the fields. secCtrlCode, group
							// membership (from roleType), groupID, the malicious flag, accessQty
							// and userCtrlCode are set on the object afterwards.
							GroupInfo groupInfo = new GroupInfo(groupName, groupIntro, groupLabel,groupImgUrl, totalIntegral,
									groupLevel, maxMemberQty, memberQty,groupIntroAtt,
									coverUrl, isPublic,accessPwd, ctrlCode,roleType,isConsultant);
							groupInfo.secCtrlCode=secCtrlCode;
							groupInfo.setGroupMember(roleType);
							groupInfo.setGroupID(groupID);
							groupInfo.setMalicious(isMalicious);
							groupInfo.setAccessQty(accessQty);
							groupInfo.setUserCtrlCode(userCtrlCode);
							
							// hintType is set only when ctrlCode is non-empty and userCtrlCode has
							// at least five characters. It is read from the fifth character of
							// userCtrlCode: for "YYYNY", substring(4,5) gives "Y", which is passed
							// to YToTrue. Otherwise hintType keeps the value GroupInfo gives it.
							if(!StringUtils.isNull(ctrlCode)){
								if(userCtrlCode.length()>=5){
									String type = userCtrlCode.substring(4, 5);
									groupInfo.hintType = StringUtils.YToTrue(type);  //小红点提示
								}
							}
							if(listener!=null)
								listener.getGroupInfo(groupInfo);
						}else if(result ==-99){
							if(listener!=null)
							listener.getGroupInfo(null);
						}
					} catch (JSONException e) {
						System.out.println("依据社区ID查看社区详细信息出错："+e.getMessage());
					}
					// The base handler is called only after this parsing is done, including when
					// parsing failed.
					super.onSuccess(statusCode, headers, json);
				}
			});
		}
	}
	
	/**
	 * 欢迎新社员记录
	 * @param context
	 * @param groupID
	 * @param groupMsgID 社区消息id
	 * @param listener
	 */
	public static void welcomeRecord(final Context context,String groupID,
			String groupMsgID,final GetResultListener listener){
		// The request sends the current user's ID, login ID and the message ID. groupID is a
		// parameter but is not put in the map.
		User user = UserManager.getUserManager().getUser();
		if(user!=null){
			String userLoginID = MyUtils.getUserLoginID(context);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("norribexID", user.getNorribexID()); // 用户编号
			map.put("userLoginID", userLoginID);
			map.put("groupMsgID", groupMsgID);
			String json = JsonUtils.getJson(map);
			String methodName = "ptxWelcomeRecord.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient ahc = new AsyncHttpClient();
			ahc.get(targetUrl, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject json) {
					// onGetResult runs before the result code is checked, so the caller sees every
					// reply that parses as JSON.
					if(listener!=null)
						listener.onGetResult(json);
					
					try {
						int result = json.getInt("result");			//** 结果
						//0 成功 -1失败 -2已欢迎
						if(result==0){
							if(listener!=null)
								listener.onSuccess(result);
						}else if(result==-1){
							ToastUtils.showShot(context, "操作失败");
						}else if(result==-2){
							ToastUtils.showShot(context, "已欢迎");
							if(listener!=null)
								listener.onFails(result);
						}
					} catch (JSONException e) {
						System.out.println("欢迎新社员记录出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, json);
				}
				
			});
		}
	}
	
	/**
	 * 获取查询社区管理列表
	 * @param groupID
	 * @param dataType
	 * @param listener
	 */
	public static void queryGroupMemberList(String groupID,int dataType,final GetGroupMemberListListener listener){
		// No Context is needed, because the user comes from UserManager. dataType is sent as a
		// decimal string, for example 2 becomes "2".
		User user = UserManager.getUserManager().getUser();
		if(user!=null){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dataType", dataType+"");
			map.put("groupID", groupID);
			map.put("loginNorribexID", user.getNorribexID()); // 当前登录用户编号
			
			String json = JsonUtils.getJson(map);
			String methodName = "ptxQueryManagerByGroupID.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient ahc = new AsyncHttpClient();
			ahc.get(targetUrl, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					try {
						int result = json.getInt("result");
						
						
						// The list is delivered only for result 0. A non-zero result gives no
						// callback at all, not an empty list.
						if(result==0){
							// The list keeps the server's order. A JSONException in any element
							// drops the whole list and the listener is not called.
							ArrayList<MemberInfo> al = new ArrayList<MemberInfo>();
							JSONArray array = json.getJSONArray("data");
							for(int i =0;i<array.length();i++){
								JSONObject objectt = array.getJSONObject(i);
								String norribexID = objectt.getString("norribexID");		// 用户编号
								String nickName = objectt.getString("nickName");	// 法名
								String headImg = objectt.getString("headImg");		// 头像URL
								int roleType = objectt.getInt("roleType");			// 身份
								int integralTotal = objectt.getInt("integralTotal");// 修行
								int lampQty = objectt.getInt("lampQty");			// 弥灯
								String consultant = objectt.getString("isConsultant");	// 是否顾问
								int userLevel = objectt.getInt("userLevel");		// 级别
								String isRelation = objectt.getString("isRelation");//  是否关注
								String isRelationed = objectt.getString("isRelationed");//  是否互相关注
								String meritFlagStr = objectt.getString("meritFlag");		//公益小善
								String lampMeritFlagStr = objectt.getString("lampMeritFlag");
								String goodWorkMeritFlagStr = objectt.getString("goodWorkMeritFlag");
								boolean lampMeritFlag = StringUtils.YToTrue(lampMeritFlagStr);
								boolean meritFlag = StringUtils.YToTrue(meritFlagStr);
								boolean goodWorkMeritFlag = StringUtils.YToTrue(goodWorkMeritFlagStr);
								
								boolean isConsultant =  StringUtils.YToTrue(consultant);	// 是否顾问
								
								// A member without a nickname is shown by their norribexID.
								if(StringUtils.isNull(nickName)){
									nickName = norribexID;
								}
								
								MemberInfo mi = new MemberInfo(norribexID, nickName, headImg, roleType,isConsultant,userLevel,
										isRelation,isRelationed,meritFlag,lampMeritFlag,goodWorkMeritFlag);
								// Total practice points and lamp count are not constructor
								// arguments, so they are set as fields after construction.
								mi.integralTotal = integralTotal;
								mi.lightNum = lampQty;
								al.add(mi);
							}
							
							if(listener!=null)
								listener.getMemberList(al);
						}
						
					} catch (JSONException e) {
						System.out.println("依据社区ID读取成员列表出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, json);
				}
			});

		}
	}
	/**
	 * 依据人员编号记录社员进入社区时间
	 * 
	 * @param groupID
	 */
	public static void addAccessGroupRecord(String groupID){
		// Records the visit and has no listener. The reply's result is read but not used, so a
		// failure only shows up as a printed JSONException.
		User user = UserManager.getUserManager().getUser();
		if(user!=null){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("groupID", groupID); //交流室编号
			map.put("norribexID", user.getNorribexID()); //用户编号
			
			String json = JsonUtils.getJson(map);
			String methodName = "ptxUserAccessGroupRecord.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient ahc = new AsyncHttpClient();
			ahc.get(targetUrl, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					try {
						// The value is thrown away. The call only checks that the reply has a
						// "result" field.
						json.getInt("result");
					} catch (JSONException e) {
						System.out.println("社员进入社区记录出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, json);
				}
			});
		}
	}
	
	/**
	 * 获取社区某个人的社区控制参数
	 * @param context
	 * @param groupID
	 * @param getResultListener
	 */
	public static void getGroupCtrlCode(final Context context, String groupID,
			final GetGroupCtrlCodeListener getResultListener) {
		// The reply's ctrlCode is split by position: characters 1–3 are typeNo, character 4 is the
		// push flag and character 5 is the red-dot hint flag.
		User user = MyUtils.getUser(context);
		if(user!=null){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("groupID", groupID); //交流室编号
			map.put("norribexID", user.getNorribexID()); //用户编号
			
			String json = JsonUtils.getJson(map);
			String methodName = "ptxGetGroupMemberCtrlCode.do";
			String targetUrl = JsonUtils.getPtxUrl(methodName, json);
			AsyncHttpClient ahc = new AsyncHttpClient();
			ahc.get(targetUrl, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
					// The raw reply goes to onGetResult before any checks, no matter what the
					// result code is.
					if(getResultListener!=null)
						getResultListener.onGetResult(json);
					
					try {
						int result = json.getInt("result"); 
						//0 获取成功 -1 操作失败 -99无记录
						if(result==0){
							String ctrlCode = json.getString("ctrlCode"); //控制设置
							if(!StringUtils.isNull(ctrlCode)){
								// A ctrlCode that is empty or shorter than five characters gives
								// no callback, even though the result is 0.
								if(ctrlCode.length()>=5){
									String typeNo =ctrlCode.substring(0, 3);
									int noticeType = GroupUtils.getNoticeType(context);
									boolean isGroupPush = false;	//接收社区消息推送
									// The push flag is read only when the locally stored notice
									// type is 3. With any other notice type it stays false
									// whatever the server sends. For example, with "YNYNY" and
									// notice type 3, the push flag comes from "N" and the hint
									// flag from "Y".
									if(noticeType==3) {
										String type =ctrlCode.substring(3, 4); //'接收社区消息推送'
										isGroupPush = StringUtils.YToTrue(type);	//接收社区消息推送
									}
									
									String type5 =ctrlCode.substring(4, 5); // '显示小红点提示'
									boolean hintType = StringUtils.YToTrue(type5);  //小红点提示
									if(getResultListener!=null)
										getResultListener.onSuccess(typeNo,isGroupPush,hintType);
								}
							}
						}else if(result == -1){
							if(getResultListener!=null)
								getResultListener.onFails(result);
						}else if(result ==-99){
							// No record (-99) is reported as a success with defaults: typeNo
							// "YYY", no push, and the hint shown.
							if(getResultListener!=null){
								getResultListener.onSuccess("YYY",false,true);
							}
						}
					} catch (JSONException e) {
						System.out.println("获取交流室的控制设置出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, json);
				}
				
			});
				
		}
		
	}
	/**
	 * 判断用户是否在其他社区担任社长
	 * @param context
	 * @param getResultListener
	 */
	public static void isGroupCreator(final Context context,final OnGetResultListener<Boolean> getResultListener){
		// Unlike the other methods, this one does not check for a current user before building the
		// request.
		User user = MyUtils.getUser(context);
		HashMap<String, String> map=new HashMap<>();
		map.put("norribexID",user.getNorribexID());
		String json=JsonUtils.getJson(map);
		String methodName="ptxJudgeProprieter.do";
		String targetUrl=JsonUtils.getPtxUrl(methodName, json);
		AsyncHttpClient ahc = new AsyncHttpClient();
		
		ahc.get(targetUrl,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int result=response.getInt("result");
					if(result==0){
						String isExists=response.getString("isExists");
						// Only the exact string "Y" counts as being a group creator. Any other
						// value, including "y" or null, gives false.
						boolean isGroupCreate=TextUtils.equals("Y",isExists);
						if(getResultListener!=null){
							getResultListener.onSuccess(isGroupCreate);
						}
					}else{
						// Any non-zero result is passed to onFail unchanged.
						if(getResultListener!=null){
							getResultListener.onFail(result);
						}
					}
				} catch (Exception e) {
					System.out.println("判断用户是否在其他社区担任社长出错："+e.getMessage());
					// Any exception while parsing, including a missing field, is reported as
					// failure code 100.
					if(getResultListener!=null){
						getResultListener.onFail(100);
					}
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
}
