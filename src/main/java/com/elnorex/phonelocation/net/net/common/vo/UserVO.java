/*
 * Read-only friend entry; both fields come only from parsing because there are no setters, so they
 * stay null when the reply omits them.
 */
package com.elnorex.phonelocation.net.net.common.vo;

/**
 * A friend: the phone number and the remark this user gave it.
 */
public class UserVO {
    private String userName;
    private String friendRemark;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }
}
