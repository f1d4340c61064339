/*
 * Carries one theme act and the user's relation to it as public Serializable fields. Per its field
 * comment, dataType takes the values named by DATATYPE_JOIN (1) and DATATYPE_CREATE (2).
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class ThemeBeads implements Serializable {

	/** 参与 */
	public static int DATATYPE_JOIN = 1;
	/** 创建 */
	public static int DATATYPE_CREATE = 2;
	/** 创建人华恩Id */
	public String creator;

	/** 事迹id */
	public String themeActID;
	/** 事迹名称 */
	public String themeActName;

	/** 事迹简介 */
	public String themeActIntro;
	/**
	 * groupID, nickName, creator and isExpire are not constructor parameters, so they keep 0,
	 * null, null and false until they are set directly.
	 */
	public int groupID;
	public String nickName;
	/** 供奉评论规则 0：禁言 1：允许 */
	public int actRuleType;

	/** 目标功德 */
	public long goalQty;

	/** 开始时间 */
	public String beginDate;
	/** 结束时间 */
	public String endDate;
	/** 事迹状态 */
	public int status;

	/** 功德 */
	public long totalQty;
	/** 1:参与 2:创建 */
	public int dataType;
	/** 是否过期 */
	public boolean isExpire;

	public ThemeBeads() {
	}

	/**
	 * The argument order differs from the field order: dataType comes second, right after
	 * themeActID.
	 */
	public ThemeBeads(String themeActID, int dataType, String themeActName,
			String themeActIntro, int actRuleType, long goalQty,
			String beginDate, String endDate, int status, long totalQty) {
		super();
		this.themeActID = themeActID;
		this.dataType = dataType;
		this.themeActName = themeActName;
		this.themeActIntro = themeActIntro;
		this.actRuleType = actRuleType;
		this.goalQty = goalQty;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.status = status;
		this.totalQty = totalQty;
	}

}
