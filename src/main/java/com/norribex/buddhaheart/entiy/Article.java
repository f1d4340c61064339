/*
 * Holds one post as it comes from the server, plus display flags such as expanded content and all
 * comments shown, which screens change on the same object. Being Serializable, it can be put into
 * an Intent. Serializing it also serializes the comment and image lists, so their element types
 * must be serializable as well. Four fields are public and read directly; the rest go through
 * getters and setters. getCommentCount derives its value from commList, while commentQty is only
 * stored as it was set.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 善言（文章），大厅、个人主页和精舍列表的一条，带评论和图片，可放进 Intent 传递。
 */
public class Article implements Serializable {
	/** 总积分 */
	public int integralTotal;
	/** 是否大厅置顶 */
	public boolean isHallTop;
	/** 灯盏数量 */
	public int lampQty;
	/** 主题活动ID */
	public String themeActID;
	/** 文章ID */
	private String userArticleID;
	/** 作者华恩ID */
	private String creator;
	/** 作者昵称 */
	private String nickName;
	/** 作者等级 */
	private int level;
	/** 作者称谓 */
	private String designation;
	/** 作者头像 */
	private String headImg;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 发表时间 */
	private String createDate;
	/** 点赞数 */
	private int praiseQty;
	/** 评论数 */
	private int commentQty;
	/** 分享数 */
	private int shareQty;
	/** 当前用户是否已点赞 */
	private boolean ifPraise;
	/** 点赞的用户 */
	private String praiseUsers;
	/** 评论列表 */
	private ArrayList<CommentReply> commList;
	/** 文章图片，没有图片时为null */
	private ArrayList<ArticleImage> articleImageAll;
	/** 所属精舍ID */
	private String groupID;
	/** 所属精舍名称 */
	private String groupName;
	/** 是否显示来自哪个精舍 */
	private boolean showGroupName;
	/** 是否公告 */
	private boolean announce;
	/** 是否精华 */
	private boolean essence;
	/** 是否置顶 */
	private boolean top;
	/** 是否已收藏 */
	private boolean collect;
	/** 是否已举报 */
	private boolean malicious;
	/** 作者是否在黑名单中 */
	private boolean blackList;
	/** 是否当前用户发表 */
	private boolean mine;
	/** 内容是否展开 */
	private boolean expand;
	/** 是否显示全部评论 */
	private boolean moreComment;
	/** 功德标识 */
	private boolean meritFlag;
	/** 供灯功德标识 */
	private boolean lampMeritFlag;
	/** 善行功德标识 */
	private boolean goodWorkMeritFlag;
	/** 功德成员数 */
	private int meritMemberCount;

	/**
	 * Every field starts at its default (null, 0 or false) until the setters fill it.
	 */
	public Article() {
	}

	/**
	 * Fills only the author, content, date and the praise and comment counters. Title, lists,
	 * group data and all flags keep their defaults, so articleImageAll and commList are null until
	 * they are set.
	 */
	public Article(String userArticleID, String creator, String nickName, int level, String designation,
			String headImg, String content, String createDate, int praiseQty, int commentQty, boolean ifPraise) {
		this.userArticleID = userArticleID;
		this.creator = creator;
		this.nickName = nickName;
		this.level = level;
		this.designation = designation;
		this.headImg = headImg;
		this.content = content;
		this.createDate = createDate;
		this.praiseQty = praiseQty;
		this.commentQty = commentQty;
		this.ifPraise = ifPraise;
	}

	/**
	 * 评论总数：评论列表中评论（articleType 为1）的条数，不算回复；没有评论时为0。
	 */
	public int getCommentCount() {
		// Counts the entries in commList whose articleType is 1 and skips replies; a null list
		// gives 0. Example: types 1, 0, 1, 0 give 2. The result can differ from commentQty, which
		// holds whatever was last stored.
		int count = 0;
		if (commList != null) {
			for (int i = 0; i < commList.size(); i++) {
				if (commList.get(i).getArticleType() == 1) {
					count++;
				}
			}
		}
		return count;
	}

	public String getUserArticleID() {
		return userArticleID;
	}

	public void setUserArticleID(String userArticleID) {
		this.userArticleID = userArticleID;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getPraiseQty() {
		return praiseQty;
	}

	public void setPraiseQty(int praiseQty) {
		this.praiseQty = praiseQty;
	}

	public int getCommentQty() {
		return commentQty;
	}

	public void setCommentQty(int commentQty) {
		this.commentQty = commentQty;
	}

	public int getShareQty() {
		return shareQty;
	}

	public void setShareQty(int shareQty) {
		this.shareQty = shareQty;
	}

	/**
	 * Whether the current user has praised this post. Changing it does not touch praiseQty, which
	 * has to be updated separately.
	 */
	public boolean isIfPraise() {
		return ifPraise;
	}

	public void setIfPraise(boolean ifPraise) {
		this.ifPraise = ifPraise;
	}

	public String getPraiseUsers() {
		return praiseUsers;
	}

	public void setPraiseUsers(String praiseUsers) {
		this.praiseUsers = praiseUsers;
	}

	public ArrayList<CommentReply> getCommList() {
		return commList;
	}

	/**
	 * Stores the list as given, without copying, so the caller and this object share it.
	 * getCommentCount reads it again on every call.
	 */
	public void setCommList(ArrayList<CommentReply> commList) {
		this.commList = commList;
	}

	/**
	 * Callers that show images must handle a null result before iterating.
	 */
	public ArrayList<ArticleImage> getArticleImageAll() {
		return articleImageAll;
	}

	public void setArticleImageAll(ArrayList<ArticleImage> articleImageAll) {
		this.articleImageAll = articleImageAll;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public boolean isShowGroupName() {
		return showGroupName;
	}

	public void setShowGroupName(boolean showGroupName) {
		this.showGroupName = showGroupName;
	}

	public boolean isAnnounce() {
		return announce;
	}

	public void setAnnounce(boolean announce) {
		this.announce = announce;
	}

	public boolean isEssence() {
		return essence;
	}

	public void setEssence(boolean essence) {
		this.essence = essence;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public boolean isMalicious() {
		return malicious;
	}

	public void setMalicious(boolean malicious) {
		this.malicious = malicious;
	}

	public boolean isBlackList() {
		return blackList;
	}

	public void setBlackList(boolean blackList) {
		this.blackList = blackList;
	}

	public boolean isMine() {
		return mine;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}

	/**
	 * Display state is kept on the entity itself, so it goes wherever the same instance is reused
	 * or serialized.
	 */
	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	/**
	 * Like expand, this is display state and not server data; it is false until set.
	 */
	public boolean isMoreComment() {
		return moreComment;
	}

	public void setMoreComment(boolean moreComment) {
		this.moreComment = moreComment;
	}

	public void setMeritFlag(boolean meritFlag) {
		this.meritFlag = meritFlag;
	}

	public void setLampMeritFlag(boolean lampMeritFlag) {
		this.lampMeritFlag = lampMeritFlag;
	}

	public void setGoodWorkMeritFlag(boolean goodWorkMeritFlag) {
		this.goodWorkMeritFlag = goodWorkMeritFlag;
	}

	public int getMeritMemberCount() {
		return meritMemberCount;
	}

	public void setMeritMemberCount(int meritMemberCount) {
		this.meritMemberCount = meritMemberCount;
	}
}
