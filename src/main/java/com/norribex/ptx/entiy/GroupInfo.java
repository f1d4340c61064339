/*
 * Carries a group's profile and the signed-in user's relation to it: identity, intro, labels,
 * images, merit total, level, member counts, visibility, access password, control codes, join
 * questions and role. Four constructors fill different subsets for the preload, create, detail and
 * search cases and leave every other field at its default. Only the detail constructor derives
 * isGroupMember from roleType. After any other constructor the flag stays false until a
 * setGroupMember overload runs. A few public UI fields start with preset values.
 */
package com.norribex.ptx.entiy;

import java.io.Serializable;

public class GroupInfo implements Serializable {

    //----群细节需要的变量
    public boolean isEditGroup = true;//记录当前是新建群还是编辑群组
    /**
     * Public and preset to a five-letter code, so every new instance carries it unless it is
     * replaced.
     */
    public String secCtrlCode = "YYYYY";//新建群用
    private String userCtrlCode;//当前登录人针对该修行组或修行群的控制
    public long usefullSpace;//可用空间,单位是m
    public boolean hintType;//是否提醒该群
    private String groupAtt;//群组属性
    private String uptGroupAttFlag;//是否有权限修改修行群属性，N：无权限；Y：有权限
    public String readstatus     ;// Y已读，N未读
    public int newMessageCount;//未读总数

    private String groupID;
    private String groupName;
    /**
     * A String here, unlike the int dataType in CommunityMessage. Of the constructors, only the
     * search one sets it.
     */
    private String dataType;//数据ID
    private String groupIntro;//群简介
    private String groupIntroAtt;//群简介属性
    private String groupLabel;//群标签
    private String groupImgUrl;//群头像
    private String coverUrl;//群封面
    private int totalIntegral;//累计功德
    /**
     * Held as a String even though its documented values are numbers, so any comparison made on it
     * is a string comparison.
     */
    private String grouplevel;//该群为几级群：8：植福修行群等等……
    /**
     * Nothing here keeps memberqty at or below maxmemberqty; both are stored exactly as given.
     */
    private int maxmemberqty;//群成员最大数
    private int memberqty;//群成员的有效数
    /**
     * A one-letter String flag, not a boolean, so getIsPublic returns the letter itself.
     */
    private String isPublic;//是否公开：P：公开；U：不公开
    private String accessPwd;//群访问密码
    private String ctrlCode;//该群的控制码
    private String joinQuestions;//加入群问题（以Json字符串来保存）–修行群申告审核机制的用途
    private int accessQty;//点击量
    /**
     * setRoleType stores only this value. isGroupMember changes only through the detail
     * constructor or a setGroupMember overload, so the two can drift apart.
     */
    private int roleType;//本人权限，0：普通；1：顾问；2：副管理员；3：管理员；4：成员创建人（群主）
    private boolean isConsultant;//是否是修行组顾问（可发布修行功课等）
    private boolean isMalicious;//是否为恶意群

    private boolean isChoose;//是否被选中

    /**
     * Defaults to false, and three of the four constructors leave it that way.
     */
    private boolean isGroupMember;//是否是群成员，根据roleType来判断

    public GroupInfo() {
    }

    //預加載修行組数据
    public GroupInfo(String groupID, String groupName, String groupImgUrl) {
        // Fills only the ID, name and avatar URL; every other field keeps its default.
        this.groupID = groupID;
        this.groupName = groupName;
        this.groupImgUrl = groupImgUrl;
    }

    //創建修行組
    public GroupInfo(String groupName, String groupIntro, String groupLabel,
                     String groupImgUrl, int totalIntegral, String grouplevel,
                     int maxmemberqty, int memberqty, String groupID, int roleType, boolean isConsultant) {
        // Sets roleType but not isGroupMember, so isGroupMember stays false even for roleType 4.
        this.groupName = groupName;
        this.groupIntro = groupIntro;
        this.groupLabel = groupLabel;
        this.groupImgUrl = groupImgUrl;
        this.totalIntegral = totalIntegral;
        this.grouplevel = grouplevel;
        this.maxmemberqty = maxmemberqty;
        this.memberqty = memberqty;
        this.groupID = groupID;
        this.roleType = roleType;
        this.isConsultant = isConsultant;
    }

    //群详情
    public GroupInfo(String groupName, String groupIntro, String groupLabel,
                     String groupImgUrl, int totalIntegral, String grouplevel,
                     int maxmemberqty, int memberqty, String groupIntroAtt, String coverUrl,
                     String isPublic, String accessPwd, String ctrlCode, int roleType, boolean isConsultant) {
        // This constructor takes no groupID, so an instance built here has a null groupID until
        // setGroupID runs.
        this.groupName = groupName;
        this.groupIntro = groupIntro;
        this.groupLabel = groupLabel;
        this.groupImgUrl = groupImgUrl;
        this.totalIntegral = totalIntegral;
        this.grouplevel = grouplevel;
        this.maxmemberqty = maxmemberqty;
        this.memberqty = memberqty;
        this.groupIntroAtt = groupIntroAtt;
        this.coverUrl = coverUrl;
        this.isPublic = isPublic;
        this.accessPwd = accessPwd;
        this.ctrlCode = ctrlCode;
        this.roleType = roleType;
        this.isConsultant = isConsultant;
        // Runs after roleType is stored and derives membership from the same value: roleType 0
        // gives false, and any other value, such as 3, gives true.
        setGroupMember(roleType);
    }

    // 搜索群
    public GroupInfo(String groupName, String groupIntro, String label,
                     String groupImgUrl, String dataType ,int totalIntegral,
                     String grouplevel, int maxmemberqty, int memberqty, String groupID, int roleType, boolean isConsultant) {
        // Same shape as the create constructor with dataType added and the label taken as label.
        // Like that constructor, it leaves isGroupMember false.
        this.groupName = groupName;
        this.groupIntro = groupIntro;
        this.groupLabel = label;
        this.groupImgUrl = groupImgUrl;
        this.dataType = dataType;
        this.totalIntegral = totalIntegral;
        this.grouplevel = grouplevel;
        this.maxmemberqty = maxmemberqty;
        this.memberqty = memberqty;
        this.groupID = groupID;
        this.roleType = roleType;
        this.isConsultant = isConsultant;
    }
    public String getUserCtrlCode() {
        return userCtrlCode;
    }

    public void setUserCtrlCode(String userCtrlCode) {
        this.userCtrlCode = userCtrlCode;
    }

    public String getGroupAtt() {
        return groupAtt;
    }

    public void setGroupAtt(String groupAtt) {
        this.groupAtt = groupAtt;
    }

    public String getUptGroupAttFlag() {
        return uptGroupAttFlag;
    }

    public void setUptGroupAttFlag(String uptGroupAttFlag) {
        this.uptGroupAttFlag = uptGroupAttFlag;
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

    public String getGroupIntro() {
        return groupIntro;
    }

    public void setGroupIntro(String groupIntro) {
        this.groupIntro = groupIntro;
    }

    public String getGroupLabel() {
        return groupLabel;
    }

    public void setGroupLabel(String groupLabel) {
        this.groupLabel = groupLabel;
    }

    public String getGroupImgUrl() {
        return groupImgUrl;
    }

    public void setGroupImgUrl(String groupImgUrl) {
        this.groupImgUrl = groupImgUrl;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getTotalIntegral() {
        return totalIntegral;
    }

    public void setTotalIntegral(int totalIntegral) {
        this.totalIntegral = totalIntegral;
    }

    public String getGrouplevel() {
        return grouplevel;
    }

    public void setGrouplevel(String grouplevel) {
        this.grouplevel = grouplevel;
    }

    public int getMaxmemberqty() {
        return maxmemberqty;
    }

    public void setMaxmemberqty(int maxmemberqty) {
        this.maxmemberqty = maxmemberqty;
    }

    public int getMemberqty() {
        return memberqty;
    }

    public void setMemberqty(int memberqty) {
        this.memberqty = memberqty;
    }

    public String getGroupIntroAtt() {
        return groupIntroAtt;
    }

    public void setGroupIntroAtt(String groupIntroAtt) {
        this.groupIntroAtt = groupIntroAtt;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getAccessPwd() {
        return accessPwd;
    }

    public void setAccessPwd(String accessPwd) {
        this.accessPwd = accessPwd;
    }

    /**
     * Returns the raw JSON string; any parsing is left to the caller.
     */
    public String getJoinQuestions() {
        return joinQuestions;
    }

    public void setJoinQuestions(String joinQuestions) {
        this.joinQuestions = joinQuestions;
    }

    public String getCtrlCode() {
        return ctrlCode;
    }

    public void setCtrlCode(String ctrlCode) {
        this.ctrlCode = ctrlCode;
    }

    public boolean isGroupMember() {
        return isGroupMember;
    }

    /**
     * Treats 0 as an ordinary user and every other value as a member. For example, Type 2 sets
     * isGroupMember to true, and negative values also give true.
     */
    public void setGroupMember(int Type) {
        if (Type == 0) {//0：普通成员
            isGroupMember = false;
        } else {
            isGroupMember = true;
        }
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

    public boolean isMalicious() {
        return isMalicious;
    }

    public void setMalicious(boolean malicious) {
        isMalicious = malicious;
    }

    /**
     * Sets the flag directly without looking at roleType, so afterwards it can disagree with
     * roleType.
     */
    public void setGroupMember(boolean groupMember) {
        isGroupMember = groupMember;
    }

    /**
     * No constructor sets it, so it starts false.
     */
    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public int getAccessQty() {
        return accessQty;
    }

    public void setAccessQty(int accessQty) {
        this.accessQty = accessQty;
    }
}
