/*
 * An EventBus message saying whether logging in again with the saved credentials worked; the
 * setter returns this, so it can be built and posted in one expression.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class AutoLoginEvent {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public AutoLoginEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
