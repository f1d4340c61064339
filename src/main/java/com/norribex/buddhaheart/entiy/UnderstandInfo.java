/*
 * Plain holder of a name, two int image values and a selection flag, filled through the
 * four-argument constructor or the public fields.
 */
package com.norribex.buddhaheart.entiy;

public class UnderstandInfo {
	public UnderstandInfo(String nclikName, int imageIv, int imageBg,
			boolean isSelete) {
		super();
		this.nclikName = nclikName;
		this.imageIv = imageIv;
		this.imageBg = imageBg;
		this.isSelete = isSelete;
	}

	public UnderstandInfo() {
	}

	public String nclikName;
	public int imageIv;
	public int imageBg;
	public boolean isSelete;

}
