/*
 * Order reply that is read-only once parsed: the order number, the provider string for the billing
 * SDK, and its PayStatusEnum state.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.PayStatusEnum;

public class OrderVO {
    private String orderNo;
    private String payInfo;
    private PayStatusEnum payStatus;

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * The payment provider's order string that the billing SDK is started with.
     */
    public String getPayInfo() {
        return payInfo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }
}
