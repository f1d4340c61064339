/*
 * greenDAO entity holding one row of CURRENT_USER; CurrentUserDao maps each field to a column in
 * declaration order.
 */
package com.norribex.buddhaheart.db;

/**
 * greenDAO 实体：本机上登录过的用户（表 CURRENT_USER，库 currentUser.db），记住登录名、密码和登录状态。
 */
public class CurrentUser {

	/**
	 * Null until inserted; CurrentUserDao.updateKeyAfterInsert then sets it to the new row id.
	 */
	private Long id;
	/** 华恩ID */
	private String norribexID;
	/** 登录名（手机号或邮箱） */
	private String loginName;
	/** 密码 */
	private String password;
	/** 用户登录ID */
	private String userLoginID;
	/** 密码key */
	private String secretKey;
	/** 登录状态：1已登录，0已退出 */
	private int loginState;
	/** 上次运行的版本号 */
	private int versionCode;

	/**
	 * No-argument constructor used by CurrentUserDao.readEntity before it fills the fields from a
	 * cursor.
	 */
	public CurrentUser() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNorribexID() {
		return norribexID;
	}

	public void setNorribexID(String norribexID) {
		this.norribexID = norribexID;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public int getLoginState() {
		return loginState;
	}

	/**
	 * loginState and versionCode are primitives, so an unset value is 0 and their columns are NOT
	 * NULL.
	 */
	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
