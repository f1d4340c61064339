package com.norribex.buddhaheart.entiy;

/**
 * Every field is a String, so flags such as 0 and 1 arrive as text and must be compared as
 * strings, not ints.
 */
public class AddUserArticle {
	
	public String articleAtt;//0为图文     1位录音          null为普通广播
	public String articleType;//0广播、1评论
	public String title;//标题
	public String content;//描述
	public String position;//位置信息，字符串格式为：
//	[{"timestamp":0,"altitude":0,"longitude":0,"accuracy":0.1845800015139580,"latitude":0,"type":""}] 
	public String publishGroups;//发布到指定组
	//不存储数据库
	//由于存在三种情况，一种为：未评论前的状况，此时parentID=norribexID=被评论用户ID=组ID（commentedNorribexID）
	public String parentID;//父节点ID
	public String commentedNorribexID;//被评论用户ID
	public String isAnnouncement;//0为公告，1为非公告
	//-------------------
	public String topFlag;//0置顶 1非置顶 如果不传认为是1
	public String isEssence;//0精华文章信息 1普通文章
	public String originalID;//被转载文章id
	
}
