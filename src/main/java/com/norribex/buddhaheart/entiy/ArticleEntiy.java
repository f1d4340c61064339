/*
 * Carries the user ID, article ID, numeric article type and input text for deleting a post, with
 * plain accessors and a toString that prints all four fields.
 */
package com.norribex.buddhaheart.entiy;

/*
 * 删帖实体
 */
public class ArticleEntiy extends BaseEntity{
	
	private String norribexID;
	private String articleID;
	/**
	 * Held as an int here, while AddUserArticle keeps its article type as a String.
	 */
	private int articleType;
	private String inputContent;
	
	
	public String getNorribexID() {
		return norribexID;
	}
	public void setNorribexID(String norribexID) {
		this.norribexID = norribexID;
	}
	public String getArticleID() {
		return articleID;
	}
	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}
	public int getArticleType() {
		return articleType;
	}
	public void setArticleType(int articleType) {
		this.articleType = articleType;
	}
	public String getInputContent() {
		return inputContent;
	}
	public void setInputContent(String inputContent) {
		this.inputContent = inputContent;
	}
	
	@Override
	public String toString() {
		return "ArticleEntiy [norribexID=" + norribexID + ", articleID="
				+ articleID + ", articleType=" + articleType
				+ ", inputContent=" + inputContent + "]";
	}
	
}
