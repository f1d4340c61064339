/*
 * Serializable friend record with public fields; the four-argument constructor leaves
 * integralTotal at 0, so it has to be assigned separately.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class Friend implements Serializable {
	public String norribexID;
	public int userLevel;
	public String nickName;
	public String headImg;
	public int integralTotal;//历史功德
	
	public Friend() {

	}

	public Friend(String norribexID, int userLevel, String nickName, String headImg) {
		this.norribexID = norribexID;
		this.userLevel = userLevel;
		this.nickName = nickName;
		this.headImg = headImg;
	}
}
