/*
 * The two app payment kinds, Alipay and WeChat Pay, whose names can go in the payType string of
 * CreateOrderDto.
 */
package com.elnorex.phonelocation.net.net.constants;

public enum PayTypeEnum {
    ALIPAY_APP, WXPAY_APP
}
