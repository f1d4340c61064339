/*
 * Holds one wishing-record entry for display: profile data, the wish text and time, merit as a
 * String, an isOpen int, a public isExpand flag and a public integralTotal. The two full
 * constructors differ only in isExpand, and the nine-argument one leaves it false. No constructor
 * sets integralTotal, so it stays 0 until it is assigned directly.
 */
package com.norribex.buddhaheart.entiy;

public class WishingRecordinfo {
	/**
	 * isExpand is public and is also exposed through isExpand() and setExpand(), so both paths
	 * reach the same field.
	 */
	public boolean isExpand;

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	/**
	 * The field name starts with a capital N, so setNickname and the constructors assign it
	 * without this; the lower-case parameter nickname differs in case and does not shadow it.
	 */
	private String Nickname;// 名字
	private String headImg;// 头像
	private String designation;// 职位
	private String wishingname;// 对象
	private String wishingRecord;// 祈愿记录

	private String datatime;// 时间
	/**
	 * grade holds merit as text, not as a number.
	 */
	private String grade;// 功德

	private String norribexID;
	private int isOpen;
	public int integralTotal;

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getWishingname() {
		return wishingname;
	}

	public void setWishingname(String wishingname) {
		this.wishingname = wishingname;
	}

	public String getWishingRecord() {
		return wishingRecord;
	}

	public void setWishingRecord(String wishingRecord) {
		this.wishingRecord = wishingRecord;
	}

	public String getDatatime() {
		return datatime;
	}

	public void setDatatime(String datatime) {
		this.datatime = datatime;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String norribexID) {
		this.norribexID = norribexID;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public WishingRecordinfo(String nickname, String headImg,
			String designation, String wishingname, String wishingRecord,
			String datatime, String grade, String norribexID, int isOpen) {
		super();
		Nickname = nickname;
		this.headImg = headImg;
		this.designation = designation;
		this.wishingname = wishingname;
		this.wishingRecord = wishingRecord;
		this.datatime = datatime;
		this.grade = grade;
		this.norribexID = norribexID;
		this.isOpen = isOpen;
	}

	public WishingRecordinfo() {
	}

	/**
	 * Same as the nine-argument form, plus isExpand.
	 */
	public WishingRecordinfo(String nickname, String headImg,
			String designation, String wishingname, String wishingRecord,
			String datatime, String grade, String norribexID, int isOpen,
			boolean isExpand) {
		super();
		Nickname = nickname;
		this.headImg = headImg;
		this.designation = designation;
		this.wishingname = wishingname;
		this.wishingRecord = wishingRecord;
		this.datatime = datatime;
		this.grade = grade;
		this.norribexID = norribexID;
		this.isOpen = isOpen;
		this.isExpand = isExpand;
	}

}
