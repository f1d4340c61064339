/*
 * Offer record extending BaseEntity, with private fields reached through getter and setter pairs.
 * It has no constructor beyond the implicit default, so each field declared here starts null or 0
 * until its setter runs.
 */
package com.norribex.buddhaheart.entiy;

/**
 * 供奉实体类
 *
 */
public class OfferEntity extends BaseEntity {

	/**
	 * 供奉物品Id
	 */
	private String offerId;
	/**
	 * 供奉的意义
	 */
	private String offerMeaning;
	/**
	 * 供奉名称
	 */
	private String offerName;
	/**
	 * 供奉类型
	 */
	private int offerType;
	/**
	 * 供奉时间
	 */
	private String offerTime;
	/**
	 *供奉物品 原图
	 */
	private String offerBigUrl;
	/**
	 * 供奉物品 缩略图
	 */
	private String offerSmallUrl;
	/**
	 * 华厄ID
	 */
	private String norribexID;

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String pNorribexID) {
		norribexID = pNorribexID;
	}

	/**
	 * offerId is separate from norribexID; setters only assign and do no checks, so a null or
	 * empty id passes through unchanged.
	 */
	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String pOfferId) {
		this.offerId = pOfferId;
	}

	public String getOfferName() {
		return offerName;
	}

	public void setOfferName(String pOfferName) {
		this.offerName = pOfferName;
	}

	/**
	 * offerType is a bare int code; nothing in this class maps its values to meanings.
	 */
	public int getOfferType() {
		return offerType;
	}

	public void setOfferType(int pOfferType) {
		this.offerType = pOfferType;
	}

	public String getOfferBigUrl() {
		return offerBigUrl;
	}

	public void setOfferBigUrl(String pOfferBigUrl) {
		this.offerBigUrl = pOfferBigUrl;
	}

	public String getOfferSmallUrl() {
		return offerSmallUrl;
	}

	public void setOfferSmallUrl(String pOfferSmallUrl) {
		this.offerSmallUrl = pOfferSmallUrl;
	}

	public String getOfferMeaning() {
		return offerMeaning;
	}

	public void setOfferMeaning(String pOfferMeaning) {
		this.offerMeaning = pOfferMeaning;
	}

	/**
	 * offerTime is a String, not a timestamp, so sorting or comparing offer times needs the caller
	 * to parse it.
	 */
	public String getOfferTime() {
		return offerTime;
	}

	public void setOfferTime(String pOfferTime) {
		this.offerTime = pOfferTime;
	}

}
