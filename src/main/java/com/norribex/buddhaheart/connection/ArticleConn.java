/*
 * Deletes a user article, comment or reply on the message service, with the logged-in user as the
 * operator. When offline, the request is skipped with a no-network toast. When no user is logged
 * in, it is skipped silently. Each JSON response is first passed raw to onGetResult, then its
 * result code picks a toast, and only code 0 also calls onSuccess.
 */
package com.norribex.buddhaheart.connection;

import android.content.Context;

import com.norribex.buddhaheart.application.UserManager;
import com.norribex.buddhaheart.entiy.CommentReply;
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
 * 文章相关接口
 */
public class ArticleConn {

    /***
     * 删除文章（根据类型）
     * @param context
     * @param c
     * @param getResultListener
     */
    public static void deleteComment(final Context context,final CommentReply c,final GetResultListener getResultListener){
		if(!ConnUtils.isHasNet(context)){
			ToastUtils.showShotNoInet(context);
			return;
		}
		final User user=UserManager.getUserManager().getUser();
		if(user==null){
			return;
		}
		int articleType=c.getArticleType();
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("userArticleID", c.getUserArticleID());
		// The type is sent as a string with a zero prefix, so articleType 3 is sent as "03".
		map.put("articleType", "0"+articleType);
		map.put("optor", user.getNorribexID());
		String json=JsonUtils.getJson(map);
		String method="msgdelUserArticle.do";
		String url=JsonUtils.getMsgUrl(method, json);
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(getResultListener!=null){
					getResultListener.onGetResult(response);
				}
				// Parse failures are only logged; the listener has already received the raw
				// response through onGetResult.
				try {
					int result = response.getInt("result");
					if(result==0){
						ToastUtils.showShot(context, "删除成功");
						if(getResultListener!=null){
							getResultListener.onSuccess(result);
						}
					}else if(result==-1){
						ToastUtils.showShot(context, "操作失败");	
					}else if(result==-2){
						ToastUtils.showShot(context, "无权限删除");	
					}
				} catch (Exception e) {
					System.out.println("删除善言、评论或回复出错："+e.getMessage());
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
    
}
