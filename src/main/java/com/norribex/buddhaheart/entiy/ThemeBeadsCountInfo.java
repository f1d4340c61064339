/*
 * Holds one participant's merit count and profile. totalQty is an int here but a long in
 * ThemeBeads.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class ThemeBeadsCountInfo implements Serializable {

	/** 功德 */
	public int totalQty;

	/** 华恩id */
	public String norribexID;

	/** 昵称 */
	public String nickName;

	public String headImg;
	/** 参与日期 */
	public String activeDate;

}
