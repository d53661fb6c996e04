/*
 * A read-only push payload parsed from JSON; agreement reads false both when the friend refused
 * and when the field is missing.
 */
package com.elnorex.phonelocation.bean;

/**
 * Push message: friendUserName answered this user's location request.
 */
public class ReplyAskForFriendLocationMsg {
    private String friendUserName;
    private boolean agreement;

    public boolean getAgreement() {
        return agreement;
    }

    public String getFriendUserName() {
        return friendUserName;
    }
}
