/*
 * Holds one member for group lists and searches: ID, nickname, avatar, level, role, relation
 * flags, merit badges and profile text. There are five constructors, including the empty one, and
 * each fills a different subset. The two long constructors match except in the sixth parameter:
 * the management one takes an int userLevel and the search one a levelAndDesignation string. Each
 * therefore leaves the other's field at its default. Some fields are public and assigned directly;
 * the rest go through getters and setters.
 */
package com.norribex.ptx.entiy;

import java.io.Serializable;

public class MemberInfo implements Serializable {

    /**
     * No constructor sets this public field or the other public fields here, and no constructor
     * sets lastDate either; all of them keep their defaults until assigned.
     */
    public int integralTotal;//功德总分
    public String userLevelDesc;//用户等级描述
    public int lightNum;//拥有法轮数
    public String ctrlCode;//控制码
    private String lastDate; //最后上线时间
    public int lastArticleID;//最后一篇文章ID
    public String content;

    private String norribexID;
    private String nickName;
    private String headImg;
    /**
     * Set only by the five-argument constructor or the setter, and stored unparsed.
     */
    private String sexAgeAddress;//性别、年龄、地区（拼接字符串，*:*#*:*#*:*）

    /**
     * Both relation values are Strings, not booleans. The two long constructors set them together
     * and store them exactly as passed.
     */
    private String isRelation;
    private String isRelationed;

    /**
     * Set by the five-argument and management constructors; the search constructor leaves it 0.
     */
    private int userLevel;//用户等级的角标
    private int roleType;//角色类别
    /**
     * Set only by the search constructor or the setter, so it stays null for the other
     * constructors.
     */
    private String levelAndDesignation;//等级及称号

    private boolean isConsultant;//是否为顾问

    /**
     * The three merit flags are set together by both long constructors and otherwise default to
     * false.
     */
    private boolean meritFlag;//优良会员
    private boolean lampMeritFlag;//明灯会员
    private boolean goodWorkMeritFlag;//好工会员
    /**
     * Public with no getter or setter, unlike the other boolean flags in this class.
     */
    public boolean isMalicious;//是否为恶意用户

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public String getLevelAndDesignation() {
        return levelAndDesignation;
    }

    public void setLevelAndDesignation(String levelAndDesignation) {
        this.levelAndDesignation = levelAndDesignation;
    }

    public MemberInfo() {
    }

    public MemberInfo(String norribexID, String nickName, String headImg) {
        // Sets only the identity fields; roleType is 0, isConsultant false, and every other field
        // keeps its default.
        this.norribexID = norribexID;
        this.nickName = nickName;
        this.headImg = headImg;
    }

    public MemberInfo(String norribexID, String nickName, String headImg, int userLevel, String sexAgeAddress) {
        // Adds userLevel and sexAgeAddress to the identity fields, but still leaves roleType 0 and
        // isConsultant false.
        this.norribexID = norribexID;
        this.nickName = nickName;
        this.headImg = headImg;
        this.userLevel = userLevel;
        this.sexAgeAddress = sexAgeAddress;
    }

    //组群管理
    public MemberInfo(String norribexID, String nickName, String headImg, int roleType, boolean isConsultant, int userLevel, String isRelation, String isRelationed, boolean meritFlag, boolean lampMeritFlag, boolean goodWorkMeritFlag) {
        // Management variant: it takes userLevel as an int and leaves levelAndDesignation null.
        this.norribexID = norribexID;
        this.nickName = nickName;
        this.headImg = headImg;
        this.roleType = roleType;
        this.isConsultant = isConsultant;
        this.userLevel = userLevel;
        this.isRelation = isRelation;
        this.isRelationed = isRelationed;
        this.meritFlag = meritFlag;
        this.lampMeritFlag = lampMeritFlag;
        this.goodWorkMeritFlag = goodWorkMeritFlag;
    }

    //组群成员搜索
    public MemberInfo(String norribexID, String nickName, String headImg, int roleType, boolean isConsultant, String levelAndDesignation, String isRelation, String isRelationed, boolean meritFlag, boolean lampMeritFlag, boolean goodWorkMeritFlag) {
        // Search variant: the sixth parameter is a String levelAndDesignation instead of an int
        // userLevel, and Java picks between the two overloads by that type. userLevel stays 0
        // here.
        this.norribexID = norribexID;
        this.nickName = nickName;
        this.headImg = headImg;
        this.roleType = roleType;
        this.isConsultant = isConsultant;
        this.levelAndDesignation = levelAndDesignation;
        this.isRelation = isRelation;
        this.isRelationed = isRelationed;
        this.meritFlag = meritFlag;
        this.lampMeritFlag = lampMeritFlag;
        this.goodWorkMeritFlag = goodWorkMeritFlag;
    }

    public boolean isMeritFlag() {
        return meritFlag;
    }

    public void setMeritFlag(boolean meritFlag) {
        this.meritFlag = meritFlag;
    }

    public boolean isLampMeritFlag() {
        return lampMeritFlag;
    }

    public void setLampMeritFlag(boolean lampMeritFlag) {
        this.lampMeritFlag = lampMeritFlag;
    }

    public boolean isGoodWorkMeritFlag() {
        return goodWorkMeritFlag;
    }

    public void setGoodWorkMeritFlag(boolean goodWorkMeritFlag) {
        this.goodWorkMeritFlag = goodWorkMeritFlag;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getIsRelation() {
        return isRelation;
    }

    public void setIsRelation(String isRelation) {
        this.isRelation = isRelation;
    }

    public String getIsRelationed() {
        return isRelationed;
    }

    public void setIsRelationed(String isRelationed) {
        this.isRelationed = isRelationed;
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

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public boolean isConsultant() {
        return isConsultant;
    }

    public void setConsultant(boolean consultant) {
        isConsultant = consultant;
    }

    public String getSexAgeAddress() {
        return sexAgeAddress;
    }

    public void setSexAgeAddress(String sexAgeAddress) {
        this.sexAgeAddress = sexAgeAddress;
    }
}
