/*
 * Pairs an image address with its pixel size. The url can only be set through the constructor,
 * while width and height are filled in later with setters.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * 文章图片：图片地址和宽高（宽高在图片加载后才知道，之前为0）。
 */
public class ArticleImage implements Serializable {
	/** 图片地址 */
	private String url;
	/** 宽 */
	private int width;
	/** 高 */
	private int height;

	/**
	 * Width and height stay 0 here until the setters are called.
	 */
	public ArticleImage(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
