/*
 * Carries one community group event as a Serializable bean: a member's ID, nickname and avatar,
 * the group's ID and name, an int event code, remarks, the operator's ID and nickname, a role and
 * a welcome flag. The eleven-argument constructor fills everything except headImg and level, which
 * stay null and 0 until their setters run. The nested MessageType class declares int codes 1 to 15
 * for events such as join requests, role changes, level changes and dissolving a group.
 */
package com.norribex.ptx.entiy;

import java.io.Serializable;

public class CommunityMessage implements Serializable {

    private String norribexID;
    private String nickName;
    /**
     * Not a constructor parameter, so it stays null until setHeadImg runs.
     */
    private String headImg;

    private String groupMsgID;
    /**
     * Stored as given; nothing in this class checks it against the MessageType codes.
     */
    private int dataType;
    private String remarks;
    private String optorNorribexID;
    private String optorNickName;
    private String groupID;
    private String groupName;
    /**
     * Exposed as isWelcome() and setWelcome(), the bean naming for a boolean that drops the is
     * prefix from the setter.
     */
    private boolean isWelcome;
    private int roleType;
    /**
     * Also absent from the constructor, so it stays 0 unless setLevel is called.
     */
    private int level;

    /**
     * Leaves every field at its default: null for the strings, 0 for the ints and false for
     * isWelcome.
     */
    public CommunityMessage() {
    }

    /**
     * The parameter order differs from the field order: groupID and groupName come before
     * dataType, and roleType before isWelcome. Positional callers must follow this order, because
     * several neighbouring parameters share a type and a swap still compiles.
     */
    public CommunityMessage(String norribexID, String nickName, String groupMsgID,
                            String groupID, String groupName, int dataType,
                            String remarks, String optorNorribexID, String optorNickName, int roleType, boolean isWelcome) {
        this.norribexID = norribexID;
        this.nickName = nickName;
        this.groupMsgID = groupMsgID;
        this.groupID = groupID;
        this.groupName = groupName;
        this.dataType = dataType;
        this.remarks = remarks;
        this.optorNorribexID = optorNorribexID;
        this.optorNickName = optorNickName;
        this.roleType = roleType;
        this.isWelcome = isWelcome;
    }

    public String getNorribexID() {
        return norribexID;
    }

    public void setNorribexID(String norribexID) {
        this.norribexID = norribexID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getGroupMsgID() {
        return groupMsgID;
    }

    public void setGroupMsgID(String groupMsgID) {
        this.groupMsgID = groupMsgID;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getOptorNorribexID() {
        return optorNorribexID;
    }

    public void setOptorNorribexID(String optorNorribexID) {
        this.optorNorribexID = optorNorribexID;
    }

    public String getOptorNickName() {
        return optorNickName;
    }

    public void setOptorNickName(String optorNickName) {
        this.optorNickName = optorNickName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public boolean isWelcome() {
        return isWelcome;
    }

    public void setWelcome(boolean welcome) {
        isWelcome = welcome;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Plain int constants rather than an enum, so they compare directly with an int such as
     * dataType; the values run from 1 to 15 with no gaps.
     */
    public static class MessageType {
        public static final int APPLY_JOIN = 1;
        public static final int AGREE_TO_GROUP = 2;
        public static final int REFUSE_TO_GROUP = 3;
        public static final int EXIT_GROUP = 4;
        public static final int REMOVE_GROUPMEMBER = 5;

        /**
         * Codes 6 to 9 come in set and remove pairs, first for the manager role and then for the
         * adviser role.
         */
        public static final int SET_MANAGER = 6;
        public static final int REMOVE_MANAGER = 7;
        public static final int SET_ADVISER = 8;
        public static final int REMOVE_ADVISER = 9;
        /**
         * Codes 10 and 11 both concern group level-ups; 11 is the hint form.
         */
        public static final int GROUP_LEVEL_UP = 10;
        public static final int GROUP_LEVEL_UP_HINT = 11;

        public static final int GROUP_IGNORE_APPLY = 12;//忽略申请入群
        public static final int GROUP_GIVE_TO = 13;//主要成员赠送
        public static final int GROUP_DISSOLVE = 14;//解散群

        /**
         * The highest code in use, so the next free value is 16.
         */
        public static final int AUTO_REMOVE_MEMBER = 15;//自动移除群成员
    }
}
