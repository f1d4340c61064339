/*
 * String relation-type codes saved with cached user info; RongIMUtils saves contacts as "1" and
 * group members as "5".
 */
package com.norribex.ptx.im.utils;

public class RongCons {
    public static final String RELATION_TYPE_NORMAL = "1";
    public static final String RELATION_TYPE_ATTENTION = "2";
    public static final String RELATION_TYPE_FANS = "3";
    public static final String RELATION_TYPE_BLACK_LIST = "4";
    public static final String RELATION_TYPE_GROUP = "5";
}
