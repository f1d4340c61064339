/*
 * Represents one row of the devotion ranking: a user's id, profile, rank position and offering
 * merit, plus an isMe flag. The five-argument constructor leaves isMe false, and the six-argument
 * one sets it.
 */
package com.norribex.buddhaheart.entiy;

/**
 * 虔诚榜
 */
public class WorshipRankInfo {
	private String norribexID;
	/**
	 * templeIntegral holds merit as text, while the rank position userOrder is an int.
	 */
	private String templeIntegral;// 供奉功德
	private int userOrder;// 排行
	private String headImg;
	private String nickName;
	private boolean isMe;

	/**
	 * The boolean bean property is named me: isMe() reads it and setMe() writes it.
	 */
	public boolean isMe() {
		return isMe;
	}

	public void setMe(boolean isMe) {
		this.isMe = isMe;
	}

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String norribexID) {
		this.norribexID = norribexID;
	}

	public String getTempleIntegral() {
		return templeIntegral;
	}

	public void setTempleIntegral(String templeIntegral) {
		this.templeIntegral = templeIntegral;
	}

	public int getUserOrder() {
		return userOrder;
	}

	public void setUserOrder(int userOrder) {
		this.userOrder = userOrder;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public WorshipRankInfo(String norribexID, String templeIntegral,
			int userOrder, String headImg, String nickName) {
		super();
		this.norribexID = norribexID;
		this.templeIntegral = templeIntegral;
		this.userOrder = userOrder;
		this.headImg = headImg;
		this.nickName = nickName;
	}

	public WorshipRankInfo() {
	}

	/**
	 * Identical to the five-argument form, except that isMe is taken from the caller.
	 */
	public WorshipRankInfo(String norribexID, String templeIntegral,
			int userOrder, String headImg, String nickName, boolean isMe) {
		super();
		this.norribexID = norribexID;
		this.templeIntegral = templeIntegral;
		this.userOrder = userOrder;
		this.headImg = headImg;
		this.nickName = nickName;
		this.isMe = isMe;
	}

}
