/*
 * Mutable record for user details and ranking rows, built by two constructors that fill different
 * field sets. One takes id, integral, order, avatar and level; the other takes data type,
 * quantity, integral and award integral. Only integral is shared between them, and neither sets
 * nickName, which needs setNickName.
 */
package com.norribex.buddhaheart.entiy;

public class PersonalDetailsInfo {
	/**
	 * 我的信息和功德榜用户排名
	 */
	private String nickName;
	private String dataType;
	private int qty;
	private String integral;
	private int adwardIntegral;
	private int userOrder;
	private String norribexID;
	private String headImg;
	private String userLevel;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String pDataType) {
		dataType = pDataType;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int pQty) {
		qty = pQty;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String pIntegral) {
		integral = pIntegral;
	}

	public int getAdwardIntegral() {
		return adwardIntegral;
	}

	public void setAdwardIntegral(int pAdwardIntegral) {
		adwardIntegral = pAdwardIntegral;
	}

	public int getUserOrder() {
		return userOrder;
	}

	public void setUserOrder(int pUserOrder) {
		userOrder = pUserOrder;
	}

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String pNorribexID) {
		norribexID = pNorribexID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String pNickName) {
		nickName = pNickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String pHeadImg) {
		headImg = pHeadImg;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String pUserLevel) {
		userLevel = pUserLevel;
	}

	/**
	 * Argument order is id, integral, order, avatar, level; dataType stays null, and qty and
	 * adwardIntegral stay 0.
	 */
	public PersonalDetailsInfo(String pNorribexID, String pIntegral,
			int pUserOrder, String pHeadImg, String pUserLevel) {
		integral = pIntegral;
		userOrder = pUserOrder;
		headImg = pHeadImg;
		userLevel = pUserLevel;
		norribexID = pNorribexID;
	}

	/**
	 * Leaves norribexID, headImg, userLevel and nickName null and userOrder 0.
	 */
	public PersonalDetailsInfo(String pDataType, int pQty, String pIntegral,
			int pAdwardIntegral) {
		dataType = pDataType;
		qty = pQty;
		integral = pIntegral;
		adwardIntegral = pAdwardIntegral;
	}

	public PersonalDetailsInfo() {
		super();
	}

}
