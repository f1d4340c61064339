package com.norribex.buddhaheart.entiy;

/**
 * The full constructor does not set norribexID, so it has to be assigned separately.
 */
public class CommentAppEntiy extends BaseEntity {
	public String norribexID;

	public String versionName;
	public boolean isCommented;

	// 第一次登陆时间
	public long firstLoginTime;

	// 最后一次提醒时间
	public long lastHintTime;

	public CommentAppEntiy(String versionName, boolean isCommented,
			long firstLoginTime, long lastHintTime) {
		super();
		this.versionName = versionName;
		this.isCommented = isCommented;
		this.firstLoginTime = firstLoginTime;
		this.lastHintTime = lastHintTime;
	}

	public CommentAppEntiy() {
	}
}
