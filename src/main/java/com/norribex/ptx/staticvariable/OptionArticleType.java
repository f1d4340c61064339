package com.norribex.ptx.staticvariable;

/**
 * 佛圈、家圈、同修圈发表文章时，对文章的操作类型
 */
public interface OptionArticleType {
	/**
	 * Plain codes 1 to 3, not bit flags, so they cannot be combined.
	 */
	int ARTICLE_TOP = 1;//置顶
	int ARTICLE_NOTICE = 2;//公告
	int ARTICLE_ESSENSE = 3;//精华
}
