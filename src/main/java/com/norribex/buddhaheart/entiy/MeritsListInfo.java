package com.norribex.buddhaheart.entiy;

public class MeritsListInfo {
	public int userOrder; // 功德榜用户排名
	public String meritFlag; // 用户是否拥有功德通
	public String norribexID; // 华厄ID
	public String nickName; // 昵称
	public String headImg; // 头像
	public String lampMeritFlag;// 点亮燃灯功德碑
	public String goodWorkMeritFlag;// 点亮行善功德碑
	public String levelAndDesignation; // 功德等级

	public MeritsListInfo() {
	}

	/**
	 * Parameter order differs from field order: norribexID, nickName and headImg come before
	 * meritFlag. All three flags are strings, not booleans.
	 */
	public MeritsListInfo(int pUserOrder, String pNorribexID, String pNickName,
			String pHeadImg, String pMeritFlag, String pLampMeritFlag,
			String pGoodWorkMeritFlag, String pLevelAndDesignation) {
		super();
		userOrder = pUserOrder;
		norribexID = pNorribexID;
		nickName = pNickName;
		headImg = pHeadImg;
		meritFlag = pMeritFlag;
		lampMeritFlag = pLampMeritFlag;
		goodWorkMeritFlag = pGoodWorkMeritFlag;
		levelAndDesignation = pLevelAndDesignation;
	}

}
