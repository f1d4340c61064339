/*
 * Adds or removes a relation between the current user and another user on the member service. A
 * successful add is also rewarded through a separate merit-task request. usrAddUserRelation
 * reports the returned flag and relation type to its listener and then starts ptxAddGoodWorkTask
 * with the other user's ID. usrDelUserRelation calls its listener only on result 0. Each method
 * reads the current user through MyUtils.getUser, sends its parameters as JSON in a GET URL and
 * turns known negative result codes into toasts.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.os.Handler;

import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.GotoUtils;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.norribex.ptx.utils.MyUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户关系（关注以及拉黑）
 */
public class AttentionConn {

	/**
	 * 关注或拉黑回调
	 */
	public interface AddAttentionListener{
		/*
		 * ifIntegralFlag:是否获得功德，Y有功德，N无功德
		 */
		public void addAttention(String ifIntegralFlag,int type);
	}

	/**
	 * 取消关注或取消拉黑回调
	 */
	public interface CancelAttentionListener{
		/**
		 * Called with no arguments, and only after the server confirms the removal with result 0.
		 */
		public void cancelAttention();
	}
	
	/**
	 * 关注或者拉黑
	 * @param context
	 * @param norribexID_other 对方的对象
	 * @param addAttentionListener
	 */
	public static void usrAddUserRelation(final Context context,final String norribexID_other,final AddAttentionListener addAttentionListener){
		// The returned user is used without a null check, so a user must be available from MyUtils
		// before this is called.
		User user = MyUtils.getUser(context);
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("norribexID", user.getNorribexID());
		param.put("relationNorribexID", norribexID_other);
		String json=JsonUtils.getJson(param);
		String method="usrAddUserRelation.do";
		String url=JsonUtils.getMemberUrl(method, json);
		MyHttpClient client=new MyHttpClient(context);
		client.get(url, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result==0){
						String ifIntegralFlag = response.getString("ifIntegralFlag");
						ToastUtils.showShot(context,"关注成功！");
						// relationType is read from the response, not sent in the request, and is
						// passed to the listener together with the merit flag.
						int relationType = response.getInt("relationType");
						if(addAttentionListener!=null){
							addAttentionListener.addAttention(ifIntegralFlag,relationType);
						}
						/*
						 * 关注有功德(bookID,直接是要关注的人的huaienID，不是bookID.)
						 */
						ptxAddGoodWorkTask(context, norribexID_other, ifIntegralFlag);
					}else if(result==-1){
						ToastUtils.showShot(context,"关注失败！");
					}else if(result==-2){
						ToastUtils.showShot(context,"已经添加");
					}else if(result==-3){
						ToastUtils.showShot(context,"关注人达到上限");
					}else if(result==-4){
						ToastUtils.showShot(context,"您已经把他加入黑名单喽！");
					}
				} catch (Exception e) {
					System.out.println("用户添加关系出错："+e.getMessage());
				}
			}
		});
	}

	
	/**
	 * 如果是关注，有功德
	 */
	private static void ptxAddGoodWorkTask(final Context context,final String norribexID_other,final String ifIntegralFlag){
		// Secret key, user ID and login ID all come from local state and are sent with the fixed
		// task code and the other user's ID.
		String userLoginID = MyUtils.getUserLoginID(context);
		User user = MyUtils.getUser(context);
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("secretKey", user.getSecretKey());
		param.put("norribexID", user.getNorribexID());
		param.put("userLoginID", userLoginID);
		param.put("taskCode", "d05");
		param.put("bookID", norribexID_other);
		param.put("norribexID_other", norribexID_other);
		param.put("ifIntegralFlag", ifIntegralFlag);
		String json=JsonUtils.getJson(param);
		String method="ptxAddGoodWorkTask.do";
		String url=JsonUtils.getPtxUrl(method, json);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					int result=response.getInt("result");
					// Only -9 causes a reaction, a re-login prompt plus a toast; every other
					// result, including success, is ignored.
					if(result<=0){
						if(result==-9){//其他人登录
							GotoUtils.popReLogin(context, new Handler());
							ToastUtils.showShot(context,"非本人登录操作！");
						}
					}
				} catch (Exception e) {
					System.out.println(""+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
			
		});
	}
	
	/**
	 * 从关注中移除
	 * @param context
	 * @param norribexID_other 对方的人
	 * @param canListener
	 */
	public static void usrDelUserRelation(final Context context,final String norribexID_other,final CancelAttentionListener canListener){
		User user = MyUtils.getUser(context);
		HashMap<String, String> param=new HashMap<String, String>();
		param.put("norribexID", user.getNorribexID());
		param.put("relationNorribexID", norribexID_other);
		// The relation type is fixed at "1", so this method cannot remove any other type of
		// relation.
		param.put("relationType", "1");
		String json=JsonUtils.getJson(param);
		String method="usrDelUserRelation.do";
		String url=JsonUtils.getMemberUrl(method, json);
		MyHttpClient client=new MyHttpClient(context);
		client.get(url, new MyHttpClient.JsonHttpResponse() {
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					int result = response.getInt("result");
					if(result==0){
						ToastUtils.showShot(context,"已取消关注");
						if(canListener!=null){
							canListener.cancelAttention();
						}
					}else if(result==-1){
						ToastUtils.showShot(context,"操作失败");
					}else if(result==-2){
						ToastUtils.showShot(context,"已经添加");
					}else if(result==-3){
						ToastUtils.showShot(context,"关注人达到上限");
					}
				} catch (Exception e) {
					System.out.println("用户删除关系出错："+e.getMessage());
				}
			}
			
		});
	}
}
