/*
 * Serializable offering record that JossStick extends. It keeps id, name, image URLs, price,
 * integrals, type, valid time and meaning behind getters and setters. Three constructors fill
 * different subsets: none, name with price, or id with large image URL and valid time. A field
 * that a constructor skips stays null, 0 or 0L until its setter runs.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * 供品类
 */
public class Offering implements Serializable {
	/**
	 * 档位id
	 */
	private String offeringId;

	/**
	 * 供品名称
	 */
	private String offeringName;

	/**
	 * 供品原始URL
	 */
	private String offeringBigUrl;

	/**
	 * 供品缩略图
	 */
	private String offeringSmallUrl;

	/**
	 * 供品所需庙宇添花
	 */
	private String offeringTempleIntegral;

	/**
	 * 供品价格
	 */
	private String offeringPrice;

	/**
	 * 供品累计得到的积分
	 */
	private String offeringIntegral;

	/**
	 * 供品类型
	 */
	private int offeringType;

	/**
	 * 供品有效时间
	 */
	private long offeringValidTime;

	/**
	 * 供品意义
	 */
	private String offeringMeaning;

	public Offering() {
		super();
	}

	/**
	 * Fills only name and price; id, URLs, integrals, type, valid time and meaning keep their
	 * defaults.
	 */
	public Offering(String pOfferingName, String pOfferingPrice) {
		offeringName = pOfferingName;
		offeringPrice = pOfferingPrice;
	}

	/**
	 * Fills id, large image URL and valid time; JossStick's three-argument constructor passes its
	 * arguments here in the same order.
	 */
	public Offering(String pOfferingId, String pOfferingBigUrl,
			long pOfferingValidTime) {
		offeringId = pOfferingId;
		offeringBigUrl = pOfferingBigUrl;
		offeringValidTime = pOfferingValidTime;
	}

	// 获取和设置
	public String getOfferingId() {
		return offeringId;
	}

	public void setOfferingId(String pOfferingId) {
		offeringId = pOfferingId;
	}

	public String getOfferingName() {
		return offeringName;
	}

	public void setOfferingName(String pOfferingName) {
		offeringName = pOfferingName;
	}

	public String getOfferingSmallUrl() {
		return offeringSmallUrl;
	}

	public void setOfferingSmallUrl(String pOfferingSmallUrl) {
		offeringSmallUrl = pOfferingSmallUrl;
	}

	public String getOfferingBigUrl() {
		return offeringBigUrl;
	}

	public void setOfferingBigUrl(String pOfferingBigUrl) {
		offeringBigUrl = pOfferingBigUrl;
	}

	/**
	 * Price and both integral values are Strings, so numeric comparisons or sums need the caller
	 * to parse them, and null here is distinct from "0".
	 */
	public String getOfferingPrice() {
		return offeringPrice;
	}

	public void setOfferingPrice(String pOfferingPrice) {
		offeringPrice = pOfferingPrice;
	}

	public int getOfferingType() {
		return offeringType;
	}

	public void setOfferingType(int pOfferingType) {
		offeringType = pOfferingType;
	}

	/**
	 * Valid time is a long; this class fixes no unit for it.
	 */
	public long getOfferingValidTime() {
		return offeringValidTime;
	}

	public void setOfferingValidTime(long pOfferingValidTime) {
		offeringValidTime = pOfferingValidTime;
	}

	public String getOfferingIntegral() {
		return offeringIntegral;
	}

	public void setOfferingIntegral(String pOfferingIntegral) {
		offeringIntegral = pOfferingIntegral;
	}

	public String getOfferingTempleIntegral() {
		return offeringTempleIntegral;
	}

	public void setOfferingTempleIntegral(String pOfferingTempleIntegral) {
		offeringTempleIntegral = pOfferingTempleIntegral;
	}

	/**
	 * 获取供品意义
	 */
	public String getOfferingMeaning() {
		return offeringMeaning;
	}

	public void setOfferingMeaning(String pOfferingMeaning) {
		offeringMeaning = pOfferingMeaning;
	}

}
