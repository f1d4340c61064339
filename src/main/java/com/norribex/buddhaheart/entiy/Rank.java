/*
 * Serializable ranking row of a user's nickname, score, id, avatar, position, level and an isMe
 * flag, plus two public integral counters. Score is a String and position an int, and nothing here
 * derives position from score, so whoever fills the row sets both.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class Rank implements Serializable {
	/**
	 * 用戶昵称
	 */
	private String userNickname;
	/**
	 * 用戶成绩
	 */
	private String userScore;
	/**
	 * 用戶头像Url
	 */
	private String headImageUrl;
	/**
	 * 用戶ID
	 */
	private String norribexID;
	/**
	 * 用戶排名
	 */
	private int userPosition;
	/**
	 * 用戶身份信息
	 */
	private String userLevel;

	/**
	 * templeIntegral and integralTotal are public with no accessors, and neither constructor sets
	 * them, so they stay 0 unless assigned directly.
	 */
	public int templeIntegral;
	public int integralTotal;
	private boolean isMe; // 是否是我

	/**
	 * isMe marks the viewer's own row per its comment and defaults to false.
	 */
	public boolean isMe() {
		return isMe;
	}

	public void setMe(boolean pIsMe) {
		isMe = pIsMe;
	}

	public Rank() {
		super();
	}

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String pNorribexID) {
		norribexID = pNorribexID;
	}

	/**
	 * Sets only nickname, score and norribexID. Position, level, avatar, both integral fields and
	 * isMe keep their defaults.
	 */
	public Rank(String pUserNickname, String pUserScore, String pNorribexID) {
		userNickname = pUserNickname;
		userScore = pUserScore;
		norribexID = pNorribexID;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String pUserNickname) {
		this.userNickname = pUserNickname;
	}

	public String getUserScore() {
		return userScore;
	}

	public void setUserScore(String pUserScore) {
		this.userScore = pUserScore;
	}

	public int getUserPosition() {
		return userPosition;
	}

	public void setUserPosition(int pUserPosition) {
		this.userPosition = pUserPosition;
	}

	public String getHeadImageUrl() {
		return headImageUrl;
	}

	public void setHeadImageUrl(String pHeadImageUrl) {
		this.headImageUrl = pHeadImageUrl;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String pUserLevel) {
		this.userLevel = pUserLevel;
	}

}
