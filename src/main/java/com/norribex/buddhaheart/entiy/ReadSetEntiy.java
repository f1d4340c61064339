/*
 * Reading settings entity extending BaseEntity, holding display mode, brightness, a follow-system
 * flag, a font choice position and a uniqueTag, each private with a getter and setter.
 */
package com.norribex.buddhaheart.entiy;

public class ReadSetEntiy extends BaseEntity {

	private int mode ;
	private int lightNess;
	private boolean isFollowSystem;
	private int fontPosition; //字体的选择位置
	private String uniqueTag;
	
	public ReadSetEntiy() {
		super();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int pMode) {
		mode = pMode;
	}

	public int getLightNess() {
		return lightNess;
	}

	public void setLightNess(int pLightNess) {
		lightNess = pLightNess;
	}

	public boolean isFollowSystem() {
		return isFollowSystem;
	}

	public void setFollowSystem(boolean pIsFollowSystem) {
		isFollowSystem = pIsFollowSystem;
	}

	public int getFontPosition() {
		return fontPosition;
	}

	public void setFontPosition(int pFontPosition) {
		fontPosition = pFontPosition;
	}

	public String getUniqueTag() {
		return uniqueTag;
	}

	public void setUniqueTag(String pUniqueTag) {
		uniqueTag = pUniqueTag;
	}

	/**
	 * Puts uniqueTag first, ahead of field order, and prints every field of this class; it does
	 * not call super.toString, so BaseEntity's fields are left out.
	 */
	@Override
	public String toString() {
		return "ReadSetEntiy [uniqueTag=" + uniqueTag + ", mode=" + mode + ", lightNess=" + lightNess
				+ ", isFollowSystem=" + isFollowSystem + ", fontPosition=" + fontPosition + "]";
	}
	
}
