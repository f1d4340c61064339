package com.norribex.ptx.staticvariable;

//发原帖的类型：佛圈1，我的（心路历程）2，同修圈3，系统专圈4
public interface PublishType {
	/**
	 * 在佛圈发布的
	 */
	int HALL_PUBLISH = 1;
	/**
	 * 在心路历程发布的
	 */
	int MINE_PUBLISH = 2;
	/**
	 * 在同修圈发布的，即不是在系统专圈里发布的
	 */
	int COMMUNITY_COMMON_PUBLISH = 3;
	/**
	 * 在系统专圈里发布的（如吉祥超度圈，新年大旺圈）
	 */
	int COMMUNITY_SPECIAL_PUBLISH = 4;
}
