/*
 * Mutable record of a level number, begin and end integral values, and a description.
 */
package com.norribex.buddhaheart.entiy;

public class LevelInfo {
	/**
	 * 等级
	 */
	public int userLevel;
	/**
	 * 开始积分
	 */
	public int beginIntegral;
	/**
	 * 结束积分
	 */
	public int endIntegral;
	/**
	 * 等级描述
	 */
	public String userLevelDesc;

	/**
	 * Copies each argument into the field of the same role, in field order.
	 */
	public LevelInfo(int pUserLevel, int pBeginIntegral, int pEndIntegral,
			String pUserLevelDesc) {
		super();
		userLevel = pUserLevel;
		beginIntegral = pBeginIntegral;
		endIntegral = pEndIntegral;
		userLevelDesc = pUserLevelDesc;
	}

	public LevelInfo() {
		super();
	}

}
