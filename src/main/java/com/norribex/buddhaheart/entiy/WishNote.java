/*
 * Describes one wish and its offering as private Serializable fields, read and written through
 * getters and setters. The eight-argument constructor fills everything except votiveType and
 * buddhistTempleID, which stay 0 and null until setVotiveType and setBuddhistTempleID are called.
 * The target of the wish appears twice, as the String wishVotiveType and as the int votiveType,
 * and neither one is derived from the other.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class WishNote implements Serializable {

	// 祈愿记忆
	private String wishNoteId;// 祈愿id
	private String wishContent;// 祈愿内容
	private String wishVotiveType;// 祈愿对象
	private String wishTime;// 祈愿几时
	private String wishFor;
	private int votiveType;
	private String wishVotiveTime;// 供奉的时间
	private boolean isVotiveSucceed;// 是否供奉成功
	private int sceneType;
	private String buddhistTempleID;

	public WishNote() {
	}

	/**
	 * sceneType comes first in the argument list, although it is declared near the end of the
	 * fields.
	 */
	public WishNote(int sceneType, String wishNoteId, String wishContent,
			String wishVotiveType, String wishTime, String wishFor,
			String wishVotiveTime, boolean isVotiveSucceed) {
		super();
		this.sceneType = sceneType;
		this.wishNoteId = wishNoteId;
		this.wishContent = wishContent;
		this.wishVotiveType = wishVotiveType;
		this.wishTime = wishTime;
		this.wishFor = wishFor;
		this.wishVotiveTime = wishVotiveTime;
		this.isVotiveSucceed = isVotiveSucceed;
	}

	public String getWishFor() {
		return wishFor;
	}

	public void setWishFor(String wishFor) {
		this.wishFor = wishFor;
	}

	public String getWishNoteId() {
		return wishNoteId;
	}

	public void setWishNoteId(String wishNoteId) {
		this.wishNoteId = wishNoteId;
	}

	public String getWishContent() {
		return wishContent;
	}

	public void setWishContent(String wishContent) {
		this.wishContent = wishContent;
	}

	public String getWishVotiveType() {
		return wishVotiveType;
	}

	public void setWishVotiveType(String wishVotiveType) {
		this.wishVotiveType = wishVotiveType;
	}

	public String getWishTime() {
		return wishTime;
	}

	public void setWishTime(String wishTime) {
		this.wishTime = wishTime;
	}

	public String getWishVotiveTime() {
		return wishVotiveTime;
	}

	public void setWishVotiveTime(String wishVotiveTime) {
		this.wishVotiveTime = wishVotiveTime;
	}

	/**
	 * The boolean accessors follow the bean pattern: isVotiveSucceed() reads the field
	 * isVotiveSucceed and setVotiveSucceed() writes it, so the bean property name is
	 * votiveSucceed.
	 */
	public boolean isVotiveSucceed() {
		return isVotiveSucceed;
	}

	public void setVotiveSucceed(boolean isVotiveSucceed) {
		this.isVotiveSucceed = isVotiveSucceed;
	}

	public int getSceneType() {
		return sceneType;
	}

	public void setSceneType(int sceneType) {
		this.sceneType = sceneType;
	}

	public String getBuddhistTempleID() {
		return buddhistTempleID;
	}

	public void setBuddhistTempleID(String buddhistTempleID) {
		this.buddhistTempleID = buddhistTempleID;
	}

	public int getVotiveType() {
		return votiveType;
	}

	public void setVotiveType(int votiveType) {
		this.votiveType = votiveType;
	}

}
