/*
 * Request body asking about one provinceCity value, which the constructor sets once and nothing
 * changes later.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class IsCityFreeDto extends BaseDto {
    private String provinceCity;

    public IsCityFreeDto(String provinceCity) {
        this.provinceCity = provinceCity;
    }
}
