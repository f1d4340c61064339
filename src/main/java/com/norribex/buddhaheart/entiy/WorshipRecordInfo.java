/*
 * Holds one incense-offering record entry as Serializable private fields with getters and setters,
 * plus a public integralTotal. It has three constructors: an empty one, a six-argument one, and a
 * seven-argument one that adds norribexID. None of them sets integralTotal, so it stays 0 until it
 * is assigned.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * 上香记录
 */
public class WorshipRecordInfo implements Serializable {
	/**
	 * Nickname, Rank and Worship start with capital letters, so their setters and the constructors
	 * assign them without this; the lower-case parameters never shadow them.
	 */
	private String Nickname;// 名字
	private String photoUrl;// 头像
	private String Rank;// 职位
	private String datatime;// 时间
	private String grade;// 功德
	private String Worship;// 敬香记录
	private String norribexID;

	/**
	 * This form sets norribexID, while the six-argument constructor below leaves it null.
	 */
	public WorshipRecordInfo(String nickname, String photoUrl, String rank,
			String datatime, String grade, String worship, String norribexID) {
		super();
		Nickname = nickname;
		this.photoUrl = photoUrl;
		Rank = rank;
		this.datatime = datatime;
		this.grade = grade;
		Worship = worship;
		this.norribexID = norribexID;
	}

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String norribexID) {
		this.norribexID = norribexID;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getRank() {
		return Rank;
	}

	public void setRank(String rank) {
		Rank = rank;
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

	public String getWorship() {
		return Worship;
	}

	public void setWorship(String worship) {
		Worship = worship;
	}

	/**
	 * Fills the same six display fields as the seven-argument form.
	 */
	public WorshipRecordInfo(String nickname, String photoUrl, String rank,
			String datatime, String grade, String worship) {
		super();
		Nickname = nickname;
		this.photoUrl = photoUrl;
		Rank = rank;
		this.datatime = datatime;
		this.grade = grade;
		Worship = worship;
	}

	/**
	 * A public field outside the accessor pattern, read and written directly.
	 */
	public int integralTotal;

	public WorshipRecordInfo() {
	}
}
