/*
 * Tracks one group file by docID and groupID, together with its local path and an int download
 * state; toString prints all four fields.
 */
package com.norribex.ptx.entiy;

import com.norribex.buddhaheart.entiy.BaseEntity;

/**
 * 文件实体类
 */
public class DocumentEntiy extends BaseEntity {

	public String docID;//文件ID
	public String groupID;//修行组ID
	public String docPath;//文件存放路径
	public int downloadState;//文件下载状态


	public DocumentEntiy() {
	}

	/**
	 * Sets only the two IDs; docPath stays null and downloadState stays 0.
	 */
	public DocumentEntiy(String docID, String groupID) {
		this.docID = docID;
		this.groupID = groupID;
	}

	@Override
	public String toString() {
		return "DocumentEntiy [docID=" + docID + ", docPath=" + docPath
				+ ", downloadState=" + downloadState + ", groupID=" + groupID
				+ "]";
	}

}
