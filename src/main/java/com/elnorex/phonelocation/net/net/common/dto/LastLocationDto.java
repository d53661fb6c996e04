/*
 * Single chained setter; leaving otherUserName null keeps the heartbeat form described below,
 * while setting it names another user to ask about.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Without otherUserName it only marks this user as online (heartbeat).
 */
public class LastLocationDto extends BaseDto {
    private String otherUserName;

    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
