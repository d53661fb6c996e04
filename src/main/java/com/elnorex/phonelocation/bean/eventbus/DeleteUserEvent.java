/*
 * An EventBus message with the outcome of deleting the account: the success flag plus the text to
 * show. Both setters return this for chaining, and msg stays null unless set.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class DeleteUserEvent {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
    private String msg;

    public DeleteUserEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public DeleteUserEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
