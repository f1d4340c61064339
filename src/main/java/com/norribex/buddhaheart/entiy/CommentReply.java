/*
 * Serializable model of one comment or reply. The first eight fields come from JSON nodes, and
 * headImage, replyAll, commentPosition and replyCount are filled by the app afterwards. The
 * nine-argument constructor sets the JSON fields and createDate, leaving the app-filled fields at
 * null or 0. A top-level comment can hold its replies as a nested list of the same type.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 留言\回复实体类
 */
public class CommentReply implements Serializable {

	public CommentReply() {
		
	}
	public CommentReply(String userArticleID, int articleType, String creator,
			String creatorNickName, String content, String parentID,
			String commentedNorribexID, String nickname, String createDate) {
		// Calls Object's constructor, since this class extends nothing.
		super();
		this.userArticleID = userArticleID;
		this.articleType = articleType;
		this.creator = creator;
		this.creatorNickName = creatorNickName;
		this.content = content;
		this.parentID = parentID;
		this.commentedNorribexID = commentedNorribexID;
		this.nickname = nickname;
		this.createDate = createDate;
	}

	/**
	 * Field names follow the JSON node names in the trailing comments, so renaming them can break
	 * code that maps those nodes.
	 */
	private String userArticleID;// "userArticleID"
	private int articleType;// "articleType"
	private String creator;// "creator"
	private String creatorNickName;// "creatorNickName"
	private String content;// "content"
	private String parentID;// "parentID"
	private String commentedNorribexID;// "commentedNorribexID"
	private String nickname;// "nickname"
	//以下非json节点生成，由于复用level_1_image实体，所以同名字段统一为image
	private String headImage;// "image":
	/**
	 * Holds replies as CommentReply objects themselves; getReplyAll returns this same list rather
	 * than a copy, so changes made through it show up here.
	 */
	private ArrayList<CommentReply> replyAll;//回复总集合
	/**
	 * Starts at 0 for every new object, so a comment that is never placed reads as index 0.
	 */
	private int commentPosition;//留言所在组的索引下标值
	// "创建时间"
	private String createDate;// "createDate"
	public String getUserArticleID() {
		return userArticleID;
	}
	public void setUserArticleID(String userArticleID) {
		this.userArticleID = userArticleID;
	}
	public int getArticleType() {
		return articleType;
	}
	public void setArticleType(int articleType) {
		this.articleType = articleType;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getCreatorNickName() {
		return creatorNickName;
	}
	public void setCreatorNickName(String creatorNickName) {
		this.creatorNickName = creatorNickName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public String getCommentedNorribexID() {
		return commentedNorribexID;
	}
	public void setCommentedNorribexID(String commentedNorribexID) {
		this.commentedNorribexID = commentedNorribexID;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public ArrayList<CommentReply> getReplyAll() {
		return replyAll;
	}
	public void setReplyAll(ArrayList<CommentReply> replyAll) {
		this.replyAll = replyAll;
	}
	public int getCommentPosition() {
		return commentPosition;
	}
	public void setCommentPosition(int commentPosition) {
		this.commentPosition = commentPosition;
	}
	//回复数量
	private int replyCount;

	public int getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
}
