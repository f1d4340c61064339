/*
 * Group role codes; compare against these constants rather than literal numbers.
 */
package com.norribex.buddhaheart.interfaces;

public interface RoleType {
	
	/** 群主 **/
	public static final int GROUP_CREATER = 1;
	/** 管理员 **/
	public static final int MANAGER = 2;
	/** 普通成员 **/ 
	public static final int COMMON = 9;
}
