/*
 * A read-only push payload parsed from JSON; a missing field keeps its default, null or 0.
 */
package com.elnorex.phonelocation.bean;

/**
 * Push message: friendUserName asks for this user's location.
 */
public class RequestAskForFriendLocationMsg {
    private String friendUserName;
    private int requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
