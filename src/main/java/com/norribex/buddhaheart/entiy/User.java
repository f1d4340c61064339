/*
 * Holds the logged-in user's profile as plain values with getters and setters and no logic of its
 * own. Because it is Serializable, the nested PushNotice must also be serializable whenever a User
 * is serialized. Four device and style fields are public and read directly. Several counters
 * (fanQty, praiseQty, monasticDays, writeBookQtyTotal, beadsBookQtyTotal, meritQty,
 * templeIntegral) are kept as strings while similar ones are ints, so callers must parse the
 * strings themselves and expect null when a value was never set.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * 当前登录用户（用户资料），由登录和用户信息接口填充，保存在 UserManager 中。
 */
public class User implements Serializable {
	/** 主界面风格 */
	public int appStyle;
	/** 智能念珠的MAC地址 */
	public String deviceMac;
	/** 智能念珠编号 */
	public String deviceNo;
	/** 供灯数量 */
	public int lightNum;
	/** 华恩ID */
	private String norribexID;
	/** 用户登录ID */
	private String userLoginID;
	/** 密码key */
	private String secretKey;
	/** 真实姓名 */
	private String userName;
	/** 昵称 */
	private String nickName;
	/** 头像 */
	private String headImg;
	/** 封面图片 */
	private String backgroundImageUrl;
	/** 签名 */
	private String signatrue;
	/** 性别：1男，2女 */
	private int sex;
	/** 生日 */
	private String birthday;
	/** 生日类型（阳历/农历） */
	private String birthdayType;
	/** 星座 */
	private int constellation;
	/** 生肖 */
	private int natureAnimal;
	/** 地址 */
	private String address;
	/** 城市 */
	private String nowCity;
	/** 手机号 */
	private String mobileTel;
	/** 邮箱 */
	private String email;
	/** 是否绑定手机 */
	private boolean bindPhone;
	/** 是否绑定邮箱 */
	private boolean bindEmail;
	/** 是否实名认证 */
	private boolean indentifyName;
	/** 是否VIP（Y/N） */
	private String vip;
	/** 注册日期 */
	private String createDate;
	/** 等级 */
	private int grade;
	/** 称谓 */
	private String designation;
	/** 总积分 */
	private int totalIntegral;
	/** 结缘积分 */
	private String templeIntegral;
	/** 拜佛币 */
	private int prayMoney;
	/** 功德数量 */
	private String meritQty;
	/** 功德数 */
	private int meritCount;
	/** 功德标识 */
	private boolean meritFlag;
	/** 供灯功德标识 */
	private boolean lampMeritFlag;
	/** 善行功德标识 */
	private boolean goodWorkMeritFlag;
	/** 关注数 */
	private int attentionQty;
	/** 善友（粉丝）数 */
	private String fanQty;
	/** 被赞数 */
	private String praiseQty;
	/** 修行天数 */
	private String monasticDays;
	/** 读经总数 */
	private int readBookQtyTotal;
	/** 抄经总数 */
	private String writeBookQtyTotal;
	/** 听经总数 */
	private int listenBookQtyTotal;
	/** 念珠总数 */
	private String beadsBookQtyTotal;
	/** 禅修总数 */
	private int meditationQtyTotal;
	/** 推送设置 */
	private PushNotice pushNotice;

	/**
	 * Creates an empty user; every field stays null, 0 or false until a setter fills it.
	 */
	public User() {
	}

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String norribexID) {
		this.norribexID = norribexID;
	}

	public String getUserLoginID() {
		return userLoginID;
	}

	public void setUserLoginID(String userLoginID) {
		this.userLoginID = userLoginID;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	public String getSignatrue() {
		return signatrue;
	}

	public void setSignatrue(String signatrue) {
		this.signatrue = signatrue;
	}

	/**
	 * Returns the numeric code. 0 means the value was never set, because the field defaults to 0
	 * and the known codes start at 1.
	 */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getBirthdayType() {
		return birthdayType;
	}

	public void setBirthdayType(String birthdayType) {
		this.birthdayType = birthdayType;
	}

	/**
	 * An int code that is 0 if never set; no range is checked here.
	 */
	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public int getNatureAnimal() {
		return natureAnimal;
	}

	public void setNatureAnimal(int natureAnimal) {
		this.natureAnimal = natureAnimal;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNowCity() {
		return nowCity;
	}

	public void setNowCity(String nowCity) {
		this.nowCity = nowCity;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public void setMobileTel(String mobileTel) {
		this.mobileTel = mobileTel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBindPhone(boolean bindPhone) {
		this.bindPhone = bindPhone;
	}

	public void setBindEmail(boolean bindEmail) {
		this.bindEmail = bindEmail;
	}

	public boolean isIndentifyName() {
		return indentifyName;
	}

	public void setIndentifyName(boolean indentifyName) {
		this.indentifyName = indentifyName;
	}

	/**
	 * Returns the stored text rather than a boolean, so callers must compare it with the Y or N
	 * value. It is null until setVip is called.
	 */
	public String isVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public int getTotalIntegral() {
		return totalIntegral;
	}

	public void setTotalIntegral(int totalIntegral) {
		this.totalIntegral = totalIntegral;
	}

	/**
	 * Unlike getTotalIntegral, this returns a string, which is null if it was never set.
	 */
	public String getTempleIntegral() {
		return templeIntegral;
	}

	public void setTempleIntegral(String templeIntegral) {
		this.templeIntegral = templeIntegral;
	}

	public int getPrayMoney() {
		return prayMoney;
	}

	public void setPrayMoney(int prayMoney) {
		this.prayMoney = prayMoney;
	}

	/**
	 * This string form sits beside the int meritCount. The two are set independently, and nothing
	 * here keeps them in step.
	 */
	public String getMeritQty() {
		return meritQty;
	}

	public void setMeritQty(String meritQty) {
		this.meritQty = meritQty;
	}

	public int getMeritCount() {
		return meritCount;
	}

	public void setMeritCount(int meritCount) {
		this.meritCount = meritCount;
	}

	/**
	 * The three merit flags are independent booleans. Setting one leaves the others and meritCount
	 * unchanged.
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

	public int getAttentionQty() {
		return attentionQty;
	}

	public void setAttentionQty(int attentionQty) {
		this.attentionQty = attentionQty;
	}

	/**
	 * Returned as the raw string, so parse it before doing arithmetic and handle null.
	 */
	public String getFanQty() {
		return fanQty;
	}

	public void setFanQty(String fanQty) {
		this.fanQty = fanQty;
	}

	/**
	 * A string here, while Article keeps its praise count as an int, so values moved between the
	 * two must be converted.
	 */
	public String getPraiseQty() {
		return praiseQty;
	}

	public void setPraiseQty(String praiseQty) {
		this.praiseQty = praiseQty;
	}

	public String getMonasticDays() {
		return monasticDays;
	}

	public void setMonasticDays(String monasticDays) {
		this.monasticDays = monasticDays;
	}

	public int getReadBookQtyTotal() {
		return readBookQtyTotal;
	}

	public void setReadBookQtyTotal(int readBookQtyTotal) {
		this.readBookQtyTotal = readBookQtyTotal;
	}

	/**
	 * A string, although the matching read and listen totals are ints.
	 */
	public String getWriteBookQtyTotal() {
		return writeBookQtyTotal;
	}

	public void setWriteBookQtyTotal(String writeBookQtyTotal) {
		this.writeBookQtyTotal = writeBookQtyTotal;
	}

	public int getListenBookQtyTotal() {
		return listenBookQtyTotal;
	}

	public void setListenBookQtyTotal(int listenBookQtyTotal) {
		this.listenBookQtyTotal = listenBookQtyTotal;
	}

	public String getBeadsBookQtyTotal() {
		return beadsBookQtyTotal;
	}

	public void setBeadsBookQtyTotal(String beadsBookQtyTotal) {
		this.beadsBookQtyTotal = beadsBookQtyTotal;
	}

	public int getMeditationQtyTotal() {
		return meditationQtyTotal;
	}

	public void setMeditationQtyTotal(int meditationQtyTotal) {
		this.meditationQtyTotal = meditationQtyTotal;
	}

	/**
	 * Returns the same PushNotice object that was set, so changes made through it show up in this
	 * User.
	 */
	public PushNotice getPushNotice() {
		return pushNotice;
	}

	/**
	 * Stores the reference as given, and null is accepted.
	 */
	public void setPushNotice(PushNotice pushNotice) {
		this.pushNotice = pushNotice;
	}
}
