/*
 * Callback that receives one GroupInfo loaded for a group.
 */
package com.norribex.buddhaheart.interfaces;

import com.norribex.ptx.entiy.GroupInfo;

public interface GetGroupInfoListener {
    void getGroupInfo(GroupInfo groupInfo);
}
