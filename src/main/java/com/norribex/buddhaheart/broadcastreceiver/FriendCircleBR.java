/*
 * Keeps an article list and its adapter in step with the delete and update broadcasts sent through
 * the two static helpers. The owner supplies the list with setArticlesList and the adapter at
 * construction or through setArticleAdapter. onReceive edits that same list in place, matching
 * items by userArticleID, then hands the list to whichever of three adapter types is set.
 * Broadcasts are ignored until a list is set.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

import com.norribex.buddhaheart.adapter.ArticleAdapter;
import com.norribex.buddhaheart.entiy.Article;
import com.norribex.ptx.adapter.CommunityArticleAdapter;
import com.norribex.ptx.adapter.SpecialArticleAdapter;

import java.util.ArrayList;

public class FriendCircleBR extends BroadcastReceiver {
	
	public static final String DELETE_ARTICLE = "intent.action.delete.article";
	public static final String UPDATE_ARTICLE = "intent.action.update.article";
	private BaseAdapter baseAdapter;
	private ArrayList<Article> articlesList;
	
	public FriendCircleBR(BaseAdapter baseAdapter){
		this.baseAdapter = baseAdapter;
	}
	
	public void setArticlesList(ArrayList<Article> articlesList) {
		this.articlesList = articlesList;
	}
	
	public void setArticleAdapter(BaseAdapter articleAdapter) {
		this.baseAdapter = articleAdapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(DELETE_ARTICLE.equals(action)){
			// The broadcast must carry an article, and every item needs a non-null userArticleID,
			// or the equals call below throws.
			Article article = (Article)intent.getSerializableExtra("article");
			if(articlesList != null){
				// Walking backwards means a removal only shifts items that have already been
				// checked.
				for(int i = articlesList.size() - 1; i >= 0; i--){
					Article item = articlesList.get(i);
					String userArticleID = item.getUserArticleID();
					if(userArticleID.equals(article.getUserArticleID())){
						articlesList.remove(item);
					}
				}
				// An adapter of any other type gets no setData call, so the list changes without
				// the adapter being told.
				if(baseAdapter instanceof ArticleAdapter){
					ArticleAdapter articleAdapter = (ArticleAdapter)baseAdapter;
					articleAdapter.setData(articlesList);
				}else if(baseAdapter instanceof CommunityArticleAdapter){
					CommunityArticleAdapter commAdapter = (CommunityArticleAdapter)baseAdapter;
					commAdapter.setData(articlesList);
				}else if(baseAdapter instanceof SpecialArticleAdapter){
					SpecialArticleAdapter specialArticleAdapter = (SpecialArticleAdapter)baseAdapter;
					specialArticleAdapter.setData(articlesList);
				}
			}
		}else if(UPDATE_ARTICLE.equals(action)){
			Article article = (Article)intent.getSerializableExtra("article");
			if(articlesList != null){
				for(int i = articlesList.size() - 1; i >= 0; i--){
					Article item = articlesList.get(i);
					String userArticleID = item.getUserArticleID();
					if(userArticleID.equals(article.getUserArticleID())){
						// Every matching entry is replaced by the received article. set keeps the
						// list size and positions, so e.g. a match at index 3 stays at index 3.
						articlesList.set(i, article);
					}
				}
				if(baseAdapter instanceof ArticleAdapter){
					ArticleAdapter articleAdapter = (ArticleAdapter)baseAdapter;
					articleAdapter.setData(articlesList);
				}else if(baseAdapter instanceof CommunityArticleAdapter){
					CommunityArticleAdapter commAdapter = (CommunityArticleAdapter)baseAdapter;
					commAdapter.setData(articlesList);
				}else if(baseAdapter instanceof SpecialArticleAdapter){
					SpecialArticleAdapter specialArticleAdapter = (SpecialArticleAdapter)baseAdapter;
					specialArticleAdapter.setData(articlesList);
				}
			}
		}
	}
	
	/**
	 * A null context sends nothing. The article travels as a Serializable extra under the
	 * "article" key that onReceive reads.
	 */
	public static void sendDeleteBroadcast(Context context, Article article){
		if(context != null){
			Intent intent = new Intent(FriendCircleBR.DELETE_ARTICLE);
			intent.putExtra("article", article);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Same as the delete helper, but with the update action, so receivers replace matching entries
	 * instead of removing them.
	 */
	public static void sendUpdateBroadcast(Context context, Article article){
		if(context != null){
			Intent intent = new Intent(FriendCircleBR.UPDATE_ARTICLE);
			intent.putExtra("article", article);
			context.sendBroadcast(intent);
		}
	}

}
