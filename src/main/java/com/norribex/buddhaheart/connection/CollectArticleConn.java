/*
 * Sends a request to add or cancel an article collection to the msg service and reports the
 * outcome through a listener and through broadcasts. The request carries the logged-in user's
 * norribexID, the article's userArticleID and optType, encoded as JSON in the URL and sent as an
 * asynchronous GET. When the server answers 0, an add ("C") broadcasts intent.action.collect.add
 * and a cancel ("D") broadcasts intent.action.collect.cancel with the article attached.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;
import android.content.Intent;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.buddhaheart.entiy.User;
import com.norribex.buddhaheart.interfaces.GetResultListener;
import com.norribex.buddhaheart.utils.JsonUtils;
import com.norribex.buddhaheart.utils.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 文章收藏 （提供添加收藏、取消收藏）
 *
 */
public class CollectArticleConn {

	/**
	 * 添加或取消（善言）收藏
	 */
	public static void collectArticle(final Context context,final Article article, final String optType,final GetResultListener getResultListener) {
		User user = UserManager.getUserManager().getUser();
		
		// With no logged-in user nothing is sent and the listener is never called.
		if(user!=null){
			String userArticleID = article.getUserArticleID();
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("norribexID", user.getNorribexID());
			params.put("userArticleID", userArticleID);
			params.put("optType", optType);
			String json = JsonUtils.getJson(params);
			String url = JsonUtils.getMsgUrl("msgUserArticleCollect.do", json);
			// 第一步：创建异步请求方法
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					// The raw reply goes to onGetResult before parsing, for every reply whatever
					// its result code; onSuccess follows only for result 0.
					if(getResultListener!=null){
						getResultListener.onGetResult(response);
					}
					try{
						int result = response.getInt("result");
						if(result==0){
						if(getResultListener!=null){
							getResultListener.onSuccess(result);
						}
						// An optType other than C or D still reports success but sends no
						// broadcast.
						if("C".equals(optType)){
							Intent intent = new Intent("intent.action.collect.add");
							context.sendBroadcast(intent);
						}else if("D".equals(optType)){
							Intent intent = new Intent("intent.action.collect.cancel");
							// Receivers read the cancelled article back from the "article" extra.
							intent.putExtra("article", article);
							context.sendBroadcast(intent);
						}
						}else if(result==-1){
							// Only -1 shows a toast; other nonzero codes reach the listener
							// through onGetResult alone.
							ToastUtils.showShot(context, "操作失败");
						}
					}catch(Exception e){
						System.out.println("添加或取消（善言）收藏出错："+e.getMessage());
					}
					super.onSuccess(statusCode, headers, response);
				}
			});
		}
	}
	

	
}
