/*
 * A mutable head whose setters return this, so LoginApi chains code and message in one expression;
 * on success only the code is set and resultMsg stays null.
 */
package com.elnorex.phonelocation.net;

/**
 * Result head of the login and register answers: code "0" is success, else resultMsg says why.
 */
public class ResponseHeadBean {
    private String resultCode;
    private String resultMsg;

    public String getResultCode() {
        return resultCode;
    }

    public ResponseHeadBean setResultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public ResponseHeadBean setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
        return this;
    }
}
