/*
 * An EventBus message with the outcome of sending an SMS code: the success flag and the text to
 * show, set through setters that return this.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class SendSMSEvent {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
    private String msg;

    public SendSMSEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public SendSMSEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
