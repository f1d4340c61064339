/*
 * Asks a listener to reload its article data when an update-article broadcast arrives. The
 * listener is optional and is set after construction.
 */
package com.norribex.buddhaheart.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 更新Article（添加和修改）广播
 */
public class UpdateArticleDataReceiver extends BroadcastReceiver {

	private BlackListArticleListener blackListArticleListener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("intent.action.update_article_data".equals(action)){
			String optType = intent.getStringExtra("optType");
			// optType A and M both lead to the same reGetData call. Any other or missing optType
			// is ignored, as is a broadcast with no listener set.
			if("A".equals(optType)){
				if(blackListArticleListener != null){
					blackListArticleListener.reGetData();
				}
			}else if("M".equals(optType)){
				if(blackListArticleListener != null){
					blackListArticleListener.reGetData();
				}
			}
		}
	}
	
	public void setBlackListArticleListener(
			BlackListArticleListener blackListArticleListener) {
		this.blackListArticleListener = blackListArticleListener;
	}

	public interface BlackListArticleListener{
		public abstract void reGetData();
	}

}
