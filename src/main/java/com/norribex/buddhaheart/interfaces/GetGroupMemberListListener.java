/*
 * Callback that receives the loaded list of MemberInfo for a group.
 */
package com.norribex.buddhaheart.interfaces;

import com.norribex.ptx.entiy.MemberInfo;

import java.util.ArrayList;

public interface GetGroupMemberListListener {

	void getMemberList(ArrayList<MemberInfo> list);
	
}
