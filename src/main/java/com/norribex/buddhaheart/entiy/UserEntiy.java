package com.norribex.buddhaheart.entiy;

/**
 * 用户
 * 
 */
public class UserEntiy extends BaseEntity {
	/** 华恩ID */
	private String norribexID;
	/** 用户登录ID */
	private String userLoginID;
	/** 密码key */
	private String secretKey;
	/** 昵称 */
	private String nickName;

	/** 头像 */
	private String headImg;
	/** 封面图片 */
	private String backgroundImg;
	/** 等级 */
	private int level;
	/** 签名 */
	private String signatrue;

	/** 拜佛币 */
	private int prayMoney;
	/** 总积分 */
	private int totalIntegral;

	/** 称谓 */
	private String designation;
	/** 功德数量 */
	private String meritQty;
	/** 性别 */
	private int sex;
	/** 地址 */
	private String address;

	/** 城市 */
	private String nowCity;

	/**
	 * Every field starts as null or 0 and is filled only through the setters below.
	 */
	public UserEntiy() {

	}

	/**
	 * @return the norribexID
	 */
	public String getNorribexID() {
		return norribexID;
	}

	/**
	 * @param norribexID
	 *            the norribexID to set
	 */
	public void setNorribexID(String norribexID) {
		this.norribexID = norribexID;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the headImg
	 */
	public String getHeadImg() {
		return headImg;
	}

	/**
	 * @param headImg
	 *            the headImg to set
	 */
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	/**
	 * @return the backgroundImg
	 */
	public String getBackgroundImg() {
		return backgroundImg;
	}

	/**
	 * @param backgroundImg
	 *            the backgroundImg to set
	 */
	public void setBackgroundImg(String backgroundImg) {
		this.backgroundImg = backgroundImg;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(int level) {
		// The level is stored as given, with no range check.
		this.level = level;
	}

	/**
	 * @return the signatrue
	 */
	public String getSignatrue() {
		return signatrue;
	}

	/**
	 * @param signatrue
	 *            the signatrue to set
	 */
	public void setSignatrue(String signatrue) {
		this.signatrue = signatrue;
	}

	/**
	 * @return the prayMoney
	 */
	public int getPrayMoney() {
		return prayMoney;
	}

	/**
	 * @param prayMoney
	 *            the prayMoney to set
	 */
	public void setPrayMoney(int prayMoney) {
		// Any int is accepted here, including negative values.
		this.prayMoney = prayMoney;
	}

	/**
	 * @return the totalIntegral
	 */
	public int getTotalIntegral() {
		return totalIntegral;
	}

	/**
	 * @param totalIntegral
	 *            the totalIntegral to set
	 */
	public void setTotalIntegral(int totalIntegral) {
		// The total is stored as given, and nothing here keeps it in step with prayMoney or level.
		this.totalIntegral = totalIntegral;
	}

	/**
	 * @return the designation
	 */
	public String getDesignation() {
		return designation;
	}

	/**
	 * @param designation
	 *            the designation to set
	 */
	public void setDesignation(String designation) {
		this.designation = designation;
	}

	/**
	 * @return the meritQty
	 */
	public String getMeritQty() {
		// meritQty is a String, unlike the int counters prayMoney and totalIntegral, so it has to
		// be parsed before any arithmetic.
		return meritQty;
	}

	/**
	 * @param meritQty
	 *            the meritQty to set
	 */
	public void setMeritQty(String meritQty) {
		this.meritQty = meritQty;
	}

	/**
	 * @return the sex
	 */
	public int getSex() {
		// sex is a plain int code, and this class defines no values or range for it.
		return sex;
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the nowCity
	 */
	public String getNowCity() {
		return nowCity;
	}

	/**
	 * @param nowCity
	 *            the nowCity to set
	 */
	public void setNowCity(String nowCity) {
		this.nowCity = nowCity;
	}

	/**
	 * @return the userLoginID
	 */
	public String getUserLoginID() {
		return userLoginID;
	}

	/**
	 * @param userLoginID
	 *            the userLoginID to set
	 */
	public void setUserLoginID(String userLoginID) {
		this.userLoginID = userLoginID;
	}

	/**
	 * @return the secretKey
	 */
	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * @param secretKey
	 *            the secretKey to set
	 */
	public void setSecretKey(String secretKey) {
		// Stored as given, with no transformation in this class.
		this.secretKey = secretKey;
	}

	@Override
	public String toString() {
		// headImg, backgroundImg and BaseEntity's id are left out of this string, and every other
		// field appears.
		return "UserEntiy [norribexID=" + norribexID + ", userLoginID="
				+ userLoginID + ", secretKey=" + secretKey + ", nickName="
				+ nickName + ", level=" + level + ", signatrue=" + signatrue
				+ ", prayMoney=" + prayMoney + ", totalIntegral="
				+ totalIntegral + ", designation=" + designation
				+ ", meritQty=" + meritQty + ", sex=" + sex + ", address="
				+ address + ", nowCity=" + nowCity + "]";
	}

}
