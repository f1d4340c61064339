/*
 * Fetches the current user's new relations from the ptx service. The user's key and ID go into a
 * JSON payload, getPtxUrl builds the GET address, and a reply with result 0 is handed whole to
 * GetNewFriendsListener.
 */
package com.norribex.buddhaheart.connection;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 获取新增善友的相关信息
 */

public class NewFriendConn {
	
	/**
	 * 获取新增善友信息
	 */
	public static void ptxQueryNewRelationSelf(final GetNewFriendsListener getNewFriendsListener){
		// The user is dereferenced without a null check, so a logged-in user is required before
		// calling.
		User user = UserManager.getUserManager().getUser();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("secretKey", user.getSecretKey());
		hashMap.put("relationNorribexID", user.getNorribexID());
		
		String hashMapJson = JsonUtils.getJson(hashMap);
		
		String queryNewRelationUrl = JsonUtils.getPtxUrl("ptxQueryNewRelationSelf.do", hashMapJson);
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		// No connectivity check is made. Any nonzero result leaves the listener uncalled, and a
		// reply without a result field only prints an error.
		client.get(queryNewRelationUrl, new JsonHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				
				try {
					
					int result = response.getInt("result");
					
					if (result == 0) {
						
						if (getNewFriendsListener != null) {
							getNewFriendsListener.getNewFriends(response);
						}
					}
					
				} catch (Exception e) {
					System.out.println("获取新增善友列表出错："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * 新增善友的回调接口
	 */
	public interface GetNewFriendsListener{
		/**
		 * Receives the whole response object, so the implementer parses the payload itself.
		 */
		void getNewFriends(JSONObject response);
	}
}
