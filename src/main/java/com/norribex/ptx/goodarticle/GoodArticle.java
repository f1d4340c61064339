/*
 * Serializable article record used by the good-article list. Its fields are public and set
 * directly or through the constructors. The constructors pass the title through
 * MyStringUtils.ToDBC and store publishDate as display text from TimeFormat. The counters
 * supportYes, comments, shareQty and readCount are plain ints with no range checks.
 */
package com.norribex.ptx.goodarticle;

import com.norribex.ptx.utils.MyStringUtils;
import com.norribex.ptx.utils.TimeFormat;

import java.io.Serializable;

public class GoodArticle implements Serializable {
	public String articleID;
	public int type;
	public String title;
	public int supportYes;
	public int comments;
	public int shareQty;
	public String outline;
	public String contentUrl;
	public int readCount;
	public String publishDate;


	public boolean isVedio;
	public String articleIcon;// 封面

	public String recommendName;
	public String recommendLogo;
	public String recommendSite;
	public String norribexID;
	public int level;

	public boolean isPraise;

	public GoodArticle() {
		super();
	}

	public GoodArticle(String articleID) {
		super();
		this.articleID = articleID;
	}

	public GoodArticle(String articleID, String title, String articleIcon,
			int readCount, String publishDate) {
		super();
		this.articleID = articleID;
		this.title = MyStringUtils.ToDBC(title);
		this.articleIcon = articleIcon;
		this.readCount = readCount;
		this.publishDate = TimeFormat.getPublishDate(publishDate);
	}

	public GoodArticle(String articleID, String title, String articleIcon,
			boolean isVedio, int readCount, String publishDate) {
		super();
		this.articleID = articleID;
		this.title = MyStringUtils.ToDBC(title);
		this.articleIcon = articleIcon;
		this.isVedio = isVedio;
		this.readCount = readCount;
		this.publishDate = TimeFormat.getPublishDate(publishDate);
	}

	/**
	 * Only the exact string "Y" sets the flag; null, "y", "N" or any other value clear it.
	 */
	public void setVedio(String isVedio) {
		if ("Y".equals(isVedio)) {
			this.isVedio = true;
		} else {
			this.isVedio = false;
		}
	}

	/**
	 * Like the constructors, stores the formatted display text, not the raw date.
	 */
	public void setPublishDate(String publishDate) {
		this.publishDate = TimeFormat.getPublishDate(publishDate);
	}

	/**
	 * Numeric codes for the three recommender kinds, 1 to 3.
	 */
	public static class RecommendType {
		public final static int PERSON = 1;
		public final static int WECHAT_OFFICIAL_ACCOUNTS = 2;
		public final static int WEBSITE = 3;
	}
}
