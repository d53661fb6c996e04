/*
 * Request body asking whether the named user shares location; userName is set once by the
 * constructor.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class IsUserLocationSharedDto extends BaseDto {
    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
