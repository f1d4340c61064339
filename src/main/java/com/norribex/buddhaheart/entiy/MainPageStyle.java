/*
 * Home page style entry pairing a style id, an in-use flag and an image id; STYLE_1 and STYLE_2
 * name two style ids.
 */
package com.norribex.buddhaheart.entiy;

/**
 * 主页风格
 */
public class MainPageStyle {
	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	public int styleID;
	public boolean isUse;
	public int imageID;

	public MainPageStyle(int pStyleID, boolean pIsUse, int pImageID) {
		super();
		styleID = pStyleID;
		isUse = pIsUse;
		imageID = pImageID;
	}

	public MainPageStyle() {
		super();
	}

}
