/*
 * An EventBus message with a server code and message; it has setters but no getters, so
 * subscribers can react only to its arrival.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class RequestLocationEvent {
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
