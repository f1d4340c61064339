/*
 * Carries one notification about another user's reply, comment or praise on the current user's
 * post, together with a snapshot of the original post. The constructor fixes most fields and they
 * are read-only afterwards; only the group fields have setters. Unlike the other entities here, it
 * does not implement Serializable.
 */
package com.norribex.buddhaheart.entiy;

/**
 * 与我相关：别人对我的善言的回复、评论或点赞的一条消息。
 */
public class WithMe {
	/** 类型：0回复，1评论，2点赞 */
	private int articleType;
	/** 时间 */
	private String createDate;
	/** 发出者华恩ID */
	private String creator;
	/** 发出者昵称 */
	private String nickName;
	/** 发出者头像 */
	private String headImg;
	/** 回复或评论的内容 */
	private String content;
	/** 原帖作者华恩ID */
	private String primeCreator;
	/** 原帖作者昵称 */
	private String primeNickName;
	/** 原帖内容 */
	private String primeContent;
	/** 原帖ID */
	private String primeArticleID;
	/** 原帖所在精舍ID，0为大厅 */
	private int groupID;
	/** 原帖所在精舍名称 */
	private String groupName;

	/**
	 * groupID is not a parameter, so it stays 0 (the hall) and groupName stays null until
	 * setGroupID and setGroupName are called.
	 */
	public WithMe(int articleType, String createDate, String creator, String nickName, String headImg,
			String content, String primeCreator, String primeNickName, String primeContent, String primeArticleID) {
		this.articleType = articleType;
		this.createDate = createDate;
		this.creator = creator;
		this.nickName = nickName;
		this.headImg = headImg;
		this.content = content;
		this.primeCreator = primeCreator;
		this.primeNickName = primeNickName;
		this.primeContent = primeContent;
		this.primeArticleID = primeArticleID;
	}

	/**
	 * Returns the code exactly as it was passed to the constructor; nothing restricts it to 0, 1
	 * or 2.
	 */
	public int getArticleType() {
		return articleType;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getNickName() {
		return nickName;
	}

	public String getContent() {
		return content;
	}

	public String getPrimeNickName() {
		return primeNickName;
	}

	public String getPrimeContent() {
		return primeContent;
	}

	public String getPrimeArticleID() {
		return primeArticleID;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
