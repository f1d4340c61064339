/*
 * Holds one completed-task record as public fields, with an empty constructor and one that fills
 * every field except smallType. The type is Serializable, so instances can pass through Java
 * serialization.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

/**
 * 完成功课记录
 * 
 */
public class TaskRecord implements Serializable {

	public String norribexID;

	public String userTaskID;

	public String taskCode;

	public int sceneType;

	public String buddhistTempleID;

	public String bookID;

	public String smallType;

	public long beginPostion;

	public long endPostion;

	public TaskRecord() {
	}

	/**
	 * smallType is not a parameter here, so it stays null until it is assigned directly.
	 */
	public TaskRecord(String norribexID, String userTaskID, String taskCode,
			int sceneType, String buddhistTempleID, String bookID,
			long beginPostion, long endPostion) {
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

}
