/*
 * Single chained setter; an unset pageIndex stays at the int default 0, which is the first page.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

/**
 * Asks for one page (from 0) of a list the server pages.
 */
public class FriendListDto extends BaseDto {
    private int pageIndex;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
