/*
 * Serializable cover image entry with public ID, URL and name, and a private chosen flag reached
 * through isChoosed and setChoosed.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class CoverImage implements Serializable{

	public String coverImageId;
	public String coverImageUrl;
	public String coverImageName;
	/**
	 * Private unlike the other three fields; false by default.
	 */
	private boolean isChoosed;

	public CoverImage(String coverImageId, String coverImageUrl,
			String coverImageName,boolean isChoosed) {
		this.coverImageId = coverImageId;
		this.coverImageUrl = coverImageUrl;
		this.coverImageName = coverImageName;
		this.isChoosed = isChoosed;
	}

	public CoverImage() {

	}

	public boolean isChoosed() {
		return isChoosed;
	}

	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}

}
