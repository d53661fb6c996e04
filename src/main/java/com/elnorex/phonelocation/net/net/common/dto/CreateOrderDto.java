/*
 * Request body for ordering one product. payType is a plain string, not PayTypeEnum, so any text
 * compiles, and all three values are set once by the constructor.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.BaseDto;

public class CreateOrderDto extends BaseDto {
    private long productId;
    private String payType;
    private String contactPhone;

    public CreateOrderDto(long productId, String payType, String contactPhone) {
        this.productId = productId;
        this.payType = payType;
        this.contactPhone = contactPhone;
    }
}
