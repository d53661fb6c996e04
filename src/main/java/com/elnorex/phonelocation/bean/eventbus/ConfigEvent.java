/*
 * An EventBus message carrying whether a verification code is needed; the setter returns this, so
 * it can be built inline in post().
 */
package com.elnorex.phonelocation.bean.eventbus;

public class ConfigEvent {
    private boolean needVerificationCode;

    public boolean isNeedVerificationCode() {
        return needVerificationCode;
    }

    public ConfigEvent setNeedVerificationCode(boolean needVerificationCode) {
        this.needVerificationCode = needVerificationCode;
        return this;
    }
}
