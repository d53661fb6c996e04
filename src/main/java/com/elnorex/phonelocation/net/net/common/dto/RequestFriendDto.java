/*
 * Request body asking another user to become a friend. Both chained setters are optional in code,
 * and friendRemark is the label this user gives the friend, the same field UserVO reads back.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class RequestFriendDto extends BaseDto {
    private String otherUserName;
    private String friendRemark;

    public RequestFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public RequestFriendDto setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }
}
