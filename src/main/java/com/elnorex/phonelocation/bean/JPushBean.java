/*
 * A read-only friend request record that Gson fills by setting the private fields directly, for
 * example inside a request_list page.
 */
package com.elnorex.phonelocation.bean;

/**
 * A friend request: userName asked otherUserName. requestStatus is null while it is pending.
 */
public class JPushBean {
    private long id;
    private String userName;
    private String otherUserName;
    private FriendRequestStatusEnum requestStatus;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }
}
