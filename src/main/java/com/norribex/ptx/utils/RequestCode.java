package com.norribex.ptx.utils;

/** Activity 请求code常量 */
public interface RequestCode {

	/** 请求发表文章或者评论或回复 */
    int PUBLISH_ARTICLE = 100; 
	/** 请求查看一篇文章详情 */
    int LOOK_ARTICLE_DETAIL = 101; 
	/** 请求更新群组人数 */
    int UPDATE_GROUP_NUM = 102; 

	
}
