/*
 * Holds the intent action name that signals an update of article data.
 */
package com.norribex.ptx.utils;

public interface MyAction {
	/**
	 * 更新文章数据的Action
	 */
	String UPDATE_ARTICLE_DATA = "intent.action.update_article_data";
}
