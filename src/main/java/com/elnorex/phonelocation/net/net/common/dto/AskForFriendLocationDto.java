/*
 * Request body asking the account targetAccount for its location under appId; both values are
 * fixed once by the constructor.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class AskForFriendLocationDto extends BaseDto {
    private String targetAccount;
    private int appId;

    public AskForFriendLocationDto(String targetAccount, int appId) {
        this.targetAccount = targetAccount;
        this.appId = appId;
    }
}
