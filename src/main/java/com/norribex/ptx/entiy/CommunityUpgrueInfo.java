/*
 * Holds one group level-change record: its message ID, remarks, and whether it was an upgrade or a
 * downgrade.
 */
package com.norribex.ptx.entiy;

public class CommunityUpgrueInfo {
    public String groupMsgID;//数据ID
    public String remarks;
    public int upType;//0：升级；1：降级

    public CommunityUpgrueInfo() {
    }

    public CommunityUpgrueInfo(String groupMsgID, String remarks, int upType) {
        this.groupMsgID = groupMsgID;
        this.remarks = remarks;
        this.upType = upType;
    }
}
