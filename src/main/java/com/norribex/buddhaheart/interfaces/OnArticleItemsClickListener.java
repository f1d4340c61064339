/*
 * Click callbacks for an article list row, each given the Article and its list position; onLookAll
 * also takes an int type.
 */
package com.norribex.buddhaheart.interfaces;

import com.norribex.buddhaheart.entiy.Article;

public interface OnArticleItemsClickListener {
	/** 查看帖子详细内容 **/
	void onLookDetails(Article article, int position);

	/** 查看头像 **/
	void onClickHead(Article article, int position);

	/** 查看更多评论 **/
	void onLookAll(Article article, int position, int type);
    /** 点击评论 **/
	void onComment(Article article, int position);
	/**查看全部评论 **/
	void onLookAllComment(Article article, int position);
	/** 点赞 **/
	void onPraise(Article article, int position);
}
