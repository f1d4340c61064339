package com.norribex.buddhaheart.entiy;

public class HelpPowarInfo {
	/**
	 * 佛汇功德助力榜图片路径
	 */
	public String imageIv;
	/**
	 * 昵称
	 */
	public String nickName;
	/**
	 * 世俗功德数量
	 */
	public int totalQty;
	/**
	 * 世俗功德排名
	 */
	public int ranking;
	/**
	 * 世俗功德主题名称
	 */
	public String themeName;
	/**
	 * 世俗功德助力人数
	 */
	public int number;
	/**
	 * 世俗功德活动ID
	 */
	public int themeActID;
	/**
	 * 用户ID
	 */
	public int norribexID;

	/**
	 * Ranking form. norribexID is an int here, while the other entities hold it as a String.
	 */
	public HelpPowarInfo(String imageIv, String nickName, int totalQty,
			int ranking, int norribexID) {
		super();
		this.imageIv = imageIv;
		this.nickName = nickName;
		this.totalQty = totalQty;
		this.ranking = ranking;
		this.norribexID = norribexID;
	}

	public HelpPowarInfo(String themeName, int number, int totalQty, int ranking) {
		// Theme form. imageIv, nickName and norribexID stay unset.
		super();
		this.themeName = themeName;
		this.number = number;
		this.totalQty = totalQty;
		this.ranking = ranking;
	}

	public HelpPowarInfo() {
		super();
	}
}
