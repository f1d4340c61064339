package com.norribex.ptx.entiy;

import com.norribex.buddhaheart.entiy.BaseEntity;

//作为列表选项的时候，代表修行组，修行群控制选项的状态
public class GroupCtrlCode extends BaseEntity {

    /**
     * norribexID and groupID together say which member's setting, for which group, this instance
     * holds.
     */
    private String norribexID; //会员huaienID
    private String groupID; //修行组或修行群的ID
    private boolean isAcceptMessage; //是否接受（修行组）信息传送，true：接受信息；false：消息免打扰

    public String getNorribexID() {
        return norribexID;
    }

    public void setNorribexID(String norribexID) {
        this.norribexID = norribexID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    /**
     * A new instance reports false, meaning do-not-disturb, until setAcceptMessage(true) is
     * called.
     */
    public boolean isAcceptMessage() {
        return isAcceptMessage;
    }

    public void setAcceptMessage(boolean acceptMessage) {
        isAcceptMessage = acceptMessage;
    }
}
