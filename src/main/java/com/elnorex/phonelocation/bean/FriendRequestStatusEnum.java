/*
 * The answer to a friend request; JPushBean leaves it null while the request is unanswered.
 */
package com.elnorex.phonelocation.bean;

public enum FriendRequestStatusEnum {
    ACCEPT, DENIED
}
