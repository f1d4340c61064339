/*
 * Pairs a login member ID with a user ID, each a private String with its own getter and setter, on
 * top of BaseEntity.
 */
package com.norribex.ptx.entiy;

import com.norribex.buddhaheart.entiy.BaseEntity;

/**
 * Holds loginNorribexID and userId. With the no-argument constructor, both stay null until their
 * setters run.
 */
public class MemberEntiy extends BaseEntity {

    private String loginNorribexID;
    private String userId;

    public MemberEntiy() {
    }

    /**
     * Stores both values as passed; nothing here ties the two IDs together or rejects null.
     */
    public MemberEntiy(String loginNorribexID, String userId) {
        this.loginNorribexID = loginNorribexID;
        this.userId = userId;
    }

    public String getLoginNorribexID() {
        return loginNorribexID;
    }

    public void setLoginNorribexID(String loginNorribexID) {
        this.loginNorribexID = loginNorribexID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
