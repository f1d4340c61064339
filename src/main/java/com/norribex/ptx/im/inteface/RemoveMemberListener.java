/*
 * Single-method callback that receives a MemberInfo and its int position.
 */
package com.norribex.ptx.im.inteface;

import com.norribex.ptx.entiy.MemberInfo;

public interface RemoveMemberListener {
	void removeMember(MemberInfo memberInfo, int position);
}
