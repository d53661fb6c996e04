/*
 * Gson fills code and message, so a reply that leaves out code reads 0 and counts as a success.
 */
package com.elnorex.phonelocation.net.net;

/**
 * The server's answer: code 0 is success; 900 means the login token is no longer valid.
 */
public class ApiResponse {
    private int code;
    private String message;

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
