/*
 * Request body for one day of positions, filled by the two chained setters. DateUtil.getQueryDate
 * produces day in the required form, and otherUserName picks the other user.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * day is "yyyy-MM-dd".
 */
public class QueryLocationHistoryDto extends BaseDto {
    private String day;
    private String otherUserName;

    public QueryLocationHistoryDto setDay(String day) {
        this.day = day;
        return this;
    }

    public QueryLocationHistoryDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
