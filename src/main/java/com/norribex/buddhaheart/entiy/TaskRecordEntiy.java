/*
 * Carries the same completed-task fields as a subclass of BaseEntity, so each instance also has
 * the inherited id that toString reads through getId(). The eight-argument constructor leaves
 * smallType null.
 */
package com.norribex.buddhaheart.entiy;

public class TaskRecordEntiy extends BaseEntity {

	public String norribexID;

	public String userTaskID;

	public String taskCode;

	public int sceneType;

	public String buddhistTempleID;

	public String bookID;

	public String smallType;

	public long beginPostion;

	public long endPostion;

	public TaskRecordEntiy() {
	}

	public TaskRecordEntiy(String norribexID, String userTaskID,
			String taskCode, int sceneType, String buddhistTempleID,
			String bookID, long beginPostion, long endPostion) {
		super();
		this.norribexID = norribexID;
		this.userTaskID = userTaskID;
		this.taskCode = taskCode;
		this.sceneType = sceneType;
		this.buddhistTempleID = buddhistTempleID;
		this.bookID = bookID;
		this.beginPostion = beginPostion;
		this.endPostion = endPostion;
	}

	/**
	 * Builds the text with the inherited id first and then every field, smallType included. A
	 * field that is null shows as the text null, because string concatenation turns a null
	 * reference into that word.
	 */
	@Override
	public String toString() {
		return "id=" + getId() + ",TaskRecordEntiy [norribexID=" + norribexID
				+ ", userTaskID=" + userTaskID + ", taskCode=" + taskCode
				+ ", sceneType=" + sceneType + ", buddhistTempleID="
				+ buddhistTempleID + ", bookID=" + bookID + ", smallType="
				+ smallType + ", beginPostion=" + beginPostion
				+ ", endPostion=" + endPostion + "]";
	}

}
