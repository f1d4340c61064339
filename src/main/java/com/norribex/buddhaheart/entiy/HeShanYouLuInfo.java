/*
 * Serializable contact card for one user: name, ID, score level, image and relation type, plus
 * profile text, moderation flags, a merit count and three merit flags. The two filled constructors
 * differ only in whether they set isRelationed. Every other flag and counter starts at false or 0
 * and changes only through its setter, and nothing checks the values.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class HeShanYouLuInfo implements Serializable {
	private String name;
	private String norribexID;
	/**
	 * An int level rather than a String, unlike relationType and isRelationed.
	 */
	private int grade;//用户积分等级
	// 大图
	private String image;
	// 关系类型
	private String relationType;
	/**
	 * One combined string; the class never splits it into sex, age and address.
	 */
	private String sexAgeAddress;// 含性别 年龄 住址的字符串
	private boolean isMalicious;// 是否为恶意玩家
	private boolean isBlackList;// 老板是否把他拉到了黑名单
	/**
	 * Independent of meritFlag; setting one does not change the other.
	 */
	private int meritCount;// 随喜功德数
	private boolean meritFlag;// 是否随喜
	private boolean lampMeritFlag;// 点灯随喜 默认false
	private boolean goodWorkMeritFlag;// 要求上了首页,第一次随喜后,这条就为true了

	/**
	 * Stays null when the five-argument constructor is used, so a check against "1" has to handle
	 * null.
	 */
	private String isRelationed;// “1”为临时添加

	/**
	 * Declared with its accessors above the constructors, and no constructor sets it, so it reads
	 * 0 until setIntegralTotal runs.
	 */
	private int integralTotal;// 历史功德数用于团队成员显示手机端使用

	public int getIntegralTotal() {
		return integralTotal;
	}

	public void setIntegralTotal(int integralTotal) {
		this.integralTotal = integralTotal;
	}

	// 佛汇网络个人名片显示所需要的数据
	public HeShanYouLuInfo(String name, String norribexID, String image,
			String relationType, int grade) {
		// Calls Object's constructor; this class extends nothing.
		super();
		this.name = name;
		this.norribexID = norribexID;
		this.image = image;
		this.relationType = relationType;
		this.grade = grade;
	}

	/**
	 * Same as the five-argument form, but also records isRelationed.
	 */
	public HeShanYouLuInfo(String name, String norribexID, String image,
			String relationType, int grade, String isRelationed) {
		super();
		this.name = name;
		this.norribexID = norribexID;
		this.image = image;
		this.relationType = relationType;
		this.grade = grade;
		this.isRelationed = isRelationed;
	}

	/**
	 * Leaves every field null, false or 0.
	 */
	public HeShanYouLuInfo() {
		super();
	}

	public String getIsRelationed() {
		return isRelationed;
	}

	public void setIsRelationed(String isRelationed) {
		this.isRelationed = isRelationed;
	}

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String norribexID) {
		this.norribexID = norribexID;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	public String getSexAgeAddress() {
		return sexAgeAddress;
	}

	public void setSexAgeAddress(String sexAgeAddress) {
		this.sexAgeAddress = sexAgeAddress;
	}

	/**
	 * Named without "get", following the JavaBean rule for boolean fields.
	 */
	public boolean isMalicious() {
		return isMalicious;
	}

	public void setMalicious(boolean isMalicious) {
		this.isMalicious = isMalicious;
	}

	public boolean isBlackList() {
		return isBlackList;
	}

	public void setBlackList(boolean isBlackList) {
		this.isBlackList = isBlackList;
	}

	public int getMeritCount() {
		return meritCount;
	}

	public void setMeritCount(int meritCount) {
		this.meritCount = meritCount;
	}

	/**
	 * Flag and count are set separately; callers that record a new merit have to update both.
	 */
	public boolean isMeritFlag() {
		return meritFlag;
	}

	public void setMeritFlag(boolean meritFlag) {
		this.meritFlag = meritFlag;
	}

	public boolean isLampMeritFlag() {
		return lampMeritFlag;
	}

	public void setLampMeritFlag(boolean lampMeritFlag) {
		this.lampMeritFlag = lampMeritFlag;
	}

	public boolean isGoodWorkMeritFlag() {
		return goodWorkMeritFlag;
	}

	public void setGoodWorkMeritFlag(boolean goodWorkMeritFlag) {
		this.goodWorkMeritFlag = goodWorkMeritFlag;
	}

}
