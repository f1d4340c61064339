/*
 * Serializable lamp record with private fields behind getters and setters, plus copy() to build a
 * separate instance. copy() carries over the id, code, creation date, time length and wish text
 * through the five-argument constructor.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * 灯对象
 */
public class Light implements Serializable {

	private String userLampID;
	private String lampCode;
	private long timeLength;
	private String wishContent;
	private String createDate;
	/**
	 * Selection flag that defaults to false; neither constructor sets it and copy() does not carry
	 * it, so a copied Light always starts unselected.
	 */
	private boolean isChoose;

	public Light() {
		super();
	}

	/**
	 * Argument order puts createDate before timeLength, unlike field order, so callers must pass
	 * them in this order.
	 */
	public Light(String pUserLampID, String pLampCode, String pCreateDate,
			long pTimeLength, String pWishContent) {
		userLampID = pUserLampID;
		lampCode = pLampCode;
		createDate = pCreateDate;
		timeLength = pTimeLength;
		wishContent = pWishContent;
	}

	/**
	 * 祈福语
	 */
	public String getWishContent() {
		return wishContent;
	}

	public void setWishContent(String pWishContent) {
		wishContent = pWishContent;
	}

	/**
	 * 用户商品id
	 */
	public String getUserLampID() {
		return userLampID;
	}

	public void setUserLampID(String pUserLampID) {
		userLampID = pUserLampID;
	}

	public String getLampCode() {
		return lampCode;
	}

	public void setLampCode(String pLampCode) {
		lampCode = pLampCode;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String pCreateDate) {
		createDate = pCreateDate;
	}

	public long getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(long pTimeLength) {
		timeLength = pTimeLength;
	}

	public boolean isChoose() {
		return isChoose;
	}

	public void setChoose(boolean pIsChoose) {
		isChoose = pIsChoose;
	}

	/**
	 * 拷贝
	 */
	public Light copy() {
		// Reads through the getters into locals, so the new Light holds the same String
		// references; Strings are immutable, so changing the copy later cannot alter the source.
		String lampCode = this.getLampCode();
		long timeLength = this.getTimeLength();
		String userLampID = this.getUserLampID();
		String wishContent = this.getWishContent();
		String createDate = this.getCreateDate();

		return new Light(userLampID, lampCode, createDate, timeLength,
				wishContent);
	}

}
