/*
 * Names passed as keys to LoginVO.getConfig or getConfigBoolean; each constant's value equals its
 * own name.
 */
package com.elnorex.phonelocation.util;

/**
 * Keys of the server's configs (the configs call and LoginVO's config map).
 */
public class ConfigKeys {
    public static final String NEED_VERIFICATION_CODE = "NEED_VERIFICATION_CODE";
    public static final String WECHAT_PAY = "WECHAT_PAY";
    public static final String HIDE_ALIPAY = "HIDE_ALIPAY";
}
