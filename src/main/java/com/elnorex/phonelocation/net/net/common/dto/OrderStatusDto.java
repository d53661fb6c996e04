/*
 * Request body naming one order by the orderNo given to the constructor; it holds nothing else.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class OrderStatusDto extends BaseDto {
    private String orderNo;

    public OrderStatusDto(String orderNo) {
        this.orderNo = orderNo;
    }
}
