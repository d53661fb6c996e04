/*
 * An EventBus message with a success flag and a result string; the setters return this, so it can
 * be built inline. It is kept apart from PayEvent, which carries the order number instead.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class PayResultEvent {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
    private String result;

    public PayResultEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getResult() {
        return result;
    }

    public PayResultEvent setResult(String result) {
        this.result = result;
        return this;
    }
}
