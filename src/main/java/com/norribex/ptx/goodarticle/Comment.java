/*
 * Serializable comment row with the commenter's display data and text. The constructor passes
 * publishDate through TimeFormat.getPublishDate, so the field holds display text rather than the
 * raw value, and commentID is left unset.
 */
package com.norribex.ptx.goodarticle;

import com.norribex.ptx.utils.TimeFormat;

import java.io.Serializable;

public class Comment implements Serializable{
	
	public String commentID;//评论ID
	
	public String headImage;
	public String norribexID;
	public String nickName;
	public int level;
	public String publishDate;
	public String content;

	public Comment(String headImage, String norribexID, String nickName,
			int level, String publishDate, String content) {
		super();
		this.headImage = headImage;
		this.norribexID = norribexID;
		this.nickName = nickName;
		this.level = level;
		this.publishDate = TimeFormat.getPublishDate(publishDate);
		this.content = content;
	}

	
}
