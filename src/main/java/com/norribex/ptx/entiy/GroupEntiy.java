/*
 * Holds a group's ID, name and avatar URL as a BaseEntity with no setters; the no-argument
 * constructor leaves all three null.
 */
package com.norribex.ptx.entiy;

import com.norribex.buddhaheart.entiy.BaseEntity;

/**
 * 群（精舍）的本地缓存行（xUtils 表），供融云显示群名称和群头像。
 */
public class GroupEntiy extends BaseEntity {

    private String groupID; //群ID
    private String groupName; //群名称
    private String groupImgUrl; //群头像

    /** xUtils 从数据库读出一行时用 */
    public GroupEntiy() {
    }

    /**
     * Sets all three fields; in code this is the only way to fill them.
     */
    public GroupEntiy(String groupID, String groupName, String groupImgUrl) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.groupImgUrl = groupImgUrl;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupImgUrl() {
        return groupImgUrl;
    }
}
