/*
 * Callback that receives the Article whose collect state is being cancelled.
 */
package com.norribex.buddhaheart.interfaces;

import com.norribex.buddhaheart.entiy.Article;

public interface CancelCollectListener {

	void cancelCollect(Article article);

}
