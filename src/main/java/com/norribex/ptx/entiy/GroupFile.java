/*
 * Describes one file in a group: its IDs, name, size, origin type, counts, uploader and local
 * path. The fields are public and are set directly or through the ten-argument constructor.
 */
package com.norribex.ptx.entiy;

import java.io.Serializable;

/**
 * 修行组和修行群文件信息类
 */
public class GroupFile implements Serializable {
    //1：本地上传；2：分享连接
    public static final int LOCAL_UPLOAD = 1;
    public static final int LINKS = 2;

    /**
     * Any int is stored; LOCAL_UPLOAD and LINKS are the two codes this class declares.
     */
    public int fileType;
    public String docID;//数据ID
    public String groupID;//修行组ID和修行群ID
    public String fileName;//文件名称
    /**
     * Kept as a String, so any unit or formatting comes from whoever sets it.
     */
    public String fileSize;//文件大小
    public int fileLoadState;//文件下载或上传的进度
    public int fileVistorCount;//点击量
    public String imageUrl;
    public int progress;// 文件上传的进度
    public String fileUrl;//连接
    public String uploaderNorribexID;
    public String uploaderNickName;
    public String createDate;
    public String docPath;//文件下载到本地后的路径
    public String fileFormat;//文件格式
    public int formatImageId;

    public GroupFile() {
    }

    /**
     * groupID comes before docID here, the reverse of the field order. The progress fields,
     * imageUrl, docPath, fileFormat and formatImageId keep their defaults until assigned.
     */
    public GroupFile(String groupID, String docID, String fileName,
                     String fileSize,int fileType, int fileVistorCount,String fileUrl, String uploaderNorribexID,
                     String uploaderNickName, String createDate) {
        this.groupID = groupID;
        this.docID = docID;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.fileVistorCount = fileVistorCount;
        this.fileUrl = fileUrl;
        this.uploaderNorribexID = uploaderNorribexID;
        this.uploaderNickName = uploaderNickName;
        this.createDate = createDate;
    }
}
