/*
 * Request body answering a location request for targetAccount and appId; agree carries the yes or
 * no, and the constructor fixes all three values.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class ReplyAskForFriendLocationDto extends BaseDto {
    private String targetAccount;
    private int appId;
    private boolean agree;

    public ReplyAskForFriendLocationDto(String targetAccount, int appId, boolean agree) {
        this.targetAccount = targetAccount;
        this.appId = appId;
        this.agree = agree;
    }
}
